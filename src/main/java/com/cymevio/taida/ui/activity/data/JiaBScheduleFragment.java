/*
 * Schedule list that supplies only type 16 to its ScheduleBaseFragment parent.
 */
package com.cymevio.taida.ui.activity.data;

public class JiaBScheduleFragment extends ScheduleBaseFragment {

    @Override
    public int setType() {
        return  16;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
