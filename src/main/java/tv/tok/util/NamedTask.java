package tv.tok.util;

import android.content.Context;
import android.util.Log;

import tv.tok.AppGlobals;

/**
 * A Runnable for a background thread. While runTask() runs, the thread carries the task name, so
 * it can be told apart in thread dumps and logs; an exception escaping runTask() is logged with
 * that name.
 */
public abstract class NamedTask implements Runnable {

    private final String name;

    /**
     * @param context the context of the caller; it is not kept
     * @param name    thread name while the task runs, e.g. "TOK.tv-ChatTaskQueue"
     */
    public NamedTask(Context context, String name) {
        this.name = name;
    }

    public abstract void runTask();

    @Override
    public final void run() {
        Thread thread = Thread.currentThread();
        String oldName = thread.getName();
        thread.setName(name);
        try {
            runTask();
        } catch (RuntimeException ex) {
            Log.e(AppGlobals.logTag, "unhandled exception in task " + name, ex);
            throw ex;
        } finally {
            thread.setName(oldName);
        }
    }
}
