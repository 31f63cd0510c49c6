package tv.tok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.tok.TokTvServers.waitFor;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tv.tok.session.Account;
import tv.tok.session.UserSession;
import tv.tok.xmpp.TokTvClient;
import tv.tok.xmpp.registrationemail.EmailRegistrationResult;
import tv.tok.xmpp.registrationemail.RegistrationEmailException;

/**
 * K3: signing the SDK in and out against the stand-in servers (prosody and jeeves), from the app's
 * start (ClubApp initialises the SDK).
 */
@RunWith(RobolectricTestRunner.class)
public class TokTvSignInTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TokTvServers.use(context);
    }

    @After
    public void tearDown() throws Exception {
        TokTvServers.signOut(context);
    }

    private static String newAddress() {
        return "fan-" + UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
    }

    @Test
    public void emailIdentitySignsUpSignsInAndOut() throws Exception {
        String address = newAddress();
        TokTv.setUserIdentity(TokTv.IDENTITY_PROVIDER_EMAIL, address);
        assertTrue(waitFor(UserSession::isLoggedIn));
        assertEquals(address, UserSession.getCurrentUser().getUsername());
        assertEquals(TokTvClient.escapeUsername(address) + "@" + TokTvServers.DOMAIN,
                UserSession.getCurrentUser().getJidWithoutResource());
        assertEquals(TokTvServers.mailedPassword(address), UserSession.getCredentials().password);

        TokTv.clearUserIdentity(TokTv.IDENTITY_PROVIDER_EMAIL);
        assertTrue(waitFor(() -> !UserSession.isLoggedIn()));
    }

    @Test
    public void appLoginSignsTheSdkInWithItsAccessTokenAndLogoutSignsItOut() throws Exception {
        com.cymevio.taida.util.UserManager host = com.cymevio.taida.util.UserManager.getInstance();
        if (host.isLogined()) {
            host.logout();
        }
        android.app.Activity login = org.robolectric.Robolectric.buildActivity(
                com.cymevio.taida.ui.activity.login.LoginActivity.class).setup().get();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        ((android.widget.EditText) login.findViewById(com.cymevio.taida.R.id.etUserName)).setText("13800001001");
        ((android.widget.EditText) login.findViewById(com.cymevio.taida.R.id.etPassword)).setText("123456");
        login.findViewById(com.cymevio.taida.R.id.btLogin).performClick();
        assertTrue(waitFor(host::isLogined));

        // LoginFragment hands the token to TokTv.setUserIdentity("access_token", token)
        assertTrue(waitFor(UserSession::isLoggedIn));
        assertEquals(TokTv.IDENTITY_PROVIDER_ACCESS_TOKEN, UserSession.getCredentials().provider);
        // jeeves names the account after the club user's id
        assertTrue(UserSession.getCurrentUser().getJidWithoutResource().matches("club-\\w+@" + TokTvServers.DOMAIN));

        // as SettingFragment does after the app's logout
        TokTv.clearUserIdentity(TokTv.IDENTITY_PROVIDER_ACCESS_TOKEN);
        assertTrue(waitFor(() -> !UserSession.isLoggedIn()));
        host.logout();
    }

    @Test
    public void accessTokenTheClubBackendRefusesSignsNothingIn() throws Exception {
        AtomicReference<Object> registered = new AtomicReference<>();
        TokTvClient.getInstance().registerAccessToken("not-a-token", callback(registered));
        Object error = waitFor(registered::get);
        assertTrue(error instanceof org.jivesoftware.smack.XMPPException.XMPPErrorException);
        assertEquals(org.jivesoftware.smack.packet.XMPPError.Condition.not_authorized,
                ((org.jivesoftware.smack.XMPPException.XMPPErrorException) error).getXMPPError().getCondition());
    }

    @Test
    public void emailSignUpOfATakenAddressIsAConflict() throws Exception {
        String address = newAddress();
        AtomicReference<Object> first = new AtomicReference<>();
        TokTvClient.getInstance().registerEmail(address, "Fan", "One", callback(first));
        assertTrue(waitFor(first::get) instanceof EmailRegistrationResult);

        AtomicReference<Object> second = new AtomicReference<>();
        TokTvClient.getInstance().registerEmail(address, "Fan", "Two", callback(second));
        Object error = waitFor(second::get);
        assertTrue(error instanceof RegistrationEmailException);
        assertTrue(((RegistrationEmailException) error).isConflict());
    }

    @Test
    public void wrongPasswordIsWrongCredentialsAndResetMailsANewOne() throws Exception {
        String address = newAddress();
        AtomicReference<Object> registered = new AtomicReference<>();
        TokTvClient.getInstance().registerEmail(address, null, null, callback(registered));
        assertNotNull(waitFor(registered::get));

        AtomicReference<Object> login = new AtomicReference<>();
        TokTvClient.getInstance().login(new Account(address, "wrong", TokTv.IDENTITY_PROVIDER_EMAIL, false, true),
                loginCallback(login));
        Object error = waitFor(login::get);
        assertTrue(error instanceof TokTvClient.LoginException);
        assertTrue(((TokTvClient.LoginException) error).isWrongCredentials());
        assertFalse(UserSession.isLoggedIn());

        String oldPassword = TokTvServers.mailedPassword(address);
        AtomicReference<Object> reset = new AtomicReference<>();
        TokTvClient.getInstance().resetPassword(tv.tok.user.UserManager.getUserByUsername(context, address), callback(reset));
        assertEquals("ok", waitFor(reset::get));
        String newPassword = TokTvServers.mailedPassword(address);
        assertFalse(newPassword.equals(oldPassword));

        AtomicReference<Object> relogin = new AtomicReference<>();
        TokTvClient.getInstance().login(new Account(address, newPassword, TokTv.IDENTITY_PROVIDER_EMAIL, true, true),
                loginCallback(relogin));
        assertEquals("ok", waitFor(relogin::get));
        assertTrue(UserSession.isLoggedIn());
    }

    @Test
    @org.robolectric.annotation.Config(shadows = ShadowRequestedOrientation.class)
    public void facebookButtonEndsInTheFacebookSdksErrorWhereFacebookCantBeReached() throws Exception {
        // no sign-in injected by the app: the chats section offers Facebook
        TokTvInjectedAuthHandler injected = TokTv.getInjectedAuthHandler();
        TokTv.setInjectedAuthHandler(null);
        // (a phone grants the INTERNET permission at install; one without Google's services binds no advertising id)
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET);
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        ActivityController<tv.tok.ui.main.MainActivity> chats = Robolectric.buildActivity(tv.tok.ui.main.MainActivity.class,
                new android.content.Intent(context, tv.tok.ui.main.MainActivity.class).putExtra("section", "chats"));
        try {
            tv.tok.ui.main.MainActivity main = chats.setup().get();
            waitFor(() -> main.<android.view.View>findViewById(R.id.toktv_action_register_facebook)).performClick();
            tv.tok.ui.login.FacebookLoginActivity login = Robolectric.buildActivity(tv.tok.ui.login.FacebookLoginActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();

            // the Facebook SDK's screen: no Facebook app on the phone, so its web login, which can't reach Facebook
            ShadowActivity.IntentForResult facebook = shadowOf(login).getNextStartedActivityForResult();
            ActivityController<com.facebook.FacebookActivity> sdk = Robolectric.buildActivity(com.facebook.FacebookActivity.class, facebook.intent);
            shadowOf(sdk.get()).setCallingActivity(login.getComponentName());
            sdk.setup();
            WebView web = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", web.getUrl());
            assertTrue(sdk.get().isFinishing());
            shadowOf(login).receiveResult(facebook.intent, shadowOf(sdk.get()).getResultCode(), shadowOf(sdk.get()).getResultIntent());
            assertTrue(login.isFinishing());
            assertEquals(login.getString(R.string.toktv_toast_general_error), ShadowToast.getTextOfLatestToast());
            assertFalse(UserSession.isLoggedIn());
        } finally {
            // its chats list listens for sign-outs until it stops
            chats.pause().stop().destroy();
            TokTv.setInjectedAuthHandler(injected);
        }
    }

    private static WebView webView(android.view.View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    static <T> TokTvClient.ResultCallback<T> callback(AtomicReference<Object> outcome) {
        return new TokTvClient.ResultCallback<T>() {
            @Override
            public void onSuccess(T result) {
                outcome.set(result != null ? result : "ok");
            }

            @Override
            public void onError(Exception e) {
                outcome.set(e);
            }
        };
    }

    static TokTvClient.Callback<Void, TokTvClient.LoginException> loginCallback(AtomicReference<Object> outcome) {
        return new TokTvClient.Callback<Void, TokTvClient.LoginException>() {
            @Override
            public void onSuccess(Void result) {
                outcome.set("ok");
            }

            @Override
            public void onError(TokTvClient.LoginException error) {
                outcome.set(error);
            }
        };
    }
}
