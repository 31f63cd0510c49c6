/*
 * Sends a picture message through the XMPP client. When no remote URL exists, the local image is
 * loaded, scaled to fit within 600 pixels, rotated, JPEG-encoded and uploaded as bytes. The URL
 * and final size are saved on the message before the send. The send carries the URL, remote size
 * and thumbnail, and blocks on a BlockingResult until the client's callback answers. The task is
 * registered with the client only while execute runs. The outcome goes to the action logger and
 * analytics and ends in complete() or fail(true); interruption resets progress to 0 and rethrows.
 */
package tv.tok.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.Date;

import tv.tok.AppGlobals;
import tv.tok.TokTvAnalyticsHelper;
import tv.tok.chat.Message.Content.PictureContent;
import tv.tok.chat.Message.Status;
import tv.tok.onboarding.ActionLogger;
import tv.tok.progress.ProgressListener;
import tv.tok.user.User;
import tv.tok.util.BitmapUtils;
import tv.tok.util.BlockingResult;
import tv.tok.xmpp.TokTvClient;
import tv.tok.xmpp.TokTvClient.ResultCallback;

class PictureAttachmentSender extends ChatTask {

	private PictureContent pictureContent;

	PictureAttachmentSender(Context context, Chat chat, Message message) {
		super(context, chat, message);
		this.pictureContent = (PictureContent) this.message.getContent();
	}

	@Override
	protected void execute(ProgressListener listener) throws InterruptedException {
		TokTvClient xmppClient = TokTvClient.getInstance();

		xmppClient.registerTask(this);

		try {
			sendPicture(xmppClient, listener);
		} finally {
			xmppClient.unregisterTask(this);
		}
	}

