package tv.tok.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import tv.tok.R;
import tv.tok.TokTv;
import tv.tok.TokTvInjectedAuthHandler;
import tv.tok.chat.Chat;
import tv.tok.chat.ChatManager;
import tv.tok.onboarding.OnboardingState;
import tv.tok.recent.ChatItem;
import tv.tok.recent.RecentItem;
import tv.tok.recent.RecentList;
import tv.tok.recent.RecentListener;
import tv.tok.recent.UserItem;
import tv.tok.session.Account;
import tv.tok.session.UserSession;
import tv.tok.user.User;
import tv.tok.util.StringUtils2;
import tv.tok.view.anim.FadeIn;
import tv.tok.view.anim.FadeOut;

/**
 * Bar that displays the current call and the recent list
 */
public class RecentListBar extends FrameLayout {
	/**
	 * User registration status
	 */
	public enum RegistrationStatus {
		REGISTERED,
		REGISTERING,
		NOT_REGISTERED
	};
	
	/**
	 * User status
	 */
	public enum UserStatus {
		WAITING,
		CONNECTED
	};
	
	/**
	 * Call type
	 */
	public enum CallType {
		OWNED,
		INVITED
	};
	
	/**
	 * Recent list event listener
	 *
	 */
	public interface Listener {
		/**
		 * Called when "Me" item is selected
		 */
		void onMeSelected();
		
		/**
		 * Called when "Chats" item is selected
		 */
		void onChatsSelected();
		
		/**
		 * Called when "Friends" item is selected
		 */
		void onFriendsSelected();
		
		/**
		 * Called each time user should be called
		 * @param user {@link User} instance
		 */
		void onCallUser(User user);
		
		/**
		 * Called when invite should be cancelled
		 * @param user {@link User} instance
		 */
		void onCancelInvite(User user);
		
		/**
		 * Called when user clicks on "Chat" button
		 * @param user {@link User} instance
		 */
		void onChatUser(User user);
		
		/**
		 * Called when group chat is selected
		 * @param chatId Chat ID
		 */
		void onChatSelected(int chatId);
		
		/**
		 * Called when logout is confirmed from the "Me" item
		 */
		void onLogout();
	};
	
	/**
	 * Base list item interface
	 *
	 */
	interface ListItem {};
	
	private LinearLayout callSection;
	private LinearLayout recentsSection;
	private final List<User> invitedUsers = new ArrayList<User>();
	private CallType callType;
	private UserItemView selectedItem;
	private android.widget.TextView callTitle;
	private UserItemView meItem;
	private RegistrationStatus registrationStatus;
	private User currentUser;
	private View chatsButton;
	private View friendsButton;
	private android.widget.TextView chatsBadge;
	private HorizontalScrollView scroller;
	private Listener listener;
	private RecentListener recentsListener;
	private ChatListener chatListener;
	
	/**
	 * Every constructor ends in init, so the bar is fully built whichever one the layout inflater
	 * picks.
	 */
	public RecentListBar(Context context) {
		super(context);
		init(context);
	}
	
	public RecentListBar(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init(context);
	}
	
	public RecentListBar(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		init(context);
	}
	
