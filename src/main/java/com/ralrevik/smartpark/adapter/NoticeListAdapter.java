/*
 * Fills notice rows for the CommonAdapter base, which supplies the row holder and calls convert
 * once per item. Each row gets the title, content, a formatted creation time, the shop logo and a
 * background chosen by status.
 */
package com.ralrevik.smartpark.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvenix.flduilibrary.baseadapter.CommonAdapter;
import com.welvenix.flduilibrary.baseadapter.ViewHolder;
import com.lidroid.xutils.BitmapUtils;
import com.ralrevik.smartpark.R;
import com.ralrevik.smartpark.bean.Notices;
import com.welvenix.flduilibrary.util.TimeUtil;

import java.util.List;

public class NoticeListAdapter extends CommonAdapter<Notices> {
	private BitmapUtils bitmapUtils;

	public NoticeListAdapter(Context context, List<Notices> list, int layoutId) {
		super(context, list, layoutId);
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public void convert(ViewHolder holder, Notices data) {
		holder.setText(R.id.notice_title, data.getTitle());
		holder.setText(R.id.notice_content, data.getContext());
		holder.setText(R.id.notice_time,
				TimeUtil.getDateString(data.getCreatetime(), TimeUtil.datemdhm));
		// The logo is loaded only when the notice has a shop; without one a reused row shows none.
		if (data.getShop() != null)
			bitmapUtils.display(holder.getView(R.id.iv_pic), data.getShop()
					.getShoplogo());
		else
			((ImageView) holder.getView(R.id.iv_pic)).setImageDrawable(null);

		RelativeLayout rl_root = holder.getView(R.id.rl_root);

		// Status "1" selects the red-accented background, and any other value, including null,
		// gets the plain white one. Setting the background on every bind keeps a recycled row from
		// showing the previous notice's background.
		if ("1".equals(data.getStatus()))
			rl_root.setBackgroundResource(R.drawable.btn_bg_white_red);
		else
			rl_root.setBackgroundResource(R.drawable.btn_bg_white);

	}

}
