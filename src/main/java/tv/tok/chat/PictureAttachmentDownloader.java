/*
 * Downloads a picture attachment into the public pictures directory and checks that it decodes as
 * a bitmap. It then registers the file with the media scanner and stores the resulting content
 * URI, size and rotation on the picture content. Without a remote URL or the
 * WRITE_EXTERNAL_STORAGE permission, the task fails with fail(false) before anything is written.
 * Progress runs 5–95 for the download, then 96 after validation, 97 after scanning and 100 at the
 * end, with an interrupt check between steps. Any failure deletes the file. Interruption rethrows;
 * other exceptions are logged and call fail(true).
 */
package tv.tok.chat;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import tv.tok.AppGlobals;
import tv.tok.chat.Message.Content.PictureContent;
import tv.tok.chat.Message.Status;
import tv.tok.net.HttpClient;
import tv.tok.net.HttpClient.RequestOptions;
import tv.tok.net.HttpClient.Response2;
import tv.tok.permission.PermissionHelper;
import tv.tok.progress.ProgressListener;
import tv.tok.util.BlockingResult;
import tv.tok.util.ImageMetadata;
import tv.tok.util.ImageMetadata.ImageDetails;
import tv.tok.util.IoUtils;

class PictureAttachmentDownloader extends ChatTask {

	private PictureContent pictureContent;

	PictureAttachmentDownloader(Context context, Chat chat, Message message) {
		super(context, chat, message);
		this.pictureContent = (PictureContent) this.message.getContent();
	}

	@Override
	protected void execute(ProgressListener listener) throws InterruptedException {
		final String pictureUrl = this.pictureContent.getRemoteUrl();

		if (pictureUrl == null) {
			// No URL to download the attachment from.
			fail(false);
			return;
		}

		// The permission is checked before the directory or file is touched, so a refusal leaves
		// nothing on disk.
		if (!PermissionHelper.hasPermission(this.context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
			fail(false);
			return;
		}

		final File picturesDir = AppGlobals.getPicturesDir(true);
		// The name is the current time in milliseconds with a .jpg extension, whatever format the
		// server returns.
		final File pictureFile = new File(picturesDir, System.currentTimeMillis() + ".jpg");
		ProgressListener subProgress;
		InputStream inputStream = null;
		OutputStream outputStream = null;

		try {
			try {
				RequestOptions requestOptions = new RequestOptions();

				requestOptions.useCache = false;
				requestOptions.useNetwork = true;
				Response2 response = HttpClient.fetch(this.context, pictureUrl, requestOptions);
				inputStream = response.getBody();
				outputStream = new FileOutputStream(pictureFile);

				// An unknown length (0 or below) disables progress updates during the copy but not
				// the copy itself.
				int totalSize = response.getLength();
				int progress = 0;

				subProgress = listener.subProgress(5, 95);

				byte[] buffer = new byte[1024];
				int bytesRead;

				while (true) {
					bytesRead = inputStream.read(buffer);

					if (bytesRead == -1) {
						break;
					}

					checkInterrupted();
					outputStream.write(buffer, 0, bytesRead);
					progress += bytesRead;

					if (totalSize > 0) {
						// Example: 3000 of 12000 bytes gives round(100f * 3000 / 12000) = 25
						// within the 5–95 band.
						subProgress.setProgress(Math.round(100f * progress / totalSize));
					}
				}
			} finally {
				// Both streams are closed whether the copy finished or threw.
				IoUtils.closeInputStream(inputStream);
				IoUtils.closeOutputStream(outputStream);
			}

			listener.setProgress(95);

			checkInterrupted();

			// Attempt to read the image bounds.
			BitmapFactory.Options options = new BitmapFactory.Options();

			// Only the header is decoded, which fills outWidth and outHeight without allocating
			// pixels; when decoding fails they are left at -1, which the check below catches.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(pictureFile.getAbsolutePath(), options);

			int width = options.outWidth;
			int height = options.outHeight;

			// The exception goes to the generic catch, which logs it, calls fail(true) and deletes
			// the file.
			if ((width < 1) || (height < 1)) {
				// The downloaded file is not a valid bitmap.
				throw new Exception("downloaded picture attachment file is not a valid bitmap: " + pictureUrl);
			}

			listener.setProgress(96);

			checkInterrupted();

			final BlockingResult result = new BlockingResult<>();

			// Scanning adds the file to the media store and returns its content URI. A null MIME
			// type lets the scanner infer it from the extension, and a null URI is reported as an
			// error.
			MediaScannerConnection.scanFile(this.context, new String[] { pictureFile.getAbsolutePath() }, null,
				new MediaScannerConnection.OnScanCompletedListener() {

					@Override
					public void onScanCompleted(String path, Uri uri) {
						if (uri != null) {
							result.setResult(uri);
						} else {
							result.setException(new Exception("MediaScanner failure (returned URI is null)"));
						}
					}

				}
			);

			// After waiting, a result that is not done or not successful rethrows the callback's
			// exception, or a generic one when none was stored.
			result.await();

			if (!result.isDone() || !result.isSuccess()) {
				Exception ex = (Exception) result.getException();

				if (ex != null) {
					throw ex;
				} else {
					throw new Exception("MediaScanner unknown failure");
				}
			}

			Uri uri = (Uri) result.getResult();

			if (uri == null) {
				throw new Exception("MediaScanner unknown failure");
			}

			listener.setProgress(97);

			checkInterrupted();

			// Values read through the content URI are preferred; when they are unavailable, the
			// decoded bounds and a rotation of 0 are used instead.
			ImageDetails imageDetails = ImageMetadata.readImageDetails(this.context, uri);

			this.pictureContent.setLocalUrl(uri.toString());
			this.pictureContent.setLocalWidth((imageDetails != null) ? imageDetails.width : width);
			this.pictureContent.setLocalHeight((imageDetails != null) ? imageDetails.height : height);
			this.pictureContent.setLocalRotation((imageDetails != null) ? imageDetails.orientation : 0);

			listener.setProgress(100);

			// An interrupt here still deletes the file and fails the task, even though the content
			// fields have already been set.
			checkInterrupted();
		} catch (InterruptedException ex) {
			try {
				fail(false);
			} finally {
				pictureFile.delete();
			}

			throw ex;
		} catch (Exception ex) {
			// The incomplete file is removed, then the task goes on to complete().
			try {
				Log.e(AppGlobals.chatLogTag, "Unable to download and save picture attachment", ex);
				fail(true);
			} finally {
				pictureFile.delete();
			}
		} catch (Error ex) {
			pictureFile.delete();
			throw ex;
		}

		complete();
	}

	@Override
	protected void onSuccess() {
		this.message.setStatus(Status.OK);
		// Status and content are persisted together, so the local URI, size and rotation are
		// stored with OK.
		ChatManager.updateMessageStatusAndContent(this.context, this.message);
	}

	@Override
	protected void onFailure() {
		this.message.setStatus(Status.ERROR);
		ChatManager.updateMessageStatus(this.context, this.message);
	}

	private void checkInterrupted() throws InterruptedException {
		if (Thread.currentThread().isInterrupted()) {
			throw new InterruptedException();
		}
	}

}
