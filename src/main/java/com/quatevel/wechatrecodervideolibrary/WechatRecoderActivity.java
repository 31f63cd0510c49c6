package com.quatevel.wechatrecodervideolibrary;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quatevel.wechatrecodervideolibrary.widget.CircleProgressView;

import java.io.File;
import java.io.IOException;

/**
 * Records a short video: the camera's preview fills the screen; holding the button records to a
 * file (the progress ring runs, at most MAX_TIME), letting go ends it. A clip of at least MIN_TIME
 * goes on to the screen the caller named under EXTRA_NEXT, with its path under EXTRA_VIDEO_PATH; a
 * shorter one is dropped. Cancel closes the recorder.
 */
public class WechatRecoderActivity extends Activity implements SurfaceHolder.Callback {

    public static final String EXTRA_VIDEO_PATH = "VideoUrl";
    /** The intent of the screen that takes the recorded clip. */
    public static final String EXTRA_NEXT = "next";
    /** The times CircleProgressView draws: red until MIN_TIME, a full ring at MAX_TIME. */
    private static final int MIN_TIME = 2000;
    private static final int MAX_TIME = 10000;

    private SurfaceHolder mHolder;
    private Camera mCamera;
    private MediaRecorder mRecorder;
    private File mVideo;
    private long mStartTime;
    private CircleProgressView mProgress;
    private TextView mTips;
    private final Handler mHandler = new Handler();
    private final Runnable mTimeUp = new Runnable() {
        @Override
        public void run() {
            stopRecording();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_recoder);
        mProgress = (CircleProgressView) findViewById(R.id.recorder_progress);
        mTips = (TextView) findViewById(R.id.tv_recoder_tips);
        ((SurfaceView) findViewById(R.id.surfaceView)).getHolder().addCallback(this);
        findViewById(R.id.tv_recorder_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_press).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startRecording();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    stopRecording();
                }
                return true;
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        try {
            mCamera = Camera.open();
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopRecording();
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void startRecording() {
        if (mCamera == null || mRecorder != null) {
            return;
        }
        mVideo = new File(getCacheDir(), System.currentTimeMillis() + ".mp4");
        mCamera.unlock();
        mRecorder = new MediaRecorder();
        mRecorder.setCamera(mCamera);
        mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setVideoSize(640, 480);
        mRecorder.setVideoEncodingBitRate(1024 * 1024);
        mRecorder.setOrientationHint(90);
        mRecorder.setOutputFile(mVideo.getAbsolutePath());
        mRecorder.setPreviewDisplay(mHolder.getSurface());
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            releaseRecorder();
            Toast.makeText(this, "录制失败", Toast.LENGTH_SHORT).show();
            return;
        }
        mStartTime = SystemClock.uptimeMillis();
        mProgress.startAnimation();
        mTips.setText("松开完成");
        mHandler.postDelayed(mTimeUp, MAX_TIME);
    }

    private void stopRecording() {
        if (mRecorder == null) {
            return;
        }
        mHandler.removeCallbacks(mTimeUp);
        mProgress.stopAnimation();
        mProgress.setVisibility(View.INVISIBLE);
        boolean recorded = SystemClock.uptimeMillis() - mStartTime >= MIN_TIME;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // Stopped before any frame was written.
            recorded = false;
        }
        releaseRecorder();
        if (!recorded) {
            mVideo.delete();
            mTips.setText("按住拍摄");
            Toast.makeText(this, "录制时间太短", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent next = getIntent().getParcelableExtra(EXTRA_NEXT);
        startActivity(next.putExtra(EXTRA_VIDEO_PATH, mVideo.getAbsolutePath()));
        finish();
    }

    private void releaseRecorder() {
        mRecorder.release();
        mRecorder = null;
        mCamera.lock();
    }
}
