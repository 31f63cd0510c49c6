/*
 * Looks up an image's width, height and orientation for a content URI. It reads the media store
 * columns first, then, if the size is missing or zero, reads it from the image header with a
 * bounds-only decode. Any failure along the way, or a query that doesn't return exactly one row,
 * yields null instead of partial details.
 */
package tv.tok.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import java.io.InputStream;

import tv.tok.AppGlobals;

/**
 * Helper methods for querying image details (width, height, orientation)
 */
public class ImageMetadata {

    /**
     * Plain holder for the result; any field left unset reads 0.
     */
    public static class ImageDetails {
        public int width;
        public int height;
        public int orientation;
    }

    @TargetApi(16)
    public static ImageDetails readImageDetails(Context context, Uri uri) {
        ImageDetails details = new ImageDetails();

        // Try querying the content resolver for the image details
        boolean sdk16 = Build.VERSION.SDK_INT > 15;
        String[] projection;
        if (sdk16) {
            projection = new String[] { MediaStore.Images.Media.WIDTH,
                                        MediaStore.Images.Media.HEIGHT,
                                        MediaStore.Images.Media.ORIENTATION };
        }
        else {
            projection = new String[] { MediaStore.Images.Media.ORIENTATION };
        }
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(uri, projection, null, null, null);
            // Zero rows and several rows both count as failure.
            if (cursor == null || (cursor.getCount() != 1)) {
                return null;
            }
            cursor.moveToFirst();
            if (sdk16) {
                // Column indexes follow the projection order.
                details.width = cursor.getInt(0);
                details.height = cursor.getInt(1);
                details.orientation = cursor.getInt(2);
            }
            else {
                details.orientation = cursor.getInt(0);
            }
            cursor.close();
        }
        catch (Throwable error) {
            Log.e(AppGlobals.logTag, "unable to load picture details", error);
            return null;
        }

        // Load width and height from the file if the query did not provide them
        if (!sdk16 || details.width == 0 || details.height == 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream input = null;
            try {
                input = context.getContentResolver().openInputStream(uri);
                BitmapFactory.decodeStream(input, null, options);
                details.width = options.outWidth;
                details.height = options.outHeight;
            }
            catch (Throwable error) {
                Log.e(AppGlobals.logTag, "unable to load picture details", error);
                return null;
            }
            finally {
                IoUtils.closeInputStream(input);
            }
        }

        return details;
    }
}
