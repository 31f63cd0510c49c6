package tv.tok.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.CursorLoader;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tv.tok.AppGlobals;
import tv.tok.TokTvEnvironment;
import tv.tok.util.IoUtils;
import tv.tok.util.Md5Utils;
import tv.tok.util.StringUtils2;
import tv.tok.util.NamedTask;
import tv.tok.session.UserSession;
import tv.tok.recent.RecentList;
import tv.tok.notification.ChatNotifier;
import tv.tok.net.HttpDownloader;
import tv.tok.xmpp.TokTvClient;
import tv.tok.xmpp.extroster.ExtRosterCapability;
import tv.tok.xmpp.extroster.ExtRosterUser;
import tv.tok.xmpp.extroster.RosterItem;
import tv.tok.xmpp.profile.ValidateProfileError;

public class UserManager {
	private static final String TAG = AppGlobals.logTag + ".UserManager";
	
	
	/**
	 * Directory used to cache profile pictures.
	 */
	private static File cacheDir;
	/**
	 * Initializes the picture cache directory.
	 */
	public static void initPictureCache(Context context) {
		// build directory path...
		cacheDir = new File(
				context.getCacheDir(),
				TokTvEnvironment.getInstance(context).getId() + "/toktv-pictures");
		// ...and create it if necessary
		if (!cacheDir.exists()) cacheDir.mkdirs();
	}

	
	/**
	 * Retrieves (or creates) an instance of {@link tv.tok.user.User} with the provided username (without Tok.tv hostname).
	 * 
	 * @param username the username, without Tok.tv hostname
	 * @return the user instance
	 * 
	 * @throws java.lang.RuntimeException if the username is invalid
	 */
	public static User getUserByUsername(Context context, String username) {
		// clean the input value
		String cleanedUsername = StringUtils2.clean(username);
		// clean() runs first, so the message shows the cleaned value, which is null or empty here.
		if (StringUtils2.isEmpty(cleanedUsername)) throw new RuntimeException("Invalid empty or null username: " + cleanedUsername);
		
		// calculate user JID without resource
		TokTvEnvironment env = TokTvEnvironment.getInstance(AppGlobals.appContext);
		// The cache key is the bare JID built from the escaped local part. getUserFromLocalPart
		// and getUserByJid build the same key, so all three lookups share one User instance per
		// account. For example, username "bob" becomes "bob@<xmpp host>".
		String localPart = TokTvClient.escapeUsername(cleanedUsername);
		String userJidWithoutResource = new StringBuilder()
			.append(localPart)
			.append('@')
			.append(env.getXmppHost())
			.toString();
		
		// find cached instance
		synchronized (usersByJid) {
			// try to find existing cached instance
			User user;
			// The map holds weak references, so an entry can outlive its User. A cleared reference
			// is treated as "not cached", and the stale entry is overwritten by the put below.
			WeakReference<User> ref = usersByJid.get(userJidWithoutResource);
			if (ref != null) {
				user = ref.get();
			} else {
				user = null;
			}

            // if not found, create new instance
			if (user == null) {
				// create, pre-fill and cache instance, load the remaining data
				user = new User();
				user.username = cleanedUsername;
				user.escapedUsername = localPart;
				user.jidWithoutResource = userJidWithoutResource;
				// The resource is always this app's appId.
				user.jidWithResource = new StringBuilder()
						.append(userJidWithoutResource)
						.append('/')
						.append(env.getAppId())
						.toString();
				// The user is loaded from the DB, or inserted, before being put in the cache while
				// the usersByJid lock is held. Other threads therefore never get a half-filled
				// instance, but they wait for the DB round trip.
				loadUser(context, user);
				
				// add to cached users
				usersByJid.put(userJidWithoutResource, new WeakReference<User>(user));
			}
			
			// return user
			return user;
		}
    }
    
	/**
	 * Retrieves (or creates) an instance of {@link tv.tok.user.User} with the provided local part (which is the username without the Tok.tv host name).
	 * @throws java.lang.RuntimeException if the username is invalid
	 */
    public static User getUserFromLocalPart(Context context, String userLocalPart) {
		// clean the input value
		String cleanedUserLocalPart = StringUtils2.clean(userLocalPart);
		if (StringUtils2.isEmpty(cleanedUserLocalPart)) throw new RuntimeException("Invalid empty or null username: " + cleanedUserLocalPart);
		
		// calculate user JID without resource
		TokTvEnvironment env = TokTvEnvironment.getInstance(AppGlobals.appContext);
		String userJidWithoutResource = new StringBuilder()
			.append(cleanedUserLocalPart)
			.append('@')
			.append(env.getXmppHost())
			.toString();
		
		// find cached instance
		synchronized (usersByJid) {
			// try to find existing cached instance
			User user;
			WeakReference<User> ref = usersByJid.get(userJidWithoutResource);
			if (ref != null) {
				user = ref.get();
			} else {
				user = null;
			}

			// if not found, create new instance
			if (user == null) {
				// create, pre-fill and cache instance, load the remaining data
				user = new User();
				// Here the input is already the escaped local part. The readable username comes
				// from unescaping it, which is the reverse of getUserByUsername.
				user.username = TokTvClient.unescapeUsername(cleanedUserLocalPart);
				user.escapedUsername = cleanedUserLocalPart;
				user.jidWithoutResource = userJidWithoutResource;
				user.jidWithResource = new StringBuilder()
						.append(userJidWithoutResource)
						.append('/')
						.append(env.getAppId())
						.toString();
				loadUser(context, user);

				// add to cached users
				usersByJid.put(userJidWithoutResource, new WeakReference<User>(user));
			}

			// return user
			return user;
		}
    }
    
    /**
     * Retrieves (or creates) an instance of {@link tv.tok.user.User} with the provided JID (with or without resource).
     * 
     * @param JidWithoutResourceOrNull a JID for a user account, formatted as 'username@hostname' with optional resource '/resource'
     * @return the user instance
     * @throws InvalidJidException if the provided string cannot be interpreted as a JID
     */
    public static User getUserByJid(Context context, String JidWithoutResourceOrNull) throws InvalidJidException {
		// parse the provided JID
        ParsedJid parsedJid = parseJid(JidWithoutResourceOrNull);
        
		// find cached instance
		synchronized (usersByJid) {
			// try to find existing cached instance
			User user;
			// The key uses the host parsed from the JID, not the configured XMPP host. A JID on
			// another host therefore gets its own cache entry.
			WeakReference<User> ref = usersByJid.get(parsedJid.bareJid);
			if (ref != null) {
				user = ref.get();
			} else {
				user = null;
			}

            // if not found, create new instance
			if (user == null) {
                // create, pre-fill and cache instance, load the remaining data
                user = new User();
                user.username = parsedJid.username;
                user.escapedUsername = parsedJid.localPart;
                user.jidWithoutResource = parsedJid.bareJid;
                user.jidWithResource = parsedJid.fullJid;
                loadUser(context, user);

                // add to cached users
                usersByJid.put(parsedJid.bareJid, new WeakReference<User>(user));
			}

			// return user
			return user;
		}
    }
    
