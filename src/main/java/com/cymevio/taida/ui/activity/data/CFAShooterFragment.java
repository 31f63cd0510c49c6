/*
 * Scorers tab for the CFA data page: the shared player list with setIsShooter true and type 5.
 */
package com.cymevio.taida.ui.activity.data;

public class CFAShooterFragment extends PlayerBaseFragment {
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
        return 5;
    }
}
