/*
 * Binds each scanned image path to a grid cell. convert first resets the cell to a placeholder and
 * an unselected mark, then loads the image and attaches two click handlers. The select mark
 * toggles the path in the shared Global.mSelectedImage list, up to Global.MAX_PHOTO_COUNT, and
 * rewrites the counter TextView supplied by the caller. Tapping the image opens PreviewActivity
 * for that single path. Selection lives only in the shared list, so the selected marks come back
 * whenever the grid rebinds.
 */
package com.cymevio.taida.ui.util.imageloader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvino.library.util.CheckUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.ui.util.utils.CommonAdapter;
import com.cymevio.taida.ui.util.utils.Global;
import com.cymevio.taida.ui.util.utils.ImageLoader;
import com.cymevio.taida.ui.util.utils.ViewHolder;

import java.util.List;

/**
 * 图片选择网格的适配器
 */
public class MyAdapter extends CommonAdapter<String> {
    
    /** 文件夹路径 */
    private String mDirPath;

    private Context mContext;

    private TextView mSelectCount;
    /**
     * 构造方法
     *
     * @param context
     * @param mDatas  数据源
     * @param itemLayoutId    item布局文件的id
     * @param imageLoader
     */
    public MyAdapter(Context context, List<String> mDatas, int itemLayoutId, String dirPath, TextView selectCount, ImageLoader imageLoader) {
        super(context, mDatas, itemLayoutId, imageLoader);
        mDirPath = dirPath;
        mContext = context;
        mSelectCount = selectCount;
    }

    /**
     * Grid cells are reused, so each view's state is reset before the path-specific state is
     * applied.
     */
    @Override
    public void convert(ViewHolder helper, final String item, ImageLoader imageLoader) {
        //设置no_pic
        helper.setImageResource(R.id.id_item_image, R.drawable.activity_issue_image_bg);
        //设置no_selected
        helper.setImageResource(R.id.id_item_select, R.drawable.album_preview_normal);
        //设置图片
        helper.setImageByUrl(R.id.id_item_image, item);

        final ImageView mImageView = helper.getView(R.id.id_item_image);
        final ImageView mSelect = helper.getView(R.id.id_item_select);

        // Clears any color filter left on a reused view.
        mImageView.setColorFilter(null);
        //设置ImageView的点击事件

        mSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 已经选择过该图片
                if (Global.mSelectedImage.contains(item)) {
                    // Deselecting restores the unselected icon and recounts, so with 3 selected
                    // the label drops to 2.
                    Global.mSelectedImage.remove(item);
                    mSelect.setImageResource(R.drawable.album_preview_normal);
                    mImageView.setColorFilter(null);
                    mSelectCount.setText("预览(" + Global.mSelectedImage.size() + "/9)");
                } else { // 未选择该图片
                    // A new pick is accepted only while below the cap. At the cap the list is left
                    // as it is and a toast is shown.
                    if (Global.mSelectedImage.size() < Global.MAX_PHOTO_COUNT) {
                        Global.mSelectedImage.add(item);
                        mSelect.setImageResource(R.drawable.album_preview_click);
                        mSelectCount.setText("预览(" + Global.mSelectedImage.size() + "/9)");
                    } else {
                        Toast.makeText(mContext, "最多可以选择9张图片", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends only a "path" extra and no "isPreviewSelect", so PreviewActivity opens in
                // single-image mode for this path.
                Intent intent = new Intent(mContext, PreviewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("path",  item);
                intent.putExtras(bundle);
                // NEW_TASK lets startActivity work even when the Context passed in is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
        /**
         * 已经选择过的图片，显示出选择过的效果
         */
        if (!CheckUtil.isEmpty(Global.mSelectedImage)) {
            // The reset at the top drew every cell as unselected. This restores the selected icon
            // for paths already in the shared list, for example after scrolling or after returning
            // from the preview.
            if (Global.mSelectedImage.contains(item)) {
                mSelect.setImageResource(R.drawable.album_preview_click);
            }
        }
    }
}
