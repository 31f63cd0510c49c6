/*
 * Lets a user register or log in with an email address from one screen. Register validates the
 * lowercased address and calls TokTvClient.registerEmail; on success it either opens
 * PrivacyPolicyLoginActivity with request code 106 and keeps the returned user and password in
 * pendingUser and pendingPassword for onActivityResult, or logs in at once. A registration
 * conflict switches the screen to login mode, where loginWithEmail validates the input and calls
 * loginUser. Every asynchronous path shares one loader dialog through showProgress2 and
 * hideProgress2. A successful login stores the username under a per-environment preference key and
 * finishes the activity.
 */
package tv.tok.ui.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Locale;

import tv.tok.AppGlobals;
import tv.tok.LoaderDialog;
import tv.tok.R;
import tv.tok.TokTvAnalyticsHelper;
import tv.tok.TokTvEnvironment;
import tv.tok.ToolbarActivity;
import tv.tok.session.Account;
import tv.tok.session.UserSession;
import tv.tok.user.User;
import tv.tok.user.UserManager;
import tv.tok.util.DialogFactory;
import tv.tok.util.OrientationIntents;
import tv.tok.util.StringUtils2;
import tv.tok.view.anim.ActionsAnimator;
import tv.tok.view.anim.FadeIn;
import tv.tok.view.anim.FadeOut;
import tv.tok.xmpp.TokTvClient;
import tv.tok.xmpp.registrationemail.EmailRegistrationResult;
import tv.tok.xmpp.registrationemail.RegistrationEmailException;

/**
 * Email Login Activity (same view is used both for Register and Login, user input is validated client-side)
 */
public class EmailLoginActivity extends ToolbarActivity
{
    private static final String logTag = AppGlobals.logTag + ".EmailLoginActivity";
    private EditText emailField;
    private EditText passwordField;
    private View forgotPasswordView;
    private View registerView;
    private View loginView;
    /**
     * Credentials from a successful registration, kept while the privacy policy screen is open;
     * onActivityResult logs in only if both this and pendingPassword are non-null.
     */
    private User pendingUser;
    private String pendingPassword;
    /**
     * The single loader dialog for every request in this screen; showProgress2 creates it on first
     * use and reuses it afterwards.
     */
    private ProgressDialog progressDialog3;

    // PUBLIC ---------------------------------------------------------------------------------------------------------

    public EmailLoginActivity()
    {
        super(R.layout.toktv_activity_login_email);
    }

    // PROTECTED ------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // When isRecreating() is true, the rest of setup is skipped, so no views are looked up and
        // no click listeners are attached on that pass.
        if (isRecreating()) {
            return;
        }

        // setup view
        setHomeUp(true);
        setTitleRes(R.string.toktv_login_title_email);

        forgotPasswordView = findViewById(R.id.toktv_forgot_password);
        registerView = findViewById(R.id.toktv_action_register);
        loginView = findViewById(R.id.toktv_action_login);

        emailField = (EditText) findViewById(R.id.toktv_email);
        passwordField = (EditText) findViewById(R.id.toktv_password);

        // The key is "lastLoginUsername." plus the environment id, so each environment remembers
        // its own last username; loginUser writes the same key after a successful login.
        String lastLoggedInUser = AppGlobals.getPreferences(this).getString("lastLoginUsername." + TokTvEnvironment.getInstance(this).getId(), null);
        if( !StringUtils2.isEmpty(lastLoggedInUser) ) {
            emailField.setText(lastLoggedInUser);
        }

