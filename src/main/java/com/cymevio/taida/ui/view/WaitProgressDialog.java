/*
 * Shows and dismisses a single app-wide spinner dialog through static calls, registering it in
 * ClubApp so a later show or dismiss can reach the one shown before. Both showProgressBar
 * overloads build a new dialog that ignores outside touches, dismiss the previously registered one
 * and register the new one. One overload takes an explicit activity; the other uses ClubApp's
 * current activity.
 */
package com.cymevio.taida.ui.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.WindowManager;

import com.galvino.library.util.StringUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.config.ClubApp;
import com.orhanobut.logger.Logger;

public class WaitProgressDialog {
    /**
     * The last dialog created here; cleared together with ClubApp's reference in
     * dismissProgressBar.
     */
    private static ProgressDialog progressBar;

    public static void dismissProgressBar() {
        // Does nothing when no dialog is registered, so a second call in a row has no effect.
        if (ClubApp.getInstance().getProgressBar() != null) {
            ClubApp.getInstance().getProgressBar().dismiss();
            ClubApp.getInstance().setProgressBar(null);
            progressBar = null;
        }
    }

    /**
     * 传入activity
     */
    public static void showProgressBar(Activity activitys, String trips, boolean cancelable) {
        if (activitys == null) {
            return;
        }

        progressBar = new ProgressDialog(activitys, R.style.progress_dialog_style);
        progressBar.setCancelable(cancelable);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // An empty message, as StringUtil.isEmpty judges it, falls back to the default text.
        if (!StringUtil.isEmpty(trips))
            progressBar.setMessage(trips);
        else
            progressBar.setMessage("请稍后");

        progressBar.setCanceledOnTouchOutside(false);

        // The old dialog is dismissed only after the new one is built, and its ClubApp entry is
        // replaced at the end.
        if (ClubApp.getInstance().getProgressBar() != null) {
            ClubApp.getInstance().getProgressBar().dismiss();
        }

        // Shows only while the activity's window has focus. Otherwise the new dialog is dismissed
        // without being shown, but it is still registered below.
        if (!progressBar.isShowing() && activitys.hasWindowFocus()) {
            try {
                progressBar.show();
            } catch (WindowManager.BadTokenException e) {
                // If show throws because the window cannot host the dialog, the error is logged
                // and the dialog is still registered.
                Logger.e(e.getMessage());
            }
        } else {
            progressBar.dismiss();
        }

        ClubApp.getInstance().setProgressBar(progressBar);
    }

    public static void showProgressBar(String trips, boolean cancelable) {
        if (ClubApp.getInstance().getCurrentActivity() == null) {
            return;
        }

        progressBar = new ProgressDialog(ClubApp.getInstance().getCurrentActivity(), R.style.progress_dialog_style);
        progressBar.setCancelable(cancelable);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        if (!StringUtil.isEmpty(trips))
            progressBar.setMessage(trips);
        else
            progressBar.setMessage("请稍后");
        progressBar.setCanceledOnTouchOutside(false);

        if (ClubApp.getInstance().getProgressBar() != null) {
            ClubApp.getInstance().getProgressBar().dismiss();
        }

        if (!progressBar.isShowing()) {
            try {
                progressBar.show();
            } catch (WindowManager.BadTokenException e) {
                Logger.e(e.getMessage());
            }
        } else {
            progressBar.dismiss();
        }

        ClubApp.getInstance().setProgressBar(progressBar);
    }
}
