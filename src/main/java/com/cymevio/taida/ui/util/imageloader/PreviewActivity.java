/*
 * Full-screen pager for images. It opens either on one tapped path (preview mode) or on a copy of
 * all selected paths (select mode), chosen by the "isPreviewSelect" extra. onCreate must run
 * initUI before initEvent, because initUI fills imgPaths, builds the pager adapter and sets
 * currentPath, and initEvent reads currentPath at once to draw the select mark. Paging moves
 * currentPath, and the select mark toggles that path in the shared Global.mSelectedImage list. The
 * count button sends the list on to the screen named by the "intent_type" extra.
 */
package com.cymevio.taida.ui.util.imageloader;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvino.library.util.PreferencesUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.config.ClubConfig;
import com.cymevio.taida.ui.activity.circle.InvitationDetailActivity;
import com.cymevio.taida.ui.activity.circle.IssueActivity;
import com.cymevio.taida.ui.activity.circle.NotificationReplyDetailActivity;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.ui.util.utils.BitmapUtil;
import com.cymevio.taida.ui.util.utils.Global;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览界面
 */
public class PreviewActivity extends BaseActivity {

    /**
     * The pager's data. In select mode it is a copy of the shared list, so deselecting while
     * paging does not remove any pages.
     */
    private List<String> imgPaths;
    private PreviewViewPagerAdapter adapter;

    /** ViewPager对象 */
    private ViewPager vp;
    /** 返回Button */
    private LinearLayout back_bt;
    /** 选择图片ImageView */
    private ImageView select_iv;
    /** 选择图片TextView */
    private TextView count;
    /** 当前图片位置 */
    private TextView currentPosition;

    /** 是否为选择浏览 */
    private boolean isPreviewSelect;

    /** 当前展示图片的路径 */
    private String currentPath;

    /** 图片的高宽 */
    private int[] imageSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        initUI();
        initEvent();
    }

    /**
     * 设置各控件的事件监听
     */
    private void initEvent() {
        //ViewPager滑动事件
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPath on the visible page so the mark and the toggle act on it.
                // Position 0 of 4 pages shows "1/4".
                currentPath = adapter.getItem(position);
                initSelect(true);
                currentPosition.setText((position + 1) + "/" + imgPaths.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //选中图片
        initSelect(true);
        //ImageView设置选中/未选中监听事件
        select_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing false makes initSelect toggle the current path instead of only redrawing
                // the mark.
                initSelect(false);
            }
        });
        //设置返回Button键的点击事件
        back_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Hands back the whole selection as an Object[] under "selectPhoto" to the screen matching
        // "intent_type", then closes the preview. A type that matches no case does nothing.
        count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (getIntent().getExtras().getInt("intent_type")) {
                    case IssueActivity.INTENT_CODE:
                        Intent intent = new Intent(PreviewActivity.this, IssueActivity.class);
                        intent.putExtra(SelectActivity.INTENT_TYPE, SelectActivity.INTENT_CODE);
                        intent.putExtra("selectPhoto", Global.mSelectedImage.toArray());
                        startActivity(intent);
                        finish();
                        break;
                    case InvitationDetailActivity.INTENT_CODE:
                        InvitationDetailActivity.CheckStatus = "400";
                        Intent intent2 = new Intent(PreviewActivity.this, InvitationDetailActivity.class);
                        intent2.putExtra(SelectActivity.INTENT_TYPE, SelectActivity.INTENT_CODE);
                        intent2.putExtra("selectPhoto", Global.mSelectedImage.toArray());
                        startActivity(intent2);
                        finish();
                        break;
                    case NotificationReplyDetailActivity.INTENT_CODE:
                        Intent intent3 = new Intent(PreviewActivity.this, NotificationReplyDetailActivity.class);
                        intent3.putExtra(SelectActivity.INTENT_TYPE, SelectActivity.INTENT_CODE);
                        // The reply screen also gets a stored notification type before it starts.
                        PreferencesUtil.putPreferences(ClubConfig.NOTIFICATION_TYPE, 1003);
                        intent3.putExtra("selectPhoto", Global.mSelectedImage.toArray());
                        startActivity(intent3);
                        finish();
                        break;
                }
            }
        });
    }

    /**
     * 控件的初始化
     */
    private void initUI() {
        vp = (ViewPager) findViewById(R.id.preview_vp);
        back_bt = (LinearLayout) findViewById(R.id.back_bt);
        select_iv = (ImageView) findViewById(R.id.id_item_select);
        count = (TextView) findViewById(R.id.preview_count_tv);
        currentPosition = (TextView) findViewById(R.id.count_tv);
        // Defaults to false, so a launch without this extra, such as the grid's image tap, takes
        // preview mode.
        isPreviewSelect = getIntent().getBooleanExtra("isPreviewSelect", false);
        // Sizes measured from the pager view, passed to each pager adapter built below.
        imageSize = BitmapUtil.getViewWidth(vp);
        imgPaths = new ArrayList<String>();
        // Draws the counter from the shared list before any page is shown.
        refreshSelectCount();
        if (isPreviewSelect) {
            initForSelect();
        } else {
            initForPreview();
        }
    }

    private void initForSelect() {
        // Copies the list instead of sharing it. get(0) needs at least one selected path, which
        // SelectActivity checks before it opens this mode.
        imgPaths.addAll(Global.mSelectedImage);
        currentPath = Global.mSelectedImage.get(0);

        adapter = new PreviewViewPagerAdapter(imgPaths, this, imageSize);
        currentPosition.setText(1 + "/" + Global.mSelectedImage.size());
        vp.setAdapter(adapter);
    }

    private void initForPreview(){
        // Preview mode shows only the tapped path, so the pager has a single page.
        String path = getIntent().getExtras().getString("path");
        currentPath = path;
        imgPaths.add(path);
        adapter = new PreviewViewPagerAdapter(imgPaths, this, imageSize);
        vp.setAdapter(adapter);
    }

    /**
     * 设置选中模式和未选中模式
     * @param isInit 是否初始化选中状态
     */
    private void initSelect(boolean isInit) {

        // Toggle: remove the path if present, else add it while below Global.MAX_PHOTO_COUNT, else
        // show a toast and leave the list unchanged. With 9 already picked and a cap of 9, a tenth
        // pick is refused.
        if (!isInit) {
            if (Global.mSelectedImage.contains(currentPath)) {
                Global.mSelectedImage.remove(currentPath);
                select_iv.setImageResource(R.drawable.album_preview_normal1);
                refreshSelectCount();
            } else if (Global.mSelectedImage.size() < Global.MAX_PHOTO_COUNT) {
                Global.mSelectedImage.add(currentPath);
                select_iv.setImageResource(R.drawable.album_preview_click);
                refreshSelectCount();
            } else {
                Toast.makeText(this, "最多可以选择9张图片", Toast.LENGTH_SHORT).show();
            }
        } else {
            // The init path only mirrors current membership in the icon and the counter, and never
            // changes the list.
            if (!Global.mSelectedImage.contains(currentPath)) {
                select_iv.setImageResource(R.drawable.album_preview_normal1);
                refreshSelectCount();
            } else {
                select_iv.setImageResource(R.drawable.album_preview_click);
                refreshSelectCount();
            }
        }
    }

    /**
     * 更新选择按钮上的已选图片数
     */
    public void refreshSelectCount() {
        // Reads the shared list's size, so 4 selected paths show 选择(4/9).
        count.setText("选择(" + Global.mSelectedImage.size() + "/9)");
    }
}
