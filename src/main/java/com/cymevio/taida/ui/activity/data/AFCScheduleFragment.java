/*
 * Schedule tab for the AFC data page, reusing ScheduleBaseFragment with type 4 like the AFC player
 * tabs.
 */
package com.cymevio.taida.ui.activity.data;

public class AFCScheduleFragment extends ScheduleBaseFragment {


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public int setType() {
        return 4;
    }

}
