/*
 * Keeps the in-memory list of recent contacts and group chats, newest first and capped at seven
 * entries, stores it as JSON in the user preferences, and reports changes to registered listeners
 * on the main thread. init must run first: it stores the context, loads the saved list and hooks
 * friend and logout changes. The touch methods insert or move an item to the head, the remove
 * methods drop one and refill free slots from friends, and every public mutator ends by calling
 * save. Mutations lock on recentItems; listener delivery locks on listeners.
 */
package tv.tok.recent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.tok.AppGlobals;
import tv.tok.chat.Chat;
import tv.tok.chat.ChatManager;
import tv.tok.session.UserSession;
import tv.tok.user.InvalidJidException;
import tv.tok.user.User;
import tv.tok.user.UserManager;
import tv.tok.util.StringUtils2;

/**
 * Representa la lista de recientes.
 */
public class RecentList {
    /**
     * Application context captured by init; load, save and addFriends reach preferences and users
     * through it, so none of them may run before init.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    private static final String logTag = AppGlobals.logTag + ".RecentListManager";
    /**
     * Every listener callback is posted to the main looper, so it never runs on the calling thread
     * and callbacks arrive in posting order.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Ordered newest first and held to at most seven entries by the touch methods, load and
     * addFriends; the list object is also the monitor the mutating methods synchronize on.
     */
    private static final List<RecentItem> recentItems = new ArrayList<>();

    /**
     * Inicializa el módulo.
     * @param context Contexto
     */
    public static void init(Context context) {
        // Must be assigned before load, which reads the user preferences through it.
        appContext = context;
        load();

        // When friends change, free slots are refilled and the list is saved only if addFriends
        // actually appended something.
        UserManager.addFriendListener(new UserManager.FriendListener() {
            @Override
            public void onFriendsChanged() {
                if (addFriends()) {
                    save();
                }
            }
        });

        // A log-out empties the list, so the next account starts from its own friends.
        UserSession.addListener(new UserSession.StateListener() {
            @Override
            public void onUserChanged(User user) {
            }

            @Override
            public void onLoggedOut() {
                flush();
            }
        }, false);
    }

    /**
     * Quita todos los items y guarda la lista vacía.
     */
    public static void flush() {
        // Removes from the head one at a time so each dropped item gets its own onItemUpdated
        // callback, then persists an empty JSON array; unlike the remove methods it does not
        // refill with friends.
        synchronized (recentItems) {
            while (recentItems.size() > 0) {
                notifyItemUpdated(recentItems.remove(0));
            }
            save();
        }
    }

    /**
     * Añade un item de user o lo mueve al principio de la lista.
     * @param user User
     */
    public static void touchUser(User user) {
        synchronized (recentItems) {
            long timestamp = System.currentTimeMillis();
            // Linear search by User equality; index stays -1 when the user has no item yet.
            int index = -1;
            for (int i = 0; i < recentItems.size(); i++) {
                RecentItem item = recentItems.get(i);
                if ((item instanceof UserItem) && ((UserItem)item).getUser().equals(user)) {
                    index = i;
                    break;
                }
            }

            if (index == -1) {
                UserItem item = createUserItem(user, timestamp);
                // New entries go to the head. Example: with seven items, inserting makes eight,
                // the item at index 7 is dropped, and listeners get onItemAdded for the new item
                // and onItemUpdated for the dropped one.
                recentItems.add(0, item);

                // si excede el tamaño de la lista, quita la última entrada
                RecentItem lastItem = null;
                int size = recentItems.size();
                if (size > 7) {
                    lastItem = recentItems.remove(size - 1);
                }

                notifyItemAdded(item);
                if (lastItem != null) {
                    notifyItemUpdated(lastItem);
                }
            } else {
                RecentItem item = recentItems.get(index);
                // The timestamp is refreshed in every case, but an item already at index 0 is not
                // moved and no listener is told; the new timestamp still reaches storage through
                // save.
                item.setTimestamp(timestamp);

                // actualiza la posición
                if (index > 0) {
                    recentItems.remove(index);
                    recentItems.add(0, item);
                    // A move to the head is reported as onItemAdded for the same object, so
                    // listeners must cope with an item they already show.
                    notifyItemAdded(item);
                }
            }

            save();
        }
    }

    /**
     * Remueve un User.
     * @param user User
     */
    public static void removeUser(User user) {
        synchronized (recentItems) {
            int index = -1;
            for (int i = 0; i < recentItems.size(); i++) {
                RecentItem item = recentItems.get(i);
                if ((item instanceof UserItem) && ((UserItem)item).getUser().equals(user)) {
                    index = i;
                    break;
                }
            }

            // Dropped items are reported through onItemUpdated.
            if (index != -1) {
                notifyItemUpdated(recentItems.remove(index));
            }

            // Fills the freed slot with a friend not yet listed when logged in; its result is
            // ignored because save runs regardless.
            addFriends();

            save();
        }
    }

