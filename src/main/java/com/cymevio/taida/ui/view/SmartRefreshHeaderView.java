/*
 * Supplies the pull-to-refresh header. The constructor inflates a layout with a rotating image, a
 * status label and a last-updated label, and the header starts out invisible. Each onPullingDown
 * call rebuilds the rotation and writes the ready text plus the current time, and onStartAnimator
 * spins the image and shows the loading text. onFinish or the RefreshFinish state stops the spin.
 * onStartAnimator depends on onPullingDown having run first, because operatingAnim is only
 * assigned there.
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
import android.widget.TextView;

import com.cymevio.taida.R;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Description:自定义下拉刷新（上拉加载）
 */

public class SmartRefreshHeaderView extends LinearLayout implements RefreshHeader {
    private View view;
    private ImageView img_ref;
    private TextView pull_to_refresh_text;
    private TextView mHeaderUpdateTextView;
    private Animation operatingAnim;
    private SpinnerStyle mSpinnerStyle = SpinnerStyle.Translate;

    public SmartRefreshHeaderView(Context context) {
        super(context);
        // Stays hidden until a state change reaches the PullDownToRefresh branch of
        // onStateChanged.
        setVisibility(View.INVISIBLE);
        // 创建LayoutParams布局参数
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 0, 0, 0);
        // 将recyclerview_refresh_header.xml布局实例化成View实例
        view= LayoutInflater.from(context).inflate(R.layout.recyclerview_refresh_header,null);
        img_ref=(ImageView)view.findViewById(R.id.img_ref);
         pull_to_refresh_text=(TextView)view.findViewById(R.id.pull_to_refresh_text);
         mHeaderUpdateTextView=(TextView)view.findViewById(R.id.pull_to_refresh_updated_at);
        addView(view, params);
    }
    /**
     * 格式化时间
     *
     * @param pattern 时间格式
     * @return 格式化后的时间字符串
     */
    public static final String getFormatDateString(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
    @Override
    public void setPrimaryColors(int... colors) {

    }

     @Override
    public void onPullingDown(float percent, int offset, int headerHeight, int extendHeight) {
        // Replaced on every pull callback, so the spin started later uses the most recent
        // instance. Its settings match the footer's: one turn about the center every 500 ms,
        // repeated forever, at constant speed.
        operatingAnim = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        operatingAnim.setDuration(500);
        operatingAnim.setRepeatCount(Animation.INFINITE);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        pull_to_refresh_text.setText(R.string.header_hint_refresh_ready);
            // Stamps the label with the current time as month-day hour:minute, rewritten on every
            // pull callback.
            mHeaderUpdateTextView.setText("最近更新:" + getFormatDateString("MM-dd HH:mm"));

    }
    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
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
    public void onInitialized(RefreshKernel kernel, int height, int encroachMax) {

    }

    @Override
    public void onReleasing(float percent, int offset, int height, int extendHeight) {

    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int extendHeight) {
        // Needs operatingAnim from onPullingDown; the spin runs until onFinish or the
        // RefreshFinish state clears it.
        img_ref.startAnimation(operatingAnim);
        pull_to_refresh_text.setText(R.string.header_hint_refresh_loading);
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        img_ref.clearAnimation();
        // Clears the spin first, then returns 500 whatever the outcome.
        return 500;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        switch (newState){
            case None:
                setVisibility(View.GONE);
                img_ref.clearAnimation();
            case PullDownToRefresh:
                setVisibility(View.VISIBLE);

                break;
            case RefreshFinish:
                img_ref.clearAnimation();
                break;
        }
    }

}
