/*
 * Runs a shake-to-pick meal screen: the dishes passed in the starting Intent are filtered to a
 * price range, and each shake draws foodNum random picks from them, shows them in a sliding drawer
 * and totals their price. A shake stops the listener, plays the image animation and the vibration,
 * and 1.5 s later fills the list and restarts the listener unless onPause has set paused. onResume
 * and onPause start and stop listening. The settings dialog changes foodNum and the price range
 * for later shakes. Submitting sends the picks, the total and the discounted total from
 * getCatualPrice to OrderSubmitActivity, or opens LoginActivity when no user is logged in.
 */
package com.ralrevik.smartpark.food;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.welvenix.flduilibrary.util.DialogUtil;
import com.welvenix.flduilibrary.util.MyLog;
import com.welvenix.flduilibrary.util.ShakeListenerUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralrevik.smartpark.LoginActivity;
import com.ralrevik.smartpark.MyApplication;
import com.ralrevik.smartpark.R;
import com.ralrevik.smartpark.adapter.ShakeListAdapter;
import com.ralrevik.smartpark.base.BaseActivity;
import com.ralrevik.smartpark.bean.FoodCartBean;
import com.ralrevik.smartpark.bean.Shopactivity;
import com.ralrevik.smartpark.bean.Shops;
import com.ralrevik.smartpark.util.DataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FoodSensorActivity extends BaseActivity  {

	@ViewInject(R.id.btn_back)
	private Button btn_back;

	@ViewInject(R.id.btn_set)
	private ImageButton btn_set;
	
	@ViewInject(R.id.handle)
	private Button mDrawerBtn;
	@ViewInject(R.id.slidingDrawer1)
	private SlidingDrawer mDrawer;
	

	private ShakeListAdapter adapter;
	
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;
	
	@ViewInject(R.id.list_shake)
	private ListView list_shake;
 
	@ViewInject(R.id.shakeImgDown)
	private RelativeLayout mImgDn;
	@ViewInject(R.id.shakeImgUp)
	private RelativeLayout mImgUp;
	@ViewInject(R.id.shake_title_bar)
	private RelativeLayout mTitle;
	@ViewInject(R.id.no_data_notice)
	private TextView no_data_notice;
	@ViewInject(R.id.tv_shake_food)
	private TextView tv_shake_food;
	/**
	 * Fetched in initView, vibrated by startVibrato and cancelled when the delayed pick runs.
	 */
	Vibrator mVibrator;
	FoodCartBean foodCartBean;
	public List<FoodCartBean> foodCartBeans;
	/**
	 * Picks of the latest shake, each dish once; null before the first shake and after a shake
	 * whose range held no dishes. This is the list btn_submit sends.
	 */
	public List<FoodCartBean> shakeCartBeans;
	private ShakeListenerUtils shakeListenerUtils;
	/**
	 * Created in setViewsValue, which onCreate runs before onResume first starts it.
	 */
	ShakeListener mShakeListener = null;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_sensor);
		// initView must come first: it injects the views and fetches the vibrator that
		// setViewsValue and the shake handler use.
		initView();
		setViewsValue();
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this);

		mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
		
	}

 
	@Override
	protected void setViewsValue() {
		// The full menu every shake filters; the picks are these same objects, so the numbers set
		// on them change in this list too.
		foodCartBeans = getIntent().getParcelableArrayListExtra("foodCartBeans");
		cid = getIntent().getExtras().getString("cid");
		shopInfo = (Shops) getIntent().getSerializableExtra("shopInfo");
		// shakeCartBeans is still null here; each shake hands the adapter its list through
		// setMlist.
		adapter = new ShakeListAdapter(context,shakeCartBeans,
				R.layout.listitem_shake_food);
		list_shake.setAdapter(adapter);
		 
		mDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener(){  
            @Override  
            public void onDrawerOpened() {  
                mDrawerBtn.setBackgroundResource(R.drawable.shake_report_dragger_down);  
                // Slides the title bar up by its own height while the drawer opens; fillAfter
                // keeps it there until the close animation runs.
                TranslateAnimation titleup = new TranslateAnimation(
                		TranslateAnimation.RELATIVE_TO_SELF,0,
                		TranslateAnimation.RELATIVE_TO_SELF,0,
                		TranslateAnimation.RELATIVE_TO_SELF,0,
                		TranslateAnimation.RELATIVE_TO_SELF,-1);
                titleup.setDuration(200);
                titleup.setFillAfter(true);
                mTitle.startAnimation(titleup); 
            }   
        });  
		
        mDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener(){  
        	  @Override  
              public void onDrawerClosed() {  
                  mDrawerBtn.setBackgroundResource(R.drawable.shake_report_dragger_up);  
                  // Slides the title back from one height above to its laid-out place, so it can
                  // end without fillAfter.
                  TranslateAnimation titledn = new TranslateAnimation(
                  		TranslateAnimation.RELATIVE_TO_SELF,0,
                  		TranslateAnimation.RELATIVE_TO_SELF,0,
                  		TranslateAnimation.RELATIVE_TO_SELF,-1,
                  		TranslateAnimation.RELATIVE_TO_SELF,0);
                titledn.setDuration(200);
                titledn.setFillAfter(false);
                mTitle.startAnimation(titledn);  
              }  
        });  
        
		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			
			@Override
			public void onShake() {
				startAnim();  //开始 摇一摇手掌动画
				
				// The old result stays hidden during the 1.5 s wait.
				ll_food.setVisibility(View.GONE);
		
				// Stopped so that more shakes during the wait start no second animation and pick;
				// the delayed task starts it again.
				mShakeListener.stop();
				startVibrato(); //开始 震动
		
				// The 1500 ms delay is longer than startVibrato's 1400 ms pattern and a little
				// shorter than startAnim's 1600 ms.
				Handler handler = new Handler();   
				handler.postDelayed(new Runnable() {   
				    public void run() {   
				    	// Picks among the dishes priced from minprice to maxprice; getMultRandoms
				    	// returns null when none are, which takes the else branch.
				    	shakeCartBeans =  getMultRandoms(getPriceFoodCartBeans(minprice,maxprice));
						adapter.setMlist(shakeCartBeans);
						adapter.notifyDataSetChanged();
						if(shakeCartBeans != null && shakeCartBeans.size() > 0){
							btn_submit.setVisibility(View.VISIBLE);
							no_data_notice.setVisibility(View.GONE);
							ll_food.setVisibility(View.VISIBLE);
							
							// foodNum counts the picks; a dish picked more than once stands once in the list.
							if(foodNum <= 1)  tv_shake_food.setText(shakeCartBeans.get(0).getName());
							else   tv_shake_food.setText(shakeCartBeans.get(0).getName() + " 等" + foodNum + "样");
							 
						}else {
							// With no picks the submit button is hidden, so the count_price left
							// from an earlier shake cannot be sent.
							ll_food.setVisibility(View.VISIBLE);
							tv_shake_food.setText("没有相关菜品");
			 
							btn_submit.setVisibility(View.GONE);
							no_data_notice.setVisibility(View.VISIBLE);
						}
						// Stops any vibration still running before the listener is armed again.
						mVibrator.cancel();
						// Not while the screen is paused or gone; onResume starts it then.
						if (!paused) mShakeListener.start();
				    }
				}, 1500);  
				 
			}
		});
		 
		btn_back.setOnClickListener(this);
		btn_set.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		ll_food.setOnClickListener(this);
 
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		// Starts listening each time the screen comes back; onPause stops it.
		mShakeListener.start();
	}
	

	/**
	 * Settings for the next shake, changed only by the dialog's sure button: the number of picks,
	 * and a price range with both ends included.
	 */
	private int foodNum = 3;
	private int minprice = 9;
	private int maxprice = 14;
	private String cid = "";
	private Shops shopInfo;
	/**
	 * Returns a new list of the dishes priced from min to max, or the menu list itself, not a
	 * copy, when min exceeds max. A null or empty menu gives an empty list. Example: prices 8, 10,
	 * 14, 15 with min 9 and max 14 give the 10 and 14 dishes; with min and max both 10, only the
	 * 10 dish.
	 */
	public List<FoodCartBean> getPriceFoodCartBeans(int min, int max){
		List<FoodCartBean> foodCartBeanList=new ArrayList<>();
		if(min>max) {
			foodCartBeanList = foodCartBeans;
		}else
			if(min==max){
				if(foodCartBeans!=null){
					if(foodCartBeans.size()>0){
						for(FoodCartBean foodCartBean: foodCartBeans){
							if(foodCartBean.getPrice()==min) {
								foodCartBeanList.add(foodCartBean);
							}
						}
					}
				}
			}else{
				if(foodCartBeans!=null){
					if(foodCartBeans.size()>0){
						for(FoodCartBean foodCartBean: foodCartBeans){
							if(foodCartBean.getPrice()>=min && foodCartBean.getPrice()<=max) {
								foodCartBeanList.add(foodCartBean);
							}
						}
					}
				}
			}
		return foodCartBeanList;
	}
	
	/**
	 * Price total of all foodNum picks of the last shake, a repeated dish counted each time it was
	 * picked; sent with the order.
	 */
	public float count_price = 0;
	/**
	 * Returns null, not an empty list, when the input is null or empty. Each shake starts the dishes'
	 * numbers at 0; a dish picked more than once stands once, its number the times it was picked.
	 * Example: foodNum 3 with picked prices 10, 12, 10 gives count_price 32.
	 */
	public List<FoodCartBean> getMultRandoms(List<FoodCartBean> foodCartBeans){
		FoodCartBean foodCartBean;
		List<FoodCartBean> foodCartBeanList=new ArrayList<>();
		if(foodCartBeans!=null && foodCartBeans.size()>0){
			// Reset only when there are dishes to pick; on null or empty input the earlier total
			// stays.
			count_price = 0;
			// Only the dishes in the given range are cleared, before the picks count them up
			// again.
			for (FoodCartBean bean : foodCartBeans) {
				bean.setNumber(0);
			}
			// Picks are drawn with replacement, so the returned list can hold fewer than foodNum
			// dishes.
			for (int i = 0; i < foodNum; i++) {
				foodCartBean = getRandom(foodCartBeans);
				if(foodCartBean != null) {
					if (!foodCartBeanList.contains(foodCartBean)) {
						foodCartBeanList.add(foodCartBean);
					}
					MyLog.i("name :  " + foodCartBean.getName());
					// The sum is kept to the cent, as the menu's cart total is.
					count_price = DataUtil.addPrice(count_price, foodCartBean.getPrice());
				}
			}
		}else return null;
		return foodCartBeanList;
	}
	
	/**
	 * Returns one dish drawn uniformly from the list, or null for a null or empty list; a new
	 * Random is made for each call.
	 */
	public FoodCartBean getRandom(List<FoodCartBean> foodCartBeans){
		FoodCartBean foodCartBean=null;
		if(foodCartBeans!=null) {
			if (foodCartBeans.size() > 0) {
				Random random = new Random();
				int allsize = foodCartBeans.size();
					MyLog.i("allsize : " + allsize + " random.nextInt(allsize) : " + random.nextInt(allsize));
					foodCartBean = foodCartBeans.get(random.nextInt(allsize));
					// Each pick raises the dish's number by one, so a dish drawn twice ends up
					// with number 2.
					foodCartBean.setNumber(foodCartBean.getNumber() + 1);
			}
		}
		return foodCartBean;
	}
	
	// True from onPause to onResume: the listener stays stopped, and a shake's delayed restart waits.
	private boolean paused;

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
		// Stops listening while the screen is hidden; a shake's pending task sees paused and
		// leaves it stopped.
		mShakeListener.stop();
	}

 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
	}
	
	@ViewInject(R.id.ll_food)
	private LinearLayout ll_food;
	/**
	 * Cases cover the views given this as click listener in setViewsValue and getSettingDialog,
	 * the dialog's sure and cancel buttons among them.
	 */
	@Override
	protected void onPressClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_set:
			// The field is what the sure and cancel cases dismiss; getSettingDialog also binds the
			// pickers read on sure.
			dialog = getSettingDialog();
			break;
		case R.id.ll_food:
			mDrawer.animateOpen();
			break;
		case R.id.btn_submit:
			// A logged-in user goes to order submission with the picks, the raw total under
			// count_price and the discounted total under catual_price; otherwise LoginActivity is
			// started for result with request code 0.
			if(MyApplication.isLogined){
				Intent intent0 = new Intent(context,OrderSubmitActivity.class);
				// The cast holds because getMultRandoms builds an ArrayList.
				intent0.putParcelableArrayListExtra("currentCarts", (ArrayList<? extends Parcelable>) shakeCartBeans);
				intent0.putExtra("count_price",count_price);
				intent0.putExtra("catual_price",getCatualPrice(count_price));
				intent0.putExtra("cid",cid);
				context.startActivity(intent0);
		 	}else{
				Intent intent = new Intent(context,LoginActivity.class);
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.cancel:
            if (dialog != null&&dialog.isShowing()) {
                dialog.dismiss();
            }
            break;

        case R.id.sure:
            if (dialog != null&&dialog.isShowing()) {
                dialog.dismiss();
                // The pickers hold maxprice at or above minprice; the new values take effect from
                // the next shake.
                foodNum = np_foodNum.getValue();
                
                minprice = np_minprice.getValue();
				maxprice = np_maxprice.getValue();
            }
            break;
		default:
			break;
		}

	}

	/**
	 * Returns the discounted total, not the discount, or the full total when no activity applies.
	 * A term "1" activity applies when count_price reaches its threshold, and a later term "1"
	 * activity overwrites an earlier one. Example: count_price 30, attain 20, derate 5 gives 25.
	 */
	public float getCatualPrice(float count_price){
		float preferential = count_price;
		if(shopInfo!=null) {
			List<Shopactivity> shopactivities = shopInfo.getActivity();
			for (Shopactivity item : shopactivities) {
				// A term "2" activity counts only for a user whose isorder is "2", and then
				// returns at once, so activities after it are not looked at; for other users it is
				// skipped.
				if (TextUtils.equals(item.getActivityterm(), "2")) {
					if (TextUtils.equals(MyApplication.userInfo.getIsorder(), "2")) {
						// An empty derateprice counts as 0. A total below derateprice returns the
						// full total here, as does a total that meets no activity.
						int derateprice = Integer.parseInt(item.getDerateprice().equals("") ? "0" : item.getDerateprice());//优惠金额
						if (count_price >= derateprice) {
							preferential = count_price - derateprice;
						}
						return preferential;
					}
				} else if (TextUtils.equals(item.getActivityterm(), "1")) {
					// Empty strings count as 0, so an activity with an empty attainprice applies
					// to any total.
					int attainprice = Integer.parseInt(item.getAttainprice().equals("") ? "0" : item.getAttainprice());//优惠条件
					int derateprice = Integer.parseInt(item.getDerateprice().equals("") ? "0" : item.getDerateprice());//优惠金额
					if (count_price >= attainprice) {
						preferential = count_price - derateprice;
					}
				}
			}
		}
		return preferential;
	}
 
	/**
	 * Bound in getSettingDialog and read only when sure is pressed.
	 */
	private NumberPicker np_foodNum,np_minprice,np_maxprice;
	private Dialog dialog;
	public Dialog getSettingDialog(){
		View view = View.inflate(context, R.layout.dialog_shake_setting, null);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Sized to 82% of the screen width.
		Dialog dialog = DialogUtil.showDialog(context, view, dm.widthPixels * 0.82f, 0f);

		np_foodNum = (NumberPicker) view.findViewById(R.id.np_foodNum);
		np_minprice = (NumberPicker) view.findViewById(R.id.np_minprice);
		np_maxprice = (NumberPicker) view.findViewById(R.id.np_maxprice);
 
        Button sure = (Button) view.findViewById(R.id.sure);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        sure.setOnClickListener(this);
        cancel.setOnClickListener(this);

		// From one to nine picks per shake.
		np_foodNum.setMaxValue(9);
		np_foodNum.setMinValue(1);
		np_foodNum.setValue(foodNum);
		np_foodNum.setFocusable(false);

		np_minprice.setMaxValue(1000);
		np_minprice.setMinValue(1);
		np_minprice.setValue(minprice);
		np_minprice.setFocusable(false);
		// keep the max price picker from going below the chosen min price
		np_minprice.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Any change of the minimum also resets the maximum to it, so a maximum chosen
				// before it in the same dialog is lost.
				max_num = newVal;
				np_maxprice.setMinValue(max_num);
				np_maxprice.setValue(max_num);
			}
		});

		// Before any change the max picker's floor is the stored minprice, so the stored maxprice,
		// kept at or above it, shows as it is.
		max_num = minprice;

		np_maxprice.setMaxValue(1000);
		np_maxprice.setMinValue(max_num);
		np_maxprice.setValue(maxprice);
		np_maxprice.setFocusable(false);
 
		return dialog;
	}

	/**
	 * Floor of the max price picker, taken from the min price.
	 */
	private int max_num = 1;
	/**
	 * Moves the upper image up and the lower one down by half their height over 800 ms, then a
	 * second 800 ms move starting at 800 ms goes the other way; each set takes 1600 ms in all.
	 */
	public void startAnim(){
		
		AnimationSet animup = new AnimationSet(true);
		TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, 
			Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, -0.5f);
		mytranslateanimup0.setDuration(800);
		TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, 
			Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 0.5f);
		mytranslateanimup1.setDuration(800);
		mytranslateanimup1.setStartOffset(800);
		animup.addAnimation(mytranslateanimup0);
		animup.addAnimation(mytranslateanimup1);
		mImgUp.startAnimation(animup);
        
		AnimationSet animdn = new AnimationSet(true);
		TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, 
			Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 0.5f);
		mytranslateanimdn0.setDuration(800);
		TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, 
			Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, -0.5f);
		mytranslateanimdn1.setDuration(800);
		mytranslateanimdn1.setStartOffset(800);
		animdn.addAnimation(mytranslateanimdn0);
		animdn.addAnimation(mytranslateanimdn1);
		mImgDn.startAnimation(animdn);
	 
	}
	
	public void startVibrato() {         //定义震动

		// The pattern alternates wait and vibrate times: wait 500 ms, vibrate 200, wait 500,
		// vibrate 200.
		mVibrator.vibrate(new long[]{500,200,500,200}, -1);// -1不重复，非-1为从pattern的指定下标开始重复
	}
 
}
