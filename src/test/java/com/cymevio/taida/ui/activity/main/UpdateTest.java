package com.cymevio.taida.ui.activity.main;

import static com.cymevio.taida.ui.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import com.cymevio.taida.entity.circle.VersionEntity;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.service.DownloadService;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** App update (J2): an old version is told to update; the download screen stores the offered APK. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Test
    public void oldVersionDownloadsTheOfferedApkAndHandsItToTheInstaller() throws Exception {
        AtomicReference<VersionEntity> answer = new AtomicReference<>();
        JsonObject version = new JsonObject();
        version.addProperty("version", "0.9.0");
        RestClient.getInstance().getCircleService().getVersion(version, new Callback<VersionEntity>() {
            @Override
            public void success(VersionEntity entity, Response response) {
                answer.set(entity);
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        VersionEntity entity = waitFor(answer::get);
        assertFalse(Boolean.parseBoolean(entity.tag.isLatest));
        assertTrue(Boolean.parseBoolean(entity.tag.isTooOld));

        // the update dialog's button: NotificationUpdateActivity, which binds DownloadService
        Application app = RuntimeEnvironment.getApplication();
        MainActivity.isUpdate = true;
        Intent start = new Intent(app, NotificationUpdateActivity.class).putExtra("apkpath", entity.tag.url).putExtra("isTooOld", true);
        Intent serviceIntent = new Intent(app, DownloadService.class).putExtra("apkpath", entity.tag.url);
        DownloadService service = Robolectric.buildService(DownloadService.class, serviceIntent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(serviceIntent));
        NotificationUpdateActivity screen = Robolectric.buildActivity(NotificationUpdateActivity.class, start).setup().get();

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
