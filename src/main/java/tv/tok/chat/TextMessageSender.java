/*
 * Sends a text message through the XMPP client and records the outcome on the message. execute
 * registers the task with the client and unregisters it in a finally around sendText. sendText
 * sends the text to the group or to the partner's JID without resource, then blocks on a
 * BlockingResult until the callback reports. Success logs the action and analytics and calls
 * complete(); any failure, including interruption, tracks a 0 and calls fail(true).
 */
package tv.tok.chat;

import android.content.Context;
import android.util.Log;

import java.util.Date;

import tv.tok.AppGlobals;
import tv.tok.TokTvAnalyticsHelper;
import tv.tok.chat.Message.Content.TextContent;
import tv.tok.chat.Message.Status;
import tv.tok.onboarding.ActionLogger;
import tv.tok.progress.ProgressListener;
import tv.tok.user.User;
import tv.tok.util.BlockingResult;
import tv.tok.xmpp.TokTvClient;
import tv.tok.xmpp.TokTvClient.ResultCallback;

class TextMessageSender extends ChatTask {

	TextMessageSender(Context context, Chat chat, Message message) {
		super(context, chat, message);
	}

	@Override
	protected void execute(ProgressListener listener) throws InterruptedException {
		TokTvClient xmppClient = TokTvClient.getInstance();

		xmppClient.registerTask(this);

		try {
			sendText(xmppClient);
		} finally {
			xmppClient.unregisterTask(this);
		}
	}

	private void sendText(TokTvClient xmppClient) throws InterruptedException {
		boolean isGroup = Chat.Type.GROUP.equals(this.chat.getType());
		boolean isSent = false;

		try {
			final BlockingResult sendResult = new BlockingResult<>();
			// Group chats address the group id; other chats use the partner's JID without its
			// resource.
			String recipientId = (isGroup ? this.chat.getGroupId() : this.chat.getUser().getJidWithoutResource());

			xmppClient.sendText(this.message.getPid(), recipientId, isGroup,
				((TextContent) this.message.getContent()).getText(), new ResultCallback() {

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

			// A result that is not done or not successful becomes an exception carrying the
			// callback's error.
			if (!sendResult.isDone() || !sendResult.isSuccess()) {
				throw new Exception("Unable to send text message", (Throwable) sendResult.getException());
			}

			isSent = true;
		} catch (Exception ex) {
			Log.w(AppGlobals.chatLogTag, "Unable to send chat text message", ex);
		}

		String botId = null;

		if (!isGroup) {
			User botUser = this.chat.getUser();

			if (botUser.getBot()) {
				botId = botUser.getJidWithoutResource();
			}
		}

		if (isSent) {
			if (botId != null) {
				// Messages to a bot get their own action type and a bot analytics event keyed by
				// the bot's JID.
				ActionLogger.logAction(this.context, ActionLogger.Type.CHAT_TEXT_SENT_TO_BOT);
				TokTvAnalyticsHelper.trackEvent(this.context, "Bot", "Message", botId, 1L);
			} else {
				ActionLogger.logAction(this.context, ActionLogger.Type.CHAT_TEXT_SENT);
			}

			// The final value is 1 for a delivered message and 0 for a failed one.
			TokTvAnalyticsHelper.trackEvent(this.context, "Social", "Message", "Text", 1L);
			complete();
		} else {
			if (botId != null) {
				TokTvAnalyticsHelper.trackEvent(this.context, "Bot", "Message", botId, 1L);
			}

			TokTvAnalyticsHelper.trackEvent(this.context, "Social", "Message", "Text", 0L);
			fail(true);
		}
	}

	@Override
	protected void onSuccess() {
		this.message.setStatus(Status.OK);
		// The message date is replaced with the send time and persisted together with the status.
		this.message.setDate(new Date());
		ChatManager.updateMessageStatusAndTs(this.context, this.message);
	}

	@Override
	protected void onFailure() {
		this.message.setStatus(Status.ERROR);
		ChatManager.updateMessageStatus(this.context, this.message);
	}

}
