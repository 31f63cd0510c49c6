// Stand-in for youth Banner 1.x (com.youth.banner, not served by any registry): a tap on a page.
package com.youth.banner.listener;

public interface OnBannerListener {

    /** position is the 0-based index of the tapped item in the list given to setImages. */
    void OnBannerClick(int position);
}
