package tv.tok.chat;

import android.content.Context;

import tv.tok.progress.ProgressListener;
import tv.tok.progress.ProgressRegistry;

/**
 * A send or download job run by ChatTaskQueue for one message. A task ends either with
 * complete(), which calls onSuccess(), or with fail(), which calls onFailure() when asked to; only
 * the first of them counts.
 */
public abstract class ChatTask {


  protected final Context context;
  protected final Chat chat;
  protected final Message message;

  private boolean failed;
  private boolean finished;



  ChatTask(Context context, Chat chat, Message message) {
    this.context = context;
    this.chat = chat;
    this.message = message;
  }


  /**
   * The id of the message, which identifies the task in ChatTaskQueue.cancel().
   */
  int getId() {
    return message.getId();
  }


  /**
   * Runs the task, publishing its progress under "cm-" plus the message id, the key the chat
   * cells listen on.
   */
  void execute() throws InterruptedException {
    execute(ProgressRegistry.getListener("cm-" + message.getId()));
  }


  protected abstract void execute(ProgressListener listener) throws InterruptedException;


  protected abstract void onSuccess();


  protected abstract void onFailure();


  /**
   * Marks the task as failed, so a later complete() does nothing. With notify false, onFailure()
   * is not called and the message is left as it is (an interrupted task leaves it to the cancel
   * action).
   */
  protected void fail(boolean notify) {
    failed = true;
    if(notify && !finished) {
      finished = true;
      onFailure();
    }
  }


  protected void complete() {
    if(!failed && !finished) {
      finished = true;
      onSuccess();
    }
  }


}
