/*
 * Lets the user attach an image from the camera, from the system gallery picker or from an inline
 * strip of recent gallery thumbnails, or pick a sound from a strip that scrolls endlessly, and
 * reports each pick through AttachmentListener. Gallery rows come from a MediaStore cursor that is
 * loaded when the view attaches to a window and dropped when it detaches. A plain CursorAdapter
 * builds and binds those rows, and a RecyclerView adapter forwards to it, refreshed through a
 * DataSetObserver. Thumbnails are fetched on a background thread by ThumbnailLoader and applied on
 * the main thread. Camera and gallery picks return as activity results, so the host activity must
 * pass its results to handleActivityResult.
 */
package tv.tok.ui.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.tok.AppGlobals;
import tv.tok.R;
import tv.tok.util.ImageMetadata;
import tv.tok.sound.SoundPlayer;
import tv.tok.sound.SoundPreloader;
import tv.tok.view.PressableFrameLayout;
import tv.tok.view.anim.FadeIn;

@SuppressLint("ViewConstructor")
class AttachmentPanel extends FrameLayout {
    /**
     * Shared handler on the main looper that ThumbnailLoader uses to post decoded bitmaps back,
     * since views may only be changed on the UI thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Callbacks to the chat screen, each made only while a listener is set. For images, width,
     * height and orientation come from ImageMetadata, and a pick whose details read as null is
     * dropped without any callback.
     */
    public interface AttachmentListener {
        void onImagePicked(Uri data, int width, int height, int orientation);
        void onSoundPicked(String path, String uri, String fileName, String mime);
        void onCloseRequested();
    }

    /**
     * Dims a PressableFrameLayout to half opacity while it is pressed; both gallery items and
     * sound items share this one instance.
     */
    private static PressableFrameLayout.PressListener PRESS_ALPHA_LISTENER = new PressableFrameLayout.PressListener() {
        @Override
        public void onPressedChanged(View parent, boolean pressed) {
            parent.setAlpha(pressed ? 0.5f : 1.0f);
        }
    };

