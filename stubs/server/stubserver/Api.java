// Part of the replacement for the app's own server, which can't be had here (see StubServer).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.Store.find;
import static stubserver.Store.str;

/** The endpoints of the server replacement (the path after `/app/food/`): each answers from the store and the call's parameters. */
class Api {
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Pattern PHONE = Pattern.compile("1\\d{10}"), INT = Pattern.compile("\\d+"),
			NUMBER = Pattern.compile("\\d+(\\.\\d+)?"), FOODNUMBER = Pattern.compile("foodnumber\\[(.+)]");
	private static final Comparator<JsonObject> NEWEST = Comparator.comparing((JsonObject o) -> str(o, "createtime")).thenComparing(o -> str(o, "orderkey")).reversed();

	/** Returns the entity of the answer (null for none); a refusal throws {@link Fail}. */
	static JsonElement call(Store s, String path, Req r) {
		switch (path) {
		// ---- user / account
		case "user/login.json": {
			JsonObject u = s.user(r.need("loginid", "账号不能为空"));
			String pw = r.need("password", "密码不能为空");
			if (u == null || !pw.equals(str(u, "password"))) throw new Fail(400, "账号或密码错误");
			return login(s, u);
		}
		case "user/thirdpartylogin.json": return thirdLogin(s, r);
		case "user/getPhoneValidateCode.json": {
			// Register and Forget send the same call (only `phone`), so it sends a code to any phone;
			// register.json refuses a phone already registered, retrievePassword.json an unknown one.
			String phone = phone(r.p("phone"));
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			s.codes.put(phone, code);
			return new JsonPrimitive(code);
		}
		case "user/register.json": {
			String loginid = phone(r.p("loginid"));
			String pw = r.need("password", "密码不能为空");
			if (find(s.parks, "parkid", r.p("parkid")) == null) throw new Fail(400, "请选择园区");
			if (s.user(loginid) != null) throw new Fail(400, "该手机号已注册");
			JsonObject u = new JsonObject();
			u.addProperty("userid", s.id());
			u.addProperty("loginid", loginid);
			u.addProperty("password", pw);
			u.addProperty("name", loginid);
			u.addProperty("phone", r.p("phone").isEmpty() ? loginid : r.p("phone"));
			u.addProperty("headimage", Store.IMG + Store.DEFAULT_HEAD);
			u.addProperty("status", "1");
			u.addProperty("isorder", "1");
			u.addProperty("parkid", r.p("parkid"));
			s.users.add(u);
			return null;
		}
		case "user/retrievePassword.json": {
			JsonObject u = s.user(r.need("loginid", "手机号不能为空"));
			if (u == null) throw new Fail(400, "该手机号未注册");
			u.addProperty("password", r.need("password", "密码不能为空"));
			return null;
		}
		case "user/updateToken.json": user(s, r).addProperty("token", r.p("token")); return null;
		case "user/updatePark.json": {
			JsonObject u = user(s, r);
			if (find(s.parks, "parkid", r.p("parkid")) == null) throw new Fail(400, "园区不存在");
			u.addProperty("parkid", r.p("parkid"));
			return s.userView(u);
		}
		case "user/updateUserName.json": {
			JsonObject u = user(s, r);
			u.addProperty("name", r.need("name", "昵称不能为空"));
			return s.userView(u);
		}
		case "user/updatePassword.json": {
			JsonObject u = user(s, r);
			if (!r.p("pastpassword").equals(str(u, "password"))) throw new Fail(400, "原密码错误");
			u.addProperty("password", r.need("password", "新密码不能为空"));
			return null;
		}
		case "user/quitLogin.json": {
			JsonObject u = sessionUser(s, r);
			if (u == null) throw new Fail(414, "登录已失效，请重新登录");
			u.remove("sessionid");
			return null;
		}
		case "user/getQiNiuToken.json": {
			String t = UUID.randomUUID().toString().replace("-", "");
			s.tokens.add(t);
			return new JsonPrimitive(t);
		}
		case "user/updateHaedImage.json": {
			JsonObject u = user(s, r);
			u.addProperty("headimage", Store.imageUrl(r.need("headimage", "请上传头像")));
			return s.userView(u);
		}
		// ---- park, home, version
		case "park/getParkList.json": return list(s.parks, o -> o);
		case "home/screenphoto.json": return s.screenad;
		case "home/getHomeList.json": return page(r, s.homeads, o -> o);
		case "version/getVesion.json": return s.version;
		// ---- shop
		case "shop/getShops.json": {
			String park = r.p("parkid");
			if (find(s.parks, "parkid", park) == null) throw new Fail(400, "园区不存在");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject o : s.shops) if (str(o, "parkid").equals(park)) l.add(o);
			l.sort(Comparator.comparing(o -> sort(str(o, "sort"))));
			return page(r, l, s::shopView);
		}
		case "shop/findShopData.json": {
			JsonObject shop = shop(s, r), v = s.shopView(shop);
			BigDecimal income = BigDecimal.ZERO;
			Set<String> buyers = new HashSet<>();
			int today = 0;
			String day = Store.now().substring(0, 10);
			for (JsonObject o : s.orders) {
				if (!str(o, "shopid").equals(str(shop, "shopid"))) continue;
				String st = str(o, "status");
				// money received: finished orders, and orders paid online that are not cancelled or refunded
				if ("4".equals(st) || "1".equals(str(o, "paymode")) && "123".contains(st)) income = income.add(new BigDecimal(str(o, "cashtotal")));
				buyers.add(str(o, "userid"));
				if (str(o, "createtime").startsWith(day)) today++;
			}
			v.addProperty("income", Store.money(income));
			v.addProperty("buyernumber", String.valueOf(buyers.size()));
			v.addProperty("nowordernumber", String.valueOf(today));
			return v;
		}
		case "shop/updateShopinfo.json": {
			JsonObject shop = shop(s, r);
			r.need("shopname", "店铺名称不能为空");
			r.need("telephone", "联系电话不能为空");
			r.need("shopaddress", "店铺地址不能为空");
			if (!INT.matcher(r.p("originprice")).matches()) throw new Fail(400, "起送价必须是整数");
			if (!r.p("configureprice").isEmpty() && !NUMBER.matcher(r.p("configureprice")).matches()) throw new Fail(400, "配送费必须是数字");
			for (String k : new String[] {"shopname", "telephone", "shopaddress", "originprice", "configureprice", "shopsummary", "shopaffiche", "landline", "shoptypeid"})
				if (r.p.containsKey(k)) shop.addProperty(k, r.p(k));
			return s.shopView(shop);
		}
		case "shop/updateShopHeadImage.json": {
			JsonObject shop = shop(s, r);
			String url = Store.imageUrl(r.need("shoplogo", "请上传店铺图片"));
			shop.addProperty("shoplogo", url);
			shop.addProperty("smalllogo", url);
			return s.shopView(shop);
		}
		// ---- dishes and dish types
		case "dish/getfoodListInfos.json": {
			JsonObject shop = shop(s, r);
			String id = str(shop, "shopid");
			shop.addProperty("visitor", String.valueOf(Integer.parseInt("0" + str(shop, "visitor")) + 1));
			JsonObject u = sessionUser(s, r), map = new JsonObject(), d = new JsonObject();
			for (JsonObject t : types(s, id)) {
				JsonArray a = new JsonArray();
				for (JsonObject f : s.foods)
					if (str(f, "foodtypeid").equals(str(t, "foodtypeid")) && "1".equals(str(f, "status"))) a.add(f);
				if (a.size() > 0) map.add(str(t, "typename"), a);
			}
			d.addProperty("tell", String.valueOf(u != null && collect(s, str(u, "userid"), id) != null));
			d.add("foodmap", map);
			return d;
		}
		case "dish/getfoodTypeList.json": return list(types(s, str(shop(s, r), "shopid")), o -> o);
		case "dish/createFoodType.json": {
			JsonObject t = new JsonObject();
			t.addProperty("foodtypeid", s.id());
			t.addProperty("shopid", str(shop(s, r), "shopid"));
			typeFields(s, r, t);
			s.foodtypes.add(t);
			return t;
		}
		case "dish/updateFoodType.json": {
			JsonObject t = type(s, r);
			typeFields(s, r, t);
			return t;
		}
		case "dish/deleteFoodType.json": {
			JsonObject t = type(s, r);
			for (JsonObject f : s.foods)
				if (str(f, "foodtypeid").equals(str(t, "foodtypeid")) && "1".equals(str(f, "status"))) throw new Fail(400, "该分类下还有菜品，不能删除");
			s.foodtypes.remove(t);
			return null;
		}
		case "dish/createFoods.json": {
			JsonObject t = type(s, r), f = new JsonObject();
			f.addProperty("foodid", s.id());
			f.addProperty("shopid", str(t, "shopid"));
			f.addProperty("grade", "");
			f.addProperty("status", "1");
			String url = r.p("imagekey").isEmpty() ? "" : Store.imageUrl(r.p("imagekey"));
			f.addProperty("bigimage", url);
			f.addProperty("smallimage", url);
			foodFields(r, t, f);
			s.foods.add(f);
			return f;
		}
		case "dish/updateFoods.json": {
			JsonObject f = food(s, r);
			foodFields(r, type(s, r), f);
			return f;
		}
		case "dish/replaceFoodImage.json": {
			JsonObject f = food(s, r);
			String url = Store.imageUrl(r.need("imagekey", "请上传菜品图片"));
			f.addProperty("bigimage", url);
			f.addProperty("smallimage", url);
			return f;
		}
		case "dish/dumpFoods.json": food(s, r).addProperty("status", "0"); return null;
		case "dish/cleanFoodNumber.json": food(s, r).addProperty("amount", "0"); return null;
		// ---- orders
		case "order/createFoodOrder.json": {
			JsonObject u = user(s, r), shop = shop(s, r);
			JsonObject loc = find(s.addresses, "locatioid", r.p("locatioid"));
			if (loc == null || !str(loc, "userid").equals(str(u, "userid"))) throw new Fail(400, "请选择收货地址");
			if (!"1".equals(r.p("paymode")) && !"2".equals(r.p("paymode"))) throw new Fail(400, "请选择支付方式");
			Map<String, Integer> lines = new LinkedHashMap<>();
			for (String[] kv : r.pairs) {
				Matcher m = FOODNUMBER.matcher(kv[0]);
				if (m.matches()) {
					if (!INT.matcher(kv[1]).matches()) throw new Fail(400, "菜品数量不正确");
					// a dish sent twice (a shake may pick it twice) carries its whole quantity each time
					lines.put(m.group(1), Integer.parseInt(kv[1]));
				}
			}
			JsonObject o = s.newOrder(u, shop, loc, lines, r.p("paymode"), r.need("deliverytime", "请选择送达时间"), r.p("remark"));
			s.orders.add(o);
			return s.withShop(o);
		}
		case "order/paymentOrder.json": return step(s, r, diner(s, r), "0", "1");
		case "order/cancelUserOreder.json": {
			JsonObject o = diner(s, r);
			if (!r.p("status").isEmpty() && !r.p("status").equals(str(o, "status"))) throw new Fail(400, "订单状态已改变，请刷新重试");
			if ("1".equals(str(o, "status")) && "1".equals(str(o, "paymode"))) throw new Fail(400, "订单已在线支付，请申请退款");
			return step(s, r, o, "01", "5");
		}
		// an order paid online and not yet accepted goes to 9 (refund pending)
		case "order/refundUserOrder.json": {
			JsonObject o = diner(s, r);
			if (!"1".equals(str(o, "paymode"))) throw new Fail(400, "该订单未在线支付，无需退款");
			return step(s, r, o, "1", "9");
		}
		case "order/finishUserOrder.json": return step(s, r, diner(s, r), "3", "4");
		case "order/sellerAcceptOrder.json": {
			JsonObject o = step(s, r, seller(s, r), "1", "2");
			s.notice(o, "商家已接单", "您在" + str(o.getAsJsonObject("shop"), "shopname") + "的订单" + str(o, "orderkey") + "已被商家接单，正在为您备餐。");
			return o;
		}
		case "order/sellerDeliveryOrder.json": {
			JsonObject o = step(s, r, seller(s, r), "2", "3");
			s.notice(o, "订单配送中", "您在" + str(o.getAsJsonObject("shop"), "shopname") + "的订单" + str(o, "orderkey") + "已开始配送，请注意查收。");
			return o;
		}
		case "order/getFoodOrderPage.json": {
			String id = str(user(s, r), "userid");
			return page(r, filter(s.orders, "userid", id, NEWEST), s::withShop);
		}
		case "order/getFoodOrder.json": {
			JsonObject u = user(s, r), o = order(s, r);
			if (!str(o, "userid").equals(str(u, "userid")) && !str(o, "shopid").equals(str(u, "shopid"))) throw new Fail(400, "订单不存在");
			return s.withShop(o);
		}
		case "order/getShopOrderListPage.json": return page(r, filter(s.orders, "shopid", str(shop(s, r), "shopid"), NEWEST), s::withShop);
		// ---- addresses
		case "address/getAddressInfoList.json": return page(r, filter(s.addresses, "userid", str(user(s, r), "userid"), null), o -> o);
		case "address/createAddress.json": {
			JsonObject u = user(s, r), a = new JsonObject();
			a.addProperty("locatioid", s.id());
			a.addProperty("userid", str(u, "userid"));
			a.addProperty("status", filter(s.addresses, "userid", str(u, "userid"), null).isEmpty() ? "3" : "1");
			addressFields(r, a);
			s.addresses.add(a);
			return a;
		}
		case "address/updateAddress.json": {
			JsonObject u = user(s, r), a = address(s, r);
			if (!str(a, "userid").equals(str(u, "userid"))) throw new Fail(400, "地址不存在");
			addressFields(r, a);
			return a;
		}
		case "address/delAddress.json": {
			JsonObject a = address(s, r);
			s.addresses.remove(a);
			List<JsonObject> left = filter(s.addresses, "userid", str(a, "userid"), null);
			if ("3".equals(str(a, "status")) && !left.isEmpty()) left.get(0).addProperty("status", "3");
			return null;
		}
		// ---- favourites
		case "collects/createCollect.json": {
			String uid = str(user(s, r), "userid"), sid = str(shop(s, r), "shopid");
			JsonObject c = collect(s, uid, sid);
			if (c == null) {
				c = new JsonObject();
				c.addProperty("collectid", s.id());
				c.addProperty("userid", uid);
				c.addProperty("shopid", sid);
				c.addProperty("type", r.p("type").isEmpty() ? "1" : r.p("type"));
				c.addProperty("status", "1");
				c.addProperty("createtime", Store.now());
				s.collects.add(c);
			}
			return s.withShop(c);
		}
		case "collects/deleteCollect.json": {
			JsonObject c = find(s.collects, "collectid", r.need("collectid", "收藏不存在"));
			if (c == null) throw new Fail(400, "收藏不存在");
			s.collects.remove(c);
			JsonObject v = c.deepCopy();
			v.addProperty("status", "0");
			return v;
		}
		case "collects/findCollect.json": {
			JsonObject c = collect(s, str(user(s, r), "userid"), str(shop(s, r), "shopid"));
			if (c != null) return s.withShop(c);
			JsonObject none = new JsonObject();
			none.addProperty("status", "0");
			return none;
		}
		case "collects/getCollectPageList.json": {
			List<JsonObject> l = filter(s.collects, "userid", str(user(s, r), "userid"), null);
			l.sort(Comparator.comparing((JsonObject o) -> str(o, "createtime")).reversed());
			return page(r, l, s::withShop);
		}
		// ---- notices and feedback
		case "notice/getNotReadNoticeCount.json": {
			int n = 0;
			for (JsonObject o : notices(s, r)) if ("1".equals(str(o, "status"))) n++;
			return new JsonPrimitive(String.valueOf(n));
		}
		case "notice/getNoticePageList.json": {
			List<JsonObject> l = notices(s, r);
			l.sort(Comparator.comparing((JsonObject o) -> str(o, "createtime")).thenComparing(o -> Long.parseLong(str(o, "noticeid"))).reversed());
			return page(r, l, s::withShop);
		}
		case "notice/updateNotice.json": {
			JsonObject n = find(s.notices, "noticeid", r.p("noticeid"));
			if (n == null) throw new Fail(400, "消息不存在");
			n.addProperty("status", "5");
			return null;
		}
		case "tickling/createTickling.json": {
			JsonObject t = new JsonObject();
			t.addProperty("ticklingid", s.id());
			t.addProperty("userid", str(user(s, r), "userid"));
			t.addProperty("context", r.need("context", "反馈内容不能为空"));
			t.addProperty("contact", r.p("contact"));
			t.addProperty("createtime", Store.now());
			s.feedback.add(t);
			return null;
		}
		default: throw new Fail(404, "接口不存在：" + path);
		}
	}

	/** Starts a session for u and answers it as login does. */
	private static JsonObject login(Store s, JsonObject u) {
		u.addProperty("sessionid", UUID.randomUUID().toString().replace("-", "").toUpperCase());
		return s.userView(u);
	}

	/**
	 * QQ (status 4): `jsonobject` is the QQ login JSON (its `openid` names the account), `jsoninfo`
	 * the user info (`nickname`). Weibo (status 5): `jsoninfo` is users/show (`idstr` or `id`,
	 * `screen_name`). The user of that identity is found or made (on the first park, with a random
	 * password so that the saved login works again), then logged in.
	 */
	private static JsonObject thirdLogin(Store s, Req r) {
		String status = r.p("status"), ident, name;
		try {
			JsonObject info = JsonParser.parseString(r.p("jsoninfo")).getAsJsonObject();
			if ("4".equals(status)) {
				ident = str(JsonParser.parseString(r.p("jsonobject")).getAsJsonObject(), "openid");
				name = str(info, "nickname");
			} else if ("5".equals(status)) {
				ident = info.has("idstr") ? str(info, "idstr") : str(info, "id");
				name = str(info, "screen_name");
			} else throw new Fail(400, "不支持的登录方式");
		} catch (JsonParseException | IllegalStateException e) {
			throw new Fail(400, "授权信息无效");
		}
		if (ident.isEmpty()) throw new Fail(400, "授权信息无效");
		ident = ("4".equals(status) ? "qq_" : "wb_") + ident;
		JsonObject u = find(s.users, "thirdid", ident);
		if (u == null) {
			u = new JsonObject();
			u.addProperty("userid", s.id());
			u.addProperty("thirdid", ident);
			u.addProperty("loginid", ident);
			u.addProperty("password", UUID.randomUUID().toString().replace("-", ""));
			u.addProperty("name", name.isEmpty() ? "用户" + str(u, "userid") : name);
			u.addProperty("phone", "");
			u.addProperty("headimage", Store.IMG + Store.DEFAULT_HEAD);
			u.addProperty("status", status);
			u.addProperty("isorder", "1");
			u.addProperty("parkid", str(s.parks.get(0), "parkid"));
			s.users.add(u);
		}
		return login(s, u);
	}

	/** The user of the session cookie, or null. */
	private static JsonObject sessionUser(Store s, Req r) {
		return r.session == null || r.session.isEmpty() || "null".equals(r.session) ? null : find(s.users, "sessionid", r.session);
	}

	/** The user named by `userid` (or `Userid`); without one, the session's user; 414 when there is none. */
	private static JsonObject user(Store s, Req r) {
		String id = r.p("userid").isEmpty() ? r.p("Userid") : r.p("userid");
		if (!id.isEmpty() && !"null".equals(id)) {
			JsonObject u = find(s.users, "userid", id);
			if (u == null) throw new Fail(400, "用户不存在");
			return u;
		}
		JsonObject u = sessionUser(s, r);
		if (u == null) throw new Fail(414, "登录已失效，请重新登录");
		return u;
	}

	private static String phone(String p) {
		if (!PHONE.matcher(p).matches()) throw new Fail(400, "请输入正确的手机号码");
		return p;
	}

	/** The object a call names, or a 400 with the message when there is none. */
	private static JsonObject known(JsonObject o, String msg) {
		if (o == null) throw new Fail(400, msg);
		return o;
	}

	private static JsonObject shop(Store s, Req r) {
		return known(s.shop(r.p("shopid")), "店铺不存在");
	}

	private static JsonObject type(Store s, Req r) {
		return known(find(s.foodtypes, "foodtypeid", r.p("foodtypeid")), "请选择菜品分类");
	}

	private static JsonObject food(Store s, Req r) {
		return known(find(s.foods, "foodid", r.p("foodid")), "菜品不存在");
	}

	private static JsonObject order(Store s, Req r) {
		return known(s.order(r.p("orderkey")), "订单不存在");
	}

	private static JsonObject address(Store s, Req r) {
		return known(find(s.addresses, "locatioid", r.p("locatioid")), "地址不存在");
	}

	/** The order `orderkey` of the calling diner. */
	private static JsonObject diner(Store s, Req r) {
		JsonObject u = user(s, r), o = order(s, r);
		if (!str(o, "userid").equals(str(u, "userid"))) throw new Fail(400, "订单不存在");
		return o;
	}

	/** The order `orderkey` of the shop `shopid`. */
	private static JsonObject seller(Store s, Req r) {
		JsonObject shop = shop(s, r), o = order(s, r);
		if (!str(o, "shopid").equals(str(shop, "shopid"))) throw new Fail(400, "订单不存在");
		return o;
	}

	/** Moves o from one of the statuses in `from` (one char each) to `to`, or refuses; answers the order. */
	private static JsonObject step(Store s, Req r, JsonObject o, String from, String to) {
		if (!from.contains(str(o, "status"))) throw new Fail(400, "订单状态已改变，当前状态不能进行此操作");
		o.addProperty("status", to);
		o.addProperty("finishtime", "1".equals(to) ? "" : "45679".contains(to) ? Store.now() : str(o, "finishtime"));
		return s.withShop(o);
	}

	private static JsonObject collect(Store s, String userid, String shopid) {
		for (JsonObject c : s.collects) if (str(c, "userid").equals(userid) && str(c, "shopid").equals(shopid)) return c;
		return null;
	}

	private static List<JsonObject> notices(Store s, Req r) {
		String id = str(user(s, r), "userid"), type = r.p("type");
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject o : s.notices) if (str(o, "userid").equals(id) && (type.isEmpty() || type.equals(str(o, "type")))) l.add(o);
		return l;
	}

	/** The dish types of a shop by `sort`. */
	private static List<JsonObject> types(Store s, String shopid) {
		List<JsonObject> l = filter(s.foodtypes, "shopid", shopid, null);
		l.sort(Comparator.comparing(o -> sort(str(o, "sort"))));
		return l;
	}

	private static int sort(String v) {
		return INT.matcher(v).matches() ? Integer.parseInt(v) : Integer.MAX_VALUE;
	}

	private static void typeFields(Store s, Req r, JsonObject t) {
		String name = r.need("typename", "分类名称不能为空");
		for (JsonObject o : s.foodtypes)
			if (o != t && str(o, "shopid").equals(str(t, "shopid")) && str(o, "typename").equals(name)) throw new Fail(400, "分类名称已存在");
		if (!r.p("sort").isEmpty() && !INT.matcher(r.p("sort")).matches()) throw new Fail(400, "排序必须是数字");
		t.addProperty("typename", name);
		t.addProperty("deputytitle", r.p("deputytitle"));
		t.addProperty("sort", r.p("sort"));
	}

	private static void foodFields(Req r, JsonObject type, JsonObject f) {
		String name = r.need("foodname", "菜品名称不能为空");
		if (!NUMBER.matcher(r.p("price")).matches()) throw new Fail(400, "请输入正确的价格");
		if (!INT.matcher(r.p("amount")).matches()) throw new Fail(400, "请输入正确的数量");
		if (!str(type, "shopid").equals(str(f, "shopid"))) throw new Fail(400, "请选择菜品分类");
		f.addProperty("foodname", name);
		f.addProperty("foodtypeid", str(type, "foodtypeid"));
		f.addProperty("price", r.p("price"));
		f.addProperty("amount", r.p("amount"));
		f.addProperty("description", r.p("description"));
	}

	private static void addressFields(Req r, JsonObject a) {
		a.addProperty("name", r.need("name", "请输入联系人"));
		a.addProperty("phone", r.need("phone", "请输入联系电话"));
		a.addProperty("address", r.need("address", "请输入收货地址"));
		a.addProperty("tag", r.p("tag"));
	}

	private static List<JsonObject> filter(List<JsonObject> all, String k, String v, Comparator<JsonObject> order) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject o : all) if (str(o, k).equals(v)) l.add(o);
		if (order != null) l.sort(order);
		return l;
	}

	private static JsonArray list(List<JsonObject> l, Function<JsonObject, JsonObject> view) {
		JsonArray a = new JsonArray();
		for (JsonObject o : l) a.add(view.apply(o));
		return a;
	}

	/** One page (`pageSize`, 1-based `currentPage`) of l; sets the answer's `page`. */
	private static JsonArray page(Req r, List<JsonObject> l, Function<JsonObject, JsonObject> view) {
		int size = INT.matcher(r.p("pageSize")).matches() ? Math.max(1, Integer.parseInt(r.p("pageSize"))) : 10;
		int cur = INT.matcher(r.p("currentPage")).matches() ? Math.max(1, Integer.parseInt(r.p("currentPage"))) : 1;
		r.page = new JsonObject();
		r.page.addProperty("pageCount", (l.size() + size - 1) / size);
		r.page.addProperty("count", l.size());
		return list(l.subList(Math.min(l.size(), (cur - 1) * size), Math.min(l.size(), cur * size)), view);
	}
}

/** A refusal: the envelope's `code` and `msg`. */
class Fail extends RuntimeException {
	final int code;

	Fail(int code, String msg) {
		super(msg, null, false, false);
		this.code = code;
	}
}

/** A call's parameters (query string and form body, first value per name), its session cookie and the page of its answer. */
class Req {
	final Map<String, String> p = new LinkedHashMap<>();
	final List<String[]> pairs = new ArrayList<>();
	String session;
	JsonObject page;

	String p(String k) {
		String v = p.get(k);
		return v == null ? "" : v.trim();
	}

	/** The parameter k, or a 400 refusal with msg when it is empty. */
	String need(String k, String msg) {
		if (p(k).isEmpty()) throw new Fail(400, msg);
		return p(k);
	}
}
