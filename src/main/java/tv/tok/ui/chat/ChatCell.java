/*
 * Builds the shared row for one chat message: a status timestamp on top, an optional avatar and
 * display-name header for incoming group messages, the content views each subclass supplies, a
 * time-and-delivery row, and a divider at the bottom. The constructor builds the view tree once.
 * bind() then fills it for a given chat and message, and onDetachedFromWindow() releases
 * per-message state through unbindContent(). Subclasses supply three hooks: addContentViews during
 * construction, bindContent on each bind, and unbindContent on detach. createCell picks the
 * subclass from the message type.
 */
package tv.tok.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import tv.tok.R;
import tv.tok.chat.Chat;
import tv.tok.chat.ChatManager;
import tv.tok.chat.Message;
import tv.tok.user.User;
import tv.tok.util.ColorResolver;
import tv.tok.view.AvatarView;
import tv.tok.view.ImageView;
import tv.tok.view.UserDisplayNameView;

abstract class ChatCell extends LinearLayout {
	/**
	 * These fields are assigned before addContentViews runs, so subclasses can read the activity,
	 * direction and colours while building their views inside the super constructor.
	 */
	protected Activity activity;
	protected Chat chat;
	protected Message.Direction direction;
	protected Message message;
	
	/**
	 * Colours are resolved once per cell from its direction. STATUS cells get transparent for all
	 * four.
	 */
	protected int backgroundColor;
	protected int errorBackgroundColor;
	protected int textColor;
	protected int linkColor;
	
	/**
	 * The avatar and display-name views are non-null only for incoming cells built in group mode.
	 * Elsewhere they stay null, and setUser does nothing.
	 */
	private AvatarView avatarView;
	private UserDisplayNameView displayNameView;
	
	private TextView statusTimestampView;
	private TextView timestampView;
	private ImageView deliveryView;

