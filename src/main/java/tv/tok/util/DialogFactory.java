package tv.tok.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import tv.tok.R;

/**
 * Builds the SDK dialogs with the SDK dialog theme.
 */
public class DialogFactory {

    /**
     * A title, a message and an OK button that just closes the dialog. The dialog is returned
     * without being shown.
     */
    public static AlertDialog createAlert(Context context, int titleResId, int messageResId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.TokTv_Dialog));
        builder.setTitle(titleResId);
        builder.setMessage(messageResId);
        builder.setPositiveButton(R.string.toktv_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }
}
