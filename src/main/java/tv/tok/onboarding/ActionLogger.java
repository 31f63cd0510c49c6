/*
 * Sends onboarding and usage events to the server through TokTvClient, throttled per event type.
 * Before sending, the stored next-allowed time for the type is compared with the current clock.
 * After a successful send, the server's expiry, if positive, sets that time. Times are kept in
 * shared preferences keyed by environment id and action type string, so each environment throttles
 * on its own.
 */
package tv.tok.onboarding;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.util.Log;

import tv.tok.AppGlobals;
import tv.tok.TokTvEnvironment;
import tv.tok.xmpp.TokTvClient;
import tv.tok.xmpp.logactions.LogActionResponse;

public class ActionLogger {
  private final static String TAG = AppGlobals.logTag + ".ActionLogger";

  /**
   * Each constant carries the action type string sent to the server, which also forms part of the
   * preference key.
   */
  public enum Type {
    SIGNIN("auth"),
    CAROUSEL_SOUND_PLAY("soundplay"),
    GROUP_PHOTO_COMPLETED("selfie"),
    CHAT_ENTER("chatview"),
    CHAT_TEXT_SENT("message"),
    CHAT_PICTURE_SENT("imageattachment"),
    CHAT_SOUND_SENT("soundattachment"),
    CHAT_PTT_SENT("pttattachment"),
    CHAT_TEXT_SENT_TO_BOT("botmessage"),
    CHAT_PICTURE_SENT_TO_BOT("botimageattachment"),
    CHAT_SOUND_SENT_TO_BOT("botsoundattachment"),
    CHAT_PTT_SENT_TO_BOT("botpttattachment"),
    GROUP_CHAT_CREATED("newgroupchat"),
    CONFERENCE_STARTED("callstart"),
    CONFERENCE_NO_ANSWER("noasweredcall"),
    CONFERENCE_HANGUP("hangupcall"),
    CONFERENCE_ENDED("callend"),
    ;
    private String xmppActionType;
    Type(String xmppActionType) {
      this.xmppActionType = xmppActionType;
    }
    public String getXmppActionType() {
      return xmppActionType;
    }
  }

  public static void logAction(@NonNull final Context context, @NonNull final Type type) {
    // Nothing is stored until the server replies, so calls made before the first success are all
    // sent.
    if (!isLogAllowed(context, type)) {
      AppGlobals.logDebug(TAG, "action " + type + " log skipped (not expired)");
      return;
    }

    TokTvClient.getInstance().logAction(type.getXmppActionType(), new TokTvClient.ResultCallback<LogActionResponse>() {
      @Override public void onError(Exception e) {
        Log.e(TAG, "unable to log action " + type, e);
      }

      @Override public void onSuccess(LogActionResponse result) {
        AppGlobals.logDebug(TAG, "action successfully logged: " + type);
        int expireSeconds = result.getExpireSeconds();
        // An expiry of zero or less stores nothing and leaves the type unthrottled; an error also
        // stores nothing.
        if (expireSeconds > 0) {
          saveNextAllowedTime(context, type, expireSeconds);
        }
      }
    });
  }

  private static boolean isLogAllowed(@NonNull Context context, @NonNull Type type) {
    // A missing key defaults to 0, which is never in the future, so a type that was never logged
    // is allowed.
    long nextLogTime = AppGlobals.getPreferences(context).getLong("logActions." + TokTvEnvironment.getInstance(context).getId() + "." + type.getXmppActionType(), 0);
    return nextLogTime <= System.currentTimeMillis();
  }

  private static void saveNextAllowedTime(@NonNull Context context, @NonNull Type type, int seconds) {
    SharedPreferences.Editor editor = AppGlobals.getPreferences(context).edit();
    // Multiplying by 1000L in long arithmetic avoids int overflow; for example 3600 seconds stores
    // now plus 3,600,000 ms, which blocks the type for an hour.
    editor.putLong("logActions." + TokTvEnvironment.getInstance(context).getId() + "." + type.getXmppActionType(), System.currentTimeMillis() + seconds * 1000L);
    editor.apply();
  }
}
