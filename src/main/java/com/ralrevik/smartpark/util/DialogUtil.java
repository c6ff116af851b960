/*
 * Builds a share sheet at the bottom of the screen from three parallel arrays. A tapped grid
 * cell's position indexes all three arrays, which picks the ShareSDK platform to share to. Each
 * share reports its outcome in a short toast. The arrays must keep the same length and order, or a
 * cell's icon, label and platform stop matching.
 */
package com.ralrevik.smartpark.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.ralrevik.smartpark.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/** The app's own dialogs; the general ones are in the UI library's DialogUtil. */
public class DialogUtil {
	/**
	 * These are ShareSDK platform names passed to ShareSDK.getPlatform, at the same index as their
	 * label and icon.
	 */
	private static final String[] PLATFORMS = { "Wechat", "WechatMoments", "QQ", "QZone", "SinaWeibo" };
	private static final String[] TITLES = { "微信好友", "微信朋友圈", "QQ好友", "QQ空间", "新浪微博" };
	private static final int[] ICONS = { R.drawable.logo_wechat, R.drawable.logo_wechatmoments,
			R.drawable.logo_qq, R.drawable.logo_qzone, R.drawable.logo_sinaweibo };

	/** Shows the share sheet at the bottom; a tapped platform shares the app through ShareSDK. */
	public static void share(final Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.share_dialog, null);
		// The UI library's showDialog shows the dialog. The gravity and layout settings that
		// follow then pin it to the bottom at full width, with a height that wraps its content.
		final Dialog dialog = com.welvenix.flduilibrary.util.DialogUtil.showDialog(context, view);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		com.welvenix.flduilibrary.util.DialogUtil.setLayoutParams(dialog,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);

		// Each map's "icon" and "title" keys match the from array given to SimpleAdapter, which
		// binds them to imageView1 and textView1 in share_item.
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < PLATFORMS.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("icon", ICONS[i]);
			item.put("title", TITLES[i]);
			items.add(item);
		}
		GridView gridView = (GridView) view.findViewById(R.id.share_gridView);
		gridView.setAdapter(new SimpleAdapter(context, items, R.layout.share_item,
				new String[] { "icon", "title" }, new int[] { R.id.imageView1, R.id.textView1 }));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The sheet closes before the share starts, so the result toast is not shown
				// behind it.
				dialog.dismiss();
				Platform.ShareParams params = new Platform.ShareParams();
				// Both the title and the text of the share are the app's name.
				params.setTitle(context.getString(R.string.app_name));
				params.setText(context.getString(R.string.app_name));
				// position picks the platform: for example, the third cell (position 2) gives
				// "QQ", labelled QQ好友.
				Platform platform = ShareSDK.getPlatform(context, PLATFORMS[position]);
				platform.setPlatformActionListener(new PlatformActionListener() {
					@Override
					public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
						Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onError(Platform platform, int action, Throwable t) {
						Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onCancel(Platform platform, int action) {
						Toast.makeText(context, "分享已取消", Toast.LENGTH_SHORT).show();
					}
				});
				// The result comes back through the listener set above, as a success, error or
				// cancel toast.
				platform.share(params);
			}
		});
		view.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
