/*
 * Works with Facebook in four ways: it checks whether the Facebook app package is installed, and
 * it sends text or a file to that app through an ACTION_SEND chooser pinned to its package. It
 * also fetches the signed-in user's id, names and email through an asynchronous Graph API me
 * request, and downloads a square profile picture on a background AsyncTask. The two network calls
 * report through ProfileCallback and PictureCallback; either callback may be null, in which case
 * the work still runs and its outcome is dropped. Share failures reach the user as toasts and the
 * caller as a false return.
 */
package tv.tok.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.tok.R;
import tv.tok.AppGlobals;

/**
 * Facebook-related utility methods
 */
public class FacebookUtils {

    private static final String TAG = AppGlobals.logTag + ".FacebookUtils";

    /**
     * Receives the outcome of fetchProfile; one of the two methods is called each time the request
     * completes.
     */
    public interface ProfileCallback {

        public void onSuccess(String facebookId, String firstName, String lastName, String email);

        public void onError(String description);
    }

    /**
     * Receives the outcome of loadProfilePicture on the main thread, after the background download
     * ends.
     */
    public interface PictureCallback {

        public void onLoaded(Bitmap bitmap);

        public void onFailed(Exception error);
    }

    /**
     * Any exception from the lookup, including the not-found case, counts as not installed. Only
     * installation is checked here; findFacebookShareIntent decides whether the app accepts a
     * given type.
     */
    public static boolean isFacebookInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getApplicationInfo("com.facebook.katana", PackageManager.GET_META_DATA);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns false after a toast when no Facebook activity handles contentType, or when the
     * chooser can't be started. The text goes into both EXTRA_TEXT and EXTRA_SUBJECT, and the file
     * is passed as a file URI in EXTRA_STREAM. Either may be null, in which case its extras are
     * left out.
     */
    public static boolean shareToFacebook(Context context, String text, File file, String contentType) {
        Intent shareIntent = findFacebookShareIntent(context, contentType);
        if (shareIntent == null) {
            Toast.makeText(context, R.string.toktv_facebook_missing_app, Toast.LENGTH_LONG).show();
            return false;
        }
        try {
            if (text != null) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, text);
            }
            if (file != null) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                shareIntent.setType(contentType);
            }
            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.toktv_share)));
            return true;
        }
        catch (Throwable error) {
            Log.e(TAG, "error launching facebook send intent", error);
            Toast.makeText(context, R.string.toktv_toast_general_error, Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Asks the package manager for every activity that handles ACTION_SEND with this MIME type,
     * and returns the base intent pinned to the Facebook package on the first match. Returns null
     * both when the app is missing and when it doesn't accept the type; shareToFacebook reports
     * either case with the missing-app toast.
     */
    private static Intent findFacebookShareIntent(Context context, String contentType) {

        // Query info about all existing targets
        Intent baseIntent = new Intent(Intent.ACTION_SEND);
        baseIntent.setType(contentType);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> targets = packageManager.queryIntentActivities(
                baseIntent, PackageManager.MATCH_DEFAULT_ONLY);

        // Try to find Facebook target package
        for (ResolveInfo target : targets) {
            String packageName = target.activityInfo.packageName;
            if (packageName.equals("com.facebook.katana")) {
                baseIntent.setPackage(packageName);
                return baseIntent;
            }
        }

        // No available Facebook application
        return null;
    }

    /**
     * Returns at once after sending the request; the callback runs when the Graph response
     * arrives.
     */
    public static void fetchProfile(AccessToken accessToken, final ProfileCallback callback) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject user, GraphResponse response) {
                // A null user object means the request failed. The message from the response's
                // error, or null if there is none, goes to onError.
                if (user != null) {
                    if (callback != null) {
                        String facebookId = null;
                        String firstName = null;
                        String lastName = null;
                        String email = null;
                        try {
                            // id, first_name and last_name are required: getString throws when any
                            // of them is missing, which ends in onError instead of onSuccess.
                            facebookId = user.getString("id");
                            firstName = user.getString("first_name");
                            lastName = user.getString("last_name");
                            // Email is optional. When it is absent, a placeholder is built from
                            // the id followed by the fixed suffix in the code, so onSuccess still
                            // gets an email value.
                            String profileEmail = user.optString("email", null);
                            if (profileEmail != null) {
                                email = profileEmail;
                            }
                            else {
                                email = facebookId + "@facebook.com";
                            }
                        }
                        catch (JSONException error) {
                            Log.e(TAG, "invalid facebook graph api response", error);
                            callback.onError("invalid facebook response");
                            return;
                        }
                        callback.onSuccess(facebookId, firstName, lastName, email);
                    }
                }
                else {
                    if (callback != null) {
                        FacebookRequestError facebookError = response.getError();
                        callback.onError(facebookError != null ? facebookError.getErrorMessage() : null);
                    }
                }
            }
        });

        // Request additional profile fields
        Bundle parameters = new Bundle();
        // Asks for the name and email fields that the callback reads, alongside the id.
        parameters.putString("fields", "first_name,last_name,email");
        request.setParameters(parameters);

        // Start asynchronous download
        request.executeAsync();
    }

    /**
     * Downloads in doInBackground off the main thread and reports in onPostExecute on it. Any
     * exception while opening or reading the connection is logged and kept in the error field, so
     * onFailed gets the real cause. When decoding yields null without an exception, onFailed gets
     * a generic one instead.
     */
    public static void loadProfilePicture(
            final Context context, final String facebookId, final PictureCallback callback) {
        (new AsyncTask<Void, Void, Bitmap>() {
            // Carries a failure from doInBackground to onPostExecute; it is written on the
            // background thread and read after that thread's work ends.
            private Exception error;

            @Override
            protected Bitmap doInBackground(Void... params) {
                // Both the width and height asked of the server come from the
                // toktv_profile_picture_side integer resource, so the picture requested is a
                // square of that side.
                int side = context.getResources().getInteger(R.integer.toktv_profile_picture_side);
                try {
                    URL profilePictureUrl = new URL("https://graph.facebook.com/" + facebookId +
                                                    "/picture?width=" + side + "&height=" + side);
                    InputStream is = profilePictureUrl.openConnection().getInputStream();
                    return BitmapFactory.decodeStream(is);
                }
                catch (Exception error) {
                    Log.e(TAG, error.getMessage(), error);
                    this.error = error;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (callback != null) {
                    if (bitmap != null) {
                        callback.onLoaded(bitmap);
                    }
                    else {
                        callback.onFailed(error != null ? error : new Exception("cannot load bitmap"));
                    }
                }
            }
        }).execute();
    }
}