    /**
     * Añade un item de chat grupal o lo mueve al principio de la lista.
     * @param chat Chat
     */
    public static void touchChat(Chat chat) {
        long timestamp = System.currentTimeMillis();
        // Same head insert, seven-item cap and move logic as touchUser, matched by Chat equality
        // instead of User.
        synchronized (recentItems) {
            int index = -1;
            for (int i = 0; i < recentItems.size(); i++) {
                RecentItem item = recentItems.get(i);
                if ((item instanceof ChatItem) && ((ChatItem)item).getChat().equals(chat)) {
                    index = i;
                    break;
                }
            }

            if (index == -1) {
                ChatItem item = createChatItem(chat, timestamp);
                recentItems.add(0, item);

                // si excede el tamaño de la lista, quita la última entrada
                RecentItem lastItem = null;
                int size = recentItems.size();
                if (size > 7) {
                    lastItem = recentItems.remove(size - 1);
                }

                notifyItemAdded(item);
                if (lastItem != null) {
                    notifyItemUpdated(lastItem);
                }
            } else {
                RecentItem item = recentItems.get(index);
                item.setTimestamp(timestamp);

                // actualiza la posición
                if (index > 0) {
                    recentItems.remove(index);
                    recentItems.add(0, item);
                    notifyItemAdded(item);
                }
            }

            save();
        }
    }

    /**
     * Remueve un Chat.
     * @param chat Chat
     */
    public static void removeChat(Chat chat) {
        synchronized (recentItems) {
            int index = -1;
            for (int i = 0; i < recentItems.size(); i++) {
                RecentItem item = recentItems.get(i);
                if ((item instanceof ChatItem) && ((ChatItem)item).getChat().equals(chat)) {
                    index = i;
                    break;
                }
            }

            if (index != -1) {
                notifyItemUpdated(recentItems.remove(index));
            }

            // As in removeUser, the freed slot may be taken by a friend.
            addFriends();

            save();
        }
    }

