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
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.Store.find;
import static stubserver.Store.str;

/** The endpoints of the server replacement (the path after `/app/food/`): each answers from the store and the call's parameters. */
class Api {
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Pattern PHONE = Pattern.compile("1\\d{10}"), INT = Pattern.compile("\\d+"),
			NUMBER = Pattern.compile("\\d+(\\.\\d+)?"), FOODNUMBER = Pattern.compile("foodnumber\\[(.+)]");
	/** How list and page answer each object: as it is stored, as a shop with its type, or with its shop. */
	private static final int AS_STORED = 0, SHOP_VIEW = 1, WITH_SHOP = 2;
	/** Newest createtime first; orders of the same minute by orderkey, newest first. */
	private static final Comparator<JsonObject> NEWEST = new Comparator<JsonObject>() {
		@Override
		public int compare(JsonObject first, JsonObject second) {
			int byTime = str(second, "createtime").compareTo(str(first, "createtime"));
			if (byTime != 0) {
				return byTime;
			}
			return str(second, "orderkey").compareTo(str(first, "orderkey"));
		}
	};
	/** Shops and dish types by their `sort` number (one that is not a number last). */
	private static final Comparator<JsonObject> BY_SORT = new Comparator<JsonObject>() {
		@Override
		public int compare(JsonObject first, JsonObject second) {
			return Integer.compare(sort(str(first, "sort")), sort(str(second, "sort")));
		}
	};

