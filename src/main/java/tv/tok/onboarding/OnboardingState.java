/*
 * Singleton that decides which onboarding prompts to show. It uses three completed-action flags
 * persisted in user preferences and prompt-shown flags kept only in memory. load must run first:
 * it stores the context the mark methods write with and reads the flags, then updateDerivedState
 * computes allActionsDone and the visit-profile prompt flag. The should methods combine this state
 * with the live login state, and each mark method persists a newly done action once and recomputes
 * the derived state.
 */
package tv.tok.onboarding;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import tv.tok.AppGlobals;
import tv.tok.session.UserSession;

public class OnboardingState {
  private boolean loaded = false;
  private long lastLoadTime = 0;
  private Context context;

  private boolean firstLaunch;

  private boolean soundActionDone;
  private boolean soundPromptShown;

  private boolean groupPhotoActionDone;
  private boolean groupPhotoPromptShown;

  private boolean visitProfileActionDone;
  private boolean visitProfilePromptShown;

  private boolean allActionsDone;
  private static OnboardingState instance = new OnboardingState();

  public static OnboardingState getInstance() {
    return instance;
  }

  private OnboardingState() {
  }

  public void load(Context context) {
    this.context = context;

    // After the first load, preferences are reread only when touchLoadTime has set a time and at
    // least ten minutes (600,000 ms) of elapsed realtime have passed; otherwise the call only
    // replaces the context.
    if (loaded && (lastLoadTime <= 0 || SystemClock.elapsedRealtime() - lastLoadTime < 10 * 60 * 1000)) {
      return;
    }

    SharedPreferences prefs = AppGlobals.getUserPreferences(this.context);
    // Defaults to true when absent. It is saved as false at once but stays true in memory until
    // the next reread, so shouldShowWelcome returns false for the rest of that load.
    firstLaunch = prefs.getBoolean("toktv_onboarding.firstlaunch", true);
    soundActionDone = prefs.getBoolean("toktv_onboarding.action_sound", false);
    // Prompt-shown flags are not persisted; a completed action counts as its prompt already shown.
    soundPromptShown = soundActionDone;
    groupPhotoActionDone = prefs.getBoolean("toktv_onboarding.action_groupphoto", false);
    groupPhotoPromptShown = groupPhotoActionDone;
    visitProfileActionDone = prefs.getBoolean("toktv_onboarding.action_visitprofile", false);

    if (firstLaunch) {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putBoolean("toktv_onboarding.firstlaunch", false);
      editor.apply();
    }

    updateDerivedState();
    loaded = true;
  }

  public void touchLoadTime() {
    lastLoadTime = SystemClock.elapsedRealtime();
  }

  private void updateDerivedState() {
    // Login state is sampled here, so allActionsDone follows a login or logout only when this runs
    // again.
    allActionsDone = soundActionDone && groupPhotoActionDone && UserSession.isLoggedIn();
    visitProfilePromptShown = visitProfileActionDone;
  }

  public boolean shouldShowWelcome() {
    return (!allActionsDone || (UserSession.isLoggedIn() && !visitProfilePromptShown)) && !firstLaunch;
  }

  public boolean shouldShowSoundPrompt() {
    return !allActionsDone && !soundPromptShown;
  }

  public boolean shouldShowGroupPhotoPrompt() {
    // Tied to the sound action rather than a group-photo flag, so this is true exactly while the
    // sound action is still pending.
    return !allActionsDone && !soundActionDone;
  }

  public boolean shouldShowGroupPhotoAction() {
    return !allActionsDone && soundActionDone && !groupPhotoActionDone;
  }

  public boolean shouldShowGroupPhotoHint() {
    return shouldShowGroupPhotoAction() && !groupPhotoPromptShown;
  }

  public boolean shouldShowVisitProfilePrompt() {
    // After every update visitProfilePromptShown equals visitProfileActionDone, so this is true
    // only when every action is done, the visit is not, and the user is logged in.
    return allActionsDone && !visitProfilePromptShown && !visitProfileActionDone && UserSession.isLoggedIn();
  }

  public void markSoundPromptShown() {
    soundPromptShown = true;
  }

  public void markSoundActionDone() {
    if (!soundActionDone) {
      soundActionDone = true;
      // Writes with the context stored by the most recent load.
      SharedPreferences.Editor prefs = AppGlobals.getUserPreferences(context).edit();
      prefs.putBoolean("toktv_onboarding.action_sound", true);
      prefs.apply();

      updateDerivedState();
    }
  }

  public void markGroupPhotoActionDone() {
    if (!groupPhotoActionDone) {
      groupPhotoActionDone = true;
      SharedPreferences.Editor prefs = AppGlobals.getUserPreferences(context).edit();
      prefs.putBoolean("toktv_onboarding.action_groupphoto", true);
      prefs.apply();

      updateDerivedState();
    }
  }

  public void markVisitProfileActionDone() {
    if (!visitProfileActionDone) {
      visitProfileActionDone = true;
      SharedPreferences.Editor editor = AppGlobals.getUserPreferences(context).edit();
      editor.putBoolean("toktv_onboarding.action_visitprofile", true);
      editor.apply();

      updateDerivedState();
    }
  }

  public void markGroupPhotoPromptShown() {
    groupPhotoPromptShown = true;
  }
}
