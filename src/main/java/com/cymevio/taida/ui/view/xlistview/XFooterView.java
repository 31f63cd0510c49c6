package com.cymevio.taida.ui.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cymevio.taida.R;

/**
 * Load-more footer of XListView. Pulling up grows its bottom margin; it moves between the NORMAL,
 * READY and LOADING states.
 */
public class XFooterView extends LinearLayout {

    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_LOADING = 2;

    public int mState = STATE_NORMAL;
    public TextView mHintView;
    private View mContentView;
    private ProgressBar mProgressBar;

    public XFooterView(Context context) {
        super(context);
        initView(context);
    }

    public XFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LinearLayout moreView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.vw_footer, null);
        addView(moreView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mContentView = moreView.findViewById(R.id.footer_content);
        mProgressBar = (ProgressBar) moreView.findViewById(R.id.footer_progressbar);
        mHintView = (TextView) moreView.findViewById(R.id.footer_hint_text);
    }

    public void setState(int state) {
        switch (state) {
            case STATE_READY:
                mProgressBar.setVisibility(View.GONE);
                mHintView.setText(R.string.footer_hint_load_ready);
                break;
            case STATE_LOADING:
                // The hint stays visible, so callers can show the result text in it.
                mProgressBar.setVisibility(View.VISIBLE);
                mHintView.setText(R.string.header_hint_refresh_loading);
                break;
            default:
                mProgressBar.setVisibility(View.GONE);
                mHintView.setText(R.string.footer_hint_load_normal);
                break;
        }
        mState = state;
    }

    public void setBottomMargin(int height) {
        if (height < 0) height = 0;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
        lp.bottomMargin = height;
        mContentView.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
        return lp.bottomMargin;
    }

    /**
     * Collapses the footer to no height, e.g. while load-more is off.
     */
    public void hide() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
        lp.height = 0;
        mContentView.setLayoutParams(lp);
    }

    public void show() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        mContentView.setLayoutParams(lp);
    }
}
