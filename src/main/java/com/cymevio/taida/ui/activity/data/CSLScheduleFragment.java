/*
 * Schedule tab for the CSL data page, reusing ScheduleBaseFragment with type 1 like the CSL player
 * tabs.
 */
package com.cymevio.taida.ui.activity.data;

public class CSLScheduleFragment extends ScheduleBaseFragment {


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public int setType() {
        return 1;
    }


}
