package tv.tok.ui.chatmanagement;

import android.database.Cursor;

import tv.tok.user.User;

/**
 * Friend picker list for a group chat: the friend list of the new chat screen, with the names the
 * group screens use.
 */
class ChatMemberAdapter extends FriendListAdapter implements FriendListAdapter.FriendClickListener {

    private Listener listener;

    ChatMemberAdapter() {
        super.setListener(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Passing null empties the list.
     */
    public void swapCursor(Cursor cursor) {
        setCursor(cursor);
    }

    @Override
    public void onFriendClick(User friend) {
        if (listener != null) {
            listener.onUserSelected(friend);
        }
    }

    public interface Listener {

        void onUserSelected(User user);
    }
}
