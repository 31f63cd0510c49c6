/*
 * Binds the rows of a friends cursor into a RecyclerView, one item per cursor position, turning
 * each row into a User through UserManager. Section headers come from comparing each friend with
 * the friend on the row above by friend status and online flag, so the cursor must be sorted by
 * those keys for each group to get exactly one header. At bind time the adapter works out which of
 * chat, call, add-to-call and removal are allowed, from the friend status, the TALK capability and
 * the current conference state. It stores these flags on the view holder, and the click handlers
 * check them again before forwarding to the FriendActionListener.
 */
package tv.tok.ui.main.friends;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.tok.AppGlobals;
import tv.tok.R;
import tv.tok.conference.ConferenceManager;
import tv.tok.user.User;
import tv.tok.user.UserManager;
import tv.tok.view.AvatarView;
import tv.tok.view.UserDisplayNameView;

class FriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Every bind repositions this one shared cursor, and nothing in this adapter closes it.
     */
    private Cursor cursor;
    /**
     * May be null. Every click handler checks it before forwarding, so clicks made before a
     * listener is set do nothing.
     */
    private FriendActionListener listener;

    public void setListener(FriendActionListener listener) {
        this.listener = listener;
    }

    /**
     * Replacing the cursor rebinds every row. Passing null makes getItemCount return 0, so the
     * list shows no rows.
     */
    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.cursor != null ? this.cursor.getCount() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FriendViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.toktv_activity_main_fragment_friends__item_friend, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final FriendViewHolder friendHolder = (FriendViewHolder) viewHolder;
        // Moves the shared cursor to this row. The moveToPrevious below depends on this starting
        // point to reach the row above.
        this.cursor.moveToPosition(position);
        final User friend = UserManager.userFromCursor(cursor);

        // A row that cannot be turned into a User stays at its adapter position but is hidden. Its
        // holder keeps the friend and flags from whatever was bound to it before.
        if (friend == null) {
            friendHolder.itemView.setVisibility(View.GONE);
            return;
        } else {
            friendHolder.friend = friend;
            friendHolder.itemView.setVisibility(View.VISIBLE);
        }

        final User previous;

        // Reads the row above to decide whether this row starts a new section. Row 0 has no row
        // above, so it always starts one. For example, rows [BOTH online, BOTH online, BOTH
        // offline] get headers at positions 0 and 2.
        if (position > 0) {
            this.cursor.moveToPrevious();
            previous = UserManager.userFromCursor(this.cursor);
        } else {
            previous = null;
        }

        // If the row above cannot be turned into a User, previous is also null and this row shows
        // a header.
        boolean isDifferentSection = previous == null ||
                previous.getFriendStatus() != friend.getFriendStatus() ||
                previous.getFriendOnline() != friend.getFriendOnline();

        if (isDifferentSection) {
            friendHolder.sectionContainer.setVisibility(View.VISIBLE);
            // The extra divider above a header appears only between sections, never above the
            // first section.
            if (position > 0) {
                friendHolder.sectionDivider.setVisibility(View.VISIBLE);
            } else {
                friendHolder.sectionDivider.setVisibility(View.GONE);
            }
            friendHolder.divider.setVisibility(View.GONE);
            // Mutual friends are split into available and away by their online flag. Every other
            // friend status gets the pending header.
            if (friend.getFriendStatus() == User.FriendStatus.BOTH) {
                if (friend.getFriendOnline()) {
                    friendHolder.sectionTitle.setText(R.string.toktv_friend_status_available);
                } else {
                    friendHolder.sectionTitle.setText(R.string.toktv_friend_status_away);
                }
            } else {
                friendHolder.sectionTitle.setText(R.string.toktv_friend_status_pending);
            }
        } else {
            friendHolder.sectionContainer.setVisibility(View.GONE);
            friendHolder.divider.setVisibility(View.VISIBLE);
        }

        boolean chatAllowed, callAllowed, addToCallAllowed, removeAllowed;

        // Only mutual friends get actions. For any other status all four flags stay false.
        if (friend.getFriendStatus() == User.FriendStatus.BOTH) {
            chatAllowed = true;
            callAllowed = AppGlobals.talkSupported && friend.hasCapability(User.Capability.TALK);
            // During a conference, a direct call is always disabled. Add-to-call is offered only
            // when this side initiated the conference, the friend is not in the invited list, and
            // fewer than three users are invited. For example, an initiator with 2 invitees and an
            // uninvited TALK-capable friend on a talk-supported build gets add-to-call. With 3
            // invitees, that friend gets neither action.
            if (ConferenceManager.isInConference()) {
                List<User> participants = new ArrayList<>();
                Collections.addAll(participants, ConferenceManager.getInvitedUsers());

                if (ConferenceManager.isInitiator() && !participants.contains(friend) && participants.size() < 3) {
                    callAllowed = false;
                    addToCallAllowed = AppGlobals.talkSupported && friend.hasCapability(User.Capability.TALK);
                } else {
                    callAllowed = false;
                    addToCallAllowed = false;
                }
            } else {
                addToCallAllowed = false;
            }
            // Friends with the PERMANENT capability cannot be removed, and then the long-press
            // menu does not open.
            removeAllowed = !friend.hasCapability(User.Capability.PERMANENT);
        } else {
            chatAllowed = false;
            callAllowed = false;
            addToCallAllowed = false;
            removeAllowed = false;
        }

        // Each holder creates its listeners only once. Copying the flags here lets those listeners
        // see the permissions of the row currently bound after recycling.
        friendHolder.chatAllowed = chatAllowed;
        friendHolder.callAllowed = callAllowed;
        friendHolder.addToCallAllowed = addToCallAllowed;
        friendHolder.removeAllowed = removeAllowed;

        friendHolder.avatar.setUser(friend);
        friendHolder.displayName.setUser(friend);
        // Actions that are not allowed are set to INVISIBLE rather than GONE, so they keep their
        // space in the row layout.
        friendHolder.chatAction.setVisibility(chatAllowed ? View.VISIBLE : View.INVISIBLE);
        friendHolder.callAction.setVisibility(callAllowed ? View.VISIBLE : View.INVISIBLE);
        friendHolder.addToCallAction.setVisibility(addToCallAllowed ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout. Section headers are shown or hidden inside each item
        // instead of using separate view types.
        return 0;
    }

    /**
     * Caches the item's child views together with the last bound friend and its action flags. The
     * listeners are attached once in the constructor and read these fields when clicked.
     */
    private class FriendViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        User friend;

        boolean chatAllowed;
        boolean callAllowed;
        boolean addToCallAllowed;
        boolean removeAllowed;

        View sectionContainer;
        View sectionDivider;
        TextView sectionTitle;
        View divider;

        AvatarView avatar;
        UserDisplayNameView displayName;
        View chatAction;
        View callAction;
        View addToCallAction;

        FriendViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            this.sectionContainer = itemView.findViewById(R.id.toktv_section_container);
            this.sectionDivider = itemView.findViewById(R.id.toktv_section_divider);
            this.sectionTitle = (TextView) itemView.findViewById(R.id.toktv_section_title);
            this.divider = itemView.findViewById(R.id.toktv_divider);

            this.avatar = (AvatarView) itemView.findViewById(R.id.toktv_avatar);
            this.displayName = (UserDisplayNameView) itemView.findViewById(R.id.toktv_displayname);
            this.chatAction = itemView.findViewById(R.id.toktv_action_chat);
            this.callAction = itemView.findViewById(R.id.toktv_action_call);
            this.addToCallAction = itemView.findViewById(R.id.toktv_action_addtocall);

            this.chatAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && FriendViewHolder.this.chatAllowed) {
                        listener.onChat(FriendViewHolder.this.friend);
                    }
                }
            });

            this.callAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && FriendViewHolder.this.callAllowed) {
                        listener.onCall(FriendViewHolder.this.friend);
                    }
                }
            });

            // Add-to-call forwards through onCall, the same callback as a direct call. Only the
            // flag that enables it is different.
            this.addToCallAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && FriendViewHolder.this.addToCallAllowed) {
                        listener.onCall(FriendViewHolder.this.friend);
                    }
                }
            });

            // A long press opens a one-entry menu whose entry at index 0 asks the listener to
            // remove the friend. Returning false when removal is not allowed leaves the long press
            // unconsumed.
            this.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!FriendViewHolder.this.removeAllowed) {
                        return false;
                    }

                    final Context context = v.getContext();
                    final String[] actions = new String[]{
                            context.getString(R.string.toktv_action_remove)};

                    final AlertDialog.Builder builder = new AlertDialog.Builder(
                            new ContextThemeWrapper(context, R.style.TokTv_Dialog)
                    );
                    builder.setTitle((FriendViewHolder.this.friend.getDisplayNameLong()));
                    builder.setItems(actions, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                switch (which) {
                                    case 0: {
                                        listener.onRemove(FriendViewHolder.this.friend);
                                        break;
                                    }
                                }
                            }
                        }
                    });

                    // Any failure while showing the dialog is caught and printed, and the long
                    // press is still reported as handled.
                    try {
                        builder.show();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }

                    return true;
                }
            });
        }
    }

    /**
     * Callbacks for row actions. Each one receives the friend bound to the row that was clicked.
     */
    public interface FriendActionListener {
        void onChat(User user);
        void onCall(User user);
        void onRemove(User user);
    }
}
