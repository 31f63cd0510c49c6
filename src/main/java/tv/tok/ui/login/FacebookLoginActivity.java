/*
 * Runs a Facebook sign-up as soon as the activity is created, tracked in signUpStep: 1 while the
 * Facebook login runs, 2 once a token arrives and the optional privacy screen is shown, 3 while
 * the token is registered with TokTvClient, and 4 while the returned credentials log in through
 * UserSession. Callbacks check signUpStep so results arriving at the wrong stage are ignored.
 * facebookToken and privacySetting carry data between steps. Cancellation, a declined permission
 * or any error finishes the activity, and success finishes it after optionally sending privacy
 * settings.
 */
package tv.tok.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import tv.tok.AppGlobals;
import tv.tok.R;
import tv.tok.TokTvAnalyticsHelper;
import tv.tok.ToolbarActivity;
import tv.tok.session.Account;
import tv.tok.session.UserSession;
import tv.tok.user.User;
import tv.tok.user.UserManager;
import tv.tok.util.OrientationIntents;
import tv.tok.xmpp.TokTvClient;
import tv.tok.xmpp.facebook.FacebookRegistrationResult;

public class FacebookLoginActivity extends ToolbarActivity
{
    private static final String logTag = AppGlobals.logTag + ".FacebookLoginActivity";
    /**
     * Requested together in startFacebookSignUp; if Facebook reports any of them as just denied,
     * the flow ends without registering.
     */
    private static final String[] readPermissions = { "public_profile", "email", "user_friends" };
    /**
     * Must match the value checked in onActivityResult for the privacy policy screen's answer.
     */
    private static final int REQUEST_CODE_PRIVACY = 106;

    private CallbackManager callbackManager;
    private LoginManager loginManager;
    private View loaderView;
    private String facebookToken;
    private String privacySetting;
    /**
     * Current stage of the sign-up: 0 before it starts, then 1 to 4 as set by each step method.
     */
    private int signUpStep;

    // PUBLIC ---------------------------------------------------------------------------------------------------------

    public FacebookLoginActivity()
    {
        super(R.layout.toktv_activity_login_facebook);
    }