    /**
     * Parses JID strings.
     */
    private static ParsedJid parseJid(String JidWithoutResourceOrNull) throws InvalidJidException {
		// clean the input value
		String cleanedJid = StringUtils2.clean(JidWithoutResourceOrNull);
		// Null, empty, or input that clean() reduces to empty is rejected before any parsing.
		if (StringUtils2.isEmpty(cleanedJid)) throw new InvalidJidException("Invalid jid: " + cleanedJid);
        
		// locate the first @ in the string
        int atPos = cleanedJid.indexOf('@');
        // Only the first '@' splits the JID. atPos <= 0 rejects an empty local part ("@h"), and
        // atPos >= length - 1 rejects an empty rest ("bob@"). Any later '@' stays in the host
        // part.
        if (atPos <= 0 || atPos >= cleanedJid.length() - 1) throw new InvalidJidException("Invalid jid: " + cleanedJid);
        
        // split local part and the rest (hostname and optional resource)
        String localPart = cleanedJid.substring(0, atPos);
        String resourcePart = cleanedJid.substring(atPos + 1);
        
        // lookup slash in resourcePart
        String bareHostname;
        String bareJidResource;
        // A missing or empty resource falls back to this app's appId. For example, "bob@h" and
        // "bob@h/" both give full JID "bob@h/<appId>". In "bob@h/x/y", only the first slash
        // splits, so the resource is "x/y".
        int slashPos = resourcePart.indexOf('/');
        if (slashPos < 0) {
        	// no resource part in JID: use current instance resource as default and hostname as hostname
        	bareHostname = resourcePart;
        	bareJidResource = TokTvEnvironment.getInstance(AppGlobals.appContext).getAppId();
        } else if (slashPos > 0) {
        	// resource part exists (but it may be empty): split string as usual
        	bareHostname = resourcePart.substring(0, slashPos);
        	bareJidResource = resourcePart.substring(slashPos + 1);
        	// check empty resource
        	if (bareJidResource.isEmpty()) {
        		// use current instance resource as default
            	bareJidResource = TokTvEnvironment.getInstance(AppGlobals.appContext).getAppId();
        	}
        } else {
        	// slash at position 0 means the hostname is empty
        	throw new InvalidJidException("Invalid jid: " + cleanedJid);
        }
        
        // unescape username
        final String bareUsername = TokTvClient.unescapeUsername(localPart);

        // calculate JID without resource
        final String JidWithoutResource = localPart + "@" + bareHostname;
        
        // create and return parsed JID object
        ParsedJid parsed = new ParsedJid();
        // username is unescaped for display, while localPart stays escaped because it is the form
        // used inside JIDs and cache keys.
        parsed.username = bareUsername; 
        parsed.localPart = localPart;
        parsed.bareJid = JidWithoutResource;
        // The full JID is rebuilt from the bare JID, so any whitespace removed by clean() or any
        // empty resource never reaches it.
        parsed.fullJid = JidWithoutResource + "/" + bareJidResource;        
        return parsed;
    }
    
    /**
     * Represents a parsed JID.
     */
    private static class ParsedJid {
    	String username;
    	String localPart;
    	String bareJid;
    	String fullJid;
    }

