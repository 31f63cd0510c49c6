/*
 * Runs chat tasks one at a time, in the order they were enqueued, on a single worker thread. The
 * worker starts on demand and ends after a second with nothing to do. The queue monitor guards all
 * shared state: the queue, the worker reference, the running task and the pending interruption
 * callbacks. cancel either drops a waiting task or interrupts the running one, and the worker runs
 * the collected callbacks once that task stops.
 */
package tv.tok.chat;

import android.annotation.SuppressLint;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import tv.tok.AppGlobals;
import tv.tok.util.NamedTask;

class ChatTaskQueue {


  private static final List<ChatTask> queue = new ArrayList<ChatTask>();
  private static Thread worker;

  @SuppressLint("StaticFieldLeak")
  private static ChatTask current;
  /**
   * Callbacks that cancel registers for the running task; the worker runs them after the task
   * stops and then clears the list.
   */
  private static final List<Runnable> interruptCallbacks = new ArrayList<Runnable>();



  public static void enqueue(ChatTask task) {

    synchronized(queue) {

      queue.add(task);

      if(worker == null) {
        (worker = new Thread(new SendWorker())).start();

      } else {
        queue.notify();
      }

    }

  }



  /**
   * Returns false when the id matches neither the running task nor a queued one. A queued task is
   * removed and its callback runs at once on the caller's thread, while the running task's
   * callback runs later on the worker.
   */
  public static boolean cancel(int pendingTaskId, Runnable interruptCallback) {

    synchronized(queue) {

      if( (current != null) &&
            (current.getId() == pendingTaskId) ) {

        interruptCallbacks.add(interruptCallback);
        worker.interrupt();

        return true;

      }

      int idx = -1;

      for(int i = 0; i < queue.size(); i++) {
        if(queue.get(i).getId() == pendingTaskId) {
          idx = i;
          break;
        }
      }

      if(idx != -1) {

        queue.remove(idx);

        if(interruptCallback != null) {
          interruptCallback.run();
        }

        return true;

      }

    }

    return false;

  }



  private static class SendWorker extends NamedTask  {


    public SendWorker() {
      super(AppGlobals.appContext, "TOK.tv-ChatTaskQueue");
    }


    @Override
    public void runTask() {

      boolean interrupt;

      do {

        boolean completed;

        synchronized(queue) {

          if(queue.size() == 0) {
            try {
              // Waits up to one second; if nothing arrived, the second check below ends the
              // worker, and the next enqueue starts a new one.
              queue.wait(1000);
            } catch(InterruptedException ex) {
              worker = null;
              return;
            }
          }

          if(queue.size() == 0) {
            worker = null;
            return;
          }

          current = queue.remove(0);
          // Assumed interrupted until the task completes cleanly, so an InterruptedException ends
          // the loop and runs the callbacks.
          interrupt = true;
          completed = false;

        }

        try {
          current.execute();
          completed = true;

        } catch(InterruptedException ex) {
          // ignore on purpose (see below)

        } catch(Throwable th) {
          // ignore but log
          Log.e(AppGlobals.chatLogTag, "unexpected exception while executing chat send task", th);
          completed = true;
        }

        synchronized(queue) {

          // Thread.interrupted() also clears the flag. A task that completed but was interrupted
          // by cancel still counts as interrupted, so its callbacks run and the worker ends.
          if(!Thread.interrupted() && completed) {
            interrupt = false;
          }

          if(interrupt) {
            for(Runnable r : interruptCallbacks) {
              try {
                r.run();
              } catch(Throwable th) {
                Log.e(AppGlobals.chatLogTag, "unexpected exception while calling interruption callback of send task", th);
              }
            }
          }

          current = null;
          interruptCallbacks.clear();

          // Cleared under the lock, so an enqueue from now on starts a new worker.
          if(interrupt) {
            worker = null;
          }

        }

      } while(!interrupt);

    }


  }


}