    // PROTECTED ------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (isRecreating()) {
            return;
        }

        // setup view
        loaderView = findViewById(R.id.toktv_loader);

        // setup state
        this.facebookToken = null;
        this.privacySetting = null;
        this.signUpStep = 0;
        // The callback manager receives the Facebook results that onActivityResult forwards to it;
        // the callback registered here is where step 1 ends.
        this.callbackManager = CallbackManager.Factory.create();
        this.loginManager = LoginManager.getInstance();
        this.loginManager.registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {
            @Override public void onSuccess(final LoginResult result) {
                // Login results that arrive when the flow is not in step 1 are dropped.
                if (signUpStep != 1) {
                    return;
                }

                // check declined permissions
                Set<String> declined = result.getRecentlyDeniedPermissions();

                // Any recently denied permission closes the screen without a toast; otherwise
                // token handling is posted to MAIN_HANDLER so it runs after the Facebook callback
                // returns.
                if (declined != null && declined.size() > 0) {
                    hideLoader();
                    finish();
                } else {
                    MAIN_HANDLER.post(new Runnable() {
                        public void run() {
                            handleFacebookToken(result.getAccessToken().getToken());
                        }
                    });
                }
            }

            @Override public void onError(final FacebookException e) {
                Log.w(logTag, "facebook login error", e);
                hideLoader();

                finish();
                showToast(R.string.toktv_toast_general_error);
            }

            @Override public void onCancel() {
                hideLoader();
                finish();
            }
        });

        // Sign-up starts immediately with no user action; the layout itself only offers the loader
        // view.
        startFacebookSignUp();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        TokTvClient.getInstance().onActivityStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        TokTvClient.getInstance().onActivityStop(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The loader is hidden on every result, including Facebook's own; later steps show it
        // again as needed.
        hideLoader();

        // Results that belong to the Facebook SDK are consumed here and reach the callback
        // registered in onCreate, so only the remaining ones are checked for the privacy code.
        if (this.callbackManager != null && this.callbackManager.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        // handle privacy policy activity
        if (requestCode == REQUEST_CODE_PRIVACY && signUpStep == 2)
        {
            if (resultCode == RESULT_OK)
            {
                this.privacySetting = data.getStringExtra("privacy");
                MAIN_HANDLER.post(new Runnable() {
                    public void run() {
                        registerFacebookUser();
                    }
                });
            }
            else
            {
                // login cancelled
                finish();
            }
        }
    }

    // OVERRIDDEN ACTIVITY METHODS ------------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        // back is disabled during the facebook sign up
    }

    /**
     * An existing Facebook access token is logged out first so each run goes through a new
     * Facebook login; failures of that logout are ignored.
     */
    private void startFacebookSignUp()
    {
        AppGlobals.logDebug(logTag, "Performing doFacebookSignUpStep1");

        this.signUpStep = 1;

        try {
            if (AccessToken.getCurrentAccessToken() != null) {
                LoginManager.getInstance().logOut();
            }
        } catch (Exception e) {
            // ignore
        }

        List<String> permissionNeeds = new ArrayList<>();
        Collections.addAll(permissionNeeds, readPermissions);

        // The outcome comes back through onActivityResult, then callbackManager, then the callback
        // registered in onCreate.
        this.loginManager.logInWithReadPermissions(this, permissionNeeds);
    }

    /**
     * The token is stored for registerFacebookUser. When the privacy policy is enabled,
     * registration waits for the screen's answer in onActivityResult; otherwise privacySetting
     * stays null and registration starts at once.
     */
    private void handleFacebookToken(final String token)
    {
        AppGlobals.logDebug(logTag, "Performing doFacebookSignUpStep2");
        
        showLoader();
        this.signUpStep = 2;
        this.facebookToken = token;

        if (getResources().getBoolean(R.bool.toktv_privacy_policy))
        {
            // show privacy policy activity
            Intent intent = new Intent(this, PrivacyPolicyLoginActivity.class);
            OrientationIntents.startActivityForResultWithOrientation(this, intent, REQUEST_CODE_PRIVACY);
        }
        else
        {
            registerFacebookUser();
        }
    }
    
    /**
     * Sends the stored token and privacySetting, which is null when no privacy screen was shown.
     * On success the jid and password from the result are used for the login in step 4.
     */
    private void registerFacebookUser()
    {
        AppGlobals.logDebug(logTag, "Performing doFacebookSignUpStep3");
        
        this.signUpStep = 3;
        showLoader();

        // call API
        TokTvClient.getInstance().registerFacebook(this.facebookToken, this.privacySetting, new TokTvClient.ResultCallback() {
            @Override public void onSuccess(Object result) {
                final FacebookRegistrationResult registration = (FacebookRegistrationResult) result;
                try
                {
                    // get user info
                    User user = UserManager.getUserByJid(FacebookLoginActivity.this, registration.getJid());
                    String password = registration.getPassword();

                    // Analytics value 1 marks a successful registration; onError sends 0.
                    TokTvAnalyticsHelper.trackEvent(AppGlobals.appContext, "User", "Authentication", "Facebook", 1L);

                    loginRegisteredUser(user, password, privacySetting);
                }
                catch (Exception e)
                {
                    // unknown error
                    Log.e(logTag, "unable to handle success facebook registration response", e);
                    // Any exception while reading the result goes through the same error path: it
                    // is logged, gets a toast and the activity finishes.
                    onError(new Exception("unable to handle success facebook registration response", e));
                    finish();
                }
            }

            @Override public void onError(Exception error) {
                final Exception e = error;
                hideLoader();
                TokTvAnalyticsHelper.trackEvent(AppGlobals.appContext, "User", "Authentication", "Facebook", 0L);

                // unknown error
                Log.e(logTag, "unable to register with facebook", e);
                showToast(R.string.toktv_toast_general_error);
                finish();
            }
        });
    }

    /**
     * Logs in with the credentials the server just returned, so a wrong-credentials answer is not
     * expected; that case and every other failure get the general error toast and finish the
     * activity.
     */
    private void loginRegisteredUser(final User user, final String password, final String privacySetting)
    {
        AppGlobals.logDebug(logTag, "Performing doFacebookSignUpStep4");

        this.signUpStep = 4;

        showLoader();

        Account account = new Account(user.getUsername(), password, null, true, false);
        UserSession.login(this, account, new UserSession.LoginCallback() {
            public void onSuccess() {
                onRegistrationCompleted(privacySetting);
            }

            public void onWrongCredentials() {
                Log.e(logTag, "login error: server said wrong credentials, but this is odd since the server itself returned this credentials after a facebook registration process...");
                hideLoader();

                // unknown error
                showToast(R.string.toktv_toast_general_error);
                finish();
            }

            public void onFailure(final Exception e) {
                hideLoader();

                // unknown error
                showToast(R.string.toktv_toast_general_error);
                finish();
            }
        });
    }

    /**
     * Privacy settings are sent again here without waiting for the reply; a send error is only
     * logged, and the activity finishes right away.
     */
    private void onRegistrationCompleted(final String privacySetting)
    {
        // dismiss
        AppGlobals.logDebug(logTag, "Performing onRegistrationCompleted");

        if (privacySetting != null)
        {
            TokTvClient.getInstance().sendPrivacySettings(privacySetting, new TokTvClient.ResultCallback() {
                @Override
                public void onSuccess(Object resp) {
                    // ignore
                }
                @Override
                public void onError(Exception error) {
                    Log.e(logTag, "unable to log email registration", error);
                }
            });
        }

        hideLoader();
        finish();
    }

    private void showLoader()
    {
        this.loaderView.setVisibility(View.VISIBLE);
    }

    private void hideLoader()
    {
        // INVISIBLE hides the loader but keeps its space in the layout.
        this.loaderView.setVisibility(View.INVISIBLE);
    }

    private void showToast(int resId)
    {
        try {
            Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
        } catch (Throwable e) {
            // ignore
        }
    }
}
