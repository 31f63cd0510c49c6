/*
 * Scorers tab for the CSL data page: the shared player list with setIsShooter true and type 1.
 */
package com.cymevio.taida.ui.activity.data;

public class CSLShooterFragment extends PlayerBaseFragment {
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
        return 1;
    }
}