        registerView.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {
                validateAndRegister();
            }
        });

        loginView.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {
                loginWithEmail();
            }
        });

        forgotPasswordView.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {
                recoverPassword();
            }
        });
    }

    // PRIVATE --------------------------------------------------------------------------------------------------------

    private void switchToLoginMode()
    {
        // Reached only from a registration conflict: the register button fades out and the
        // password, forgot-password and login controls fade in; focus and the soft keyboard move
        // to the password field only once its fade-in ends.
        FadeOut.create(registerView).start();

        FadeIn.create(passwordField, null, new ActionsAnimator.ActionsAnimatorEndListener() {
            @Override public void onAnimationEnd(ActionsAnimator actionsAnimator, boolean finished) {
                passwordField.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
            }
        }).start();

        FadeIn.create(forgotPasswordView).start();
        FadeIn.create(loginView).start();
    }

    private void validateAndRegister()
    {
        // call API
        String strEmail = emailField.getText().toString().toLowerCase(Locale.getDefault());

        if (!StringUtils2.isValidEmail(strEmail))
        {
            showToast(R.string.toktv_login_toast_invalid_email);
            return;
        }
        registerEmail(strEmail);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 106 is the request code registerEmail uses to open the privacy policy screen. RESULT_OK
        // with both pending values logs in with hasAlreadyAccepted true and the "privacy" extra;
        // any other outcome only hides the loader, which has stayed visible since registration
        // began.
        if(requestCode == 106) {
            if(resultCode == RESULT_OK && pendingUser != null && pendingPassword != null) {
                String privacySetting = data.getStringExtra("privacy");
                loginUser(pendingUser, pendingPassword, true, privacySetting);
            }
            else {
                hideProgress2();
            }
        }
    }

    /**
     * Checks the email first and then that the password is not empty; each failure shows its own
     * short toast and stops before any request is made.
     */
    private void loginWithEmail()
    {
        // check user input
        String strEmail = emailField.getText().toString().toLowerCase(Locale.getDefault());
        String strPassword = passwordField.getText().toString();

        if (!StringUtils2.isValidEmail(strEmail))
        {
            Toast.makeText(this, R.string.toktv_login_toast_invalid_email, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!StringUtils2.isNotEmpty(strPassword))
        {
            Toast.makeText(this, R.string.toktv_login_toast_missing_password, Toast.LENGTH_SHORT).show();
            return;
        }

        // The keyboard is hidden before the login request starts; the null check skips this step
        // if the input service is unavailable.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null)
        {
            imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
        }

        // The lowercased address is used as the username. hasAlreadyAccepted is false and the
        // privacy setting is null, so a successful login goes straight to finishLogin and sends
        // no privacy settings.
        final User user = UserManager.getUserByUsername(this, strEmail);
        final String privacySetting = null;
        final String passwordCopy = strPassword;
        final boolean hasAlreadyAccepted = false;

        // login user
        loginUser(user, passwordCopy, hasAlreadyAccepted, privacySetting);
    }

    /**
     * Unlike registration and login, the raw field text is used without lowercasing. An empty
     * field returns silently with no toast. Success and failure both hide the loader and show an
     * alert with the same title and a different message.
     */
    private void recoverPassword()
    {
        String strEmail = emailField.getText().toString();

        if (StringUtils2.isEmpty(strEmail))
        {
            return;
        }
        showProgress2();
        final TokTvClient.ResultCallback callback3= new TokTvClient.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                hideProgress2();
                DialogFactory.createAlert(EmailLoginActivity.this, R.string.toktv_login_alert_password_reset_title, R.string.toktv_login_alert_password_reset_success).show();
            }

            @Override
            public void onError(Exception error) {
                hideProgress2();
                DialogFactory.createAlert(EmailLoginActivity.this, R.string.toktv_login_alert_password_reset_title, R.string.toktv_login_alert_password_reset_failure).show();
            }
        };

        final User user = UserManager.getUserByUsername(this, strEmail);

        TokTvClient.getInstance().resetPassword(user, callback3);
        // The analytics event is sent right after the request is issued, before its outcome is
        // known.
        TokTvAnalyticsHelper.trackEvent(this, "User", "Recover Password", null, null);
    }

    /**
     * Does nothing once the activity is finishing; creates the dialog only once and calls show
     * only when it is not already showing, so repeated calls don't stack dialogs. Any Throwable is
     * swallowed so a UI failure cannot break the calling flow.
     */
    private void showProgress2()
    {
        if (!isFinishing()) {
            try {
                if (progressDialog3 == null) {
                    progressDialog3 = new LoaderDialog(this);
                }

                if (!progressDialog3.isShowing()) {
                    progressDialog3.show();
                }
            } catch (Throwable e) {
                // ignore
            }
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so every callback can
     * call it without checking; errors are swallowed.
     */
    private void hideProgress2() {
        try {
            if (progressDialog3 != null && progressDialog3.isShowing()) {
                progressDialog3.dismiss();
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * Long-duration toast that swallows errors; loginWithEmail uses short toasts directly instead.
     */
    private void showToast(int resId)
    {
        try {
            Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
        } catch (Throwable e) {
            // ignore
        }
    }
    /**
     * Sends the address with two null arguments. The analytics "Registration" event carries 1 for
     * success and 0 for failure. The loader stays up on success until login finishes or the
     * privacy screen returns.
     */
    private void registerEmail(final String strEmail)
    {
        showProgress2();
        final TokTvClient.ResultCallback callback2 = new TokTvClient.ResultCallback() {
            @Override
            public void onError(Exception error) {
                // The error is cast to RegistrationEmailException so isConflict can be checked. A
                // conflict shows a toast and switches to login mode so the user can enter a
                // password for the existing address; any other error is logged and gets the
                // general error toast.
                final RegistrationEmailException e = (RegistrationEmailException) error;
                hideProgress2();
                TokTvAnalyticsHelper.trackEvent(EmailLoginActivity.this, "User", "Registration", "Email", 0L);

                // check for conflict
                if (e != null && e.isConflict())
                {
                    showToast(R.string.toktv_login_alert_registration_msg_conflict);

                    switchToLoginMode();
                }
                else
                {
                    // unknown error
                    Log.e(logTag, "unable to register with email", e);

                    showToast(R.string.toktv_toast_general_error);
                }
            }

            @Override
            public void onSuccess(Object result) {
                // The result supplies the account's jid and password; the user is resolved from
                // the jid rather than from the typed address.
                EmailRegistrationResult registration = (EmailRegistrationResult) result;
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null)
                {
                    imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
                }

                // Any exception while handling the result is logged and passed to onError wrapped
                // in a RegistrationEmailException, so it takes the same failure path as a server
                // error.
                try
                {
                    final User user = UserManager.getUserByJid(EmailLoginActivity.this, registration.getJid());

                    final String passwordCopy = registration.getPassword();

                    TokTvAnalyticsHelper.trackEvent(EmailLoginActivity.this, "User", "Registration", "Email", 1L);

                    // show privacy policy?
                    if (getResources().getBoolean(R.bool.toktv_privacy_policy))
                    {
                        // The credentials are stored in fields because the privacy screen's answer
                        // arrives later in onActivityResult, where they are needed to log in.
                        pendingUser = user;
                        pendingPassword = passwordCopy;

                        // show privacy policy activity
                        Intent intent = new Intent(EmailLoginActivity.this, PrivacyPolicyLoginActivity.class);
                        // Request code 106 must match the check in onActivityResult, or the
                        // accepted privacy setting would never lead to a login.
                        OrientationIntents.startActivityForResultWithOrientation(EmailLoginActivity.this, intent, 106);
                        return;
                    }

                    // login user
                    loginUser(user, passwordCopy, true, null);
                }
                catch (Exception e)
                {
                    // unknown error
                    Log.e(logTag, "unable to handle success email registration response", e);
                    onError(new RegistrationEmailException("unable to handle success email registration response", e));
                }
            }
        };

        TokTvClient.getInstance().registerEmail(strEmail, null, null, callback2);
    }

    /**
     * On success the username is saved so onCreate can prefill it next time. hasAlreadyAccepted
     * then chooses the ending: true on the registration paths, which go through
     * onRegistrationCompleted and may send privacy settings; false on plain login, which finishes
     * directly. Wrong credentials show an alert, and other failures show the general error toast;
     * in both cases the activity stays open.
     */
    private void loginUser(final User user, final String passwordCopy, final boolean hasAlreadyAccepted, final String privacySetting)
    {
        showProgress2();
        Account account = new Account(user.getUsername(), passwordCopy, null, hasAlreadyAccepted, true);
        UserSession.login(this, account, new UserSession.LoginCallback() {
            @Override public void onSuccess() {
                SharedPreferences.Editor editor = AppGlobals.getPreferences(EmailLoginActivity.this).edit();
                editor.putString("lastLoginUsername." + TokTvEnvironment.getInstance(EmailLoginActivity.this).getId(), user.getUsername());
                // apply() writes asynchronously, so finishing right afterwards does not wait on
                // the disk write.
                editor.apply();

                if (hasAlreadyAccepted) {
                    onRegistrationCompleted(privacySetting);
                } else {
                    finishLogin();
                }
            }

            @Override public void onWrongCredentials() {
                hideProgress2();

                // show an alert
                AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(EmailLoginActivity.this, R.style.TokTv_Dialog));
                alert.setTitle(R.string.toktv_login_alert_login_failure_title);
                alert.setMessage(R.string.toktv_login_alert_login_failure_msg);
                alert.setPositiveButton(R.string.toktv_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        passwordField.setText("");
                        passwordField.requestFocus();

                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
                // Not cancelable, so the only way out is the close button, whose handler clears
                // the password and brings the keyboard back for a retry.
                alert.setCancelable(false);
                alert.show();
            }

            @Override public void onFailure(final Exception e) {
                hideProgress2();
                // unknown error
                showToast(R.string.toktv_toast_general_error);
            }
        });

    }

    /**
     * privacySetting is null when the privacy policy screen is disabled, and then nothing is sent.
     * Otherwise the settings are sent without waiting: finishLogin runs at once, and a send error
     * is only logged.
     */
    private void onRegistrationCompleted(final String privacySetting)
    {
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

        finishLogin();
    }

    /**
     * The loader is dismissed before finish() so the dialog does not outlive the activity's
     * window.
     */
    private void finishLogin()
    {
        hideProgress2();

        // dismiss
        finish();
    }
}
