package tv.tok.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.tok.AppGlobals;
import tv.tok.util.IoUtils;

/**
 * Fetches bitmaps via HTTP, optionally downsampled to a maximum width and height.
 *
 * <p>
 * All HTTP requests are delivered to the {@link HttpClient} utility class. A request is first tried
 * without network access (HTTP cache only) and, if that fails, again with network access.
 * </p>
 *
 * <p>
 * This class caches bitmaps in memory and reference counts them so that loading the same bitmap twice will
 * result in only a single (shared) Bitmap in memory. Callers hand a bitmap back with
 * {@link #release(Bitmap) release(...)}; bitmaps that are no longer referenced are recycled and removed
 * from the cache a short time later.
 * </p>
 *
 * <p>
 * A pending request returned by {@link #load(Context, String, int, int, BitmapListener) load(...)} can be
 * {@code cancel()}'d to remove it from the internal load queue.
 * </p>
 *
 * <p>
 * <b>NOTE:</b> All callback functions are posted to a handler created on the thread that first loads this class.
 * </p>
 */
public class HttpBitmapLoader {

	/** Log Tag */
	private static final String TAG = AppGlobals.logTag + ".HttpBitmapLoader";

	/** The handler that listener callbacks are posted to */
	private static final Handler mainHandler = new Handler();

	/** A list of load requests that have yet to be handled */
	private static final List<LoadRequest> pendingLoads = new ArrayList<>();
	/** The loading threads */
	private static final LoadingThread loadingThreads[] = new LoadingThread[2];

	/** A list of requests that could not be served without network access */
	private static final List<LoadRequest> pendingDownloads = new ArrayList<>();
	/** The threads that load bitmaps with network access */
	private static final DeliveryThread deliveryThreads[] = new DeliveryThread[3];

	/** Map of loaded bitmaps (strong references) */
	private static final Map<String, CacheEntry> memoryCache = new HashMap<>();
	/** Thread that cleans up bitmaps in the memoryCache */
	private static Thread cleanerThread;
	/** Workers don't start new loads before this time (elapsed realtime), 0 if not set */
	private static long rateLimitUntil;

	/**
	 * Loads a {@code Bitmap} asynchronously.
	 *
	 * <p>
	 * This method will immediately check if a {@code Bitmap} is loaded in memory cache
	 * and, if so, delivers it to the listener right away. Otherwise, it's scheduled
	 * for background download, bitmap sampling, and finally delivered to the listener.
	 * </p>
	 *
	 * <p>
	 * Requests that are scheduled for background download have a cancellable {@code BitmapRequest}
	 * associated with them.
	 * </p>
	 *
	 * @param context the context of the caller
	 * @param url the URL of the bitmap
	 * @param maxWidth the maximum allowed width
	 * @param maxHeight the maximum allowed height
	 * @param listener the listener to receive the bitmap
	 * @return the pending request, or {@code null} if the bitmap came from the cache
	 */
	public static BitmapRequest load(Context context, String url, int maxWidth, int maxHeight, BitmapListener listener) {

		/*
		 * Attempt to load the bitmap out of our cache.
		 */
		Bitmap bitmap = null;
		// The key includes the size limits, so one URL loaded at two sizes gives two separate
		// cache entries.
		synchronized (memoryCache) {
			CacheEntry entry = memoryCache.get(buildCacheKey(url, maxWidth, maxHeight));
			if (entry != null) {
				// The reference is taken inside the lock, so the cleaner, which only recycles
				// entries at zero, cannot recycle this bitmap after it is returned. This also
				// revives an entry that was released and is waiting to expire.
				entry.refCount++;
				bitmap = entry.bitmap;
			}
		}

		/*
		 * Does the caller already have the loaded bitmap? This will be the case if the bitmap
		 * is currently in our cache.
		 */
		if (bitmap != null) {
			// A cache hit calls the listener at once on the caller's thread, not through
			// mainHandler, and returns no handle to cancel.
			listener.onLoaded(url, bitmap);
			return null;
		}

		/*
		 * Queue-up the HTTP download/load, this'll cause the bitmap to get delivered to the
		 * caller.
		 */
		return startLoad(context, url, maxWidth, maxHeight, listener);

	}

