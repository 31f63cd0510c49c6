/*
 * Runs a queue of HTTP downloads. enqueueDownload adds a task to pendingTasks under lock and
 * starts a dispatcher if none is running. The dispatcher gives each task to an idle worker or a
 * new one, keeping at most four busy as counted by activeCount. Each worker streams the response
 * to a file, posts success, error or cancellation to the main thread, then frees its slot and
 * wakes the dispatcher. After nothing has been pending or active for three seconds since the last
 * enqueue, the dispatcher stops every worker and clears downloadThread, so the next enqueue starts
 * a new dispatcher.
 */
package tv.tok.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import tv.tok.progress.ProgressListener;
import tv.tok.util.IoUtils;
import tv.tok.util.NamedTask;

/**
 * HttpDownloader provides an HTTP download queue for applications. The downloader
 * downloads files on up to four worker threads, using the {@link tv.tok.net.HttpClient HttpClient}
 * {@code fetch} utility function. Callers may monitor progress/errors/completion by
 * attaching their own listeners.
 */
public class HttpDownloader {

	/**
	 * Bound to the main looper, so callbacks run on the main thread whatever thread enqueued or
	 * finished the download.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Guards pendingTasks, workers, activeCount, lastActivity and downloadThread, and is the
	 * monitor that workers and enqueues use to wake the dispatcher.
	 */
	private static final Object lock = new Object();
	private static Thread downloadThread;
	/**
	 * Elapsed realtime of the last enqueue; the dispatcher may exit only when at least 3000 ms
	 * have passed since then.
	 */
	private static long lastActivity;
	private static final List<DownloadTask> pendingTasks = new ArrayList<>();
	private static final List<DownloadThread> workers = new ArrayList<>();
	/**
	 * Incremented by the dispatcher before it hands out a task and decremented by the worker when
	 * that task ends, so it never exceeds four.
	 */
	private static int activeCount;

	public interface DownloadHandle {}

	/** Represents a download callback */
	public interface DownloadListener2 {
		/** http download failed, on main thread */
		void onError(Exception e);
		/** http download complete, on main thread */
		void onComplete(String url, File savedAs);
		/** download was cancelled, on main thread */
		void onCancelled();
	}

	/** Represents a download task */
	private static class DownloadTask {
		Context context;
		String url;
		File file;
		ProgressListener progress;
		DownloadListener2 callback;
	}

	/** Single download thread */
	private static class DownloadThread extends Thread {
		/**
		 * Null means idle; the dispatcher looks for a worker with a null task to reuse.
		 */
		private DownloadTask task;
		private boolean cancelled;
		private boolean stopped;
		private DownloadThread() {
			cancelled = false;
			stopped = false;
		}

		@Override
		public void run() {
			while (!stopped) {
				// Clears any interrupt left over from earlier work so it doesn't abort the wait or
				// I/O that follows.
				Thread.interrupted();
				synchronized (this) {
					if (task == null) {
						try {
							// Woken by the dispatcher's notify after it assigns a task, or by an
							// interrupt when stopping; the check below handles a wake-up with no
							// task, after which the loop rechecks stopped.
							wait();
						} catch (InterruptedException e) {
							/* ignored */
						}
					}
					if (task == null) {
						continue;
					}
				}
				File out = null;
				Exception error = null;
				try {
					if (task.file != null) {
						File tmpDir = task.file.getParentFile();
						tmpDir.mkdirs();
						// Written beside the target so the finished file can be renamed into
						// place; the clock and thread id keep two workers in one directory from
						// using the same name.
						out = new File(tmpDir, System.currentTimeMillis() + "-" + Thread.currentThread().getId());
					}
					else {
						// With no target file, the temp file itself is what the listener receives.
						out = File.createTempFile("download-", "");
					}
					HttpClient.RequestOptions options =
							new HttpClient.RequestOptions();
					options.useCache = false;
					options.useNetwork = true;
					HttpClient.Response2 response = HttpClient.fetch(task.context, task.url, options,
							(task.progress != null) ? task.progress.subProgress(0, 99) : null);
					InputStream is = null;
					FileOutputStream fos = null;
					try {
						is = response.getBody();
						fos = new FileOutputStream(out);
						IoUtils.copyStream(is, fos);
					} finally {
						IoUtils.closeInputStream(is);
						IoUtils.closeOutputStream(fos);
					}
					if (task.file != null && !out.renameTo(task.file)) {
						throw new IOException("unable to rename file " + out.getAbsolutePath() +
								" to " + task.file.getAbsolutePath());
					}
					// The fetch reports 0 to 99, so 100 is reached only once the file is complete
					// and renamed.
					if (task.progress != null) {
						task.progress.setProgress(100);
					}
				} catch (Exception e) {
					error = e;
				} finally {
					// Under lock so the dispatcher sees the cleared task and lower activeCount
					// together.
					synchronized (lock) {
						if (cancelled) {
							notifyCancelled(task);
							if (out != null) {
								out.delete();
							}
						}
						else if (error != null) {
							notifyFailure(task, error);
							if (out != null) {
								out.delete();
							}
						}
						else {
							notifySuccess(task, (task.file != null) ? task.file : out);
						}
						task = null;
						activeCount--;
						// Wakes the dispatcher, which may be waiting because four downloads were
						// active.
						lock.notify();
					}
				}
			}
		}
	}

