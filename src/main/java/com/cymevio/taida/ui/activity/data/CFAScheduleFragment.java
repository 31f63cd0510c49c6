/*
 * Schedule tab for the CFA data page, reusing ScheduleBaseFragment with type 5 like the CFA player
 * tabs.
 */
package com.cymevio.taida.ui.activity.data;

public class CFAScheduleFragment extends ScheduleBaseFragment {
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public int setType() {
        return 5;
    }

}