	private void sendPicture(TokTvClient xmppClient, ProgressListener listener) throws InterruptedException {
		boolean isGroup = Chat.Type.GROUP.equals(this.chat.getType());
		boolean isSent = false;

		try {
			// An existing remote URL skips encoding and upload, so a retry reuses the first upload
			// and its stored size.
			if (this.pictureContent.getRemoteUrl() == null) {
				ImagePayload payload = encodePicture();

				listener.setProgress(1);

				// The upload's own 0–100 maps into the 1–95 band of the overall progress.
				String pictureUrl = AttachmentUploader.uploadBytes(payload.data, payload.fileName, payload.mimeType,
					listener.subProgress(1, 95));

				this.pictureContent.setRemoteUrl(pictureUrl);
				// The remote size is the encoded bitmap's size after scaling and rotation, not the
				// original size.
				this.pictureContent.setRemoteWidth(payload.width);
				this.pictureContent.setRemoteHeight(payload.height);
				// Persisted before the send, so the upload survives a failed send.
				ChatManager.updateMessageContent(this.context, this.message);
			}

			listener.setProgress(95);

			final BlockingResult sendResult = new BlockingResult<>();
			String recipientId = (isGroup ? this.chat.getGroupId() : this.chat.getUser().getJidWithoutResource());
			String messageId = this.message.getPid();
			String pictureUrl = this.pictureContent.getRemoteUrl();
			// Width and height are read back from the content, so a resend uses the stored values.
			int width = this.pictureContent.getRemoteWidth();
			int height = this.pictureContent.getRemoteHeight();

			xmppClient.sendPicture(messageId, recipientId, isGroup, pictureUrl, width, height, this.pictureContent.getThumbnail(), new ResultCallback() {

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

			// A result that is not done or not successful becomes an exception, with the
			// callback's error as its cause.
			if (!sendResult.isDone() || !sendResult.isSuccess()) {
				throw new Exception("Unable to send picture attachment", (Throwable) sendResult.getException());
			}

			listener.setProgress(100);
			isSent = true;
		} catch (InterruptedException ex) {
			// Progress returns to 0 so an interrupted send does not appear partly done.
			listener.setProgress(0);
			throw ex;
		} catch (Exception ex) {
			Log.e(AppGlobals.chatLogTag, "Unable to upload picture attachment", ex);
		}

		String botId = null;

		if (!isGroup) {
			User botUser = this.chat.getUser();

			// Only one-to-one chats with a bot user set botId; it drives the bot action type and
			// bot analytics below.
			if (botUser.getBot()) {
				botId = botUser.getJidWithoutResource();
			}
		}

		if (isSent) {
			if (botId != null) {
				ActionLogger.logAction(this.context, ActionLogger.Type.CHAT_TEXT_SENT_TO_BOT);
				TokTvAnalyticsHelper.trackEvent(this.context, "Bot", "Message", botId, 1L);
			} else {
				ActionLogger.logAction(this.context, ActionLogger.Type.CHAT_TEXT_SENT);
			}

			// Value 1 marks a delivered photo, and 0 below marks a failed one.
			TokTvAnalyticsHelper.trackEvent(this.context, "Social", "Message", "Photo", 1L);
			complete();
		} else {
			if (botId != null) {
				TokTvAnalyticsHelper.trackEvent(this.context, "Bot", "Message", botId, 1L);
			}

			TokTvAnalyticsHelper.trackEvent(this.context, "Social", "Message", "Photo", 0L);
			fail(true);
		}
	}

	@Override
	protected void onSuccess() {
		this.message.setStatus(Status.OK);
		// The message date becomes the time of the successful send and is persisted with the
		// status.
		this.message.setDate(new Date());
		ChatManager.updateMessageStatusAndTs(this.context, this.message);
	}

	@Override
	protected void onFailure() {
		this.message.setStatus(Status.ERROR);
		ChatManager.updateMessageStatus(this.context, this.message);
	}

	/**
	 * Works from the original width, height and rotation stored on the content and returns JPEG
	 * bytes with the final pixel size. Each intermediate bitmap is recycled once it is no longer
	 * needed.
	 */
	private ImagePayload encodePicture() throws Exception {
		String localUri = this.pictureContent.getLocalUrl();
		int width = this.pictureContent.getWidth();
		int height = this.pictureContent.getHeight();
		int rotation = this.pictureContent.getRotation();

		int halfTurnRotation = rotation % 180;

		float maxDimension = 600f;
		float scaleFactor;

		// Example: 1200x800 gives min(600/1200, 600/800) = 0.5, so the target is 600x400; a
		// 300x200 picture keeps a factor of 1 and its size.
		if ((width > maxDimension) || (height > maxDimension)) {
			// Resize required.
			scaleFactor = Math.min(maxDimension / width, maxDimension / height);
		} else {
			// No need to resize.
			scaleFactor = 1f;
		}

		if (scaleFactor <= 1f) {
			// Scale is not greater than 1, so update the expected width and height.
			width = Math.round(scaleFactor * width);
			height = Math.round(scaleFactor * height);
		}

		// Load and rescale.
		Bitmap rescaledBitmap = BitmapUtils.decodeSampledBitmap(this.context, Uri.parse(localUri), width, height);
		int rescaledWidth = rescaledBitmap.getWidth();
		int rescaledHeight = rescaledBitmap.getHeight();

		if ((rotation != 0) || (rescaledWidth != width) || (rescaledHeight != height)) {
			Matrix matrix = new Matrix();

			if ((rescaledWidth != width) || (rescaledHeight != height)) {
				// Example: target 600x400 and decoded 750x500 give a scale of 0.8 on both axes.
				matrix.postScale((float) width / rescaledWidth, (float) height / rescaledHeight);
			}

			if (rotation != 0) {
				// The rotation is applied after scaling. With 90 or 270 degrees the result swaps
				// width and height, which is why the sizes are read again from the new bitmap.
				matrix.postRotate(rotation);
			}

			// Filtering smooths the scaled pixels. createBitmap can return the same instance, so
			// the old bitmap is recycled only when a new one was made.
			Bitmap rotatedBitmap = Bitmap.createBitmap(rescaledBitmap, 0, 0, rescaledWidth, rescaledHeight, matrix, true);

			if (rotatedBitmap != rescaledBitmap) {
				rescaledBitmap.recycle();
			}

			rescaledBitmap = rotatedBitmap;
			rescaledWidth = rescaledBitmap.getWidth();
			rescaledHeight = rescaledBitmap.getHeight();
		}

		// Compress (always encode as JPEG).
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		// JPEG at quality 80. The output is in memory, so closing it does not lose the bytes read
		// by toByteArray below.
		rescaledBitmap.compress(CompressFormat.JPEG, 80, outputStream);
		outputStream.close();
		rescaledBitmap.recycle();

		ImagePayload payload = new ImagePayload();

		payload.data = outputStream.toByteArray();
		payload.fileName = "attachment.jpg";
		payload.mimeType = "image/jpeg";
		payload.width = rescaledWidth;
		payload.height = rescaledHeight;

		return payload;
	}

	/**
	 * Carries the encoded bytes, upload file name, MIME type and final pixel size from
	 * encodePicture to the upload.
	 */
	private static class ImagePayload {

		public byte[] data;
		public String fileName;
		public String mimeType;
		public int width;
		public int height;

	}

}
