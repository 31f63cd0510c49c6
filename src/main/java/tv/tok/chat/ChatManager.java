/*
 * Manages the local chat store and ties it to the XMPP client. Chats, messages, delivery markers
 * and group members are read and written through a content provider, with enum fields stored as
 * integer codes and message contents as JSON text. Outgoing messages are inserted with status WIP
 * and handed to ChatTaskQueue sender jobs. Incoming ones arrive through the on...Received
 * callbacks, which find or create the chat, insert the row, bump the counters and then notify.
 * Group operations call TokTvClient asynchronously and mirror each success in the database before
 * posting the caller's Callback2. A shared lock serialises read-modify-write of chat rows, and
 * every listener or callback is posted to the main looper.
 */
package tv.tok.chat;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.CursorLoader;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

import org.jivesoftware.smack.packet.id.StanzaIdUtil;
import org.jivesoftware.smackx.bookmarks.BookmarkedConference;
import org.json.JSONArray;
import org.json.JSONObject;

import tv.tok.ActivityTracker;
import tv.tok.AppGlobals;
import tv.tok.R;
import tv.tok.recent.RecentList;
import tv.tok.session.UserSession;
import tv.tok.sound.SoundPlayer;
import tv.tok.sysnotification.SystemNotification;
import tv.tok.user.InvalidJidException;
import tv.tok.user.User;
import tv.tok.user.UserManager;
import tv.tok.util.NamedTask;
import tv.tok.util.StringUtils2;
import tv.tok.util.Vibration;
import tv.tok.xmpp.MUCUser;
import tv.tok.xmpp.TokTvClient;

public class ChatManager
{
	/**
	 * Constant guard for the assertion in syncBookmarks: while it is true, `!assertionsOff && ...`
	 * is false, so that AssertionError is never thrown.
	 */
	private static final boolean assertionsOff = true;

	/**
	 * Result callback for the asynchronous group and delete operations. postResult and postError
	 * deliver it through mainHandler, so both methods run on the main thread, and a null callback
	 * is simply skipped.
	 */
	public interface Callback2<R>
	{
		void onSuccess(R result);
		void onError(Exception e);
	}

	/**
	 * Cached copy of the "chat.soundsEnabled" preference. Null means not read yet; isSoundsEnabled
	 * fills it on first use and setSoundsEnabled overwrites it together with the stored value.
	 */
	private static Boolean soundsEnabled = null;
	/**
	 * Elapsed-realtime instant, in milliseconds, before which no new chat sound may start.
	 * updateSoundTimestamp pushes it 500 ms past the last sound and canPlaySound compares against
	 * it.
	 */
	private static long lastSoundTime = 0;

	/**
	 * Cached sum of every chat's unread column. -1 is the sentinel for "not loaded":
	 * getTotalUnread then queries the database, and updateUnreadCount leaves it alone.
	 */
	private static int totalUnread = -1;
	
	/**
	 * Handler bound to the main looper. Listener and callback invocations are posted here so UI
	 * code receives them on the main thread whatever thread changed the data.
	 */
	private final static Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Chats currently registered as open by the UI, guarded by its own monitor. isChatOpen scans
	 * it by id to choose between in-chat sounds and the generic notify sound.
	 */
	private final static List<Chat> openChats = new ArrayList<Chat>();
	/**
	 * Chat listeners keyed by chat id. A key is present only while its list is non-empty, because
	 * removeChatListener drops empty lists.
	 */
	@SuppressLint("UseSparseArrays") private final static Map<Integer, List<ChatListener>> chatListeners =
			new HashMap<Integer, List<ChatListener>>();
	/**
	 * Message listeners keyed by the integer id they were registered under. notifyMessageListeners
	 * looks lists up by the id it is given.
	 */
	@SuppressLint("UseSparseArrays") private final static Map<Integer, List<MessageListener>> messageListeners =
			new HashMap<Integer, List<MessageListener>>();
	/**
	 * Per-chat unread counts keyed by privateKey or groupKey strings, such as "group-" plus the
	 * group id. Guarded by its own monitor, which also covers totalUnread.
	 */
	private final static Map<String, Integer> unreadCounts = new HashMap<String, Integer>();
	/**
	 * Listeners told about any chat change through notifyChatChanged. Unlike the per-chat map,
	 * duplicates are not filtered.
	 */
	private final static List<GlobalChatListener> globalListeners = new ArrayList<GlobalChatListener>();

	/**
	 * Projection for the chats table. chatFromCursor reads columns by position, so the order here
	 * must match its indices 0 to 12, for example "unread" at 11 and "lm_ts" at 12.
	 */
	private final static String[] chatColumns = {
		"_id", "type", "user_id", "group_id", "group_subject", "picture_url", "picture_path", "group_password",
		"group_left", "ts", "messages", "unread", "lm_ts"
	};

	/**
	 * Projection for the messages table. messageFromCursor, directionFromCursor (index 4) and
	 * typeFromCursor (index 9) read by position, so reordering breaks them.
	 */
	private final static String[] messageColumns = {
		"_id", "pid", "chat_id", "user_id", "direction", "ts", "status", "delivery", "recipients_c", "type", "content"
	};

	/**
	 * Projection for message_markers, read by position in markerFromCursor.
	 */
	private final static String[] markerColumns = {
		"_id", "message_id", "type", "user_id", "ts"
	};

	/**
	 * Projection for group_chat_members, read by position in memberFromCursor.
	 */
	private final static String[] memberColumns = {
		"_id", "chat_id", "user_id", "role"
	};

	/**
	 * Monitor that serialises chat and message read-modify-write sequences, such as reading a chat
	 * and then incrementing its counters. It is re-entrant because Java monitors are, so locked
	 * methods can call getChat or getGroupChat, which take it again.
	 */
	private final static Object lock = new Object();

	/**
	 * Called once at SDK start. No send or download task outlives its process, so messages left
	 * in progress by the previous one are failed.
	 */
	public static void init(Context context)
	{
		markWipMessagesFailed(context);
	}

	public static boolean isSoundsEnabled(Context context)
	{
		// Reads the preference only on first call; the default is true when it was never set.
		if (soundsEnabled == null)
			soundsEnabled = AppGlobals.getUserPreferences(context).getBoolean("chat.soundsEnabled", true);
		return soundsEnabled;
	}

	public static void setSoundsEnabled(Context context, boolean enabled)
	{
		// The in-memory flag changes at once, and apply() persists asynchronously, so later
		// isSoundsEnabled calls see the new value immediately.
		soundsEnabled = enabled;
		SharedPreferences.Editor editor = AppGlobals.getUserPreferences(context).edit();
		editor.putBoolean("chat.soundsEnabled", enabled);
		editor.apply();
	}

	/**
	 * Open chats decide which sound plays for a message. Callers are expected to pair each add
	 * with removeOpenChat, since the list is not deduplicated and remove drops only one entry.
	 */
	public static void addOpenChat(Chat chat)
	{
		synchronized (openChats)
		{
			openChats.add(chat);
		}
	}

	public static void removeOpenChat(Chat chat)
	{
		synchronized (openChats)
		{
			openChats.remove(chat);
		}
	}

	public static Chat getChat(Context context, int chatId)
	{
		// Returns null when no row has this id. Taking the lock keeps the read consistent with
		// concurrent counter updates made under the same lock.
		synchronized (lock)
		{
			Chat chat = null;
			Cursor cursor = query2(context, "chats", chatColumns, "_id = ?",
					chatId);
			if (cursor != null)
			{
				try
				{
					// Only the first row is used. chatFromCursor also refreshes the unread cache
					// for this chat as a side effect.
					if (cursor.moveToFirst())
						chat = chatFromCursor(cursor);
				}
				finally
				{
					cursor.close();
				}
			}
			return chat;
		}
	}

	public static Chat getPrivateChat(Context context, User user, boolean create)
	{
		synchronized (lock)
		{
			// Private chats are keyed by the bare JID, so different resources of the same user
			// share one chat.
			String userId = user.getJidWithoutResource();
			Chat chat = null;
			Cursor cursor = query2(context, "chats", chatColumns, "type = ? AND user_id = ?",
					chatTypeToInt(Chat.Type.PRIVATE), userId);
			if (cursor != null)
			{
				try
				{
					if (cursor.moveToFirst())
						chat = chatFromCursor(cursor);
				}
				finally
				{
					cursor.close();
				}
			}
			// Lookup and creation happen under one lock, so two concurrent callers cannot both
			// insert a chat for the same user.
			if (chat == null && create)
			{
				chat = new Chat();
				chat.setType(Chat.Type.PRIVATE);
				chat.setUser(user);
				chat.setGroupId(null);
				chat.setGroupSubject(null);
				chat.setGroupPictureUrl(null);
				chat.setGroupPicturePath(null);
				chat.setGroupPassword(null);
				chat.setGroupLeft(false);
				chat.setTimestamp(new Date());
				chat.setMessages(0);
				chat.setUnread(0);
				chat.setLastMessageTimestamp(null);
				// insertChat sets the new row id on the chat. updateUnreadCount then seeds the
				// cache with 0 for this key, so later unread changes adjust totalUnread.
				insertChat(context, chat);
				updateUnreadCount(chat);
			}
			return chat;
		}
	}

	/**
	 * Same lookup-or-create as getPrivateChat, keyed by group id. Here a failed insert is logged
	 * and yields null, so every caller of this method must handle null.
	 */
	public static Chat getGroupChat(Context context, String groupId, boolean create)
	{
		synchronized (lock)
		{
			Chat chat = null;
			Cursor cursor = query2(context, "chats", chatColumns, "type = ? AND group_id = ?",
					chatTypeToInt(Chat.Type.GROUP), groupId);
			if (cursor != null)
			{
				try
				{
					if (cursor.moveToFirst())
						chat = chatFromCursor(cursor);
				}
				finally
				{
					cursor.close();
				}
			}
			if (chat == null && create)
			{
				chat = new Chat();
				chat.setType(Chat.Type.GROUP);
				chat.setUser(null);
				chat.setGroupId(groupId);
				chat.setGroupSubject(null);
				chat.setGroupPictureUrl(null);
				chat.setGroupPicturePath(null);
				chat.setGroupPassword(null);
				chat.setGroupLeft(false);
				chat.setTimestamp(new Date());
				chat.setMessages(0);
				chat.setUnread(0);
				chat.setLastMessageTimestamp(null);
				try
				{
					insertChat(context, chat);
				}
				catch (Exception e)
				{
					Log.e(AppGlobals.chatLogTag, "unable to insert new group chat on db", e);
					return null;
				}
				updateUnreadCount(chat);
			}
			return chat;
		}
	}

	public static CursorLoader getChatsLoader(Context context)
	{
		// Private chats are listed only once they hold at least one message, while group chats are
		// listed even when empty. The integer codes are inlined, giving "(type = 1 AND messages >
		// 0) OR (type = 2)".
		String selection = "(type = " + chatTypeToInt(Chat.Type.PRIVATE) + " AND messages > 0) OR " +
				"(type = " + chatTypeToInt(Chat.Type.GROUP) + ")";
		// Newest activity first: chat "ts" advances on each sent or received message.
		return new CursorLoader(context, buildChatUri(context, "chats"), chatColumns, selection, null,
				"ts DESC");
	}

	public static CursorLoader getMessagesLoader(Context context, int chatId, int limit)
	{
		// The subquery keeps the newest `limit` rows and the outer sort orders them oldest-first
		// for display. With limit 50 and 120 messages, rows 71 to 120 by time are returned in
		// ascending order. The limit is concatenated as an int, and the chat id goes through a
		// bound argument.
		String selection = "_id IN (SELECT _id FROM messages WHERE chat_id = ? ORDER BY ts DESC LIMIT " +
				limit + ")";
		return new CursorLoader(context, buildChatUri(context, "messages"), messageColumns, selection,
				toStringArgs(chatId), "ts ASC");
	}

	/**
	 * Registering the same listener twice for a chat is ignored, so it is notified once per
	 * change.
	 */
	public static void addChatListener(int chatId, ChatListener listener)
	{
		synchronized (chatListeners)
		{
			List<ChatListener> listeners = chatListeners.get(chatId);
			if (listeners == null)
			{
				listeners = new ArrayList<ChatListener>();
				chatListeners.put(chatId, listeners);
			}
			if (!listeners.contains(listener))
				listeners.add(listener);
		}
	}

	/**
	 * When the last listener of a chat is removed, its map entry is dropped too.
	 */
	public static void removeChatListener(int chatId, ChatListener listener)
	{
		synchronized (chatListeners)
		{
			List<ChatListener> listeners = chatListeners.get(chatId);
			if (listeners != null)
			{
				listeners.remove(listener);
				if (listeners.size() == 0)
					chatListeners.remove(chatId);
			}
		}
	}

	/**
	 * Same duplicate filtering as addChatListener, in the message listener map.
	 */
	public static void addMessageListener(int chatId, MessageListener listener)
	{
		synchronized (messageListeners)
		{
			List<MessageListener> listeners = messageListeners.get(chatId);
			if (listeners == null)
			{
				listeners = new ArrayList<MessageListener>();
				messageListeners.put(chatId, listeners);
			}
			if (!listeners.contains(listener))
				listeners.add(listener);
		}
	}

	public static void removeMessageListener(int chatId, MessageListener listener)
	{
		synchronized (messageListeners)
		{
			List<MessageListener> listeners = messageListeners.get(chatId);
			if (listeners != null)
			{
				listeners.remove(listener);
				if (listeners.size() == 0)
					messageListeners.remove(chatId);
			}
		}
	}

	/**
	 * Counts rows with this stanza id, returning true when at least one exists. Used to detect a
	 * message that is already stored.
	 */
	public static boolean hasMessage(Context context, String pid)
	{
		int count = 0;
		Cursor cursor = query2(context, "messages", new String[] { "count(*)" }, "pid = ?", pid);
		if (cursor != null)
		{
			try
			{
				if (cursor.moveToFirst())
					count = cursor.getInt(0);
			}
			finally
			{
				cursor.close();
			}
		}
		return count > 0;
	}