	/** Returns the entity of the answer (null for none); a refusal throws {@link Fail}. */
	static JsonElement call(Store store, String path, Request request) {
		switch (path) {
		// ---- user / account
		case "user/login.json": {
			JsonObject user = store.user(request.need("loginid", "账号不能为空"));
			String password = request.need("password", "密码不能为空");
			if (user == null || !password.equals(str(user, "password"))) {
				throw new Fail(400, "账号或密码错误");
			}
			return login(store, user);
		}
		case "user/thirdpartylogin.json":
			return thirdLogin(store, request);
		case "user/getPhoneValidateCode.json": {
			// Register and Forget send the same call (only `phone`), so it sends a code to any phone;
			// register.json refuses a phone already registered, retrievePassword.json an unknown one.
			// The code goes to the phone only; both take it back as `code`.
			store.codes.put(phone(request.param("phone")), String.format("%06d", RANDOM.nextInt(1000000)));
			return null;
		}
		case "user/register.json": {
			String loginid = phone(request.param("loginid"));
			code(store, request, loginid);
			String password = request.need("password", "密码不能为空");
			if (find(store.parks, "parkid", request.param("parkid")) == null) {
				throw new Fail(400, "请选择园区");
			}
			if (store.user(loginid) != null) {
				throw new Fail(400, "该手机号已注册");
			}
			JsonObject user = new JsonObject();
			user.addProperty("userid", store.id());
			user.addProperty("loginid", loginid);
			user.addProperty("password", password);
			user.addProperty("name", loginid);
			user.addProperty("phone", request.param("phone").isEmpty() ? loginid : request.param("phone"));
			user.addProperty("headimage", Store.IMG + Store.DEFAULT_HEAD);
			user.addProperty("status", "1");
			user.addProperty("isorder", "1");
			user.addProperty("parkid", request.param("parkid"));
			store.users.add(user);
			return null;
		}
		case "user/retrievePassword.json": {
			String loginid = request.need("loginid", "手机号不能为空");
			code(store, request, loginid);
			JsonObject user = store.user(loginid);
			if (user == null) {
				throw new Fail(400, "该手机号未注册");
			}
			user.addProperty("password", request.need("password", "密码不能为空"));
			return null;
		}
		case "user/updateToken.json":
			user(store, request).addProperty("token", request.param("token"));
			return null;
		case "user/updatePark.json": {
			JsonObject user = user(store, request);
			if (find(store.parks, "parkid", request.param("parkid")) == null) {
				throw new Fail(400, "园区不存在");
			}
			user.addProperty("parkid", request.param("parkid"));
			return store.userView(user);
		}
		case "user/updateUserName.json": {
			JsonObject user = user(store, request);
			user.addProperty("name", request.need("name", "昵称不能为空"));
			return store.userView(user);
		}
		case "user/updatePassword.json": {
			JsonObject user = user(store, request);
			if (!request.param("pastpassword").equals(str(user, "password"))) {
				throw new Fail(400, "原密码错误");
			}
			user.addProperty("password", request.need("password", "新密码不能为空"));
			return null;
		}
		case "user/quitLogin.json": {
			JsonObject user = sessionUser(store, request);
			if (user == null) {
				throw new Fail(414, "登录已失效，请重新登录");
			}
			user.remove("sessionid");
			return null;
		}
		case "user/getQiNiuToken.json": {
			String token = UUID.randomUUID().toString().replace("-", "");
			store.tokens.add(token);
			return new JsonPrimitive(token);
		}
		case "user/updateHaedImage.json": {
			JsonObject user = user(store, request);
			user.addProperty("headimage", Store.imageUrl(request.need("headimage", "请上传头像")));
			return store.userView(user);
		}
		// ---- park, home, version
		case "park/getParkList.json":
			return list(store, store.parks, AS_STORED);
		case "home/screenphoto.json":
			return store.screenad;
		case "home/getHomeList.json":
			return page(store, request, store.homeads, AS_STORED);
		case "version/getVesion.json":
			return store.version;
		// ---- shop
		case "shop/getShops.json": {
			String park = request.param("parkid");
			if (find(store.parks, "parkid", park) == null) {
				throw new Fail(400, "园区不存在");
			}
			List<JsonObject> list = filter(store.shops, "parkid", park, BY_SORT);
			return page(store, request, list, SHOP_VIEW);
		}
		case "shop/findShopData.json": {
			JsonObject shop = shop(store, request), view = store.shopView(shop);
			BigDecimal income = BigDecimal.ZERO;
			Set<String> buyers = new HashSet<>();
			int today = 0;
			String day = Store.orderTime(new Date()).substring(0, 10);
			for (JsonObject order : store.orders) {
				if (!str(order, "shopid").equals(str(shop, "shopid"))) {
					continue;
				}
				String status = str(order, "status");
				// money received: finished orders, and orders paid online that are not cancelled or refunded
				if ("4".equals(status) || "1".equals(str(order, "paymode")) && "123".contains(status)) {
					income = income.add(new BigDecimal(str(order, "cashtotal")));
				}
				buyers.add(str(order, "userid"));
				if (str(order, "createtime").startsWith(day)) {
					today++;
				}
			}
			view.addProperty("income", Store.money(income));
			view.addProperty("buyernumber", String.valueOf(buyers.size()));
			view.addProperty("nowordernumber", String.valueOf(today));
			return view;
		}
		case "shop/updateShopinfo.json": {
			JsonObject shop = shop(store, request);
			request.need("shopname", "店铺名称不能为空");
			request.need("telephone", "联系电话不能为空");
			request.need("shopaddress", "店铺地址不能为空");
			if (!INT.matcher(request.param("originprice")).matches()) {
				throw new Fail(400, "起送价必须是整数");
			}
			if (!request.param("configureprice").isEmpty() && !NUMBER.matcher(request.param("configureprice")).matches()) {
				throw new Fail(400, "配送费必须是数字");
			}
			for (String key : new String[] {"shopname", "telephone", "shopaddress", "originprice", "configureprice", "shopsummary", "shopaffiche", "landline", "shoptypeid"}) {
				if (request.params.containsKey(key)) {
					shop.addProperty(key, request.param(key));
				}
			}
			return store.shopView(shop);
		}
		case "shop/updateShopHeadImage.json": {
			JsonObject shop = shop(store, request);
			String url = Store.imageUrl(request.need("shoplogo", "请上传店铺图片"));
			shop.addProperty("shoplogo", url);
			shop.addProperty("smalllogo", url);
			return store.shopView(shop);
		}
		// ---- dishes and dish types
		case "dish/getfoodListInfos.json": {
			JsonObject shop = shop(store, request);
			String id = str(shop, "shopid");
			shop.addProperty("visitor", String.valueOf(Integer.parseInt("0" + str(shop, "visitor")) + 1));
			JsonObject user = sessionUser(store, request), foodmap = new JsonObject(), answer = new JsonObject();
			for (JsonObject type : types(store, id)) {
				JsonArray dishes = new JsonArray();
				for (JsonObject food : store.foods) {
					if (str(food, "foodtypeid").equals(str(type, "foodtypeid")) && "1".equals(str(food, "status"))) {
						dishes.add(food);
					}
				}
				if (dishes.size() > 0) {
					foodmap.add(str(type, "typename"), dishes);
				}
			}
			answer.addProperty("tell", String.valueOf(user != null && collect(store, str(user, "userid"), id) != null));
			answer.add("foodmap", foodmap);
			return answer;
		}
		case "dish/getfoodTypeList.json":
			return list(store, types(store, str(shop(store, request), "shopid")), AS_STORED);
		case "dish/createFoodType.json": {
			JsonObject type = new JsonObject();
			type.addProperty("foodtypeid", store.id());
			type.addProperty("shopid", str(shop(store, request), "shopid"));
			typeFields(store, request, type);
			store.foodtypes.add(type);
			return type;
		}
		case "dish/updateFoodType.json": {
			JsonObject type = type(store, request);
			typeFields(store, request, type);
			return type;
		}
		case "dish/deleteFoodType.json": {
			JsonObject type = type(store, request);
			for (JsonObject food : store.foods) {
				if (str(food, "foodtypeid").equals(str(type, "foodtypeid")) && "1".equals(str(food, "status"))) {
					throw new Fail(400, "该分类下还有菜品，不能删除");
				}
			}
			store.foodtypes.remove(type);
			return null;
		}
		case "dish/createFoods.json": {
			JsonObject type = type(store, request), food = new JsonObject();
			food.addProperty("foodid", store.id());
			food.addProperty("shopid", str(type, "shopid"));
			food.addProperty("grade", "");
			food.addProperty("status", "1");
			String url = request.param("imagekey").isEmpty() ? "" : Store.imageUrl(request.param("imagekey"));
			food.addProperty("bigimage", url);
			food.addProperty("smallimage", url);
			foodFields(request, type, food);
			store.foods.add(food);
			return food;
		}
		case "dish/updateFoods.json": {
			JsonObject food = food(store, request);
			foodFields(request, type(store, request), food);
			return food;
		}
		case "dish/replaceFoodImage.json": {
			JsonObject food = food(store, request);
			String url = Store.imageUrl(request.need("imagekey", "请上传菜品图片"));
			food.addProperty("bigimage", url);
			food.addProperty("smallimage", url);
			return food;
		}
		case "dish/dumpFoods.json":
			food(store, request).addProperty("status", "0");
			return null;
		case "dish/cleanFoodNumber.json":
			food(store, request).addProperty("amount", "0");
			return null;
		// ---- orders
		case "order/createFoodOrder.json": {
			JsonObject user = user(store, request), shop = shop(store, request);
			JsonObject location = find(store.addresses, "locatioid", request.param("locatioid"));
			if (location == null || !str(location, "userid").equals(str(user, "userid"))) {
				throw new Fail(400, "请选择收货地址");
			}
			if (!"1".equals(request.param("paymode")) && !"2".equals(request.param("paymode"))) {
				throw new Fail(400, "请选择支付方式");
			}
			Map<String, Integer> lines = new LinkedHashMap<>();
			for (Map.Entry<String, String> param : request.params.entrySet()) {
				Matcher foodnumber = FOODNUMBER.matcher(param.getKey());
				if (foodnumber.matches()) {
					if (!INT.matcher(param.getValue()).matches()) {
						throw new Fail(400, "菜品数量不正确");
					}
					lines.put(foodnumber.group(1), Integer.parseInt(param.getValue()));
				}
			}
			JsonObject order = store.newOrder(user, shop, location, lines, request.param("paymode"), request.need("deliverytime", "请选择送达时间"), request.param("remark"));
			store.orders.add(order);
			return store.withShop(order);
		}
		// paid only when the Alipay result the app passes on says this order was paid
		case "order/paymentOrder.json": {
			JsonObject order = diner(store, request);
			if (!paid(request.param("alipayParameter"), str(order, "orderkey"))) {
				throw new Fail(400, "支付未成功");
			}
			return step(store, order, "0", "1");
		}
		case "order/cancelUserOreder.json": {
			JsonObject order = diner(store, request);
			if (!request.param("status").isEmpty() && !request.param("status").equals(str(order, "status"))) {
				throw new Fail(400, "订单状态已改变，请刷新重试");
			}
			if ("1".equals(str(order, "status")) && "1".equals(str(order, "paymode"))) {
				throw new Fail(400, "订单已在线支付，请申请退款");
			}
			return step(store, order, "01", "5");
		}
		// an order paid online and not yet accepted goes to 9 (refund pending)
		case "order/refundUserOrder.json": {
			JsonObject order = diner(store, request);
			if (!"1".equals(str(order, "paymode"))) {
				throw new Fail(400, "该订单未在线支付，无需退款");
			}
			return step(store, order, "1", "9");
		}
		case "order/finishUserOrder.json":
			return step(store, diner(store, request), "3", "4");
		case "order/sellerAcceptOrder.json": {
			JsonObject order = step(store, seller(store, request), "1", "2");
			store.notice(order, "商家已接单", "您在" + str(order.getAsJsonObject("shop"), "shopname") + "的订单" + str(order, "orderkey") + "已被商家接单，正在为您备餐。");
			return order;
		}
		case "order/sellerDeliveryOrder.json": {
			JsonObject order = step(store, seller(store, request), "2", "3");
			store.notice(order, "订单配送中", "您在" + str(order.getAsJsonObject("shop"), "shopname") + "的订单" + str(order, "orderkey") + "已开始配送，请注意查收。");
			return order;
		}
		case "order/getFoodOrderPage.json": {
			String id = str(user(store, request), "userid");
			return page(store, request, filter(store.orders, "userid", id, NEWEST), WITH_SHOP);
		}
		case "order/getFoodOrder.json": {
			JsonObject user = user(store, request), order = order(store, request);
			if (!str(order, "userid").equals(str(user, "userid")) && !str(order, "shopid").equals(str(user, "shopid"))) {
				throw new Fail(400, "订单不存在");
			}
			return store.withShop(order);
		}
		case "order/getShopOrderListPage.json":
			return page(store, request, filter(store.orders, "shopid", str(shop(store, request), "shopid"), NEWEST), WITH_SHOP);
		// ---- addresses
		case "address/getAddressInfoList.json":
			return page(store, request, filter(store.addresses, "userid", str(user(store, request), "userid"), null), AS_STORED);
		case "address/createAddress.json": {
			JsonObject user = user(store, request), address = new JsonObject();
			address.addProperty("locatioid", store.id());
			address.addProperty("userid", str(user, "userid"));
			address.addProperty("status", filter(store.addresses, "userid", str(user, "userid"), null).isEmpty() ? "3" : "1");
			addressFields(request, address);
			store.addresses.add(address);
			return address;
		}
		case "address/updateAddress.json": {
			JsonObject user = user(store, request), address = address(store, request);
			if (!str(address, "userid").equals(str(user, "userid"))) {
				throw new Fail(400, "地址不存在");
			}
			addressFields(request, address);
			return address;
		}
		case "address/delAddress.json": {
			JsonObject address = address(store, request);
			store.addresses.remove(address);
			List<JsonObject> left = filter(store.addresses, "userid", str(address, "userid"), null);
			if ("3".equals(str(address, "status")) && !left.isEmpty()) {
				left.get(0).addProperty("status", "3");
			}
			return null;
		}
		// ---- favourites
		case "collects/createCollect.json": {
			String userid = str(user(store, request), "userid"), shopid = str(shop(store, request), "shopid");
			JsonObject collect = collect(store, userid, shopid);
			if (collect == null) {
				collect = new JsonObject();
				collect.addProperty("collectid", store.id());
				collect.addProperty("userid", userid);
				collect.addProperty("shopid", shopid);
				collect.addProperty("type", request.param("type").isEmpty() ? "1" : request.param("type"));
				collect.addProperty("status", "1");
				collect.addProperty("createtime", Store.now());
				store.collects.add(collect);
			}
			return store.withShop(collect);
		}
		case "collects/deleteCollect.json": {
			JsonObject collect = find(store.collects, "collectid", request.need("collectid", "收藏不存在"));
			if (collect == null) {
				throw new Fail(400, "收藏不存在");
			}
			store.collects.remove(collect);
			JsonObject view = collect.deepCopy();
			view.addProperty("status", "0");
			return view;
		}
		case "collects/findCollect.json": {
			JsonObject collect = collect(store, str(user(store, request), "userid"), str(shop(store, request), "shopid"));
			if (collect != null) {
				return store.withShop(collect);
			}
			JsonObject none = new JsonObject();
			none.addProperty("status", "0");
			return none;
		}
		case "collects/getCollectPageList.json": {
			List<JsonObject> list = filter(store.collects, "userid", str(user(store, request), "userid"), null);
			list.sort(new Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject first, JsonObject second) {
					return str(second, "createtime").compareTo(str(first, "createtime"));
				}
			});
			return page(store, request, list, WITH_SHOP);
		}
		// ---- notices and feedback
		case "notice/getNotReadNoticeCount.json": {
			int count = 0;
			for (JsonObject notice : notices(store, request)) {
				if ("1".equals(str(notice, "status"))) {
					count++;
				}
			}
			return new JsonPrimitive(String.valueOf(count));
		}
		case "notice/getNoticePageList.json": {
			List<JsonObject> list = notices(store, request);
			list.sort(new Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject first, JsonObject second) {
					int byTime = str(second, "createtime").compareTo(str(first, "createtime"));
					if (byTime != 0) {
						return byTime;
					}
					return Long.compare(Long.parseLong(str(second, "noticeid")), Long.parseLong(str(first, "noticeid")));
				}
			});
			return page(store, request, list, WITH_SHOP);
		}
		case "notice/updateNotice.json": {
			JsonObject notice = find(store.notices, "noticeid", request.param("noticeid"));
			if (notice == null) {
				throw new Fail(400, "消息不存在");
			}
			notice.addProperty("status", "5");
			return null;
		}
		case "tickling/createTickling.json": {
			JsonObject feedback = new JsonObject();
			feedback.addProperty("ticklingid", store.id());
			feedback.addProperty("userid", str(user(store, request), "userid"));
			feedback.addProperty("context", request.need("context", "反馈内容不能为空"));
			feedback.addProperty("contact", request.param("contact"));
			feedback.addProperty("createtime", Store.now());
			store.feedback.add(feedback);
			return null;
		}
		default:
			throw new Fail(404, "接口不存在：" + path);
		}
	}

	/** Starts a session for the user and answers it as login does. */
	private static JsonObject login(Store store, JsonObject user) {
		user.addProperty("sessionid", UUID.randomUUID().toString().replace("-", "").toUpperCase());
		return store.userView(user);
	}

	/**
	 * QQ (status 4): `jsonobject` is the QQ login JSON (its `openid` names the account), `jsoninfo`
	 * the user info (`nickname`). Weibo (status 5): `jsoninfo` is users/show (`idstr` or `id`,
	 * `screen_name`). The user of that identity is found or made (on the first park, with a random
	 * password so that the saved login works again), then logged in.
	 */
	private static JsonObject thirdLogin(Store store, Request request) {
		String status = request.param("status"), identity, name;
		try {
			JsonObject info = JsonParser.parseString(request.param("jsoninfo")).getAsJsonObject();
			if ("4".equals(status)) {
				identity = str(JsonParser.parseString(request.param("jsonobject")).getAsJsonObject(), "openid");
				name = str(info, "nickname");
			} else if ("5".equals(status)) {
				identity = info.has("idstr") ? str(info, "idstr") : str(info, "id");
				name = str(info, "screen_name");
			} else {
				throw new Fail(400, "不支持的登录方式");
			}
		} catch (JsonParseException | IllegalStateException exception) {
			throw new Fail(400, "授权信息无效");
		}
		if (identity.isEmpty()) {
			throw new Fail(400, "授权信息无效");
		}
		identity = ("4".equals(status) ? "qq_" : "wb_") + identity;
		JsonObject user = find(store.users, "thirdid", identity);
		if (user == null) {
			user = new JsonObject();
			user.addProperty("userid", store.id());
			user.addProperty("thirdid", identity);
			user.addProperty("loginid", identity);
			user.addProperty("password", UUID.randomUUID().toString().replace("-", ""));
			user.addProperty("name", name.isEmpty() ? "用户" + str(user, "userid") : name);
			user.addProperty("phone", "");
			user.addProperty("headimage", Store.IMG + Store.DEFAULT_HEAD);
			user.addProperty("status", status);
			user.addProperty("isorder", "1");
			user.addProperty("parkid", str(store.parks.get(0), "parkid"));
			store.users.add(user);
		}
		return login(store, user);
	}

	/** The user of the session cookie, or null. */
	private static JsonObject sessionUser(Store store, Request request) {
		return request.session == null || request.session.isEmpty() || "null".equals(request.session) ? null : find(store.users, "sessionid", request.session);
	}

	/** The user named by `userid` (or `Userid`); without one, the session's user; 414 when there is none. */
	private static JsonObject user(Store store, Request request) {
		String id = request.param("userid").isEmpty() ? request.param("Userid") : request.param("userid");
		if (!id.isEmpty() && !"null".equals(id)) {
			JsonObject user = find(store.users, "userid", id);
			if (user == null) {
				throw new Fail(400, "用户不存在");
			}
			return user;
		}
		JsonObject user = sessionUser(store, request);
		if (user == null) {
			throw new Fail(414, "登录已失效，请重新登录");
		}
		return user;
	}

	private static String phone(String phone) {
		if (!PHONE.matcher(phone).matches()) {
			throw new Fail(400, "请输入正确的手机号码");
		}
		return phone;
	}

	/** Refuses the call unless its `code` is the last SMS code sent to the phone. */
	private static void code(Store store, Request request, String phone) {
		if (!request.param("code").equals(store.codes.get(phone))) {
			throw new Fail(400, "验证码不正确");
		}
	}

	/** The object a call names, or a 400 with the message when there is none. */
	private static JsonObject known(JsonObject object, String msg) {
		if (object == null) {
			throw new Fail(400, msg);
		}
		return object;
	}

	private static JsonObject shop(Store store, Request request) {
		return known(store.shop(request.param("shopid")), "店铺不存在");
	}

	private static JsonObject type(Store store, Request request) {
		return known(find(store.foodtypes, "foodtypeid", request.param("foodtypeid")), "请选择菜品分类");
	}

	private static JsonObject food(Store store, Request request) {
		return known(find(store.foods, "foodid", request.param("foodid")), "菜品不存在");
	}

	private static JsonObject order(Store store, Request request) {
		return known(store.order(request.param("orderkey")), "订单不存在");
	}

	private static JsonObject address(Store store, Request request) {
		return known(find(store.addresses, "locatioid", request.param("locatioid")), "地址不存在");
	}

	/** The order `orderkey` of the calling diner. */
	private static JsonObject diner(Store store, Request request) {
		JsonObject user = user(store, request), order = order(store, request);
		if (!str(order, "userid").equals(str(user, "userid"))) {
			throw new Fail(400, "订单不存在");
		}
		return order;
	}

	/** The order `orderkey` of the shop `shopid`. */
	private static JsonObject seller(Store store, Request request) {
		JsonObject shop = shop(store, request), order = order(store, request);
		if (!str(order, "shopid").equals(str(shop, "shopid"))) {
			throw new Fail(400, "订单不存在");
		}
		return order;
	}

	/**
	 * Whether an Alipay result (`key="value"` pairs joined by '&') says the payment succeeded
	 * (`success="true"`) for the order orderkey (`out_trade_no="<orderkey>"`).
	 */
	private static boolean paid(String result, String orderkey) {
		boolean forOrder = false, success = false;
		for (String pair : result.split("&")) {
			if (pair.equals("out_trade_no=\"" + orderkey + "\"")) {
				forOrder = true;
			}
			if (pair.equals("success=\"true\"")) {
				success = true;
			}
		}
		return forOrder && success;
	}

	/** Moves the order from one of the statuses in `from` (one char each) to `to`, or refuses; answers the order. */
	private static JsonObject step(Store store, JsonObject order, String from, String to) {
		if (!from.contains(str(order, "status"))) {
			throw new Fail(400, "订单状态已改变，当前状态不能进行此操作");
		}
		order.addProperty("status", to);
		order.addProperty("finishtime", "1".equals(to) ? "" : "45679".contains(to) ? Store.now() : str(order, "finishtime"));
		return store.withShop(order);
	}

	private static JsonObject collect(Store store, String userid, String shopid) {
		for (JsonObject collect : store.collects) {
			if (str(collect, "userid").equals(userid) && str(collect, "shopid").equals(shopid)) {
				return collect;
			}
		}
		return null;
	}

	private static List<JsonObject> notices(Store store, Request request) {
		String id = str(user(store, request), "userid"), type = request.param("type");
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject notice : store.notices) {
			if (str(notice, "userid").equals(id) && (type.isEmpty() || type.equals(str(notice, "type")))) {
				list.add(notice);
			}
		}
		return list;
	}

	/** The dish types of a shop by `sort`. */
	private static List<JsonObject> types(Store store, String shopid) {
		return filter(store.foodtypes, "shopid", shopid, BY_SORT);
	}

	private static int sort(String value) {
		return INT.matcher(value).matches() ? Integer.parseInt(value) : Integer.MAX_VALUE;
	}

	private static void typeFields(Store store, Request request, JsonObject type) {
		String name = request.need("typename", "分类名称不能为空");
		for (JsonObject other : store.foodtypes) {
			if (other != type && str(other, "shopid").equals(str(type, "shopid")) && str(other, "typename").equals(name)) {
				throw new Fail(400, "分类名称已存在");
			}
		}
		if (!request.param("sort").isEmpty() && !INT.matcher(request.param("sort")).matches()) {
			throw new Fail(400, "排序必须是数字");
		}
		type.addProperty("typename", name);
		type.addProperty("deputytitle", request.param("deputytitle"));
		type.addProperty("sort", request.param("sort"));
	}

	private static void foodFields(Request request, JsonObject type, JsonObject food) {
		String name = request.need("foodname", "菜品名称不能为空");
		if (!NUMBER.matcher(request.param("price")).matches()) {
			throw new Fail(400, "请输入正确的价格");
		}
		if (!INT.matcher(request.param("amount")).matches()) {
			throw new Fail(400, "请输入正确的数量");
		}
		if (!str(type, "shopid").equals(str(food, "shopid"))) {
			throw new Fail(400, "请选择菜品分类");
		}
		food.addProperty("foodname", name);
		food.addProperty("foodtypeid", str(type, "foodtypeid"));
		food.addProperty("price", request.param("price"));
		food.addProperty("amount", request.param("amount"));
		food.addProperty("description", request.param("description"));
	}

	private static void addressFields(Request request, JsonObject address) {
		address.addProperty("name", request.need("name", "请输入联系人"));
		address.addProperty("phone", request.need("phone", "请输入联系电话"));
		address.addProperty("address", request.need("address", "请输入收货地址"));
		address.addProperty("tag", request.param("tag"));
	}

	/** The objects whose `key` is value, in the given order (null: as stored). */
	private static List<JsonObject> filter(List<JsonObject> all, String key, String value, Comparator<JsonObject> order) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject object : all) {
			if (str(object, key).equals(value)) {
				list.add(object);
			}
		}
		if (order != null) {
			list.sort(order);
		}
		return list;
	}

	/** The objects as the view (AS_STORED, SHOP_VIEW or WITH_SHOP) shows them. */
	private static JsonArray list(Store store, List<JsonObject> objects, int view) {
		JsonArray array = new JsonArray();
		for (JsonObject object : objects) {
			if (view == SHOP_VIEW) {
				array.add(store.shopView(object));
			} else if (view == WITH_SHOP) {
				array.add(store.withShop(object));
			} else {
				array.add(object);
			}
		}
		return array;
	}

	/** One page (`pageSize`, 1-based `currentPage`) of the objects; sets the answer's `page`. */
	private static JsonArray page(Store store, Request request, List<JsonObject> objects, int view) {
		int size = INT.matcher(request.param("pageSize")).matches() ? Math.max(1, Integer.parseInt(request.param("pageSize"))) : 10;
		int current = INT.matcher(request.param("currentPage")).matches() ? Math.max(1, Integer.parseInt(request.param("currentPage"))) : 1;
		request.page = new JsonObject();
		request.page.addProperty("pageCount", (objects.size() + size - 1) / size);
		request.page.addProperty("count", objects.size());
		return list(store, objects.subList(Math.min(objects.size(), (current - 1) * size), Math.min(objects.size(), current * size)), view);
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
class Request {
	final Map<String, String> params = new LinkedHashMap<>();
	String session;
	JsonObject page;

	String param(String name) {
		String value = params.get(name);
		return value == null ? "" : value.trim();
	}

	/** The parameter name, or a 400 refusal with msg when it is empty. */
	String need(String name, String msg) {
		if (param(name).isEmpty()) {
			throw new Fail(400, msg);
		}
		return param(name);
	}
}
