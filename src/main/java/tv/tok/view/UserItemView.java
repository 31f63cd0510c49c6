package tv.tok.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import tv.tok.AppGlobals;
import tv.tok.R;
import tv.tok.chat.Chat;
import tv.tok.chat.ChatManager;
import tv.tok.user.User;
import tv.tok.view.anim.ActionsAnimator;
import tv.tok.view.anim.ExpandCollapse;

/**
 * One user of the recent list bar: avatar, short name and unread badge, plus call and chat
 * actions that slide out beside the avatar.
 */
public class UserItemView extends FrameLayout implements RecentListBar.ListItem {

	/**
	 * Follows the actions panel while it expands, with its current width in pixels.
	 */
	public interface ActionsWidthListener {
		void onWidthChanged(int contentWidth);
	}

	/**
	 * Every callback does nothing by default, so callers override only what they need.
	 */
	public static abstract class UserItemListenerAdapter {
		public void onItemClick() {
		}

		public boolean onItemLongClick() {
			return false;
		}

		public void onCallClick() {
		}

		public void onChatClick() {
		}
	}

	private AvatarView avatarView;
	private android.widget.TextView displayNameView;
	private android.widget.TextView badgeView;
	private View waitingView;
	private View highlightView;
	private View actionsView;
	private View callButton;
	private User user;
	private RecentListBar.UserStatus status = RecentListBar.UserStatus.CONNECTED;
	private String fallbackDisplayName;
	private UserItemListenerAdapter listener;
	private int badgeValue;
	private boolean actionsShown;
	private ActionsAnimator actionsAnimator;

	private final ChatManager.GlobalChatListener chatListener = new ChatManager.GlobalChatListener() {
		@Override
		public void onChatChanged(Chat chat) {
			if (user != null && Chat.Type.PRIVATE.equals(chat.getType()) && user.equals(chat.getUser())) {
				refreshBadge();
			}
		}
	};

	public UserItemView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.toktv_view_useritem, this, true);
		avatarView = (AvatarView) findViewById(R.id.toktv_avatar);
		displayNameView = (android.widget.TextView) findViewById(R.id.toktv_displayname);
		badgeView = (android.widget.TextView) findViewById(R.id.toktv_badge);
		waitingView = findViewById(R.id.toktv_waiting);
		highlightView = findViewById(R.id.toktv_highlight);
		actionsView = findViewById(R.id.toktv_actions);
		callButton = findViewById(R.id.toktv_action_call);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick();
				}
			}
		});
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return listener != null && listener.onItemLongClick();
			}
		});
		callButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCallClick();
				}
			}
		});
		findViewById(R.id.toktv_action_chat).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onChatClick();
				}
			}
		});
		actionsView.setVisibility(View.GONE);
		highlightView.setVisibility(View.GONE);
		refreshStatus();
		refreshName();
		refreshBadge();
	}

	public void setListener(UserItemListenerAdapter listener) {
		this.listener = listener;
	}

	/**
	 * Null shows the fallback picture and name.
	 */
	public void setUser(User user) {
		this.user = user;
		avatarView.setUser(user);
		refreshName();
		refreshBadge();
	}

	public User getUser() {
		return user;
	}

	public void setStatus(RecentListBar.UserStatus status) {
		this.status = status;
		refreshStatus();
	}

	public RecentListBar.UserStatus getStatus() {
		return status;
	}

	public void setHighlighted(boolean highlighted) {
		highlightView.setVisibility(highlighted ? View.VISIBLE : View.GONE);
	}

	public void setFallbackPicture(int fallbackPicture) {
		avatarView.setFallbackPicture(fallbackPicture);
	}

	public void setFallbackDisplayName(String fallbackDisplayName) {
		this.fallbackDisplayName = fallbackDisplayName;
		refreshName();
	}

	/**
	 * Unread messages of the private chat with the user, 0 without a user.
	 */
	public int getBadgeValue() {
		return badgeValue;
	}

	public boolean isActionsShown() {
		return actionsShown;
	}

	/**
	 * Slides the actions out. The call action is offered only when calls are supported here and
	 * by the user.
	 */
	public void showActions(ActionsWidthListener widthListener) {
		if (actionsShown) {
			return;
		}
		actionsShown = true;
		boolean callAllowed = AppGlobals.talkSupported && user != null && user.hasCapability(User.Capability.TALK);
		callButton.setVisibility(callAllowed ? View.VISIBLE : View.GONE);
		int from = actionsView.getVisibility() == View.VISIBLE ? actionsView.getLayoutParams().width : 0;
		actionsView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		ViewGroup.LayoutParams layoutParams = actionsView.getLayoutParams();
		layoutParams.width = from;
		actionsView.setLayoutParams(layoutParams);
		actionsView.setVisibility(View.VISIBLE);
		animateActions(from, actionsView.getMeasuredWidth(), widthListener, false);
	}

	public void hideActions() {
		if (!actionsShown) {
			return;
		}
		actionsShown = false;
		animateActions(actionsView.getLayoutParams().width, 0, null, true);
	}

	private void animateActions(int fromWidth, int toWidth, final ActionsWidthListener widthListener, final boolean hideAtEnd) {
		// A running slide is stopped where it is, and the new one starts from there.
		if (actionsAnimator != null) {
			actionsAnimator.cancel();
		}
		actionsAnimator = new ExpandCollapse(actionsView, fromWidth, toWidth) {
			@Override
			protected void onProgress(float progress) {
				super.onProgress(progress);
				if (widthListener != null) {
					widthListener.onWidthChanged(actionsView.getLayoutParams().width);
				}
			}
		}.setEndListener(new ActionsAnimator.ActionsAnimatorEndListener() {
			@Override
			public void onAnimationEnd(ActionsAnimator actionsAnimator, boolean finished) {
				if (finished && hideAtEnd) {
					actionsView.setVisibility(View.GONE);
				}
			}
		});
		actionsAnimator.start();
	}

	private void refreshName() {
		String name = user != null ? user.getDisplayNameShort() : fallbackDisplayName;
		displayNameView.setText(name != null ? name : "");
	}

	/**
	 * While waiting (registering, or an invitee who has not joined yet) the avatar is dimmed under
	 * a spinner.
	 */
	private void refreshStatus() {
		boolean waiting = RecentListBar.UserStatus.WAITING.equals(status);
		waitingView.setVisibility(waiting ? View.VISIBLE : View.GONE);
		avatarView.setAlpha(waiting ? 0.5f : 1.0f);
	}

	private void refreshBadge() {
		badgeValue = user != null ? ChatManager.getPrivateUnreadCount(getContext(), user) : 0;
		if (badgeValue > 0) {
			badgeView.setText(String.valueOf(badgeValue));
			badgeView.setVisibility(View.VISIBLE);
		} else {
			badgeView.setText("");
			badgeView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		refreshBadge();
		ChatManager.addGlobalListener(chatListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		ChatManager.removeGlobalListener(chatListener);
	}
}
