/*
 * Plays a local video full-screen with an optional thumbnail and play icon over it, opened through
 * start with an optional shared-element transition. onCreate reads the extras and loads the
 * thumbnail with Picasso. One second later it hides the overlay, takes audio focus and plays
 * mVideoPath only if focus is granted. Losing window focus pauses playback, shows the overlay
 * again and gives up audio focus, and tapping the thumbnail resumes. Any touch on the root layout
 * closes the screen, while touches on the video are consumed; onDestroy stops playback and
 * releases focus.
 */
package com.cymevio.taida.ui.activity.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import butterknife.Bind;

import com.cymevio.taida.R;
import com.cymevio.taida.ui.common.BaseActivity;
import com.squareup.picasso.Picasso;

public class PreviewVideoActivity extends BaseActivity {

    @Bind(R.id.activity_preview_video_video)
    VideoView mVideoView;
    @Bind(R.id.activity_preview_video_thumb)
    ImageView mThumbImg;
    @Bind(R.id.activity_preview_video_play)
    ImageView mVideoPlay;
    @Bind(R.id.activity_preview_video)
    RelativeLayout rootView;

    /**
     * Set only by getIntentData. With no path, the delayed task still hides the overlay but plays
     * nothing.
     */
    String mVideoPath;
    String mType;
    String mVideoThumbUrl;

    private AudioManager mAm;
    //重置本页面音频监听事件
    private AudioManager.OnAudioFocusChangeListener mAudioListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (mAm != null && mAudioListener != null) {
                        mAm.abandonAudioFocus(mAudioListener);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            }
        }
    };

    public static final String EXTRA_INTENT_TYPE = "intent_type";
    public static final String EXTRA_VIDEO_LOCAL_URL = "video_local_url";
    public static final String EXTRA_VIDEO_THUMB_URL = "video_thumb_url";
    public static final int REQUEST_CODE = 109;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView or the framework throws; they
        // enable the shared-element transition that start sets up.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        setContentView(R.layout.activity_preview_video);
        getIntentData();

        mAm = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        if (!TextUtils.isEmpty(mVideoThumbUrl)) {
            Picasso.with(this).load(mVideoThumbUrl).into(mThumbImg);
        }

        //延迟1秒播放
        mThumbImg.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mThumbImg != null && mVideoPlay != null) {
                    mThumbImg.setVisibility(View.GONE);
                    mVideoPlay.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(mVideoPath)) {
                    if (mVideoView == null) {
                        return;
                    }
                    if (mAm != null && mAudioListener != null) {
                        // Playback starts only when focus is granted. A refused request leaves the
                        // overlay hidden and the video stopped.
                        int audioFocusRequest = mAm.requestAudioFocus(mAudioListener,
                                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                        if (audioFocusRequest == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                            mVideoView.setVideoPath(mVideoPath);
                            mVideoView.start();

                            // Metadata is read only to log duration, width and height; a path the
                            // retriever cannot open makes setDataSource throw here.
                            MediaMetadataRetriever retr = new MediaMetadataRetriever();
                            retr.setDataSource(mVideoPath);
                            String duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);// 视频时长
                            String width = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);// 视频宽度
                            String height = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);// 视频高度
                            Log.i("videoheight", duration + "---" + width + "--" + height);

                            // When the clip ends the overlay comes back, so a tap on the thumbnail
                            // can start it again.
                            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    if (mVideoView == null) {
                                        return;
                                    }
                                    mThumbImg.setVisibility(View.VISIBLE);
                                    mVideoPlay.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                }
            }
        }, 1 * 1000);

    }

    @Override
    protected void setWidgetState() {
        super.setWidgetState();

        // Resumes only when the video is not playing, and does not ask for audio focus again.
        mThumbImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mVideoView != null) {
                    if (!mVideoView.isPlaying()) {
                        mVideoView.start();
                        mVideoPlay.setVisibility(View.GONE);
                        mThumbImg.setVisibility(View.GONE);
                    }
                }
            }
        });

        // finish runs before the return, so the first touch event that reaches the root, a down,
        // already closes the screen.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                finish();
                return false;
            }
        });

        // Consuming every touch on the video view keeps those touches from reaching the root
        // layout's close handler.
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            mThumbImg.setVisibility(View.VISIBLE);
            mVideoPlay.setVisibility(View.VISIBLE);
            if (mVideoView != null) {
                mVideoView.pause();
            }
            if (mAm != null && mAudioListener != null) {
                mAm.abandonAudioFocus(mAudioListener);
            }
        }
    }

    /**
     * Each field is read only when its key is present, so a missing extra leaves it null. start
     * skips empty values, so through start none of them is an empty string.
     */
    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (getIntent().hasExtra(EXTRA_VIDEO_LOCAL_URL)) {
            mVideoPath = bundle.getString(EXTRA_VIDEO_LOCAL_URL);
        }
        if (getIntent().hasExtra(EXTRA_INTENT_TYPE)) {
            mType = bundle.getString(EXTRA_INTENT_TYPE);
        }
        if (getIntent().hasExtra(EXTRA_VIDEO_THUMB_URL)) {
            mVideoThumbUrl = bundle.getString(EXTRA_VIDEO_THUMB_URL);
        }
    }

    /**
     * Uses the transition only on Lollipop or later, when ctx is an Activity and transView is
     * non-null. It pairs transView with the transition_img name so that view animates into the new
     * screen; otherwise the screen opens with a plain startActivity.
     */
    public static void start(Context ctx, String type, String videoPath,String thumbImgUrl, View transView) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(type)) {
            bundle.putString(EXTRA_INTENT_TYPE, type);
        }
        if (!TextUtils.isEmpty(videoPath)) {
            bundle.putString(EXTRA_VIDEO_LOCAL_URL, videoPath);
        }
        if (!TextUtils.isEmpty(thumbImgUrl)) {
            bundle.putString(EXTRA_VIDEO_THUMB_URL, thumbImgUrl);
        }
        Intent it = new Intent(ctx, PreviewVideoActivity.class);
        it.putExtras(bundle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ctx instanceof Activity && transView != null) {
            Activity activity = (Activity) ctx;
            Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    activity, transView, ctx.getString(R.string.transition_img)).toBundle();
            ActivityCompat.startActivity(activity, it, options);
        } else {
            ctx.startActivity(it);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and the audio focus taken by the delayed task.
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        if (mAm != null && mAudioListener != null) {
            mAm.abandonAudioFocus(mAudioListener);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
}
