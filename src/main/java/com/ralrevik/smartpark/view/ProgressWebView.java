/*
 * Adds a horizontal ProgressBar as a child of the WebView. A WebChromeClient drives the bar from
 * page-load progress and hides it at 100. Scroll changes move the bar so it stays at the top of
 * what is on screen.
 */
package com.ralrevik.smartpark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * A WebView with a thin progress bar along its top while a page loads.
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {
	private final ProgressBar progressbar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// Three density-independent pixels: at density 2.0 the bar is 6 px tall.
		int height = (int) (3 * getResources().getDisplayMetrics().density);
		// WebView is an AbsoluteLayout, so these params place the bar at x, y in the page's
		// scrolled coordinates.
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));
		addView(progressbar);
		// A later call to setWebChromeClient on this view replaces this client, and the bar then
		// stops updating.
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressbar.setProgress(newProgress);
				progressbar.setVisibility(newProgress == 100 ? GONE : VISIBLE);
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	/** Keeps the bar at the top of the visible part of the page. */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressbar.getLayoutParams();
		// l and t are the scroll offsets: scrolled down 500 px, the bar is placed at y = 500, the
		// top edge of the visible area.
		lp.x = l;
		lp.y = t;
		progressbar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
