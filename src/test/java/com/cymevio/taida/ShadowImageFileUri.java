package com.cymevio.taida;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host part: Android decodes the image file a file: URI names into the view; Robolectric's image
 * decoder can't open a file descriptor of the JVM. This decodes the file as the device would.
 */
@Implements(ImageView.class)
public class ShadowImageFileUri extends ShadowView {

    @RealObject
    private ImageView image;

    @Implementation
    protected void setImageURI(Uri uri) {
        if (uri != null && "file".equals(uri.getScheme())) {
            image.setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
            return;
        }
        reflector(ImageViewReflector.class, image).setImageURI(uri);
    }

    @ForType(ImageView.class)
    interface ImageViewReflector {
        @Direct
        void setImageURI(Uri uri);
    }
}
