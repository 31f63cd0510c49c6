package tv.tok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.tok.chat.Chat;
import tv.tok.chat.ChatManager;
import tv.tok.user.User;
import tv.tok.user.UserManager;

/**
 * K19: the SDK keeps its users and chats behind its content provider; what one call stores a later
 * query returns.
 */
@RunWith(RobolectricTestRunner.class)
public class TokTvContentProviderTest {

    @Test
    public void usersAndChatsAreStoredAndQueriedThroughTheProvider() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TokTvServers.use(context);
        User friend = UserManager.getUserByUsername(context, "fan-" + UUID.randomUUID().toString().substring(0, 8) + "@mail.example");

        Chat chat = ChatManager.getPrivateChat(context, friend, true);
        assertTrue(chat.getId() > 0);
        Chat again = ChatManager.getPrivateChat(context, friend, false);
        assertNotNull(again);
        assertEquals(chat.getId(), again.getId());
        assertEquals(friend.getJidWithoutResource(), again.getUser().getJidWithoutResource());

        String base = "content://" + context.getPackageName() + ".toktv_provider/";
        try (Cursor count = context.getContentResolver().query(Uri.parse(base + "chats/chats?count=true"),
                null, "user_id = ?", new String[] { friend.getJidWithoutResource() }, null)) {
            assertTrue(count.moveToFirst());
            assertEquals(1, count.getInt(0));
        }
        try (Cursor users = context.getContentResolver().query(Uri.parse(base + "users/users?count=true"),
                null, "jid = ?", new String[] { friend.getJidWithoutResource() }, null)) {
            assertTrue(users.moveToFirst());
            assertEquals(1, users.getInt(0));
        }
    }

    @Test
    public void aUriWithoutDatabaseOrTableIsRefused() {
        Context context = RuntimeEnvironment.getApplication();
        String base = "content://" + context.getPackageName() + ".toktv_provider/";
        for (String path : new String[] { "messages/messages", "users" }) {
            try {
                context.getContentResolver().query(Uri.parse(base + path), null, null, null, null);
                fail(path);
            } catch (RuntimeException expected) {
                assertTrue(expected.getMessage().startsWith("invalid uri"));
            }
        }
    }
}
