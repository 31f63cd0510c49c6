package tv.tok;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The phone's picture gallery in the tests: one JPEG (a photo of the stand, 800x600) under
 * content://gallery.test/1, answering the media store's columns, as the gallery app returns it
 * to an ACTION_PICK; the picture's bytes come through Robolectric's content resolver.
 */
public class Gallery extends ContentProvider {

    public static final String AUTHORITY = "gallery.test";
    public static final Uri PICTURE = Uri.parse("content://" + AUTHORITY + "/1");
    public static final int WIDTH = 800;
    public static final int HEIGHT = 600;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The picture's file, written on first use. */
    public static File write(File dir) throws IOException {
        File file = new File(dir, "stand.jpg");
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x1E88E5));
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.setColor(Color.WHITE);
        g.fillOval(300, 200, 200, 200);
        g.dispose();
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** Installs the gallery: the media store's columns here, the picture's bytes through the resolver. */
    public static void install(android.content.Context context) throws IOException {
        org.robolectric.Robolectric.setupContentProvider(Gallery.class, AUTHORITY);
        File file = write(context.getCacheDir());
        org.robolectric.Shadows.shadowOf(context.getContentResolver()).registerInputStreamSupplier(PICTURE, () -> {
            try {
                return new java.io.FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            row[i] = MediaStore.Images.Media.WIDTH.equals(projection[i]) ? WIDTH
                    : MediaStore.Images.Media.HEIGHT.equals(projection[i]) ? HEIGHT : 0;
        }
        cursor.addRow(row);
        return cursor;
    }

    /** The picture's file, for readers that open it as a file descriptor (the crop screen). */
    @Override
    public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return android.os.ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "stand.jpg"),
                android.os.ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
