/*
 * Small stream and file helpers: close methods that accept null and swallow any failure, and copy
 * and read loops that move data in 1024-unit chunks until the end of input. Whole-file read and
 * write shortcuts are built on these loops, and there is also a recursive delete. The file-level
 * methods open their own streams and close them in finally. copyStream, readBytes and readText
 * leave the streams passed in open for the caller to close.
 */
package tv.tok.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * Helper methods for I/O
 */
public class IoUtils {

    /**
     * Null is ignored and any Throwable from close is dropped, so a finally block that calls these
     * can't replace an exception already in flight.
     */
    public static void closeInputStream(InputStream is) {
        if (is != null) {
            try {
                is.close();
            }
            catch (Throwable error) {
                // Ignore
            }
        }
    }

    public static void closeOutputStream(OutputStream os) {
        if (os != null) {
            try {
                os.close();
            }
            catch (Throwable error) {
                // Ignore
            }
        }
    }

    public static void closeReader(Reader r) {
        if (r != null) {
            try {
                r.close();
            }
            catch (Throwable error) {
                // Ignore
            }
        }
    }

    public static void closeWriter(Writer w) {
        if (w != null) {
            try {
                w.close();
            }
            catch (Throwable error) {
                // Ignore
            }
        }
    }

    /**
     * Creates or truncates dest and copies every byte. An exception from opening either file or
     * from copying propagates after both streams are closed.
     */
    public static void copyFile(File src, File dest) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(src);
            os = new FileOutputStream(dest);
            copyStream(is, os);
        }
        finally {
            closeOutputStream(os);
            closeInputStream(is);
        }
    }

    public static void copyStream(InputStream is, OutputStream os)
            throws IOException {
        // Loops until read returns -1; a read of 0 bytes writes nothing and the loop continues.
        // Neither stream is flushed or closed here.
        byte[] buffer = new byte[1024];
        while (true) {
            int read = is.read(buffer);
            if (read == -1) {
                break;
            }
            os.write(buffer, 0, read);
        }
    }

    public static byte[] readBytes(InputStream is) throws IOException {
        // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns everything
        // copied.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            copyStream(is, os);
        }
        finally {
            closeOutputStream(os);
        }
        return os.toByteArray();
    }

    public static byte[] readFileBytes(File file) throws IOException {
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            return readBytes(is);
        }
        finally {
            closeInputStream(is);
        }
    }

    public static String readText(Reader r) throws IOException {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[1024];
        while (true) {
            int read = r.read(buffer);
            if (read == -1) {
                break;
            }
            builder.append(buffer, 0, read);
        }
        return builder.toString();
    }

    /**
     * FileReader decodes with the platform default charset, just as FileWriter in writeText
     * encodes with it.
     */
    public static String readFileText(File file) throws IOException {
        FileReader r = null;
        try {
            r = new FileReader(file);
            return readText(r);
        }
        finally {
            closeReader(r);
        }
    }

    /**
     * FileOutputStream replaces any existing content of the file.
     */
    public static void writeBytes(byte[] bytes, File file) throws IOException {
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            os.write(bytes);
        }
        finally {
            closeOutputStream(os);
        }
    }

    public static void writeText(String text, File file) throws IOException {
        FileWriter w = null;
        try {
            w = new FileWriter(file);
            w.write(text);
        }
        finally {
            closeWriter(w);
        }
    }

    /**
     * Children are deleted before their directory because a directory must be empty for delete to
     * succeed. A null or missing path does nothing. listFiles returns null on I/O errors, in which
     * case the directory delete is still tried. The boolean results of delete are ignored, so
     * failures pass silently.
     */
    public static void deleteRecursively(File path) {
        if (path == null || !path.exists()) {
            return;
        }
        if (path.isDirectory()) {
            File[] files = path.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    deleteRecursively(file);
                }
            }
        }
        path.delete();
    }
}
