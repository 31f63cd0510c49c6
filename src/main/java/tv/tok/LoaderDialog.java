/*
 * A progress dialog that uses a translucent theme and its own loader layout in place of the stock
 * progress view.
 */
package tv.tok;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

public class LoaderDialog extends ProgressDialog {
    public LoaderDialog(Context context) {
        super(context, R.style.TokTv_AppTheme_Translucent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toktv_dialog_loader);
        // This runs at creation, so a setCancelable(true) made before the dialog is first shown is
        // overridden.
        setCancelable(false);
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
    }
}
