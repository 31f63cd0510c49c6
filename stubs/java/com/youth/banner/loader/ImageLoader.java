// Stand-in for youth Banner 1.x (com.youth.banner, not served by any registry): the app subclasses this to load
// each page's image; Banner creates the ImageView and hands it over with the item from setImages.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
