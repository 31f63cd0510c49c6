/*
 * Shows the product's images as a vertical list and opens the shopping cart from its cart button.
 * The list is filled only by MallGoodsIntroduceEvent. The fragment registers for sticky events
 * when its view is created, so it receives the product the details screen posted earlier, and it
 * unregisters when the view is destroyed.
 */
package com.cymevio.taida.ui.activity.mall.details;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cymevio.taida.R;
import com.cymevio.taida.entity.mall.GoodsDetails;
import com.cymevio.taida.eventbus.MallGoodsIntroduceEvent;
import com.cymevio.taida.ui.activity.mall.cart.ShoppingCartActivity;
import com.cymevio.taida.ui.adapter.mall.GoodsIntroduceAdapter;
import com.cymevio.taida.ui.common.BaseFragment;

import de.greenrobot.event.EventBus;

public class GoodsIntroduceFragment extends BaseFragment implements View.OnClickListener {

    @Bind(R.id.goods_introduce_recyclerView)
    RecyclerView goodsIntroduceRecyclerView;
    @Bind(R.id.goods_details_shopping_cart)
    LinearLayout goods_details_shopping_cart;
    @Bind(R.id.goods_details_add_shopping_cart)
    LinearLayout goods_details_add_shopping_cart;
    private GoodsIntroduceAdapter introduceAdapter;
    private View view;
    /**
     * Not used by newInstance, which creates a new fragment on each call.
     */
    static GoodsIntroduceFragment introduceFragment;

    /**
     * Each call returns a new fragment object.
     */
    public static GoodsIntroduceFragment newInstance() {
        return new GoodsIntroduceFragment();
    }

    @Override
    public View onLibraryCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_goods_details_introduce, null);
        ButterKnife.bind(this,view);
        // Registration comes after binding because a waiting sticky event can be delivered during
        // this call, and the handler needs the bound RecyclerView.
        EventBus.getDefault().registerSticky(this);
        return view;
    }

    @Override
    public void initData() {
        super.initData();

    }

    /**
     * Runs on the main thread. Each event, including the repost on every tab change, replaces the
     * layout manager and the adapter. An event with null data leaves the list as it was.
     */
    public void onEventMainThread(MallGoodsIntroduceEvent event) {
        if (event.getGoodsData() != null) {
            // The event's data must be a DataBean, or this cast throws.
            GoodsDetails.DataBean goodsData = (GoodsDetails.DataBean)event.getGoodsData();
            goodsIntroduceRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            introduceAdapter = new GoodsIntroduceAdapter(getActivity(), goodsData.goods_img);
            goodsIntroduceRecyclerView.setAdapter(introduceAdapter);
        }
    }
    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        // Only the cart entry gets a listener, so onClick handles just that id.
        goods_details_shopping_cart.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        // This pairs with the registration in onLibraryCreateView, so each created view registers
        // exactly once.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.goods_details_shopping_cart) {
            Intent intent = new Intent(getActivity(), ShoppingCartActivity.class);
            startActivity(intent);
        }
    }
}
