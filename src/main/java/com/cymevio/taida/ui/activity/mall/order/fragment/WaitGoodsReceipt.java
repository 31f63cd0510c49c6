/*
 * Order list tab whose request filter is "unrecv"; newInstance returns one shared static instance,
 * created only when the static field is still null.
 */
package com.cymevio.taida.ui.activity.mall.order.fragment;

public class WaitGoodsReceipt extends OrderBaseFragment {
    public static WaitGoodsReceipt instance;

    public static WaitGoodsReceipt newInstance() {
        if (instance == null) {
            instance = new WaitGoodsReceipt();
        }
        return instance;
    }

    @Override
    public String setType() {
        return "unrecv";
    }
}
