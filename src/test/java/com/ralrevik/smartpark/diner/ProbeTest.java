package com.ralrevik.smartpark.diner;

import org.junit.Test;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.jingchen.pulltorefresh.pullableview.PullToRefreshLayout;
import com.ralrevik.smartpark.AppTest;
import com.ralrevik.smartpark.HomeActivity;
import com.ralrevik.smartpark.R;

public class ProbeTest extends AppTest {
	@Test
	public void probe() {
		HomeActivity home = startApp(DINER);
		View page = home.getFoodPage().getContentView();
		ListView lv = view(page, R.id.content_view);
		waitUntil("shops", () -> lv.getAdapter() != null && lv.getCount() > 10);
		advance(500);
		System.out.println("PROBE count " + lv.getCount() + " children " + lv.getChildCount() + " last " + lv.getLastVisiblePosition() + " h " + lv.getHeight());
		System.out.println("PROBE texts " + texts(page));
		lv.setSelection(lv.getCount() - 1);
		advance(100);
		System.out.println("PROBE after sel last " + lv.getLastVisiblePosition() + " first " + lv.getFirstVisiblePosition());
		PullToRefreshLayout r = view(page, R.id.refresh_view);
		long t = 0;
		r.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		for (int i = 1; i <= 5; i++) r.dispatchTouchEvent(MotionEvent.obtain(0, t + i * 10, MotionEvent.ACTION_MOVE, 100, 400 - i * 60, 0));
		r.dispatchTouchEvent(MotionEvent.obtain(0, t + 60, MotionEvent.ACTION_UP, 100, 100, 0));
		waitUntil("page 2", () -> lv.getCount() > 11);
		System.out.println("PROBE count2 " + lv.getCount());
	}
}
