package com.welvenix.flduilibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 角标；app 只用到这个类型（HomeActivity 的字段）。
 */
public class BadgeView extends TextView {
	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