	/**
	 * Loads the user data from the local database, inserting a new row if the user is not stored yet.
	 */
	private static void loadUser(Context context, User user) {
		// Users missing from the DB get a row with only the fields set so far. A failed insert is
		// logged, and the user is still returned and cached.
		boolean found = false;
		Cursor cursor = queryCursor(context, "users", USER_COLUMNS, "jid = ?", user.jidWithoutResource);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					fillUserFromCursor(cursor, user);
					found = true;
				}
			} finally {
				cursor.close();
			}
		}
		if (!found) {
			try {
				insertUser(context, user);
			} catch (Exception err) {
				Log.e(TAG, "unable to insert new user on db", err);
			}
		}
	}

    
	/**
	 * Cached {@link tv.tok.user.User} objects.
	 * 
	 * <p>This map is indexed by JID without resource.
	 */
	private static final Map<String, WeakReference<User>> usersByJid;
	static {
		// Values are weak references, so User objects no longer referenced elsewhere can be
		// collected while their keys stay in the map.
		usersByJid = new HashMap<String, WeakReference<User>>();
	}
	
	/**
	 * Users remaining to load data for.
	 */
	private static final List<User> loadingUsers;
	/**
	 * Callbacks waiting for a network load, keyed by user. They are removed together with the user
	 * from loadingUsers once the roster result is saved.
	 */
	private static final Map<User, List<UserLoadCallback>> loadCallbacks;
	static {
		loadingUsers = new ArrayList<User>();
		loadCallbacks = new HashMap<User, List<UserLoadCallback>>();
	}
	
	/**
	 * Callback for receiving data about a user loaded from the network.
	 */
	public interface UserLoadCallback {
		void onUserLoaded(User user);
	}

	/**
	 * List of users whose profile picture is being downloaded.
	 */
	private static final List<User> downloadingUsers = new ArrayList<User>();
	
	/**
	 * Main thread Handler for internal callbacks.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Columns used in User DB table.
	 */
	private static final String[] USER_COLUMNS = new String[] {
		"_id",							// 0: user id
		"jid",							// 1: user jid
		"type",							// 2: user type ('B'ot or 'U'ser)
		"profile_ts",					// 3: profile timestamp in milliseconds
		"profile_firstname",			// 4: profile first name
		"profile_lastname",				// 5: profile last name
		"profile_nickname",				// 6: profile nick name
		"profile_displayname_short",	// 7: profile display name (short)
		"profile_displayname_long",		// 8: profile display name (long)
		"profile_picture_url",			// 9: profile picture url
		"profile_picture_path",			// 10: profile picture local path  
		"friend_status",				// 11: friend status (     0:none,     1:both,     2:to,     3:from,     4:blocked)
		"friend_online",				// 12: friend online (0:offline, 1:online)
		"capabilities",					// 13: capabilities (string, space-separated list of capabilities)
	};
	
	
	/**
	 * Adding the same listener twice has no effect.
	 */
	public static void addFriendListener(FriendListener listener) {
		synchronized (friendListeners) {
			if (!friendListeners.contains(listener)) {
				friendListeners.add(listener);
			}
		}
	}
	
	public static void removeFriendListener(FriendListener listener) {
		synchronized (friendListeners) {
			friendListeners.remove(listener);
		}
	}
	
	
	private static final List<FriendListener> friendListeners;
	/**
	 * Callbacks are posted to the main thread. A listener removed after posting can still receive
	 * one pending call.
	 */
	private static void notifyFriendListeners() {
		synchronized (friendListeners) {
			for (final FriendListener listener : friendListeners) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onFriendsChanged();
					}
				});
			}
		}
	}
	static {
		friendListeners = new ArrayList<FriendListener>();
	}
	public static interface FriendListener {
		void onFriendsChanged();
	}

	
	public static void addOnlineListener(OnlineListener listener) {
		synchronized (onlineListeners) {
			if (!onlineListeners.contains(listener)) {
				onlineListeners.add(listener);
			}
		}
	}
	
	public static void removeOnlineListener(OnlineListener listener) {
		synchronized (onlineListeners) {
			onlineListeners.remove(listener);
		}
	}
	
	private static final List<OnlineListener> onlineListeners;
	private static void notifyOnlineListeners(final User user, final boolean online) {
		synchronized (onlineListeners) {
			for (final OnlineListener listener : onlineListeners) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onOnlineChanged(user, online);
					}
				});
			}
		}
	}
	static {
		onlineListeners = new ArrayList<OnlineListener>();
	}
	public static interface OnlineListener {
		void onOnlineChanged(User user, boolean online);
	}
	
	
	/**
	 * Listeners are kept per user, and adding a duplicate has no effect.
	 */
	public static void addStatusListener(User user, UserStatusListener listener) {
		synchronized (statusListeners) {
			// get the list of listeners actually attached to this user (null if it doesn't exist yet)
			List<UserStatusListener> listeners = statusListeners.get(user);
			// if not found, initialize an empty list
			if (listeners == null) {
				listeners = new ArrayList<UserStatusListener>();
				statusListeners.put(user, listeners);
			}
			// add listener to the list
			if (!listeners.contains(listener)) listeners.add(listener);
		}
	}
	
	public static void removeStatusListener(User user, UserStatusListener listener) {
		synchronized (statusListeners) {
			// get the list of listeners registered to this user 
			List<UserStatusListener> listeners = statusListeners.get(user);
			// if found, remove from the list
			if (listeners != null) {
				listeners.remove(listener);
				// if list is now empty, also remove the user row in the map
				if (listeners.size() == 0) {
					statusListeners.remove(user);
				}
			}
			// if list not found, do nothing
		}
	}
	
	private static final Map<User, List<UserStatusListener>> statusListeners;
	private static void notifyStatusListeners(final User user) {
		synchronized(statusListeners) {
			List<UserStatusListener> listeners = statusListeners.get(user);
			if (listeners != null) {
				for (final UserStatusListener listener : listeners) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onStatusChanged(user);
						}
					});
				}
			}
		}
	}
	static {
		statusListeners = new HashMap<User, List<UserStatusListener>>();
	}
	public static interface UserStatusListener {
		void onStatusChanged(User user);
	}
	
	
	/**
	 * Runs on the queue thread. Local users with status BOTH, TO or FROM that are missing from the
	 * server list become NONE and leave the Recent list; BLOCKED users are not touched. Every
	 * ExtRosterUser in the list is then saved without per-user friend notifications.
	 */
	public static void syncFriendRoster(Context context, final List<RosterItem> itemsFromServer) {
		// enqueue a task to complete the operation
		enqueueTask(context, new QueuedTask() {
			@Override
			protected void execute() {
				// query all the local users that are not strangers (local database is already up-to-date)
				List<User> usersToRemove = new ArrayList<User>();
				Cursor cursor = queryCursor(context, "users", USER_COLUMNS, "friend_status IN (1, 2, 3)");
				if (cursor != null) {
					try {
						while (cursor.moveToNext()) {
							// load current user object
							User user = userFromCursor(cursor);
							if (user == null) continue;
							// check if user is still among our friends
							boolean stillOurFriend = false;
							for (RosterItem rosterItem : itemsFromServer) {
								// Matching is exact string equality between the roster JID and the
								// bare JID.
								if (rosterItem instanceof ExtRosterUser && rosterItem.getJid().equals(user.getJidWithoutResource())) {
									stillOurFriend = true;
									break;
								}
							}
							// if user no longer exists, mark it for removal from local database
							if (!stillOurFriend) {
								usersToRemove.add(user);
							}
						}
					} finally {
						cursor.close();
					}
				}
				// process marked users, setting them as "no longer friends" and removing them from the recent list
				for (User userToRemove : usersToRemove) {
					userToRemove.friendStatus = User.FriendStatus.NONE;
					updateUserFields(context, userToRemove, "friend_status");
					RecentList.removeUser(userToRemove);
				}
				// update informations about users that are still our friends
				for (RosterItem rosterItem : itemsFromServer) {
					if (rosterItem instanceof ExtRosterUser) {
						saveRosterUser(context, (ExtRosterUser) rosterItem, false);
					}
				}
				// notify friend listeners
				notifyFriendListeners();
			}
		});
	}
	
	public static void resetOnlineStatus(Context context) {
		// enqueue a task to complete the operation
		enqueueTask(context, new QueuedTask() {
			@Override
			protected void execute() {
				// reset online status in database
				ContentValues values = new ContentValues();
				// Failures of the DB reset are swallowed, and the in-memory users and listeners
				// are still reset.
				values.put("friend_online", 0);
				try {
					updateRows(context, "users", values, "friend_online != 0");
				}
				catch (Throwable err) {
					// do nothing
				}
				// reset online status for each user actually loaded in memory
				for (WeakReference<User> ref : usersByJid.values()) {
					User user = ref.get();
					if (user != null) {
						user.friendOnline = false;
					}
				}
				// notify friend listeners
				notifyFriendListeners();
			}
		});
	}
	
	public static void resetFriendStatus(Context context) {
		// enqueue a task to complete the operation
		enqueueTask(context, new QueuedTask() {
			@Override
			protected void execute() {
				// reset friend status and online status in database
				ContentValues values = new ContentValues();
				values.put("friend_status", 0);
				values.put("friend_online", 0);
				// Only rows with a non-NONE status are touched, so friend_online is cleared only
				// on those rows.
				updateRows(context, "users", values, "friend_status != 0");
				// reset friend status and online status for each user actually loaded in memory
				for (WeakReference<User> ref : usersByJid.values()) {
					User user = ref.get();
					if (user != null) {
						user.friendStatus = User.FriendStatus.NONE;
						user.friendOnline = false;
					}
				}
				// notify friend listeners
				notifyFriendListeners();
			}
		});
	}
	
	/**
	 * Sync a friend roster item marked as REMOVED.
	 */
	public static void markRosterUserRemoved(Context context, final String jid) {
		// enqueue a task to complete the operation
		enqueueTask(context, new QueuedTask() {
			@Override
			protected void execute() {
				User user;
				try {
					user = getUserByJid(context, jid);
				} catch (InvalidJidException e) {
					Log.w(TAG, "invalid jid saved in remote roster", e);
					return;
				}
				// check if we need to update online and/or status
				boolean friendStatusChanged = !User.FriendStatus.NONE.equals(user.friendStatus);
				boolean friendOnlineChanged = user.friendOnline;
				if (friendStatusChanged || friendOnlineChanged) {
					// set status as NONE and online as FALSE
					user.friendStatus = User.FriendStatus.NONE;
					user.friendOnline = false;
					updateUserFields(context, user, "friend_status", "friend_online");
				}
				// notify listeners
				notifyFriendListeners();
				// also remove it from recent users
				RecentList.removeUser(user);
			}
		});
	}
	
	/**
	 * Updates information about a user from RosterItem user object received from the server.
	 * 
	 * <p>If user doesn't currently exist in local database, save it along with profile informations (name, picture, and so on).
	 */
	public static void updateRosterUser(final Context context, final RosterItem itemFromServer) {
		// The instanceof check also excludes null, and anything that is not an ExtRosterUser is
		// ignored without queuing a task.
		if (itemFromServer != null && itemFromServer instanceof ExtRosterUser) {
			enqueueTask(context, new QueuedTask() {
				@Override
				protected void execute() {
					saveRosterUser(context, (ExtRosterUser) itemFromServer, true);
				}
			});
		}
	}

	/**
	 * Updates user object values with data from RosterItem objects received from the server.
	 * 
	 * <p><b>WARNING: THIS METHOD SHOULD ONLY BE CALLED FROM THE QUEUED TASK WORKER THREAD</b>
	 * 
	 * @param context context associated with task execution
	 * @param fromPush if true, the data we're saving comes from remote roster update; if false, the data comes from a local roster synchronization
	 * @param rosterUser remote roster item
	 */
	private static void saveRosterUser(Context context, ExtRosterUser rosterUser, boolean fromPush) {
		String jid = rosterUser.getJid();
		User user;
		try {
			user = getUserByJid(context, jid);
		} catch (InvalidJidException e) {
			Log.w(TAG, "invalid jid saved in remote roster", e);
			return;
		}
		// create the list of changed fields
		List<String> changedFields = new ArrayList<String>();
		
		// -- check user friend status
		// convert from extroster user.friendStatus to local user.friendStatus
		User.FriendStatus friendStatus;
		// When no session is logged in, every roster user is stored as NONE whatever the server
		// says.
		if (UserSession.isLoggedIn()) {
			friendStatus = toFriendStatus(rosterUser.getFriendStatus());
		} else {
			// if current session is not logged in, we pretend users are not friends
			friendStatus = User.FriendStatus.NONE;
		}
		// compare friendStatus to the one in the local cache
		boolean friendStatusChanged = !friendStatus.equals(user.friendStatus);
		if (friendStatusChanged) {
			user.friendStatus = friendStatus;
			changedFields.add("friend_status");
		}
		
		// now check user's name
		boolean userChanged = false;
		// Names are stored in the same cleaned and normalized form they are compared in, so an
		// unchanged name is not reported as a change on the next sync.
		String userFirstname = StringUtils2.normalize(StringUtils2.clean(rosterUser.getFirstName()));
		if (!StringUtils2.areEqual(userFirstname, user.firstName)) {
			user.firstName = userFirstname;
			changedFields.add("profile_firstname");
			userChanged = true;
		}
		String userLastname = StringUtils2.normalize(StringUtils2.clean(rosterUser.getLastName()));
		if (!StringUtils2.areEqual(userLastname, user.lastName)) {
			user.lastName = userLastname;
			changedFields.add("profile_lastname");
			userChanged = true;
		}
		String userNickname = StringUtils2.normalize(StringUtils2.clean(rosterUser.getNickName()));
		if (!StringUtils2.areEqual(userNickname, user.nickName)) {
			user.nickName = userNickname;
			changedFields.add("profile_nickname");
			userChanged = true;
		}
		// if user changed name, also update displayName
		if (userChanged) {
			updateDisplayNames(user);
			// update displayNames fields of local user
			changedFields.add("profile_displayname_short");
			changedFields.add("profile_displayname_long");
		}
		
		// now check user's profile picture
		String userPictureUrl = rosterUser.getAvatarUrl();
		if (!StringUtils2.areEqual(userPictureUrl, user.pictureUrl)) {
			// update picture url in user object
			user.pictureUrl = userPictureUrl;
			changedFields.add("profile_picture_url");
			// if remote has changed, always delete local version of pic (also clears its path field)
			if (user.picturePath != null) {
				new File(user.picturePath).delete();
				user.picturePath = null;
				changedFields.add("profile_picture_path");
			}
			userChanged = true;
		}
		
		// also check bot flag
		boolean userBot = rosterUser.getBot();
		if (user.bot != userBot) {
			user.bot = userBot;
			changedFields.add("type");
			userChanged = true;
		}
		
		// check user capabilities
		List<User.Capability> userCapabilities = new ArrayList<User.Capability>();
		List<ExtRosterCapability> rosterCapabilities = rosterUser.getCapabilities();
		if (rosterCapabilities != null) {
			for (ExtRosterCapability rosterCapability : rosterCapabilities) {
				// get corresponding local capability from remote one
				User.Capability capability = null;
				switch (rosterCapability) {
				case CHAT:
					capability = User.Capability.CHAT;
					break;
				case CHAT_PICTURES:
					capability = User.Capability.CHAT_PICTURES;
					break;
				case CHAT_SOUNDS:
					capability = User.Capability.CHAT_SOUNDS;
					break;
				case CHAT_PTT:
					capability = User.Capability.CHAT_PTT;
					break;
				case TALK:
					capability = User.Capability.TALK;
					break;
				case TALK_WEBRTC:
					capability = User.Capability.TALK_WEBRTC;
					break;
				case TALK_S2V:
					capability = User.Capability.TALK_S2V;
					break;
				case PERMANENT:
					capability = User.Capability.PERMANENT;
					break;
				}
				// if corresponding capability is valid, save it
				if (capability != null && !userCapabilities.contains(capability)) userCapabilities.add(capability);
			}
		}
		// check if new capabilities are different from local ones
		boolean userCapabilitiesChanged = false;
		// A null local list counts as empty. Lists of equal size are compared by membership, so
		// the same capabilities in a different order are not a change.
		if (user.capabilities == null) {
			userCapabilitiesChanged = userCapabilities.size() > 0;
		} else if (user.capabilities.size() != userCapabilities.size()) {
			userCapabilitiesChanged = true;
		} else {
			// they have the same size, check if they are equal
			for (User.Capability capability : userCapabilities) {
				if (!user.capabilities.contains(capability)) {
					userCapabilitiesChanged = true;
					break;
				}
			}
		}
		if (userCapabilitiesChanged) {
			// overwrite capabilities in user object
			user.capabilities = userCapabilities;
			changedFields.add("capabilities");
			userChanged = true;
		}
		
		// set current timestamp and add profile timestamp to changed fields
		user.profileTimestamp = new Date();
		changedFields.add("profile_ts");
		// update values on database
		updateUserFields(context, user, changedFields.toArray(new String[changedFields.size()]));

		// now notify status listeners
		if (userChanged) {
			// notify name/picture listeners about name change
			notifyStatusListeners(user);
		}
		
		// now notify friendship status and appropriately act
		if (friendStatusChanged) {
			// Only transitions to BOTH or NONE touch the Recent list. TO, FROM and BLOCKED leave
			// it as it is.
			if (User.FriendStatus.BOTH.equals(user.friendStatus)) {
				// if friends, touch it in the Recent list
				RecentList.touchUser(user);
			} else if (User.FriendStatus.NONE.equals(user.friendStatus)) {
				// if no longer friends, remove it from the Recent list
				RecentList.removeUser(user);
			}
			// Friend listeners and the FROM chat notification fire only for pushed updates.
			// syncFriendRoster passes false and notifies friend listeners once at the end.
			if (fromPush) {
				// roster push only: notify friend listeners
				notifyFriendListeners();
				// if this was a FROM status, also pass the user to the chat notifier
				if (User.FriendStatus.FROM.equals(user.getFriendStatus())) {
					ChatNotifier.showNotification(context, user);
				}
			}
		}
	}

	/**
	 * Updates the local user object with the new profile informations provided.
	 */
	public static void updateProfile(Context context, final User user, final String firstName, final String lastName, final String nickName, final byte[] pictureBytes) {
		// enqueue task to apply profile changes
		enqueueTask(context, new QueuedTask() {
			@Override
			protected void execute() {
				applyProfile(context, user, firstName, lastName, nickName, pictureBytes);
			}
		});
	}
	
	/**
	 * Applies profile data to a user object, saving the changed information to the database.
	 * 
	 * <p><b>WARNING: THIS METHOD SHOULD ONLY BE CALLED FROM THE QUEUED TASK WORKER THREAD</b>
	 */
	private static void applyProfile(Context context, User user, String firstName, String lastName, String nickName, byte[] pictureBytes) {
		// create the list of changed fields
		List<String> changedFields = new ArrayList<String>();
		
		// check user's name
		boolean userChanged = false;
		// Unlike saveRosterUser, values are applied as given, with no clean() or normalize().
		if (!StringUtils2.areEqual(firstName, user.firstName)) {
			user.firstName = firstName;
			changedFields.add("profile_firstname");
			userChanged = true;
		}
		if (!StringUtils2.areEqual(lastName, user.lastName)) {
			user.lastName = lastName;
			changedFields.add("profile_lastname");
			userChanged = true;
		}
		if (!StringUtils2.areEqual(nickName, user.nickName)) {
			user.nickName = nickName;
			changedFields.add("profile_nickname");
			userChanged = true;
		}
		// if user changed name, also update displayName
		if (userChanged) {
			updateDisplayNames(user);
			// update displayNames fields of local user
			changedFields.add("profile_displayname_short");
			changedFields.add("profile_displayname_long");
		}
        
		// calculate md5 of local profile picture and of provided one
		String localMd5 = null;
		String newMd5 = null;
		// Null or empty bytes leave newMd5 null, meaning "no picture".
		if (pictureBytes != null && pictureBytes.length > 0) {
			newMd5 = Md5Utils.md5Hex(pictureBytes);
		}
		String picturePath = user.getPicturePath();
		// If the local file cannot be read, localMd5 stays null and the local picture is treated
		// as absent.
		if (picturePath != null) {
			byte[] localPictureBytes = null;
			try {
				localPictureBytes = IoUtils.readFileBytes(new File(picturePath));
			} catch (IOException err) {
				Log.e(TAG, "unable to read local profile picture at path " + picturePath, err);
			}
			if (localPictureBytes != null && localPictureBytes.length > 0) {
				localMd5 = Md5Utils.md5Hex(localPictureBytes);
			}
		}
		// now compare md5
		if (!StringUtils2.areEqual(newMd5, localMd5)) {
			// they are different: first delete the local picture if it exists
			if (picturePath != null) {
				new File(picturePath).delete();
			}
			// then clear pictureUrl and picturePath
			user.pictureUrl = null;
			user.picturePath = null;
			// then save the new one (if new MD5 is not null, of course)
			if (newMd5 != null) {
				File outputFile = buildPictureFile(user, newMd5);
				boolean saved = false;
				try {
					IoUtils.writeBytes(pictureBytes, outputFile);
					saved = true;
				} catch (IOException err) {
					Log.e(TAG, "unable to write local picture, path " + outputFile.getAbsolutePath(), err);
				}
				// check if we successfully saved the new picture file
				if (saved) {
					// if picture saved, update the pathname
					user.picturePath = outputFile.getAbsolutePath();
				}
			}
			changedFields.add("profile_picture_url");
			changedFields.add("profile_picture_path");
			userChanged = true;
		}
        
        // set current timestamp and add profile timestamp to changed fields
        user.profileTimestamp = new Date();
        changedFields.add("profile_ts");
        // update values on database
        updateUserFields(context, user, changedFields.toArray(new String[changedFields.size()]));

        // now notify status listeners
        if (userChanged) {
            // notify name/picture listeners about name change        
			notifyStatusListeners(user);
        }
	}
	
	/**
	 * First name wins, then last name, then nickname. For example, "Ann"/"Lee" gives short "Ann"
	 * and long "Ann Lee". Last name "Lee" alone gives "Lee" for both. With no names at all, both
	 * are null.
	 */
	private static void updateDisplayNames(User user) {
		if (!StringUtils2.isEmpty(user.firstName)) {
			user.displayNameShort = user.firstName;
			if (!StringUtils2.isEmpty(user.lastName)) {
				user.displayNameLong = user.firstName + ' ' + user.lastName;
			} else {
				user.displayNameLong = user.firstName; 
			}
		} else if (!StringUtils2.isEmpty(user.lastName)) {
			user.displayNameShort = user.lastName;
			user.displayNameLong = user.lastName;
		} else if (!StringUtils2.isEmpty(user.nickName)) {
			user.displayNameShort = user.nickName;
			user.displayNameLong = user.nickName;
		} else {
			user.displayNameShort = null;
			user.displayNameLong = null;
		}
	}

	public static void setFriendStatus(Context context, final User user, final ExtRosterUser.FriendStatus friendStatus) {
		// enqueue a task to complete the operation
		enqueueTask(context, new QueuedTask() {
			@Override
			protected void execute() {
				// convert from extroster user.friendStatus to local user.friendStatus
				User.FriendStatus newFriendStatus;
				if (UserSession.isLoggedIn()) {
					newFriendStatus = toFriendStatus(friendStatus);
				} else {
					// if current session is not logged in, we pretend users are not friends
					newFriendStatus = User.FriendStatus.NONE;
				}

                // compare friendStatus to the one in the local cache
                if (!newFriendStatus.equals(user.friendStatus)) {
                    // they are different, save local version and update database
                    user.friendStatus = newFriendStatus;
                    updateUserFields(context, user, "friend_status");
                    // notify friend listeners
                    notifyFriendListeners();
					// also act according to remote user status
					if (User.FriendStatus.BOTH.equals(user.friendStatus)) {
						// if friends, touch it in the Recent list
						RecentList.touchUser(user);
					} else if (User.FriendStatus.NONE.equals(user.friendStatus)) {
						// if no longer friends, remove it from the Recent list
						RecentList.removeUser(user);
					}
                }
			}
		});
	}
	
	public static void setOnline(Context context, final User user, final boolean online, final boolean silent) {
		// enqueue a task to complete the operation
		enqueueTask(context, new QueuedTask() {
			@Override
			protected void execute() {
                // compare online status to the one in the local cache
                if (online != user.friendOnline) {
                	// only friends (BOTH or FROM) have an online status
                	User.FriendStatus friendStatus = user.getFriendStatus();
                	// Only BOTH or FROM users carry an online flag. For any other status, the
                	// change is dropped without a DB write or notification.
                	if (!User.FriendStatus.BOTH.equals(friendStatus) && !User.FriendStatus.FROM.equals(friendStatus)) {
                		return;
                	}
                    // they are different, save local version and update database
                    user.friendOnline = online;
                    updateUserFields(context, user, "friend_online");
                    // notify friend listeners
                    notifyFriendListeners();
                    // notify online listeners if necessary
                    if (!silent) {
						notifyOnlineListeners(user, online);
					}
                }
			}
		});
	}
    
	/**
	 * Queries local DB for a list of users matching the given criteria.
	 * 
	 * <p>DO NOT RUN ON UI THREAD.
	 * 
	 * @param filter filters the query by display name
	 * @param selections optional selection criteria
	 * @param orders optional sort criteria
	 * @param limit optional limit for the query
	 * @return the list of matching users (can be empty)
	 */
	@NonNull
	public static User[] queryUsers(Context context, String filter, UserSelection[] selections, UserSort[] orders, int limit) {
		// build sort criteria
		String sort = buildSortClause(orders, limit);
		// build selection criteria
		String selection = buildSelectionClause(filter, selections);
		// query local DB for users
		List<User> usersFound = new ArrayList<User>();
		// No selection args are passed because buildSelectionClause already inlines all values.
		Cursor cursor = queryContentProvider(context, "users", USER_COLUMNS, selection, null, sort);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					User user = userFromCursor(cursor);
					if (user != null) usersFound.add(user);
				}
			} finally {
				cursor.close();
			}
		}
		return usersFound.toArray(new User[usersFound.size()]);
	}
	
	private static String buildSelectionClause(String filter, UserSelection[] selections) {
		StringBuilder selection = new StringBuilder();
		// Selections are OR'ed inside one parenthesis and the name filter is AND'ed after them.
		// For example, [FRIENDS_BOTH, FRIENDS_FROM] with filter "a" gives "(friend_status = 1 OR
		// friend_status = 3) AND profile_displayname_long LIKE '%a%' ESCAPE '\'".
		if (selections != null && selections.length > 0) {
			selection.append("(");
			for (int i = 0; i < selections.length; i++) {
				if (i > 0) selection.append(" OR ");
				switch (selections[i]) {
				case FRIENDS_BLOCKED:
					selection.append("friend_status").append(" = ").append(4);
					break;
				case FRIENDS_BOTH:
					selection.append("friend_status").append(" = ").append(1);
					break;
				case FRIENDS_TO:
					selection.append("friend_status").append(" = ").append(2);
					break;
				case FRIENDS_FROM:
					selection.append("friend_status").append(" = ").append(3);
					break;
				case FRIENDS_NONE:
					selection.append("friend_status").append(" = ").append(0);
					break;
				case FRIENDS_ANY:
					selection.append("friend_status").append(" != ").append(0);
					break;
				}
			}
			selection.append(")");
		}
		if (!StringUtils2.isEmpty(filter)) {
			if (selection.length() > 0) selection.append(" AND ");
			selection.append("profile_displayname_long");
			selection.append(" LIKE ");
			// Backslashes are doubled first so that the escapes added for '%' and '_' are not
			// doubled again, and quotes are doubled for the SQL literal. For example, filter
			// "50%_o'k" becomes '%50\%\_o''k%' ESCAPE '\'.
			selection.append('\'').append('%')
					.append(filter.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_").replace("'", "''"))
					.append('%').append('\'')
					.append(" ESCAPE '\\'");
		}
		// return selection if we have something, or null
		return (selection.length() > 0) ? selection.toString() : null;
	}

	private static String buildSortClause(UserSort[] orders, int limit) {
		StringBuilder sort = new StringBuilder();
		if (orders != null && orders.length > 0) {
			for (int i = 0; i < orders.length; i++) {
				if (i > 0) sort.append(", ");
				switch (orders[i]) {
				case DISPLAY_NAME_ASC:
					// "IS NULL" sorts first as 0 for named rows and 1 for unnamed ones, so users
					// without a display name come after all named users.
					sort.append("profile_displayname_long").append(" IS NULL, ").append("profile_displayname_long").append(" ASC");
					break;
				case FRIEND_STATUS_ASC:
					sort.append("friend_status").append(" ASC");
					break;
				case FRIEND_ONLINE_DESC:
					sort.append("friend_online").append(" DESC");
					break;
				}
			}
		} else {
			// With no orders, the sort falls back to insertion order by _id.
			sort.append("_id").append(" ASC");
		}
		// correctly chain LIMIT to the sort string (which may be empty)
		if (limit > 0) {
			if (sort.length() > 0) sort.append(" ");
			sort.append(" LIMIT ").append(limit);
		}
		return (sort.length() > 0) ? sort.toString() : null;
	}
	
	public static CursorLoader createUsersLoader(Context context, String filter, UserSelection[] selections, UserSort[] orders, int limit) {
		// build sort criteria
		String sort = buildSortClause(orders, limit);
		// build selection criteria
		String selection = buildSelectionClause(filter, selections);
		return new CursorLoader(context, buildUsersUri(context, "users"), USER_COLUMNS, selection, null, sort);
	}
	
	/**
	 * Sorting criteria for users queries.
	 */
	public static enum UserSort {
		DISPLAY_NAME_ASC,
		FRIEND_STATUS_ASC,
		FRIEND_ONLINE_DESC,
	}

	/**
	 * Selection criteria for users queries.
	 */
	public static enum UserSelection {
		FRIENDS_NONE, 
		FRIENDS_BOTH, 
		FRIENDS_TO, 
		FRIENDS_FROM, 
		FRIENDS_BLOCKED, 
		FRIENDS_ANY,
	}
	
	/**
	 * Converts enum extroster.user.friendStatus to user.friendStatus.
	 */
	private static User.FriendStatus toFriendStatus(ExtRosterUser.FriendStatus friendStatus) {
		// Any value without a case here, NONE included, maps to NONE. A null argument throws
		// NullPointerException from the switch.
		switch(friendStatus) {
		case BOTH:
			return User.FriendStatus.BOTH;
		case TO:
			return User.FriendStatus.TO;
		case FROM:
			return User.FriendStatus.FROM;
		case BLOCKED:
			return User.FriendStatus.BLOCKED;
		default:
			return User.FriendStatus.NONE;
		}
	}
	
	/**
	 * Used to validate user-provided profile data.
	 */
	public static void validateProfile(String firstname, String lastname, String nickname, TokTvClient.ResultCallback<ValidateProfileError[]> resultCallback) {
		TokTvClient.getInstance().validateProfile(firstname, lastname, nickname, resultCallback);
	}

	/**
	 * Uploads changed profile information and picture data to server.
	 */
	public static void uploadProfile(final Context context, final String firstname, final String lastname, final String nickname, final byte[] pictureBytes, final TokTvClient.ResultCallback<Void> resultCallback) {
		// get current user from current session
		User user = null;
		// Without a logged-in user, the error is posted to the main thread and nothing is
		// uploaded.
		if (UserSession.isLoggedIn()) {
			user = UserSession.getCurrentUser();
		}
		// if user session is not logged in, return an error
		if (user == null) {
			if (resultCallback != null) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						resultCallback.onError(new Exception("user not registered"));
					}
				});
			}
			return;
		}
		
		// if we have a picture, we clean the EXIF data.
		byte[] pictureBytesNoExif = null;
		// The picture goes through a temp file in java.io.tmpdir so that ExifInterface can rewrite
		// TAG_DATETIME to the current time. If any step fails, the error is passed to the result
		// callback and nothing is uploaded or saved locally.
		if (pictureBytes != null && pictureBytes.length > 0) {
			File tmpPictureFile = null;
			try {
				// build a temporary pathname
				tmpPictureFile = File.createTempFile(".exifm-", ".jpg");
				// dump picture to temporary pathname
				IoUtils.writeBytes(pictureBytes, tmpPictureFile);
				// open the temporary file with ExifInterface
				ExifInterface exifInterface = new ExifInterface(tmpPictureFile.getAbsolutePath());
				// set the date time attribute to current date time
				DateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
				// Locale.US keeps the EXIF "yyyy:MM:dd HH:mm:ss" format in ASCII digits whatever
				// the device locale.
				exifInterface.setAttribute(ExifInterface.TAG_DATETIME, dateFormat.format(new Date()));
				// save the attributes
				exifInterface.saveAttributes();
				// re-read raw bytes from saved file
				pictureBytesNoExif = IoUtils.readFileBytes(tmpPictureFile);
			} catch (final Exception err) {
				Log.e(TAG, "unable to manipulate EXIF data", err);
				if (resultCallback != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							resultCallback.onError(err);
						}
					});
				}
				return;
			} finally {
				// in any case, delete the temporary file if we created it
				if (tmpPictureFile != null) {
					final boolean deleted = tmpPictureFile.delete();
					// DEBUG output
					AppGlobals.logDebug(TAG, tmpPictureFile.getAbsolutePath() + " deleted: " + deleted);
				}
			}
		}
		
		final User finalUser = user;
		// The local save uses the same rewritten bytes that were uploaded, so the local picture
		// hash matches the server copy.
		final byte[] pictureBytesFinal = pictureBytesNoExif;
		TokTvClient.getInstance().updateProfile(firstname, lastname, nickname, pictureBytesNoExif, new TokTvClient.ResultCallback<Void>() {
			@Override
			public void onError(Exception error) {
				if (resultCallback != null) {
					resultCallback.onError(error);
				}
			}
			
			@Override
			public void onSuccess(Void result) {
				// everything went fine: save data to local database
				updateProfile(context, finalUser, firstname, lastname, nickname, pictureBytesFinal);
				// notify result callback
				if (resultCallback != null) {
					resultCallback.onSuccess(result);
				}
			}
		});
	}
    
    /**
     * Returns the expected file path for a given user and profile picture md5 combination.
     */
    private static File buildPictureFile(User user, String md5) {
        // Hashing the bare JID keeps '@' and '/' out of the file name and gives each user their
        // own prefix in cacheDir.
        return new File(cacheDir, Md5Utils.md5String(user.jidWithoutResource) + "_" + md5 + ".jpg");
    }
	
	/**
	 * Refreshes user informations from server if they are stale.
	 */
	public static void refreshUser(@NonNull Context context, @NonNull User user) {
		refreshUserIfStale(context, user, null);
	}
	
	/**
	 * Refreshes user informations from server if user object is older than canonical age (24 hours).
	 * @param callback optional callback notified once the user is loaded
	 */
	public static void refreshUserIfStale(@NonNull Context context, @NonNull final User user, final UserLoadCallback callback) {
		// if profile timestamp is still valid, call callback straight away
		if (user.profileTimestamp != null && user.profileTimestamp.getTime() + 86400000L > System.currentTimeMillis()) {
			if (callback != null) mainHandler.post(new Runnable() {
				public void run() {
					callback.onUserLoaded(user);
				}});
		} else {
			// otherwise start loading the data from remote
			fetchUserFromRoster(context, user, callback);
		}
	}
	
	private static void fetchUserFromRoster(Context context, final User user, final UserLoadCallback callback) {
		// check if we have already requested to load this user from network
		synchronized (loadingUsers) {
			// register the callback first, so it is also notified by a load already in progress
			// Callbacks are kept per user and de-duplicated. They are drained and posted to the
			// main thread only after the roster result has been saved on the queue thread.
			if (callback != null) {
				List<UserLoadCallback> callbackList = loadCallbacks.get(user);
				if (callbackList == null) {
					callbackList = new ArrayList<UserLoadCallback>();
					loadCallbacks.put(user, callbackList);
				}
				if (!callbackList.contains(callback)) callbackList.add(callback);
			}
			// if we have the user in the loading list, the user data is already loading, do nothing
			if (loadingUsers.contains(user)) return;
			// add user to loading list
			loadingUsers.add(user);
		}
		// user is not loading, run the network data load from roster
		TokTvClient.getInstance().loadExtRosterItem(user.jidWithoutResource, new TokTvClient.ResultCallback<RosterItem>() {
			@Override
			public void onError(Exception error) {
				Log.e(TAG, "unable to load extroster item " + user.jidWithoutResource, error);
				// Removing the user here lets a later refresh request try the network again.
				finishLoading(user);
			}
			
			/**
			 * Receives ExtRosterItem object coming from the remote roster.
			 */
			@Override
			public void onSuccess(final RosterItem result) {
				if (result != null && result instanceof ExtRosterUser) {
					enqueueTask(context, new QueuedTask() {
						@Override
						protected void execute() {
							// save roster user
							saveRosterUser(context, (ExtRosterUser) result, true);
							// remove it from the loading list and fire loaded callback
							finishLoading(user);
						}});
				} else {
					finishLoading(user);
				}
			}
		});
	}
	
	
	/**
	 * Removes the user from the loading list and posts its pending callbacks with the current data.
	 */
	private static void finishLoading(final User user) {
		synchronized (loadingUsers) {
			loadingUsers.remove(user);
			List<UserLoadCallback> callbackList = loadCallbacks.remove(user);
			if (callbackList != null) {
				for (final UserLoadCallback callback : callbackList) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onUserLoaded(user);
						}
					});
				}
			}
		}
	}
	
	/**
	 * Starts downloading a profile picture.
	 */
	public static void downloadProfilePicture(@NonNull final Context context, @NonNull final User user) {
		// get user's picture url  
		final String pictureUrl = user.pictureUrl;
		// Without a picture URL there is nothing to fetch.
		if (pictureUrl == null) return;
		// check if we already have a downloaded picture cached
		boolean alreadyHasPicture = (user.picturePath != null && new File(user.picturePath).exists());
		// if not, we must also check if the picture is already being downloaded
		if (!alreadyHasPicture) {
			// downloadingUsers keeps a second download for the same user from starting while one
			// is in flight. Each of the three listener callbacks removes the user again.
			synchronized (downloadingUsers) {
				if (downloadingUsers.contains(user)) {
					return;
				} else {
					downloadingUsers.add(user);
				}
			}
		}
		// start picture download from url to local file
		HttpDownloader.downloadToFile(context, pictureUrl, buildPictureFile(user, Md5Utils.md5String(pictureUrl)), new HttpDownloader.DownloadListener2() {
			@Override
			public void onComplete(String url, File outputFile) {
				// remove user from downloading list
				synchronized (downloadingUsers) {
					downloadingUsers.remove(user);
				}
				// check if the url is still the one we expected (so we can safely apply changes to user and notify)
				// it could be different if the picture url changed whilst the old one was downloading
				if (StringUtils2.areEqual(url, user.pictureUrl)) {
					// set local picture path in user object
					user.picturePath = outputFile.getAbsolutePath();
					// save it to database
					updateUserFields(context, user, "profile_picture_path");
					// notify status listeners
					notifyStatusListeners(user);
				}
			}
			@Override
			public void onError(Exception err) {
				// remove user from downloading list
				synchronized (downloadingUsers) {
					downloadingUsers.remove(user);
				}
				// on download failure, log the error
				Log.e(TAG, "unable to download picture for user " + user.jidWithoutResource, err);
			}
			
			@Override
			public void onCancelled() {
				// remove user from downloading list
				synchronized (downloadingUsers) {
					downloadingUsers.remove(user);
				}
			}
		});
	}
	
	/**
	 * Instantiates a user object from current cursor row.
	 * 
	 * <p>DO NOT RUN ON UI THREAD.
	 */
	@Nullable
	public static User userFromCursor(Cursor cursor) {
		// parse the user JID and get access to the parsed string 
		ParsedJid parsedJid;
		try {
			// Column 1 is "jid" in USER_COLUMNS. A row whose jid does not parse is skipped by
			// returning null, and callers drop null users.
			parsedJid = parseJid(cursor.getString(1));
		} catch (InvalidJidException err) {
			Log.e(TAG, "invalid jid, unable to fetch user", err);
			return null;
		}
		synchronized (usersByJid) {
			// try to find existing cached instance
			User user = null;
			WeakReference<User> ref = usersByJid.get(parsedJid.bareJid);
			if (ref != null) {
				user = ref.get();
			}
			// if not found, create new instance
			if (user == null) {
                // create, pre-fill and cache instance, load the remaining data
                user = new User();
                user.username = parsedJid.username;
                user.escapedUsername = parsedJid.localPart;
                user.jidWithoutResource = parsedJid.bareJid;
                user.jidWithResource = parsedJid.fullJid;

                // add to cached users
                usersByJid.put(parsedJid.bareJid, new WeakReference<User>(user));
			}
			// load the remaining data from the cursor
			fillUserFromCursor(cursor, user);
			// return the filled user object
			return user;
		}
	}
	
	/**
	 * Fills in all the fields in the provided user object with the values from the current cursor row.
	 */
	private static void fillUserFromCursor(Cursor cursor, User user) {
        // Indices follow the order of USER_COLUMNS, and any cursor passed here must have been
        // queried with those columns. Reordering that array shifts every getter below.
        user.userId = cursor.getInt(0);
        // Only "B" marks a bot; any other value, including null, reads as a regular user.
        user.bot = "B".equals(cursor.getString(2));
		// A null profile_ts leaves profileTimestamp null, which refreshUserIfStale treats as
		// stale.
		user.profileTimestamp = cursor.isNull(3) ? null : new Date(cursor.getLong(3));
		user.firstName = cursor.getString(4);
		user.lastName = cursor.getString(5);
		user.nickName = cursor.getString(6);
		user.displayNameShort = cursor.getString(7);
		user.displayNameLong = cursor.getString(8);
		user.pictureUrl = cursor.getString(9);
		user.picturePath = cursor.getString(10);
		user.friendStatus = decodeFriendStatus(cursor.getInt(11));
		// Any positive stored value counts as online.
		user.friendOnline = (cursor.getInt(12) > 0);
		user.capabilities = decodeCapabilities(cursor.getString(13));
	}
	
	/**
	 * Executes the actual user insert statement on DB.
	 */
	private static void insertUser(Context context, User user) {
		ContentValues values = new ContentValues();
		values.put("jid", user.jidWithoutResource);
		values.put("type", user.bot ? "B" : "U");

		values.put("profile_ts", (user.profileTimestamp != null) ? user.profileTimestamp.getTime() : null);
		values.put("profile_firstname", user.firstName);
		values.put("profile_lastname", user.lastName);
		values.put("profile_nickname", user.nickName);
		values.put("profile_displayname_short", user.displayNameShort);
		values.put("profile_displayname_long", user.displayNameLong);
		
		values.put("profile_picture_url", user.pictureUrl);
		values.put("profile_picture_path", user.picturePath);
		
		values.put("friend_status", encodeFriendStatus(user.friendStatus));
		values.put("friend_online", user.friendOnline ? 1 : 0);
		values.put("capabilities", encodeCapabilities(user.capabilities));
		
		// The row id is taken from the last path segment of the URI returned by insert. It is 0
		// when the provider returns null or a non-numeric segment.
		user.userId = insertRow(context, "users", values);
	}
	
	private static void updateUserFields(Context context, User user, String... fields) {
		ContentValues values = new ContentValues();
		for (String field : fields) {
			switch (field) {
			case "type":
				values.put(field, user.bot ? "B" : "U");
				break;
			case "profile_ts":
				values.put(field, (user.profileTimestamp != null) ? user.profileTimestamp.getTime() : null);
				break;
			case "profile_firstname":
				values.put(field, user.firstName);
				break;
			case "profile_lastname":
				values.put(field, user.lastName);
				break;
			case "profile_nickname":
				values.put(field, user.nickName);
				break;
			case "profile_displayname_short":
				values.put(field, user.displayNameShort);
				break;
			case "profile_displayname_long":
				values.put(field, user.displayNameLong);
				break;	
			case "profile_picture_url":
				values.put(field, user.pictureUrl);
				break;
			case "profile_picture_path":
				values.put(field, user.picturePath);
				break;
			case "friend_status":
				values.put(field, encodeFriendStatus(user.friendStatus));
				break;
			case "friend_online":
				values.put(field, user.friendOnline ? 1 : 0);
				break;
			case "capabilities":
				values.put(field, encodeCapabilities(user.capabilities));
				break;			}
		}
		// Fields not handled by the switch are silently skipped, so "jid" and "_id" can never be
		// changed here. The row is matched by userId, which toStringArgs turns into a string
		// argument.
		updateRows(context, "users", values, "_id = ?", user.getUserId());
	}
	
	/**
	 * These codes are the stored values, and buildSelectionClause and syncFriendRoster's "IN (1,
	 * 2, 3)" use the same numbers. A null status is stored as 0, the same as NONE.
	 */
	private static int encodeFriendStatus(User.FriendStatus friendStatus) {
		if (friendStatus == null) return 0;
		switch(friendStatus) {
		case BOTH: return 1;
		case TO: return 2;
		case FROM: return 3;
		case BLOCKED: return 4;
		case NONE: return 0;
		}
		return -1;
	}

	/**
	 * Codes outside 0..4 decode to null.
	 */
	private static User.FriendStatus decodeFriendStatus(int friendStatus) {
		switch(friendStatus) {
		case 1: return User.FriendStatus.BOTH;
		case 2: return User.FriendStatus.TO;
		case 3: return User.FriendStatus.FROM;
		case 4: return User.FriendStatus.BLOCKED;
		case 0: return User.FriendStatus.NONE;
		}
		return null;
	}

	/**
	 * A null list encodes as "", and null entries are skipped. For example, [CHAT, TALK_WEBRTC]
	 * gives "chat talk.webrtc".
	 */
	private static String encodeCapabilities(List<User.Capability> capabilities) {
		// check for null values
		if (capabilities == null) return "";
		// dump list of capabilities to stringbuilder
		StringBuilder output = new StringBuilder();
		for (User.Capability capability : capabilities) {
			// skip capability if it is unknown
			if (capability == null) continue;
			// get string-encoded capability
			String stringCapability = null;
			switch (capability) {
			case CHAT: stringCapability = "chat"; break;
			case CHAT_PICTURES: stringCapability = "chat.pictures"; break;
			case CHAT_SOUNDS: stringCapability = "chat.sounds"; break;
			case CHAT_PTT: stringCapability = "chat.ptt"; break;
			case TALK: stringCapability = "talk"; break;
			case TALK_WEBRTC: stringCapability = "talk.webrtc"; break;
			case TALK_S2V: stringCapability = "talk.s2v"; break;
			case PERMANENT: stringCapability = "permanent"; break;
			}
			if (stringCapability != null) {
				// append separator if necessary
				if (output.length() > 0) {
					output.append(' ');
				}
				output.append(stringCapability);
			}
		}
		// return the result string
		return output.toString();
	}
	
	/**
	 * The result is never null: empty or null input gives an empty list. Unknown tokens, including
	 * the empty tokens produced by consecutive spaces, are ignored, and duplicates are dropped.
	 */
	private static List<User.Capability> decodeCapabilities(String capabilitiesString) {
		// split input string by spaces
		List<User.Capability> capabilities = new ArrayList<User.Capability>();
		if (!StringUtils2.isEmpty(capabilitiesString)) {
			// iterate over tokens
			for (String token : capabilitiesString.split("\\s")) {
				// decode capability from token
				User.Capability capability = null;
				switch (token) {
				case "chat": capability = User.Capability.CHAT; break;
				case "chat.pictures": capability = User.Capability.CHAT_PICTURES; break;
				case "chat.sounds": capability = User.Capability.CHAT_SOUNDS; break;
				case "chat.ptt": capability = User.Capability.CHAT_PTT; break;

				case "talk": capability = User.Capability.TALK; break;
				case "talk.webrtc": capability = User.Capability.TALK_WEBRTC; break;
				case "talk.s2v": capability = User.Capability.TALK_S2V; break;

				case "permanent": capability = User.Capability.PERMANENT; break;
				}
				// if decoded capability is valid and not already in list, add it
				if (capability != null && !capabilities.contains(capability)) {
					capabilities.add(capability);
				}
			}
		}
		return capabilities;
	}
	
	private static Cursor queryCursor(Context context, String tableName, String[] columns, String selection, Object... arguments) {
		return context.getContentResolver().query(buildUsersUri(context, tableName),
				columns,
				selection,
				toStringArgs(arguments),
				null);
	}
	
	private static Cursor queryContentProvider(Context context, String tableName, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
		return context.getContentResolver().query(buildUsersUri(context, tableName),
				columns,
				selection,
				toStringArgs(selectionArgs),
				sortOrder);
	}
	
	/**
	 * Returns 0 when the provider gives no usable id.
	 */
	private static int insertRow(Context context, String tableName, ContentValues values) {
		Uri id = context.getContentResolver().insert(buildUsersUri(context, tableName), values);
		int result = 0;
		if (id != null) {
			try {
				result = Integer.parseInt(id.getLastPathSegment());
            } catch (Throwable err) {
                err.printStackTrace();
            }
		}
		return result;
	}
	
	private static int updateRows(Context context, String tableName, ContentValues values, String where, Object... arguments) {
		return context.getContentResolver().update(buildUsersUri(context, tableName),
				values,
				where,
				toStringArgs(arguments));
	}
	
	private static Uri buildUsersUri(Context context, String tableName) {
		return Uri.parse("content://" + context.getPackageName() + ".toktv_provider/users/" + tableName);
	}
	
	/**
	 * Null or empty input yields a null array, which means "no arguments" to ContentResolver.
	 * Non-strings go through String.valueOf, so Integer 42 becomes "42". A String[] passed in is
	 * taken as the varargs array itself.
	 */
	private static String[] toStringArgs(Object... arguments) {
		String[] strings = null;
		if (arguments != null && arguments.length > 0) {
        	strings = new String[arguments.length];
        	for (int i = 0; i < arguments.length; i++) {
        		if (arguments[i] == null) {
        			strings[i] = null;
        		}
        		else if (arguments[i] instanceof String) {
        			strings[i] = (String) arguments[i];
        		}
        		else {
            		strings[i] = String.valueOf(arguments[i]);
        		}
        	}
		}
		return strings;
	}

	/**
	 * Queue of tasks run in order on a background thread.
	 */
	private static final List<QueuedTask> taskQueue;
	static {
		taskQueue = new ArrayList<QueuedTask>();
	}
	/**
	 * Base class for tasks to be executed on persisted data. The {@link android.content.Context} is set when the task is enqueued.
	 */
	private abstract static class QueuedTask {
		/**
		 * Set by enqueueTask before the task becomes visible in the queue, so execute() can always
		 * read it.
		 */
		protected Context context;
		protected abstract void execute();
	}
	/**
	 * Used to keep track of the running queue thread, if any. If not null, the thread is running.
	 */
	private static Thread queueThread;
	/**
	 * Enqueues a database task into the queue, and starts task queue processing if not already done.
	 */
	private static void enqueueTask(Context context, QueuedTask task) {
		// add context
		task.context = context;
		// add task to the queue and start it if necessary
		synchronized(taskQueue) {
			// enqueue new task
			taskQueue.add(task);
			// if queue thread is not running, start it
			if (queueThread == null) {
				// The worker thread is created only when none is running, and it ends itself once
				// the queue is empty. The next enqueueTask then starts a fresh thread, so tasks
				// never need an explicit shutdown.
				queueThread = new Thread(new NamedTask(context, "TOK.tv-UserManager-Queue") {
					@Override
					public void runTask() {
						runTaskQueue();
					}}, "TokTv.UserManager.Queue");
				queueThread.start();
			} else {
				// if a thread is already running, wake it up
				taskQueue.notify();
			}
		}
	}
	/**
	 * This method is run in a background thread, and processes the task queue until there are no more tasks, and then stops.
	 */
	private static void runTaskQueue() {
		// run until the queue is empty
		while (true) {
			// The whole check-and-run step holds the taskQueue lock, so clearing queueThread here
			// and the null check in enqueueTask cannot interleave. Tasks also execute while the
			// lock is held, so enqueueTask from another thread waits until the current task
			// returns, and a task that enqueues another one re-enters the same monitor.
			synchronized(taskQueue) {
				// if the queue is empty, wait until notified or timed out before giving up
				if (taskQueue.size() == 0) {
					try { taskQueue.wait(2500); } catch (InterruptedException err) { }
				}
				// check if queue is still empty
				if (taskQueue.size() == 0) {
					// nullify the thread reference so the next task enqueued creates and runs a new thread
					queueThread = null;
					// immediately terminate
					return;
				}
				// if queue is not empty, process the first task available
				try {
					taskQueue.remove(0).execute();
				} catch (RuntimeException err) {
					Log.e(TAG, "queued task failed", err);
				}
				// then, process other tasks in the queue, in order
			}
		}
	}
}
