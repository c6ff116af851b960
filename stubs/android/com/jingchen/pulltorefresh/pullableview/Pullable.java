// Stands in for the pull-to-refresh library's Pullable (not served): a content view that tells whether it may be pulled.
package com.jingchen.pulltorefresh.pullableview;

/** A view inside {@link PullToRefreshLayout} that says when a pull may start. */
public interface Pullable {
	/** True when the content shows its top and pulling down is allowed. */
	boolean canPullDown();

	/** True when the content shows its end and pulling up is allowed. */
	boolean canPullUp();
}