    /**
     * Verifica si un item de user existe en la lista.
     * @param user User
     * @return bool
     */
    public static boolean containsUser(User user) {
        synchronized (recentItems) {
            for (RecentItem item : recentItems) {
                // user must not be null, since equals is called on it.
                if ((item instanceof UserItem) && user.equals(((UserItem)item).getUser())) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Crea un item de usuario.
     * @return UserItem
     */
    private static UserItem createUserItem(User user, long timestamp) {
        // The timestamp comes from the caller so load can restore stored values and addFriends can
        // give a whole batch one value.
        UserItem item = new UserItem(user);
        item.setTimestamp(timestamp);
        return item;
    }

    /**
     * Crea un item de chat.
     * @return ChatItem
     */
    private static ChatItem createChatItem(Chat chat, long timestamp) {
        ChatItem entry = new ChatItem(chat);
        entry.setTimestamp(timestamp);
        return entry;
    }

    private static void load() {
        synchronized (recentItems) {
            recentItems.clear();
            // Null when nothing was saved yet, in which case only friends fill the list.
            String str = AppGlobals.getUserPreferences(appContext).getString("recentList", null);
            if (str != null) {
                try {
                    JSONArray items = new JSONArray(str);
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        String type = item.optString("type", null);
                        // A missing ts becomes 0.
                        long timestamp = item.optLong("ts", 0);
                        // Entries are skipped silently when they have no type, an unknown type, an
                        // id that no longer resolves, or a chat whose type is not GROUP.
                        if (StringUtils2.isEmpty(type)) {
                            continue;
                        }

                        RecentItem entry = null;
                        if ("user".equals(type)) {
                            String userId = item.optString("id", null);
                            if (!StringUtils2.isEmpty(userId)) {
                                User user = null;
                                try {
                                    // An invalid JID leaves user null, so that entry is dropped
                                    // instead of failing the whole load.
                                    user = UserManager.getUserByJid(appContext, userId);
                                } catch (InvalidJidException ignore) {
                                }
                                if (user != null) {
                                    entry = createUserItem(user, timestamp);
                                }
                            }
                        } else if ("groupchat".equals(type)) {
                            int chatId = item.optInt("id", -1);
                            if (chatId != -1) {
                                Chat chat = ChatManager.getChat(appContext, chatId);
                                if ((chat != null) && Chat.Type.GROUP.equals(chat.getType())) {
                                    entry = createChatItem(chat, timestamp);
                                }
                            }
                        }

                        if (entry != null) {
                            recentItems.add(entry);
                            // Restored items are appended in stored order and announced through
                            // onItemRemoved, the callback this class posts for additions at the
                            // tail.
                            notifyItemRemoved(entry);

                            // Stops at seven valid entries even if storage holds more.
                            if (recentItems.size() == 7) {
                                break;
                            }
                        }
                    }
                } catch (JSONException err) {
                    // Malformed JSON stops parsing, but entries added before the error stay in the
                    // list.
                    Log.e(logTag, "invalid recent list json", err);
                    err.printStackTrace();
                }
            }

            // Only a refill triggers a save here, so skipped stored entries remain in storage
            // until the next save.
            if (addFriends()) {
                save();
            }
        }
    }

    private static boolean addFriends() {
        synchronized (recentItems) {
            // While logged out nothing is added and false is returned.
            if (!UserSession.isLoggedIn()) {
                return false;
            }

            // Example: with five items missing is 2, so at most two friends not already listed are
            // appended, all sharing one timestamp.
            int missing = 7 - recentItems.size();
            if (missing > 0) {
                long timestamp = System.currentTimeMillis();
                List<UserItem> newItems = new ArrayList<>();
                // Asks for at most seven FRIENDS_BOTH users; contains relies on UserItem.equals,
                // so friends already in the list are skipped.
                for (User user : UserManager.queryUsers(appContext, null, new UserManager.UserSelection[] { UserManager.UserSelection.FRIENDS_BOTH }, null, 7)) {
                    UserItem item = createUserItem(user, timestamp);
                    if (!recentItems.contains(item)) {
                        newItems.add(item);
                        missing--;
                        if (missing == 0) {
                            break;
                        }
                    }
                }

                if (newItems.size() > 0) {
                    for (UserItem item : newItems) {
                        recentItems.add(item);
                        // Friends go to the tail and are announced with onItemRemoved, as in load.
                        notifyItemRemoved(item);
                    }
                    // true tells the caller that a save is needed.
                    return true;
                }
            }

            return false;
        }
    }

    private static void save() {
        synchronized (recentItems) {
            JSONArray items = new JSONArray();
            // Writes items in list order as objects with type, id and ts; users are stored by JID
            // without resource and chats by numeric id, the forms load reads back.
            for (int i = 0; i < recentItems.size(); i++) {
                RecentItem item = recentItems.get(i);

                if (item instanceof UserItem) {
                    UserItem entry = (UserItem)item;
                    // A failure on one item is swallowed so the remaining items are still written.
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("type", "user");
                        obj.put("id", entry.getUser().getJidWithoutResource());
                        obj.put("ts", entry.getTimestamp());
                        items.put(i, obj);
                    } catch (Throwable err) {
                        // no pasa nada...se ignora el error
                    }
                } else if (item instanceof ChatItem) {
                    try {
                        ChatItem entry = (ChatItem)item;
                        JSONObject obj = new JSONObject();
                        obj.put("type", "groupchat");
                        obj.put("id", entry.getChat().getId());
                        obj.put("ts", entry.getTimestamp());
                        items.put(i, obj);
                    } catch (Throwable err) {
                        // no pasa nada...se ignora el error
                    }
                }
            }

            SharedPreferences.Editor editor = AppGlobals.getUserPreferences(appContext).edit();
            editor.putString("recentList", items.toString());
            // apply commits to memory at once and writes to disk asynchronously.
            editor.apply();
        }
    }

    /**
     * Registered observers, guarded by their own lock, separate from recentItems.
     */
    private static final List<RecentListener> listeners = new ArrayList<>();

    /**
     * Añade un listener de cambios en la lista y le envía los items actuales.
     * @param listener Listener
     */
    public static void addListener(RecentListener listener) {
        synchronized (listeners) {
            listeners.add(listener);

            // The copy gives the new listener a list that later insertions and removals do not
            // alter, delivered through onListLoaded.
            List<RecentItem> items = new ArrayList<>();
            items.addAll(recentItems);
            notifyListLoaded(listener, items);
        }
    }

    /**
     * Remueve un listener de cambios en la lista.
     * @param listener Listener
     */
    public static void removeListener(RecentListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private static void notifyListLoaded(final RecentListener listener, final List<RecentItem> recentItems) {
        // The callback runs later on the main thread, in posting order, and receives the live
        // item objects.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onListLoaded(recentItems);
            }
        });
    }

    private static void notifyItemAdded(final RecentItem item) {
        synchronized (listeners) {
            // One runnable is posted per listener registered at call time, so a listener removed
            // afterwards may still get callbacks already posted.
            for (final RecentListener listener : listeners) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onItemAdded(item);
                    }
                });
            }
        }
    }

    private static void notifyItemRemoved(final RecentItem item) {
        synchronized (listeners) {
            for (final RecentListener listener : listeners) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onItemRemoved(item);
                    }
                });
            }
        }
    }

    private static void notifyItemUpdated(final RecentItem item) {
        synchronized (listeners) {
            for (final RecentListener listener : listeners) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onItemUpdated(item);
                    }
                });
            }
        }
    }
}
