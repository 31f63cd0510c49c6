/*
 * Scorers tab for the AFC data page: the shared player list with setIsShooter true and type 4.
 */
package com.cymevio.taida.ui.activity.data;

public class AFCShooterFragment extends PlayerBaseFragment {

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
        return 4;
    }

}
