/*
 * Downloads the remote audio of a chat message into the file given by ChatFiles, records that
 * file's path on the audio content, and marks the message OK or ERROR. execute streams the HTTP
 * body to disk in 1024-byte chunks and maps bytes received onto the 5–95 band of the listener,
 * then sets 95 and 100. Any failure deletes the partial file. Interruption calls fail(false) and
 * rethrows; other exceptions are logged and call fail(true). onSuccess and onFailure persist the
 * result through ChatManager.
 */
package tv.tok.chat;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import tv.tok.AppGlobals;
import tv.tok.chat.Message.Content.MessageAudioContent;
import tv.tok.chat.Message.Status;
import tv.tok.net.HttpClient;
import tv.tok.net.HttpClient.RequestOptions;
import tv.tok.net.HttpClient.Response2;
import tv.tok.progress.ProgressListener;
import tv.tok.util.IoUtils;

class AudioAttachmentDownloader extends ChatTask {

	private MessageAudioContent audioContent;

	AudioAttachmentDownloader(Context context, Chat chat, Message message) {
		super(context, chat, message);
		// The cast fixes the content type at construction, so a message whose content is not audio
		// throws ClassCastException here.
		this.audioContent = (MessageAudioContent) this.message.getContent();
	}

	@Override
	protected void execute(ProgressListener listener) throws InterruptedException {
		String audioUrl = this.audioContent.getRemoteUrl();

		if (audioUrl == null) {
			// No URL to download the attachment from.
			fail(false);
			return;
		}

		File audioFile = ChatFiles.getAudioFile(this.context, this.chat);
		ProgressListener subProgress;
		InputStream inputStream = null;
		OutputStream outputStream = null;

		try {
			try {
				RequestOptions requestOptions = new RequestOptions();

				requestOptions.useCache = false;
				requestOptions.useNetwork = true;
				Response2 response = HttpClient.fetch(this.context, audioUrl, requestOptions);
				inputStream = response.getBody();
				outputStream = new FileOutputStream(audioFile);

				// When the length is unknown (0 or below), the file is still written but no
				// progress is reported inside the loop.
				int totalSize = response.getLength();
				int progress = 0;

				// Values 0–100 given to subProgress land inside the 5–95 range of the overall
				// listener.
				subProgress = listener.subProgress(5, 95);

				byte[] buffer = new byte[1024];
				int bytesRead;

				while (true) {
					bytesRead = inputStream.read(buffer);

					if (bytesRead == -1) {
						break;
					}

					// Interruption is checked once per chunk, before writing, so a cancelled
					// download stops within one buffer.
					checkInterrupted();
					outputStream.write(buffer, 0, bytesRead);
					progress += bytesRead;

					if (totalSize > 0) {
						// Example: 512 of 2048 bytes gives round(100f * 512 / 2048) = 25; float
						// arithmetic keeps 100 * progress from overflowing int on large files.
						subProgress.setProgress(Math.round(100f * progress / totalSize));
					}
				}
			} finally {
				// Both streams are closed here whether the copy finished or threw.
				IoUtils.closeInputStream(inputStream);
				IoUtils.closeOutputStream(outputStream);
			}

			listener.setProgress(95);

			checkInterrupted();

			// The path is recorded only after the whole body has been written and the streams
			// closed.
			this.audioContent.setLocalPath(audioFile.getAbsolutePath());

			listener.setProgress(100);

			checkInterrupted();
		} catch (InterruptedException ex) {
			// The finally deletes the file even if fail throws; the interrupt then reaches the
			// caller.
			try {
				fail(false);
			} finally {
				audioFile.delete();
			}

			throw ex;
		} catch (Exception ex) {
			// The incomplete file is removed, then the task goes on to complete().
			try {
				Log.e(AppGlobals.chatLogTag, "Unable to download and save audio attachment", ex);
				fail(true);
			} finally {
				audioFile.delete();
			}
		} catch (Error ex) {
			audioFile.delete();
			throw ex;
		}

		complete();
	}

	@Override
	protected void onSuccess() {
		// Status and content are saved together, so the new local path is stored along with OK.
		this.message.setStatus(Status.OK);
		ChatManager.updateMessageStatusAndContent(this.context, this.message);
	}

	@Override
	protected void onFailure() {
		this.message.setStatus(Status.ERROR);
		ChatManager.updateMessageStatus(this.context, this.message);
	}

	/**
	 * isInterrupted does not clear the thread's interrupt flag.
	 */
	private void checkInterrupted() throws InterruptedException {
		if (Thread.currentThread().isInterrupted()) {
			throw new InterruptedException();
		}
	}

}
