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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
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

import tv.tok.session.UserSession;
import tv.tok.ui.main.MainActivity;
import tv.tok.ui.me.NotificationsActivity;
import tv.tok.user.UserManager;
import tv.tok.xmpp.TokTvClient;
import tv.tok.xmpp.profile.ValidateProfileError;

/**
 * K13: the "Me" section against the stand-in servers: names checked and saved by the service
 * (extroster#profile and its validation errors) and the push notification settings.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ShadowRequestedOrientation.class)
public class TokTvMeTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TokTvServers.use(context);
        signIn();
    }

    @After
    public void tearDown() throws Exception {
        signOut();
    }

    private void signIn() throws Exception {
        TokTv.setUserIdentity(TokTv.IDENTITY_PROVIDER_EMAIL, "fan-" + UUID.randomUUID().toString().substring(0, 8) + "@mail.example");
        assertTrue(waitFor(UserSession::isLoggedIn));
    }

    private static void signOut() throws Exception {
        TokTv.clearUserIdentity(TokTv.IDENTITY_PROVIDER_EMAIL);
        waitFor(() -> !UserSession.isLoggedIn());
    }

    private static <T> T await(java.util.function.Consumer<TokTvClient.ResultCallback<T>> request) throws Exception {
        AtomicReference<Object> outcome = new AtomicReference<>();
        request.accept(TokTvSignInTest.callback(outcome));
        Object result = waitFor(outcome::get);
        if (result instanceof Exception) throw (Exception) result;
        @SuppressWarnings("unchecked") T typed = "ok".equals(result) ? null : (T) result;
        return typed;
    }

    private static String kinds(ValidateProfileError[] errors) {
        List<String> kinds = new ArrayList<>();
        for (ValidateProfileError error : errors) {
            kinds.add(error.getType() + (error.getFirstName() != null ? " first" : "") + (error.getNick() != null ? " nick" : ""));
        }
        return String.join(", ", kinds);
    }

    @Test
    public void meSectionSavesTheNamesTheServerAccepts() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("section", "me")).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        EditText first = main.findViewById(R.id.toktv_firstname);
        EditText nick = main.findViewById(R.id.toktv_nickname);
        first.setText("Ann");
        nick.setText("Administrator");
        // Save shows its word as the bar shows titles, and the photo button its picture's
        com.cymevio.taida.ui.Screens.idle(100);
        com.cymevio.taida.ui.Screens.draw(main, "toktv-me-edited");
        com.cymevio.taida.ui.Screens.shownText(main.findViewById(R.id.toktv_toolbar), "Save");
        TokTvChatTest.assertWord(main.findViewById(R.id.toktv_fab), R.drawable.toktv_action_camera);
        // the save action of the toolbar
        ShadowAlertDialog.reset();
        assertTrue(shadowOf(main).clickMenuItem(1000));
        // (the progress shown meanwhile is a dialog too)
        AlertDialog refused = waitFor(() -> {
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && shadowOf(dialog).getMessage() != null && shadowOf(dialog).getMessage().length() > 0 ? dialog : null;
        });
        assertNotNull(refused);
        assertEquals(main.getString(R.string.toktv_profile_field_forbidden, main.getString(R.string.toktv_profile_alias_label)),
                shadowOf(refused).getMessage().toString());
        refused.dismiss();

        String alias = "Ann" + UUID.randomUUID().toString().substring(0, 6);
        nick.setText(alias);
        assertTrue(shadowOf(main).clickMenuItem(1000));
        // stored through the SDK's queue of local writes, which may still hold earlier tests' work: up to 20 s
        java.util.function.Supplier<Boolean> saved = () -> alias.equals(UserSession.getCurrentUser().getNickName());
        assertTrue(waitFor(saved) || waitFor(saved));
        assertEquals("Ann", UserSession.getCurrentUser().getFirstName());

        // what the user sees: the names in their rows; once signed out, the sign-in prompt and no names
        waitFor(() -> "Ann".equals(first.getText().toString()));
        com.cymevio.taida.ui.Screens.draw(main, "toktv-me");
        com.cymevio.taida.ui.Screens.readable(main.getWindow().getDecorView());
        assertEquals("Ann", com.cymevio.taida.ui.Screens.shown(first).getText().toString());
        signOut();
        assertTrue(waitFor(() -> !first.isShown() && !nick.isShown()));
        com.cymevio.taida.ui.Screens.draw(main, "toktv-me-signed-out");
        com.cymevio.taida.ui.Screens.shown(main.findViewById(R.id.toktv_empty_anonymous));
        assertTrue(com.cymevio.taida.ui.Screens.readable(main.getWindow().getDecorView()).stream().noneMatch(alias::equals));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void meShowsTheClubUsersOwnNameAndTheNotificationsRowOnceSignedIn() throws Exception {
        signOut();
        TokTvChatTest.newProcessUserCache();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("section", "me")).setup().get();
        // signed in with the app's login while Me is open: the club's nickname, which the service has
        com.cymevio.taida.UserSession.loggedIn("13800001003");
        try {
            EditText nick = main.findViewById(R.id.toktv_nickname);
            assertTrue(waitFor(() -> "版主小李".equals(nick.getText().toString())));
            com.cymevio.taida.ui.Screens.draw(main, "toktv-me-signed-in");
            com.cymevio.taida.ui.Screens.shown(nick);
            com.cymevio.taida.ui.Screens.shown(main.findViewById(R.id.toktv_notifications));
        } finally {
            TokTv.clearUserIdentity(TokTv.IDENTITY_PROVIDER_ACCESS_TOKEN);
            waitFor(() -> !UserSession.isLoggedIn());
            com.cymevio.taida.UserSession.loggedOut();
        }
    }

    @Test
    public void serverReportsEachKindOfInvalidName() throws Exception {
        assertEquals(0, TokTvMeTest.<ValidateProfileError[]>await(cb -> UserManager.validateProfile("Ann", "Lee", "annie", cb)).length);
        assertEquals("FORBIDDEN first", kinds(await(cb -> UserManager.validateProfile("Admin", null, "x", cb))));
        assertEquals("NOT_ACCEPTABLE first", kinds(await(cb -> UserManager.validateProfile("<b>Ann</b>", null, "x", cb))));
        assertEquals("NOT_ACCEPTABLE nick", kinds(await(cb -> UserManager.validateProfile("Ann", null,
                "a name much longer than thirty characters", cb))));
        assertEquals("REQUIRED first nick", kinds(await(cb -> UserManager.validateProfile("", "Lee", "", cb))));
        // the nickname another account saved
        String alias = "Ann" + UUID.randomUUID().toString().substring(0, 6);
        TokTvMeTest.<Void>await(cb -> UserManager.uploadProfile(context, "Ann", null, alias, null, cb));
        signOut();
        signIn();
        assertEquals("CONFLICT nick", kinds(await(cb -> UserManager.validateProfile("Bob", null, alias.toLowerCase(), cb))));
    }

    @Test
    public void notificationSettingsAreKeptByTheServer() throws Exception {
        NotificationsActivity settings = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        LinearLayout list = settings.findViewById(R.id.toktv_list);
        assertTrue(waitFor(() -> list.getChildCount() == 4));
        Switch first = (Switch) list.getChildAt(0);
        assertTrue(first.isChecked());
        first.setChecked(false);
        assertTrue(waitFor(first::isEnabled));

        NotificationsActivity again = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        LinearLayout shown = again.findViewById(R.id.toktv_list);
        assertTrue(waitFor(() -> shown.getChildCount() == 4));
        assertEquals(first.getText(), ((Switch) shown.getChildAt(0)).getText());
        assertFalse(((Switch) shown.getChildAt(0)).isChecked());
        assertTrue(((Switch) shown.getChildAt(1)).isChecked());
    }

    @Test
    public void passwordChangedInMeSignsInFromThenOn() throws Exception {
        tv.tok.ui.me.ChangePasswordActivity screen = Robolectric.buildActivity(tv.tok.ui.me.ChangePasswordActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.toktv_password1)).setText("secret77");
        ((EditText) screen.findViewById(R.id.toktv_password2)).setText("secret77");
        screen.findViewById(R.id.toktv_action_done).performClick();
        assertTrue(waitFor(screen::isFinishing));
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("secret77", UserSession.getCredentials().password);

        tv.tok.session.Account account = UserSession.getCredentials();
        AtomicReference<Object> login = new AtomicReference<>();
        TokTvClient.getInstance().login(new tv.tok.session.Account(account.username, "secret77", account.provider, true, true),
                TokTvSignInTest.loginCallback(login));
        assertEquals("ok", waitFor(login::get));
    }

    /**
     * Host part: the media store, which Android asks to take in the camera's output file when a
     * capture is started (apps targeting below API 30); answers with the file's Uri, as
     * ShadowMediaScanner does.
     */
    public static class MediaStoreScan extends android.content.ContentProvider {
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new java.io.File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void cameraShotCroppedBecomesTheUnsavedAvatar() throws Exception {
        Robolectric.setupContentProvider(MediaStoreScan.class, android.provider.MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
        org.robolectric.android.controller.ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("section", "me")).setup();
        MainActivity main = screen.get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowAlertDialog.reset();
        main.findViewById(R.id.toktv_fab).performClick();
        // "shoot" (the first of two: nothing to remove yet)
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        org.robolectric.shadows.ShadowActivity.IntentForResult shooting = shadowOf(main).getNextStartedActivityForResult();
        org.robolectric.android.controller.ActivityController<tv.tok.ui.me.ShootPhotoActivity> shootScreen =
                Robolectric.buildActivity(tv.tok.ui.me.ShootPhotoActivity.class, shooting.intent).setup();
        tv.tok.ui.me.ShootPhotoActivity shoot = shootScreen.get();

        // the camera app writes its photo where it was told
        org.robolectric.shadows.ShadowActivity.IntentForResult capture = shadowOf(shoot).getNextStartedActivityForResult();
        java.io.File photo = new java.io.File(((android.net.Uri) capture.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
        java.nio.file.Files.move(Gallery.write(context.getCacheDir()).toPath(), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(shoot).receiveResult(capture.intent, android.app.Activity.RESULT_OK, new Intent());
        assertTrue(shoot.isFinishing());
        assertEquals(photo.getAbsolutePath(), shadowOf(shoot).getResultIntent().getStringExtra("path"));
        shadowOf(main).receiveResult(shooting.intent, shadowOf(shoot).getResultCode(), shadowOf(shoot).getResultIntent());

        // cropped and used: shown as the avatar (saved as in TokTvAvatarTest); the shot itself is gone
        org.robolectric.shadows.ShadowActivity.IntentForResult editing = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("shoot", editing.intent.getStringExtra("picture.source"));
        org.robolectric.android.controller.ActivityController<tv.tok.ui.me.EditPhotoActivity> cropScreen =
                Robolectric.buildActivity(tv.tok.ui.me.EditPhotoActivity.class, editing.intent).setup();
        tv.tok.ui.me.EditPhotoActivity crop = cropScreen.get();
        android.view.SurfaceView surface = (android.view.SurfaceView) ((android.view.ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        for (android.view.SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceChanged(surface.getHolder(), 0, 1080, 1920);
        }
        crop.findViewById(R.id.toktv_use).performClick();
        shadowOf(main).receiveResult(editing.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.toktv_picture).getVisibility());
        assertFalse(photo.exists());
        shootScreen.pause().stop().destroy();
        cropScreen.pause().stop().destroy();
        screen.pause().stop().destroy();
    }

    /** Runs what ends in the app's restart; its System.exit stops here instead of ending the tests. */
    private static void restarting(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            throw new AssertionError("no restart");
        } catch (SecurityException exited) {
            assertEquals("exit 0", exited.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
    }

    private static void clickRestart() {
        restarting(() -> ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick());
    }

    @Test
    @Config(qualifiers = "large-land")
    public void settingsInMeTakeEffect() throws Exception {
        org.robolectric.android.controller.ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("section", "me")).setup();
        MainActivity main = screen.get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        String language = tv.tok.AppGlobals.language;
        try {
            // language: the list in each language's own name, then the restart with the choice stored
            ShadowAlertDialog.reset();
            main.findViewById(R.id.toktv_language).performClick();
            AlertDialog languages = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("中文", languages.getListView().getItemAtPosition(1));
            shadowOf(languages).clickOnItem(1);
            clickRestart();
            assertEquals("zh", tv.tok.AppGlobals.getPreferences(context).getString("app.language", null));
            assertEquals("zh", tv.tok.AppGlobals.language);
            assertTrue(alarms.getScheduledAlarms().stream().anyMatch(alarm -> alarm.operation != null
                    && shadowOf(alarm.operation).getSavedIntent().getComponent() != null
                    && "com.cymevio.taida.ui.activity.main.SplashActivity".equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())));
        } finally {
            tv.tok.AppGlobals.language = language;
        }

        // orientation (large screens): the other one, kept for every screen after the restart
        android.widget.TextView orientation = main.findViewById(R.id.toktv_orientation_label);
        assertEquals(main.getString(R.string.toktv_profile_action_orientation_portrait), orientation.getText().toString());
        main.findViewById(R.id.toktv_orientation).performClick();
        clickRestart();
        assertEquals("portrait", tv.tok.AppGlobals.getPreferences(context).getString("forcedOrientation", null));
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                Robolectric.buildActivity(tv.tok.ui.me.AboutActivity.class).setup().get().getRequestedOrientation());

        // group photos saved once storage may be written; off again when switched off
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Switch autoSave = main.findViewById(R.id.toktv_savegroupphoto_switch);
        assertFalse(autoSave.isChecked());
        autoSave.setChecked(true);
        assertTrue(tv.tok.util.GroupPhotoPrefs.isAutoSaveEnabled(context));
        autoSave.setChecked(false);
        assertFalse(tv.tok.util.GroupPhotoPrefs.isAutoSaveEnabled(context));

        // about: the app's name and version
        main.findViewById(R.id.toktv_about).performClick();
        Intent about = shadowOf(main).getNextStartedActivity();
        tv.tok.ui.me.AboutActivity aboutScreen = Robolectric.buildActivity(tv.tok.ui.me.AboutActivity.class, about).setup().get();
        assertEquals(main.getString(R.string.toktv_about_version, tv.tok.AppGlobals.appVersionName, String.valueOf(tv.tok.AppGlobals.appVersionCode)),
                ((android.widget.TextView) aboutScreen.findViewById(R.id.toktv_app_version)).getText().toString());

        // signed out: Me shows the anonymous view in place of the profile
        signOut();
        assertTrue(waitFor(() -> main.findViewById(R.id.toktv_empty_anonymous).getVisibility() == android.view.View.VISIBLE));
        assertEquals(android.view.View.GONE, main.findViewById(R.id.toktv_profile_container).getVisibility());
        screen.pause().stop().destroy();
    }
}
