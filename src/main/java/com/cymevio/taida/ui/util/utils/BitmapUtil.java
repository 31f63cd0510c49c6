/*
 * Static helpers for bitmaps and image files on Android: decoding a file at reduced size, reading
 * the pixel size of a network image, grabbing a video frame, estimating a view's target size, and
 * building or writing image files under a "taida" folder in external storage.
 * decodeSampledBitmapFromResource reads the bounds first, hands them to calculateInSampleSize,
 * then decodes for real. getViewWidth falls back to getImageViewFieldValue for ImageView limits,
 * and getExternalImageDir depends on getExternalRootDir having created the parent folder. Nothing
 * is cached, so each call goes to the file system or network again.
 */
package com.cymevio.taida.ui.util.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BitmapUtil {
    public static final String FILE_ROOT = "taida";
    private static final String DIR_IMAGE = "image";

    /**
     * Decodes the file twice: the first pass only fills outWidth and outHeight, and the second
     * decodes the pixels with the computed sample size in RGB_565, which has no alpha channel.
     */
    public static Bitmap decodeSampledBitmapFromResource(String pathName,
                                                         int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        // Calculate inSampleSize
        int inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inSampleSize = inSampleSize;

        // RGB 565 是16位色
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(pathName, options);
    }

    /**
     * 拿到URL的图片的宽度
     */
    public static int decodeBitmapWidth(String urlPath) {
        // Only the header is decoded because inJustDecodeBounds is set, but every call opens a new
        // connection, so asking for width and then height downloads twice; exceptions are printed
        // and swallowed, so the caller gets whatever outWidth holds rather than an error.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            URL url = new URL(urlPath);
            InputStream is = url.openStream();
            BitmapFactory.decodeStream(is, null, options);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return options.outWidth;

    }

    /**
     * 拿到URL的图片的高度
     */
    public static int decodeBitmapHeight(String urlPath) {
        // Same steps as decodeBitmapWidth, returning outHeight.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            URL url = new URL(urlPath);
            InputStream is = url.openStream();
            BitmapFactory.decodeStream(is, null, options);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return options.outHeight;
    }

    /**
     * The options must already hold bounds from an inJustDecodeBounds pass; the result stays 1
     * unless both sides exceed the request, otherwise it is the larger of the two rounded ratios,
     * e.g. 2000x1000 against 500x500 gives ratios 4.0 and 2.0, so 4, while 2000x400 stays at 1
     * because its height is not above 500.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (width > reqWidth && height > reqHeight) {

            // Calculate ratios of height and width to requested height and width
            final float heightRatio = (float) height / (float) reqHeight;
            final float widthRatio = (float) width / (float) reqWidth;

            // Use the larger ratio as inSampleSize value
            inSampleSize = Math.max(Math.round(heightRatio),
                    Math.round(widthRatio));
        }

        return inSampleSize;
    }

    /**
     * 从视频文件中获取第一帧截图
     */
    public static Bitmap getFirstFrameFromVideo(@NonNull String videoPath) {
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        retr.setDataSource(videoPath);
        Bitmap frame = retr.getFrameAtTime();
        return frame;
    }

    /**
     * Returns {width, height} in pixels, trying for each side the measured size (skipped for
     * WRAP_CONTENT), then a positive layout param, then ImageView's max size read by reflection,
     * then the whole screen; MATCH_PARENT and WRAP_CONTENT are negative so they fall through the
     * layout-param step, e.g. a WRAP_CONTENT width with no max on a 1080-pixel-wide screen gives
     * 1080; the view must have layout params.
     */
    public static int[] getViewWidth(View view) {
        DisplayMetrics displayMetrics =
                view.getContext().getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        //获取imageview的实际宽度
        int width = lp.width == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : view
                .getWidth(); // Get actual image width
        if (width <= 0) {
            width = lp.width; // Get layout width parameter
        }
        if (width <= 0) {
            width = getImageViewFieldValue(view, "mMaxWidth"); // Check
            // maxWidth parameter
        }
        if (width <= 0) {
            width = displayMetrics.widthPixels;
        }
        //获取imageview的实际高度
        int height = lp.height == ViewGroup.LayoutParams.WRAP_CONTENT ? 0
                : view.getHeight(); // Get actual image height
        if (height <= 0) {
            height = lp.height; // Get layout height parameter
        }
        if (height <= 0) {
            height = getImageViewFieldValue(view, "mMaxHeight"); // Check
            // maxHeight
            // parameter
        }
        if (height <= 0) {
            height = displayMetrics.heightPixels;
        }
        int[] size = new int[]{width, height};
        return size;
    }

    /**
     * Reads a private int field declared on ImageView; only values from 1 to Integer.MAX_VALUE - 1
     * are kept, so a field left at Integer.MAX_VALUE gives 0, and an object that is not an
     * ImageView makes field.get throw, which also ends in 0.
     */
    public static int getImageViewFieldValue(Object object, String fieldName) {
        int value = 0;
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldValue = (Integer) field.get(object);
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                value = fieldValue;

                Log.e("TAG", value + "");
            }
        } catch (Exception e) {
            // field missing or not readable: keep the current value
        }
        return value;
    }

    // ===========================保存图片====================================
    public static String getExternalImageDir() {
        // mkdir creates a single level, so this relies on getExternalRootDir having just made the
        // parent; its result is ignored, so the path comes back even if creation failed.
        File fileRoot = new File(getExternalRootDir(), DIR_IMAGE);
        if (!fileRoot.exists()) {
            fileRoot.mkdir();
        }
        return fileRoot.getAbsolutePath();
    }

    public static String getExternalRootDir() {
        File fileRoot = new File(Environment.getExternalStorageDirectory(),
                FILE_ROOT);
        if (!fileRoot.exists()) {
            fileRoot.mkdir();
        }
        return fileRoot.getAbsolutePath();
    }

    /**
     * 获取保存下来的图片路径
     */
    public static Uri getOutputImageUri() {
        String dirPath = BitmapUtil.getExternalImageDir();
        // The name is ST_ plus a timestamp to the second, so two calls within one second give the
        // same Uri; no file is created here.
        String imageFileName = "ST_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINESE)
                .format(new Date());
        Uri outputFileUri = Uri.fromFile(new File(dirPath +
                File.separator + imageFileName + ".jpg"));

        return outputFileUri;
    }

    /**
     * Creates the taida root with mkdirs, but the output File is built from fileName alone, so
     * fileName must be a full path; an existing file makes createNewFile return false and is then
     * overwritten; PNG is lossless so the quality 100 has no effect; the File is returned even
     * when writing failed because exceptions are only printed.
     */
    public static File saveBitmapToDisk(@NonNull Bitmap finalBitmap, String fileName) {
        // file path
        File child = null;
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + FILE_ROOT + "/";
            File file = new File(path);
            if (!file.exists())
                file.mkdirs();
            child = new File(fileName);

            try {
                if (!child.createNewFile()) {
                    System.out.println("File already exists");
                }
            } catch (IOException e) {
                System.out.println(e);
            }

            FileOutputStream out = new FileOutputStream(child);
            if (finalBitmap != null) {
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }

            if (out != null) {
                out.flush();
                out.close();
            }
        } catch (FileNotFoundException fos_e) {
            fos_e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return child;
    }
}
