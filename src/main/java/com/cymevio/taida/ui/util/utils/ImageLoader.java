package com.cymevio.taida.ui.util.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片加载: decodes image files scaled down to their ImageView on threadCount worker threads,
 * keeps the bitmaps in an LRU cache of an eighth of the heap and sets them on the main thread.
 * Pending loads run in FIFO or LIFO order (LIFO favours the rows just scrolled to).
 */
public class ImageLoader {

    public enum Type {
        FIFO, LIFO
    }

    private final LruCache<String, Bitmap> mLruCache;
    private final ExecutorService mThreadPool;
    private final LinkedList<Runnable> mTaskQueue = new LinkedList<Runnable>();
    private final Type mType;
    private final Handler mUIHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mReleased;

    public ImageLoader(int threadCount, Type type) {
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mLruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
        mThreadPool = Executors.newFixedThreadPool(threadCount);
        mType = type;
    }

    /**
     * Shows the image at path in imageView. The view is tagged with the path, so a recycled view
     * that has moved on to another path by the time its bitmap is ready is left alone.
     */
    public void loadImage(final String path, final ImageView imageView) {
        imageView.setTag(path);
        Bitmap cached = mLruCache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        final int[] size = BitmapUtil.getViewWidth(imageView);
        addTask(new Runnable() {
            @Override
            public void run() {
                if (mReleased) {
                    return;
                }
                final Bitmap bitmap = BitmapUtil.decodeSampledBitmapFromResource(path, size[0], size[1]);
                if (bitmap == null) {
                    return;
                }
                mLruCache.put(path, bitmap);
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private synchronized void addTask(Runnable task) {
        if (mReleased) {
            return;
        }
        mTaskQueue.add(task);
        // Each worker run takes whichever task the order says is next, not necessarily this one.
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Runnable next = takeTask();
                if (next != null) {
                    next.run();
                }
            }
        });
    }

    private synchronized Runnable takeTask() {
        return mType == Type.FIFO ? mTaskQueue.pollFirst() : mTaskQueue.pollLast();
    }

    /**
     * Drops the pending loads, stops the workers and frees the cached bitmaps.
     */
    public synchronized void release() {
        mReleased = true;
        mTaskQueue.clear();
        mThreadPool.shutdownNow();
        mUIHandler.removeCallbacksAndMessages(null);
        mLruCache.evictAll();
    }
}
