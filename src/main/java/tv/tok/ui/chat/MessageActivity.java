/*
 * Shows details for one chat message, chosen by the "messageId" intent extra: the message drawn as
 * a chat cell, followed by sections of timestamps and read markers. onMessageChanged builds the
 * screen from ChatManager in onCreate and rebuilds it on each change notification received between
 * onStart and onStop. Incoming or failed messages get a single timestamp section. Outgoing
 * messages get a "sent" marker plus a list of DISPLAYED markers, which a cursor loader feeds to
 * MessageSectionAdapter. In group chats that list shows each reader's avatar, name and time in its
 * own section, hidden while empty; in one-to-one chats it shows delivery-marker rows under the
 * sent row.
 */
package tv.tok.ui.chat;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Date;

import tv.tok.AppGlobals;
import tv.tok.R;
import tv.tok.ToolbarActivity;
import tv.tok.chat.Chat;
import tv.tok.chat.ChatManager;
import tv.tok.chat.Message;
import tv.tok.chat.MessageMarker;
import tv.tok.user.User;
import tv.tok.util.ColorResolver;
import tv.tok.view.AvatarView;
import tv.tok.view.ImageView;
import tv.tok.view.TextView;
import tv.tok.view.UserDisplayNameView;

public class MessageActivity extends ToolbarActivity implements LoaderManager.LoaderCallbacks<Cursor>, ChatManager.MessageListener {

    /**
     * Set to -1 when the intent lacks the extra, and onCreate finishes the activity in that case.
     */
    private int messageId;
    /**
     * Set on every rebuild. The adapter reads it in getItemViewType, so it chooses the row kind
     * for all rows.
     */
    private boolean isGroupChat;

    private FrameLayout contentContainer;
    private LinearLayout sectionsContainer;
    /**
     * Non-null only for outgoing, non-error group messages; the loader callbacks show or hide it
     * by marker count.
     */
    private LinearLayout readersSection;

    private MessageSectionAdapter adapter;

