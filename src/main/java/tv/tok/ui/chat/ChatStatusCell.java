/*
 * Shows a centred system or status line. On bind it renders the status text, registers one
 * listener on each user that ChatStatusMessage extracts from the status, and re-renders the whole
 * text whenever any of those users changes. unbindContent, called on detach, removes the same
 * listener from the same users and clears both fields.
 */
package tv.tok.ui.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.tok.AppGlobals;
import tv.tok.R;
import tv.tok.chat.ChatStatusMessage;
import tv.tok.chat.Message;
import tv.tok.user.User;
import tv.tok.user.UserManager;

@SuppressLint("ViewConstructor")
class ChatStatusCell extends ChatCell {
	private TextView statusView;
	private User[] users;
	private UserManager.UserStatusListener userListener;
	
	public ChatStatusCell(Activity ctx, Message.Direction direction, boolean group) {
		super(ctx, direction, group);
	}
	
	@Override
	protected void addContentViews(LinearLayout contentContainer) {
		this.statusView = (TextView)LayoutInflater.from(this.activity).inflate(R.layout.toktv_view_chat_cell_status, this, false);
		
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)this.statusView.getLayoutParams();
		lp.gravity = Gravity.CENTER;
		
		contentContainer.addView(this.statusView, lp);
	}
	
	@Override
	protected void bindContent() {
		final Message.Content.Status status = (Message.Content.Status)this.message.getContent();
		
		renderStatus(status);
		
		// extractUsers must return an array, possibly empty, since its length is read without a
		// null check. An empty array leaves users and userListener null, so unbindContent has
		// nothing to remove.
		User[] us = ChatStatusMessage.extractUsers(AppGlobals.appContext, status);
		if (us.length > 0) {
			this.users = us;
			// One listener instance is shared by all users so it can be removed from each of them
			// later. It captures the status being bound, not this.message.
			this.userListener = new UserManager.UserStatusListener() {
				@Override
				public void onStatusChanged(User user) {
					renderStatus(status);
				}
			};
			for (User u : this.users) {
				UserManager.addStatusListener(u, this.userListener);
			}
		}
		else {
			this.users = null;
			this.userListener = null;
		}
	}
	
	@Override
	protected void unbindContent() {
		// Removal mirrors registration exactly. Both fields are then cleared so a second call does
		// nothing.
		if (this.users != null && this.userListener != null) {
			for (User u : this.users) {
				UserManager.removeStatusListener(u, this.userListener);
			}
			
			this.users = null;
			this.userListener = null;
		}
	}
	
	private void renderStatus(Message.Content.Status status) {
		String text = "<unsupported message type>";
		
		// Any exception from rendering leaves the placeholder text in place, so a status that
		// cannot be rendered still shows a line.
		try {
			text = ChatStatusMessage.render(this.activity, status);
		}
		catch (Exception ex) {
			// ignore, thus stick with the default text
		}
		
		this.statusView.setText(text);
	}
}
