/*
 * Order list tab whose request filter is "unship"; newInstance returns one shared static instance,
 * created only when the static field is still null.
 */
package com.cymevio.taida.ui.activity.mall.order.fragment;

public class WaitDeliverGoodsFragment extends OrderBaseFragment {
    public static WaitDeliverGoodsFragment instance;

    public static WaitDeliverGoodsFragment newInstance() {
        if (instance == null) {
            instance = new WaitDeliverGoodsFragment();
        }
        return instance;
    }

    @Override
    public String setType() {
        return "unship";
    }
}
