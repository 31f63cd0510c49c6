package tv.tok.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import tv.tok.R;
import tv.tok.chat.Chat;
import tv.tok.chat.ChatManager;

/**
 * One group chat of the recent list bar: the subject's initials, the subject and an unread badge.
 */
public class GroupChatItemView extends FrameLayout implements RecentListBar.ListItem {

	/**
	 * The click does nothing by default.
	 */
	public static abstract class GroupChatItemListenerAdapter {
		public void onItemClick() {
		}
	}

	private InitialsView initialsView;
	private android.widget.TextView subjectView;
	private android.widget.TextView badgeView;
	private Chat chat;
	private GroupChatItemListenerAdapter listener;

	private final ChatManager.GlobalChatListener chatListener = new ChatManager.GlobalChatListener() {
		@Override
		public void onChatChanged(Chat changed) {
			// The changed instance is equal but may carry a new subject or unread count.
			if (changed.equals(chat)) {
				setChat(changed);
			}
		}
	};

	public GroupChatItemView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.toktv_view_groupchatitem, this, true);
		initialsView = (InitialsView) findViewById(R.id.toktv_initials);
		subjectView = (android.widget.TextView) findViewById(R.id.toktv_displayname);
		badgeView = (android.widget.TextView) findViewById(R.id.toktv_badge);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick();
				}
			}
		});
		badgeView.setVisibility(View.GONE);
	}

	public void setListener(GroupChatItemListenerAdapter listener) {
		this.listener = listener;
	}

	public void setChat(Chat chat) {
		this.chat = chat;
		String subject = chat != null && chat.getGroupSubject() != null ? chat.getGroupSubject() : "";
		initialsView.setInitialsFrom(subject);
		subjectView.setText(subject);
		int unread = chat != null ? ChatManager.getGroupUnreadCount(getContext(), chat.getGroupId()) : 0;
		badgeView.setText(unread > 0 ? String.valueOf(unread) : "");
		badgeView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
	}

	public Chat getChat() {
		return chat;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ChatManager.addGlobalListener(chatListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		ChatManager.removeGlobalListener(chatListener);
	}
}
