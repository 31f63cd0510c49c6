/*
 * Sends a sound message that refers to media that is already hosted. The icon URL, sound URL, name
 * and author go out in one XMPP call, with no upload and no progress reporting. execute registers
 * the task with the client and unregisters it in a finally. sendSound blocks on a BlockingResult
 * until the callback answers. A delivered send logs the action and analytics and calls complete();
 * anything else tracks a failure and calls fail(true).
 */
package tv.tok.chat;

import android.content.Context;
import android.util.Log;

import java.util.Date;

import tv.tok.AppGlobals;
import tv.tok.TokTvAnalyticsHelper;
import tv.tok.chat.Message.Content.SoundContent;
import tv.tok.chat.Message.Status;
import tv.tok.onboarding.ActionLogger;
import tv.tok.progress.ProgressListener;
import tv.tok.user.User;
import tv.tok.util.BlockingResult;
import tv.tok.xmpp.TokTvClient;
import tv.tok.xmpp.TokTvClient.ResultCallback;

class SoundAttachmentSender extends ChatTask {

	private SoundContent soundContent;

	SoundAttachmentSender(Context context, Chat chat, Message message) {
		super(context, chat, message);
		// The cast ties this task to sound content; any other content type throws
		// ClassCastException here.
		this.soundContent = (SoundContent) message.getContent();
	}

	@Override
	protected void execute(ProgressListener listener) throws InterruptedException {
		TokTvClient xmppClient = TokTvClient.getInstance();

		xmppClient.registerTask(this);

		try {
			sendSound(xmppClient);
		} finally {
			xmppClient.unregisterTask(this);
		}
	}

	private void sendSound(TokTvClient xmppClient) throws InterruptedException {
		boolean isGroup = Chat.Type.GROUP.equals(this.chat.getType());
		boolean isSent = false;

		try {
			// The callback only stores its outcome here; the checks after await decide success.
			final BlockingResult sendResult = new BlockingResult<>();
			String recipientId = (isGroup ? this.chat.getGroupId() : this.chat.getUser().getJidWithoutResource());

			xmppClient.sendSound(this.message.getPid(), recipientId, isGroup, this.soundContent.getIconUrl(),
				this.soundContent.getSoundUrl(), this.soundContent.getName(), this.soundContent.getAuthor(),
				new ResultCallback() {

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

			// A result that is not done or not successful is rethrown with the callback's error as
			// its cause.
			if (!sendResult.isDone() || !sendResult.isSuccess()) {
				throw new Exception("Unable to send sound attachment", (Throwable) sendResult.getException());
			}

			isSent = true;
		} catch (Exception ex) {
			Log.w(AppGlobals.chatLogTag, "Unable to send chat text message", ex);
		}

		String botId = null;

		// botId is set only when the one-to-one partner is flagged as a bot; group chats skip
		// this.
		if (!isGroup) {
			User botUser = this.chat.getUser();

			if (botUser.getBot()) {
				botId = botUser.getJidWithoutResource();
			}
		}

		if (isSent) {
			if (botId != null) {
				// Sound sends are logged under the text-sent action types.
				ActionLogger.logAction(this.context, ActionLogger.Type.CHAT_TEXT_SENT_TO_BOT);
				TokTvAnalyticsHelper.trackEvent(this.context, "Bot", "Message", botId, 1L);
			} else {
				ActionLogger.logAction(this.context, ActionLogger.Type.CHAT_TEXT_SENT);
			}

			// Value 1 records a delivered sound, and 0 below records a failure.
			TokTvAnalyticsHelper.trackEvent(this.context, "Social", "Message", "Sound", 1L);
			complete();
		} else {
			if (botId != null) {
				TokTvAnalyticsHelper.trackEvent(this.context, "Bot", "Message", botId, 1L);
			}

			TokTvAnalyticsHelper.trackEvent(this.context, "Social", "Message", "Sound", 0L);
			fail(true);
		}
	}

	@Override
	protected void onSuccess() {
		this.message.setStatus(Status.OK);
		// On success the message takes the current time as its date, persisted with the OK status.
		this.message.setDate(new Date());
		ChatManager.updateMessageStatusAndTs(this.context, this.message);
	}

	@Override
	protected void onFailure() {
		this.message.setStatus(Status.ERROR);
		ChatManager.updateMessageStatus(this.context, this.message);
	}

}
