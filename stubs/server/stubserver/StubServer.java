// Part of the replacement for the app's own server, which can't be had here (see StubServer).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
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
		if (servers != null && running == servers) return;
		try {
			if (store == null) store = new Store(DATA);
			if (running instanceof HttpServer[]) for (HttpServer h : (HttpServer[]) running) h.stop(0);
			InetAddress at = InetAddress.getByName(System.getProperty("smartpark.server.address", "127.0.0.1"));
			HttpsServer https = HttpsServer.create(new InetSocketAddress(at, 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl()));
			servers = new HttpServer[] {HttpServer.create(new InetSocketAddress(at, 80), 0), https};
			for (HttpServer h : servers) {
				h.createContext("/", StubServer::handle);
				h.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "stubserver");
					t.setDaemon(true);
					return t;
				}));
			}
			// the servers' dispatcher threads take the daemon flag of the thread that starts them
			Thread t = new Thread(() -> {
				for (HttpServer h : servers) h.start();
			});
			t.setDaemon(true);
			t.start();
			t.join();
			System.getProperties().put(RUNNING, servers);
		} catch (Exception e) {
			throw new IllegalStateException("stub server did not start", e);
		}
	}

	/** Reloads the seed data: every call after this sees the store as data.json makes it. */
	public static synchronized void reset() {
		try {
			store = new Store(DATA);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The store (lock on StubServer.class to read it while calls run). */
	public static synchronized Store store() {
		if (store == null) reset();
		return store;
	}

	private static SSLContext ssl() throws Exception {
		char[] pw = "smartpark".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Path.of(KEYS))) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext c = SSLContext.getInstance("TLS");
		c.init(kmf.getKeyManagers(), null, null);
		return c;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")), path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes(), out;
			String type = JSON;
			int status = 200;
			synchronized (StubServer.class) {
				Store s = store();
				if (host.startsWith("img.")) {
					String key = path.substring(1);
					out = s.images.get(key);
					if (out != null) type = out.length > 1 && (out[0] & 0xff) == 0xff ? "image/jpeg" : "image/png";
					else if (s.seedImages.contains(key)) {
						type = key.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png";
						out = key.endsWith(".apk") ? EMPTY_ZIP : png(key.substring(0, Math.max(0, key.indexOf('/'))));
					} else {
						status = 404;
						out = new byte[0];
					}
				} else if (host.startsWith("upload.")) {
					JsonObject o = new JsonObject();
					Map<String, byte[]> f = multipart(body, String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
					String token = new String(f.getOrDefault("token", new byte[0]), UTF_8), key = new String(f.getOrDefault("key", new byte[0]), UTF_8);
					if (!s.tokens.contains(token) || f.get("file") == null) {
						status = 401;
						o.addProperty("error", f.get("file") == null ? "file is missing" : "invalid token");
					} else {
						String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(f.get("file")));
						if (key.isEmpty()) key = hash;
						s.images.put(key.startsWith("/") ? key.substring(1) : key, f.get("file"));
						o.addProperty("key", key);
						o.addProperty("hash", hash);
					}
					out = GSON.toJson(o).getBytes(UTF_8);
				} else {
					int i = path.indexOf("/app/food/");
					Req r = new Req();
					form(ex.getRequestURI().getRawQuery(), r);
					if (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded"))
						form(new String(body, UTF_8), r);
					Matcher c = Pattern.compile("JSESSIONID=([^;]*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
					if (c.find()) r.session = c.group(1).trim();
					JsonObject env = new JsonObject();
					try {
						if (i < 0) throw new Fail(404, "接口不存在：" + path);
						JsonElement entity = Api.call(s, path.substring(i + 10), r);
						env.addProperty("code", 200);
						env.addProperty("msg", "操作成功");
						if (entity != null) env.add("entity", entity);
						if (r.page != null) env.add("page", r.page);
					} catch (Fail f) {
						env.addProperty("code", f.code);
						env.addProperty("msg", f.getMessage());
						if (f.code == 404) status = 404;
					} catch (RuntimeException e) {
						e.printStackTrace();
						env.addProperty("code", 500);
						env.addProperty("msg", "服务器错误：" + e);
					}
					out = GSON.toJson(env).getBytes(UTF_8);
				}
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
			if (out.length > 0) ex.getResponseBody().write(out);
		} catch (Exception e) {
			e.printStackTrace();
			throw e instanceof IOException ? (IOException) e : new IOException(e);
		}
	}

	/** Adds the pairs of an url-encoded text (UTF-8) to r. */
	private static void form(String raw, Req r) {
		if (raw == null) return;
		for (String kv : raw.split("&")) {
			if (kv.isEmpty()) continue;
			int e = kv.indexOf('=');
			String k = URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), UTF_8), v = e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), UTF_8);
			r.pairs.add(new String[] {k, v});
			r.p.putIfAbsent(k, v);
		}
	}

	/** The parts of a multipart/form-data body by field name. */
	private static Map<String, byte[]> multipart(byte[] body, String contentType) {
		Map<String, byte[]> m = new HashMap<>();
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
		if (!b.find()) return m;
		String s = new String(body, ISO_8859_1), d = "--" + b.group(1);
		for (int i = s.indexOf(d); i >= 0 && !s.startsWith("--", i + d.length()); ) {
			int head = s.indexOf("\r\n\r\n", i), next = head < 0 ? -1 : s.indexOf("\r\n" + d, head + 4);
			if (next < 0) break;
			Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(s.substring(i, head));
			if (n.find()) m.put(n.group(1), Arrays.copyOfRange(body, head + 4, next));
			i = next + 2;
		}
		return m;
	}

	/** A small solid-colour PNG, one colour per kind of image (the key's first path part). */
	private static byte[] png(String kind) throws IOException {
		BufferedImage im = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		int rgb = switch (kind) {
			case "ad" -> 0xFF9800;
			case "welcome" -> 0x2196F3;
			case "shop" -> 0x4CAF50;
			case "food" -> 0xE53935;
			case "head" -> 0x9C27B0;
			default -> 0x9E9E9E;
		};
		for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) im.setRGB(x, y, rgb);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(im, "png", o);
		return o.toByteArray();
	}
}
