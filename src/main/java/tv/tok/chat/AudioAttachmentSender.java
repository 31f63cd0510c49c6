/*
 * Sends an audio message through the XMPP client. If the content has no remote URL yet, the local
 * file is first uploaded and the returned URL saved on the message. An audio send then blocks on a
 * BlockingResult until the client's callback answers. Progress runs 1–95 for the upload and
 * reaches 100 after the send. Interruption resets progress to 0 and propagates. Other failures are
 * logged, and the outcome goes to the action logger and analytics before complete() or fail(true).
 */
package tv.tok.chat;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;

import tv.tok.AppGlobals;
import tv.tok.TokTvAnalyticsHelper;
import tv.tok.chat.Message.Content.MessageAudioContent;
import tv.tok.chat.Message.Status;
import tv.tok.onboarding.ActionLogger;
import tv.tok.progress.ProgressListener;
import tv.tok.user.User;
import tv.tok.util.BlockingResult;
import tv.tok.util.IoUtils;
import tv.tok.xmpp.TokTvClient;
import tv.tok.xmpp.TokTvClient.ResultCallback;

class AudioAttachmentSender extends ChatTask {

	private MessageAudioContent audioContent;

	AudioAttachmentSender(Context context, Chat chat, Message message) {
		super(context, chat, message);
		this.audioContent = (MessageAudioContent) this.message.getContent();
	}

	@Override
	protected void execute(ProgressListener listener) throws InterruptedException {
		TokTvClient xmppClient = TokTvClient.getInstance();

		// The finally below pairs this with unregisterTask, so the client drops the task whether
		// sendAudio returns or throws.
		xmppClient.registerTask(this);

		try {
			sendAudio(xmppClient, listener);
		} finally {
			xmppClient.unregisterTask(this);
		}
	}

	private void sendAudio(TokTvClient xmppClient, ProgressListener listener) throws InterruptedException {
		boolean isGroup = Chat.Type.GROUP.equals(this.chat.getType());
		boolean isSent = false;

		try {
			// A message that already has a remote URL skips the upload, so a retry after a failed
			// send reuses the earlier upload.
			if (this.audioContent.getRemoteUrl() == null) {
				File audioFile = new File(this.audioContent.getLocalPath());
				FileInputStream inputStream = null;
				String audioUrl;

				try {
					inputStream = new FileInputStream(audioFile);
					listener.setProgress(1);
					// The upload reports its own 0–100 into the 1–95 band of the overall progress.
					audioUrl = AttachmentUploader.upload(inputStream, audioFile.length(), audioFile.getName(), this.audioContent.getType(), listener.subProgress(1, 95));
				} finally {
					IoUtils.closeInputStream(inputStream);
				}

				// The URL is persisted before the send, so it is kept even if the send below
				// fails.
				this.audioContent.setRemoteUrl(audioUrl);
				ChatManager.updateMessageContent(this.context, this.message);
			}

			listener.setProgress(95);

			// The callback only fills this result. After await, a result that is not done or not
			// successful becomes an exception whose cause is the callback's error, and the catch
			// below turns that into a failure.
			final BlockingResult sendResult = new BlockingResult<>();
			String recipientId = (isGroup ? this.chat.getGroupId() : this.chat.getUser().getJidWithoutResource());
			String messageId = this.message.getPid();
			String audioUrl = this.audioContent.getRemoteUrl();
			long duration = this.audioContent.getDuration();

			// The MIME type sent is fixed as audio/mp4, independent of the content type used for
			// the upload.
			xmppClient.sendAudio(messageId, recipientId, isGroup, audioUrl, "audio/mp4", duration, new ResultCallback() {

				@Override
				public void onSuccess(Object result) {
					handleSuccess((Void) result);
				}

				@Override
				public void onError(Exception error) {
					handleError(error);
				}

				public void handleSuccess(Void value) {
					sendResult.setResult(value);
				}

				public void handleError(Exception e) {
					sendResult.setException(e);
				}

			});

			sendResult.await();

			if (!sendResult.isDone() || !sendResult.isSuccess()) {
				throw new Exception("Unable to send audio attachment", (Throwable) sendResult.getException());
			}

			listener.setProgress(100);
			isSent = true;
		} catch (InterruptedException ex) {
			// Progress goes back to 0 so an interrupted send does not appear partly done.
			listener.setProgress(0);
			throw ex;
		} catch (Exception ex) {
			Log.e(AppGlobals.chatLogTag, "Unable to upload audio attachment", ex);
		}

		// botId is set only for one-to-one chats whose user is flagged as a bot; group chats never
		// take the bot branch.
		String botId = null;

		if (!isGroup) {
			User botUser = this.chat.getUser();

			if (botUser.getBot()) {
				botId = botUser.getJidWithoutResource();
			}
		}

		if (isSent) {
			if (botId != null) {
				// Audio sends are logged under the same action types as text messages.
				ActionLogger.logAction(this.context, ActionLogger.Type.CHAT_TEXT_SENT_TO_BOT);
				TokTvAnalyticsHelper.trackEvent(this.context, "Bot", "Message", botId, 1L);
			} else {
				ActionLogger.logAction(this.context, ActionLogger.Type.CHAT_TEXT_SENT);
			}

			// The final value is 1 for a delivered message and 0 for a failed one.
			TokTvAnalyticsHelper.trackEvent(this.context, "Social", "Message", "PTT", 1L);
			complete();
		} else {
			if (botId != null) {
				TokTvAnalyticsHelper.trackEvent(this.context, "Bot", "Message", botId, 1L);
			}

			TokTvAnalyticsHelper.trackEvent(this.context, "Social", "Message", "PTT", 0L);
			fail(true);
		}
	}

	@Override
	protected void onSuccess() {
		this.message.setStatus(Status.OK);
		// The date is replaced with the time of the successful send, and both status and timestamp
		// are persisted.
		this.message.setDate(new Date());
		ChatManager.updateMessageStatusAndTs(this.context, this.message);
	}

	@Override
	protected void onFailure() {
		this.message.setStatus(Status.ERROR);
		ChatManager.updateMessageStatus(this.context, this.message);
	}

}
