/*
 * Shows friends from a cursor with a checkmark per row, keeping the selected users in a list held
 * apart from the cursor. A tap toggles selection only after the listener approves through
 * canSelect or canDeselect. addSelectedUser and removeSelectedUser change the selection directly,
 * without asking the listener, and redraw the whole list. Rows without a user are hidden, and the
 * first row hides its divider.
 */
package tv.tok.ui.chatmanagement;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import tv.tok.R;
import tv.tok.user.User;
import tv.tok.user.UserManager;
import tv.tok.view.AvatarView;
import tv.tok.view.UserDisplayNameView;

class SelectableMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Lookups use List.contains and remove, so they depend on User equality. Adding the same user
     * twice stores two entries, and one removeSelectedUser call removes only one of them.
     */
    private final List<User> selectedUsers = new ArrayList<>();

    private Cursor cursor;

    private MemberSelectionListener listener;

    public void setListener(MemberSelectionListener listener) {
        this.listener = listener;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    public void addSelectedUser(User user) {
        selectedUsers.add(user);
        notifyDataSetChanged();
    }

    public void removeSelectedUser(User user) {
        selectedUsers.remove(user);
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
        final View root = inflater.inflate(R.layout.toktv_activity_newgroupchat_members__item_friend, parent, false);
        return new SelectableMemberViewHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SelectableMemberViewHolder h = (SelectableMemberViewHolder) holder;

        cursor.moveToPosition(position);
        final User friend = UserManager.userFromCursor(cursor);
        if (friend == null) {
            // Hidden rows keep their position; visibility is set back below because holders are
            // recycled.
            h.rootView.setVisibility(View.GONE);
            return;
        }
        h.rootView.setVisibility(View.VISIBLE);

        if (position > 0) {
            h.dividerView.setVisibility(View.VISIBLE);
        } else {
            h.dividerView.setVisibility(View.GONE);
        }

        h.avatarView.setUser(friend);
        h.displayNameView.setUser(friend);

        // The checkmark is set from the selection list on every bind, so a recycled holder never
        // keeps another row's checkmark. INVISIBLE keeps the checkmark's space, so the row layout
        // does not shift when toggled.
        h.checkmarkView.setVisibility(selectedUsers.contains(friend) ? View.VISIBLE : View.INVISIBLE);

        h.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection is read at click time, not bind time, so a change made after binding
                // is respected.
                final boolean alreadySelected = selectedUsers.contains(friend);
                if (alreadySelected) {
                    // With no listener this is false, so no row can be selected or deselected by
                    // tapping.
                    boolean canDeselect = listener != null && listener.canDeselect(friend);
                    if (canDeselect) {
                        selectedUsers.remove(friend);
                        // Only this holder's checkmark is updated instead of notifying the
                        // adapter, so the tap does not trigger a full rebind.
                        h.checkmarkView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    boolean canSelect = listener != null && listener.canSelect(friend);
                    if (canSelect) {
                        selectedUsers.add(friend);
                        h.checkmarkView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private class SelectableMemberViewHolder extends RecyclerView.ViewHolder {

        public View rootView;

        public View dividerView;

        public AvatarView avatarView;

        public UserDisplayNameView displayNameView;

        public View checkmarkView;

        public SelectableMemberViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            dividerView = rootView.findViewById(R.id.toktv_divider);
            avatarView = (AvatarView) rootView.findViewById(R.id.toktv_avatar);
            displayNameView = (UserDisplayNameView) rootView.findViewById(R.id.toktv_displayname);
            checkmarkView = rootView.findViewById(R.id.toktv_selected);
            // Starts hidden until onBindViewHolder sets the real state for the row.
            checkmarkView.setVisibility(View.INVISIBLE);
        }
    }

    public interface MemberSelectionListener {

        /**
         * Return true if the user is allowed to select this friend.
         *
         * @param user the friend to be selected
         * @return true if it should be allowed
         */
        boolean canSelect(User user);

        /**
         * Return true if the user is allowed to deselect this friend.
         *
         * @param user the friend to be deselected
         * @return true if it should be allowed
         */
        boolean canDeselect(User user);
    }
}
