/*
 * Asks for the single runtime permission named in the toktv.permission extra and reports the
 * outcome as an activity result. RESULT_OK, with the permission echoed in the same extra, means it
 * was already granted or was granted in the dialog. Otherwise the result is RESULT_CANCELED, and a
 * missing extra cancels with no data at all. Window flags let the screen show over the lock screen
 * and turn the display on. Back presses are ignored, so the result always comes from the
 * permission dialog.
 */
package tv.tok;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

public class TokTvPermissionActivity
        extends AppCompatActivity {

    private String permission;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(TokTv.onAttachBaseContext(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        // The window flags are added before super.onCreate.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        super.onCreate(savedInstanceState);

        permission = getIntent().getStringExtra("toktv.permission");
        if (permission == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        // An already granted permission finishes at once, without inflating the layout or showing
        // the dialog.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent();
            intent.putExtra("toktv.permission", permission);
            setResult(Activity.RESULT_OK, intent);
            finish();
            return;
        }

        setContentView(R.layout.toktv_activity_permission);

        String[] permissions = new String[] {permission};

        // Request code 0 is not checked again in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, permissions, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        Intent intent = new Intent();
        intent.putExtra("toktv.permission", permission);

        // Success requires the first entry to be this permission and to be granted. Empty arrays,
        // which the system can deliver when the request is interrupted, count as cancelled.
        if (permissions.length == 0 || grantResults.length == 0 || !permissions[0].equals(permission) || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            setResult(Activity.RESULT_CANCELED, intent);
        } else {
            setResult(Activity.RESULT_OK, intent);
        }

        finish();
    }

    @Override
    public void onBackPressed() { }
}
