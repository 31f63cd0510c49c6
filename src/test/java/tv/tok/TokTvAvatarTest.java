package tv.tok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.tok.TokTvServers.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import tv.tok.session.Account;
import tv.tok.session.UserSession;
import tv.tok.ui.main.MainActivity;
import tv.tok.ui.me.EditPhotoActivity;

/**
 * K13's avatar: the picture chosen in "Me" from the gallery and cropped goes to the service, which uploads it to the club backend
 * stand-in and hands its URL to the friends (u1001 in the app, u1002 on a plain connection, as in
 * TokTvFriendsTest). A class of its own: once the picture is stored, image views of later tests
 * would load it, which Robolectric's image decoder cannot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRequestedOrientation.class)
public class TokTvAvatarTest {

    private static final String ME = "club-u1001@" + TokTvServers.DOMAIN;

    private Context context;
    private XMPPTCPConnection friend;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TokTvServers.use(context);
        Account friendAccount = TokTvFriendsTest.signIn("13800001002", "club-u1002@" + TokTvServers.DOMAIN);
        TokTvFriendsTest.signOut();
        TokTvFriendsTest.signIn("13800001001", ME);
        friend = TokTvFriendsTest.connect(friendAccount);
    }

    @After
    public void tearDown() throws Exception {
        if (friend != null) {
            friend.disconnect();
        }
        TokTvFriendsTest.signOut();
    }

    @Test
    public void avatarSavedInMeIsUploadedAndFriendsGetIt() throws Exception {
        Roster.getInstanceFor(friend).createEntry(ME, null, null);
        // both friends once the server made it mutual and our side approved
        assertNotNull(waitFor(this::extRosterItemOrNull));

        // Me: the camera button, "choose", the gallery's picture, cropped in EditPhotoActivity
        Gallery.install(context);
        Intent pick = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*");
        android.content.pm.ResolveInfo gallery = new android.content.pm.ResolveInfo();
        gallery.activityInfo = new android.content.pm.ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(pick, gallery);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("section", "me")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.reset();
        main.findViewById(R.id.toktv_fab).performClick();
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, chooser.getListView().getCount());
        shadowOf(chooser).clickOnItem(1);
        ShadowActivity.IntentForResult picking = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picking.intent.getAction());
        shadowOf(main).receiveResult(picking.intent, Activity.RESULT_OK, new Intent().setData(Gallery.PICTURE));

        ShadowActivity.IntentForResult editing = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EditPhotoActivity.class.getName(), editing.intent.getComponent().getClassName());
        EditPhotoActivity crop = Robolectric.buildActivity(EditPhotoActivity.class, editing.intent).setup().get();
        assertFalse(crop.isFinishing());
        // the surface comes up at the screen's size
        SurfaceView surface = (SurfaceView) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceChanged(surface.getHolder(), 0, 1080, 1920);
        }
        crop.findViewById(R.id.toktv_choose).performClick();
        assertTrue(crop.isFinishing());
        Intent cropped = shadowOf(crop).getResultIntent();
        assertTrue(cropped.getByteArrayExtra("picture.data").length > 0);
        shadowOf(main).receiveResult(editing.intent, shadowOf(crop).getResultCode(), cropped);

        // saved with the names the service requires, by the toolbar's action
        ((android.widget.EditText) main.findViewById(R.id.toktv_firstname)).setText("Ann");
        ((android.widget.EditText) main.findViewById(R.id.toktv_nickname)).setText("tianjinfan");
        assertTrue(shadowOf(main).clickMenuItem(1000));

        String url = waitFor(() -> {
            try {
                tv.tok.xmpp.extroster.ExtRosterUser me = (tv.tok.xmpp.extroster.ExtRosterUser) TokTvFriendsTest.extRosterItem(friend, ME);
                return me != null ? me.getAvatarUrl() : null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertNotNull(url);
        java.net.HttpURLConnection picture = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertEquals(200, picture.getResponseCode());
        assertEquals("image/jpeg", picture.getContentType());
    }

    /** Our item in the friend's extended roster, once we are friends. */
    private tv.tok.xmpp.extroster.RosterItem extRosterItemOrNull() {
        try {
            return TokTvFriendsTest.extRosterItem(friend, ME);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
