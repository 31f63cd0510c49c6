/*
 * Configures the shared player list for the AFC data page's assists tab, with setIsShooter false
 * and type 4.
 */
package com.cymevio.taida.ui.activity.data;

public class AFCAssistanceFragment extends PlayerBaseFragment {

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
        return 4;
    }


}
