/*
 * Displays a list of users with an avatar and display name per row and no click handling. setUsers
 * copies the given list into the adapter's own list and redraws everything, so later changes to
 * the caller's list show only after setUsers is called again.
 */
package tv.tok.ui.chatmanagement;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import tv.tok.R;
import tv.tok.user.User;
import tv.tok.view.AvatarView;
import tv.tok.view.UserDisplayNameView;

class SubjectMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Final, so it is cleared and refilled in place rather than replaced.
     */
    private final List<User> users = new ArrayList<>();

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Sets the users for the adapter.
     * @param users either a list of Users (warning: the list will be copied),
     *              or null.
     */
    public void setUsers(List<User> users) {
        this.users.clear();
        // Passing null leaves the list empty, the same as passing an empty list.
        if (users != null) {
            this.users.addAll(users);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View root = inflater.inflate(R.layout.toktv_activity_newgroupchat_subject__item_member, parent, false);
        return new SubjectMemberViewHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions index directly into the copied list that getItemCount sizes, so they stay in
        // range until the next setUsers.
        final User user = users.get(position);
        final SubjectMemberViewHolder h = (SubjectMemberViewHolder) holder;
        h.avatarView.setUser(user);
        h.displayNameView.setUser(user);
    }

    private class SubjectMemberViewHolder extends RecyclerView.ViewHolder {

        public AvatarView avatarView;

        public UserDisplayNameView displayNameView;

        public SubjectMemberViewHolder(View view) {
            super(view);
            avatarView = (AvatarView) view.findViewById(R.id.toktv_avatar);
            displayNameView = (UserDisplayNameView) view.findViewById(R.id.toktv_displayname);
        }
    }
}
