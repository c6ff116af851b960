/*
 * Shows the current user's address list and, depending on the addressPos extra, either returns a
 * tapped address to the caller or opens AddressEditActivity for it. setViewsValue wires the
 * animated adapter and the click handlers, then calls loadAddressData. That method posts a
 * request, and on success parseAddress turns the server's Locations into FoodAddress items, hands
 * them to the adapter and switches between the list and the empty notice. When the editor finishes
 * with result code 22 or 23, onActivityResult resets the adapter's highlight and reloads the list
 * from the server.
 */
package com.ralrevik.smartpark.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.DialogUtil;
import com.welvenix.flduilibrary.util.MyLog;
import com.google.gson.reflect.TypeToken;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralrevik.smartpark.MyApplication;
import com.ralrevik.smartpark.R;
import com.ralrevik.smartpark.adapter.AddressListAdapter;
import com.ralrevik.smartpark.base.BaseActivity;
import com.ralrevik.smartpark.bean.FoodAddress;
import com.ralrevik.smartpark.bean.Locations;
import com.ralrevik.smartpark.bean.ValidateEntity;
import com.ralrevik.smartpark.util.DataUtil;

import java.util.ArrayList;
import java.util.List;

public class AddressActivity extends BaseActivity {

	@ViewInject(R.id.list_address)
	private ListView list_address;
	@ViewInject(R.id.no_data_notice)
	private TextView no_data_notice;

	private AddressListAdapter adapter;

	/**
	 * Rebuilt by parseAddress on every load and swapped into the adapter at the same moment, so
	 * the click handlers' positions index the rows actually shown.
	 */
	private List<FoodAddress> addressList;
	/**
	 * Raw entities from the last response; read only to build addressList.
	 */
	private List<Locations> locations;

