// Stand-in for the ShareSDK social sharing SDK: every share ends as cancelled, nothing is sent.
package cn.sharesdk.framework;

/** A platform to share to. */
public class Platform {
	public static final int ACTION_SHARE = 9;
	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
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

	/** What to share. */
	public static class ShareParams {
		private String title;
		private String text;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}
	}
}
