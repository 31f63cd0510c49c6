package com.cymevio.taida.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件读写。checkFileExists and deleteFile take a path below the external storage root, such as
 * "/clubapp/cacheVideo/a.mp4"; writeFile takes a full folder path.
 */
public class FileUtil {

    public static boolean checkFileExists(String path) {
        return new File(Environment.getExternalStorageDirectory(), path).exists();
    }

    public static void deleteFile(String path) {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Writes data to dir/fileName, creating dir when missing and replacing an existing file.
     *
     * @return true when every byte was written
     */
    public static boolean writeFile(byte[] data, String dir, String fileName) {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, fileName));
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