	public static Message getLastMessage(Context context, int chatId)
	{
		// The subquery picks the single newest row of the chat by ts; null if the chat has no
		// messages.
		Cursor cursor = query2(context, "messages", messageColumns,
				"_id IN (SELECT _id FROM messages WHERE chat_id = ? ORDER BY ts DESC LIMIT 1)", chatId);
		if (cursor != null)
		{
			try
			{
				if (cursor.moveToFirst())
					return messageFromCursor(cursor);
			}
			finally
			{
				cursor.close();
			}
		}
		return null;
	}

	public static Message getMessage(Context context, int messageId)
	{
		// Returns null when no message has this id. The integer id is concatenated into the
		// selection rather than bound.
		Cursor cursor = query2(context, "messages", messageColumns, "_id = " + messageId);
		if (cursor != null)
		{
			try
			{
				if (cursor.moveToFirst())
					return messageFromCursor(cursor);
			}
			finally
			{
				cursor.close();
			}
		}
		return null;
	}

	public static List<GroupChatMember> getGroupMembers(Context context, int chatId)
	{
		// Returns an empty list, never null, when the chat has no members or the query yields no
		// cursor.
		List<GroupChatMember> members = new ArrayList<GroupChatMember>();
		Cursor cursor = query2(context, "group_chat_members", memberColumns, "chat_id = ?",
				chatId);
		if (cursor != null)
		{
			try
			{
				while (cursor.moveToNext())
					members.add(memberFromCursor(cursor));
			}
			finally
			{
				cursor.close();
			}
		}
		return members;
	}

	public static GroupChatMember getGroupMember(Context context, int chatId, User user)
	{
		// The member is matched by bare JID, the same form insertMember stores.
		Cursor cursor = query2(context, "group_chat_members", memberColumns,
				"chat_id = ? AND user_id = ?", chatId, user.getJidWithoutResource());
		if (cursor != null)
		{
			try
			{
				if (cursor.moveToFirst())
					return memberFromCursor(cursor);
			}
			finally
			{
				cursor.close();
			}
		}
		return null;
	}

	public static CursorLoader getGroupMembersLoader(Context context, int chatId)
	{
		// No sort order is given, so rows come in provider order.
		return new CursorLoader(context, buildChatUri(context, "group_chat_members"), memberColumns,
				"chat_id = " + chatId, null, null);
	}

	public static CursorLoader getMarkersLoader(Context context, int messageId, MessageMarker.Type type)
	{
		// Loads the markers of one type for a message, oldest first. With type DISPLAYED the
		// selection reads "message_id = <id> AND type = 2".
		return new CursorLoader(context, buildChatUri(context, "message_markers"), markerColumns,
				"message_id = " + messageId + " AND type = " + markerTypeToInt(type), null, "ts ASC");
	}

	/**
	 * Builds a Chat from a row of the chatColumns projection. It also writes the row's unread
	 * count into the cache through updateUnreadCount, so a plain read can shift totalUnread when
	 * the cached value was stale.
	 */
	public static Chat chatFromCursor(Cursor cursor)
	{
		Chat chat = new Chat();
		chat.setId(cursor.getInt(0));
		chat.setType(intToChatType(cursor.getInt(1)));
		chat.setUser(idToUser(cursor.getString(2)));
		chat.setGroupId(cursor.getString(3));
		chat.setGroupSubject(cursor.getString(4));
		chat.setGroupPictureUrl(cursor.getString(5));
		chat.setGroupPicturePath(cursor.getString(6));
		chat.setGroupPassword(cursor.getString(7));
		chat.setGroupLeft(cursor.getInt(8) != 0);
		chat.setTimestamp(new Date(cursor.getLong(9)));
		chat.setMessages(cursor.getInt(10));
		chat.setUnread(cursor.getInt(11));
		// lm_ts may be NULL in the table, for example before any message that sets it; that
		// becomes a null Date rather than epoch 0.
		chat.setLastMessageTimestamp(cursor.isNull(12) ? null : new Date(cursor.getLong(12)));
		updateUnreadCount(chat);
		return chat;
	}

	public static Message messageFromCursor(Cursor cursor)
	{
		Message message = new Message();
		message.setId(cursor.getInt(0));
		message.setPid(cursor.getString(1));
		message.setChatId(cursor.getInt(2));
		message.setUser(idToUser(cursor.getString(3)));
		// Direction is decoded first because toDelivery needs it: the stored delivery value 0
		// means OUT_NO_ACK for outgoing rows but IN_NO_ACK for incoming ones.
		Message.Direction direction = intToDirection(cursor.getInt(4));
		message.setDirection(direction);
		message.setDate(new Date(cursor.getLong(5)));
		message.setStatus(intToStatus(cursor.getInt(6)));
		message.setDelivery(toDelivery(direction, cursor.getInt(7)));
		message.setRecipients(cursor.getInt(8));
		Message.Type type = intToMessageType(cursor.getInt(9));
		String content = cursor.getString(10);
		Message.Content contentObj;
		// The message type picks the decoder for the content column. Every non-text type is stored
		// as JSON, and each decoder returns a possibly empty object instead of throwing on bad
		// JSON.
		if (type == Message.Type.STATUS)
			contentObj = jsonToStatus(content);
		else if (type == Message.Type.PICTURE)
			contentObj = jsonToPicture(content);
		else if (type == Message.Type.SOUND)
			contentObj = jsonToSound(content);
		else if (type == Message.Type.AUDIO)
			contentObj = jsonToAudio(content);
		else
		{
			// TEXT rows, and rows whose type code is unknown, keep the raw column string as the
			// text, matching textToJson, which stores text unencoded.
			Message.Content.TextContent textContent = new Message.Content.TextContent();
			textContent.setText(content);
			contentObj = textContent;
		}
		message.setType(type);
		message.setContent(contentObj);
		return message;
	}
	
	/**
	 * Cheap accessor for list adapters that need only the direction, not a full decode with
	 * content parsing.
	 */
	public static Message.Direction directionFromCursor(Cursor cursor)
	{
		return intToDirection(cursor.getInt(4));
	}
	
	public static Message.Type typeFromCursor(Cursor cursor)
	{
		return intToMessageType(cursor.getInt(9));
	}

	/**
	 * Builds a marker from a row of the markerColumns projection. An unknown type code decodes to
	 * a null type.
	 */
	public static MessageMarker markerFromCursor(Cursor cursor)
	{
		MessageMarker marker = new MessageMarker();
		marker.setId(cursor.getInt(0));
		marker.setMessageId(cursor.getInt(1));
		marker.setType(intToMarkerType(cursor.getInt(2)));
		marker.setUser(idToUser(cursor.getString(3)));
		marker.setTimestamp(new Date(cursor.getLong(4)));
		return marker;
	}

	public static GroupChatMember memberFromCursor(Cursor cursor)
	{
		GroupChatMember member = new GroupChatMember();
		member.setId(cursor.getInt(0));
		member.setChatId(cursor.getInt(1));
		member.setUser(idToUser(cursor.getString(2)));
		member.setRole(intToRole(cursor.getInt(3)));
		return member;
	}

	/**
	 * Creates a new group chat on the xmpp server and stores it in the local database.
	 */
	public static void createGroupChat(final Context context, final User user, final String subject,
			final Callback2<Chat> callback)
	{
		// Flow: create the room on the server, then create or fetch the local row, store the
		// subject, add the creator as ADMIN, fetch the room members, sync them with status
		// messages, touch RecentList, and post the chat. Any failure posts onError instead.
		final TokTvClient client = TokTvClient.getInstance();
		client.createRoom(subject, new TokTvClient.ResultCallback<String>()
		{
			@Override
			public void onSuccess(String groupId)
			{
				final Chat chat;
				synchronized (lock)
				{
					// create=true inserts a local row when none exists for the returned group id.
					// Null here means that insert failed.
					chat = getGroupChat(context, groupId, true);
					if (chat != null)
					{
						chat.setGroupSubject(subject);
						chat.setTimestamp(new Date());
						updateChat(context, chat, "group_subject");
					}
					else
					{
						// This calls the onError of the enclosing ResultCallback, which posts the
						// error to the caller's callback.
						onError(new Exception("unable to create group chat entry on database"));
						return;
					}
				}

				// A null user skips the ADMIN row; members then come only from the server list in
				// syncMembers.
				if (user != null)
				{
					GroupChatMember member = new GroupChatMember();
					member.setChatId(chat.getId());
					member.setUser(user);
					member.setRole(GroupChatMember.Role.ADMIN);
					insertMember(context, member);
				}

				// syncMembers runs with addStatusMessages=true, so a MEMBER_ADDED status message
				// is stored for each server-side member missing locally, which here can include
				// every member of the new room.
				client.getRoomMembers(groupId, new TokTvClient.ResultCallback<Collection<MUCUser>>()
				{
					@Override
					public void onSuccess(Collection<MUCUser> mucUsers)
					{
						syncMembers(context, chat, mucUsers, true);
						RecentList.touchChat(chat);
						postResult(callback, chat);
					}

					@Override
					public void onError(Exception e)
					{
						postError(callback, e);
					}
				});
			}

			@Override
			public void onError(Exception e)
			{
				postError(callback, e);
			}
		});
	}

	/**
	 * Renames the group chat.
	 */
	public static void renameGroupChat(final Context context, final Chat chat, final String subject,
			final Callback2<Void> callback)
	{
		final TokTvClient client = TokTvClient.getInstance();
		// The local subject is changed only after the server accepts it, so a failed rename leaves
		// the database untouched.
		client.setRoomSubject(chat.getGroupId(), subject, new TokTvClient.ResultCallback<Void>()
		{
			@Override
			public void onSuccess(Void v)
			{
				chat.setGroupSubject(subject);
				updateChat(context, chat, "group_subject");
				postEmptyResult(callback);
			}

			@Override
			public void onError(Exception e)
			{
				postError(callback, e);
			}
		});
	}

	/**
	 * Notifies the MUC a new user has been added to the group
	 */
	public static void addMemberToGroup(final Context context, final Chat chat, final User user,
			final Callback2<Void> callback)
	{
		final TokTvClient client = TokTvClient.getInstance();
		// On server success the user is stored as MEMBER and a MEMBER_ADDED status message is
		// added to the group chat.
		client.addMember(user, chat.getGroupId(), chat.getGroupSubject(), new TokTvClient.ResultCallback<Void>()
		{
			@Override
			public void onSuccess(Void v)
			{
				GroupChatMember member = new GroupChatMember();
				member.setChatId(chat.getId());
				member.setUser(user);
				member.setRole(GroupChatMember.Role.MEMBER);
				insertMember(context, member);

				int code = ChatStatusMessage.MEMBER_ADDED.getCode();
				Message.Content.Status.Param param1 = new Message.Content.Status.Param();
				param1.setType(Message.Content.Status.Param.Type.USER);
				param1.setValue(user.getJidWithoutResource());
				// skipLastMsgTs=true keeps lm_ts unchanged for this status message; silent=false
				// lets it vibrate and play sound when an activity is shown.
				insertStatusMessage(context, null, chat.getGroupId(), null, new Date(), code,
						new Message.Content.Status.Param[] { param1 }, true, false);

				postEmptyResult(callback);
			}

			@Override
			public void onError(Exception e)
			{
				postError(callback, e);
			}
		});
	}

	/**
	 * Marks the chat as read on the client
	 */
	public static void markChatRead(Context context, Chat chat)
	{
		// Nothing is written or notified when the chat has no unread messages. Otherwise the row,
		// the unread cache and the global listeners are all updated.
		if (chat.getUnread() > 0)
		{
			chat.setUnread(0);
			updateChat(context, chat, "unread");
			updateUnreadCount(chat);
			notifyChatChanged(chat);
		}
	}

	/**
	 * Asynchronously sends a displayed marker for the specified message.
	 */
	public static void sendDisplayedMarker(Context context, final Message message)
	{
		synchronized (lock)
		{
			// Only incoming messages get displayed markers; outgoing and status messages are
			// ignored.
			if (Message.Direction.IN.equals(message.getDirection()))
			{
				Message.Delivery delivery = message.getDelivery();
				// A message already pending or notified is skipped, so the marker is sent at most
				// once per pass through this method.
				if (!Message.Delivery.IN_DISPLAYED_PENDING.equals(delivery) &&
						!Message.Delivery.IN_DISPLAYED_NOTIFIED.equals(delivery))
				{
					// The pending state is stored before the network call. If the send fails or
					// the process dies, sendPendingDisplayedMarkers finds the row by this delivery
					// value and retries.
					message.setDelivery(Message.Delivery.IN_DISPLAYED_PENDING);
					updateMessage(context, message, "delivery");

					// The chat is read back to pick the recipient: the group id for group chats,
					// the peer's bare JID for private ones.
					final Chat chat = getChat(context, message.getChatId());
					boolean isGroup = Chat.Type.GROUP.equals(chat.getType());
					String to = isGroup ? chat.getGroupId() : chat.getUser().getJidWithoutResource();

					final Context fContext = context;
					TokTvClient.getInstance().sendDisplayedMarker(to, isGroup, message.getPid(),
							new TokTvClient.ResultCallback<Void>()
							{
								@Override
								public void onSuccess(Void v)
								{
									Message.Delivery delivery = message.getDelivery();
									// The pending state is upgraded to NOTIFIED only if nothing
									// changed the message's delivery in the meantime. A failure
									// leaves it pending for a later retry.
									if (Message.Delivery.IN_DISPLAYED_PENDING.equals(delivery))
									{
										message.setDelivery(Message.Delivery.IN_DISPLAYED_NOTIFIED);
										updateMessage(fContext, message, "delivery");
									}
								}

								@Override
								public void onError(Exception e)
								{
									Log.w(AppGlobals.chatLogTag, "unable to send displayed marker for message " +
											message.getPid(), e);
								}
							});
				}
			}
		}
	}

