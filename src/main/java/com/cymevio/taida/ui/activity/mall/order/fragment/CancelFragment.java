/*
 * Order list tab whose request filter is "cancel"; newInstance returns one shared static instance,
 * created only when the static field is still null.
 */
package com.cymevio.taida.ui.activity.mall.order.fragment;

public class CancelFragment extends OrderBaseFragment {
    public static CancelFragment instance;

    public static CancelFragment newInstance() {
        if (instance == null) {
            instance = new CancelFragment();
        }
        return instance;
    }

    @Override
    public String setType() {
        return "cancel";
    }
}
