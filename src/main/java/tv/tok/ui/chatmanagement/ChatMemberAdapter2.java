/*
 * Shows group chat members from a cursor in a RecyclerView, one row per cursor row with an avatar
 * and display name. swapCursor hands over the cursor and registers an observer on it, so content
 * changes or invalidation refresh the list. The hasCursor flag is set by swapCursor and flipped by
 * the observer callbacks, and it decides whether getItemCount reads the cursor. Each bind moves
 * the cursor to the row position and builds the member with ChatManager.memberFromCursor.
 */
package tv.tok.ui.chatmanagement;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.tok.R;
import tv.tok.chat.ChatManager;
import tv.tok.chat.GroupChatMember;
import tv.tok.user.User;
import tv.tok.view.AvatarView;
import tv.tok.view.UserDisplayNameView;

class ChatMemberAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One observer instance is reused for every cursor, so the same object can be unregistered
     * from the old cursor before it is registered on the new one.
     */
    private final CursorChangeObserver cursorObserver = new CursorChangeObserver();

    private Cursor cursor;

    /**
     * False when no cursor is set or after the cursor reports invalidation.
     */
    private boolean hasCursor;

    public void swapCursor(Cursor cursor) {
        // Detaching from the previous cursor stops its notifications from refreshing this adapter
        // after replacement; the old cursor is not closed here.
        if (this.cursor != null) {
            this.cursor.unregisterDataSetObserver(cursorObserver);
            this.cursor = null;
        }
        this.cursor = cursor;
        if (this.cursor != null) {
            hasCursor = true;
            this.cursor.registerDataSetObserver(cursorObserver);
        } else {
            hasCursor = false;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // Example: a cursor with 5 members gives 5 rows, and after onInvalidated it gives 0 even
        // though the cursor field is still set.
        return hasCursor ? cursor.getCount() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View root = inflater.inflate(R.layout.toktv_activity_groupchat_options__item_member, parent, false);
        return new MemberViewHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        cursor.moveToPosition(position);
        final GroupChatMember member = ChatManager.memberFromCursor(cursor);
        final MemberViewHolder h = (MemberViewHolder) holder;
        final User user = member.getUser();
        h.avatarView.setUser(user);
        h.displayNameView.setUser(user);
    }

    private class CursorChangeObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            hasCursor = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            hasCursor = false;
            notifyDataSetChanged();
        }
    }

    private class MemberViewHolder extends RecyclerView.ViewHolder {

        AvatarView avatarView;

        UserDisplayNameView displayNameView;
        
        MemberViewHolder(View itemView) {
            super(itemView);
            avatarView = (AvatarView) itemView.findViewById(R.id.toktv_avatar);
            displayNameView = (UserDisplayNameView) itemView.findViewById(R.id.toktv_displayname);
        }
    }
}
