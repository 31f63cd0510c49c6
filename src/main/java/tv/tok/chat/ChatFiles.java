package tv.tok.chat;

import android.content.Context;

import java.io.File;

import tv.tok.TokTvEnvironment;

/**
 * Audio files of the chats: one directory per chat, under the app files of the current
 * environment. ChatManager deletes the directory with the chat history.
 */
public class ChatFiles {


  public static File getChatDir(Context context, Chat chat) {
    return new File(context.getFilesDir(), TokTvEnvironment.getInstance(context).getId() + "/toktv-chats/" + chat.getId());
  }


  /**
   * A new file for a downloaded audio attachment; the directory is created when missing.
   */
  public static File getAudioFile(Context context, Chat chat) {
    return newFile(context, chat, "audio-");
  }


  /**
   * A new file for a voice message about to be recorded; the directory is created when missing.
   */
  public static File createRecordingFile(Context context, Chat chat) {
    return newFile(context, chat, "rec-");
  }


  private static File newFile(Context context, Chat chat, String prefix) {
    File dir = getChatDir(context, chat);
    if(!dir.exists()) {
      dir.mkdirs();
    }
    // Tasks and recordings of one chat never run at the same time, so the time keeps names apart.
    return new File(dir, prefix + System.currentTimeMillis() + ".m4a");
  }


}