	/** Worker task for managing available downloads and worker threads */
	private static class DispatcherThread extends NamedTask {
		private DispatcherThread(Context context, String name) {
			super(context, name);
		}
		@Override
		public void runTask() {
			synchronized (lock) {
				while (true) {
					if (activeCount == 4 || pendingTasks.size() == 0) {
						try {
							// Waiting releases lock so enqueues and finishing workers can proceed;
							// the one second timeout lets the idle check run again.
							lock.wait(1000);
						} catch (InterruptedException e) {
							break;
						}
					}
					if (activeCount == 4) {
						continue;
					}
					if (pendingTasks.size() == 0) {
						// With activeCount 0 and the last enqueue 1000 ms ago the loop continues;
						// once 3000 ms have passed it breaks and shuts down.
						if (activeCount != 0 || (SystemClock.elapsedRealtime() - lastActivity) < 3000) {
							continue;
						}
						else {
							break;
						}
					}
					activeCount++;
					DownloadThread availThread = null;
					for (DownloadThread thread : workers) {
						if (thread.task == null) {
							availThread = thread;
							break;
						}
					}
					if (availThread == null) {
						DownloadThread thread = new DownloadThread();
						thread.task = pendingTasks.remove(0);
						thread.cancelled = false;
						workers.add(thread);
						thread.start();
					}
					else {
						synchronized (availThread) {
							availThread.task = pendingTasks.remove(0);
							availThread.cancelled = false;
							availThread.notify();
						}
					}
				}
				while (workers.size() > 0) {
					DownloadThread thread = workers.remove(0);
					// stopped is set before the interrupt, so a worker woken from wait with no
					// task leaves its loop.
					thread.stopped = true;
					thread.interrupt();
				}
				// Cleared while still holding lock, so a later enqueue starts a new dispatcher
				// rather than notifying this one.
				downloadThread = null;
			}
		}
	}

	/**
	 * Starts the download of a web resource to a listener. The callback
	 * will be called on the main thread.
	 *
	 * @param context the context
	 * @param url the url of the resource
	 */
	public static DownloadHandle download(@NonNull Context context, @NonNull String url, DownloadListener2 listener) {
		return enqueueDownload(context, url, null, null, listener);
	}

	public static DownloadHandle downloadToFile(@NonNull Context context, @NonNull String url, File file,
	                                            DownloadListener2 listener) {
		return enqueueDownload(context, url, file, null, listener);
	}

	public static DownloadHandle enqueueDownload(Context context, String url, File file,
	                              ProgressListener progress, DownloadListener2 callback) {
		synchronized (lock) {
			final DownloadTask task = new DownloadTask();
			task.context = context;
			task.url = url;
			task.file = file;
			task.progress = progress;
			task.callback = callback;
			DownloadHandle handle = new DownloadHandle() {};
			pendingTasks.add(task);
			lastActivity = SystemClock.elapsedRealtime();
			if (downloadThread == null) {
				downloadThread = new Thread(new DispatcherThread(context, "TOK.tv-HttpDownloader"));
				downloadThread.start();
			}
			else {
				lock.notify();
			}
			return handle;
		}
	}

	/** Posts the completed download to the listener on the main thread */
	private static void notifySuccess(DownloadTask task, final File file) {
		if (task.callback != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					task.callback.onComplete(task.url, file);
				}
			});
		}
	}
	/** Posts the download error to the listener on the main thread */
	private static void notifyFailure(DownloadTask task, final Exception e) {
		if (task.callback != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					task.callback.onError(e);
				}
			});
		}
	}

	private static void notifyCancelled(DownloadTask task) {
		if (task.callback != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					task.callback.onCancelled();
				}
			});
		}
	}

}