	/**
	 * @param bitmap allows the caller to release a previously loaded bitmap.
	 */
	public static void release(Bitmap bitmap) {
		synchronized (memoryCache) {
			// Entries are matched by bitmap identity. A bitmap that is not in the cache is
			// ignored.
			for (Map.Entry<String, CacheEntry> e : memoryCache.entrySet()) {
				CacheEntry entry = e.getValue();
				if (entry.bitmap == bitmap) {
					// An extra release of an entry already at zero does nothing, so the count
					// never goes negative.
					if (entry.refCount > 0) {
						if (--entry.refCount == 0) {
							// This gives a grace period of 2500 ms. The cleaner also sleeps 2500
							// ms between passes, so an unreferenced bitmap is recycled roughly 2.5
							// to 5 s after its last release, unless load() takes it again first.
							entry.expiresAt = SystemClock.elapsedRealtime() + 2500;
							// Only one cleaner runs at a time. It clears this field when it stops,
							// and the next release to zero starts a new one.
							if (cleanerThread == null) {
								cleanerThread = new CacheCleanerThread();
								cleanerThread.start();
							}
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * Queues the new bitmap request for downloading/loading, returning a
	 * cancellable.
	 *
	 * @param url url of the bitmap
	 * @param maxWidth the maximum bitmap width
	 * @param listener the listener to receive events and eventually the bitmap
	 */
	private static BitmapRequest startLoad(Context context, String url, int maxWidth, int maxHeight, BitmapListener listener) {
		/*
		 * Allocate a new BitmapRequest. If a request for the same URL is already queued,
		 * join it.
		 */
		BitmapRequest r;
		synchronized (pendingLoads) {
			for (LoadRequest c : pendingLoads) {
				// Requests are joined by URL alone, so a joined caller receives the bitmap decoded
				// with the first request's size limits.
				if (url.equals(c.url)) {
					/*
					 * Add the request as a sibling, increment the refCount, everything's alright.
					 */
					r = new BitmapRequest(c, listener);
					c.refCount++;
					c.callbacks.add(r);
					c.listeners.add(listener);
					return r;
				}
			}

			/*
			 * Create the load request and the caller's handle to it
			 */
			LoadRequest q = new LoadRequest();
			r = new BitmapRequest(q, listener);

			/*
			 * Fill in the load request, add it to the pending loads queue and prime the loading threads.
			 */
			q.context = context;
			q.url = url;
			q.maxWidth = maxWidth;
			q.maxHeight = maxHeight;
			q.callbacks = new ArrayList<>();
			q.listeners = new ArrayList<>();
			q.refCount = 1;
			q.callbacks.add(r);
			q.listeners.add(listener);
			// cancel() uses this to find the queue it must lock and remove the request from.
			q.owningQueue = pendingLoads;
			q.running = false;
			q.worker = null;
			q.failures = 0;
			pendingLoads.add(q);
			// This wakes idle workers blocked in queue.wait().
			pendingLoads.notifyAll();
			// Each call starts at most one new thread, and only in an empty slot, so there are
			// never more than two loading threads. A thread empties its slot when it exits.
			for (int i = 0; i < loadingThreads.length; i++) {
				if (loadingThreads[i] == null) {
					loadingThreads[i] = new LoadingThread(i);
					loadingThreads[i].start();
					break;
				}
			}
		}

		return r;
	}

	/**
	 * Queues a request that could not be served without network access, so that it's loaded
	 * again with network access by a delivery thread.
	 *
	 * @param url the url of the bitmap
	 * @param maxWidth the max width the bitmap can be
	 * @param callbacks the requests to bitmap downloads
	 * @param listeners the listeners to the requests
	 */
	private static void queueDownload(final Context context, final String url, final int maxWidth,
	                                  final int maxHeight, final List<BitmapRequest> callbacks,
	                                  final List<BitmapListener> listeners) {

		/*
		 * If the request is currently pending, or in-progress, join.
		 */
		synchronized (pendingDownloads) {
			// Joining merges all of the incoming handles and listeners into the queued request.
			for (LoadRequest request: pendingDownloads) {
				if (url.equals(request.url)) {
					request.refCount += callbacks.size();
					request.callbacks.addAll(callbacks);
					request.listeners.addAll(listeners);
					for (BitmapRequest b : callbacks) {
						b.request = request;
					}
					return;
				}
			}

			/*
			 * Setup the request, start a delivery thread.
			 */
			LoadRequest q = new LoadRequest();
			q.context = context;
			q.url = url;
			q.maxWidth = maxWidth;
			q.maxHeight = maxHeight;
			q.callbacks = new ArrayList<>();
			q.listeners = new ArrayList<>();
			q.refCount = callbacks.size();
			q.callbacks.addAll(callbacks);
			q.listeners.addAll(listeners);
			for (BitmapRequest b : callbacks) {
				b.request = q;
			}
			q.owningQueue = pendingDownloads;
			q.running = false;
			q.worker = null;
			q.failures = 0;
			pendingDownloads.add(q);
			pendingDownloads.notifyAll();
			for (int i = 0; i < deliveryThreads.length; i++) {
				if (deliveryThreads[i] == null) {
					deliveryThreads[i] = new DeliveryThread(i);
					deliveryThreads[i].start();
					break;
				}
			}
		}

	}

	/**
	 * Builds a cache key by coalescing all of the input variables
	 * into a query string.
	 *
	 * @param url the URL of the bitmap
	 * @param maxWidth the maximum width requested
	 * @param maxHeight the maximum height requested
	 * @return the cache key
	 */
	private static String buildCacheKey(String url, int maxWidth, int maxHeight) {
		String params;
		try {
			params = "url=" + URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			params = "url=" + url;
		}
		// Limits of zero or less are left out, so 0 and -1 both mean "no limit" and share a key.
		if (maxWidth > 0) {
			params += "&mw=" + maxWidth;
		}
		if (maxHeight > 0) {
			params += "&mh=" + maxHeight;
		}
		return params;
	}

	/**
	 * Creates <em>a new</em> bitmap, adds it to the cache, and returns its cache entry. If the
	 * bitmap wasn't downloaded due to a variety of network related problems, or it fails to
	 * decode, {@code null} is returned.
	 *
	 * @param context the calling context
	 * @param url the URL of the bitmap
	 * @param maxWidth the width allowed for the bitmap
	 * @param maxHeight the height allowed for the bitmap
	 * @param networkOk whether the network may be used, otherwise only the HTTP cache is used
	 * @return a reference counted cache entry holding the bitmap
	 */
	private static CacheEntry decodeBitmap(Context context, String url, int maxWidth, int maxHeight,
	                                           boolean networkOk)
			throws InterruptedException, OutOfMemoryError {

		/*
		 * Build the HTTP request, we'll piggy-back off of HTTP caching to cache the bitmap
		 */
		HttpClient.RequestOptions requestOptions = new HttpClient.RequestOptions();
		requestOptions.useCache = true;
		requestOptions.useNetwork = networkOk;
		// These values use int arithmetic: one day is 86,400,000 ms and 15 days is 1,296,000,000
		// ms. A value of 25 days or more would overflow an int.
		requestOptions.maxAgeMillis = 1000 * 60 * 60 * 24;
		requestOptions.maxStaleMillis = 1000 * 60 * 60 * 24 * 15;

		/*
		 * Download the image, returning null if the download fails
		 */
		Bitmap bitmap;
		InputStream input = null;
		try {
			HttpClient.Response2 response = HttpClient.fetch(context, url, requestOptions);
			input = response.getBody();
			if (input == null) {
				return null;
			}

			/*
			 * If the caller only wants a bitmap that fits within a specific parameter, then make two passes
			 * over the bitmap, one for measuring width/height and another for sampling/creating the bitmap.
			 */
			if (maxWidth > 0 || maxHeight > 0) {

				/*
				 * Measure the width and height of the image returned from the server
				 */
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// With inJustDecodeBounds set, only the dimensions are read. This uses up the
				// stream, so the body is fetched a second time below for the real decode.
				BitmapFactory.decodeStream(input, null, options);
				input.close();

				/*
				 * Give up if the bounds couldn't be decoded
				 */
				if (options.outWidth != -1 && options.outHeight != -1) {
					int bmWidth = options.outWidth;
					int bmHeight = options.outHeight;
					int resizeType = 1;

					// The sample size doubles until both dimensions fit. For example, 1000x600
					// with a max width of 300 goes to 500x300 and then 250x150, giving
					// inSampleSize 4. A limit of 0 leaves that dimension unbounded.
					while ((maxWidth > 0 && bmWidth > maxWidth)
							|| (maxHeight > 0 && bmHeight > maxHeight)) {
						resizeType = (resizeType * 2);
						bmWidth /= 2;
						bmHeight /= 2;
					}

					options.inSampleSize = resizeType;
					options.inJustDecodeBounds = false;
					// This second fetch uses the same options, so it is normally served from the
					// HTTP cache that the first fetch filled. The finally block closes this
					// stream.
					input = HttpClient.fetch(context, url, requestOptions).getBody();
					bitmap = BitmapFactory.decodeStream(input, null, options);
				}
				else {
					return null;
				}
			}
			else {
				/*
				 * Decode the original-sized bitmap, the caller obviously wants it not-sampled
				 */
				bitmap = BitmapFactory.decodeStream(input);
			}

		} catch (InterruptedException e) {
			throw e;
		} catch (Exception e) {
			Log.w(TAG, "unable to download bitmap " + url, e);
			return null;
		}
		finally {
			IoUtils.closeInputStream(input);
		}


		CacheEntry entry = null;
		if (bitmap != null) {
			/*
			 * Add the bitmap to cache if it's non-null, with one reference held. It's recycled
			 * once all references have been released and it has stayed unreferenced for a while.
			 */
			synchronized (memoryCache) {
				// The entry starts with one reference. The worker later adjusts that count to one
				// per listener. A put replaces any earlier entry under the same key.
				entry = new CacheEntry();
				entry.bitmap = bitmap;
				entry.refCount = 1;
				memoryCache.put(buildCacheKey(url, maxWidth, maxHeight), entry);
			}
		}

		/*
		 * Return the entry, callbacks will be instantiated with it.
		 */
		return entry;
	}

	/** Thread that loads bitmaps with network access, reporting failures to the listeners */
	private static class DeliveryThread extends WorkerThread {
		private DeliveryThread(int threadIndex) {
			// The flag stored as cacheable becomes networkOk in decodeBitmap, so delivery threads
			// may use the network.
			super(threadIndex, true, pendingDownloads, deliveryThreads);
		}

		@Override
		protected void handleRequest(final LoadRequest loadRequest) {

			/*
			 * The bitmap couldn't be loaded, tell every listener.
			 */
			for (final BitmapListener listener: loadRequest.listeners) {
				// Each listener is called in its own catch, so one throwing listener does not stop
				// the others or crash the main thread.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							// This is reached only when decodeBitmap returned null with the
							// network allowed, after the cache-only attempt had already failed.
							listener.onFailed(loadRequest.url);
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
				});
			}

		}
	}

	/** Represents the thread that loads bitmaps from the HTTP cache without network access */
	private static class LoadingThread extends WorkerThread {
		private LoadingThread(int threadIndex) {
			super(threadIndex, false, pendingLoads, loadingThreads);
		}

		@Override
		protected void handleRequest(LoadRequest loadRequest) {

			/*
			 * Not available without network access: hand the request over to the
			 * download queue.
			 */
			queueDownload(loadRequest.context, loadRequest.url, loadRequest.maxWidth,
						loadRequest.maxHeight,
						loadRequest.callbacks, loadRequest.listeners);

		}

	}

	/** Represents a generic worker thread, which works on a {@code LoadRequest} queue */
	private static abstract class WorkerThread extends Thread {

		private final int threadIndex;
		private final boolean cacheable;
		private final List<LoadRequest> queue;
		private final Thread threadPool[];

		private WorkerThread(int threadIndex, boolean cacheable, List<LoadRequest> queue, Thread threadPool[]) {
			this.threadIndex = threadIndex;
			this.cacheable = cacheable;
			this.queue = queue;
			this.threadPool = threadPool;
		}

		protected abstract void handleRequest(LoadRequest loadRequest);

		@Override
		public final void run() {

			while (true) {

				/*
				 * After running out of memory, no new loads may commence for some amount of
				 * time (enforced by the global 'rate limiter'). Only sleep if more than
				 * 100ms remain.
				 */
				if (rateLimitUntil > 0) {
					// For example, after an out-of-memory error the deadline is now+5000, and
					// every worker that sees it sleeps for the time left. The first worker to
					// finish the check clears the deadline.
					long remaining = rateLimitUntil - SystemClock.elapsedRealtime();
					if (remaining > 100) {
						try {
							Thread.sleep(remaining);
						} catch (InterruptedException e) {
							/* ignored */
						}
					}
					rateLimitUntil = 0;
				}

				/*
				 * Claim the next request that no other worker is running.
				 */
				LoadRequest c = null;
				// A request is claimed under both the queue lock and its own lock. The running
				// flag keeps a second worker from taking the same request.
				synchronized (queue) {
					for (LoadRequest r : queue) {
						synchronized (r) {
							if (!r.running) {
								r.running = true;
								r.worker = this;
								c = r;
								break;
							}
						}
					}

					/*
					 * Empty request queue, wait for new requests; an interrupt ends the thread
					 */
					if (c == null) {
						try {
							// The wait times out after 5 s. A timeout or a notifyAll leads to
							// another scan, and only an interrupt ends the thread.
							queue.wait(5000);
						} catch (InterruptedException e) {
							break;
						}

						/*
						 * Look again after waiting.
						 */
						for (LoadRequest r : queue) {
							synchronized (r) {
								if (!r.running) {
									r.running = true;
									r.worker = this;
									c = r;
									break;
								}
							}
						}

						if (c == null) {
							continue;
						}
					}
				}

				boolean terminate = false;
				boolean notYetComplete = false;
				CacheEntry entry = null;

				try {

					// Loading threads pass false here, so they read from the HTTP cache only.
					entry = decodeBitmap(c.context, c.url, c.maxWidth, c.maxHeight, cacheable);

				} catch (InterruptedException e) {
					/*
					 * Thread interrupted, possibly by a cancel: simply forget the work item
					 * we just grabbed.
					 */
					notYetComplete = true;
				} catch (OutOfMemoryError e) {
					/*
					 * Log the situation, try again later.
					 */
					Log.w(TAG, getClass().getName() + " -> out of memory: " + c.url, e);
					// After its first and second out-of-memory failure, a request is put back at
					// the tail of the queue. The third failure removes it.
					if (++c.failures < 3) {
						/*
						 * Put it back on the queue so we can re-process it.
						 */
						terminate = true;
						notYetComplete = true;
					}
					/*
					 * Pause all workers for a while.
					 */
					if (rateLimitUntil == 0) {
						// Only the first error sets the deadline, so repeated errors do not push
						// it further out.
						rateLimitUntil = SystemClock.elapsedRealtime() + 5000;
					}
				} finally {
					// The request always leaves the queue here. When owningQueue is null, cancel()
					// has no effect.
					synchronized (queue) {
						synchronized (c) {
							c.running = false;
							c.worker = null;
							queue.remove(c);
							if (terminate) {
								queue.add(c);
							}
							else {
								c.owningQueue = null;
							}
						}
					}
				}

				/*
				 * handle the request. We're almost done
				 */
				if (!notYetComplete && !interrupted()) {
					if (entry != null) {
						final String url = c.url;
						int count = c.listeners.size();

						/*
						 * There's some listeners to the request, share the CacheEntry.
						 */
						if (count > 0) {

							/*
							 * One reference per listener.
							 */
							synchronized (memoryCache) {
								entry.refCount += count - 1;
							}
							for (final BitmapListener l : c.listeners) {
								final CacheEntry e = entry;
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										try {
											l.onLoaded(url, e.bitmap);
										} catch (Throwable t) {
											t.printStackTrace();
										}
									}
								});
							}

						}

						/*
						 * No listeners left: drop the reference taken by decodeBitmap.
						 */
						else {
							// Every caller has cancelled, so the reference from decodeBitmap is
							// released and the bitmap expires after the grace period.
							release(entry.bitmap);
						}

					} else {
						handleRequest(c);
					}
				} else if (entry != null) {
					release(entry.bitmap);
				}
			}

			/*
			 * Everything is complete, unregister ourself from the thread pool.
			 */
			threadPool[threadIndex] = null;

		}

	}

	/**
	 * Bitmap callback
	 */
	public interface BitmapListener {

		void onLoaded(String url, Bitmap bitmap);

		void onFailed(String url);

	}

	private static class CacheCleanerThread extends Thread {
		@Override
		public void run() {
			// This counts consecutive passes that found nothing to clean. Three such passes, about
			// 7.5 s, stop the thread.
			int others = 0;
			while (true)
				try {

					Thread.sleep(2500);
					long now = SystemClock.elapsedRealtime();
					synchronized (memoryCache) {
						List<String> toClean = new ArrayList<>();
						for (Map.Entry<String, CacheEntry> e : memoryCache.entrySet()) {
							CacheEntry entry = e.getValue();
							// Entries that load() has taken again have a count above zero and are
							// skipped even if their expiry has passed.
							if (entry.refCount == 0 && entry.expiresAt <= now) {
									toClean.add(e.getKey());
							}
						}
						if (toClean.size() == 0) {
							/* stop after three rounds with nothing to clean */
							others += 1;
							if (others == 3) {
								break;
							}
						}
						else {
							others = 0;
							for (String url : toClean) {
								CacheEntry entry = memoryCache.remove(url);
								entry.bitmap.recycle();
								entry.bitmap = null;
							}
						}
					}

				} catch (InterruptedException e) {
					break;
				}

			// Clearing the field lets the next release to zero start a new cleaner.
			cleanerThread = null;

		}
	}

	/** Represents a {@code Bitmap} in memory */
	private static class CacheEntry {
		/** The bitmap that is passed to the listeners */
		private Bitmap bitmap;
		/** The reference count for {@code bitmap} */
		private int refCount;
		/** If {@code refCount} is 0, then this is the time after which the entry is removed from the cache */
		private long expiresAt;
	}

	/** Represents a load request for a bitmap */
	private static class LoadRequest {
		/** The context of the caller */
		private Context context;
		/** The URL of the bitmap */
		private String url;
		/** The maximum width queried by the caller */
		private int maxWidth;
		/** The maximum height queried by the caller */
		private int maxHeight;
		/** The callers' handles to this request */
		private List<BitmapRequest> callbacks;
		/** The listeners waiting for this request */
		private List<BitmapListener> listeners;
		/** Reference count for the requests, a running request is interrupted when this hits 0 */
		private volatile int refCount;
		/** The queue currently holding this request, null once it has been handled */
		private volatile List<LoadRequest> owningQueue;
		/** The number of failures encountered while attempting to load (memory) */
		private volatile int failures;

		/** True while this load request is currently running */
		private volatile boolean running = false;
		/** The worker thread currently loading this request */
		private volatile Thread worker = null;
	}

	/** A single callback to a BitmapLoader request */
	public static class BitmapRequest {
		private volatile LoadRequest request;
		private final BitmapListener listener;
		private boolean cancelled;

		private BitmapRequest(LoadRequest q, BitmapListener l) {
			request = q;
			listener = l;
			cancelled = false;
		}

		/**
		 * Cancelling a second time is a no-op. Once a worker has finished the request, owningQueue
		 * is null and nothing changes here, and callbacks that were already posted still run.
		 */
		public synchronized void cancel() {
			if (!cancelled) {
				cancelled = true;
				LoadRequest request = this.request;
				List<LoadRequest> queue = request.owningQueue;
				if (queue != null) {
					synchronized (queue) {
						synchronized (request) {
							if (request.owningQueue == queue) {
								request.callbacks.remove(this);
								request.listeners.remove(listener);
								request.refCount -= 1;
								// The worker is interrupted only when the last handle cancels while it
								// is loading. decodeBitmap then throws InterruptedException and the
								// worker drops the request.
								if (request.refCount == 0) {
									queue.remove(request);
									if (request.running) {
										request.worker.interrupt();
									}
								}
							}
						}
					}
				}
			}
		}
	}

}
