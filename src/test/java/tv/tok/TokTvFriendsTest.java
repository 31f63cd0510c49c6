package tv.tok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.tok.TokTvServers.waitFor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import tv.tok.recent.RecentList;
import tv.tok.search.UserSearch;
import tv.tok.session.Account;
import tv.tok.session.UserSession;
import tv.tok.ui.addfriends.AddFriendsActivity;
import tv.tok.ui.main.MainActivity;
import tv.tok.ui.main.friends.FriendsFragment;
import tv.tok.user.User;
import tv.tok.user.UserManager;
import tv.tok.xmpp.extroster.RosterItem;
import tv.tok.xmpp.extroster.RosterQuery;
import tv.tok.xmpp.extroster.RosterResult;

/**
 * K5 and K6: the friends list with presence and removal, and adding a friend found by the user
 * search, between two club users: u1001 signed in through the app (the SDK follows with its access
 * token), u1002 on a plain XMPP connection of its own, as its phone would be.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ShadowRequestedOrientation.class)
public class TokTvFriendsTest {

    private static final String ME = "club-u1001@" + TokTvServers.DOMAIN;
    private static final String FRIEND = "club-u1002@" + TokTvServers.DOMAIN;

    private Context context;
    private XMPPTCPConnection friend;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TokTvServers.use(context);
        // Robolectric gives each test new app data; the SDK's cache of users outlives it in the JVM
        java.lang.reflect.Field cache = UserManager.class.getDeclaredField("usersByJid");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        Account friendAccount = signIn("13800001002", FRIEND);
        signOut();
        signIn("13800001001", ME);
        friend = connect(friendAccount);
        // no friendship left by an earlier test
        RosterEntry entry = Roster.getInstanceFor(friend).getEntry(ME);
        if (entry != null) {
            Roster.getInstanceFor(friend).removeEntry(entry);
        }
        assertTrue(waitLong(() -> !isFriend()));
    }

    @After
    public void tearDown() throws Exception {
        if (friend != null) {
            // the server as the other test classes find it: no friendship left
            RosterEntry entry = Roster.getInstanceFor(friend).getEntry(ME);
            if (entry != null) {
                Roster.getInstanceFor(friend).removeEntry(entry);
            }
            waitLong(() -> !isFriend());
            friend.disconnect();
        }
        signOut();
    }

    /** Friendships take a few round trips between three parties on a busy machine: up to 30 s. */
    private static boolean waitLong(java.util.function.Supplier<Boolean> probe) throws InterruptedException {
        for (int i = 0; i < 2 && !Boolean.TRUE.equals(probe.get()); i++) {
            waitFor(probe);
        }
        return Boolean.TRUE.equals(waitFor(probe));
    }

    /** Whether the friend is among the mutual friends the SDK stored (what its lists show). */
    private boolean isFriend() {
        for (User user : UserManager.queryUsers(context, null, new UserManager.UserSelection[] {UserManager.UserSelection.FRIENDS_BOTH}, null, 0)) {
            if (FRIEND.equals(user.getJidWithoutResource())) return true;
        }
        return false;
    }

    private User friendUser() {
        try {
            return UserManager.getUserByJid(context, FRIEND);
        } catch (tv.tok.user.InvalidJidException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs the app in as the club user; the SDK signs in with its token as the chat account. */
    static Account signIn(String phone, String jid) throws Exception {
        com.cymevio.taida.UserSession.loggedOut();
        com.cymevio.taida.UserSession.login(phone, "123456");
        assertTrue(waitFor(() -> UserSession.isLoggedIn() && jid.equals(UserSession.getCurrentUser().getJidWithoutResource())));
        return UserSession.getCredentials();
    }

    static void signOut() throws Exception {
        TokTvServers.clearIdentity(TokTv.IDENTITY_PROVIDER_ACCESS_TOKEN);
        com.cymevio.taida.UserSession.loggedOut();
    }

    static XMPPTCPConnection connect(Account account) throws Exception {
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName(TokTvServers.DOMAIN).setHost(TokTvServers.DOMAIN).setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword(account.username, account.password).setResource("phone").build());
        // the machine may be busy: the roster is loaded before the test goes on
        connection.setPacketReplyTimeout(20000);
        connection.connect();
        connection.login();
        Roster.getInstanceFor(connection).reloadAndWait();
        return connection;
    }

    /** The item of the extended roster the connection's user gets from the server for the JID, or null. */
    static RosterItem extRosterItem(XMPPTCPConnection connection, String jid) throws Exception {
        RosterResult result = (RosterResult) connection.createPacketCollectorAndSend(new RosterQuery()).nextResultOrThrow();
        for (RosterItem item : result.getItems()) {
            if (jid.equals(item.getJid())) return item;
        }
        return null;
    }

    private boolean friendsOnServer(XMPPTCPConnection connection, String jid) throws Exception {
        return extRosterItem(connection, jid) != null;
    }

    @Test
    public void foundUserAddedBecomesAFriendOnBothSides() throws Exception {
        // FriendsFragment's button opens it
        AddFriendsActivity add = Robolectric.buildActivity(AddFriendsActivity.class, new Intent(context, AddFriendsActivity.class))
                .setup().get();
        EditText search = add.getWindow().getDecorView().findViewById(R.id.toktv_action_search_et);
        search.setText("老球迷");
        RecyclerView list = add.findViewById(R.id.toktv_list);
        View row = waitFor(() -> userRow(list, "老球迷张三"));
        assertNotNull(row);

        row.findViewById(R.id.toktv_action_addfriend).performClick();
        // the friend's phone accepts the request and the server asks back: both are friends
        assertTrue(waitLong(() -> isFriend()));
        assertTrue(friendsOnServer(friend, ME));
        assertEquals("老球迷张三", friendUser().getDisplayNameLong());
    }

    @Test
    public void contactsAndATypedAddressAreInvited() throws Exception {
        AddressBook.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        // the phone's messages and mail apps
        android.content.ComponentName composer = new android.content.ComponentName("com.example.messages", "com.example.messages.Compose");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(composer);
        android.content.IntentFilter sendTo = new android.content.IntentFilter(Intent.ACTION_SENDTO);
        sendTo.addCategory(Intent.CATEGORY_DEFAULT);
        sendTo.addDataScheme("smsto");
        sendTo.addDataScheme("mailto");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(composer, sendTo);
        AddFriendsActivity add = Robolectric.buildActivity(AddFriendsActivity.class, new Intent(context, AddFriendsActivity.class))
                .setup().get();
        RecyclerView list = add.findViewById(R.id.toktv_list);
        String invitation = add.getString(R.string.toktv_addfriends_invite_message, add.getString(R.string.toktv_app_name));

        // a contact with a number gets an SMS, one with an address only an email
        View lei = waitFor(() -> userRow(list, "李雷"));
        assertNotNull(lei);
        // what the user sees: the sections' titles and each row's name and add button
        ((View) list.getParent()).requestLayout();
        com.cymevio.taida.ui.Screens.draw(add, "toktv-addfriends");
        com.cymevio.taida.ui.Screens.readable(add.getWindow().getDecorView());
        com.cymevio.taida.ui.Screens.shownText(list, add.getString(R.string.toktv_addfriends_section_contacts));
        com.cymevio.taida.ui.Screens.shownText(lei, "Add friend");
        lei.findViewById(R.id.toktv_action_addfriend).performClick();
        Intent sms = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + AddressBook.PHONE, sms.getDataString());
        assertEquals(invitation, sms.getStringExtra("sms_body"));
        userRow(list, "韩梅梅").findViewById(R.id.toktv_action_addfriend).performClick();
        Intent mail = shadowOf(add).getNextStartedActivity();
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(AddressBook.EMAIL, mail.getData().getSchemeSpecificPart());
        assertEquals(invitation, mail.getStringExtra(Intent.EXTRA_TEXT));

        // a typed address: no contact matches, the email row invites it
        EditText search = add.getWindow().getDecorView().findViewById(R.id.toktv_action_search_et);
        search.setText("friend@mail.example");
        View email = waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            return list.getAdapter().getItemCount() == 2 ? list.getChildAt(1) : null;
        });
        assertNotNull(email);
        email.performClick();
        Intent typed = shadowOf(add).getNextStartedActivity();
        assertEquals("friend@mail.example", typed.getData().getSchemeSpecificPart());
        assertEquals(add.getString(R.string.toktv_addfriends_invite_subject, add.getString(R.string.toktv_app_name)),
                typed.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** The first row of a found user (the list has section headers too). */
    private static View userRow(RecyclerView list, String name) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.toktv_displayname);
            if (list.getChildAt(i).findViewById(R.id.toktv_action_addfriend) != null && name.contentEquals(shown.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void searchStartsAtThreeCharacters() throws Exception {
        UserSearch userSearch = new UserSearch();
        assertFalse(userSearch.search(" 老球 "));
        assertTrue(userSearch.search("老球迷"));
    }

    @Test
    public void aUserWithoutFriendsDoesNotFindHimself() throws Exception {
        AtomicReference<UserSearch.SearchResult[]> found = new AtomicReference<>();
        UserSearch userSearch = new UserSearch();
        userSearch.setListener((query, results) -> found.set(results));
        // u1001's own nickname
        assertTrue(userSearch.search("津门球迷"));
        assertEquals(0, waitFor(found::get).length);
    }

    @Test
    public void recentsOfASignedOutAccountAreNotShownToTheNextOne() throws Exception {
        // the friend adds us and takes a place in the recents
        Roster.getInstanceFor(friend).createEntry(ME, null, null);
        assertTrue(waitLong(() -> isFriend()));
        assertTrue(waitFor(() -> RecentList.containsUser(friendUser())));

        // 设置 → 退出登录, then another club account signs in
        com.cymevio.taida.UserSession.mainScreenAt("设置").findViewById(com.cymevio.taida.R.id.btLogout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(waitFor(() -> !UserSession.isLoggedIn()));
        signIn("13800001003", "club-u1003@" + TokTvServers.DOMAIN);

        // the match screen's bar lists none of the first account's friends
        android.app.Activity screen = TokTvCallTest.overlayScreen(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        View button = screen.getWindow().getDecorView().findViewById(R.id.toktv_button);
        assertTrue(waitFor(() -> button.getVisibility() == View.VISIBLE));
        button.performClick();
        assertTrue(waitFor(((OverlayView) button.getParent().getParent())::isPanelOpen));
        com.cymevio.taida.ui.Screens.idle(1000);
        android.view.ViewGroup recents = com.cymevio.taida.ui.Screens.draw(screen, "toktv-recents-next-account")
                .findViewById(R.id.toktv_recentlistbar_section_recents);
        for (int i = 0; i < recents.getChildCount(); i++) {
            View item = recents.getChildAt(i);
            assertFalse(item instanceof tv.tok.view.UserItemView && friendUser().equals(((tv.tok.view.UserItemView) item).getUser()));
        }
        assertFalse(RecentList.containsUser(friendUser()));
    }

    @Test
    public void friendsListShowsAnOnlineFriendAndRemovesThem() throws Exception {
        // the friend adds us from their phone
        Roster.getInstanceFor(friend).createEntry(ME, null, null);
        assertTrue(waitLong(() -> isFriend()));
        assertTrue(waitLong(() -> friendUser().getFriendOnline()));

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("section", "friends")).setup().get();
        // the friends tab asks once for the contacts; granted, the address book goes to the server (log#friends)
        assertEquals(android.Manifest.permission.READ_CONTACTS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[] {android.Manifest.permission.READ_CONTACTS}, new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertTrue(waitFor(() -> java.nio.file.Files.exists(
                java.nio.file.Paths.get("target/xmpp/data/jeeves%2elocalhost/toktv_contacts/club%2du1001.dat"))));

        FriendsFragment fragment = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FriendsFragment) fragment = (FriendsFragment) f;
        }
        View view = fragment.getView();
        RecyclerView list = waitFor(() -> {
            RecyclerView shown = view.findViewById(R.id.toktv_list);
            return shown != null && shown.getAdapter().getItemCount() == 1 ? shown : null;
        });
        assertNotNull(list);
        com.cymevio.taida.ui.Screens.draw(main, "toktv-friends");
        com.cymevio.taida.ui.Screens.readable(view);
        assertEquals(main.getString(R.string.toktv_friend_status_available),
                com.cymevio.taida.ui.Screens.shown((TextView) list.getChildAt(0).findViewById(R.id.toktv_section_title)).getText().toString());
        com.cymevio.taida.ui.Screens.shown(list.getChildAt(0).findViewById(R.id.toktv_displayname));
        // the friend's chat and call buttons and the search action show their words
        com.cymevio.taida.ui.Screens.shownText(list.getChildAt(0), "Chat");
        com.cymevio.taida.ui.Screens.shownText(list.getChildAt(0), "Call");
        TokTvChatTest.assertWord(TokTvChatTest.actionItem(main, 0), R.drawable.toktv_action_search);

        fragment.onRemove(friendUser());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> Roster.getInstanceFor(friend).getEntry(ME) == null
                || Roster.getInstanceFor(friend).getEntry(ME).getType() == org.jivesoftware.smack.roster.packet.RosterPacket.ItemType.none));
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 0));
        assertFalse(friendsOnServer(friend, ME));
    }
}
