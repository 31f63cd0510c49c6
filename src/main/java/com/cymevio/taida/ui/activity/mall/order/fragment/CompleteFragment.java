/*
 * Order list tab whose request filter is "recv"; newInstance returns one shared static instance,
 * created only when the static field is still null.
 */
package com.cymevio.taida.ui.activity.mall.order.fragment;

public class CompleteFragment extends OrderBaseFragment {
    public static CompleteFragment instance;

    public static CompleteFragment newInstance() {
        if (instance == null) {
            instance = new CompleteFragment();
        }
        return instance;
    }

    @Override
    public String setType() {
        return "recv";
    }
}
