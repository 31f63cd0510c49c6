/*
 * Player list that asks its PlayerBaseFragment parent for type 16 with the shooter flag on.
 */
package com.cymevio.taida.ui.activity.data;

public class JiaBAssistanceFragment  extends PlayerBaseFragment {

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    public boolean setIsShooter() {
        return true;
    }

    @Override
    public int setType() {
        return 16;
    }
}