	/**
	 * Inflates the layout, wires the Chats and Friends buttons, and puts the "Me" item at index 0
	 * of the call section. The call methods depend on it staying there.
	 */
	private void init(Context context) {
		recentsListener = new RecentListListener();
		chatListener = new ChatListener();
		currentUser = null;
		registrationStatus = RegistrationStatus.NOT_REGISTERED;
		LayoutInflater.from(context).inflate(R.layout.toktv_view_recentlistbar, this, true);
		scroller = (HorizontalScrollView)findViewById(R.id.toktv_recentlistbar_scroller);
		callTitle = (android.widget.TextView)findViewById(R.id.toktv_recentlistbar_section_call_title);
		callSection = (LinearLayout)findViewById(R.id.toktv_recentlistbar_section_call);
		recentsSection = (LinearLayout)findViewById(R.id.toktv_recentlistbar_section_recents);
		chatsButton = findViewById(R.id.toktv_recentlistbar_chats);
		chatsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onChatsSelected();
				}
			}
		});
		friendsButton = findViewById(R.id.toktv_recentlistbar_friends);
		friendsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onFriendsSelected();
				}
			}
		});
		chatsBadge = (android.widget.TextView)findViewById(R.id.toktv_recentlistbar_chats_badge);
		// INVISIBLE rather than GONE, so the badge keeps its space and showing it does not shift
		// the layout.
		chatsBadge.setVisibility(View.INVISIBLE);
		meItem = new UserItemView(context);
		meItem.setFallbackPicture(R.drawable.toktv_me);
		meItem.setFallbackDisplayName(context.getString(R.string.toktv_me));
		meItem.setListener(new UserItemView.UserItemListenerAdapter() {
			@Override
			public void onItemClick() {
				if (listener != null) {
					// While REGISTERING, clicks on "Me" are ignored. When REGISTERED, the profile
					// visit is also marked done in onboarding.
					if (RegistrationStatus.REGISTERED.equals(registrationStatus)) {
						OnboardingState.getInstance().markVisitProfileActionDone();
						listener.onMeSelected();
					} else if (!RegistrationStatus.REGISTERING.equals(registrationStatus)) {
						listener.onMeSelected();
					}
				}
			}
			
			@Override
			public boolean onItemLongClick() {
				// Logout by long press is offered only when registered. An injected auth handler
				// takes priority over the built-in dialog.
				if (!RegistrationStatus.REGISTERED.equals(registrationStatus)) {
					return false;
				}
				TokTvInjectedAuthHandler injectedAuthHandler = TokTv.getInjectedAuthHandler();
				if (injectedAuthHandler != null) {
					injectedAuthHandler.onLogoutActionRequested();
					return true;
				} else if (currentUser != null && listener != null) {
					Account account = UserSession.getCredentials();
					String username = account != null ? account.getUsername() : null;
					// With no non-empty stored username, there is nothing to log out of, so the
					// long press is not consumed.
					if (!StringUtils2.isNotEmpty(username)) {
						return false;
					}
					showLogoutDialog();
					return true;
				}
				return false;
			}
		});
		// The "Me" item must be the first child of the call section. clearCall, updateUserStatus
		// and removeInvitedUser start scanning at index 1.
		callSection.addView(meItem, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
	
	private UserItemView createUserItem(final UserItem item) {
		final User user = item.getUser();
		final UserItemView result = new UserItemView(getContext());
		// The item key is stored as the view tag. The recents methods find existing views by this
		// tag.
		result.setTag(item.getKey());
		result.setUser(user);
		result.setListener(new UserItemView.UserItemListenerAdapter() {
			@Override
			public void onItemClick() {
				selectItem(result);
			}
			
			@Override
			public void onCallClick() {
				result.hideActions();
				if (listener != null) {
					listener.onCallUser(user);
				}
			}
			
			@Override
			public void onChatClick() {
				result.hideActions();
				if (listener != null) {
					listener.onChatUser(user);
				}
			}
		});
		return result;
	}
	
	private GroupChatItemView createChatItem(final ChatItem item) {
		final Chat chat = item.getChat();
		GroupChatItemView result = new GroupChatItemView(getContext());
		result.setTag(item.getKey());
		result.setChat(chat);
		result.setListener(new GroupChatItemView.GroupChatItemListenerAdapter() {
			@Override
			public void onItemClick() {
				if (listener != null) {
					listener.onChatSelected(chat.getId());
				}
			}
		});
		return result;
	}
	
	/**
	 * Replaces every recents view with views for the loaded list. Items that are neither user nor
	 * chat items are skipped; a user already in the call stays hidden, as addInvitedUser hides it.
	 */
	private void populateRecents(List<RecentItem> items) {
		recentsSection.removeAllViews();
		for (RecentItem item : items) {
			if (item instanceof UserItem) {
				View view = createUserItem((UserItem)item);
				if (invitedUsers.contains(((UserItem)item).getUser())) {
					view.setVisibility(View.GONE);
				}
				recentsSection.addView(view);
			} else if (item instanceof ChatItem) {
				recentsSection.addView(createChatItem((ChatItem)item));
			}
		}
		refreshLayout();
	}
	
	/**
	 * Reuses an existing view with the same key, so it keeps its state. The badge is recounted
	 * only when a new view is added.
	 */
	private void moveRecentToFront(RecentItem item) {
		String targetTag = item.getKey();
		View target = null;
		for (int index=0; index < recentsSection.getChildCount(); index++) {
			View view = recentsSection.getChildAt(index);
			if (targetTag.equals(view.getTag())) {
				target = view;
				break;
			}
		}
		if (target != null) {
			recentsSection.removeView(target);
			recentsSection.addView(target, 0);
		} else {
			if (item instanceof UserItem) {
				recentsSection.addView(createUserItem((UserItem)item), 0);
			} else if (item instanceof ChatItem) {
				recentsSection.addView(createChatItem((ChatItem)item), 0);
			}
			refreshLayout();
		}
	}
	
	private void appendRecent(RecentItem item) {
		String targetTag = item.getKey();
		View target = null;
		for (int index=0; index < recentsSection.getChildCount(); index++) {
			View view = recentsSection.getChildAt(index);
			if (targetTag.equals(view.getTag())) {
				target = view;
				break;
			}
		}
		if (target != null) {
			recentsSection.removeView(target);
			recentsSection.addView(target);
		} else {
			if (item instanceof UserItem) {
				recentsSection.addView(createUserItem((UserItem)item));
			} else if (item instanceof ChatItem) {
				recentsSection.addView(createChatItem((ChatItem)item));
			}
			refreshLayout();
		}
	}
	
	private void removeRecent(RecentItem item) {
		String targetTag = item.getKey();
		View target = null;
		for (int index=0; index < recentsSection.getChildCount(); index++) {
			View view = recentsSection.getChildAt(index);
			if (targetTag.equals(view.getTag())) {
				target = view;
				break;
			}
		}
		if (target != null) {
			recentsSection.removeView(target);
		}
	}
	
	/**
	 * Listeners are registered only while attached. The badge is recounted on attach, because
	 * changes made while detached were not seen.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		refreshLayout();
		RecentList.addListener(recentsListener);
		ChatManager.addGlobalListener(chatListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		ChatManager.removeGlobalListener(chatListener);
		RecentList.removeListener(recentsListener);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}
	
	/**
	 * Returns true only if an open action panel was closed, so the caller can treat the event as
	 * consumed.
	 */
	public boolean dismissSelection() {
		if (selectedItem != null && selectedItem.isActionsShown()) {
			selectedItem.hideActions();
			return true;
		}
		return false;
	}
	
	public void refreshMeHighlight() {
		meItem.setHighlighted(OnboardingState.getInstance().shouldShowVisitProfilePrompt());
	}
	
	public void clearMeHighlight() {
		meItem.setHighlighted(false);
	}

	/**
	 * REGISTERING clears the user, shows "Me" as waiting and keeps the screen on. It also fades
	 * out recents, Chats and Friends. Any other status reverses this. Fades run only when the
	 * current visibility differs.
	 */
	public void onRegistrationChanged(RegistrationStatus status, User user) {
		registrationStatus = status;
		if (RegistrationStatus.REGISTERING.equals(status)) {
			currentUser = null;
			meItem.setUser(null);
			meItem.setStatus(UserStatus.WAITING);
			meItem.setKeepScreenOn(true);
			if (recentsSection.getVisibility() == View.VISIBLE) {
				FadeOut.create(recentsSection).start();
			}
			if (this.chatsButton.getVisibility() == View.VISIBLE) {
				FadeOut.create(this.chatsButton).start();
			}
			if (this.friendsButton.getVisibility() == View.VISIBLE) {
				FadeOut.create(this.friendsButton).start();
			}
		} else {
			if (RegistrationStatus.REGISTERED.equals(status)) {
				currentUser = user;
				meItem.setUser(user);
			} else {
				currentUser = null;
				meItem.setUser(null);
			}
			meItem.setStatus(UserStatus.CONNECTED);
			meItem.setKeepScreenOn(false);
			if (recentsSection.getVisibility() != View.VISIBLE) {
				FadeIn.create(recentsSection).start();
			}
			if (this.chatsButton.getVisibility() != View.VISIBLE) {
				FadeIn.create(this.chatsButton).start();
			}
			if (this.friendsButton.getVisibility() != View.VISIBLE) {
				FadeIn.create(this.friendsButton).start();
			}
		}
	}
	
	/**
	 * Any previous call is cleared first, so invitees from that call are removed before the new
	 * call type is set.
	 */
	public void setCall(boolean owned) {
		if (callType != null) {
			clearCall();
		}
		callType = owned ? CallType.OWNED : CallType.INVITED;
		callTitle.setText(getContext().getString(R.string.toktv_recentlistbar_section_call));
	}
	
	public void clearCall() {
		if (callType == null) {
			return;
		}
		// Resetting callType first makes a second call to clearCall a no-op.
		callType = null;
		callTitle.setText("");
		invitedUsers.clear();
		if (selectedItem != null && selectedItem.isActionsShown()) {
			selectedItem.hideActions();
			selectedItem = null;
		}
		// Views are collected before removal so that removing them does not shift the indices
		// being iterated. Index 0 is "Me" and is kept.
		List<UserItemView> removeList = new ArrayList<UserItemView>();
		for (int index = 1; index < callSection.getChildCount(); index++) {
			removeList.add((UserItemView)callSection.getChildAt(index));
		}
		for (UserItemView item : removeList) {
			callSection.removeView(item);
		}
		// Shows again any recent user item that was hidden while its user was in the call.
		for (int index = 0; index < recentsSection.getChildCount(); index++) {
			View child = recentsSection.getChildAt(index);
			if (child instanceof UserItemView) {
				if (child.getVisibility() != View.VISIBLE) {
					child.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Ignored when no call is set, and for a user already invited (by equals). The matching recent
	 * item is hidden while the user is in the call.
	 */
	public void addInvitedUser(final User user, UserStatus status) {
		if (callType == null) {
			return;
		}
		if (invitedUsers.contains(user)) {
			return;
		}
		invitedUsers.add(user);
		final UserItemView item = new UserItemView(getContext());
		item.setUser(user);
		item.setStatus(status);
		item.setListener(new UserItemView.UserItemListenerAdapter() {
			@Override
			public void onItemClick() {
				// Looks the user up again at click time. Once the invite is cancelled, clicking
				// this item does nothing.
				User found = null;
				for (User check : invitedUsers) {
					if (check.equals(user)) {
						found = check;
						break;
					}
				}
				if (found != null) {
					final User invited = found;
					boolean friend = invited.getFriendStatus() == User.FriendStatus.BOTH;
					if (UserStatus.WAITING.equals(item.getStatus())) {
						Context context = getContext();
						AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.TokTv_Dialog));
						builder.setTitle(context.getString(R.string.toktv_callbar_cancelinvite));
						builder.setMessage(context.getString(R.string.toktv_callbar_cancelinvite_confirm_message, user.getDisplayNameShort()));
						builder.setPositiveButton(context.getString(R.string.toktv_callbar_cancelinvite), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Only the list entry is removed here; the item view stays in the
								// call section.
								invitedUsers.remove(invited);
								if (listener != null) {
									listener.onCancelInvite(invited);
								}
							}
						});
						if (friend) {
							builder.setNeutralButton(R.string.toktv_action_chat, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									if (listener != null) {
										listener.onChatUser(invited);
									}
								}
							});
						}
						builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.show();
					} else if (friend && listener != null) {
						listener.onChatUser(found);
					}
				}
			}
		});
		callSection.addView(item);
		for (int index = 0; index < recentsSection.getChildCount(); index++) {
			View child = recentsSection.getChildAt(index);
			if (child instanceof UserItemView) {
				if (user.equals(((UserItemView)child).getUser())) {
					child.setVisibility(View.GONE);
				}
			}
		}
		// Scrolls back to the start so the call section, which holds the new invitee, is in view.
		scroller.scrollTo(0, 0);
	}
	
	/**
	 * Starts at 1 to skip "Me". Every later child is expected to be a UserItemView with a non-null
	 * user.
	 */
	public void updateUserStatus(User user, UserStatus status) {
		for (int index = 1; index < callSection.getChildCount(); index++) {
			UserItemView child = (UserItemView)callSection.getChildAt(index);
			if (child.getUser().equals(user)) {
				child.setStatus(status);
			}
		}
	}
	
	public void removeInvitedUser(User user) {
		invitedUsers.remove(user);
		UserItemView targetView = null;
		for (int index = 1; index < callSection.getChildCount(); index++) {
			UserItemView child = (UserItemView)callSection.getChildAt(index);
			if (child.getUser().equals(user)) {
				targetView = child;
				break;
			}
		}
		if (targetView != null) {
			callSection.removeView(targetView);
		}
		for (int index = 0; index < recentsSection.getChildCount(); index++) {
			View child = recentsSection.getChildAt(index);
			if (child instanceof UserItemView) {
				if (child.getVisibility() != View.VISIBLE) {
					if (user.equals(((UserItemView)child).getUser())) {
						child.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Needs currentUser to be non-null. The long-click handler checks this before calling.
	 */
	private void showLogoutDialog() {
		Context context = getContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.TokTv_Dialog));
		builder.setTitle(currentUser.getUsername() != null ? currentUser.getUsername() : context.getString(R.string.toktv_action_logout));
		builder.setMessage(context.getString(R.string.toktv_callbar_logout_confirm_message));
		builder.setPositiveButton(context.getString(R.string.toktv_action_logout), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (listener != null) {
					listener.onLogout();
				}
			}
		});
		builder.setNegativeButton(R.string.toktv_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	/**
	 * Closes any other open item first. Clicking the open item closes it. Actions are shown only
	 * with no unread badge, a logged-in session and a non-bot user. Otherwise the click opens a
	 * chat directly.
	 */
	private void selectItem(final UserItemView item) {
		if (selectedItem != null && selectedItem != item && selectedItem.isActionsShown()) {
			selectedItem.hideActions();
			selectedItem = null;
		}
		if (item.isActionsShown()) {
			item.hideActions();
			selectedItem = null;
		} else if (item.getBadgeValue() <= 0 && UserSession.isLoggedIn() && !item.getUser().getBot()) {
			item.showActions(new UserItemView.ActionsWidthListener() {
				@Override
				public void onWidthChanged(int contentWidth) {
					// Scroll so that the expanded item is fully visible on the right
					float x = item.getX();
					// Adds up the offsets of the ancestors below the scroller, to get the item's
					// left edge in the scroller's content coordinates.
					for (ViewGroup parent = (ViewGroup) item.getParent(); parent != null && parent != scroller; parent = (ViewGroup) parent.getParent()) {
						x += parent.getX();
					}
					int request = Math.round(x);
					final int scrollX = scroller.getScrollX();
					final int scrollerWidth = scroller.getWidth();
					final int targetWidth = item.getWidth();
					// The overflow past the viewport's right edge. For example, x 500, scrollX
					// 100, viewport 300 and item 150 give 150 - (300 - 400) = 250, so a scroll of
					// 250 puts the item's right edge (650) at the viewport's right edge.
					int right = targetWidth - (scrollerWidth - (request - scrollX));
					if (right > 0) {
						scroller.scrollBy(right, 0);
					}
				}
			});
			selectedItem = item;
		} else if (listener != null) {
			listener.onChatUser(item.getUser());
		}
	}
	
	/**
	 * The badge shows the unread messages not already shown on visible items. For example, a total
	 * of 7 with items carrying 2 and 3 gives a badge of 2. Zero or below hides the badge.
	 */
	private void refreshLayout() {
		int count = ChatManager.getTotalUnread(getContext());
		for (int index = 0; index < callSection.getChildCount(); index++) {
			count -= measureItemWidth((ListItem)callSection.getChildAt(index));
		}
		for (int index = 0; index < recentsSection.getChildCount(); index++) {
			count -= measureItemWidth((ListItem)recentsSection.getChildAt(index));
		}
		updateBadge(count);
	}

	private int measureItemWidth(ListItem item) {
		if (item instanceof UserItemView) {
			User user = ((UserItemView)item).getUser();
			if (user != null) {
				return ChatManager.getPrivateUnreadCount(getContext(), user);
			}
		} else if (item instanceof GroupChatItemView) {
			Chat chat = ((GroupChatItemView)item).getChat();
			if (chat != null) {
				return ChatManager.getGroupUnreadCount(getContext(), chat.getGroupId());
			}
		}
		return 0;
	}

	private void updateBadge(int count) {
		boolean change = false;
		if (count > 0) {
			chatsBadge.setText(String.valueOf(count));
			change = true;
		} else {
			chatsBadge.setText("");
		}
		if (chatsBadge.getVisibility() == View.VISIBLE) {
			if (!change) {
				chatsBadge.setVisibility(View.INVISIBLE);
			}
		} else {
			if (change) {
				chatsBadge.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private class RecentListListener implements RecentListener {
		@Override
		public void onListLoaded(List<RecentItem> list) {
			populateRecents(list);
		}
		
		@Override
		public void onItemAdded(RecentItem item) {
			moveRecentToFront(item);
		}
		
		@Override
		public void onItemRemoved(RecentItem item) {
			appendRecent(item);
		}
		
		@Override
		public void onItemUpdated(RecentItem item) {
			removeRecent(item);
		}
	};
	
	private class ChatListener implements ChatManager.GlobalChatListener {
		@Override
		public void onChatChanged(Chat chat) {
			refreshLayout();
		}
	};
}