	// -1 opens the editor on item click; any other value returns the clicked address
	private int addressPos = -2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		initActionBar();
		initView();
		setViewsValue();
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		tittle.setText("我的收餐地址");
		barRight.setText("新增");
		barRight.setTextColor(getResources().getColor(R.color.text_red));
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this);

	}

	@Override
	protected void setViewsValue() {
		// The caller must pass an extras bundle. A missing addressPos key yields -2, which the
		// item click handler treats like any value other than -1.
		addressPos = getIntent().getExtras().getInt("addressPos", -2);
		MyLog.i("currentPos : "+addressPos);
		barRight.setOnClickListener(this);
		
		// addressList has not been loaded yet at this point; the real rows arrive later through
		// setMlist in parseAddress.
		adapter = new AddressListAdapter(context, addressList);
		adapter.setAddressPos(addressPos);
		// The wrapper scales rows in as they appear; setAbsListView gives it the list it animates.
		AnimationAdapter animAdapter = new ScaleInAnimationAdapter(adapter);
		animAdapter.setAbsListView(list_address);
		list_address.setAdapter(animAdapter);

		list_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (addressPos != -1) {
					// Moves the adapter's highlight to the tapped row before the result is sent.
					adapter.setAddressPos(position);
					adapter.notifyDataSetChanged();
					Intent data = new Intent();
					data.putExtra("foodAddress", addressList.get(position));
					data.putExtra("position", position);
					// Result code 10 carries the chosen FoodAddress and its index under the extras
					// "foodAddress" and "position".
					AddressActivity.this.setResult(10, data);
					MyLog.i("onItemClick");
					finish();
				} else {
					Intent intent = new Intent(context, AddressEditActivity.class);
					intent.putExtra("isNew", false);
					intent.putExtra("foodAddress", addressList.get(position));
					// Request code 0 is not checked on return; onActivityResult acts only on the
					// result code.
					startActivityForResult(intent, 0);
				}
			}
		});
		list_address.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The long-press menu only appears when the activity was not opened with -1.
				// Returning true consumes the press in both cases, so no item click follows it.
				if (addressPos != -1) {
					final FoodAddress foodAddress = addressList.get(position);
					Dialog dialog = new AlertDialog.Builder(context).setTitle("操作").setItems(new String[] { "编辑" }, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								Intent intent = new Intent(context, AddressEditActivity.class);
								intent.putExtra("isNew", false);
								intent.putExtra("foodAddress", foodAddress);
								startActivityForResult(intent, 2);
								break;
							}
						}
					}).setNegativeButton("取消", null).show();
					// Sizes the dialog to 80% of the screen width; for example, 1080 px gives 864
					// px.
					int fullwidth = context.getResources().getDisplayMetrics().widthPixels;
					DialogUtil.setLayoutParams(dialog, fullwidth * 0.8f, 0);
				}
				return true;
			}
		});
		loadAddressData();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onPressClick(View view) {
		switch (view.getId()) {
		case R.id.actionBar_right:
			Intent intent = new Intent(context, AddressEditActivity.class);
			intent.putExtra("isNew", true);
			startActivityForResult(intent,0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The editor sends 22 after a create and 23 after an update or delete. Only the adapter's
		// highlight changes here (-2 or -1). The activity's own addressPos stays as the caller set
		// it, so tap behaviour does not change.
		if(22 == resultCode){
			adapter.setAddressPos(-2);
			loadAddressData();
		}
		if(23 == resultCode){
			adapter.setAddressPos(-1);
			loadAddressData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void loadAddressData() {
		SimpleHUD.showLoadingMessage(context, "正在加载中...", true);
		// Asks for the first page with a page size of ten.
		String createURL = "http://service.example/park_web/app/food/address/getAddressInfoList.json?userid=" + MyApplication.userInfo.getUserid() + "&pageSize=10&currentPage=1";
		DataUtil.requestPost(context, createURL, new DataUtil.OnRequestPostListener() {
			@Override
			public void onResponseSuccess(String response) {
				SimpleHUD.dismiss();//弹框消失
				// The HUD is dismissed before parsing, so it is gone even when the list turns out
				// empty.
				parseAddress(response);
			}

			@Override
			public void onResponseServerFail(String code, String serverMsg) {
				CommonUtil.showToast(context, serverMsg);
			}

			@Override
			public void onResponseFail(VolleyError error) {
				SimpleHUD.dismiss();
				CommonUtil.showToast(context, "网络访问异常");
			}

			@Override
			public void noNetwork() {
				CommonUtil.showToast(context, "网络访问异常");
			}
		});
	}

	private void parseAddress(String json){
		ValidateEntity<List<Locations>> validateEntity = gson.fromJson(json, new TypeToken<ValidateEntity<List<Locations>>>() {
		}.getType());
		// A missing entity still ends in an empty list, because getFoodAddress returns an empty
		// list for null. The empty notice then shows.
		locations = validateEntity.getEntity();
		addressList = getFoodAddress(locations);
		adapter.setMlist(addressList);
		adapter.notifyDataSetChanged();
		if (addressList != null && addressList.size() > 0) {
			list_address.setVisibility(View.VISIBLE);
			no_data_notice.setVisibility(View.GONE);
		} else {
			list_address.setVisibility(View.GONE);
			no_data_notice.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Copies id, name, address, phone and tag from each entity and clears the checked flag. It
	 * returns an empty list, not null, when locations is null.
	 */
	public List<FoodAddress> getFoodAddress(List<Locations> locations) {
		List<FoodAddress> foodAddresses = new ArrayList<FoodAddress>();
		if (locations != null) {
			for (Locations locations2 : locations) {
				FoodAddress foodAddress = new FoodAddress();
				foodAddress.setLocatioid(locations2.getLocatioid());
				foodAddress.setName(locations2.getName());
				foodAddress.setAddress(locations2.getAddress());
				foodAddress.setPhone(locations2.getPhone());
				foodAddress.setTag(locations2.getTag());
				foodAddress.setChecked(false);
				foodAddresses.add(foodAddress);
			}
			return foodAddresses;
		} else {
			return foodAddresses;
		}
	}
}
