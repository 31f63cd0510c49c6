/*
 * Scans external storage for JPEG and PNG images on a background thread, then shows them newest
 * first in a grid whose cells are bound by MyAdapter. Selections live in the shared
 * Global.mSelectedImage list, which the grid, the preview screen and the finish button all read
 * and write. onResume refreshes the grid so that changes made in the preview appear. The
 * "intent_type" extra set by the caller decides where the finish button, the header back button
 * and the hardware back key lead. Finish passes the selection as "selectPhoto", while back passes
 * only a return code.
 */
package com.cymevio.taida.ui.util.imageloader;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvino.library.util.CheckUtil;
import com.galvino.library.util.PreferencesUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.config.ClubConfig;
import com.cymevio.taida.ui.activity.circle.InvitationDetailActivity;
import com.cymevio.taida.ui.activity.circle.IssueActivity;
import com.cymevio.taida.ui.activity.circle.NotificationReplyDetailActivity;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.ui.util.utils.Global;
import com.cymevio.taida.ui.util.utils.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectActivity extends BaseActivity {

    private GridView mGirdView;
    private ProgressDialog mProgressDialog;
    private MyAdapter mAdapter;
    private TextView mSelectCount;

    private RelativeLayout id_bottom_ly;

    int totalCount = 0;
    private int mScreenHeight;
    private TextView album;

    /**
     * 图片文件的扫描
     */
    private Handler mHandler = new Handler() {
        // This Handler is created with the activity on the main thread, so handleMessage runs
        // there once the scan thread posts. The message's what value is not checked. A null dialog
        // means onDestroy already ran, so nothing is bound.
        @Override
        public void handleMessage(Message msg) {
            if (mProgressDialog == null) {
                return;
            }
            mProgressDialog.dismiss();

            // 为View绑定数据
            data2View();
        }

    };
    /**
     * Holds the last file seen by the scan. A null value after the scan means no image was found,
     * which data2View reports with a toast.
     */
    private File mImgDir;

    /**
     * Paths filled by the scan thread in query order. data2View reads them only after the Handler
     * message arrives.
     */
    List<String> padd = new ArrayList<String>();
    private ImageLoader imageLoader;

    /**
     * Extra key and codes shared with PreviewActivity. INTENT_CODE is the value this screen sends
     * when it forwards a selection.
     */
    public static final String INTENT_TYPE = "intent_type";
    public static final int INTENT_CODE = 1001;
    public static final int FINISH_CODE = 1003;

    private void data2View() {

        if (mImgDir == null) {
            Toast.makeText(getApplicationContext(), "手机内无图片",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // The query sorts by DATE_MODIFIED ascending, so reversing puts the newest first: files
        // modified at times 10, 20 and 30 show as 30, 20, 10.
        Collections.reverse(padd);

        // The directory argument is the absolute path of mImgDir, which is the last file the scan
        // saw.
        mAdapter = new MyAdapter(this, padd,
                R.layout.grid_item, mImgDir.getAbsolutePath(), mSelectCount, imageLoader);
        mGirdView.setAdapter(mAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        mScreenHeight = outMetrics.heightPixels;

        imageLoader = new ImageLoader(5, ImageLoader.Type.FIFO);

        // initView must run first, because the scan result binding and initEvent both use the grid
        // and mSelectCount.
        initView();
        getImages();
        initEvent();

    }

    /**
     * Each header button routes by the caller's "intent_type". Every branch starts that caller
     * screen again and finishes this one.
     */
    @Override
    protected void initHeader() {
        super.initHeader();
        setCommonTitle("相机胶卷");
        setCommonRight("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finish sends INTENT_CODE and the selection. A type matching none of the cases
                // leaves this screen open.
                switch (getIntent().getExtras().getInt(INTENT_TYPE)) {
                    case IssueActivity.INTENT_CODE:
                        Intent intent = new Intent(SelectActivity.this, IssueActivity.class);
                        intent.putExtra(INTENT_TYPE, SelectActivity.INTENT_CODE);
                        intent.putExtra("selectPhoto", Global.mSelectedImage.toArray());
                        startActivity(intent);
                        finish();
                        break;
                    case InvitationDetailActivity.INTENT_CODE:
                        InvitationDetailActivity.CheckStatus = "400";
                        Intent intent2 = new Intent(SelectActivity.this, InvitationDetailActivity.class);
                        intent2.putExtra(INTENT_TYPE, SelectActivity.INTENT_CODE);
                        intent2.putExtra("selectPhoto", Global.mSelectedImage.toArray());
                        startActivity(intent2);
                        finish();
                        break;
                    case NotificationReplyDetailActivity.INTENT_CODE:
                        Intent intent3 = new Intent(SelectActivity.this, NotificationReplyDetailActivity.class);
                        intent3.putExtra(INTENT_TYPE, SelectActivity.INTENT_CODE);
                        PreferencesUtil.putPreferences(ClubConfig.NOTIFICATION_TYPE, 1003);
                        intent3.putExtra("selectPhoto", Global.mSelectedImage.toArray());
                        startActivity(intent3);
                        finish();
                        break;
                }
            }
        });
        // Back sends a different code and no "selectPhoto", so the caller receives no picks. The
        // detail branch also stores "REPLAY" as "no".
        setCommonLeft(R.drawable.common_back_selector, "返回", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (getIntent().getExtras().getInt(INTENT_TYPE)) {
                    case IssueActivity.INTENT_CODE:
                        Intent intent = new Intent(SelectActivity.this, IssueActivity.class);
                        intent.putExtra(INTENT_TYPE, 1000);
                        startActivity(intent);
                        finish();
                        break;
                    case InvitationDetailActivity.INTENT_CODE:
                        InvitationDetailActivity.CheckStatus = "400";
                        Intent intent2 = new Intent(SelectActivity.this, InvitationDetailActivity.class);
                        intent2.putExtra(INTENT_TYPE, 1002);
                        PreferencesUtil.putPreferences("REPLAY", "no");
                        startActivity(intent2);
                        finish();
                        break;
                    case NotificationReplyDetailActivity.INTENT_CODE:
                        Intent intent3 = new Intent(SelectActivity.this, NotificationReplyDetailActivity.class);
                        intent3.putExtra(INTENT_TYPE, 1002);
                        PreferencesUtil.putPreferences(ClubConfig.NOTIFICATION_TYPE, 1003);
                        startActivity(intent3);
                        finish();
                        break;
                }
            }
        });

    }

    /**
     * 利用ContentProvider扫描手机中的jpeg和png图片，在子线程中运行，完成后通知Handler
     */
    private void getImages() {
        // Without mounted storage, no dialog is shown and no message is posted, so the grid stays
        // empty.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }

        // 显示进度条
        mProgressDialog = ProgressDialog.show(this, null, "正在加载...");

        // The query runs off the main thread. Its results go into padd and mImgDir, and the
        // Handler then hands control back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The selection matches either MIME type through two bound "?" arguments. The sort
                // on DATE_MODIFIED gives no direction, so it is ascending.
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = SelectActivity.this.getContentResolver();
                //只查询jpeg和png的图片
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"},
                        MediaStore.Images.Media.DATE_MODIFIED);
                Log.e("TAG", mCursor.getCount() + "");
                while (mCursor.moveToNext()) {
                    // The DATA column holds the file path that each grid cell later loads.
                    String path = mCursor.getString(mCursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    File mImgFile = new File(path);
                    Log.e("TAG", mImgFile.lastModified() + "-------" + path);
                    padd.add(path);
                    // 记录扫描到的图片文件，用于判断手机内是否有图片
                    mImgDir = mImgFile;
                }

                // The message is posted only after the whole cursor has been read, so data2View
                // sees the full list.
                mCursor.close();
                // 通知Handler扫描图片完成
                mHandler.sendEmptyMessage(0x0110);
            }
        }).start();
    }

    private void initView() {
        mGirdView = (GridView) findViewById(R.id.id_gridView);
        mSelectCount = (TextView) findViewById(R.id.id_select_count);

        id_bottom_ly = (RelativeLayout) findViewById(R.id.id_bottom_ly);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back event is handled here, and repeats from a held key fall through to
        // super. It routes the same way as the header back button and returns true to consume the
        // key even when no case matches.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            switch (getIntent().getExtras().getInt(INTENT_TYPE)) {
                case IssueActivity.INTENT_CODE:
                    Intent intent = new Intent(SelectActivity.this, IssueActivity.class);
                    intent.putExtra(INTENT_TYPE, 1000);
                    startActivity(intent);
                    finish();
                    break;
                case InvitationDetailActivity.INTENT_CODE:
                    InvitationDetailActivity.CheckStatus = "400";
                    Intent intent2 = new Intent(SelectActivity.this, InvitationDetailActivity.class);
                    intent2.putExtra(INTENT_TYPE, 1002);
                    PreferencesUtil.putPreferences("REPLAY", "no");
                    startActivity(intent2);
                    finish();
                    break;
                case NotificationReplyDetailActivity.INTENT_CODE:
                    Intent intent3 = new Intent(SelectActivity.this, NotificationReplyDetailActivity.class);
                    intent3.putExtra(INTENT_TYPE, 1002);
                    PreferencesUtil.putPreferences(ClubConfig.NOTIFICATION_TYPE, 1003);
                    startActivity(intent3);
                    finish();
                    break;
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initEvent() {
        mSelectCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty selection shows a toast instead of opening the preview, because select
                // mode reads the first selected path.
                if (CheckUtil.isEmpty(Global.mSelectedImage) && Global.mSelectedImage.size()==0) {
                    Toast.makeText(SelectActivity.this, "请选择图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(SelectActivity.this, PreviewActivity.class);
                intent.putExtra("isPreviewSelect", true);
                // Opens select mode with this screen's code as "intent_type", which
                // PreviewActivity's count button switches on.
                intent.putExtra(INTENT_TYPE, INTENT_CODE);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the loader, then drops any pending scan message so handleMessage cannot bind
        // afterwards. The dialog is then dismissed and set to null, so a late message returns
        // early.
        imageLoader.release();
        mHandler.removeCallbacksAndMessages(null);
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mAdapter != null) {
            // Rebinds the visible cells so that marks changed in PreviewActivity appear.
            mAdapter.notifyDataSetChanged();

        }
        // The null guard covers an absent shared list. With 2 picks the label shows 选择(2/N), where
        // N is Global.MAX_PHOTO_COUNT.
        mSelectCount.setText("选择(" + (Global.mSelectedImage != null ? Global.mSelectedImage.size() : 0) + "/" + Global.MAX_PHOTO_COUNT + ")");
    }
}
