package tv.tok.view;

import android.content.Context;
import android.util.AttributeSet;

import tv.tok.user.User;
import tv.tok.user.UserManager;

/**
 * Shows a user's long display name and keeps it current while the view is attached.
 */
public class UserDisplayNameView extends TextView {

	private User user;
	private boolean attached;

	private final UserManager.UserStatusListener statusListener = new UserManager.UserStatusListener() {
		@Override
		public void onStatusChanged(User changed) {
			// The new instance is equal but may carry a newer name.
			if (changed.equals(user)) {
				user = changed;
				refresh();
			}
		}
	};

	public UserDisplayNameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UserDisplayNameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UserDisplayNameView(Context context) {
		super(context);
	}

	/**
	 * Null clears the text.
	 */
	public void setUser(User user) {
		if (attached && this.user != null) {
			UserManager.removeStatusListener(this.user, statusListener);
		}
		this.user = user;
		if (attached && this.user != null) {
			UserManager.addStatusListener(this.user, statusListener);
		}
		refresh();
	}

	private void refresh() {
		setText(user != null && user.getDisplayNameLong() != null ? user.getDisplayNameLong() : "");
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
		if (user != null) {
			UserManager.addStatusListener(user, statusListener);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attached = false;
		if (user != null) {
			UserManager.removeStatusListener(user, statusListener);
		}
	}
}
