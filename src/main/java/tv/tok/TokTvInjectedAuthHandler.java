package tv.tok;

/** Lets the host app handle sign-in and sign-out in place of the SDK's own screens */

public interface TokTvInjectedAuthHandler {

    /** The user asked to sign in; the host app signs in and calls TokTv.setUserIdentity */
    void onLoginActionRequested();

    /** The user asked to sign out; the host app signs out and calls TokTv.clearUserIdentity */
    void onLogoutActionRequested();
}
