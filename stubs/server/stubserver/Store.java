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
	/** Upload tokens handed out by `user/getQiNiuToken.json`. */
	public final Set<String> tokens = new HashSet<>();
	/** Phone → the last SMS code `user/getPhoneValidateCode.json` sent to it (the phone's inbox). */
	public final Map<String, String> codes = new HashMap<>();
	/** Image key (without a leading '/') → the uploaded bytes. */
	public final Map<String, byte[]> images = new HashMap<>();
	/** Keys of the seeded images, served as solid-colour PNGs. */
	final Set<String> seedImages = new HashSet<>();
	private int sequence = 100000;

	Store(String file) throws IOException {
		JsonObject data = JsonParser.parseString(Files.readString(Path.of(file))).getAsJsonObject();
		load(data, "parks", parks);
		load(data, "users", users);
		load(data, "shoptypes", shoptypes);
		load(data, "addresses", addresses);
		load(data, "homeads", homeads);
		load(data, "notices", notices);
		screenad = data.getAsJsonObject("screenad");
		version = data.getAsJsonObject("version");
		// every shop = shopDefaults + its own fields; its menu is menus[shop.menu] with ids made from the shop id
		JsonArray menus = data.getAsJsonArray("menus");
		for (JsonElement shopElement : data.getAsJsonArray("shops")) {
			JsonObject shop = data.getAsJsonObject("shopDefaults").deepCopy();
			for (Map.Entry<String, JsonElement> field : shopElement.getAsJsonObject().entrySet()) {
				shop.add(field.getKey(), field.getValue());
			}
			String id = str(shop, "shopid");
			if (!shop.has("smalllogo")) {
				shop.addProperty("smalllogo", "shop/" + id + ".png");
			}
			if (!shop.has("shoplogo")) {
				shop.addProperty("shoplogo", "shop/" + id + ".png");
			}
			int typeCount = 0, foodCount = 0;
			for (JsonElement typeElement : menus.get(shop.has("menu") ? shop.remove("menu").getAsInt() : 0).getAsJsonArray()) {
				JsonObject type = typeElement.getAsJsonObject().deepCopy();
				String typeId = id + "0" + ++typeCount;
				for (JsonElement foodElement : type.remove("dishes").getAsJsonArray()) {
					JsonObject food = foodElement.getAsJsonObject().deepCopy();
					String foodId = id + String.format("%02d", ++foodCount);
					food.addProperty("foodid", foodId);
					food.addProperty("foodtypeid", typeId);
					food.addProperty("shopid", id);
					food.addProperty("amount", "50");
					food.addProperty("grade", "4.5");
					food.addProperty("bigimage", "food/" + foodId + ".png");
					food.addProperty("smallimage", "food/" + foodId + ".png");
					food.addProperty("status", "1");
					foods.add(food);
				}
				type.addProperty("foodtypeid", typeId);
				type.addProperty("shopid", id);
				type.addProperty("sort", String.valueOf(typeCount));
				foodtypes.add(type);
			}
			shops.add(shop);
		}
		List<JsonObject> withImages = new ArrayList<>(users);
		withImages.addAll(shops);
		withImages.addAll(foods);
		withImages.addAll(homeads);
		for (JsonObject object : withImages) {
			urls(object);
		}
		urls(screenad);
		urls(version);
		seedImages.add(DEFAULT_HEAD);
		for (JsonElement orderElement : data.getAsJsonArray("orders")) {
			JsonObject seed = orderElement.getAsJsonObject();
			Map<String, Integer> lines = new LinkedHashMap<>();
			for (Map.Entry<String, JsonElement> line : seed.remove("foodnumber").getAsJsonObject().entrySet()) {
				lines.put(line.getKey(), line.getValue().getAsInt());
			}
			JsonObject order = newOrder(find(users, "userid", str(seed, "userid")), find(shops, "shopid", str(seed, "shopid")),
					find(addresses, "locatioid", str(seed, "locatioid")), lines, str(seed, "paymode"), str(seed, "deliverytime"), str(seed, "remark"));
			for (Map.Entry<String, JsonElement> field : seed.entrySet()) {
				order.add(field.getKey(), field.getValue());
			}
			orders.add(order);
		}
	}

	private static void load(JsonObject data, String name, List<JsonObject> to) {
		for (JsonElement element : data.getAsJsonArray(name)) {
			to.add(element.getAsJsonObject());
		}
	}

	/** Turns the seeded image keys of the object into image-host URLs and remembers them as seeded. */
	private void urls(JsonObject object) {
		for (String field : IMAGE_FIELDS) {
			String value = str(object, field);
			if (!value.isEmpty() && !value.startsWith("http")) {
				seedImages.add(value);
				object.addProperty(field, IMG + value);
			}
		}
	}

	/** The image URL for an upload key (a leading '/' is dropped). */
	static String imageUrl(String key) {
		return IMG + (key.startsWith("/") ? key.substring(1) : key);
	}

	/** A new id, unique in the store. */
	String id() {
		return String.valueOf(++sequence);
	}

	static String now() {
		return time(new Date());
	}

	static String time(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/** The form of an order's createtime, which the app's order list reads. */
	static String orderTime(Date date) {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(date);
	}

	static String str(JsonObject object, String key) {
		JsonElement element = object == null ? null : object.get(key);
		return element == null || element.isJsonNull() ? "" : element.getAsString();
	}

	static String money(BigDecimal value) {
		return value.stripTrailingZeros().toPlainString();
	}

	public static JsonObject find(List<JsonObject> list, String key, String value) {
		for (JsonObject object : list) {
			if (str(object, key).equals(value)) {
				return object;
			}
		}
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
	JsonObject userView(JsonObject user) {
		JsonObject view = user.deepCopy();
		view.add("park", find(parks, "parkid", str(user, "parkid")));
		return view;
	}

	/** A shop with its `type` object. */
	JsonObject shopView(JsonObject shop) {
		JsonObject view = shop.deepCopy();
		JsonObject type = find(shoptypes, "shoptypeid", str(shop, "shoptypeid"));
		if (type != null) {
			view.add("type", type);
		}
		return view;
	}

	/** An order, notice or favourite with the current `shop` object of its `shopid`. */
	JsonObject withShop(JsonObject object) {
		JsonObject view = object.deepCopy();
		JsonObject shop = shop(str(object, "shopid"));
		if (shop != null) {
			view.add("shop", shopView(shop));
		}
		return view;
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
	JsonObject newOrder(JsonObject user, JsonObject shop, JsonObject location, Map<String, Integer> lines, String paymode, String deliverytime, String remark) {
		if ("false".equals(str(shop, "tell"))) {
			throw new Fail(400, "商家休息中，暂不接单");
		}
		if (lines.isEmpty()) {
			throw new Fail(400, "请选择菜品");
		}
		BigDecimal total = BigDecimal.ZERO;
		JsonArray details = new JsonArray();
		for (Map.Entry<String, Integer> line : lines.entrySet()) {
			JsonObject food = find(foods, "foodid", line.getKey());
			if (food == null || !str(food, "shopid").equals(str(shop, "shopid")) || !"1".equals(str(food, "status"))) {
				throw new Fail(400, "菜品不存在或已下架");
			}
			if (line.getValue() <= 0) {
				throw new Fail(400, "菜品数量不正确");
			}
			if (Integer.parseInt(str(food, "amount")) < line.getValue()) {
				throw new Fail(400, str(food, "foodname") + "库存不足");
			}
			total = total.add(new BigDecimal(str(food, "price")).multiply(BigDecimal.valueOf(line.getValue())));
			JsonObject detail = new JsonObject();
			detail.addProperty("number", String.valueOf(line.getValue()));
			detail.add("foods", food.deepCopy());
			details.add(detail);
		}
		for (Map.Entry<String, Integer> line : lines.entrySet()) {
			JsonObject food = find(foods, "foodid", line.getKey());
			food.addProperty("amount", String.valueOf(Integer.parseInt(str(food, "amount")) - line.getValue()));
		}
		BigDecimal paid = total;
		for (JsonElement element : shop.getAsJsonArray("activity")) {
			JsonObject activity = element.getAsJsonObject();
			BigDecimal derate = new BigDecimal(str(activity, "derateprice").isEmpty() ? "0" : str(activity, "derateprice"));
			if ("2".equals(str(activity, "activityterm")) && "2".equals(str(user, "isorder"))) {
				paid = total.subtract(derate);
				break;
			}
			if ("1".equals(str(activity, "activityterm")) && total.compareTo(new BigDecimal(str(activity, "attainprice").isEmpty() ? "0" : str(activity, "attainprice"))) >= 0) {
				paid = total.subtract(derate);
			}
		}
		Date now = new Date();
		JsonObject order = new JsonObject();
		order.addProperty("orderkey", new SimpleDateFormat("yyyyMMddHHmmss").format(now) + id());
		order.addProperty("userid", str(user, "userid"));
		order.addProperty("shopid", str(shop, "shopid"));
		order.addProperty("status", "1".equals(paymode) ? "0" : "1");
		order.addProperty("paymode", paymode);
		order.addProperty("cashbefore", money(total));
		order.addProperty("cashtotal", money(paid));
		order.addProperty("createtime", orderTime(now));
		order.addProperty("finishtime", "1".equals(paymode) ? time(new Date(now.getTime() + 15 * 60000)) : "");
		order.addProperty("deliverytime", deliverytime);
		order.addProperty("remark", remark);
		JsonObject address = location.deepCopy();
		address.remove("userid");
		order.add("location", address);
		order.add("orderdetails", details);
		shop.addProperty("ordernumber", String.valueOf(Integer.parseInt(str(shop, "ordernumber")) + 1));
		return order;
	}

	/** Tells the diner of the order that its shop changed it (a notice, type 1, unread). */
	void notice(JsonObject order, String title, String context) {
		JsonObject notice = new JsonObject();
		notice.addProperty("noticeid", id());
		notice.addProperty("userid", str(order, "userid"));
		notice.addProperty("type", "1");
		notice.addProperty("orderkey", str(order, "orderkey"));
		notice.addProperty("shopid", str(order, "shopid"));
		notice.addProperty("title", title);
		notice.addProperty("context", context);
		notice.addProperty("createtime", now());
		notice.addProperty("status", "1");
		notices.add(notice);
	}
}
