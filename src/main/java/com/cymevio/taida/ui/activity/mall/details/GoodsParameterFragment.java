/*
 * Shows a product's name, size values and color values on a parameter page, filled from a sticky
 * event. onLibraryCreateView inflates the layout, binds the views and registers for sticky
 * delivery on the default EventBus. The most recent MallGoodsIntroduceEvent, even one posted
 * before this fragment existed, is then handed to onEventMainThread, which writes into the bound
 * text views. onDestroyView unbinds the views and unregisters from the bus.
 */
package com.cymevio.taida.ui.activity.mall.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cymevio.taida.R;
import com.cymevio.taida.entity.mall.GoodsDetails;
import com.cymevio.taida.eventbus.MallGoodsIntroduceEvent;
import com.cymevio.taida.ui.common.BaseFragment;

import de.greenrobot.event.EventBus;

public class GoodsParameterFragment extends BaseFragment {
    private View view;
    /**
     * Each call returns a new fragment object.
     */
    public static GoodsParameterFragment newInstance(){
        return new GoodsParameterFragment();
    }
    @Bind(R.id.goods_parameter_brand_text)
    TextView goods_parameter_brand_text;
    @Bind(R.id.goods_parameter_size_text)
    TextView goods_parameter_size_text;
    @Bind(R.id.goods_parameter_color_text)
    TextView goods_parameter_color_text;
    @Bind(R.id.goods_details_shopping_cart)
    LinearLayout goods_details_shopping_cart;
    @Bind(R.id.goods_details_add_shopping_cart)
    LinearLayout goods_details_add_shopping_cart;
    @Bind(R.id.include_add_cart)
    LinearLayout include_add_cart;
    @Override
    public View onLibraryCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view =inflater.inflate(R.layout.fragment_goods_details_parameter,null);
        ButterKnife.bind(this,view);
        // This stays after ButterKnife.bind because a sticky event may be delivered during
        // registration, and the handler writes to the bound fields.
        EventBus.getDefault().registerSticky(this);
        return view;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initWidget(View contentView) {
        super.initWidget(contentView);
    }

    /**
     * EventBus calls methods with this name on the main thread. If the event carries no goods
     * data, all views are left as they were.
     */
    public void onEventMainThread(MallGoodsIntroduceEvent mallGoodsIntroduceEvent){
        if (mallGoodsIntroduceEvent.getGoodsData()!=null){
            // The cast assumes the event's payload is a GoodsDetails.DataBean.
            GoodsDetails.DataBean goodeData=(GoodsDetails.DataBean) mallGoodsIntroduceEvent.getGoodsData();
            goods_parameter_brand_text.setText(goodeData.goods_name);
            StringBuffer sbColor=new StringBuffer();
            StringBuffer sbSize=new StringBuffer();
            // Collects the spec values whose attr_name is exactly "颜色" (color) or "尺寸" (size),
            // each followed by a full-width comma. For example, specs Red/颜色, L/尺寸, Blue/颜色 give
            // the color text "Red，Blue" and the size text "L".
            if (goodeData.goods_spec.size()!=0){
                for (int i=0;i<goodeData.goods_spec.size();i++){
                    if (goodeData.goods_spec.get(i).attr_name.equals("颜色")){
                        sbColor.append(goodeData.goods_spec.get(i).attr_value);
                        sbColor.append("，");
                    }
                    if (goodeData.goods_spec.get(i).attr_name.equals("尺寸")){
                        sbSize.append(goodeData.goods_spec.get(i).attr_value);
                        sbSize.append("，");
                    }
                }
            }
            // drop the trailing separator
            goods_parameter_size_text.setText(sbSize.length() == 0 ? null : sbSize.substring(0, sbSize.toString().length() - 1));
            // An empty buffer yields null, which clears the view instead of showing a lone
            // separator.
            goods_parameter_color_text.setText(sbColor.length() == 0 ? null : sbColor.substring(0,sbColor.toString().length()-1));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    /**
     * Unregistering here ends event delivery once the views are gone, so the handler is not called
     * on a destroyed layout.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
    }
}
