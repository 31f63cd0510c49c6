/*
 * Supplies the load-more footer for a refresh layout. The constructor inflates a footer layout
 * holding a text label, a progress bar and an image, and the refresh layout then drives it through
 * RefreshFooter callbacks. Pulling up and releasing swap the label text, onStartAnimator spins the
 * image with one shared endless rotation, and entering RefreshFinish stops it. The view itself is
 * handed out as the footer, in Translate spinner style.
 */
package com.cymevio.taida.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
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
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Description:自定义下拉刷新（上拉加载）
 */

public class SmartRefreshFooterView extends LinearLayout implements RefreshFooter {
    private View view;
    private TextView mFooterTextView;
    private ProgressBar mFooterProgressBar;
    private ImageView F_img_ref;



    /**
     * Never reassigned, so getSpinnerStyle always reports Translate.
     */
    private SpinnerStyle mSpinnerStyle = SpinnerStyle.Translate;
    private Animation operatingAnim;

    public SmartRefreshFooterView(Context context) {
        super(context);
        // 创建LayoutParams布局参数
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Only a 20 px left margin; these params take effect when the inflated view is added at
        // the end of the constructor.
        params.setMargins(20, 0, 0, 0);
        // 将recyclerview_refresh_footer.xml布局实例化成View实例
        view=LayoutInflater.from(context).inflate(R.layout.recyclerview_refresh_footer,null,false);
        mFooterTextView = (TextView) view.findViewById(R.id.pull_to_load_text);
        mFooterProgressBar =(ProgressBar) view.findViewById(R.id.pull_to_load_progress);
        F_img_ref=(ImageView) view.findViewById(R.id.img_ref);
        // Built once and reused: a full turn about the image's own center every 500 ms, repeated
        // without end at constant speed until clearAnimation is called.
        operatingAnim = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        operatingAnim.setDuration(500);
        operatingAnim.setRepeatCount(Animation.INFINITE);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        addView(view, params);
    }



    /**
     * 格式化时间
     *
     * @param pattern 时间格式
     * @return 格式化后的时间字符串
     */
    public static final String getFormatDateString(String pattern) {
        // Builds a new SimpleDateFormat on each call, using the default locale, and formats the
        // current time.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return mSpinnerStyle;
    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int extendHeight) {
        // Starts the spin when loading begins; it keeps running until onStateChanged clears it.
        F_img_ref.startAnimation(operatingAnim);
    }

    @Override
    public boolean setLoadmoreFinished(boolean success) {
        // Returns false for either value of success and leaves the view unchanged.
        return false;
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int extendHeight) {

    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onPullingUp(float percent, int offset, int height, int extendHeight) {
        mFooterTextView.setText(R.string.footer_hint_load_ready);
    }

    @Override
    public void onPullReleasing(float percent, int offset, int height, int extendHeight) {
        // The release text is a literal, while the pull-up text comes from string resources.
        mFooterTextView.setText("精彩内容，马上呈现!");
    }




    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        // Returns 500 whatever the outcome; the rotation is stopped by the RefreshFinish state
        // instead.
        return 500;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }
    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        switch (newState){
            case None:
                setVisibility(View.GONE);
                F_img_ref.clearAnimation();
            case PullDownToRefresh:
                setVisibility(View.VISIBLE);

                break;
            case RefreshFinish:
                // Stops the rotation started in onStartAnimator once loading has finished.
                F_img_ref.clearAnimation();
                break;
        }
    }
}