	/**
	 * @param group this enables the GROUP layout mode.
	 *   For incoming messages, group layout mode will cause a display name view
	 *   and an avatar view to be added above the content area.
	 *   
	 *   Whether or not any avatar and display name is actually shown is managed
	 *   by the method setUser().  
	 */
	public ChatCell(Activity rawActivity, Message.Direction direction, boolean group) {
		super(rawActivity);
		
		this.activity = rawActivity;
		this.direction = direction;
		// These must be set before addContentViews is called below, because subclasses use them
		// there. For example, ChatTextCell applies textColor and linkColor while adding its text
		// view.
		this.backgroundColor = ChatCell.backgroundColorFor(this.activity, this.direction);
		this.errorBackgroundColor = ChatCell.errorColorFor(this.activity, this.direction);
		this.textColor = ChatCell.textColorFor(this.activity, this.direction);
		this.linkColor = ChatCell.linkColorFor(this.activity, this.direction);
		
		setOrientation(LinearLayout.VERTICAL);
		
		// Inflating with this as parent and attachToRoot false yields proper LinearLayout params
		// without attaching the view twice.
		statusTimestampView = (TextView)LayoutInflater.from(this.activity).inflate(R.layout.toktv_view_chat_cell_status_timestamp, this, false);
		addView(statusTimestampView);
		
		// By default the content goes straight into this vertical layout. In group-incoming mode
		// it is redirected into the inflated body container beside the avatar.
		LinearLayout contentContainer = this;
		
		if (group && Message.Direction.IN.equals(direction)) {
			View v = LayoutInflater.from(this.activity).inflate(R.layout.toktv_view_chat_cell_group_in_bodycontainer, this, false);
			
			avatarView = (AvatarView)v.findViewById(R.id.toktv_avatar);
			displayNameView = (UserDisplayNameView)v.findViewById(R.id.toktv_displayname);
			contentContainer = (LinearLayout)v.findViewById(R.id.toktv_bodycontainer);
			
			addView(v, v.getLayoutParams());
		}
		
		// This virtual call runs before any subclass field initializer. Subclass fields assigned
		// here must therefore have no initializer, or the initializer would overwrite them after
		// this constructor returns.
		addContentViews(contentContainer);
		
		View v = LayoutInflater.from(this.activity).inflate(R.layout.toktv_view_chat_cell_message_timestamp_delivery, this, false);
		
		timestampView = (TextView)v.findViewById(R.id.toktv_chat_cell_timestamp);
		deliveryView = (ImageView)v.findViewById(R.id.toktv_chat_cell_delivery);
		
		// The gravity is set on the timestamp view's params, and those params are used to add the
		// whole time-and-delivery row. The row lands in the same container as the content, under
		// it.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)timestampView.getLayoutParams();
		
		if (this.direction == Message.Direction.IN) {
			lp.gravity = Gravity.START;
		}
		else if (this.direction == Message.Direction.OUT) {
			lp.gravity = Gravity.END;
		}
		else if (this.direction == Message.Direction.STATUS) {
			lp.gravity = Gravity.CENTER;
		}
		
		contentContainer.addView(v, lp);
		
		// The bare view acts as a spacer: full width, with its height taken from the divider
		// dimension and rounded to whole pixels.
		View dview = new View(this.activity);
		addView(dview, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				Math.round(
						getResources().getDimension(R.dimen.toktv_chat_message_divider_height)
				)
		));
	}
	
	/**
	 * No avatar or display name is shown when the parameter is set to NULL.
	 */
	public void setUser(User user) {
		// This is a no-op unless the header views exist, that is, for incoming cells in group
		// mode.
		if (avatarView == null || displayNameView == null) {
			return;
		}
		
		if (user == null) {
			avatarView.setUser(null);
			displayNameView.setUser(null);
			
			avatarView.setVisibility(View.GONE);
			displayNameView.setVisibility(View.GONE);
		}
		else {
			avatarView.setUser(user);
			displayNameView.setUser(user);
			
			avatarView.setVisibility(View.VISIBLE);
			displayNameView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * A null date hides the status timestamp entirely. Otherwise it shows the relative label built
	 * by formatTimestamp.
	 */
	public void setStatusTime(Date statusTime) {
		if (statusTime == null) {
			statusTimestampView.setText("");
			statusTimestampView.setVisibility(View.GONE);
		}
		else {
			statusTimestampView.setText(formatTimestamp(statusTime));
			statusTimestampView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The per-message timestamp shows only the time of day, unlike the status timestamp.
	 */
	public void setTimestamp(Date time) {
		if (time == null) {
			timestampView.setText("");
			timestampView.setVisibility(View.GONE);
		}
		else {
			timestampView.setText(formatTime(time));
			timestampView.setVisibility(View.VISIBLE);
		}
	}
	
	public void clearTimestamp() {
		setTimestamp(null);
	}
	
	/**
	 * Passing NULL for either parameter hides the delivery marker.
	 */
	public void setDelivery(Message.Status localAck, Message.Delivery remoteAck) {
		// The cases are checked in order. Any local status other than OK shows the pending marker,
		// whatever the remote state. After that, OUT_NO_ACK shows the sent marker in the
		// foreground colour and OUT_DISPLAYED shows the same marker in the displayed colour. Any
		// other delivery value hides the marker.
		if (localAck == null || remoteAck == null) {
			deliveryView.setImageBitmap(null);
			deliveryView.reset();
			deliveryView.setVisibility(View.GONE);
		}
		else if (!Message.Status.OK.equals(localAck)) {
			deliveryView.setImageResource(R.drawable.toktv_chat_marker_pending);
			deliveryView.setTokTvColorFilter(
					ColorResolver.getColor(this.getContext(), R.color.toktv_chat_fg)
			);
			deliveryView.setVisibility(View.VISIBLE);
		}
		else if (Message.Delivery.OUT_NO_ACK.equals(remoteAck)) {
			deliveryView.setImageResource(R.drawable.toktv_chat_marker_sent);
			deliveryView.setTokTvColorFilter(
					ColorResolver.getColor(this.getContext(), R.color.toktv_chat_fg)
			);
			deliveryView.setVisibility(View.VISIBLE);
		}
		else if (Message.Delivery.OUT_DISPLAYED.equals(remoteAck)) {
			deliveryView.setImageResource(R.drawable.toktv_chat_marker_sent);
			deliveryView.setTokTvColorFilter(
					ColorResolver.getColor(this.getContext(), R.color.toktv_chat_marker_displayed)
			);
			deliveryView.setVisibility(View.VISIBLE);
		}
		else {
			deliveryView.setImageBitmap(null);
			deliveryView.reset();
			deliveryView.setVisibility(View.GONE);
		}
	}
	
	public void clearDelivery() {
		setDelivery(null, null);
	}
	
	/**
	 * Chat and message are stored before bindContent so the subclass can read them. A displayed
	 * marker is sent on every bind, including repeat binds of the same message.
	 */
	public final void bind(Chat chat, Message message) {
		this.chat = chat;
		this.message = message;
		
		bindContent();
		
		ChatManager.sendDisplayedMarker(this.activity, this.message);
	}
	
	@Override
	protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    }
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clearing the user on detach releases the header views' hold on the user. unbindContent
		// then lets subclasses drop listeners they registered in bindContent.
		if (avatarView != null) {
			avatarView.setUser(null);
		}
		if (displayNameView != null) {
			displayNameView.setUser(null);
		}
		unbindContent();
	}
	
	/**
	 * The label is relative to local midnight today (r0). Example: now is Wednesday 15:00 and d is
	 * Monday 10:00. d is earlier than Tuesday midnight (r0 minus 24 hours) but within seven days
	 * of r0, so the result is the weekday name followed by the time, e.g. "Monday, 10:00".
	 */
	private String formatTimestamp(Date d) {
		String ts_time = DateFormat.getTimeFormat(this.activity).format(d);
		long ts_now = System.currentTimeMillis();
		
		long ts_date = d.getTime();
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(ts_now);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// cal keeps today's year after being moved to midnight, so it is reused below for the
		// same-year check.
		long r0 = cal.getTimeInMillis();
		
		if (ts_date >= r0) {
			// Today
			return this.activity.getString(R.string.toktv_today) + ", " + ts_time;
		}
		else if (ts_date >= r0 - 86400000) {
			// yesterday
			return this.activity.getString(R.string.toktv_yesterday) + ", " + ts_time;
		}
		else if (ts_date >= r0 - 604800000) {
			// within the last week
			return DateFormat.format("EEEE", d) + ", " + ts_time;
		}
		else {
			// Dates more than a week before today's midnight show day and month when they fall in
			// the current calendar year. Otherwise the code falls through to the locale's medium
			// date format, which includes the year.
			Calendar cal2 = Calendar.getInstance();
			cal2.setTimeInMillis(ts_date);
			
			if (cal2.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
				return DateFormat.format("dd MMMM", d) + ", " + ts_time;
			}
		}
		
		return DateFormat.getMediumDateFormat(this.activity).format(d) + ", " + ts_time;
	}
	
	private String formatTime(Date d) {
		return DateFormat.getTimeFormat(this.activity).format(d);
	}
	
	protected abstract void addContentViews(LinearLayout contentContainer);
	protected abstract void bindContent();
	protected abstract void unbindContent();
	
	private static int backgroundColorFor(Context ctx, Message.Direction direction) {
		switch (direction) {
		case IN:
			return getColor2(ctx, R.color.toktv_chat_in_bg);
		case OUT:
			return getColor2(ctx, R.color.toktv_chat_out_bg);
		case STATUS:
			return Color.TRANSPARENT;
		}
		
		// This is reached only if Direction gains a value that no case covers.
		throw new RuntimeException("Unhandled Message.Direction value: " + direction);
	}
	
	private static int errorColorFor(Context ctx, Message.Direction direction) {
		switch (direction) {
		case IN:
			return getColor2(ctx, R.color.toktv_chat_in_bg);
		case OUT:
			return getColor2(ctx, R.color.toktv_chat_fg_error);
		case STATUS:
			return Color.TRANSPARENT;
		}
		
		throw new RuntimeException("Unhandled Message.Direction value: " + direction);
	}
	
	private static int textColorFor(Context ctx, Message.Direction direction) {
		switch (direction) {
		case IN:
			return getColor2(ctx, R.color.toktv_chat_in_fg);
		case OUT:
			return getColor2(ctx, R.color.toktv_chat_out_fg);
		case STATUS:
			return Color.TRANSPARENT;
		}
		
		throw new RuntimeException("Unhandled Message.Direction value: " + direction);
	}
	
	private static int linkColorFor(Context ctx, Message.Direction direction) {
		switch (direction) {
		case IN:
			return getColor2(ctx, R.color.toktv_chat_in_fg_link);
		case OUT:
			return getColor2(ctx, R.color.toktv_chat_out_fg_link);
		case STATUS:
			return Color.TRANSPARENT;
		}
		
		throw new RuntimeException("Unhandled Message.Direction value: " + direction);
	}
	
	/**
	 * Any type not listed falls back to a text cell. Every subclass receives the same direction
	 * and group flag.
	 */
	public static ChatCell createCell(Activity ctx, Message.Direction direction, Message.Type type, boolean group) {
		switch (type) {
		case STATUS:
			return new ChatStatusCell(ctx, direction, group);
		case TEXT:
			return new ChatTextCell(ctx, direction, group);
		case PICTURE:
			return new ChatCell_Picture(ctx, direction, group);
		case SOUND:
			return new ChatSoundCell(ctx, direction, group);
		case AUDIO:
			return new ChatCell_Audio(ctx, direction, group);
		}
		
		return new ChatTextCell(ctx, direction, group);
	}
	
	@SuppressWarnings("deprecation")
	private static int getColor2(Context ctx, int resId) {
		// API 23 and later use the overload that takes a theme, passing null. Older versions fall
		// back to the deprecated single-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return ctx.getResources().getColor(resId, null);
		}
		else {
			return ctx.getResources().getColor(resId);
		}
	}
}