    /**
     * Gives the plain action buttons the same dimming from raw touch events. It returns false so
     * the event is not consumed and the button's click listener still fires.
     */
    private static OnTouchListener TOUCH_ALPHA_LISTENER = new OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    v.setAlpha(1.0f);
                    break;
            }
            return false;
        }
    };

    private Activity activity;
    private AttachmentListener listener;
    /**
     * Absolute path of the file the camera app was asked to write. It is set only when a camera
     * app resolves, and it is read when result 1001 arrives so the media scanner can index that
     * file.
     */
    private String photoPath;

    private CursorLoader imageCursorLoader;
    private CursorAdapter galleryCursorAdapter;
    private ThumbnailLoader thumbnailLoader;

    public AttachmentPanel(Activity activity) {
        super(activity);

        this.activity = activity;

        this.thumbnailLoader = new ThumbnailLoader();

        // Inflating with attachToRoot true makes the layout's children children of this
        // FrameLayout, which the findViewById calls below depend on.
        LayoutInflater.from(this.activity).inflate(R.layout.toktv_view_chat_attachmentpanel, this, true);

        RecyclerView sounds = (RecyclerView) findViewById(R.id.toktv_view_chat_attachmentpanel_sounds);
        sounds.setAdapter(new SoundAdapter());
        // start in the middle of the endless list so it can be scrolled both ways
        sounds.scrollToPosition(Integer.MAX_VALUE / 2);

        // The projection is only _ID then ORIENTATION, newest first. bindView and the gallery
        // click handler read them by index 0 and 1, so the column order must not change.
        imageCursorLoader = new CursorLoader(
                this.activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.ORIENTATION},
                null, null, MediaStore.Images.Media._ID + " desc");

        // This CursorAdapter is never attached to a ListView. It only holds the cursor and
        // supplies count, newView and bindView to GalleryAdapter; the true argument asks it to
        // requery when the cursor's content changes.
        galleryCursorAdapter = new CursorAdapter(this.activity, null, true) {
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                PressableFrameLayout i = new PressableFrameLayout(
                        AttachmentPanel.this.activity, R.layout.toktv_view_chat_attachmentpanel_galleryitem);
                i.setOnPressedListener(AttachmentPanel.PRESS_ALPHA_LISTENER);
                return i;
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                // Alpha is reset and the old bitmap cleared because a recycled view may still be
                // dimmed or show another row's image until its own thumbnail arrives.
                view.setAlpha(1.0f);
                ImageView iv = (ImageView) view.findViewById(R.id.toktv_chat_attachmentpanel_galleryitem_iv);
                iv.setImageBitmap(null);
                // Reads _ID and ORIENTATION by index; the view is queued, and its image appears
                // later when the background fetch finishes.
                thumbnailLoader.loadThumbnail(iv, cursor.getLong(0), cursor.getInt(1));
            }
        };

        final GalleryAdapter galleryAdapter = new GalleryAdapter();
        ((RecyclerView) findViewById(R.id.toktv_view_chat_attachmentpanel_gallery)).setAdapter(galleryAdapter);
        // GalleryAdapter reads its count from the CursorAdapter, so cursor changes reach the
        // RecyclerView only through this observer.
        galleryCursorAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                galleryAdapter.notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                galleryAdapter.notifyDataSetChanged();
            }
        });

        View cameraAction = findViewById(R.id.toktv_view_chat_attachmentpanel_action_camera);
        cameraAction.setOnTouchListener(TOUCH_ALPHA_LISTENER);
        cameraAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AttachmentPanel.this.launchCamera();
            }
        });

        View galleryAction = findViewById(R.id.toktv_view_chat_attachmentpanel_action_gallery);
        galleryAction.setOnTouchListener(TOUCH_ALPHA_LISTENER);
        galleryAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AttachmentPanel.this.pickFromGallery();
            }
        });

        View closeAction = findViewById(R.id.toktv_view_chat_attachmentpanel_action_close);
        closeAction.setOnTouchListener(TOUCH_ALPHA_LISTENER);
        closeAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AttachmentPanel.this.close();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // loadInBackground is called directly here, so the MediaStore query runs synchronously on
        // the UI thread during attach; changeCursor closes any cursor held before.
        galleryCursorAdapter.changeCursor(imageCursorLoader.loadInBackground());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Swapping in null closes the cursor and drops the gallery count to zero, after which any
        // load still running is cancelled.
        galleryCursorAdapter.changeCursor(null);
        imageCursorLoader.cancelLoad();
    }

    public void setListener(AttachmentListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true for this panel's two request codes whatever the result code, so the caller can
     * stop dispatching; any other request code returns false and is left to the caller.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, final Intent data) {
        // 1001: camera capture request
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                // The camera writes straight to photoPath, so scanning the file adds it to
                // MediaStore and yields a content Uri. The scan callback is not on the UI thread,
                // so the metadata read and listener call are posted to the main looper.
                MediaScannerConnection.scanFile(activity, new String[] { photoPath },
                        new String[] { "image/jpeg" },
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, final Uri uri) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            ImageMetadata.ImageDetails details = ImageMetadata.readImageDetails(activity, uri);
                                            if (details != null) {
                                                listener.onImagePicked(uri,
                                                        details.width, details.height, details.orientation);
                                            }
                                        }
                                    }
                                });
                            }
                        });
            }
            return true;
        }
        // 1002: gallery pick request
        else if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                if (listener != null) {
                    // The picker returns the chosen image's Uri as the result data; a null Uri is
                    // ignored without a callback.
                    Uri uri = data.getData();
                    if (uri != null) {
                        ImageMetadata.ImageDetails details = ImageMetadata.readImageDetails(activity, uri);
                        if (details != null) {
                            listener.onImagePicked(uri,
                                    details.width, details.height, details.orientation);
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Builds a path such as Pictures/<pictureDirName>/<current millis>.jpg, creating the directory
     * when absent, and asks the camera app to write there through EXTRA_OUTPUT.
     */
    private void launchCamera() {
        File picturesDirectory = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                AppGlobals.pictureDirName);
        picturesDirectory.mkdirs();

        File pictureFile = new File(picturesDirectory, System.currentTimeMillis() + ".jpg");

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pictureFile));

        Intent chooser = Intent.createChooser(intent, activity.getString(R.string.toktv_chat_attachment_camera));

        // The check runs against the inner intent. If no app can handle it, nothing is launched
        // and photoPath keeps its earlier value.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            photoPath = pictureFile.getAbsolutePath();
            activity.startActivityForResult(chooser, 1001);
        }
    }

    /**
     * Opens the system picker for images from external storage; the chosen image comes back
     * through handleActivityResult under request 1002.
     */
    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");

        Intent chooser = Intent.createChooser(intent, activity.getString(R.string.toktv_chat_attachment_gallery));

        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(chooser, 1002);
        }
    }

    /**
     * The panel does not hide itself; it only asks the listener, and does nothing when none is
     * set.
     */
    private void close() {
        if (listener != null) {
            listener.onCloseRequested();
        }
    }

    /**
     * Bridges RecyclerView to the CursorAdapter: item count, view creation and binding are all
     * delegated to galleryCursorAdapter.
     */
    private class GalleryAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return galleryCursorAdapter.getCount();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindGalleryHolder((GalleryViewHolder)holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createGalleryHolder(parent, viewType);
        }

        public GalleryViewHolder createGalleryHolder(ViewGroup parent, int viewType) {
            return new GalleryViewHolder(galleryCursorAdapter.newView(activity, galleryCursorAdapter.getCursor(), parent));
        }

        public void bindGalleryHolder(GalleryViewHolder holder, int position) {
            // The shared cursor must be moved to the row first, because bindView reads whatever
            // row the cursor is on.
            galleryCursorAdapter.getCursor().moveToPosition(position);
            galleryCursorAdapter.bindView(holder.itemView, activity,
                    galleryCursorAdapter.getCursor());
        }
    }

    /**
     * Holds a gallery item view and turns a tap into an image pick for the row currently bound.
     */
    private class GalleryViewHolder extends RecyclerView.ViewHolder {
        private GalleryViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        Cursor cursor = galleryCursorAdapter.getCursor();
                        // getAdapterPosition gives the row the holder shows now, which may differ
                        // from the one it was created for. The _ID at index 0 builds the content
                        // Uri, so id 42 becomes EXTERNAL_CONTENT_URI followed by /42.
                        cursor.moveToPosition(getAdapterPosition());
                        Uri uri = Uri.withAppendedPath(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                String.valueOf(cursor.getLong(0)));
                        ImageMetadata.ImageDetails details = ImageMetadata.readImageDetails(activity, uri);
                        if (details != null) {
                            listener.onImagePicked(uri,
                                    details.width, details.height, details.orientation);
                        }
                    }
                }
            });
        }
    }

    /**
     * Serves the preloaded sound list repeated over and over, so the strip can be scrolled in both
     * directions.
     */
    private class SoundAdapter extends RecyclerView.Adapter {
        private final SoundPreloader.SoundEntry[] sounds;

        private SoundAdapter() {
            sounds = SoundPreloader.getSounds();
        }

        // the sounds repeat endlessly
        @Override
        public int getItemCount() {
            // With at least one sound it reports Integer.MAX_VALUE items; with a null or empty
            // list it reports none, so the modulo in bindSoundHolder never divides by zero.
            return sounds == null || sounds.length == 0 ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSoundHolder((SoundViewHolder)holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSoundHolder(parent, viewType);
        }

        public SoundViewHolder createSoundHolder(ViewGroup parent, int viewType) {
            return new SoundViewHolder();
        }

        public void bindSoundHolder(SoundViewHolder holder, int position) {
            // Maps any position onto the list: with 3 sounds, the starting position
            // Integer.MAX_VALUE / 2 = 1073741823 gives 1073741823 % 3 = 0, so the strip opens on
            // the first sound.
            holder.bindSound(sounds[position % sounds.length]);
        }
    }

    private class SoundViewHolder extends RecyclerView.ViewHolder {
        /**
         * Rebound on every bind, so the click handlers below always act on the sound the item
         * currently shows.
         */
        private SoundPreloader.SoundEntry selectedSound;
        private ImageView icon;

        private SoundViewHolder() {
            super(new PressableFrameLayout(activity, R.layout.toktv_view_chat_attachmentpanel_sounditem));
            ((PressableFrameLayout)itemView).setOnPressedListener(AttachmentPanel.PRESS_ALPHA_LISTENER);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // A tap passes the entry's fields in this order to onSoundPicked.
                        listener.onSoundPicked(selectedSound.url, selectedSound.id, selectedSound.extraOne, selectedSound.extraTwo);
                    }
                }
            });
            itemView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press previews the sound from cache instead of picking it, and
                    // returns true so no tap follows.
                    SoundPlayer.playCached(activity, 2, selectedSound.id);
                    return true;
                }
            });
            icon = (ImageView)itemView.findViewById(R.id.toktv_icon);
        }

        private void bindSound(SoundPreloader.SoundEntry sound) {
            selectedSound = sound;
            // The icon bitmap is decoded from the entry's file synchronously during bind.
            icon.setImageBitmap(BitmapFactory.decodeFile(sound.file.getAbsolutePath()));
        }
    }

    /**
     * Queues image views with their MediaStore ids and rotations, all guarded by the lock on
     * pending. At most one worker thread runs at a time; it is started on demand, drains the
     * queue, and ends after waiting one second with nothing to do.
     */
    private class ThumbnailLoader implements Runnable {
        private final List<ImageView> pending;
        private final Map<ImageView, Long> pendingIds;
        private final Map<ImageView, Integer> pendingRotations;
        private boolean loading;

        public ThumbnailLoader() {
            pending = new ArrayList<ImageView>();
            pendingIds = new HashMap<ImageView, Long>();
            pendingRotations = new HashMap<ImageView, Integer>();
            loading = false;
        }

        /**
         * Re-queueing a view moves it to the end and overwrites its id and rotation, so a recycled
         * view loads only its latest row. A new thread starts when none is running; otherwise
         * notify wakes a worker waiting for work.
         */
        public void loadThumbnail(ImageView iv, long id, int rotation) {
            synchronized (pending) {
                pending.remove(iv);
                pending.add(iv);
                pendingIds.put(iv, id);
                pendingRotations.put(iv, rotation);
                if (pending.size() > 0 && !loading) {
                    loading = true;
                    new Thread(this).start();
                }
                else {
                    pending.notify();
                }
            }
        }

        @Override
        public void run() {
            while (true) {
                final ImageView thumb;
                final long thumbId;
                final int rotation;
                synchronized (pending) {
                    // Waits up to 1000 ms for new entries. If the queue is still empty afterwards,
                    // or the wait is interrupted, the loop ends and the next loadThumbnail starts
                    // a fresh thread.
                    if (pending.size() == 0) {
                        try {
                            pending.wait(1000);
                        }
                        catch (InterruptedException e) {
                            break;
                        }
                    }
                    if (pending.size() == 0) {
                        break;
                    }
                    // The oldest view is taken, and its entries are removed from both maps so the
                    // three structures stay in step.
                    thumb = pending.remove(0);
                    thumbId = pendingIds.remove(thumb);
                    rotation = pendingRotations.remove(thumb);
                }
                // The thumbnail is fetched outside the lock, so callers can keep queueing while
                // the MediaStore query runs.
                final Bitmap thumbnail = MediaStore.Images.Thumbnails.getThumbnail(
                        activity.getContentResolver(), thumbId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (pending) {
                            // skip views that were queued again in the meantime
                            if (!pending.contains(thumb) && thumbnail != null) {
                                // The rotation from the ORIENTATION column turns the view itself,
                                // not the bitmap.
                                thumb.setRotation(rotation);
                                thumb.setImageBitmap(thumbnail);
                                FadeIn.create(thumb, 200, new AccelerateInterpolator(), null, null).start();
                            }
                        }
                    }
                });
            }
            // Clearing the flag lets loadThumbnail know it must start a new thread for later work.
            loading = false;
        }
    }
}
