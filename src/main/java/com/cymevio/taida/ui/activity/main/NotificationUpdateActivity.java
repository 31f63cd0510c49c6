/*
 * Shows download progress for an update package whose path arrives in the "apkpath" extra. On
 * resume, if the screen has not yet been stopped and MainActivity.isUpdate is set, it starts and
 * binds DownloadService. Once connected, it registers callback and calls start on the binder.
 * Values returned through callback drive the progress bar and, via mHandler, the percent text;
 * "finish" or "-1" closes the screen.
 */
package com.cymevio.taida.ui.activity.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cymevio.taida.R;
import com.cymevio.taida.service.DownloadService;
import com.cymevio.taida.service.UploadManager;
import com.umeng.analytics.MobclickAgent;

public class NotificationUpdateActivity extends Activity {
    private ProgressBar mProgressBar;
    private TextView tv_progress;
    private Button btn_cancel;
    private UploadManager um;
    /**
     * True until the first onStop. After that, resuming or a new intent no longer starts or binds
     * the service, so returning from the background does not restart the download.
     */
    private boolean isDestroy = true;
    private String mApkPath;
    private DownloadService.DownloadBinder binder;
    private boolean isBinded;
    private String downloadUrl;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update);
        mApkPath = getIntent().getStringExtra("apkpath");
        tv_progress = (TextView) findViewById(R.id.currentPos);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar1);
        um = new UploadManager(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        if (isDestroy && MainActivity.isUpdate) {
            Intent startIntent = new Intent(this, DownloadService.class);
            startIntent.putExtra("apkpath", mApkPath);
            startService(startIntent);
            bindService(startIntent, conn, BIND_AUTO_CREATE);
        }
        MobclickAgent.onPageStart("NotificationUpdateActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Uses mApkPath read from the first intent, not from the new one.
        super.onNewIntent(intent);
        if (isDestroy && MainActivity.isUpdate) {
            Intent startIntent = new Intent(this, DownloadService.class);
            startIntent.putExtra("apkpath", mApkPath);
            startService(startIntent);
            bindService(startIntent, conn, BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NotificationUpdateActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isDestroy = false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isBinded)
            unbindService(conn);
        // Unbinds only if a connection was made. It stops the started service only when the binder
        // reports the download canceled; otherwise the service keeps running after this screen
        // closes.
        if (binder !=null && binder.isCanceled()) {
            Intent stopIntent = new Intent(this, DownloadService.class) ;
            stopService(stopIntent);
        }
    }

    @Override
    public void onBackPressed() {
        // With isTooOld true, back does nothing, so the back button cannot leave a forced update.
        if (!getIntent().getBooleanExtra("isTooOld",false)) {
            super.onBackPressed();
        }
    }

    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            isBinded = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder exists only after the connection is made, so callback registration and
            // start happen here, not in onResume.
            binder = (DownloadService.DownloadBinder) service;
            isBinded = true;
            binder.addCallback(callback);
            binder.start();
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            tv_progress.setText("正在下载 " + msg.what + "%");
        }
    };

    private ICallbackResult callback = new ICallbackResult() {
        @Override
        public void OnBackResult(Object s) {
            if ("finish".equals(s)) {
                finish();
                return;
            }
            if ("-1".equals(s)) {
                finish();
                return;
            }
            // Any result other than the two strings must be an Integer, which this cast unboxes.
            int num = (int) s;
            mProgressBar.setProgress(num);
            mHandler.sendEmptyMessage(num);
        }
    };

    /**
     * callback, the implementation in this class, accepts the string "finish", the string "-1", or
     * an Integer percent.
     */
    public interface ICallbackResult {

        void OnBackResult(Object s);

    }
}
