// Part of the replacement for the app's own server, which can't be had here (see StubServer).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The data of the server replacement, in memory: JSON objects whose keys are the app's bean field
 * names, seeded from data.json. Image fields hold full URLs of the image host. Objects keep a few
 * keys of their own beside the bean fields (e.g. `userid`, `shopid`, `parkid`, `foodtypeid`, a
 * dish's `status` "0" = off sale); the app ignores them.
 */
public class Store {
	public static final String IMG = "http://img.smartpark.example/";
	static final String DEFAULT_HEAD = "head/0.png";
	private static final String[] IMAGE_FIELDS = {"imagekey", "smalllogo", "shoplogo", "bigimage", "smallimage", "headimage", "url"};

	public final List<JsonObject> parks = new ArrayList<>(), users = new ArrayList<>(), shoptypes = new ArrayList<>(),
			shops = new ArrayList<>(), foodtypes = new ArrayList<>(), foods = new ArrayList<>(), orders = new ArrayList<>(),
			notices = new ArrayList<>(), addresses = new ArrayList<>(), collects = new ArrayList<>(), homeads = new ArrayList<>(),
			feedback = new ArrayList<>();
	/** The welcome ad (`home/screenphoto.json`) and the latest version (`version/getVesion.json`). */
	public JsonObject screenad, version;
	/** Phone → the last SMS code sent to it. */
	public final Map<String, String> codes = new HashMap<>();
	/** Upload tokens handed out by `user/getQiNiuToken.json`. */
	public final Set<String> tokens = new HashSet<>();
	/** Image key (without a leading '/') → the uploaded bytes. */
	public final Map<String, byte[]> images = new HashMap<>();
	/** Keys of the seeded images, served as solid-colour PNGs. */
	final Set<String> seedImages = new HashSet<>();
	private int seq = 100000;

	Store(String file) throws IOException {
		JsonObject d = JsonParser.parseString(Files.readString(Path.of(file))).getAsJsonObject();
		load(d, "parks", parks);
		load(d, "users", users);
		load(d, "shoptypes", shoptypes);
		load(d, "addresses", addresses);
		load(d, "homeads", homeads);
		load(d, "notices", notices);
		screenad = d.getAsJsonObject("screenad");
		version = d.getAsJsonObject("version");
		// every shop = shopDefaults + its own fields; its menu is menus[shop.menu] with ids made from the shop id
		JsonArray menus = d.getAsJsonArray("menus");
		for (JsonElement e : d.getAsJsonArray("shops")) {
			JsonObject s = d.getAsJsonObject("shopDefaults").deepCopy();
			e.getAsJsonObject().entrySet().forEach(f -> s.add(f.getKey(), f.getValue()));
			String id = str(s, "shopid");
			if (!s.has("smalllogo")) s.addProperty("smalllogo", "shop/" + id + ".png");
			if (!s.has("shoplogo")) s.addProperty("shoplogo", "shop/" + id + ".png");
			int t = 0, n = 0;
			for (JsonElement te : menus.get(s.has("menu") ? s.remove("menu").getAsInt() : 0).getAsJsonArray()) {
				JsonObject type = te.getAsJsonObject().deepCopy();
				String tid = id + "0" + ++t;
				for (JsonElement fe : type.remove("dishes").getAsJsonArray()) {
					JsonObject f = fe.getAsJsonObject().deepCopy();
					String fid = id + String.format("%02d", ++n);
					f.addProperty("foodid", fid);
					f.addProperty("foodtypeid", tid);
					f.addProperty("shopid", id);
					f.addProperty("amount", "50");
					f.addProperty("grade", "4.5");
					f.addProperty("bigimage", "food/" + fid + ".png");
					f.addProperty("smallimage", "food/" + fid + ".png");
					f.addProperty("status", "1");
					foods.add(f);
				}
				type.addProperty("foodtypeid", tid);
				type.addProperty("shopid", id);
				type.addProperty("sort", String.valueOf(t));
				foodtypes.add(type);
			}
			shops.add(s);
		}
		for (List<JsonObject> l : List.of(users, shops, foods, homeads)) for (JsonObject o : l) urls(o);
		urls(screenad);
		urls(version);
		seedImages.add(DEFAULT_HEAD);
		for (JsonElement e : d.getAsJsonArray("orders")) {
			JsonObject seed = e.getAsJsonObject();
			Map<String, Integer> lines = new LinkedHashMap<>();
			seed.remove("foodnumber").getAsJsonObject().entrySet().forEach(f -> lines.put(f.getKey(), f.getValue().getAsInt()));
			JsonObject o = newOrder(find(users, "userid", str(seed, "userid")), find(shops, "shopid", str(seed, "shopid")),
					find(addresses, "locatioid", str(seed, "locatioid")), lines, str(seed, "paymode"), str(seed, "deliverytime"), str(seed, "remark"));
			seed.entrySet().forEach(f -> o.add(f.getKey(), f.getValue()));
			orders.add(o);
		}
	}

	private static void load(JsonObject d, String name, List<JsonObject> to) {
		for (JsonElement e : d.getAsJsonArray(name)) to.add(e.getAsJsonObject());
	}

	/** Turns the seeded image keys of o into image-host URLs and remembers them as seeded. */
	private void urls(JsonObject o) {
		for (String f : IMAGE_FIELDS) {
			String v = str(o, f);
			if (!v.isEmpty() && !v.startsWith("http")) {
				seedImages.add(v);
				o.addProperty(f, IMG + v);
			}
		}
	}

	/** The image URL for an upload key (a leading '/' is dropped). */
	static String imageUrl(String key) {
		return IMG + (key.startsWith("/") ? key.substring(1) : key);
	}

	/** A new id, unique in the store. */
	String id() {
		return String.valueOf(++seq);
	}

	static String now() {
		return time(new Date());
	}

	static String time(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}

	static String str(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static String money(BigDecimal v) {
		return v.stripTrailingZeros().toPlainString();
	}

	public static JsonObject find(List<JsonObject> l, String k, String v) {
		for (JsonObject o : l) if (str(o, k).equals(v)) return o;
		return null;
	}

	public JsonObject user(String loginid) {
		return find(users, "loginid", loginid);
	}

	public JsonObject order(String orderkey) {
		return find(orders, "orderkey", orderkey);
	}

	public JsonObject shop(String shopid) {
		return find(shops, "shopid", shopid);
	}

	/** The user as login returns it: with its `park` object. */
	JsonObject userView(JsonObject u) {
		JsonObject v = u.deepCopy();
		v.add("park", find(parks, "parkid", str(u, "parkid")));
		return v;
	}

	/** A shop with its `type` object. */
	JsonObject shopView(JsonObject s) {
		JsonObject v = s.deepCopy();
		JsonObject t = find(shoptypes, "shoptypeid", str(s, "shoptypeid"));
		if (t != null) v.add("type", t);
		return v;
	}

	/** An order, notice or favourite with the current `shop` object of its `shopid`. */
	JsonObject withShop(JsonObject o) {
		JsonObject v = o.deepCopy();
		JsonObject s = shop(str(o, "shopid"));
		if (s != null) v.add("shop", shopView(s));
		return v;
	}

	/**
	 * Makes an order (not yet stored) from dish id → quantity. cashbefore is the dish total;
	 * cashtotal applies the shop's activities as the app's cart does (OrderMenuPage.getCatualPrice):
	 * a member activity (term "2") for a member (`isorder` "2") subtracts its derateprice and ends
	 * the search, a full reduction (term "1") subtracts derateprice once when the total reaches
	 * attainprice. The delivery fee (configureprice) is shown by the app but, as in its cart, not added.
	 * Each dish's amount (stock) goes down by its quantity. Status 0 (to pay) for paymode "1"
	 * online, 1 (waiting for the shop) for "2" on delivery; finishtime is the pay deadline of an
	 * unpaid order (15 min).
	 */
	JsonObject newOrder(JsonObject user, JsonObject shop, JsonObject loc, Map<String, Integer> lines, String paymode, String deliverytime, String remark) {
		if ("false".equals(str(shop, "tell"))) throw new Fail(400, "商家休息中，暂不接单");
		if (lines.isEmpty()) throw new Fail(400, "请选择菜品");
		BigDecimal total = BigDecimal.ZERO;
		JsonArray details = new JsonArray();
		for (Map.Entry<String, Integer> l : lines.entrySet()) {
			JsonObject f = find(foods, "foodid", l.getKey());
			if (f == null || !str(f, "shopid").equals(str(shop, "shopid")) || !"1".equals(str(f, "status")))
				throw new Fail(400, "菜品不存在或已下架");
			if (l.getValue() <= 0) throw new Fail(400, "菜品数量不正确");
			if (Integer.parseInt(str(f, "amount")) < l.getValue()) throw new Fail(400, str(f, "foodname") + "库存不足");
			total = total.add(new BigDecimal(str(f, "price")).multiply(BigDecimal.valueOf(l.getValue())));
			JsonObject d = new JsonObject();
			d.addProperty("number", String.valueOf(l.getValue()));
			d.add("foods", f.deepCopy());
			details.add(d);
		}
		for (Map.Entry<String, Integer> l : lines.entrySet()) {
			JsonObject f = find(foods, "foodid", l.getKey());
			f.addProperty("amount", String.valueOf(Integer.parseInt(str(f, "amount")) - l.getValue()));
		}
		BigDecimal paid = total;
		for (JsonElement e : shop.getAsJsonArray("activity")) {
			JsonObject a = e.getAsJsonObject();
			BigDecimal derate = new BigDecimal(str(a, "derateprice").isEmpty() ? "0" : str(a, "derateprice"));
			if ("2".equals(str(a, "activityterm")) && "2".equals(str(user, "isorder"))) {
				paid = total.subtract(derate);
				break;
			}
			if ("1".equals(str(a, "activityterm")) && total.compareTo(new BigDecimal(str(a, "attainprice").isEmpty() ? "0" : str(a, "attainprice"))) >= 0)
				paid = total.subtract(derate);
		}
		Date now = new Date();
		JsonObject o = new JsonObject();
		o.addProperty("orderkey", new SimpleDateFormat("yyyyMMddHHmmss").format(now) + id());
		o.addProperty("userid", str(user, "userid"));
		o.addProperty("shopid", str(shop, "shopid"));
		o.addProperty("status", "1".equals(paymode) ? "0" : "1");
		o.addProperty("paymode", paymode);
		o.addProperty("cashbefore", money(total));
		o.addProperty("cashtotal", money(paid));
		o.addProperty("createtime", time(now));
		o.addProperty("finishtime", "1".equals(paymode) ? time(new Date(now.getTime() + 15 * 60000)) : "");
		o.addProperty("deliverytime", deliverytime);
		o.addProperty("remark", remark);
		JsonObject l = loc.deepCopy();
		l.remove("userid");
		o.add("location", l);
		o.add("orderdetails", details);
		shop.addProperty("ordernumber", String.valueOf(Integer.parseInt(str(shop, "ordernumber")) + 1));
		return o;
	}

	/** Tells the diner of o that its shop changed it (a notice, type 1, unread). */
	void notice(JsonObject o, String title, String context) {
		JsonObject n = new JsonObject();
		n.addProperty("noticeid", id());
		n.addProperty("userid", str(o, "userid"));
		n.addProperty("type", "1");
		n.addProperty("orderkey", str(o, "orderkey"));
		n.addProperty("shopid", str(o, "shopid"));
		n.addProperty("title", title);
		n.addProperty("context", context);
		n.addProperty("createtime", now());
		n.addProperty("status", "1");
		notices.add(n);
	}
}
