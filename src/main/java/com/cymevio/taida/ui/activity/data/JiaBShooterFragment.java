/*
 * Scorer list that asks PlayerBaseFragment for type 16 with the shooter flag set to true.
 */
package com.cymevio.taida.ui.activity.data;

public class JiaBShooterFragment  extends PlayerBaseFragment {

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
