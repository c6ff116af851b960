// Stand-in for the ShareSDK social sharing SDK: every share ends as cancelled, nothing is sent.
package cn.sharesdk.framework;

/** A platform to share to. */
public class Platform {
	public static final int ACTION_SHARE = 9;
	private PlatformActionListener listener;

	Platform() {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Sends nothing: the listener hears at once that the share was cancelled. */
	public void share(ShareParams params) {
		if (listener != null) {
			listener.onCancel(this, ACTION_SHARE);
		}
	}

	/** What to share; nothing is sent, so nothing of it is kept. */
	public static class ShareParams {
		public void setTitle(String title) {
		}

		public void setText(String text) {
		}
	}
}
