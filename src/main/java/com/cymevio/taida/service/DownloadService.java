package com.cymevio.taida.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.cymevio.taida.ui.activity.main.NotificationUpdateActivity;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads the new APK ("apkpath") to /clubapp/ on external storage, reporting the progress in
 * percent, then "finish" (and opens the installer), or "-1" when the download fails.
 */
public class DownloadService extends Service {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String apkPath;
    private NotificationUpdateActivity.ICallbackResult callback;
    private boolean canceled;
    private boolean started;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getStringExtra("apkpath") != null) {
            apkPath = intent.getStringExtra("apkpath");
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent.getStringExtra("apkpath") != null) {
            apkPath = intent.getStringExtra("apkpath");
        }
        return new DownloadBinder();
    }

    public class DownloadBinder extends Binder {

        public void addCallback(NotificationUpdateActivity.ICallbackResult callbackResult) {
            callback = callbackResult;
        }

        public void start() {
            if (started) {
                return;
            }
            started = true;
            canceled = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    download();
                }
            }).start();
        }

        public boolean isCanceled() {
            return canceled;
        }
    }

    private void download() {
        File dir = new File(Environment.getExternalStorageDirectory(), "clubapp");
        File apk = new File(dir, "update.apk");
        try {
            dir.mkdirs();
            Response response = new OkHttpClient().newCall(new Request.Builder().url(apkPath).build()).execute();
            if (!response.isSuccessful()) {
                throw new java.io.IOException("HTTP " + response.code());
            }
            long total = response.body().contentLength();
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(apk);
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    report(percent);
                }
            }
            out.close();
            in.close();
            report("finish");
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(install);
        } catch (Exception e) {
            canceled = true;
            report("-1");
        }
        started = false;
    }

    private void report(final Object result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.OnBackResult(result);
                }
            }
        });
    }
}
