package com.ralrevik.smartpark.diner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.ralrevik.smartpark.AdWebViewActivity;
import com.ralrevik.smartpark.AppTest;
import com.ralrevik.smartpark.HomeActivity;
import com.ralrevik.smartpark.LoginActivity;
import com.ralrevik.smartpark.R;
import com.ralrevik.smartpark.bean.FoodCartBean;
import com.ralrevik.smartpark.bean.RestaurantEntity;
import com.ralrevik.smartpark.bean.Shops;
import com.ralrevik.smartpark.food.EditNoticeActivity;
import com.ralrevik.smartpark.food.FoodSensorActivity;
import com.ralrevik.smartpark.food.OrderDetailActivity;
import com.ralrevik.smartpark.food.OrderMealActivity;
import com.ralrevik.smartpark.food.OrderSubmitActivity;
import com.ralrevik.smartpark.food.ParkActivity;
import com.ralrevik.smartpark.setting.AddressActivity;
import com.ralrevik.smartpark.food.stickylistheaders.StickyListHeadersListView;

import stubserver.StubServer;

/**
 * The diner's way from the shop list to a placed order, through the app's own screens. Without
 * Conscrypt: the order screen's calls go over HTTPS, and the JDK's TLS of the server replacement
 * does not start under that provider.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DinerTest extends AppTest {

	@After
	public void unpaid() {
		PayTask.setTestPaid(false);
	}

	// ---- the jobs

	@Test
	public void shopListPagesMasksTheClosedShopSearchesAndOpensAShopOfPageTwo() {
		HomeActivity home = home(DINER);
		ListView list = shopList(home);
		assertEquals(10, shops(list).size());
		pull(home, -200);
		waitUntil("page 2", () -> shops(list).size() == 12);
		assertEquals(View.VISIBLE, row(list, "深夜食堂").findViewById(R.id.restaurant_list_item_mask).getVisibility());
		assertEquals(View.GONE, row(list, "港式烧腊").findViewById(R.id.restaurant_list_item_mask).getVisibility());
		list.performItemClick(row(list, "港式烧腊"), position(list, "港式烧腊"), 0);
		assertEquals("111", ((Shops) nextStarted(OrderMealActivity.class, false).getSerializableExtra("shopInfo")).getShopid());

		home.getFoodPage().getContentView().findViewById(R.id.btn_search).performClick();
		Dialog search = ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.et_search)).setText("食堂");
		ListView found = search.findViewById(R.id.list_shop);
		assertEquals(1, found.getCount());
		found.performItemClick(null, 0, 0);
		Intent shop = nextStarted(OrderMealActivity.class, false);
		assertEquals("深夜食堂", shop.getStringExtra("name"));
		assertEquals("112", ((Shops) shop.getSerializableExtra("shopInfo")).getShopid());

		pull(home, 200);
		waitUntil("page 1 again", () -> shops(list).size() == 10);
	}

	@Test
	public void adBannerOpensTheAdPageWhoseShareButtonOpensTheShareDialog() {
		HomeActivity home = home(DINER);
		ViewGroup banner = home.getFoodPage().getContentView().findViewById(R.id.auto_pager);
		ViewGroup pager = (ViewGroup) banner.getChildAt(0);
		pager.getChildAt(0).performClick();
		Intent ad = nextStarted(AdWebViewActivity.class, false);
		assertEquals("http://www.parking.example/ad/1", ad.getStringExtra("url"));
		AdWebViewActivity page = org.robolectric.Robolectric.buildActivity(AdWebViewActivity.class, ad).setup().get();
		page.findViewById(R.id.actionBar_right).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		assertEquals(5, ((ListAdapter) ((AdapterView<?>) share.findViewById(R.id.share_gridView)).getAdapter()).getCount());
	}

	@Test
	public void locationGivesTheParkAndAPickedParkReloadsTheList() {
		HomeActivity home = startApp(null);
		ListView list = shopList(home);
		waitUntil("the shops of the park located", () -> shops(list).contains("老街面馆"));
		TextView title = home.getFoodPage().actionBar_tittle;
		assertEquals("智汇科技园", title.getText().toString());
		title.performClick();
		Intent request = nextStarted(ParkActivity.class, false);
		ParkActivity parks = org.robolectric.Robolectric.buildActivity(ParkActivity.class, request).setup().get();
		((EditText) parks.findViewById(R.id.et_search)).setText("东方");
		ListView found = parks.findViewById(R.id.list_search);
		found.performItemClick(null, 0, 0);
		returnResult(home, parks, request);
		waitUntil("the picked park's shops", () -> shops(list).equals(List.of("软件园快餐", "粥铺")));
		assertEquals("东方软件园", title.getText().toString());
	}

	@Test
	public void menuKeepsTypesAndHeadersInStepAndTheCartChangesFromRowsPhotoAndPopup() {
		OrderMealActivity meal = openShop(home(DINER), "老街面馆");
		ListView types = meal.findViewById(R.id.list_type);
		assertEquals(List.of("盖饭", "面食", "饮品"), texts(types));
		types.performItemClick(types.getChildAt(1), 1, 1);
		advance(100);
		assertEquals("牛肉拉面", ((FoodCartBean) dishes(meal).getItemAtPosition(dishes(meal).getFirstVisiblePosition())).getName());
		assertEquals("面食", stickyHeader(meal));
		dishes(meal).setSelection(5);
		advance(100);
		assertEquals("饮品", stickyHeader(meal));
		assertEquals("饮品", selectedType(meal));

		dish(meal, "炸酱面").findViewById(R.id.food_list_item_price_text_view).performClick();
		dish(meal, "酸梅汤").findViewById(R.id.food_list_item_pic).performClick();
		Dialog photo = ShadowDialog.getLatestDialog();
		photo.findViewById(R.id.meal_add).performClick();
		assertEquals("1", ((TextView) photo.findViewById(R.id.meal_count)).getText().toString());
		assertEquals("￥20", text(meal, R.id.food_list_shipping_fee));
		assertEquals("2", text(meal, R.id.food_list_order_num));

		meal.findViewById(R.id.restaurant_bottom).performClick();
		PopupWindow cart = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lines = cart.getContentView().findViewById(R.id.cart_list);
		lines.measure(0, 0);
		lines.layout(0, 0, 480, 800);
		assertEquals(2, lines.getCount());
		lines.getChildAt(0).findViewById(R.id.meal_add).performClick();
		assertEquals("￥35", text(meal, R.id.food_list_shipping_fee));
		cart.getContentView().findViewById(R.id.cart_clean).performClick();
		assertFalse(cart.isShowing());
		assertEquals("购物车是空的", text(meal, R.id.food_list_shipping_fee));
		assertEquals("￥20起送", text(meal, R.id.food_list_take_order_button));

		meal.findViewById(R.id.actionBar_right).performClick();
		Dialog search = ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.et_search)).setText("面");
		assertEquals(2, ((ListView) search.findViewById(R.id.list_shop)).getCount());
		search.dismiss();

		meal.findViewById(R.id.tv_autoScroll).performClick();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals("新店开业，满30减5！", ((TextView) notice.findViewById(R.id.content)).getText().toString());
		notice.findViewById(R.id.im_close).performClick();
		assertFalse(notice.isShowing());
	}

	@Test
	public void shopInfoTabShowsTheShop() {
		OrderMealActivity meal = openShop(home(DINER), "老街面馆");
		meal.findViewById(R.id.rb_hall).performClick();
		List<String> shown = texts(meal.findViewById(R.id.pager_menu));
		for (String s : new String[] { "老街面馆", "30分钟", "￥20", "￥3", "商家地址：园区美食街1楼", "营业时间：10:00 - 13:30   16:30 - 20:30",
				"新店开业，满30减5！", "家常味道，用心烹饪。", "满30减5元", "可开发票", "准时送达" }) {
			assertTrue(s + " in " + shown, shown.contains(s));
		}
	}

	@Test
	public void favouriteAShopAfterLoggingIn() {
		OrderMealActivity meal = openShop(startApp(null), "老街面馆");
		meal.findViewById(R.id.rb_hall).performClick();
		meal.findViewById(R.id.actionBar_right).performClick();
		Intent request = nextStarted(LoginActivity.class, false);
		LoginActivity login = org.robolectric.Robolectric.buildActivity(LoginActivity.class, request).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText(DINER);
		((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
		login.findViewById(R.id.tv_submit).performClick();
		waitUntil("the login", login::isFinishing);
		returnResult(meal, login, request);
		advance(1000);

		meal.findViewById(R.id.actionBar_right).performClick();
		waitUntil("the favourite", () -> "收藏成功".equals(latestToast()));
		assertEquals(1, collects().size());
		assertTrue(meal.is_fav);
		meal.findViewById(R.id.actionBar_right).performClick();
		waitUntil("the favourite gone", () -> "取消收藏".equals(latestToast()));
		assertEquals(0, collects().size());
	}

	@Test
	public void shakePicksDishesWithinTheSettingsAndGoesToTheOrder() {
		OrderMealActivity meal = openShop(home(DINER), "老街面馆");
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		meal.findViewById(R.id.actionBar_shake).performClick();
		FoodSensorActivity shake = follow(FoodSensorActivity.class);
		shake.findViewById(R.id.btn_set).performClick();
		Dialog settings = ShadowDialog.getLatestDialog();
		((NumberPicker) settings.findViewById(R.id.np_foodNum)).setValue(2);
		((NumberPicker) settings.findViewById(R.id.np_minprice)).setValue(16);
		((NumberPicker) settings.findViewById(R.id.np_maxprice)).setValue(20);
		settings.findViewById(R.id.sure).performClick();

		for (float x : new float[] { 0, 30 }) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { x, 0, 9.8f }).build());
			advance(100);
		}
		advance(1500);
		ListView picked = shake.findViewById(R.id.list_shake);
		assertEquals(2, picked.getCount());
		int sum = 0;
		for (int i = 0; i < 2; i++) {
			float price = ((FoodCartBean) picked.getItemAtPosition(i)).getPrice();
			assertTrue(price >= 16 && price <= 20);
			sum += (int) price;
		}
		assertTrue(text(shake, R.id.tv_shake_food).endsWith(" 等2样"));
		shake.findViewById(R.id.btn_submit).performClick();
		Intent order = nextStarted(OrderSubmitActivity.class, false);
		assertEquals(sum, order.getIntExtra("count_price", 0));
		assertEquals(2, ((List<?>) order.getExtras().get("currentCarts")).size());
	}

	@Test
	public void placeAnOrderPaidOnDeliveryWithTimeNoteAndAddress() {
		OrderMealActivity meal = openShop(home(DINER), "老街面馆");
		addDish(meal, "红烧牛肉饭");
		addDish(meal, "牛肉拉面");
		OrderSubmitActivity submit = checkout(meal);
		assertEquals("￥42", text(submit, R.id.order_total_count));
		assertEquals("￥37", text(submit, R.id.order_catual_count));

		submit.findViewById(R.id.rl_address).performClick();
		Intent request = nextStarted(AddressActivity.class, false);
		AddressActivity addresses = org.robolectric.Robolectric.buildActivity(AddressActivity.class, request).setup().get();
		ListView places = addresses.findViewById(R.id.list_address);
		waitUntil("the addresses", () -> places.getCount() == 1);
		places.performItemClick(null, 0, 0);
		returnResult(submit, addresses, request);
		assertEquals("智汇科技园A座1201", text(submit, R.id.tv_address));

		submit.findViewById(R.id.rl_order_time).performClick();
		ViewGroup slots = ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
		String slot = slots.getChildCount() > 0 ? ((TextView) slots.getChildAt(0)).getText().toString() : "尽快送达";
		if (slots.getChildCount() > 0) {
			slots.getChildAt(0).performClick();
		}

		submit.findViewById(R.id.rl_order_pay).performClick();
		ListView ways = submit.findViewById(R.id.order_pay_list);
		ways.performItemClick(null, 1, 1);
		assertEquals("餐到付款", text(submit, R.id.order_pay));

		submit.findViewById(R.id.rl_order_notice).performClick();
		request = nextStarted(EditNoticeActivity.class, false);
		EditNoticeActivity note = org.robolectric.Robolectric.buildActivity(EditNoticeActivity.class, request).setup().get();
		android.widget.GridView grid = note.findViewById(R.id.gridTag);
		grid.performItemClick(null, 0, 0);
		note.findViewById(R.id.tv_submit).performClick();
		returnResult(submit, note, request);
		assertEquals("不要辣", ((TextView) submit.findViewById(R.id.rl_order_notice).findViewById(R.id.tv_notice)).getText().toString());
		System.out.println("PROBE slot " + slot + " " + slots.getChildCount() + " " + System.currentTimeMillis());

		JsonObject order = submit(submit);
		assertEquals("1", str(order, "status"));
		assertEquals("2", str(order, "paymode"));
		assertEquals("42", str(order, "cashbefore"));
		assertEquals("37", str(order, "cashtotal"));
		assertEquals("不要辣", str(order, "remark"));
		assertEquals(slot, str(order, "deliverytime"));
		assertEquals("1", str(order.getAsJsonObject("location"), "locatioid"));
		OrderDetailActivity detail = follow(OrderDetailActivity.class);
		assertTrue(texts(detail.getWindow().getDecorView()).contains("等待餐厅接单"));
	}

	// ---- the rules

	@Test
	public void minimumOrderKeepsCheckoutShutBelowItAndOpensItAtIt() {
		OrderMealActivity meal = openShop(home(DINER), "老街面馆");
		TextView checkout = meal.findViewById(R.id.food_list_take_order_button);
		addDish(meal, "炸酱面");
		assertEquals("还差￥5起送", checkout.getText().toString());
		assertFalse(checkout.isEnabled());
		addDish(meal, "酸梅汤");
		assertEquals("去结算", checkout.getText().toString());
		assertTrue(checkout.isEnabled());
	}

	@Test
	public void fullReductionLowersThePricePaidOnline() {
		PayTask.setTestPaid(true);
		OrderMealActivity meal = openShop(home(DINER), "老街面馆");
		addDish(meal, "红烧牛肉饭");
		addDish(meal, "鱼香肉丝饭");
		OrderSubmitActivity submit = checkout(meal);
		assertEquals("￥35", text(submit, R.id.order_catual_count));
		assertEquals("支付宝付款", text(submit, R.id.order_pay));
		String key = str(submit(submit), "orderkey");
		OrderDetailActivity detail = follow(OrderDetailActivity.class);
		JsonObject order = stored(key);
		assertEquals("1", str(order, "status"));
		assertEquals("40", str(order, "cashbefore"));
		assertEquals("35", str(order, "cashtotal"));
		assertTrue(texts(detail.getWindow().getDecorView()).contains("等待餐厅接单"));
	}

	@Test
	public void unpaidAnswerOfTheBillingStandInLeavesTheOrderUnpaid() {
		OrderMealActivity meal = openShop(home(DINER), "老街面馆");
		addDish(meal, "红烧牛肉饭");
		String key = str(submit(checkout(meal)), "orderkey");
		OrderDetailActivity detail = follow(OrderDetailActivity.class);
		assertEquals("0", str(stored(key), "status"));
		assertTrue(texts(detail.getWindow().getDecorView()).contains("去付款"));
	}

	@Test
	public void closedShopHidesCheckout() {
		HomeActivity home = home(DINER);
		pull(home, -200);
		waitUntil("page 2", () -> shops(shopList(home)).size() == 12);
		OrderMealActivity meal = openShop(home, "深夜食堂");
		assertEquals(View.GONE, meal.findViewById(R.id.food_list_take_order_button).getVisibility());
		assertEquals(View.GONE, dish(meal, "煎饺").findViewById(R.id.food_list_item_price_text_view).getVisibility());
	}

	@Test
	public void submitWithoutAnAddressRefusesWithItsToast() {
		synchronized (StubServer.class) {
			StubServer.store().addresses.clear();
		}
		OrderMealActivity meal = openShop(home(DINER), "老街面馆");
		addDish(meal, "红烧牛肉饭");
		OrderSubmitActivity submit = checkout(meal);
		assertEquals(View.VISIBLE, submit.findViewById(R.id.tv_add_address).getVisibility());
		submit.findViewById(R.id.order_submit).performClick();
		assertEquals("送餐地址不能为空", latestToast());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(3, orders().size());
	}

	// ---- helpers

	/** Home started with the login given, its shops and banner loaded. */
	private HomeActivity home(String loginid) {
		HomeActivity home = startApp(loginid);
		ViewGroup banner = home.getFoodPage().getContentView().findViewById(R.id.auto_pager);
		waitUntil("the shops and the banner", () -> !shops(shopList(home)).isEmpty() && banner.getChildCount() > 0);
		advance(100);
		return home;
	}

	private static ListView shopList(HomeActivity home) {
		return home.getFoodPage().getContentView().findViewById(R.id.content_view);
	}

	private static List<String> shops(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof RestaurantEntity) {
				names.add(((RestaurantEntity) list.getItemAtPosition(i)).getName());
			}
		}
		return names;
	}

	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof RestaurantEntity && ((RestaurantEntity) list.getItemAtPosition(i)).getName().equals(name)) {
				return i;
			}
		}
		throw new AssertionError("no shop " + name);
	}

	/** The row of a list item, scrolled into view; the item's name is found in the row. */
	private static View row(ListView list, String name) {
		return shown(list, position(list, name));
	}

	/** The row at position, scrolled into view. */
	private static View shown(ListView list, int position) {
		list.setSelection(position);
		advance(100);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Pulls the shop list down (dy > 0) or up. */
	private static void pull(HomeActivity home, int dy) {
		ListView list = shopList(home);
		shown(list, dy > 0 ? 0 : list.getCount() - 1);
		View layout = home.getFoodPage().getContentView().findViewById(R.id.refresh_view);
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
		for (int i = 1; i <= 3; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, MotionEvent.ACTION_MOVE, 100, 400 + i * dy, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 80, MotionEvent.ACTION_UP, 100, 400 + 3 * dy, 0));
	}

	private static OrderMealActivity openShop(HomeActivity home, String name) {
		ListView list = shopList(home);
		list.performItemClick(row(list, name), position(list, name), 0);
		OrderMealActivity meal = follow(OrderMealActivity.class);
		waitUntil("the menu", () -> dishes(meal).getCount() > 0);
		advance(100);
		return meal;
	}

	private static ListView dishes(OrderMealActivity meal) {
		return (ListView) ((StickyListHeadersListView) meal.findViewById(R.id.list_restaurant_detail)).getChildAt(0);
	}

	private static View dish(OrderMealActivity meal, String name) {
		ListView list = dishes(meal);
		for (int i = 0; i < list.getCount(); i++) {
			if (((FoodCartBean) list.getItemAtPosition(i)).getName().equals(name)) {
				return shown(list, i);
			}
		}
		throw new AssertionError("no dish " + name);
	}

	private static void addDish(OrderMealActivity meal, String name) {
		dish(meal, name).findViewById(R.id.food_list_item_price_text_view).performClick();
	}

	/** The text of the header pinned above the dishes. */
	private static String stickyHeader(OrderMealActivity meal) {
		ViewGroup sticky = meal.findViewById(R.id.list_restaurant_detail);
		return ((TextView) sticky.getChildAt(sticky.getChildCount() - 1).findViewById(R.id.tv_food_list_head)).getText().toString();
	}

	/** The dish type marked on the left. */
	private static String selectedType(OrderMealActivity meal) {
		ListView types = meal.findViewById(R.id.list_type);
		int red = meal.getResources().getColor(R.color.text_red);
		for (int i = 0; i < types.getChildCount(); i++) {
			TextView type = types.getChildAt(i).findViewById(R.id.tv_food_list_head);
			if (type.getCurrentTextColor() == red) {
				return type.getText().toString();
			}
		}
		return null;
	}

	private static OrderSubmitActivity checkout(OrderMealActivity meal) {
		meal.findViewById(R.id.food_list_take_order_button).performClick();
		OrderSubmitActivity submit = follow(OrderSubmitActivity.class);
		waitUntil("the addresses", () -> !ShadowDialog.getLatestDialog().isShowing());
		return submit;
	}

	/** Submits the order and answers the order the server stored. */
	private static JsonObject submit(OrderSubmitActivity submit) {
		submit.findViewById(R.id.order_submit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil("the order", () -> orders().size() == 4);
		return orders().get(3);
	}

	private static List<JsonObject> orders() {
		synchronized (StubServer.class) {
			return new ArrayList<>(StubServer.store().orders);
		}
	}

	private static JsonObject stored(String orderkey) {
		synchronized (StubServer.class) {
			return StubServer.store().order(orderkey).deepCopy();
		}
	}

	private static List<JsonObject> collects() {
		synchronized (StubServer.class) {
			return new ArrayList<>(StubServer.store().collects);
		}
	}

	private static String str(JsonObject o, String k) {
		return o.get(k).getAsString();
	}
}
