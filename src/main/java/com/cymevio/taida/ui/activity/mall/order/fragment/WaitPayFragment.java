/*
 * Order list tab whose request filter is "unpay"; newInstance returns one shared static instance,
 * created only when the static field is still null.
 */
package com.cymevio.taida.ui.activity.mall.order.fragment;

public class WaitPayFragment extends OrderBaseFragment {
    public static WaitPayFragment instance;

    public static WaitPayFragment newInstance() {
        if (instance == null) {
            instance = new WaitPayFragment();
        }
        return instance;
    }

    @Override
    public String setType() {
        return "unpay";
    }
}
