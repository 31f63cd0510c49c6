/*
 * Full-screen pager over a list of image URLs passed in by intent, opened at a given index, with a
 * current/total counter kept in two text views. onCreate reads the extras, sets the counter and
 * the adapter, and jumps to the start page; the page listener added in initWidget then keeps the
 * first counter in step with the selected page.
 */
package com.cymevio.taida.ui.activity.mall.details;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cymevio.taida.R;
import com.cymevio.taida.ui.adapter.mall.GoodsDetailsBannerAdapter;
import com.cymevio.taida.ui.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：商品详情图片
 */

public class BannerActivity extends BaseActivity {

    private List<String> imageUrls = new ArrayList<>();
    @Bind(R.id.details_banner)
    ViewPager details_banner;
    @Bind(R.id.goods_details_banner_begin)
    TextView goods_details_banner_begin;
    @Bind(R.id.goods_details_banner_end)
    TextView goods_details_banner_end;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_details_banner);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // Replaces the empty initial list with the intent's; the keys IMAGEURL and POSTTION must
        // match those written by CommodityDetailsActivity.OnBannerClick.
        imageUrls = intent.getStringArrayListExtra("IMAGEURL");
        position = intent.getIntExtra("POSTTION", 0);
        // The counter is 1-based: with 5 URLs and position 2 the texts read 3 and 5.
        goods_details_banner_begin.setText(position + 1+"");
        goods_details_banner_end.setText(imageUrls.size()+"");
        details_banner.setAdapter(new GoodsDetailsBannerAdapter(this, imageUrls));
        details_banner.setCurrentItem(position);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        details_banner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // This position is the callback's parameter, so the field keeps the start index.
                goods_details_banner_begin.setText(position+1+"");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
