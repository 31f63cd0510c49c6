/*
 * Lists friends from a cursor, one row per cursor row, and reports a tapped friend to a listener.
 * setCursor replaces the cursor and refreshes the whole list; no observer is registered, so the
 * list reflects cursor changes only when setCursor is called again. Rows that
 * UserManager.userFromCursor cannot turn into a user are hidden rather than removed, so the item
 * count always equals the cursor count.
 */
package tv.tok.ui.chatmanagement;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.tok.R;
import tv.tok.user.User;
import tv.tok.user.UserManager;
import tv.tok.view.AvatarView;
import tv.tok.view.UserDisplayNameView;

class FriendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private FriendClickListener listener;

    private Cursor cursor;

    public void setListener(FriendClickListener listener) {
        this.listener = listener;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // A null cursor yields an empty list.
        return cursor != null ? cursor.getCount() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View root = inflater.inflate(R.layout.toktv_activity_newchat__item_friend, parent, false);
        return new FriendViewHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final FriendViewHolder h = (FriendViewHolder) holder;

        cursor.moveToPosition(position);
        final User friend = UserManager.userFromCursor(cursor);
        // Hidden rows keep their position, and holders are recycled, so visibility is set back to
        // VISIBLE below for rows that do map to a user.
        if (friend == null) {
            h.rootView.setVisibility(View.GONE);
            return;
        }
        h.rootView.setVisibility(View.VISIBLE);

        // Only the first row hides its divider: for positions 0, 1 and 2, dividers show on 1 and
        // 2. A hidden row at position 0 still leaves row 1's divider visible.
        if (position > 0) {
            h.dividerView.setVisibility(View.VISIBLE);
        } else {
            h.dividerView.setVisibility(View.GONE);
        }

        h.avatarView.setUser(friend);
        h.displayNameView.setUser(friend);

        // Each bind creates a listener capturing this row's friend. The listener field is read at
        // click time, so a listener set after binding still gets clicks, and a null one ignores
        // them.
        h.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFriendClick(friend);
                }
            }
        });
    }

    private class FriendViewHolder extends RecyclerView.ViewHolder {

        public View rootView;

        public View dividerView;

        public AvatarView avatarView;

        public UserDisplayNameView displayNameView;

        public FriendViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            dividerView = rootView.findViewById(R.id.toktv_divider);
            avatarView = (AvatarView) rootView.findViewById(R.id.toktv_avatar);
            displayNameView = (UserDisplayNameView) rootView.findViewById(R.id.toktv_displayname);
        }
    }

    public interface FriendClickListener {

        void onFriendClick(User friend);
    }
}
