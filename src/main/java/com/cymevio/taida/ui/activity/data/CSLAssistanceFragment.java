/*
 * Assists tab for the CSL data page: the shared player list with setIsShooter false and type 1.
 */
package com.cymevio.taida.ui.activity.data;

public class CSLAssistanceFragment extends PlayerBaseFragment {

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean setIsShooter() {
        return false;
    }

    @Override
    public int setType() {
        return 1;
    }
}
