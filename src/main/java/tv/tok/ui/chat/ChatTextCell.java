/*
 * Shows a text message as a balloon-shaped TextView using the direction's text and link colours.
 * Incoming balloons align to the start. Outgoing ones align to the end with an error line below.
 * Each bind tints the balloon, sets the text (falling back to a placeholder when the content
 * cannot be read as text), and for failed outgoing messages shows the error and makes a click on
 * the cell resend.
 */
package tv.tok.ui.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.tok.R;
import tv.tok.chat.ChatManager;
import tv.tok.chat.Message;

@SuppressLint("ViewConstructor")
class ChatTextCell extends ChatCell {
	private TextView textView;
	private TextView errorView;
	
	public ChatTextCell(Activity ctx, Message.Direction direction, boolean group) {
		super(ctx, direction, group);
	}
	
	@Override
	protected void addContentViews(LinearLayout contentContainer) {
		// This is called from the ChatCell constructor, where textColor and linkColor are already
		// set. The fields assigned here must stay without initializers.
		this.textView = (TextView)LayoutInflater.from(this.activity).inflate(R.layout.toktv_view_chat_cell_text, this, false);
		
		this.textView.setTextColor(this.textColor);
		this.textView.setLinkTextColor(this.linkColor);
		
		if (this.direction == Message.Direction.IN) {
			this.textView.setBackgroundResource(R.drawable.toktv_chat_baloon_in_bg);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)this.textView.getLayoutParams();
			lp.gravity = Gravity.START;
			contentContainer.addView(this.textView, lp);
		}
		else if (this.direction == Message.Direction.OUT) {
			this.textView.setBackgroundResource(R.drawable.toktv_chat_baloon_out_bg);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)this.textView.getLayoutParams();
			lp.gravity = Gravity.END;
			contentContainer.addView(this.textView, lp);
			
			// Only outgoing cells get an error view. bindContent checks it for null before use.
			this.errorView = (TextView)LayoutInflater.from(this.activity).inflate(R.layout.toktv_view_chat_cell_error, this, false);
			
			LinearLayout.LayoutParams lp_error = (LinearLayout.LayoutParams)this.errorView.getLayoutParams();
			lp_error.gravity = Gravity.END;
			contentContainer.addView(this.errorView, lp_error);
		}
	}
	
	@Override
	public void setOnLongClickListener(OnLongClickListener listener) {
		super.setOnLongClickListener(listener);
		
		this.textView.setOnLongClickListener(listener);
	}
	
	@Override
	protected void bindContent() {
		Message.Status localStatus = this.message.getStatus();
		
		// The balloon drawable is tinted by MULTIPLY, using the error colour when local status is
		// ERROR and the direction's background colour otherwise.
		int bgColor = localStatus == Message.Status.ERROR ?
				this.errorBackgroundColor : this.backgroundColor;
		this.textView.getBackground().setColorFilter(new PorterDuffColorFilter(
				bgColor, PorterDuff.Mode.MULTIPLY
		));
		
		String text = "<unsupported message type>";
		
		// Content that is not TextContent, or any other failure while reading it, leaves the
		// placeholder string.
		try {
			text = ((Message.Content.TextContent)this.message.getContent()).getText();
		}
		catch (Exception ex) {
			// ignore, thus stick with the default text
		}
		
		this.textView.setText(text);
		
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
	
	/**
	 * Nothing to release, since bindContent registers no listeners.
	 */
	@Override
	protected void unbindContent() {
		
	}
}
