/*
 * Shows one product's details as two swipeable pages, introduction and parameters, with a
 * two-button RadioGroup kept in step with the ViewPager. The product arrives as a serializable
 * intent extra. It is handed to the page fragments through EventBus, first as a sticky event at
 * setup and again on every tab change. A swipe checks the matching button, and a button check
 * moves the pager, so either control drives the other.
 */
package com.cymevio.taida.ui.activity.mall.details;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cymevio.taida.R;
import com.cymevio.taida.entity.mall.GoodsDetails;
import com.cymevio.taida.eventbus.MallGoodsIntroduceEvent;
import com.cymevio.taida.ui.adapter.mall.DetailsFragmentAdapter;
import com.cymevio.taida.ui.common.BaseFragment;
import com.cymevio.taida.ui.common.BaseFragmentActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GoodsDetailsActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener{

    @Bind(R.id.goods_introduce)
    RadioButton goods_introduce;//商品介绍
    @Bind(R.id.goods_parameter)
    RadioButton goods_parameter;//商品参数
    @Bind(R.id.goods_details_radioGroup)
    RadioGroup goods_details_radioGroup;//切换的RadioGroup
    @Bind(R.id.goods_details_viewPager)
    ViewPager goods_details_viewPager;

    private int currentItem = 0;
    private GoodsParameterFragment parameterFragment;
    private GoodsIntroduceFragment introduceFragment;
    private List<BaseFragment> frags = new ArrayList<BaseFragment>();
    /**
     * The starting screen must put the GoodsDetails object under this extra key.
     */
    private String intentKey = "GoodsDetails";
    private GoodsDetails goodsData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_details);
        // Views are bound before initDate, which uses them right away.
        ButterKnife.bind(this);
        initDate();
    }

    private void initDate(){
        goodsData = (GoodsDetails) getIntent().getSerializableExtra(intentKey);
        // With no extra, the screen stays empty: no adapter and no listeners are set, and no event
        // is posted.
        if(goodsData == null)return;
        parameterFragment = GoodsParameterFragment.newInstance();
        introduceFragment = GoodsIntroduceFragment.newInstance();
        // List order fixes the page indexes: introduction is 0 and parameters is 1, matching
        // onPageSelected and onCheckedChanged.
        frags.add(introduceFragment);
        frags.add(parameterFragment);

        DetailsFragmentAdapter pagerAdapter = new DetailsFragmentAdapter(getSupportFragmentManager(),frags);
        goods_details_viewPager.setAdapter(pagerAdapter);

        // The button is checked before the listener is attached, so onCheckedChanged does not run
        // here, and the text colours below repeat its first branch by hand.
        goods_details_radioGroup.check(goods_introduce.getId());
        goods_introduce.setTextColor(getResources().getColor(R.color.mall_details_goodsDetails_radioButton));
        goods_parameter.setTextColor(Color.WHITE);
        // Sticky, so the pager's fragments, which register later, still get this data.
        EventBus.getDefault().postSticky(new MallGoodsIntroduceEvent(goodsData.data));

        goods_details_viewPager.addOnPageChangeListener(this);
        goods_details_radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initHeader() {
        super.initHeader();

        setCommonTitle("商品详情");
        setCommonLeft(R.drawable.common_back, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // On a swipe, checking the button calls onCheckedChanged, whose guard finds the pager
        // already on this page. For example, a swipe to page 1 checks goods_parameter, sets
        // currentItem to 1 and skips setCurrentItem.
        switch (i){
            case 0:
                goods_details_radioGroup.check(R.id.goods_introduce);
                break;
            case 1:
                goods_details_radioGroup.check(R.id.goods_parameter);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (i)
        {
            case R.id.goods_introduce:
                currentItem = 0;
                goods_introduce.setTextColor(getResources().getColor(R.color.mall_details_goodsDetails_radioButton));
                goods_parameter.setTextColor(Color.WHITE);
                // goodsData is non-null here because this listener is only set after the null
                // check. The same product is reposted, not sticky, on each tab change.
                EventBus.getDefault().post(new MallGoodsIntroduceEvent(goodsData.data));
                break;
            case R.id.goods_parameter:
                currentItem = 1;
                goods_introduce.setTextColor(Color.WHITE);
                goods_parameter.setTextColor(getResources().getColor(R.color.mall_details_goodsDetails_radioButton));
                EventBus.getDefault().post(new MallGoodsIntroduceEvent(goodsData.data));
                break;
        }
        // The pager moves only when a tap changed the tab; after a swipe it is already on that
        // page.
        if (goods_details_viewPager.getCurrentItem() != currentItem)
        {
            goods_details_viewPager.setCurrentItem(currentItem);
        }
    }
}
