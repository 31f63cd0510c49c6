/*
 * Order list tab whose request filter is "all"; newInstance returns one shared static instance,
 * creating it only on the first call.
 */
package com.cymevio.taida.ui.activity.mall.order.fragment;

public class AllOrderFragment extends OrderBaseFragment {
    public static AllOrderFragment instance;

    public static AllOrderFragment newInstance() {
        if (instance == null) {
            instance = new AllOrderFragment();
        }
        return instance;
    }

    @Override
    public String setType() {
        return "all";
    }
}
