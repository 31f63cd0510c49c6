/*
 * Shows a sound message as a tinted container holding a ChatSoundView. Incoming cells align it to
 * the start. Outgoing cells align it to the end and add an error line underneath. On each bind it
 * tints the background, loads the icon and sound URLs, and for failed outgoing messages shows the
 * error text and makes a click on the cell resend the message.
 */
package tv.tok.ui.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.tok.R;
import tv.tok.chat.ChatManager;
import tv.tok.chat.Message;

@SuppressLint("ViewConstructor")
class ChatSoundCell extends ChatCell {
	private ChatSoundView soundView;
	private View soundContainer;
	private TextView errorView;
	
	public ChatSoundCell(Activity ctx, Message.Direction direction, boolean group) {
		super(ctx, direction, group);
	}
	
	@Override
	protected void addContentViews(LinearLayout contentContainer) {
		// This runs from inside the ChatCell constructor, before this class's own constructor
		// body. The fields set here must keep having no initializers.
		this.soundContainer = LayoutInflater.from(this.activity).inflate(R.layout.toktv_view_chat_cell_sound, this, false);
		
		this.soundView = (ChatSoundView)this.soundContainer.findViewById(R.id.toktv_chat_cell_sound_sv);
		
		// Only IN and OUT add the container. A STATUS-direction cell still inflates it but never
		// shows it.
		if (this.direction == Message.Direction.IN) {
			this.soundView.setForegroundColor(getColor3(R.color.toktv_chat_sound_in_fg));
			
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)this.soundContainer.getLayoutParams();
			lp.gravity = Gravity.START;
			
			contentContainer.addView(this.soundContainer, lp);
		}
		else if (this.direction == Message.Direction.OUT) {
			this.soundView.setForegroundColor(getColor3(R.color.toktv_chat_sound_out_fg));
			
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)this.soundContainer.getLayoutParams();
			lp.gravity = Gravity.END;
			
			contentContainer.addView(this.soundContainer, lp);
			
			this.errorView = (TextView)LayoutInflater.from(this.activity).inflate(R.layout.toktv_view_chat_cell_error, this, false);
			
			LinearLayout.LayoutParams lp_error = (LinearLayout.LayoutParams)this.errorView.getLayoutParams();
			lp_error.gravity = Gravity.END;
			contentContainer.addView(this.errorView, lp_error);
		}
	}
	
	@Override
	public void setOnLongClickListener(OnLongClickListener listener) {
		super.setOnLongClickListener(listener);
		
		this.soundView.setOnLongClickListener(listener);
	}
	
	@Override
	protected void bindContent() {
		Message.Status localStatus = this.message.getStatus();
		
		// MULTIPLY tints the container's background drawable with the error colour when local
		// status is ERROR, and with the direction's normal colour otherwise.
		int bgColor = localStatus == Message.Status.ERROR ?
				this.errorBackgroundColor : this.backgroundColor;
		this.soundContainer.getBackground().setColorFilter(new PorterDuffColorFilter(
				bgColor, PorterDuff.Mode.MULTIPLY
		));
		
		// The message content must be SoundContent, since this cast has no fallback.
		Message.Content.SoundContent content = (Message.Content.SoundContent)this.message.getContent();
		this.soundView.loadSound(content.getIconUrl(), content.getSoundUrl());
		
		// errorView exists only for outgoing cells. The else branch hides it and removes the click
		// listener so a rebound cell does not keep a resend action from an earlier failed message.
		if (this.errorView != null) {
			if (localStatus == Message.Status.ERROR && this.direction == Message.Direction.OUT) {
				this.errorView.setText(R.string.toktv_chat_status_error);
				this.errorView.setVisibility(View.VISIBLE);
				
				this.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ChatManager.resendMessage(activity, chat, message);
					}
				});
			}
			else {
				this.errorView.setText("");
				this.errorView.setVisibility(View.GONE);
				
				this.setOnClickListener(null);
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	private int getColor3(int resId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return this.getResources().getColor(resId, null);
		}
		else {
			return this.getResources().getColor(resId);
		}
	}
	
	/**
	 * Nothing to release here, because bindContent registers no listeners.
	 */
	@Override
	protected void unbindContent() {
		
	}
}