	/**
	 * Asynchronously sends displayed markers for all pending messages, if any.
	 */
	public static void sendPendingDisplayedMarkers(Context context)
	{
		synchronized (lock)
		{
			// Selects incoming rows left in IN_DISPLAYED_PENDING, codes 1 and 3 in the selection,
			// and resends their markers with the same success handling as sendDisplayedMarker.
			Cursor cursor = query2(context, "messages", messageColumns, "direction = " +
					directionToInt(Message.Direction.IN) + " AND delivery = " +
					deliveryToInt(Message.Delivery.IN_DISPLAYED_PENDING));
			if (cursor != null)
			{
				try
				{
					while (cursor.moveToNext())
					{
						final Message message = ChatManager.messageFromCursor(cursor);
						// Each message's chat is read again inside the loop because pending rows
						// can belong to different chats.
						final Chat chat = getChat(context, message.getChatId());
						boolean isGroup = Chat.Type.GROUP.equals(chat.getType());
						String to = isGroup ? chat.getGroupId() : chat.getUser().getJidWithoutResource();

						final Context fContext = context;
						TokTvClient.getInstance().sendDisplayedMarker(to, isGroup,
								message.getPid(), new TokTvClient.ResultCallback<Void>()
						{
							@Override
							public void onSuccess(Void v)
							{
								Message.Delivery delivery = message.getDelivery();
								if (Message.Delivery.IN_DISPLAYED_PENDING.equals(delivery))
								{
									message.setDelivery(Message.Delivery.IN_DISPLAYED_NOTIFIED);
									updateMessage(fContext, message, "delivery");
								}
							}

							@Override
							public void onError(Exception e)
							{
								Log.w(AppGlobals.chatLogTag, "unable to send displayed marker for message " +
										message.getPid(), e);
							}
						});
					}
				}
				finally
				{
					cursor.close();
				}
			}
		}
	}

	/**
	 * Marks all messages still in progress as failed
	 */
	public static void markWipMessagesFailed(Context context)
	{
		// Runs at init to turn every WIP row into ERROR in one update, which covers outgoing sends
		// and incoming media downloads alike.
		ContentValues cv = new ContentValues();
		cv.put("status", statusToInt(Message.Status.ERROR));
		update2(context, "messages", cv, "status = ?",
				statusToInt(Message.Status.WIP));
	}

	/**
	 * Removes the message from the pending queue and marks it as failed
	 */
	public static void markMessageFailed(final Context context, final Message message)
	{
		// The failing action updates status and notifies listeners. When ChatTaskQueue.cancel
		// returns false it runs right here; otherwise the code leaves the queue to run it.
		Runnable action = new Runnable()
		{
			@Override
			public void run()
			{
				message.setStatus(Message.Status.ERROR);
				updateMessage(context, message, "status");
			}
		};

		if (!ChatTaskQueue.cancel(message.getId(), action))
			action.run();
	}

	/**
	 * Marks all messages with the specified pid as failed.
	 */
	public static void failMessagesByPid(Context context, String pid)
	{
		// Fails every row sharing the stanza id, whatever its chat or direction, and notifies no
		// listeners.
		ContentValues cv = new ContentValues();
		cv.put("status", statusToInt(Message.Status.ERROR));
		update2(context, "messages", cv, "pid = ?", pid);
	}

	/**
	 * Not to be used - package private parts of the chat api
	 */
	static void updateMessageStatus(Context context, Message message)
	{
		// Used by the sender and downloader jobs. An ERROR status also plays the failed sound when
		// the chat is open.
		updateMessage(context, message, "status");
		if (Message.Status.ERROR.equals(message.getStatus()))
			playFailedSound(context, message.getChatId());
	}

	/**
	 * Not to be used - package private parts of the chat api
	 */
	static void updateMessageStatusAndTs(Context context, Message message)
	{
		// Same as updateMessageStatus but also writes the message date into ts, so the row can
		// move in the time-ordered list.
		updateMessage(context, message, "status", "ts");
		if (Message.Status.ERROR.equals(message.getStatus()))
			playFailedSound(context, message.getChatId());
	}

	/**
	 * Not to be used - package private parts of the chat api
	 */
	static void updateMessageStatusAndContent(Context context, Message message)
	{
		// Writes content together with status, for jobs that store new content fields such as a
		// local file path.
		updateMessage(context, message, "status", "content");
		if (Message.Status.ERROR.equals(message.getStatus()))
			playFailedSound(context, message.getChatId());
	}

	/**
	 * Not to be used - package private parts of the chat api
	 */
	static void updateMessageContent(Context context, Message message)
	{
		updateMessage(context, message, "content");
	}

	/**
	 * Leaves the specified group chat. Also notifies the MUC chat leaving.
	 */
	public static void leaveGroupChat(final Context context, final Chat chat, final User user,
			final Callback2<Void> callback)
	{
		final TokTvClient client = TokTvClient.getInstance();
		// The chat is marked left and this user's membership row removed only after the server
		// confirms leaving the room.
		client.leaveRoom(chat.getGroupId(), new TokTvClient.ResultCallback<Void>()
		{
			@Override
			public void onSuccess(Void v)
			{
				chat.setGroupLeft(true);
				updateChat(context, chat, "group_left");
				// Only the given user's row is deleted; other members stay, so the member list
				// still shows the group as it was left.
				delete2(context, "group_chat_members", "chat_id = ? AND user_id = ?", chat.getId(),
						user.getJidWithoutResource());
				postEmptyResult(callback);
			}

			@Override
			public void onError(Exception e)
			{
				postError(callback, e);
			}
		});
	}

	/**
	 * Marks a group chat as left.
	 */
	public static void markLeftGroup(Context context, Chat chat, User user)
	{
		// Local-only counterpart of leaveGroupChat, for when the server already reports the user
		// gone. It sends nothing to the room.
		chat.setGroupLeft(true);
		updateChat(context, chat, "group_left");
		delete2(context, "group_chat_members", "chat_id = ? AND user_id = ?", chat.getId(),
				user.getJidWithoutResource());
	}

	/**
	 * Deletes the specified chat together with its history and members. This operation cannot be undone.
	 */
	public static void deleteChat(final Context context, final Chat chat, final Callback2<Void> callback)
	{
		final int chatId = chat.getId();
		// History goes first through clearChatHistory, which cancels WIP jobs and removes messages
		// and files; the chat row is removed only in its success callback.
		clearChatHistory(context, chat, new Callback2<Void>()
		{
			@Override
			public void onSuccess(Void v)
			{
				// Only group chats are removed from RecentList here.
				if (Chat.Type.GROUP.equals(chat.getType()))
					RecentList.removeChat(chat);

				// delete from db
				synchronized (lock)
				{
					// Member rows are deleted before the chat row, under the lock, so no read sees
					// members of a deleted chat.
					delete2(context, "group_chat_members", "chat_id = ?", chatId);
					delete2(context, "chats", "_id = ?", chatId);
				}
				// Open screens of the chat close once they find it gone.
				notifyChatListeners(chatId);

				postEmptyResult(callback);
			}

			@Override
			public void onError(Exception e)
			{
				postError(callback, e);
			}
		});
	}

	/**
	 * Deletes the old message list of the specified chat. This operation cannot be undone.
	 */
	public static void clearChatHistory(final Context context, final Chat chat, final Callback2<Void> callback)
	{
		// remove all pending or wip messages first
		final int chatId = chat.getId();
		synchronized (lock)
		{
			// Selects this chat's WIP messages, whose jobs may still be queued or running, so they
			// are cancelled before their rows are deleted.
			Cursor cursor = query2(context, "messages", messageColumns, "chat_id = ? AND status = ?",
					chatId, statusToInt(Message.Status.WIP));
			if (cursor != null)
			{
				try
				{
					// One permit used as a wait: acquire, then let the cancel callback release it.
					// The second acquire blocks until that release has happened, and the final
					// release restores the permit for the next message.
					final Semaphore semaphore = new Semaphore(1);
					while (cursor.moveToNext())
					{
						Message message = ChatManager.messageFromCursor(cursor);
						semaphore.acquireUninterruptibly();
						// If cancel returns false, the release runnable will not be called, so the
						// permit is released here and the second acquire proceeds at once.
						if (!ChatTaskQueue.cancel(message.getId(), new Runnable()
						{
							@Override
							public void run()
							{
								semaphore.release();
							}
						}))
							semaphore.release();
						// Blocks the calling thread, while it holds the lock, until the queued
						// cancellation has completed.
						semaphore.acquireUninterruptibly();
						semaphore.release();
					}
				}
				finally
				{
					cursor.close();
				}
			}
		}

		// delete all messages on a new thread
		new Thread(new NamedTask(context, "TOK.tv-ChatManager-DeleteChatHistory")
		{
			@Override
			public void runTask()
			{
				// delete messages from db
				delete2(context, "messages", "chat_id = ?", chatId);
				// Counters are reset after the rows are gone, then the unread cache and the global
				// listeners are updated.
				chat.setMessages(0);
				chat.setUnread(0);
				updateChat(context, chat, "messages", "unread");
				updateUnreadCount(chat);
				notifyChatChanged(chat);

				// delete all files of the chat
				File chatDir = ChatFiles.getChatDir(context, chat);
				// The chat's media directory is removed file by file, then the directory itself,
				// since File.delete removes only an empty directory.
				if (chatDir.exists() && chatDir.isDirectory())
				{
					File[] children = chatDir.listFiles();
					if (children != null && children.length > 0)
					{
						for (File file : children)
						{
							// Playback on SoundPlayer channel 4 is stopped first when it is
							// playing the file about to be deleted.
							if (SoundPlayer.isPlaying(4, file.getAbsolutePath()))
								SoundPlayer.stop(4);
							file.delete();
						}
					}
					chatDir.delete();
				}

				// The callback is posted only after the database and file work on this thread has
				// finished.
				postEmptyResult(callback);
			}
		}).start();
	}

	/**
	 * Deletes all of the user's chats. This operation cannot be undone.
	 */
	public static void deleteAllChats(final Context ctx, final Callback2<Void> callback)
	{
		new Thread(new NamedTask(ctx, "TOK.tv-ChatManager-DeleteAllChats")
		{
			@Override
			public void runTask()
			{
				// A null selection reads every chat, private and group alike.
				Cursor cursor = query2(ctx, "chats", chatColumns, null);
				if (cursor != null)
				{
					try
					{
						// Same one-permit wait as clearChatHistory: each deleteChat must post its
						// callback, success or error, before the next chat starts, so deletions
						// run one at a time on this worker thread.
						final Semaphore semaphore = new Semaphore(1);
						while (cursor.moveToNext())
						{
							Chat chat = ChatManager.chatFromCursor(cursor);

							semaphore.acquireUninterruptibly();
							deleteChat(ctx, chat, new Callback2<Void>()
							{
								@Override
								public void onSuccess(Void result)
								{
									semaphore.release();
								}

								@Override
								public void onError(Exception e)
								{
									semaphore.release();
								}
							});
							// Waits for the release done in the callback. Callbacks run on the
							// main thread, so this thread must not be the main thread or it would
							// wait forever.
							semaphore.acquireUninterruptibly();
							semaphore.release();
						}
					}
					finally
					{
						cursor.close();
					}
				}

				// Reported as success even if individual chat deletions failed, since onError also
				// just releases the permit.
				postEmptyResult(callback);
			}
		}).start();
	}

