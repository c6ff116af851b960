// Part of the replacement for the app's own server, which can't be had here (see StubServer).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the app's own server: its API hosts (every path after `/app/food/`, whatever host
 * and prefix), its image host (img.smartpark.example) and the Qiniu upload host
 * (upload.smartpark.example), on 127.0.0.1:80 (HTTP) and :443 (HTTPS, key store server.p12).
 */
public class StubServer {
	static final String DATA = "stubs/server/data.json", KEYS = "stubs/server/server.p12", JSON = "application/json;charset=UTF-8";
	/** System property that holds the running servers, shared by copies of this class in other class loaders (Robolectric sandboxes). */
	private static final String RUNNING = "stubserver.running";
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	/** An empty zip: the body of the seeded APK download. */
	private static final byte[] EMPTY_ZIP = {'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	private static Store store;
	private static HttpServer[] servers;

	/** Starts the servers once per JVM; a copy of this class in another class loader that runs them hands them over. */
	public static synchronized void start() {
		Object running = System.getProperties().get(RUNNING);
		if (servers != null && running == servers) {
			return;
		}
		try {
			if (store == null) {
				store = new Store(DATA);
			}
			if (running instanceof HttpServer[]) {
				for (HttpServer server : (HttpServer[]) running) {
					server.stop(0);
				}
			}
			InetAddress address = InetAddress.getByName(System.getProperty("smartpark.server.address", "127.0.0.1"));
			HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl()));
			servers = new HttpServer[] {HttpServer.create(new InetSocketAddress(address, 80), 0), https};
			for (HttpServer server : servers) {
				server.createContext("/", new HttpHandler() {
					@Override
					public void handle(HttpExchange exchange) throws IOException {
						StubServer.handle(exchange);
					}
				});
				server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
					@Override
					public Thread newThread(Runnable runnable) {
						Thread thread = new Thread(runnable, "stubserver");
						thread.setDaemon(true);
						return thread;
					}
				}));
			}
			// the servers' dispatcher threads take the daemon flag of the thread that starts them
			Thread starter = new Thread(new Runnable() {
				@Override
				public void run() {
					for (HttpServer server : servers) {
						server.start();
					}
				}
			});
			starter.setDaemon(true);
			starter.start();
			starter.join();
			System.getProperties().put(RUNNING, servers);
		} catch (Exception exception) {
			throw new IllegalStateException("stub server did not start", exception);
		}
	}

	/** Stops the servers, so that calls fail to connect until the next start. */
	public static synchronized void stop() {
		if (servers != null) {
			for (HttpServer server : servers) {
				server.stop(0);
			}
			servers = null;
			System.getProperties().remove(RUNNING);
		}
	}

	/** Reloads the seed data: every call after this sees the store as data.json makes it. */
	public static synchronized void reset() {
		try {
			store = new Store(DATA);
		} catch (IOException exception) {
			throw new IllegalStateException(exception);
		}
	}

	/** The store (lock on StubServer.class to read it while calls run). */
	public static synchronized Store store() {
		if (store == null) {
			reset();
		}
		return store;
	}

	private static SSLContext ssl() throws Exception {
		char[] password = "smartpark".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Path.of(KEYS))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		return context;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")), path = exchange.getRequestURI().getPath();
			byte[] body = exchange.getRequestBody().readAllBytes(), out;
			String type = JSON;
			int status = 200;
			synchronized (StubServer.class) {
				Store store = store();
				if (host.startsWith("img.")) {
					String key = path.substring(1);
					out = store.images.get(key);
					if (out != null) {
						type = out.length > 1 && (out[0] & 0xff) == 0xff ? "image/jpeg" : "image/png";
					} else if (store.seedImages.contains(key)) {
						type = key.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png";
						out = key.endsWith(".apk") ? EMPTY_ZIP : png(key.substring(0, Math.max(0, key.indexOf('/'))));
					} else {
						status = 404;
						out = new byte[0];
					}
				} else if (host.startsWith("upload.")) {
					JsonObject answer = new JsonObject();
					Map<String, byte[]> fields = multipart(body, String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
					String token = new String(fields.getOrDefault("token", new byte[0]), UTF_8), key = new String(fields.getOrDefault("key", new byte[0]), UTF_8);
					if (!store.tokens.contains(token) || fields.get("file") == null) {
						status = 401;
						answer.addProperty("error", fields.get("file") == null ? "file is missing" : "invalid token");
					} else {
						// The hash answered here is the hex SHA-1 of the file, while Qiniu itself
						// answers with its own etag hash in URL-safe Base64, so a caller that
						// checks or stores that value sees another form than the real upload host
						// gives.
						String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(fields.get("file")));
						if (key.isEmpty()) {
							key = hash;
						}
						store.images.put(key.startsWith("/") ? key.substring(1) : key, fields.get("file"));
						answer.addProperty("key", key);
						answer.addProperty("hash", hash);
					}
					out = GSON.toJson(answer).getBytes(UTF_8);
				} else {
					int index = path.indexOf("/app/food/");
					Request request = new Request();
					form(exchange.getRequestURI().getRawQuery(), request);
					if (String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded")) {
						form(new String(body, UTF_8), request);
					}
					Matcher cookie = Pattern.compile("JSESSIONID=([^;]*)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
					if (cookie.find()) {
						request.session = cookie.group(1).trim();
					}
					JsonObject envelope = new JsonObject();
					try {
						if (index < 0) {
							throw new Fail(404, "接口不存在：" + path);
						}
						JsonElement entity = Api.call(store, path.substring(index + 10), request);
						envelope.addProperty("code", 200);
						envelope.addProperty("msg", "操作成功");
						if (entity != null) {
							envelope.add("entity", entity);
						}
						if (request.page != null) {
							envelope.add("page", request.page);
						}
					} catch (Fail failure) {
						envelope.addProperty("code", failure.code);
						envelope.addProperty("msg", failure.getMessage());
						if (failure.code == 404) {
							status = 404;
						}
					} catch (RuntimeException exception) {
						exception.printStackTrace();
						envelope.addProperty("code", 500);
						envelope.addProperty("msg", "服务器错误：" + exception);
					}
					out = GSON.toJson(envelope).getBytes(UTF_8);
				}
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
			if (out.length > 0) {
				exchange.getResponseBody().write(out);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			throw exception instanceof IOException ? (IOException) exception : new IOException(exception);
		} finally {
			exchange.close();
		}
	}

	/** Adds the pairs of an url-encoded text (UTF-8) to the request (the first value of each name). */
	private static void form(String raw, Request request) {
		if (raw == null) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int equals = pair.indexOf('=');
			String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), UTF_8), value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), UTF_8);
			request.params.putIfAbsent(name, value);
		}
	}

	/** The parts of a multipart/form-data body by field name. */
	private static Map<String, byte[]> multipart(byte[] body, String contentType) {
		Map<String, byte[]> parts = new HashMap<>();
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
		if (!boundary.find()) {
			return parts;
		}
		String text = new String(body, ISO_8859_1), delimiter = "--" + boundary.group(1);
		for (int index = text.indexOf(delimiter); index >= 0 && !text.startsWith("--", index + delimiter.length()); ) {
			int head = text.indexOf("\r\n\r\n", index), next = head < 0 ? -1 : text.indexOf("\r\n" + delimiter, head + 4);
			if (next < 0) {
				break;
			}
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(text.substring(index, head));
			if (name.find()) {
				parts.put(name.group(1), Arrays.copyOfRange(body, head + 4, next));
			}
			index = next + 2;
		}
		return parts;
	}

	/** A small solid-colour PNG, one colour per kind of image (the key's first path part). */
	private static byte[] png(String kind) throws IOException {
		BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		int rgb;
		switch (kind) {
		case "ad":
			rgb = 0xFF9800;
			break;
		case "welcome":
			rgb = 0x2196F3;
			break;
		case "shop":
			rgb = 0x4CAF50;
			break;
		case "food":
			rgb = 0xE53935;
			break;
		case "head":
			rgb = 0x9C27B0;
			break;
		default:
			rgb = 0x9E9E9E;
			break;
		}
		for (int y = 0; y < 96; y++) {
			for (int x = 0; x < 96; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		ImageIO.write(image, "png", stream);
		return stream.toByteArray();
	}
}
