/*
 * Cursor-backed list adapter that turns each chat message row into a ChatCell chosen by direction
 * and message type. Binding compares each message with the row before it to decide whether to show
 * a time header and the sender, then fills timestamp and delivery state according to direction and
 * status. A long press opens a dialog offering message details or deletion. Rows are reported as
 * not enabled, so the long press is the way to act on a message.
 */
package tv.tok.ui.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import tv.tok.R;
import tv.tok.chat.Chat;
import tv.tok.chat.ChatManager;
import tv.tok.chat.Message;
import tv.tok.user.User;
import tv.tok.util.OrientationIntents;

class MessageAdapter extends CursorAdapter {

    private Activity activity;
    private Chat chat;
    private boolean isGroup;

    MessageAdapter(Activity activity, Chat chat) {
        // Starts with no cursor; the flag registers a content observer on whichever cursor is set
        // later.
        super(activity, null, FLAG_REGISTER_CONTENT_OBSERVER);
        this.activity = activity;
        this.chat = chat;
        // Computed once; it is passed to every ChatCell so cells can lay out differently for group
        // chats.
        this.isGroup = Chat.Type.GROUP.equals(this.chat.getType());
    }

    @Override
    public int getViewTypeCount() {
        // One view type for every direction and type pair, the range that getItemViewType maps
        // into.
        return Message.Direction.values().length * Message.Type.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        Cursor cursor = getCursor();
        // An unreachable position throws, rather than returning a view type for the wrong row.
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        Message.Direction d = ChatManager.directionFromCursor(cursor);
        Message.Type t = ChatManager.typeFromCursor(cursor);
        // Index is (number of types) × direction ordinal + type ordinal, which is unique per pair
        // and below getViewTypeCount; with 3 types, direction ordinal 1 and type ordinal 2 give 5.
        return Message.Type.values().length * d.ordinal() + t.ordinal();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final Message.Direction dir = ChatManager.directionFromCursor(cursor);
        final Message.Type type = ChatManager.typeFromCursor(cursor);
        return ChatCell.createCell(activity, dir, type, isGroup);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ChatCell cell = (ChatCell) view;
        final Message message = ChatManager.messageFromCursor(cursor);
        final User u = message.getUser();
        final boolean isFirst = cursor.isFirst() ? true : false;

        final boolean showTime;
        final boolean showUser;
        if (!isFirst) {
            // check if time difference is at least 1 hour
            cursor.moveToPrevious();
            final Message prev = ChatManager.messageFromCursor(cursor);
            final long timeDiff = message.getDate().getTime() - prev.getDate().getTime();
            // One hour is 3,600,000 ms, so a 59-minute gap hides the time header and a 60-minute
            // gap shows it.
            showTime = timeDiff >= 1000 * 60 * 60;
            final boolean sameSender;
            // The sender counts as the same when both directions match and the previous user is
            // null or equal to this one; a change of direction always shows the user.
            if (prev.getDirection().equals(message.getDirection())) {
                if (prev.getUser() != null && !prev.getUser().equals(u)) {
                    sameSender = false;
                }
                else {
                    sameSender = true;
                }
            }
            else {
                sameSender = false;
            }

            showUser = !sameSender;

            cursor.moveToNext();
        }
        else {
            showTime = true;
            showUser = true;
        }
        cell.setStatusTime(showTime ? message.getDate() : null);

        // Only incoming messages get a sender; outgoing cells are always cleared.
        if (showUser && Message.Direction.IN.equals(message.getDirection())) {
            cell.setUser(u);
        }
        else {
            cell.setUser(null);
        }

        if (Message.Direction.IN.equals(message.getDirection())) {
            cell.setTimestamp(message.getDate());
            cell.clearDelivery();
        }
        else if (Message.Direction.OUT.equals(message.getDirection()) && !Message.Status.ERROR.equals(message.getStatus())) {
            cell.setTimestamp(message.getDate());
            cell.setDelivery(message.getStatus(), message.getDelivery());
        }
        else {
            cell.clearTimestamp();
            cell.clearDelivery();
        }

        // The cell may be recycled from another message, so its old content is unbound before the
        // new one is bound.
        cell.unbindContent();
        cell.bind(this.chat, message);
        cell.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showMessageOptions(message);
                return true;
            }
        });
    }

    /**
     * Item index 0 opens details and index 1 deletes the message from this chat; these indices
     * must match the order of the strings below.
     */
    protected void showMessageOptions(final Message message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(
                new ContextThemeWrapper(activity, R.style.TokTv_Dialog));
        dialog.setTitle(R.string.toktv_chat_message_option_title);
        dialog.setItems(new String[]{
                activity.getString(R.string.toktv_chat_message_option_details),
                activity.getString(R.string.toktv_chat_message_option_delete),
            }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    openMessageDetails(message);
                }
                else if (which == 1) {
                    ChatManager.deleteMessage(activity, chat, message);
                }
            }
        });
        dialog.show();
    }

    @Override
    public boolean isEnabled(int position) {
        // No row is enabled for list selection or item clicks; interaction goes only through the
        // cell's long-click listener.
        return false;
    }

    /**
     * Opens MessageActivity with the message id under the "messageId" extra, started through
     * OrientationIntents.
     */
    private void openMessageDetails(final Message message) {
        Intent intent = new Intent(activity, MessageActivity.class);
        intent.putExtra("messageId", message.getId());
        OrientationIntents.startWithOrientation(activity, intent);
    }
}