    public MessageActivity() {
        super(R.layout.toktv_activity_chat_message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onStart and onStop repeat the isRecreating check, so listener registration and removal
        // are skipped together.
        if (isRecreating() || isFinishing())
            return;

        messageId = getIntent().getIntExtra("messageId", -1);
        if (messageId == -1) {
            Log.e(AppGlobals.chatLogTag, "MessageActivity launched without messageId parameter");

            Toast.makeText(this, R.string.toktv_toast_general_error, Toast.LENGTH_LONG).show();

            finish();

            return;
        }

        contentContainer = (FrameLayout) findViewById(R.id.toktv_chat_message_contents);
        sectionsContainer = (LinearLayout) findViewById(R.id.toktv_chat_message_sections);

        adapter = new MessageSectionAdapter();

        setHomeUp(true);
        setTitleRes(R.string.toktv_chat_messageinfo_title);

        // Builds the screen before onStart registers the change listener and starts the markers
        // loader.
        onMessageChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (isRecreating())
            return;

        // Paired with the removal in onStop, so change notifications arrive only while the
        // activity is started.
        ChatManager.addMessageListener(messageId, this);

        // initLoader reuses an existing loader with id 0 instead of creating a new one, so later
        // starts keep the same markers query.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (isRecreating())
            return;

        ChatManager.removeMessageListener(messageId, this);
    }

    /**
     * Rebuilds from scratch: it empties both containers, then re-reads the message and its chat.
     * The single adapter is attached to the new list and keeps its current cursor, so rows
     * reappear without waiting for the loader.
     */
    @Override
    public void onMessageChanged() {
        if (contentContainer.getChildCount() > 0)
            contentContainer.removeAllViews();

        if (sectionsContainer.getChildCount() > 0)
            sectionsContainer.removeAllViews();

        Message message = ChatManager.getMessage(this, messageId);
        if (message == null) {
            Log.e(AppGlobals.chatLogTag, "MessageActivity launched with invalid messageId parameter (" + messageId + ")");

            Toast.makeText(this, R.string.toktv_toast_general_error, Toast.LENGTH_LONG).show();

            finish();

            return;
        }

        Chat chat = ChatManager.getChat(this, message.getChatId());
        if (chat == null) {
            Log.e(AppGlobals.chatLogTag, "MessageActivity launched with invalid messageId parameter (" + messageId + "), chat not found (" + message.getChatId() + ")");

            Toast.makeText(this, R.string.toktv_toast_general_error, Toast.LENGTH_LONG).show();

            finish();

            return;
        }

        isGroupChat = Chat.Type.GROUP.equals(chat.getType());

        Message.Status status = message.getStatus();
        Message.Direction direction = message.getDirection();

        ChatCell cell = ChatCell.createCell(this, message.getDirection(), message.getType(), isGroupChat);
        cell.bind(chat, message);
        cell.setStatusTime(message.getDate());

        contentContainer.addView(cell);

        // Cleared so that a rebuild into a layout without a readers section leaves the loader
        // callbacks nothing to toggle.
        readersSection = null;

        // A failed outgoing message is shown like an incoming one: only a plain timestamp section,
        // with the cell's own timestamp and delivery indicator removed.
        if (!Message.Direction.OUT.equals(direction) || Message.Status.ERROR.equals(status)) {
            // show incoming message timestamp

            cell.clearTimestamp();
            cell.clearDelivery();

            TimestampView timestamp = new TimestampView(this);
            timestamp.showDate(message.getDate());

            LinearLayout section = inflateSection();
            section.addView(timestamp);

            sectionsContainer.addView(section);
        } else {
            // show outgoing message details

            cell.setTimestamp(message.getDate());
            // Only outgoing messages that did not fail show the cell's timestamp and delivery
            // state.
            cell.setDelivery(message.getStatus(), message.getDelivery());

            DeliveryMarkerView sent = new DeliveryMarkerView(this);
            sent.hideSeparator();
            sent.setIcon(R.drawable.toktv_chat_marker_sent);
            sent.setTint(R.color.toktv_chat_fg);
            sent.setText(R.string.toktv_chat_message_marker_sent);
            sent.showDate(message.getDate());

            // Group chats put the sent marker and the readers in separate sections, and the
            // readers section has its own "displayed by" header. One-to-one chats put the list
            // inside the sent section with no header. Because readersSection stays null there, the
            // list is never hidden by the count.
            if (isGroupChat) {
                LinearLayout sentSection = inflateSection();
                sentSection.addView(sent);
                sectionsContainer.addView(sentSection);

                readersSection = inflateSection();

                DeliveryMarkerView readersTitle = new DeliveryMarkerView(this);
                readersTitle.hideSeparator();
                readersTitle.setIcon(R.drawable.toktv_chat_marker_sent);
                readersTitle.setTint(R.color.toktv_chat_marker_displayed);
                readersTitle.setText(R.string.toktv_chat_message_marker_displayed_by);

                readersSection.addView(readersTitle);

                RecyclerView readersList = new RecyclerView(this);
                readersList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                readersList.setAdapter(adapter);

                readersSection.addView(readersList);

                sectionsContainer.addView(readersSection);
            } else {
                RecyclerView readersList = new RecyclerView(this);
                readersList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                readersList.setAdapter(adapter);

                LinearLayout sentSection = inflateSection();
                sentSection.addView(sent);
                sentSection.addView(readersList);

                sectionsContainer.addView(sentSection);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only DISPLAYED markers for this message are queried, which matches the one case handled
        // in onBindViewHolder.
        return ChatManager.getMarkersLoader(this, messageId, MessageMarker.Type.DISPLAYED);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);

        // In group chats the whole readers section, header included, disappears when nobody has
        // displayed the message.
        if (readersSection != null)
            readersSection.setVisibility(data.getCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // The adapter drops its cursor when the loader resets.
        adapter.swapCursor(null);

        if (readersSection != null)
            readersSection.setVisibility(View.GONE);
    }

    /**
     * Passes sectionsContainer only for layout parameters and does not attach the section (false),
     * so each caller adds it where it belongs.
     */
    private LinearLayout inflateSection() {
        return (LinearLayout) getLayoutInflater().inflate(R.layout.toktv_activity_chat_message_section, sectionsContainer, false);
    }

    /**
     * One adapter instance outlives the RecyclerViews that onMessageChanged recreates, and it
     * follows the markers cursor through a DataSetObserver.
     */
    private class MessageSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final CursorObserver observer = new CursorObserver();

        /**
         * False when no cursor is set or after the cursor is invalidated, so getItemCount returns
         * 0 instead of reading an unusable cursor.
         */
        private boolean hasData;
        private Cursor cursor;

        /**
         * Detaches the observer from the previous cursor before switching but does not close that
         * cursor. A null argument empties the list.
         */
        public void swapCursor(Cursor cursor) {
            if (this.cursor != null) {
                this.cursor.unregisterDataSetObserver(observer);
                this.cursor = null;
            }

            this.cursor = cursor;

            if (this.cursor != null) {
                hasData = true;
                this.cursor.registerDataSetObserver(observer);
            } else {
                hasData = false;
            }

            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            if (hasData) {
                return cursor.getCount();
            } else {
                return 0;
            }
        }

        /**
         * Every row has the same type, taken from the outer isGroupChat: 2 gives user rows in
         * group chats, and 1 gives delivery-marker rows otherwise.
         */
        @Override
        public int getItemViewType(int position) {
            if (isGroupChat) {
                return 2;
            } else {
                return 1;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new DeliveryMarkerHolder(new DeliveryMarkerView(parent.getContext()));
            } else if (viewType == 2) {
                return new UserMarkerHolder(new UserMarkerView(parent.getContext()));
            }

            // getItemViewType returns only 1 or 2.
            throw new RuntimeException("unexpected view type: " + viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Rows map one-to-one onto cursor rows, and the marker is read from the row at that
            // position.
            cursor.moveToPosition(position);

            MessageMarker marker = ChatManager.markerFromCursor(cursor);
            if (holder instanceof DeliveryMarkerHolder) {
                DeliveryMarkerView view = ((DeliveryMarkerHolder) holder).view;
                // Holders are recycled, so the view is cleared first. A marker type other than
                // DISPLAYED would leave the row blank.
                view.reset();

                switch (marker.getType()) {
                    case DISPLAYED: {
                        view.setIcon(R.drawable.toktv_chat_marker_sent);
                        view.setTint(R.color.toktv_chat_marker_displayed);
                        view.setText(R.string.toktv_chat_message_marker_displayed);
                        view.showDate(marker.getTimestamp());
                        break;
                    }
                }
            } else if (holder instanceof UserMarkerHolder) {
                UserMarkerView view = ((UserMarkerHolder) holder).view;
                // Clears the previous reader before binding, which matters for recycled holders.
                view.clear();
                view.bindUser(marker.getUser());
                view.showDate(marker.getTimestamp());
            }
        }

        private class DeliveryMarkerHolder extends RecyclerView.ViewHolder {

            private DeliveryMarkerView view;

            private DeliveryMarkerHolder(DeliveryMarkerView view) {
                super(view);

                this.view = view;
            }

        }

        private class UserMarkerHolder extends RecyclerView.ViewHolder {

            private UserMarkerView view;

            private UserMarkerHolder(UserMarkerView view) {
                super(view);

                this.view = view;
            }

        }

        /**
         * onChanged sets hasData back to true, for example when an invalidated cursor gets fresh
         * data. Both events redraw the whole list.
         */
        private class CursorObserver extends DataSetObserver {

            @Override
            public void onChanged() {
                super.onChanged();

                hasData = true;

                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();

                hasData = false;

                notifyDataSetChanged();
            }

        }

    }

    /**
     * Date and time use android.text.format.DateFormat, so they follow the device locale and the
     * user's 12/24-hour setting.
     */
    private static class TimestampView extends FrameLayout {

        private TextView dateView;
        private TextView timeView;

        private TimestampView(Context context) {
            super(context);

            LayoutInflater.from(context).inflate(R.layout.toktv_activity_chat_message__item_timestamp, this, true);

            dateView = (TextView) findViewById(R.id.toktv_date);
            timeView = (TextView) findViewById(R.id.toktv_time);
        }

        private void showDate(Date date) {
            Context context = getContext();

            dateView.setText(DateFormat.getDateFormat(context).format(date));
            timeView.setText(DateFormat.getTimeFormat(context).format(date));
        }

    }

    /**
     * Serves both as the "sent" and "displayed by" headers and as the one-to-one DISPLAYED rows in
     * the list.
     */
    private static class DeliveryMarkerView extends FrameLayout {

        private View separator;
        private ImageView iconView;
        private TextView textView;
        private TextView dateView;
        private TextView timeView;

        private DeliveryMarkerView(Context context) {
            super(context);

            LayoutInflater.from(context).inflate(R.layout.toktv_activity_chat_message__item_delivery_marker, this, true);

            separator = findViewById(R.id.toktv_separator);
            iconView = (ImageView) findViewById(R.id.toktv_image);
            textView = (TextView) findViewById(R.id.toktv_text);
            dateView = (TextView) findViewById(R.id.toktv_date);
            timeView = (TextView) findViewById(R.id.toktv_time);
        }

        /**
         * Restores the separator, which hideSeparator removes, and clears the icon, tint and all
         * text before a recycled row is bound again.
         */
        private void reset() {
            separator.setVisibility(View.VISIBLE);
            iconView.setImageBitmap(null);
            iconView.clearTokTvColorFilter();
            textView.setText("");
            dateView.setText("");
            timeView.setText("");
        }

        private void hideSeparator() {
            separator.setVisibility(View.GONE);
        }

        private void setIcon(int resId) {
            iconView.setImageResource(resId);
        }

        /**
         * Takes a color resource id, which ColorResolver turns into a color value before the tint
         * is applied.
         */
        private void setTint(int colorId) {
            iconView.setTokTvColorFilter(ColorResolver.getColor(getContext(), colorId));
        }

        private void setText(int resId) {
            textView.setText(resId);
        }

        private void showDate(Date date) {
            Context context = getContext();

            dateView.setText(DateFormat.getDateFormat(context).format(date));
            timeView.setText(DateFormat.getTimeFormat(context).format(date));
        }

    }

    /**
     * Group-chat reader row showing the user's avatar, display name, and date and time.
     */
    private static class UserMarkerView extends FrameLayout {

        private AvatarView avatarView;
        private UserDisplayNameView nameView;
        private TextView dateView;
        private TextView timeView;

        private UserMarkerView(Context context) {
            super(context);

            LayoutInflater.from(context).inflate(R.layout.toktv_activity_chat_message__item_user_marker, this, true);

            avatarView = (AvatarView) findViewById(R.id.toktv_user_avatar);
            nameView = (UserDisplayNameView) findViewById(R.id.toktv_user_displayname);
            dateView = (TextView) findViewById(R.id.toktv_date);
            timeView = (TextView) findViewById(R.id.toktv_time);
        }

        private void clear() {
            avatarView.setUser(null);
            nameView.setUser(null);
            dateView.setText("");
            timeView.setText("");
        }

        private void bindUser(User user) {
            avatarView.setUser(user);
            nameView.setUser(user);
        }

        private void showDate(Date date) {
            Context context = getContext();

            dateView.setText(DateFormat.getDateFormat(context).format(date));
            timeView.setText(DateFormat.getTimeFormat(context).format(date));
        }

    }

}
