/*
 * Assists tab for the CFA data page: the shared player list with setIsShooter false and type 5.
 */
package com.cymevio.taida.ui.activity.data;

public class CFAAssistanceFragment extends PlayerBaseFragment {

    @Override
    public boolean setIsShooter() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public int setType() {
        return 5;
    }

}
