/*
 * A pull-to-refresh header whose inflated content sits in a container that starts at height 0 and
 * grows only through setVisibleHeight, so the caller's drag code owns how much is shown. setState
 * moves the view between normal, ready and refreshing by changing the hint text, flipping the
 * arrow 180 degrees and spinning img_ref without end while refreshing. mState holds the previous
 * state, and each transition reads it: the arrow turns back down only when leaving ready, and the
 * upward flip plays only when ready is first entered.
 */
package com.cymevio.taida.ui.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cymevio.taida.R;

public class XHeaderView extends LinearLayout {

    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_REFRESHING = 2;

    /**
     * Length in milliseconds of each arrow flip, up or down.
     */
    private final int ROTATE_ANIM_DURATION = 180;
    public int mState = STATE_NORMAL;
    public TextView mHintTextView;
    private ImageView mArrowImageView;
    private ProgressBar mProgressBar;
    private LinearLayout mContainer;
    private Animation mRotateUpAnim;
    private Animation mRotateDownAnim;
    private Animation operatingAnim;
    private boolean mIsFirst;
    public XHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public XHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private ImageView img_ref;
    private void initView(Context context) {
        // A height of 0 keeps the header collapsed until setVisibleHeight gives it a height.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.vw_header, null);
        addView(mContainer, lp);
        // Bottom gravity pins the content to the lower edge, so while the container grows the part
        // nearest the list appears first.
        setGravity(Gravity.BOTTOM);
        mArrowImageView = (ImageView) findViewById(R.id.header_arrow);
        mHintTextView = (TextView) findViewById(R.id.header_hint_text);
        mProgressBar = (ProgressBar) findViewById(R.id.header_progressbar);
        img_ref = (ImageView) findViewById(R.id.img_ref);
        // Turns the arrow from 0 to -180 degrees about its own centre.
        mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
        // With fillAfter false the rotation is not kept after the animation ends.
        mRotateUpAnim.setFillAfter(false);
        mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateDownAnim.setFillAfter(false);
        // One full turn every 500 ms, repeated without end at a steady speed because of the linear
        // interpolator; it runs until clearAnimation is called on img_ref.
        operatingAnim = new RotateAnimation(0.0f, 359.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        operatingAnim.setDuration(500);
        operatingAnim.setRepeatCount(Animation.INFINITE);
        LinearInterpolator lir = new LinearInterpolator();
        operatingAnim.setInterpolator(lir);
    }

    public void setState(int state) {
        if (state == mState && mIsFirst) { mIsFirst=true; return;}
        // Both branches hide the progress bar and stop the spinner, so any state change ends a
        // running refresh animation; refreshing also clears the arrow's animation.
        if(state==STATE_REFRESHING){
            mArrowImageView.clearAnimation();
            img_ref.clearAnimation();
            mProgressBar.setVisibility(View.GONE);
        }else{
            mProgressBar.setVisibility(View.GONE);
            img_ref.clearAnimation();
        }
        switch (state) {
            case STATE_NORMAL:
                // Reverses the arrow only when coming from ready, the one state in which it was
                // flipped up.
                if (mState == STATE_READY) mArrowImageView.startAnimation(mRotateDownAnim);
                if (mState == STATE_REFRESHING) {
                    mArrowImageView.clearAnimation();
                    img_ref.clearAnimation();
                }
                mHintTextView.setText(R.string.header_hint_refresh_normal);
                break;
            case STATE_READY:
                // Guards against repeated ready calls during a drag, which would otherwise restart
                // the flip each time.
                if (mState !=STATE_READY) {
                    mArrowImageView.clearAnimation();
                    mArrowImageView.startAnimation(mRotateUpAnim);
                    img_ref.setVisibility(View.GONE);
                    mHintTextView.setText(R.string.header_hint_refresh_ready);
                }
                break;
            case STATE_REFRESHING:
                mArrowImageView.setVisibility(View.GONE);
                mHintTextView.setText(R.string.header_hint_refresh_loading);
                img_ref.setVisibility(VISIBLE);
                img_ref.startAnimation(operatingAnim);
                break;
            default:
        }
        // Saved after the switch so that the next call can compare against the state being left.
        mState = state;
    }

    public void setVisibleHeight(int height) {
        // Negative heights are clamped to 0; for example, -15 collapses the header rather than
        // producing invalid layout params.
        if (height < 0) height = 0;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
        lp.height = height;
        mContainer.setLayoutParams(lp);
    }

    public int getVisibleHeight() {
        // Returns the measured height from the last layout pass, so right after setVisibleHeight
        // it can still show the old value.
        return mContainer.getHeight();
    }
}