	public static void deleteMessage(final Context context, final Chat chat, final Message message)
	{
		// The row delete and counter update run as the cancel action. If a sender job for this
		// message is still queued, the queue runs it; otherwise it runs at once.
		final int messageId = message.getId();
		Runnable action = new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (lock)
				{
					ChatManager.delete2(context, "messages", "_id = ?", messageId);
					// The message count drops by one and unread is reset to 0 for the whole chat.
					chat.setMessages(chat.getMessages() - 1);
					chat.setUnread(0);
					updateChat(context, chat, "messages", "unread");
				}
				updateUnreadCount(chat);
				notifyChatChanged(chat);
			}
		};

		// cancel the message sending job if pending in the queue
		if (!ChatTaskQueue.cancel(messageId, action))
			action.run();

		// Only audio messages have a local file removed here; playback of that file on channel 4
		// is stopped first.
		if (message.getType() == Message.Type.AUDIO)
		{
			Message.Content.MessageAudioContent content = (Message.Content.MessageAudioContent) message.getContent();
			if (content != null && content.getLocalPath() != null)
			{
				if (SoundPlayer.isPlaying(4, content.getLocalPath()))
					SoundPlayer.stop(4);

				File file = new File(content.getLocalPath());
				file.delete();
			}
		}
	}

	/**
	 * Sets how many displayed markers an outgoing message needs before onMessageDisplayed marks it
	 * OUT_DISPLAYED.
	 */
	private static int countRecipients(Context context, Chat chat)
	{
		if (Chat.Type.GROUP.equals(chat.getType()))
		{
			// Group: stored members other than the current user, so members me, A and B give 2.
			// With no current user the result is 0.
			int recipients = 0;
			User me = UserSession.getCurrentUser();
			List<GroupChatMember> members = getGroupMembers(context, chat.getId());
			if (me != null)
			{
				for (GroupChatMember member : members)
				{
					if (!me.equals(member.getUser()))
						++recipients;
				}
			}
			return recipients;
		}
		else
		{
			// A private chat has exactly one recipient.
			return 1;
		}
	}

	/**
	 * Enqueues a text message. Not to be considered a synchronous message.
	 */
	public static void sendText(Context context, Chat chat, String text)
	{
		// Insert and chat update run under the lock so the message count and timestamp stay
		// consistent with the new row. Enqueueing, sound and RecentList follow outside it.
		Message message;
		synchronized (lock)
		{
			Date ts = new Date();
			Message.Content.TextContent content = new Message.Content.TextContent();
			content.setText(text);
			message = new Message();
			message.setChatId(chat.getId());
			message.setUser(null);
			// A fresh stanza id becomes the pid that displayed markers and failMessagesByPid match
			// on.
			message.setPid(StanzaIdUtil.newStanzaId());
			message.setDate(ts);
			message.setDirection(Message.Direction.OUT);
			// WIP marks the send as in progress until the sender job updates the status.
			message.setStatus(Message.Status.WIP);
			message.setDelivery(Message.Delivery.OUT_NO_ACK);
			// The recipient count is fixed when the message is created; members added later do not
			// raise it.
			message.setRecipients(countRecipients(context, chat));
			message.setType(Message.Type.TEXT);
			message.setContent(content);
			insertMessage(context, message);
			chat.setTimestamp(ts);
			chat.setMessages(chat.getMessages() + 1);
			// Only ts and messages change; unread is untouched for outgoing messages.
			updateChat(context, chat, "ts", "messages");
		}
		// The job gets the inserted message, with its database id set, which is the id that
		// ChatTaskQueue.cancel matches later.
		enqueueMessageJob(context, chat, message);
		playOutgoingSound(context, chat.getId());

		// Group chats are touched in RecentList on every send, so they rise there.
		if (Chat.Type.GROUP.equals(chat.getType()))
			RecentList.touchChat(chat);
	}

	/**
	 * Enqueues a picture message. Not to be considered a synchronous message.
	 */
	public static void sendPicture(Context context, Chat chat, String localUrl, int localWidth, int localHeight,
			int localRotation, byte[] thumbnail)
	{
		// Same flow as sendText. The content holds only local file data and the thumbnail; remote
		// fields are left for the sender job to add.
		Message message;
		synchronized (lock)
		{
			Date ts = new Date();
			Message.Content.PictureContent content = new Message.Content.PictureContent();
			content.setLocalUrl(localUrl);
			content.setLocalWidth(localWidth);
			content.setLocalHeight(localHeight);
			content.setLocalRotation(localRotation);
			content.setThumbnail(thumbnail);
			message = new Message();
			message.setChatId(chat.getId());
			message.setUser(null);
			message.setPid(StanzaIdUtil.newStanzaId());
			message.setDate(ts);
			message.setDirection(Message.Direction.OUT);
			message.setStatus(Message.Status.WIP);
			message.setDelivery(Message.Delivery.OUT_NO_ACK);
			message.setRecipients(countRecipients(context, chat));
			message.setType(Message.Type.PICTURE);
			message.setContent(content);
			insertMessage(context, message);
			chat.setTimestamp(ts);
			chat.setMessages(chat.getMessages() + 1);
			updateChat(context, chat, "ts", "messages");
		}
		enqueueMessageJob(context, chat, message);
		playOutgoingSound(context, chat.getId());

		if (Chat.Type.GROUP.equals(chat.getType()))
			RecentList.touchChat(chat);
	}

	/**
	 * Enqueues a sound message. Not to be considered a synchronous message.
	 */
	public static void sendSound(Context context, Chat chat, String iconUrl, String soundUrl, String name,
			String author)
	{
		// Same flow as sendText with a sound reference; the URLs are stored as given.
		Message message;
		synchronized (lock)
		{
			Date ts = new Date();
			Message.Content.SoundContent content = new Message.Content.SoundContent();
			content.setIconUrl(iconUrl);
			content.setSoundUrl(soundUrl);
			content.setName(name);
			content.setAuthor(author);
			message = new Message();
			message.setChatId(chat.getId());
			message.setUser(null);
			message.setPid(StanzaIdUtil.newStanzaId());
			message.setDate(ts);
			message.setDirection(Message.Direction.OUT);
			message.setStatus(Message.Status.WIP);
			message.setDelivery(Message.Delivery.OUT_NO_ACK);
			message.setRecipients(countRecipients(context, chat));
			message.setType(Message.Type.SOUND);
			message.setContent(content);
			insertMessage(context, message);
			chat.setTimestamp(ts);
			chat.setMessages(chat.getMessages() + 1);
			updateChat(context, chat, "ts", "messages");
		}
		enqueueMessageJob(context, chat, message);
		playOutgoingSound(context, chat.getId());

		if (Chat.Type.GROUP.equals(chat.getType()))
			RecentList.touchChat(chat);
	}

	/**
	 * Enqueues an audio message. Not to be considered a synchronous message.
	 */
	public static void sendAudio(Context context, Chat chat, String localPath, String contentType, long duration)
	{
		// Same flow as sendText. The content has only the local path, content type and duration;
		// audioToJson omits a duration of 0 or less.
		Message message;
		synchronized (lock)
		{
			Date ts = new Date();
			Message.Content.MessageAudioContent content = new Message.Content.MessageAudioContent();
			content.setLocalPath(localPath);
			content.setType(contentType);
			content.setDuration(duration);

			message = new Message();
			message.setChatId(chat.getId());
			message.setUser(null);
			message.setPid(StanzaIdUtil.newStanzaId());
			message.setDate(new Date());
			message.setDirection(Message.Direction.OUT);
			message.setStatus(Message.Status.WIP);
			message.setDelivery(Message.Delivery.OUT_NO_ACK);
			message.setRecipients(countRecipients(context, chat));
			message.setType(Message.Type.AUDIO);
			message.setContent(content);
			insertMessage(context, message);
			chat.setTimestamp(ts);
			chat.setMessages(chat.getMessages() + 1);
			updateChat(context, chat, "ts", "messages");
		}
		enqueueMessageJob(context, chat, message);
		playOutgoingSound(context, chat.getId());

		if (Chat.Type.GROUP.equals(chat.getType()))
			RecentList.touchChat(chat);
	}

	/**
	 * Re-enqueues a fallen message. Not to be considered a synchronous message.
	 */
	public static void resendMessage(Context context, Chat chat, Message message)
	{
		synchronized (lock)
		{
			// The status goes back to WIP and the date to now, so the resent message sorts as the
			// newest and is picked up again by markWipMessagesFailed if the process dies.
			message.setStatus(Message.Status.WIP);
			message.setDate(new Date());
			updateMessage(context, message, "status", "ts");
		}
		// No outgoing sound plays on resend, and the chat's ts and message count stay unchanged.
		enqueueMessageJob(context, chat, message);

		if (Chat.Type.GROUP.equals(chat.getType()))
			RecentList.touchChat(chat);
	}

	private static void enqueueMessageJob(Context context, Chat chat, Message message)
	{
		// STATUS messages match no case and are never sent.
		switch (message.getType())
		{
			case TEXT:
				ChatTaskQueue.enqueue(new TextMessageSender(context, chat, message));
				break;
			case PICTURE:
				ChatTaskQueue.enqueue(new PictureAttachmentSender(context, chat, message));
				break;
			case SOUND:
				ChatTaskQueue.enqueue(new SoundAttachmentSender(context, chat, message));
				break;
			case AUDIO:
				ChatTaskQueue.enqueue(new AudioAttachmentSender(context, chat, message));
				break;
		}
	}

	/**
	 * Should be invoked when a new invitation to a groupchat is received. Joins the room and downloads its
	 * members if the chat is new or was left before
	 */
	public static void onGroupInvite(final Context context, User from, final String groupId, String subject,
			String pictureUrl, String picturePath, String password, Date tearBelow)
	{
		// Three cases: an unknown group is inserted and joined, a left group is updated and
		// rejoined, and an active group ignores the invite.
		final Chat chat = getGroupChat(context, groupId, false);
		if (chat == null)
		{
			final Chat newChat = new Chat();
			newChat.setType(Chat.Type.GROUP);
			newChat.setUser(null);
			newChat.setGroupId(groupId);
			newChat.setGroupSubject(subject);
			newChat.setGroupPictureUrl(pictureUrl);
			newChat.setGroupPicturePath(picturePath);
			newChat.setGroupPassword(password);
			newChat.setGroupLeft(false);
			newChat.setTimestamp(new Date());
			newChat.setMessages(0);
			newChat.setUnread(0);
			// tearBelow is stored as the last message timestamp and also passed to joinRoom.
			newChat.setLastMessageTimestamp(tearBelow);
			try
			{
				insertChat(context, newChat);
			}
			catch (Exception e)
			{
				Log.e(AppGlobals.chatLogTag, "unable to insert new group chat on db", e);
				return;
			}
			updateUnreadCount(newChat);

			final TokTvClient client = TokTvClient.getInstance();
			// The local row exists before the join, so a failed join leaves the chat stored but
			// only logs the error.
			client.joinRoom(groupId, subject, password, tearBelow, new TokTvClient.ResultCallback<Void>()
			{
				@Override
				public void onSuccess(Void v)
				{
					client.getRoomMembers(groupId, new TokTvClient.ResultCallback<Collection<MUCUser>>()
					{
						@Override
						public void onSuccess(Collection<MUCUser> mucUsers)
						{
							// Status messages are added for the first member sync of a newly
							// joined group.
							syncMembers(context, newChat, mucUsers, true);
						}

						@Override
						public void onError(Exception e)
						{
							Log.e(AppGlobals.chatLogTag, "unable to retrieve group chat members", e);
						}
					});
					RecentList.touchChat(newChat);
				}

				@Override
				public void onError(Exception e)
				{
					Log.e(AppGlobals.chatLogTag, "unable to join group chat on invite", e);
				}
			});
		}
		else if (chat.isGroupLeft())
		{
			// Rejoin path: the stored group data is replaced with the invite's values and the left
			// flag cleared before the server call.
			chat.setGroupSubject(subject);
			chat.setGroupPictureUrl(pictureUrl);
			chat.setGroupPicturePath(picturePath);
			chat.setGroupPassword(password);
			chat.setGroupLeft(false);
			chat.setTimestamp(new Date());
			chat.setLastMessageTimestamp(tearBelow);
			updateChat(context, chat, "group_subject", "picture_url", "picture_path", "group_password",
					"group_left", "ts");
			updateUnreadCount(chat);

			final TokTvClient client = TokTvClient.getInstance();
			client.rejoinRoom(groupId, password, tearBelow, new TokTvClient.ResultCallback<Void>()
			{
				@Override
				public void onSuccess(Void v)
				{
					client.getRoomMembers(groupId, new TokTvClient.ResultCallback<Collection<MUCUser>>()
					{
						@Override
						public void onSuccess(Collection<MUCUser> mucUsers)
						{
							// No status messages on rejoin; syncMembers still adds and removes
							// rows to match the server.
							syncMembers(context, chat, mucUsers, false);
						}

						@Override
						public void onError(Exception e)
						{
							Log.e(AppGlobals.chatLogTag, "unable to retrieve group chat members", e);
						}
					});
					RecentList.touchChat(chat);
				}

				@Override
				public void onError(Exception e)
				{
					Log.e(AppGlobals.chatLogTag, "unable re-join group chat on invite", e);
				}
			});
		}
	}

	/**
	 * Should be invoked when the user receives a groupchat subject change notification from the xmpp server.
	 */
	public static void onGroupSubjectChanged(Context context, String groupId, @Nullable User from,
			String subject, @Nullable Date timestamp)
	{
		Chat chat = getGroupChat(context, groupId, false);
		if (chat == null)
			return;

		// Subjects are compared trimmed and with null read as empty, so whitespace-only changes
		// add no update or status message.
		String newSubject = StringUtils2.nullToEmpty(subject).trim();
		String currentSubject = StringUtils2.nullToEmpty(chat.getGroupSubject()).trim();
		List<String> updates = new ArrayList<>();
		if (!newSubject.equals(currentSubject))
		{
			// The untrimmed subject is stored, while the status message carries the trimmed one.
			chat.setGroupSubject(subject);
			updates.add("group_subject");

			// Timestamps only move forward and only for changes with a known author and time. An
			// earlier timestamp adds neither "ts" nor "lm_ts" to the update.
			if (from != null && timestamp != null)
			{
				Date date = chat.getTimestamp();
				if (date == null || timestamp.after(date))
				{
					chat.setTimestamp(timestamp);
					updates.add("ts");
				}
				date = chat.getLastMessageTimestamp();
				if (date == null || timestamp.after(date))
				{
					chat.setLastMessageTimestamp(timestamp);
					updates.add("lm_ts");
				}
			}

			// The update list always holds at least "group_subject" at this point.
			updateChat(context, chat, updates.toArray(new String[updates.size()]));

			// add status message
			int code;
			Message.Content.Status.Param[] params;
			boolean silent;
			// A known author gives a two-parameter message (user, text) that may alert. An
			// anonymous change uses a separate code with only the text and is silent.
			if (from != null)
			{
				code = ChatStatusMessage.SUBJECT_CHANGE.getCode();
				params = new Message.Content.Status.Param[2];
				params[0] = new Message.Content.Status.Param();
				params[0].setType(Message.Content.Status.Param.Type.USER);
				params[0].setValue(from.getJidWithoutResource());
				params[1] = new Message.Content.Status.Param();
				params[1].setType(Message.Content.Status.Param.Type.TEXT);
				params[1].setValue(newSubject);
				silent = false;
			}
			else
			{
				code = ChatStatusMessage.SUBJECT_CHANGE_ANONYMOUS.getCode();
				params = new Message.Content.Status.Param[1];
				params[0] = new Message.Content.Status.Param();
				params[0].setType(Message.Content.Status.Param.Type.TEXT);
				params[0].setValue(newSubject);
				silent = true;
			}
			insertStatusMessage(context, null, groupId, null,
					timestamp != null ? timestamp : new Date(), code, params, true, silent);
		}
	}

	/**
	 * Sets the member role in the local (database) member list, adding the member if not present
	 */
	public static void setMemberRole(final Context context, final String groupId, final User user,
			GroupChatMember.Role role)
	{
		// Unknown groups are ignored. A missing member is inserted with the role and a
		// MEMBER_ADDED status message, and an existing member is updated only when the role
		// differs.
		Chat chat = getGroupChat(context, groupId, false);
		if (chat == null)
			return;

		GroupChatMember member = getGroupMember(context, chat.getId(), user);
		if (member == null)
		{
			member = new GroupChatMember();
			member.setChatId(chat.getId());
			member.setUser(user);
			member.setRole(role);
			insertMember(context, member);

			// add status message
			int code = ChatStatusMessage.MEMBER_ADDED.getCode();
			Message.Content.Status.Param param1 = new Message.Content.Status.Param();
			param1.setType(Message.Content.Status.Param.Type.USER);
			param1.setValue(user.getJidWithoutResource());
			insertStatusMessage(context, null, groupId, null, new Date(), code,
					new Message.Content.Status.Param[] { param1 }, true, false);
		}
		else if (!role.equals(member.getRole()))
		{
			// A role change writes the row and notifies chat listeners but adds no status message.
			member.setRole(role);
			updateMember(context, member, "role");
		}
	}

	/**
	 * Use this method when a user was removed from the channel. Does not send anything back to the muc
	 */
	public static void onMemberRemoved(Context context, String groupId, User user)
	{
		// Deletes the member's row and adds a MEMBER_REMOVED status message, only when the group
		// and the member are both stored locally.
		Chat chat = getGroupChat(context, groupId, false);
		if (chat == null)
			return;

		GroupChatMember member = getGroupMember(context, chat.getId(), user);
		if (member != null)
		{
			delete2(context, "group_chat_members", "_id = ?", member.getId());

			// add status message
			int code = ChatStatusMessage.MEMBER_REMOVED.getCode();
			Message.Content.Status.Param param1 = new Message.Content.Status.Param();
			param1.setType(Message.Content.Status.Param.Type.USER);
			param1.setValue(user.getJidWithoutResource());
			insertStatusMessage(context, null, groupId, null, new Date(), code,
					new Message.Content.Status.Param[] { param1 }, true, false);
		}
	}

	private static void insertStatusMessage(Context context, String pid, String groupId, User from, Date date,
			int code, Message.Content.Status.Param[] params, boolean skipLastMsgTs, boolean silent)
	{
		// A code of zero or less is logged and dropped before any chat lookup.
		if (code <= 0)
		{
			Log.w(AppGlobals.chatLogTag, "invalid status message received: code=" + code);
			return;
		}

		Chat chat;
		synchronized (lock)
		{
			// groupId takes precedence. A private chat is created on demand, while a group chat
			// must already exist or the message is dropped.
			if (groupId != null)
				chat = getGroupChat(context, groupId, false);
			else if (from != null)
				chat = getPrivateChat(context, from, true);
			else
				throw new RuntimeException("wrong call to method, both groupId and userId are null");

			if (chat == null)
				return;

			Message.Content.Status content = new Message.Content.Status();
			content.setCode(code);
			content.setParams(params);

			Message message = new Message();
			message.setChatId(chat.getId());
			message.setUser(from);
			message.setPid(pid);
			message.setDirection(Message.Direction.STATUS);
			message.setDate(date);
			message.setStatus(Message.Status.OK);
			// A null delivery is stored as 0 by deliveryToInt.
			message.setDelivery(null);
			message.setRecipients(0);
			message.setType(Message.Type.STATUS);
			message.setContent(content);
			insertMessage(context, message);

			// The chat ts only advances; an older status date leaves it as is.
			if (date.after(chat.getTimestamp()))
				chat.setTimestamp(date);
			chat.setMessages(chat.getMessages() + 1);
			// Status messages count as unread like regular ones and therefore raise the badge.
			chat.setUnread(chat.getUnread() + 1);
			// With skipLastMsgTs, lm_ts is left alone but still rewritten with its current value
			// in the update below.
			if (!skipLastMsgTs && (chat.getLastMessageTimestamp() == null ||
					date.after(chat.getLastMessageTimestamp())))
				chat.setLastMessageTimestamp(date);
			updateChat(context, chat, "ts", "messages", "unread", "lm_ts");
		}
		// Notification happens after the lock is released, so listener posting and sound or
		// vibration never run under the database lock.
		notifyNewMessage(context, chat, silent);

		if (Chat.Type.GROUP.equals(chat.getType()))
			RecentList.touchChat(chat);
	}

	/**
	 * Callback for the TokTvClient. Whenever the xmpp server receives a text message for a private or group
	 * chat, this method is used to notify it.
	 */
	public static void onTextReceived(Context context, String pid, String groupId, User from, Date date,
			String text, boolean silent)
	{
		// Empty or null text is logged and dropped. Chat resolution then follows the same rules as
		// insertStatusMessage.
		if (text == null || text.length() == 0)
		{
			Log.w(AppGlobals.chatLogTag, "invalid text message received: text=" + text);
			return;
		}
		Chat chat;
		synchronized (lock)
		{
			// groupId takes precedence; only private chats are created on demand, and a message
			// for an unknown group is dropped.
			if (groupId != null)
				chat = getGroupChat(context, groupId, false);
			else if (from != null)
				chat = getPrivateChat(context, from, true);
			else
				throw new RuntimeException("wrong call to method, both groupId and userId are null");

			if (chat == null)
				return;

			Message.Content.TextContent content = new Message.Content.TextContent();
			content.setText(text);

			Message message = new Message();
			message.setChatId(chat.getId());
			message.setUser(from);
			message.setPid(pid);
			message.setDirection(Message.Direction.IN);
			message.setDate(date);
			message.setStatus(Message.Status.OK);
			message.setDelivery(Message.Delivery.IN_NO_ACK);
			message.setRecipients(0);
			message.setType(Message.Type.TEXT);
			message.setContent(content);
			insertMessage(context, message);

			// ts and lm_ts only advance, so an older delayed message, for example one replayed
			// from history, keeps the chat in its current place.
			if (date.after(chat.getTimestamp()))
				chat.setTimestamp(date);
			chat.setMessages(chat.getMessages() + 1);
			chat.setUnread(chat.getUnread() + 1);
			if (chat.getLastMessageTimestamp() == null || date.after(chat.getLastMessageTimestamp()))
				chat.setLastMessageTimestamp(date);
			updateChat(context, chat, "ts", "messages", "unread", "lm_ts");
		}
		notifyNewMessage(context, chat, silent);

		if (Chat.Type.GROUP.equals(chat.getType()))
			RecentList.touchChat(chat);
	}

	/**
	 * Callback for the TokTvClient. Whenever the xmpp server receives a picture message for a private or
	 * group chat, this method is used to notify it.
	 */
	public static void onPictureReceived(Context context, String pid, String groupId, User from, Date date,
			String src, String url, int width, int height, byte[] thumbnail, boolean silent)
	{
		// A picture needs a non-empty source and positive dimensions; url and thumbnail may be
		// missing.
		if (src == null || src.length() == 0 ||
				width < 1 ||
				height < 1)
		{
			Log.w(AppGlobals.chatLogTag, "invalid picture message received: src=" + src + ", url=" + url +
					", width=" + width + ", height=" + height + ", thumbnail=" + Arrays.toString(thumbnail));
			return;
		}

		Chat chat;
		Message message;
		synchronized (lock)
		{
			if (groupId != null)
				chat = getGroupChat(context, groupId, false);
			else if (from != null)
				chat = getPrivateChat(context, from, true);
			else
				throw new RuntimeException("wrong call to method, both groupId and userId are null");

			if (chat == null)
				return;

			Message.Content.PictureContent content = new Message.Content.PictureContent();
			content.setRemoteUrl(src);
			content.setRemoteWidth(width);
			content.setRemoteHeight(height);
			content.setLinkUrl(url);
			content.setThumbnail(thumbnail);

			message = new Message();
			message.setChatId(chat.getId());
			message.setUser(from);
			message.setPid(pid);
			message.setDirection(Message.Direction.IN);
			message.setDate(date);
			// Stored as WIP because the image still has to be downloaded; downloadMedia enqueues
			// that job after notification.
			message.setStatus(Message.Status.WIP);
			message.setDelivery(Message.Delivery.IN_NO_ACK);
			message.setRecipients(0);
			message.setType(Message.Type.PICTURE);
			message.setContent(content);
			insertMessage(context, message);

			if (date.after(chat.getTimestamp()))
				chat.setTimestamp(date);
			chat.setMessages(chat.getMessages() + 1);
			chat.setUnread(chat.getUnread() + 1);
			if (chat.getLastMessageTimestamp() == null || date.after(chat.getLastMessageTimestamp()))
				chat.setLastMessageTimestamp(date);
			updateChat(context, chat, "ts", "messages", "unread", "lm_ts");
		}
		notifyNewMessage(context, chat, silent);
		// The download is enqueued after notification, outside the lock, with the message that now
		// carries its database id.
		downloadMedia(context, chat, message);

		if (Chat.Type.GROUP.equals(chat.getType()))
			RecentList.touchChat(chat);
	}

	/**
	 * Callback for the TokTvClient. Whenever the xmpp server receives a sound message for a private or group
	 * chat, this method is used to notify it.
	 */
	public static void onSoundReceived(Context context, String pid, String groupId, User from, Date date,
			String iconUrl, String soundUrl, String name, String author, boolean silent)
	{
		// Both the icon and sound URLs are required. Sound messages stay remote references, so the
		// row is stored OK with no download.
		if (iconUrl == null || iconUrl.length() == 0 ||
			soundUrl == null || soundUrl.length() == 0)
		{
			Log.w(AppGlobals.chatLogTag, "invalid sound message received: iconUrl=" + iconUrl +
					", soundUrl=" + soundUrl);
			return;
		}

		Chat chat;
		synchronized (lock)
		{
			if (groupId != null)
				chat = getGroupChat(context, groupId, false);
			else if (from != null)
				chat = getPrivateChat(context, from, true);
			else
				throw new RuntimeException("wrong call to method, both groupId and userId are null");

			if (chat == null)
				return;

			Message.Content.SoundContent content = new Message.Content.SoundContent();
			content.setIconUrl(iconUrl);
			content.setSoundUrl(soundUrl);
			content.setName(name);
			content.setAuthor(author);

			Message message = new Message();
			message.setChatId(chat.getId());
			message.setUser(from);
			message.setPid(pid);
			message.setDirection(Message.Direction.IN);
			message.setDate(date);
			message.setStatus(Message.Status.OK);
			message.setDelivery(Message.Delivery.IN_NO_ACK);
			message.setRecipients(0);
			message.setType(Message.Type.SOUND);
			message.setContent(content);
			insertMessage(context, message);

			if (date.after(chat.getTimestamp()))
				chat.setTimestamp(date);
			chat.setMessages(chat.getMessages() + 1);
			chat.setUnread(chat.getUnread() + 1);
			if (chat.getLastMessageTimestamp() == null || date.after(chat.getLastMessageTimestamp()))
				chat.setLastMessageTimestamp(date);
			updateChat(context, chat, "ts", "messages", "unread", "lm_ts");
		}
		notifyNewMessage(context, chat, silent);

		if (Chat.Type.GROUP.equals(chat.getType()))
			RecentList.touchChat(chat);
	}

	/**
	 * Callback for the TokTvClient. Whenever the xmpp server receives an audio message for a private or group
	 * chat, this method is used to notify it.
	 */
	public static void onAudioReceived(Context context, String pid, String groupId, User from, Date date,
			String url, String contentType, long duration, boolean silent)
	{
		// Only a non-empty URL is required; the content type and duration are stored as given.
		if (url == null || url.length() == 0)
		{
			Log.w(AppGlobals.chatLogTag, "invalid audio message received: url=" + url +
					", type=" + contentType + ", duration=" + duration);
			return;
		}

		Chat chat;
		Message message;
		synchronized (lock)
		{
			if (groupId != null)
				chat = getGroupChat(context, groupId, false);
			else if (from != null)
				chat = getPrivateChat(context, from, true);
			else
				throw new RuntimeException("wrong call to method, both groupId and userId are null");

			if (chat == null)
				return;

			Message.Content.MessageAudioContent content = new Message.Content.MessageAudioContent();
			content.setRemoteUrl(url);
			content.setType(contentType);
			content.setDuration(duration);

			message = new Message();
			message.setChatId(chat.getId());
			message.setUser(from);
			message.setPid(pid);
			message.setDirection(Message.Direction.IN);
			message.setDate(date);
			message.setStatus(Message.Status.WIP);
			message.setDelivery(Message.Delivery.IN_NO_ACK);
			message.setRecipients(0);
			message.setType(Message.Type.AUDIO);
			message.setContent(content);
			insertMessage(context, message);

			if (date.after(chat.getTimestamp()))
				chat.setTimestamp(date);
			chat.setMessages(chat.getMessages() + 1);
			chat.setUnread(chat.getUnread() + 1);
			if (chat.getLastMessageTimestamp() == null || date.after(chat.getLastMessageTimestamp()))
				chat.setLastMessageTimestamp(date);
			updateChat(context, chat, "ts", "messages", "unread", "lm_ts");
		}
		// Audio enqueues its download before notifying, the reverse of pictures; both happen
		// outside the lock.
		downloadMedia(context, chat, message);
		notifyNewMessage(context, chat, silent);

		if (Chat.Type.GROUP.equals(chat.getType()))
			RecentList.touchChat(chat);
	}

	private static void notifyNewMessage(Context context, Chat chat, boolean silent)
	{
		// The unread cache and the global listeners are updated first, whatever the alert path.
		updateUnreadCount(chat);
		notifyChatChanged(chat);

		// With no activity in front a system notification is shown even for silent messages, using
		// the app icon, the app label and a vibration pattern of 0 ms delay then 250 ms.
		if (ActivityTracker.getInstance().getCurrentActivity() == null)
		{
			SystemNotification.show(context, SystemNotification.Type.MESSAGE,
					context.getApplicationInfo().icon, context.getString(
							context.getApplicationInfo().labelRes),
					context.getString(R.string.toktv_notification_new_message), null, new long[]{0, 250},
					ActivityTracker.getInstance().getNotificationIntent());
		}
		else if (!silent)
		{
			// In the foreground, non-silent messages vibrate and play the incoming or generic
			// notify sound, depending on whether this chat is open.
			Vibration.vibrate(context);
			playIncomingSound(context, chat.getId());
		}
	}

	/**
	 * Callback for the TokTvClient. Whenever a displayed marker is received from someone of a private or
	 * group chat, this method is used to notify it.
	 */
	public static void onMessageDisplayed(Context context, String groupId, User from,
			Date date, String pid)
	{
		// Markers without a sender are ignored, since the sender decides both the chat and the
		// marker owner.
		if (from == null)
			return;

		synchronized (lock)
		{
			Chat chat;
			// A marker for an unknown private chat creates that chat; an unknown group drops the
			// marker.
			if (groupId != null)
				chat = getGroupChat(context, groupId, false);
			else
				chat = getPrivateChat(context, from, true);
			if (chat == null)
				return;

			Message message = null;
			// Only an outgoing message of this chat with the given pid can be marked displayed.
			Cursor cursor = query2(context, "messages", messageColumns, "chat_id = " + chat
					.getId() + " AND direction = " + directionToInt(Message.Direction.OUT) +
							" AND pid = ?", pid);
			if (cursor != null)
			{
				try
				{
					if (cursor.moveToFirst())
						message = messageFromCursor(cursor);
				}
				finally
				{
					cursor.close();
				}
			}
			if (message == null)
				return;

			// markerCount counts every marker of the message, of all users and types, before the
			// new one is added.
			int markerCount = 0;
			boolean markerFound = false;
			cursor = query2(context, "message_markers", markerColumns, "message_id = " + message
					.getId());
			if (cursor != null)
			{
				try
				{
					// The loop stops at this sender's first marker, compared with User.equals, so
					// repeated markers from the same user add no rows.
					markerCount = cursor.getCount();
					while (cursor.moveToNext())
					{
						MessageMarker marker = markerFromCursor(cursor);
						if (from.equals(marker.getUser()))
						{
							markerFound = true;
							break;
						}
					}
				}
				finally
				{
					cursor.close();
				}
			}

			// A sender's first marker is stored, with the current time when none was given.
			if (!markerFound)
			{
				MessageMarker marker = new MessageMarker();
				marker.setMessageId(message.getId());
				marker.setType(MessageMarker.Type.DISPLAYED);
				marker.setUser(from);
				marker.setTimestamp(date != null ? date : new Date());
				insertMarker(context, marker);

				if (!Message.Delivery.OUT_DISPLAYED.equals(message.getDelivery()))
				{
					// The message becomes OUT_DISPLAYED once markers reach the recipient count.
					// With 3 recipients and 2 earlier markers, 2 + 1 >= 3 holds; a private chat
					// with 1 recipient flips on its first marker.
					if (markerCount + 1 >= message.getRecipients())
					{
						message.setDelivery(Message.Delivery.OUT_DISPLAYED);
						updateMessage(context, message, "delivery");
					}
				}
			}
		}
	}

	/**
	 * Enqueues the media download job, if necessary
	 */
	public static void downloadMedia(Context context, Chat chat, Message message)
	{
		// Pictures and audio are set to WIP when needed, so the UI sees a pending download, and a
		// downloader job is enqueued. Other types do nothing.
		switch (message.getType())
		{
			case PICTURE:
				if (!Message.Status.WIP.equals(message.getStatus()))
				{
					message.setStatus(Message.Status.WIP);
					updateMessage(context, message, "status");
				}
				ChatTaskQueue.enqueue(new PictureAttachmentDownloader(context, chat, message));
				break;
			case AUDIO:
				if (!Message.Status.WIP.equals(message.getStatus()))
				{
					message.setStatus(Message.Status.WIP);
					updateMessage(context, message, "status");
				}
				ChatTaskQueue.enqueue(new AudioAttachmentDownloader(context, chat, message));
				break;
		}
	}

	/**
	 * Syncs (if necessary) the open group chats of the package with the ones in the argument. Any chat in
	 * the db and not there is marked as left. Any chat in the argument and not in the db is inserted.
	 */
	public static void syncBookmarks(Context context, Collection<BookmarkedConference> bookmarks)
	{
		// Bookmarks are copied into a set so that matched ones can be removed; null means no
		// bookmarks, which marks every stored group as left.
		Set<BookmarkedConference> bookmarkSet = new HashSet<BookmarkedConference>();
		if (bookmarks != null)
			bookmarkSet.addAll(bookmarks);

		// sync the bookmarks against db persisted group chats, marking them as left if they don't match
		Cursor cursor = query2(context, "chats", chatColumns, "type = ?", chatTypeToInt(Chat.Type
				.GROUP));
		if (cursor != null)
		{
			try
			{
				while (cursor.moveToNext())
				{
					// Each stored group is matched against the bookmarks by comparing its group id
					// with the bookmark JID.
					Chat dbChat = chatFromCursor(cursor);

					BookmarkedConference bookmark = null;
					for (BookmarkedConference b : bookmarkSet)
					{
						if (dbChat.getGroupId().equals(b.getJid()))
						{
							bookmark = b;
							break;
						}
					}

					// A stored group without a bookmark is marked left, written only if it was not
					// already.
					if (bookmark == null)
					{
						if (!dbChat.isGroupLeft())
						{
							dbChat.setGroupLeft(true);
							updateChat(context, dbChat, "group_left");
						}
					}
					else
					{
						// Removing matched bookmarks leaves the set holding only bookmarks that
						// have no local chat, handled in the second loop.
						bookmarkSet.remove(bookmark);

						// A bookmark without auto-join counts as left. Passwords are compared with
						// null read as empty, and the row is written only when the left flag or
						// password differs.
						boolean groupLeft = !bookmark.isAutoJoin();
						boolean changed = dbChat.isGroupLeft() != groupLeft;
						String password = StringUtils2.nullToEmpty(bookmark.getPassword());
						String dbPassword = StringUtils2.nullToEmpty(dbChat.getGroupPassword());
						if (changed || !password.equals(dbPassword))
						{
							dbChat.setGroupLeft(groupLeft);
							dbChat.setGroupPassword(password);
							updateChat(context, dbChat, "group_left", "group_password");
						}
					}
				}
			}
			finally
			{
				cursor.close();
			}
		}

		// create and persist a group chat on the database for all bookmarks not yet on the database
		for (BookmarkedConference bookmark : bookmarkSet)
		{
			// The second loop creates chats for the remaining bookmarks. Blank JIDs are skipped,
			// and name and password are trimmed before storing.
			String groupId = StringUtils2.nullToEmpty(bookmark.getJid()).trim();
			if (groupId.length() == 0)
				continue;
			boolean groupLeft = !bookmark.isAutoJoin();
			String groupSubject = StringUtils2.nullToEmpty(bookmark.getName()).trim();
			String groupPassword = StringUtils2.nullToEmpty(bookmark.getPassword()).trim();

			// getGroupChat with create=true returns the row inserted here, which then gets the
			// bookmark's left flag, subject and password.
			Chat chat = getGroupChat(context, groupId, true);
			if (!assertionsOff && chat == null)
				throw new AssertionError();
			chat.setGroupLeft(groupLeft);
			chat.setGroupSubject(groupSubject);
			chat.setGroupPassword(groupPassword);
			updateChat(context, chat, "group_left", "group_subject", "group_password");
		}
	}

	/**
	 * Syncs the existing local chat members with the specified remote ones. If requested, also adds a status
	 * (MEMBER_ADDED and MEMBER_REMOVED) message for each new member added and for each old member that is not
	 * found
	 */
	public static void syncMembers(Context context, Chat chat, Collection<MUCUser> remoteMembers,
			boolean addStatusMessages)
	{
		// Reconciles the stored members of a chat with a remote list: members found only remotely
		// are inserted, and stored members left unmatched are deleted.
		int chatId = chat.getId();
		List<GroupChatMember> members = getGroupMembers(context, chatId);
		for (MUCUser mucUser : remoteMembers)
		{
			GroupChatMember member = new GroupChatMember();
			member.setChatId(chatId);
			member.setUser(mucUser.getUser());
			// A remote ADMIN keeps its role; every other remote role becomes MEMBER.
			switch (mucUser.getRole())
			{
				case ADMIN:
					member.setRole(GroupChatMember.Role.ADMIN);
					break;
				default:
					member.setRole(GroupChatMember.Role.MEMBER);
			}
			// List.remove matches with GroupChatMember.equals. A match is taken off the local
			// list, and a remote member with no match is inserted.
			if (!members.remove(member))
			{
				insertMember(context, member);
				if (addStatusMessages)
				{
					// add status message
					int code = ChatStatusMessage.MEMBER_ADDED.getCode();
					Message.Content.Status.Param param1 = new Message.Content.Status.Param();
					param1.setType(Message.Content.Status.Param.Type.USER);
					param1.setValue(mucUser.getUser().getJidWithoutResource());
					insertStatusMessage(context, null, chat.getGroupId(), null, new Date(), code,
							new Message.Content.Status.Param[] { param1 }, true, true);
				}
			}
		}
		// Whatever is still in the local list had no remote counterpart and is deleted, with an
		// optional MEMBER_REMOVED status message.
		for (GroupChatMember member : members)
		{
			delete2(context, "group_chat_members", "_id = ?", member.getId());

			if (addStatusMessages)
			{
				// add a status message
				int code = ChatStatusMessage.MEMBER_REMOVED.getCode();
				Message.Content.Status.Param param1 = new Message.Content.Status.Param();
				param1.setType(Message.Content.Status.Param.Type.USER);
				param1.setValue(member.getUser().getJidWithoutResource());
				insertStatusMessage(context, null, chat.getGroupId(), null, new Date(), code,
						new Message.Content.Status.Param[] { param1 }, true, true);
			}
		}
	}

	/**
	 * The messages and lm_ts columns are not set here, so they take whatever defaults the provider
	 * table gives.
	 */
	private static void insertChat(Context context, Chat chat)
	{
		ContentValues cv = new ContentValues();
		cv.put("type", chatTypeToInt(chat.getType()));
		cv.put("group_id", chat.getGroupId());
		cv.put("user_id", userToId(chat.getUser()));
		cv.put("group_subject", chat.getGroupSubject());
		cv.put("picture_url", chat.getGroupPictureUrl());
		cv.put("picture_path", chat.getGroupPicturePath());
		cv.put("group_password", chat.getGroupPassword());
		cv.put("group_left", chat.isGroupLeft() ? 1 : 0);
		cv.put("ts", chat.getTimestamp().getTime());
		cv.put("unread", chat.getUnread());
		// insert2 returns 0 when the provider gives no parsable id, so a chat can end up with id
		// 0.
		chat.setId(insert2(context, "chats", cv));
	}

	/**
	 * Writes only the named columns of the chat row. Unknown names are ignored, and chat listeners
	 * are notified after every call.
	 */
	private static void updateChat(Context context, Chat chat, String... fieldNames)
	{
		ContentValues cv = new ContentValues();
		for (String fieldName : fieldNames)
		{
			switch (fieldName)
			{
				case "group_subject":
					cv.put(fieldName, chat.getGroupSubject());
					break;
				case "picture_url":
					cv.put(fieldName, chat.getGroupPictureUrl());
					break;
				case "picture_path":
					cv.put(fieldName, chat.getGroupPicturePath());
					break;
				case "group_password":
					cv.put(fieldName, chat.getGroupPassword());
					break;
				case "group_left":
					cv.put(fieldName, chat.isGroupLeft() ? 1 : 0);
					break;
				case "ts":
					cv.put(fieldName, chat.getTimestamp().getTime());
					break;
				case "messages":
					cv.put(fieldName, chat.getMessages());
					break;
				case "unread":
					cv.put(fieldName, chat.getUnread());
					break;
				case "lm_ts":
					// lm_ts is written as NULL when the chat has no last message timestamp,
					// matching the isNull check in chatFromCursor.
					cv.put(fieldName, chat.getLastMessageTimestamp() != null
							? chat.getLastMessageTimestamp().getTime() : null);
					break;
			}
		}
		// The update is by id and notifies listeners even if no row matched.
		update2(context, "chats", cv, "_id = ?", chat.getId());
		notifyChatListeners(chat.getId());
	}

	/**
	 * Content is stored through contentToJson: raw text for text messages, JSON for the other
	 * types.
	 */
	private static void insertMessage(Context context, Message message)
	{
		ContentValues cv = new ContentValues();
		cv.put("pid", message.getPid());
		cv.put("chat_id", message.getChatId());
		cv.put("user_id", userToId(message.getUser()));
		cv.put("direction", directionToInt(message.getDirection()));
		cv.put("ts", message.getDate().getTime());
		cv.put("status", statusToInt(message.getStatus()));
		cv.put("delivery", deliveryToInt(message.getDelivery()));
		cv.put("recipients_c", message.getRecipients());
		cv.put("type", messageTypeToInt(message.getType()));
		cv.put("content", contentToJson(message.getContent()));
		// Unlike insert2, the id is parsed straight from the returned Uri with no fallback, so an
		// insert that yields no numeric id throws to the caller.
		message.setId(Integer.parseInt(context.getContentResolver().insert(buildChatUri(
				context, "messages"), cv).getLastPathSegment()));
	}

	/**
	 * Writes only the named columns of the message row, then notifies the message listeners
	 * registered under the message id. Unknown names are ignored.
	 */
	private static void updateMessage(Context context, Message message, String... fieldNames)
	{
		ContentValues cv = new ContentValues();
		for (String fieldName : fieldNames)
		{
			switch (fieldName)
			{
				case "ts":
					cv.put(fieldName, message.getDate().getTime());
					break;
				case "status":
					cv.put(fieldName, statusToInt(message.getStatus()));
					break;
				case "delivery":
					cv.put(fieldName, deliveryToInt(message.getDelivery()));
					break;
				case "content":
					cv.put(fieldName, contentToJson(message.getContent()));
					break;
			}
		}
		update2(context, "messages", cv, "_id = ?", message.getId());
		notifyMessageListeners(message.getId());
	}

	/**
	 * Inserts a marker row and stores the new id on the marker, parsed from the Uri as in
	 * insertMessage.
	 */
	private static void insertMarker(Context context, MessageMarker marker)
	{
		ContentValues cv = new ContentValues();
		cv.put("message_id", marker.getMessageId());
		cv.put("type", markerTypeToInt(marker.getType()));
		cv.put("user_id", userToId(marker.getUser()));
		cv.put("ts", marker.getTimestamp().getTime());
		marker.setId(Integer.parseInt(context.getContentResolver().insert(buildChatUri(context,
				"message_markers"), cv).getLastPathSegment()));
	}

	/**
	 * Writes only the named columns of a member row; role is the one recognised name. Listeners of
	 * the member's chat are notified.
	 */
	private static void updateMember(Context context, GroupChatMember member, String... fieldNames)
	{
		ContentValues cv = new ContentValues();
		for (String fieldName : fieldNames)
		{
			switch (fieldName)
			{
				case "role":
					cv.put(fieldName, roleToInt(member.getRole()));
			}
		}
		update2(context, "group_chat_members", cv, "_id = ?", member.getId());
		notifyChatListeners(member.getChatId());
	}

	/**
	 * The user must be non-null, as the bare JID is read directly. Chat listeners are notified
	 * after the insert.
	 */
	private static void insertMember(Context context, GroupChatMember member)
	{
		ContentValues cv = new ContentValues();
		cv.put("chat_id", member.getChatId());
		cv.put("user_id", member.getUser().getJidWithoutResource());
		cv.put("role", roleToInt(member.getRole()));
		member.setId(insert2(context, "group_chat_members", cv));
		notifyChatListeners(member.getChatId());
	}

	/**
	 * Stored codes for chat types: PRIVATE is 1 and GROUP is 2. These must stay in sync with
	 * intToChatType and the inlined codes in the loader selections.
	 */
	private static int chatTypeToInt(Chat.Type type)
	{
		switch (type)
		{
			case PRIVATE:
				return 1;
			case GROUP:
				return 2;
			default:
				return -1;
		}
	}

	/**
	 * A null user is stored as a NULL user_id column, which idToUser reads back as null.
	 */
	private static String userToId(User user)
	{
		if (user != null)
			return user.getJidWithoutResource();
		return null;
	}

	/**
	 * Stored codes for directions: STATUS 0, IN 1, OUT 2, mirrored by intToDirection.
	 */
	private static int directionToInt(Message.Direction direction)
	{
		switch (direction)
		{
			case STATUS:
				return 0;
			case IN:
				return 1;
			case OUT:
				return 2;
			default:
				return -1;
		}
	}

	/**
	 * Stored codes for statuses: WIP 0, OK 1, ERROR 2, mirrored by intToStatus.
	 */
	private static int statusToInt(Message.Status status)
	{
		switch (status)
		{
			case WIP:
				return 0;
			case OK:
				return 1;
			case ERROR:
				return 2;
			default:
				return -1;
		}
	}
	
	/**
	 * Null and both NO_ACK states share code 0, so the stored value is read back through
	 * toDelivery, which uses the direction to tell them apart.
	 */
	private static int deliveryToInt(Message.Delivery delivery)
	{
		if (delivery == null)
			return 0;
		switch (delivery)
		{
			case OUT_NO_ACK:
				return 0;
			case OUT_DISPLAYED:
				return 2;
			case IN_NO_ACK:
				return 0;
			case IN_DISPLAYED_PENDING:
				return 3;
			case IN_DISPLAYED_NOTIFIED:
				return 4;
			default:
				return -1;
		}
	}

	/**
	 * Stored codes for message types: STATUS 0, TEXT 1, PICTURE 2, SOUND 3, AUDIO 4, mirrored by
	 * intToMessageType and typeFromCursor.
	 */
	private static int messageTypeToInt(Message.Type type)
	{
		switch (type)
		{
			case TEXT:
				return 1;
			case PICTURE:
				return 2;
			case SOUND:
				return 3;
			case AUDIO:
				return 4;
			case STATUS:
				return 0;
			default:
				return -1;
		}
	}

	/**
	 * Picks the serializer by the runtime class of the content. Null or any other class yields the
	 * empty string.
	 */
	private static String contentToJson(Message.Content content)
	{
		if (content instanceof Message.Content.TextContent)
			return textToJson((Message.Content.TextContent) content);
		else if (content instanceof Message.Content.Status)
			return statusToJson((Message.Content.Status) content);
		else if (content instanceof Message.Content.PictureContent)
			return pictureToJson((Message.Content.PictureContent) content);
		else if (content instanceof Message.Content.SoundContent)
			return soundToJson((Message.Content.SoundContent) content);
		else if (content instanceof Message.Content.MessageAudioContent)
			return audioToJson((Message.Content.MessageAudioContent) content);
		else
			return "";
	}

	/**
	 * Text is stored as plain text, not JSON, which messageFromCursor relies on for TEXT rows.
	 */
	private static String textToJson(Message.Content.TextContent content)
	{
		return content.getText();
	}

	/**
	 * Produces a code plus an optional params array of type and value objects; types other than
	 * USER are written as "text". For example
	 * {"code":1,"params":[{"type":"user","value":"<jid>"}]}.
	 */
	private static String statusToJson(Message.Content.Status content)
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("code", content.getCode());
			Message.Content.Status.Param[] params = content.getParams();
			if (params != null && params.length > 0)
			{
				JSONArray paramArr = new JSONArray();
				for (int i = 0; i < params.length; ++i)
				{
					JSONObject param = new JSONObject();
					switch (params[i].getType())
					{
						case USER:
							param.put("type", "user");
							break;
						default:
							param.put("type", "text");
					}
					param.put("value", params[i].getValue());
					paramArr.put(i, param);
				}
				json.put("params", paramArr);
			}
		}
		catch (Exception e)
		{
			// this piece of code will never get executed
		}
		return json.toString();
	}

	/**
	 * Only non-null fields are written, so a picture content with remote data only produces just
	 * the remote keys.
	 */
	private static String pictureToJson(Message.Content.PictureContent content)
	{
		JSONObject json = new JSONObject();
		try
		{
			if (content.getLocalUrl() != null)
				json.put("local_url", content.getLocalUrl());
			if (content.getLocalWidth() != null)
				json.put("local_width", content.getLocalWidth().intValue());
			if (content.getLocalHeight() != null)
				json.put("local_height", content.getLocalHeight().intValue());
			if (content.getLocalRotation() != null)
				json.put("local_rotation", content.getLocalRotation().intValue());
			if (content.getRemoteUrl() != null)
				json.put("remote_url", content.getRemoteUrl());
			if (content.getRemoteWidth() != null)
				json.put("remote_width", content.getRemoteWidth().intValue());
			if (content.getRemoteHeight() != null)
				json.put("remote_height", content.getRemoteHeight().intValue());
			if (content.getLinkUrl() != null)
				json.put("link_url", content.getLinkUrl());
			// The thumbnail is stored as single-line Base64 (NO_WRAP); jsonToPicture decodes it
			// with DEFAULT.
			if (content.getThumbnail() != null)
				json.put("thumbnail", Base64.encodeToString(content.getThumbnail(), Base64.NO_WRAP));
		}
		catch (Exception e)
		{
			// this piece of code will never get executed
		}
		return json.toString();
	}

	private static String soundToJson(Message.Content.SoundContent content)
	{
		JSONObject json = new JSONObject();
		try
		{
			if (content.getIconUrl() != null)
				json.put("icon_url", content.getIconUrl());
			if (content.getSoundUrl() != null)
				json.put("sound_url", content.getSoundUrl());
			if (content.getName() != null)
				json.put("name", content.getName());
			if (content.getAuthor() != null)
				json.put("author", content.getAuthor());
		}
		catch (Exception e)
		{
			// this piece of code will never get executed
		}
		return json.toString();
	}

	/**
	 * Null fields are omitted as in the other serializers.
	 */
	private static String audioToJson(Message.Content.MessageAudioContent content)
	{
		JSONObject json = new JSONObject();
		try
		{
			if (content.getLocalPath() != null)
				json.put("local_path", content.getLocalPath());
			if (content.getRemoteUrl() != null)
				json.put("remote_url", content.getRemoteUrl());
			if (content.getType() != null)
				json.put("type", content.getType());
			// A duration of 0 or less is not stored, so it reads back as the content's default
			// duration.
			if (content.getDuration() > 0)
				json.put("duration", content.getDuration());
		}
		catch (Exception e)
		{
			// this piece of code will never get executed
		}
		return json.toString();
	}

	/**
	 * DISPLAYED is the only marker type with a code (2), mirrored by intToMarkerType.
	 */
	private static int markerTypeToInt(MessageMarker.Type type)
	{
		switch (type)
		{
			case DISPLAYED:
				return 2;
			default:
				return -1;
		}
	}

	/**
	 * Stored codes for roles: MEMBER 1, ADMIN 2, mirrored by intToRole.
	 */
	private static int roleToInt(GroupChatMember.Role role)
	{
		switch (role)
		{
			case ADMIN:
				return 2;
			case MEMBER:
				return 1;
			default:
				return -1;
		}
	}

	/**
	 * Codes other than 1 and 2 give null, which makes updateUnreadCount throw for a chat built
	 * from such a row.
	 */
	private static Chat.Type intToChatType(int value)
	{
		switch (value)
		{
			case 1:
				return Chat.Type.PRIVATE;
			case 2:
				return Chat.Type.GROUP;
			default:
				return null;
		}
	}

	/**
	 * Empty ids and JIDs that UserManager rejects both yield null; the rejection is logged, not
	 * thrown.
	 */
	private static User idToUser(String userId)
	{
		User user = null;
		if (!StringUtils2.isEmpty(userId))
		{
			try
			{
				user = UserManager.getUserByJid(AppGlobals.appContext, userId);
			}
			catch (InvalidJidException e)
			{
				Log.e(AppGlobals.chatLogTag, "invalid jid found in chat database: " + userId, e);
			}
		}
		return user;
	}

	private static Message.Direction intToDirection(int value)
	{
		switch (value)
		{
			case 0:
				return Message.Direction.STATUS;
			case 1:
				return Message.Direction.IN;
			case 2:
				return Message.Direction.OUT;
			default:
				return null;
		}
	}

	private static Message.Status intToStatus(int value)
	{
		switch (value)
		{
			case 0:
				return Message.Status.WIP;
			case 1:
				return Message.Status.OK;
			case 2:
				return Message.Status.ERROR;
			default:
				return null;
		}
	}
	
	/**
	 * Incoming value 3 gives IN_DISPLAYED_PENDING. Outgoing 0 and 2 give OUT_NO_ACK and
	 * OUT_DISPLAYED. Outgoing 3 falls through to the incoming switch and also gives
	 * IN_DISPLAYED_PENDING, and STATUS rows give null.
	 */
	private static Message.Delivery toDelivery(Message.Direction direction, int value)
	{
		switch (direction)
		{
			case OUT:
				switch (value)
				{
					case 0:
						return Message.Delivery.OUT_NO_ACK;
					case 2:
						return Message.Delivery.OUT_DISPLAYED;
				}
				// other outgoing values are decoded like incoming ones
			case IN:
				switch (value)
				{
					case 0:
						return Message.Delivery.IN_NO_ACK;
					case 3:
						return Message.Delivery.IN_DISPLAYED_PENDING;
					case 4:
						return Message.Delivery.IN_DISPLAYED_NOTIFIED;
					default:
						return null;
				}
			default:
				return null;
		}
	}

	private static Message.Type intToMessageType(int value)
	{
		switch (value)
		{
			case 0:
				return Message.Type.STATUS;
			case 1:
				return Message.Type.TEXT;
			case 2:
				return Message.Type.PICTURE;
			case 3:
				return Message.Type.SOUND;
			case 4:
				return Message.Type.AUDIO;
			default:
				return null;
		}
	}

	/**
	 * Missing keys keep the defaults; a param without type becomes TEXT and one without value gets
	 * "". A parse error is logged and the partially filled status returned.
	 */
	private static Message.Content.Status jsonToStatus(String content)
	{
		Message.Content.Status status = new Message.Content.Status();
		try
		{
			JSONObject json = new JSONObject(content);
			if (!json.isNull("code"))
				status.setCode(json.getInt("code"));
			if (!json.isNull("params"))
			{
				JSONArray jsonArr = json.getJSONArray("params");
				int n = jsonArr.length();

				Message.Content.Status.Param[] params = new Message.Content.Status.Param[n];
				for (int i = 0; i < n; ++i)
				{
					JSONObject jsonParam = jsonArr.getJSONObject(i);
					String jsonType = jsonParam.optString("type", "text");
					String jsonValue = jsonParam.optString("value", "");

					params[i] = new Message.Content.Status.Param();
					if ("user".equals(jsonType))
						params[i].setType(Message.Content.Status.Param.Type.USER);
					else
						params[i].setType(Message.Content.Status.Param.Type.TEXT);
					params[i].setValue(StringUtils2.nullToEmpty(jsonValue));
				}
				status.setParams(params);
			}
		}
		catch (Exception e)
		{
			Log.e(AppGlobals.chatLogTag, "unexpected error while decoding database status data", e);
		}
		return status;
	}

	/**
	 * Each key is optional. Any parse error is logged and the fields set before it are kept.
	 */
	private static Message.Content.PictureContent jsonToPicture(String content)
	{
		Message.Content.PictureContent picture = new Message.Content.PictureContent();
		try
		{
			JSONObject json = new JSONObject(content);
			if (!json.isNull("local_url"))
				picture.setLocalUrl(json.getString("local_url"));
			if (!json.isNull("local_width"))
				picture.setLocalWidth(json.getInt("local_width"));
			if (!json.isNull("local_height"))
				picture.setLocalHeight(json.getInt("local_height"));
			if (!json.isNull("local_rotation"))
				picture.setLocalRotation(json.getInt("local_rotation"));
			if (!json.isNull("remote_url"))
				picture.setRemoteUrl(json.getString("remote_url"));
			if (!json.isNull("remote_width"))
				picture.setRemoteWidth(json.getInt("remote_width"));
			if (!json.isNull("remote_height"))
				picture.setRemoteHeight(json.getInt("remote_height"));
			if (!json.isNull("link_url"))
				picture.setLinkUrl(json.getString("link_url"));
			if (!json.isNull("thumbnail"))
			{
				try
				{
					// Thumbnail errors are caught on their own, so bad Base64 drops only the
					// thumbnail and keeps the other fields already set.
					picture.setThumbnail(Base64.decode(json.getString("thumbnail"), Base64.DEFAULT));
				}
				catch (Exception e)
				{
					Log.e(AppGlobals.chatLogTag, "unexpected error while decoding database picture thumbnail",
							e);
				}
			}
		}
		catch (Exception e)
		{
			Log.e(AppGlobals.chatLogTag, "unexpected error while decoding database picture data", e);
		}
		return picture;
	}

	private static Message.Content.SoundContent jsonToSound(String content)
	{
		Message.Content.SoundContent sound = new Message.Content.SoundContent();
		try
		{
			JSONObject json = new JSONObject(content);
			if (!json.isNull("icon_url"))
				sound.setIconUrl(json.getString("icon_url"));
			if (!json.isNull("sound_url"))
				sound.setSoundUrl(json.getString("sound_url"));
			if (!json.isNull("name"))
				sound.setName(json.getString("name"));
			if (!json.isNull("author"))
				sound.setAuthor(json.getString("author"));
		}
		catch (Exception e)
		{
			Log.e(AppGlobals.chatLogTag, "unexpected error while decoding database sound data", e);
		}
		return sound;
	}

	/**
	 * Mirrors audioToJson; an absent duration keeps the content's default.
	 */
	private static Message.Content.MessageAudioContent jsonToAudio(String content)
	{
		Message.Content.MessageAudioContent audio = new Message.Content.MessageAudioContent();
		try
		{
			JSONObject json = new JSONObject(content);
			if (!json.isNull("local_path"))
				audio.setLocalPath(json.getString("local_path"));
			if (!json.isNull("remote_url"))
				audio.setRemoteUrl(json.getString("remote_url"));
			if (!json.isNull("type"))
				audio.setType(json.getString("type"));
			if (!json.isNull("duration"))
				audio.setDuration(json.getLong("duration"));
		}
		catch (Exception e)
		{
			Log.e(AppGlobals.chatLogTag, "unexpected error while decoding database audio data", e);
		}
		return audio;
	}

	private static MessageMarker.Type intToMarkerType(int value)
	{
		switch (value)
		{
			case 2:
				return MessageMarker.Type.DISPLAYED;
			default:
				return null;
		}
	}

	private static GroupChatMember.Role intToRole(int value)
	{
		switch (value)
		{
			case 1:
				return GroupChatMember.Role.MEMBER;
			case 2:
				return GroupChatMember.Role.ADMIN;
			default:
				return null;
		}
	}

	/**
	 * All table access goes through the provider Uri from buildChatUri, with varargs turned into
	 * string selection arguments.
	 */
	private static Cursor query2(Context context, String table, String[] projection, String selection,
			Object... selectionArgs)
	{
		return context.getContentResolver().query(buildChatUri(context, table), projection,
				selection, toStringArgs(selectionArgs), null);
	}

	/**
	 * Returns the new row id from the last Uri segment, or 0 when the provider gives no Uri or a
	 * non-numeric segment.
	 */
	private static int insert2(Context context, String table, ContentValues values)
	{
		Uri uri = context.getContentResolver().insert(buildChatUri(context, table), values);
		if (uri != null)
		{
			try
			{
				return Integer.parseInt(uri.getLastPathSegment());
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
		return 0;
	}

	private static int update2(Context context, String table, ContentValues values,
			String selection, Object... selectionArgs)
	{
		return context.getContentResolver().update(buildChatUri(context, table), values,
				selection, toStringArgs(selectionArgs));
	}

	private static int delete2(Context context, String table, String selection, Object... selectionArgs)
	{
		return context.getContentResolver().delete(buildChatUri(context, table), selection,
				toStringArgs(selectionArgs));
	}

	private static Uri buildChatUri(Context context, String table)
	{
		return Uri.parse("content://" + context.getPackageName() + ".toktv_provider/chats/" + table);
	}

	/**
	 * No arguments gives null rather than an empty array. Non-strings go through String.valueOf,
	 * so (5, "x") becomes {"5", "x"}, and null entries stay null.
	 */
	private static String[] toStringArgs(Object... values)
	{
		String[] valuesStrings = null;
		if (values != null && values.length > 0)
		{
			valuesStrings = new String[values.length];
			for (int i = 0; i < values.length; ++i)
			{
				if (values[i] == null)
					valuesStrings[i] = null;
				else if (values[i] instanceof String)
					valuesStrings[i] = (String) values[i];
				else
					valuesStrings[i] = String.valueOf(values[i]);
			}
		}
		return valuesStrings;
	}

	/**
	 * The outgoing sound plays only while the sent-to chat is open; otherwise nothing plays and
	 * the sound timer is not reset.
	 */
	private static void playOutgoingSound(Context context, int chatId)
	{
		if (!canPlaySound(context))
			return;

		if (isChatOpen(chatId))
		{
			SoundPlayer.playRaw(context, 1, R.raw.toktv_chat_outgoing);
			updateSoundTimestamp();
		}
	}

	/**
	 * An open chat plays the in-chat incoming sound, any other chat the generic notify sound; both
	 * reset the sound timer.
	 */
	private static void playIncomingSound(Context context, int chatId)
	{
		if (!canPlaySound(context))
			return;

		if (isChatOpen(chatId))
			SoundPlayer.playRaw(context, 1, R.raw.toktv_chat_incoming);
		else
			SoundPlayer.playRaw(context, 1, R.raw.toktv_notify);
		updateSoundTimestamp();
	}

	/**
	 * The timer is reset even when the chat is closed and nothing plays, which still mutes the
	 * next 500 ms.
	 */
	private static void playFailedSound(Context context, int chatId)
	{
		if (!canPlaySound(context))
			return;

		if (isChatOpen(chatId))
			SoundPlayer.playRaw(context, 1, R.raw.toktv_chat_failed);
		updateSoundTimestamp();
	}

	/**
	 * Sound effects playing checks
	 */
	private static boolean canPlaySound(Context context)
	{
		// Sounds are allowed when enabled and the quiet window has passed. After a sound at 10000
		// ms, lastSoundTime is 10500, so a message at 10200 stays silent and one at 10600 plays.
		return isSoundsEnabled(context) && (lastSoundTime <= SystemClock.elapsedRealtime());
	}

	private static void updateSoundTimestamp()
	{
		// Sets the quiet window to 500 ms from now.
		lastSoundTime = SystemClock.elapsedRealtime() + 500;
	}

	/**
	 * Compares by chat id, not by object, so any Chat instance with the same id counts as open.
	 */
	private static boolean isChatOpen(int chatId)
	{
		synchronized (openChats)
		{
			for (Chat c : openChats)
			{
				if (chatId == c.getId())
					return true;
			}
		}
		return false;
	}

	/* unread count resources */

	public static int getTotalUnread(Context context)
	{
		// The first call sums unread over all chats and caches it. Later calls return the cache
		// kept current by updateUnreadCount, and the result stays -1 if the query yields no
		// cursor.
		synchronized (unreadCounts)
		{
			if (totalUnread != -1)
				return totalUnread;

			// A null selection sums every row, so private chats without messages are counted too.
			Cursor cursor = query2(context, "chats", new String[] { "sum(unread)" }, null);
			if (cursor != null)
			{
				try
				{
					cursor.moveToFirst();
					totalUnread = cursor.getInt(0);
				}
				finally
				{
					cursor.close();
				}
			}
			return totalUnread;
		}
	}

	/**
	 * The cache is checked under its monitor, but the database read runs outside it; a concurrent
	 * update may be overwritten by the value read here.
	 */
	public static int getPrivateUnreadCount(Context context, User user)
	{
		String key = privateKey(user);
		synchronized (unreadCounts)
		{
			Integer count = unreadCounts.get(key);
			if (count != null)
				return count;
		}

		// A missing chat counts as 0 and is cached too, so later calls skip the database until
		// updateUnreadCount changes the key.
		int count = 0;
		Chat chat = getPrivateChat(context, user, false);
		if (chat != null)
			count = chat.getUnread();

		synchronized (unreadCounts)
		{
			unreadCounts.put(key, count);
			return count;
		}
	}

	/**
	 * Same cache-then-database lookup as getPrivateUnreadCount, keyed by group id.
	 */
	public static int getGroupUnreadCount(Context context, String groupId)
	{
		String key = groupKey(groupId);
		synchronized (unreadCounts)
		{
			Integer count = unreadCounts.get(key);
			if (count != null)
				return count;
		}

		int count = 0;
		Chat chat = getGroupChat(context, groupId, false);
		if (chat != null)
			count = chat.getUnread();

		synchronized (unreadCounts)
		{
			unreadCounts.put(key, count);
			return count;
		}
	}

	/**
	 * Stores the chat's current unread count and moves the cached total by the difference.
	 */
	private static void updateUnreadCount(Chat chat)
	{
		String key;
		switch (chat.getType())
		{
			case PRIVATE:
				key = privateKey(chat.getUser());
				break;
			case GROUP:
				key = groupKey(chat.getGroupId());
				break;
			default:
				throw new RuntimeException("unknown chat type: " + chat.getType());
		}
		int count = chat.getUnread();
		synchronized (unreadCounts)
		{
			// The total is adjusted only when the key had a cached value and the total is loaded.
			// An old value of 3, a new value of 5 and a total of 10 give 12.
			Integer oldCount = unreadCounts.get(key);
			// -1 means the total has not been loaded yet
			if (oldCount != null && totalUnread != -1)
				totalUnread += count - oldCount;
			unreadCounts.put(key, count);
		}
	}

	/**
	 * A null user maps to "private-".
	 */
	private static String privateKey(User user)
	{
		return "private-" + (user != null ? user.getJidWithoutResource() : "");
	}

	/**
	 * A null group id gives the key "group-null".
	 */
	private static String groupKey(String groupId)
	{
		return "group-" + groupId;
	}

	/* global listener resources */

	public interface GlobalChatListener
	{
		void onChatChanged(Chat chat);
	}

	/**
	 * Added without duplicate checks, so a listener added twice is called twice per change.
	 */
	public static void addGlobalListener(GlobalChatListener listener)
	{
		synchronized (globalListeners)
		{
			globalListeners.add(listener);
		}
	}

	public static void removeGlobalListener(GlobalChatListener listener)
	{
		synchronized (globalListeners)
		{
			globalListeners.remove(listener);
		}
	}

	/**
	 * Each listener gets its own posted runnable sharing the same Chat object; the call happens
	 * later on the main thread, after the monitor is released.
	 */
	private static void notifyChatChanged(final Chat chat)
	{
		synchronized (globalListeners)
		{
			for (final GlobalChatListener l : globalListeners)
			{
				mainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						l.onChatChanged(chat);
					}
				});
			}
		}
	}

	/* utils */

	private static <R> void postResult(final Callback2<R> callback, final R result)
	{
		// A null callback is ignored; otherwise onSuccess runs later on the main thread.
		if (callback != null)
		{
			mainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					callback.onSuccess(result);
				}
			});
		}
	}

	/**
	 * Success with a null result, used for Callback2<Void>.
	 */
	private static <R> void postEmptyResult(final Callback2<R> callback)
	{
		postResult(callback, null);
	}

	private static <R> void postError(final Callback2<R> callback, final Exception e)
	{
		// A null callback drops the error silently; otherwise onError runs on the main thread.
		if (callback != null)
		{
			mainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					callback.onError(e);
				}
			});
		}
	}

	/**
	 * Per-chat change signal with no arguments; listeners re-read what they need.
	 */
	public interface ChatListener
	{
		void onChatChanged();
	}

	/**
	 * Chat listeners are called through mainHandler, so a listener removed after posting may still
	 * receive one call.
	 */
	private static void notifyChatListeners(int chatId)
	{
		synchronized (chatListeners)
		{
			List<ChatListener> listeners = chatListeners.get(chatId);
			if (listeners != null)
			{
				for (final ChatListener l : listeners)
				{
					mainHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							l.onChatChanged();
						}
					});
				}
			}
		}
	}

	/**
	 * Signal with no arguments, raised by updateMessage for the id it passes.
	 */
	public interface MessageListener
	{
		void onMessageChanged();
	}

	/**
	 * Looks up listeners by the given id in the same map that addMessageListener fills, and posts
	 * each call to the main thread.
	 */
	private static void notifyMessageListeners(int messageId)
	{
		synchronized (messageListeners)
		{
			List<MessageListener> listeners = messageListeners.get(messageId);
			if (listeners != null)
			{
				for (final MessageListener l : listeners)
				{
					mainHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							l.onMessageChanged();
						}
					});
				}
			}
		}
	}
}
