/*
 * Static helpers that build a Dialog, optionally set its window size or position, and show it
 * before returning it. The two showSimpleDialog overloads wrap a centered message in a
 * LinearLayout. Their buttons call DialogClickListener.onPositive or onNegative and then dismiss
 * the dialog. The showDialog overloads use either the ActionSheetDialogStyle theme or a given
 * style, and apply sizes through setLayoutParams. The seven-argument showDialog instead reports
 * any dismissal through onNegative.
 */
package com.welvenix.flduilibrary.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvenix.flduilibrary.R;

/**
 * 对话框工具类
 *
 */
public class DialogUtil {
	
	/**
	 * 弹出带有确定和取消按钮的dialog
	 * @param context
	 * @param msg
	 * @param listener
	 */
	public static Dialog showSimpleDialog(Context context, String msg,final DialogClickListener listener) {
		// The message sits in a LinearLayout so it can be centered both ways inside a fixed-height
		// band.
		LinearLayout linearLayout = new LinearLayout(context);
		TextView tv = new TextView(context);
		tv.setText(msg);
		tv.setTextSize(18f);
		tv.setGravity(Gravity.CENTER);
		
		LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		// MATCH_PARENT height is replaced by a fixed 180 px, so the message area stays 180 px tall
		// whatever the text length.
		pm.height=180;
		linearLayout.addView(tv,pm);
		linearLayout.setGravity(Gravity.CENTER);
		return new AlertDialog.Builder(context).setView(linearLayout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// listener must be non-null because it is called on every click, before
						// the dialog is dismissed.
						listener.onPositive();
						dialog.dismiss();							
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onNegative();
						dialog.dismiss();							
					}
				}).show();
	}
	/**
	 * 弹出带有自定义确定和取消按钮文字的dialog
	 * @param context
	 * @param PositiveText
	 * @param NegativeText
	 * @param msg
	 * @param listener
	 */
	public static Dialog showSimpleDialog(Context context, String PositiveText,String NegativeText,String msg,final DialogClickListener listener) {
		LinearLayout linearLayout = new LinearLayout(context);
		TextView tv = new TextView(context);
		tv.setText(msg);
		tv.setTextSize(18f);
		tv.setGravity(Gravity.CENTER);
		
		LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		pm.height=180;
		linearLayout.addView(tv,pm);
		linearLayout.setGravity(Gravity.CENTER);
		return new AlertDialog.Builder(context).setView(linearLayout)
				.setPositiveButton(PositiveText, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onPositive();
						dialog.dismiss();							
					}
				}).setNegativeButton(NegativeText, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onNegative();
						dialog.dismiss();							
					}
				}).show();
	}
	
	/**
	 * 弹出对话框回调接口
	 *
	 */
	public interface DialogClickListener{
		public void onPositive();
		public void onNegative();		
	}
	
	
	/**
	 * No size is set, so the window keeps the size given by the ActionSheetDialogStyle theme.
	 */
	public static Dialog showDialog(Context context, View view) {

		Dialog dialog = new Dialog(context,R.style.ActionSheetDialogStyle);
		
		
		
		dialog.setContentView(view);
		
		dialog.show();
		
		return dialog;
		
	}
	
	public static Dialog showDialog(Context context, View view,int style) {

		Dialog dialog = new Dialog(context,style);
		
		
		
		dialog.setContentView(view);
		
		dialog.show();
		
		return dialog;
		
	}
	public static Dialog showDialog(Context context, View view,float width,float hight) {

		Dialog dialog = new Dialog(context,R.style.ActionSheetDialogStyle);
		
		dialog.setContentView(view);
		// The size is applied before show(). A width or height of 0 or below keeps the theme's
		// value.
		dialog = setLayoutParams(dialog, width,hight);
				
		dialog.show();
		
		return dialog;
		
	}
	
	public static Dialog showDialog(Context context, View view,float width,float hight,int style) {

		Dialog dialog = new Dialog(context,style);
		
		dialog.setContentView(view);
		dialog = setLayoutParams(dialog, width,hight);
				
		dialog.show();
		
		return dialog;
		
	}
	public static Dialog showAlertDialog(Context context, View view) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.ActionSheetDialogStyle);
		// This is the full display width in pixels and becomes the dialog's width below.
		int fullwidth = context.getResources().getDisplayMetrics().widthPixels;
		
		builder.setView(view);
		
		// The window's layout params are changed after builder.show(), which creates the dialog
		// and returns it.
		Dialog dialog = builder.show();
		// It spans the full screen width, is 800 px tall and is moved down 400 px.
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		layoutParams.width = fullwidth;
		layoutParams.height = 800;
		layoutParams.y = 400;
		dialog.getWindow().setAttributes(layoutParams);

		
		return dialog;
		
	}
	
	
	/**
	 * 弹出对话框，顶部水平居中显示，消失时回调 onNegative
	 * @param context 当前上下文
	 * @param view 要显示的 布局
	 * @param width 宽度
	 * @param hight 高度
	 * @param x 横向偏移
	 * @param y 纵向偏移
	 * @param listener 回调
	 */
	public static Dialog showDialog(Context context, View view,int width,int hight,int x,int y,final DialogClickListener listener) {
		final Dialog dialog = new Dialog(context,R.style.ActionSheetDialogStyle);
				
		// The attributes object is edited in place before the content is set and the dialog is
		// shown.
		WindowManager.LayoutParams lay = dialog.getWindow().getAttributes(); 
		lay.width = width; 
		lay.height = hight;
		lay.x = x;
		lay.y = y;
		// With TOP gravity, y moves the dialog down from the top edge and x moves it sideways from
		// the center.
		lay.gravity = Gravity.TOP | Gravity.CENTER;
		
		dialog.setContentView(view);
		
		// onDismiss runs however the dialog closes, whether by back press, outside touch or
		// dismiss(), so onNegative works as a close callback here and onPositive is never called.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				listener.onNegative();
				MyLog.i("对话框消失");
			}
		});
		
		dialog.show();
		
		MyLog.i("the dialog is showing");
		
		return dialog;
	}
	
	
	
	

	/**
	 * 设置布局文件的尺寸
	 * @param dialog dialog
	 * @param width  宽度 >0 有效
	 * @param hight	高度 >0 有效
	 * @return dialog 
	 */
	public static Dialog setLayoutParams(Dialog dialog,float width,float hight){
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		
		// Only positive values are applied, so 0 or a negative value leaves that dimension
		// unchanged.
		if(width>0){
			layoutParams.width = (int) width;
		}
		
		if(hight>0){
			layoutParams.height = (int) hight;			
		}
		
		dialog.getWindow().setAttributes(layoutParams);
		
		return dialog;
	}
	/**
	 * 设置布局文件的尺寸和位置
	 * @param dialog dialog
	 * @param width  宽度
	 * @param hight	高度
	 * @param x 横向偏移
	 * @param y 纵向偏移
	 * @return dialog 
	 */
	public static Dialog setLayoutParams(Dialog dialog,int width,int hight,int x,int y){
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		
			// Unlike the float overload, all four values are applied as given, so negative
			// constants such as MATCH_PARENT can be passed.
			layoutParams.width = width;

			layoutParams.height = hight;	
			layoutParams.x = x;	
			layoutParams.y = y;	
		
		dialog.getWindow().setAttributes(layoutParams);
		
		return dialog;
	}
	
}
