package com.cymevio.taida.ui.activity.main;

import static com.cymevio.taida.ui.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.cymevio.taida.R;
import com.cymevio.taida.service.DownloadService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** App update (J2): an old version is told to update; the download screen stores the offered APK. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class UpdateTest {

    @Test
    public void oldVersionIsOfferedTheUpdateAndDownloadsTheApkForTheInstaller() throws Exception {
        // an installed 0.9.0 is older than the stand-in's oldest allowed version: the home tab offers the update
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.0";
        MainActivity main = startMain();
        Dialog dialog = waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.dialog_updata_confirm) != null).findFirst().orElse(null));
        View root = draw(dialog.getWindow().getDecorView(), "update");
        readable(root);
        shownText(root, "发现新版本1.0.0");
        shownText(root, "当前版本过旧，请更新后使用。");
        shownText(root, "版本大小18.6M");
        assertFalse(dialog.findViewById(R.id.dialog_updata_cancel).isShown());
        shownText(root, "立即更新").performClick();
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationUpdateActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra("isTooOld", false));

        // the download screen binds DownloadService
        Intent serviceIntent = new Intent(app, DownloadService.class).putExtra("apkpath", start.getStringExtra("apkpath"));
        DownloadService service = Robolectric.buildService(DownloadService.class, serviceIntent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(serviceIntent));
        NotificationUpdateActivity screen = Robolectric.buildActivity(NotificationUpdateActivity.class, start).setup().get();
        View download = draw(screen, "update_download");
        readable(download);
        shownText(download, "正在下载");
        shown(screen.findViewById(R.id.progressbar1));

        // the download reports "finish", which closes the screen, once the package is stored
        assertTrue(waitFor(screen::isFinishing));
        File apk = new File(new File(Environment.getExternalStorageDirectory(), "clubapp"), "update.apk");
        assertTrue(waitFor(() -> apk.length() > 0));
        byte[] head = new byte[2];
        try (java.io.FileInputStream in = new java.io.FileInputStream(apk)) {
            assertEquals(2, in.read(head));
        }
        assertEquals("PK", new String(head, "US-ASCII"));
    }
}
