/*
 * Shows the user's orders under six tabs, each paired with a new fragment of its own class.
 * onCreate sets the layout and builds a transaction that puts an AllOrderFragment into the
 * tabbar_frament container. setWidgetState builds one indicator view per title, pairs each with a
 * fragment in tabInfos and hands the list to the LibraryTabbar together with the support fragment
 * manager. A page-change listener maps the selected position back to the same fragment class.
 * initHeader sets the title and a back button that closes the activity.
 */
package com.cymevio.taida.ui.activity.mall.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.galvino.library.ui.widget.LibraryTabbar;
import com.cymevio.taida.R;
import com.cymevio.taida.ui.activity.mall.order.fragment.AllOrderFragment;
import com.cymevio.taida.ui.activity.mall.order.fragment.CancelFragment;
import com.cymevio.taida.ui.activity.mall.order.fragment.CompleteFragment;
import com.cymevio.taida.ui.activity.mall.order.fragment.WaitDeliverGoodsFragment;
import com.cymevio.taida.ui.activity.mall.order.fragment.WaitGoodsReceipt;
import com.cymevio.taida.ui.activity.mall.order.fragment.WaitPayFragment;
import com.cymevio.taida.ui.common.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseFragmentActivity {
    private LibraryTabbar tabbar;
    /**
     * This list is only appended to, so the tab order is the order of the add calls in
     * setWidgetState.
     */
    private List<LibraryTabbar.TabInfo> tabInfos = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        getSupportFragmentManager().beginTransaction().replace(R.id.tabbar_frament,AllOrderFragment.newInstance());
    }

    @Override
    protected void setWidgetState() {
        super.setWidgetState();
        tabbar = (LibraryTabbar) findViewById(R.id.tabbar);
        // The titles are, in order: all, awaiting payment, awaiting shipment, awaiting receipt,
        // completed and cancelled. Positions 0 to 5 in onPageSelected must match this order.
        View tabIndicator0 = getTabIndicator("全部");
        View tabIndicator1 = getTabIndicator("待支付");
        View tabIndicator2 = getTabIndicator("待发货");
        View tabIndicator3 = getTabIndicator("待收货");
        View tabIndicator4 = getTabIndicator("已完成");
        View tabIndicator5 = getTabIndicator("已取消");
        tabInfos.add(new LibraryTabbar.TabInfo(tabIndicator0, AllOrderFragment.newInstance()));
        tabInfos.add(new LibraryTabbar.TabInfo(tabIndicator1, WaitPayFragment.newInstance()));
        tabInfos.add(new LibraryTabbar.TabInfo(tabIndicator2, WaitDeliverGoodsFragment.newInstance()));
        tabInfos.add(new LibraryTabbar.TabInfo(tabIndicator3, WaitGoodsReceipt.newInstance()));
        tabInfos.add(new LibraryTabbar.TabInfo(tabIndicator4, CompleteFragment.newInstance()));
        tabInfos.add(new LibraryTabbar.TabInfo(tabIndicator5, CancelFragment.newInstance()));
        // The tabbar takes both the list and the fragment manager, so it can show the fragment
        // that belongs to each indicator.
        tabbar.addTabs(tabInfos, getSupportFragmentManager());
        tabbar.setOnTabPageChangeListener(new LibraryTabbar.OnTabPageChangeListener() {
            @Override
            public boolean onPageSelected(int position, Fragment fragment) {
                switch (position) {
                    case 0:
                        getSupportFragmentManager().beginTransaction().add(R.id.tabbar_frament,AllOrderFragment.newInstance());
                        break;
                    case 1:
                        getSupportFragmentManager().beginTransaction().add(R.id.tabbar_frament,WaitPayFragment.newInstance());
                        break;
                    case 2:
                        getSupportFragmentManager().beginTransaction().add(R.id.tabbar_frament,WaitDeliverGoodsFragment.newInstance());
                        break;
                    case 3:
                        getSupportFragmentManager().beginTransaction().add(R.id.tabbar_frament,WaitGoodsReceipt.newInstance());
                        break;
                    case 4:
                        getSupportFragmentManager().beginTransaction().add(R.id.tabbar_frament,CompleteFragment.newInstance());
                        break;
                    case 5:
                        getSupportFragmentManager().beginTransaction().add(R.id.tabbar_frament,CancelFragment.newInstance());
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Inflates a fresh indicator with no parent on every call, because one view cannot be attached
     * to two tabs. It then sets the title on its tvIndicatorComment text view.
     */
    private View getTabIndicator(String title) {
        View view = getLayoutInflater().inflate(R.layout.tab_indicator_comment, null);
        TextView tv = (TextView) view.findViewById(R.id.tvIndicatorComment);
        tv.setText(title);
        return view;
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        setCommonTitle("我的订单");
        // The left header button has the back icon, empty text, and finishes the activity when
        // clicked.
        setCommonLeft(R.drawable.common_back, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
