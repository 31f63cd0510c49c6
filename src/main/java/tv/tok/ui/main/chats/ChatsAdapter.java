package tv.tok.ui.main.chats;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;

import tv.tok.R;
import tv.tok.chat.Chat;
import tv.tok.chat.ChatManager;
import tv.tok.chat.ChatStatusMessage;
import tv.tok.chat.Message;
import tv.tok.view.AvatarView;
import tv.tok.view.InitialsView;

/**
 * Rows of the chats list, from a ChatManager chats cursor: picture, name or subject, the last
 * message, its relative time and the unread count.
 */
class ChatsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnChatClickListener {
        void onChatSelected(Chat chat);
    }

    /**
     * Relative times ("5 minutes ago") are redrawn once a minute while updates run.
     */
    private static final long TIMESTAMP_UPDATE_MS = DateUtils.MINUTE_IN_MILLIS;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final FragmentActivity activity;
    private OnChatClickListener listener;
    private Cursor cursor;

    private final Runnable timestampUpdater = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
            handler.postDelayed(this, TIMESTAMP_UPDATE_MS);
        }
    };

    ChatsAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setChatClickListener(OnChatClickListener listener) {
        this.listener = listener;
    }

    /**
     * Does not close the previous cursor; the loader owns it. Null empties the list.
     */
    public void swapCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    public void startTimestampUpdates() {
        handler.removeCallbacks(timestampUpdater);
        handler.postDelayed(timestampUpdater, TIMESTAMP_UPDATE_MS);
    }

    public void stopTimestampUpdates() {
        handler.removeCallbacks(timestampUpdater);
    }

    @Override
    public int getItemCount() {
        return cursor != null ? cursor.getCount() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChatViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.toktv_activity_main_fragment_chats__item_chat, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        cursor.moveToPosition(position);
        final Chat chat = ChatManager.chatFromCursor(cursor);
        ChatViewHolder h = (ChatViewHolder) holder;

        h.divider.setVisibility(position > 0 ? View.VISIBLE : View.GONE);

        // A private chat shows the partner's avatar, a group chat the initials of its subject.
        if (Chat.Type.GROUP.equals(chat.getType())) {
            String subject = chat.getGroupSubject() != null ? chat.getGroupSubject() : "";
            h.avatar.setUser(null);
            h.avatar.setVisibility(View.GONE);
            h.initials.setInitialsFrom(subject);
            h.initials.setVisibility(View.VISIBLE);
            h.displayName.setText(subject);
        } else {
            h.initials.setVisibility(View.GONE);
            h.avatar.setVisibility(View.VISIBLE);
            h.avatar.setUser(chat.getUser());
            h.displayName.setText(chat.getUser() != null ? chat.getUser().getDisplayNameLong() : "");
        }

        Message last = ChatManager.getLastMessage(activity, chat.getId());
        h.message.setText(last != null ? previewOf(last) : "");

        Date time = chat.getLastMessageTimestamp() != null ? chat.getLastMessageTimestamp() : chat.getTimestamp();
        h.timestamp.setText(time != null ? DateUtils.getRelativeTimeSpanString(time.getTime(),
                System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS) : "");

        int unread = chat.getUnread();
        h.badge.setText(unread > 0 ? String.valueOf(unread) : "");
        h.badge.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);

        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChatSelected(chat);
                }
            }
        });
    }

    /**
     * One line for the last message: its text, the sound's name, the status sentence, or a label
     * for a picture or voice message.
     */
    private CharSequence previewOf(Message message) {
        Message.Content content = message.getContent();
        switch (message.getType()) {
            case TEXT:
                return ((Message.Content.TextContent) content).getText();
            case SOUND:
                return ((Message.Content.SoundContent) content).getName();
            case STATUS:
                return ChatStatusMessage.render(activity, (Message.Content.Status) content);
            case PICTURE:
                return activity.getString(R.string.toktv_chats_preview_picture);
            case AUDIO:
                return activity.getString(R.string.toktv_chats_preview_audio);
            default:
                return "";
        }
    }

    private static class ChatViewHolder extends RecyclerView.ViewHolder {
        View divider;
        AvatarView avatar;
        InitialsView initials;
        TextView displayName;
        TextView message;
        TextView timestamp;
        TextView badge;

        ChatViewHolder(View root) {
            super(root);
            divider = root.findViewById(R.id.toktv_divider);
            avatar = (AvatarView) root.findViewById(R.id.toktv_avatar);
            initials = (InitialsView) root.findViewById(R.id.toktv_initials);
            displayName = (TextView) root.findViewById(R.id.toktv_displayname);
            message = (TextView) root.findViewById(R.id.toktv_message);
            timestamp = (TextView) root.findViewById(R.id.toktv_timestamp);
            badge = (TextView) root.findViewById(R.id.toktv_badge);
        }
    }
}
