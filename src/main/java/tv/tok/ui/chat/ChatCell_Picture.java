/*
 * Shows a picture message as a chat list cell, with a progress ring and a cancel, upload or
 * download button laid over the picture, and, for outgoing messages only, an error line below it.
 * addContentViews inflates and wires the views once. bindContent maps the message status and
 * direction to an AttachmentStatus and hands size, rotation, local URI and thumbnail to
 * ChatPictureView. unbindContent clears that status and drops the progress subscription. Progress
 * reaches the ring through ProgressRegistry, and each button tap checks the current
 * AttachmentStatus before calling ChatManager.
 */
package tv.tok.ui.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.tok.R;
import tv.tok.chat.ChatManager;
import tv.tok.chat.Message;
import tv.tok.chat.Message.Direction;
import tv.tok.chat.Message.Status;
import tv.tok.permission.PermissionHelper;
import tv.tok.progress.ProgressListener;
import tv.tok.progress.ProgressRegistry;
import tv.tok.ui.web.WebActivity;
import tv.tok.util.OrientationIntents;
import tv.tok.view.CircularProgressBar;

@SuppressLint("ViewConstructor")
class ChatCell_Picture extends ChatCell {
	
	/**
	 * Decides which overlay button is visible and whether the cell listens for progress: OK hides
	 * all buttons and the ring, and every other value shows the ring plus exactly one button.
	 */
	private enum AttachmentStatus {
		OK, RECEIVING, SENDING, CAN_RECEIVE, CAN_SEND
	}
	
	private ChatPictureView pictureView;
	private CircularProgressBar progressBar;
	private TextView errorView;
	
	private View cancelView;
	private View uploadView;
	private View downloadView;
	
	/**
	 * Last status applied. unbindContent sets it to null so the next bind always reapplies, since
	 * setAttachmentStatus ignores a status equal to this one.
	 */
	private AttachmentStatus attachmentStatus;
	
	private ProgressListener progressListener = new ProgressListener() {
		@Override
		protected void onProgress(final int progress) {
			// Posted to this view so the progress bar is only touched on the UI thread, whichever
			// thread reports progress.
			ChatCell_Picture.this.post(new Runnable() {
				@Override
				public void run() {
					progressBar.setProgress(progress);
				}
			});
		}
	};
	
	public ChatCell_Picture(Activity activity, Direction direction, boolean showTimestamp) {
		super(activity, direction, showTimestamp);
	}
	
	@Override
	protected void addContentViews(LinearLayout container) {
		// Inflated unattached so its layout params can be given a gravity before it is added to
		// the container.
		View view = LayoutInflater.from(activity).inflate(
				R.layout.toktv_view_chat_cell_picture, this, false);
		pictureView = (ChatPictureView) view.findViewById(R.id.toktv_chat_cell_picture_pv);
		progressBar = (CircularProgressBar) view.findViewById(R.id.toktv_chat_attachment_progress);
		cancelView = view.findViewById(R.id.toktv_chat_attachment_cancel);
		uploadView = view.findViewById(R.id.toktv_chat_attachment_upload);
		downloadView = view.findViewById(R.id.toktv_chat_attachment_download);
		
		// Incoming pictures sit at the start edge and outgoing ones at the end; only outgoing
		// cells create errorView, so it stays null for incoming cells.
		if (direction == Direction.IN) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
			lp.gravity = Gravity.START | Gravity.LEFT;
			container.addView(view, lp);
		} else if (direction == Direction.OUT) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
			lp.gravity = Gravity.END | Gravity.RIGHT;
			container.addView(view, lp);
			
			errorView = (TextView) LayoutInflater.from(activity).inflate(
					R.layout.toktv_view_chat_cell_error, this, false);
			
			lp = (LinearLayout.LayoutParams) errorView.getLayoutParams();
			lp.gravity = Gravity.END | Gravity.RIGHT;
			container.addView(errorView, lp);
		}
		
		cancelView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				onCancelClicked();
			}
		});
		uploadView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				onUploadClicked();
			}
		});
		downloadView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				onDownloadClicked();
			}
		});
	}
	
	@Override
	public void setOnLongClickListener(final OnLongClickListener listener) {
		super.setOnLongClickListener(listener);
		pictureView.setOnLongClickListener(listener);
		cancelView.setOnLongClickListener(listener);
		downloadView.setOnLongClickListener(listener);
		uploadView.setOnLongClickListener(listener);
	}
	
	@Override
	protected void bindContent() {
		final Status status = message.getStatus();
		final Message.Content.Picture content = (Message.Content.Picture) message.getContent();
		final String link = content.getLink();
		
		// A URI string that fails to parse leaves localUri null, so the picture view has no URI to
		// load.
		Uri localUri = null;
		if (content.getUri() != null) {
			try {
				localUri = Uri.parse(content.getUri());
			} catch (Exception ex) {
				// Ignore.
			}
		}
		
		final Uri finalUri = localUri;
		
		// Prefers the scaled size together with its rotation; when only the original size is
		// known, rotation stays 0.
		int width = 0;
		int height = 0;
		int rotation = 0;
		if (content.getWidth() != null && content.getHeight() != null) {
			width = content.getWidth();
			height = content.getHeight();
			if (content.getRotation() != null) {
				rotation = content.getRotation();
			}
		} else if (content.getOriginalWidth() != null && content.getOriginalHeight() != null) {
			width = content.getOriginalWidth();
			height = content.getOriginalHeight();
		}
		
		// A missing or non-positive size, or a rotation that is not a multiple of 90, falls back
		// to the maximum picture box with no rotation; for example rotation 45 gives the box.
		if (width < 1 || height < 1 || rotation % 90 != 0) {
			width = Math.round(activity.getResources().getDimension(
					R.dimen.toktv_chat_picture_max_width));
			height = Math.round(activity.getResources().getDimension(
					R.dimen.toktv_chat_picture_max_height));
			rotation = 0;
		}
		
		pictureView.setListener(null);
		
		progressBar.setProgress(0f);
		// WIP maps to SENDING or RECEIVING, ERROR to CAN_SEND or CAN_RECEIVE, and any other status
		// to OK.
		if (status == Status.WIP) {
			if (direction == Direction.OUT) {
				setAttachmentStatus(AttachmentStatus.SENDING);
			} else if (direction == Direction.IN) {
				setAttachmentStatus(AttachmentStatus.RECEIVING);
			}
		} else if (status == Status.ERROR) {
			if (direction == Direction.OUT) {
				setAttachmentStatus(AttachmentStatus.CAN_SEND);
			} else if (direction == Direction.IN) {
				setAttachmentStatus(AttachmentStatus.CAN_RECEIVE);
			}
		} else {
			setAttachmentStatus(AttachmentStatus.OK);
		}
		
		// The tap handler is only installed once the bitmap has loaded; a link, when present, is
		// opened instead of the local image.
		pictureView.setListener(new ChatPictureView.Listener() {
			@Override
			public void onReady() {
				pictureView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						if (link == null) {
							openImage(finalUri);
						} else {
							openLink(link);
						}
					}
				});
			}
			
			@Override
			public void onError() {
				
			}
		});
		
		// setImage returns at once when the URI matches the one already shown, so rebinding the
		// same message does not reload it.
		pictureView.setImage(localUri, width, height, rotation, content.getThumbnail());
		
		// Tapping the whole cell resends a failed outgoing message; in every other case the cell
		// listener is cleared so a reused cell does not keep a resend action.
		if (errorView != null) {
			if (status == Message.Status.ERROR && direction == Message.Direction.OUT) {
				errorView.setText(R.string.toktv_chat_status_error);
				errorView.setVisibility(View.VISIBLE);
				
				setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						ChatManager.resendMessage(activity, chat, message);
					}
				});
			} else {
				errorView.setText("");
				errorView.setVisibility(View.GONE);
				
				setOnClickListener(null);
			}
		}
	}
	
	@Override
	protected void unbindContent() {
		attachmentStatus = null;
		unregisterProgressListener();
	}
	
	private void openImage(Uri uri) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "image/*");
		Intent chooser = Intent.createChooser(intent, activity.getString(R.string.toktv_chat_attachment_gallery));
		
		// The chooser is started only when some app can handle the view intent; otherwise the tap
		// does nothing.
		if (intent.resolveActivity(activity.getPackageManager()) != null) {
			activity.startActivity(chooser);
		}
	}
	
	private void openLink(String url) {
		Intent intent = new Intent(activity, WebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("analytics_category", "ImageLink");
		intent.putExtra("analytics_action_loaded", "PageLoaded");
		intent.putExtra("analytics_action_failed", "PageFailed");
		intent.putExtra("analytics_label", url);
		OrientationIntents.startWithOrientation(activity, intent);
	}
	
	/**
	 * Returns early when the status is unchanged, so repeated binds neither re-register the
	 * listener nor reset the ring to 0.
	 */
	private void setAttachmentStatus(AttachmentStatus attachmentStatus) {
		if (attachmentStatus == this.attachmentStatus) {
			return;
		}
		
		this.attachmentStatus = attachmentStatus;
		
		if (this.attachmentStatus == AttachmentStatus.OK) {
			unregisterProgressListener();
			progressBar.setVisibility(View.GONE);
			showOnly(null);
		} else if (this.attachmentStatus == AttachmentStatus.SENDING ||
				this.attachmentStatus == AttachmentStatus.RECEIVING) {
			registerProgressListener();
			progressBar.setProgress(0f);
			progressBar.setVisibility(View.VISIBLE);
			showOnly(cancelView);
		} else if (this.attachmentStatus == AttachmentStatus.CAN_SEND) {
			registerProgressListener();
			progressBar.setProgress(0f);
			progressBar.setVisibility(View.VISIBLE);
			showOnly(uploadView);
		} else if (this.attachmentStatus == AttachmentStatus.CAN_RECEIVE) {
			registerProgressListener();
			progressBar.setProgress(0f);
			progressBar.setVisibility(View.VISIBLE);
			showOnly(downloadView);
		}
	}
	
	// Progress updates for a message are keyed by "cm-" plus the message id.
	private void registerProgressListener() {
		// Without a bound message nothing is registered. Register and unregister build the same
		// key, so unregistering must happen while message is still the one registered with.
		if (message != null) {
			ProgressRegistry.addListener("cm-" + message.getId(), progressListener);
		}
	}
	
	private void unregisterProgressListener() {
		if (message != null) {
			ProgressRegistry.removeListener("cm-" + message.getId(), progressListener);
		}
	}
	
	/**
	 * Passing null hides all three buttons.
	 */
	private void showOnly(View viewToShow) {
		cancelView.setVisibility(cancelView == viewToShow ? View.VISIBLE : View.GONE);
		uploadView.setVisibility(uploadView == viewToShow ? View.VISIBLE : View.GONE);
		downloadView.setVisibility(downloadView == viewToShow ? View.VISIBLE : View.GONE);
	}
	
	private void onCancelClicked() {
		// Cancelling a send deletes the message, cancelling a receive marks it failed; any other
		// status ignores the tap.
		if (attachmentStatus == AttachmentStatus.SENDING) {
			progressBar.setProgress(0f);
			cancelView.setVisibility(View.GONE);
			ChatManager.deleteMessage(activity, chat, message);
		} else if (attachmentStatus == AttachmentStatus.RECEIVING) {
			progressBar.setProgress(0f);
			cancelView.setVisibility(View.GONE);
			ChatManager.markMessageFailed(activity, message);
		}
	}
	
	private void onUploadClicked() {
		if (attachmentStatus == AttachmentStatus.CAN_SEND) {
			// Storage permission is asked first, and the status is checked again in onGranted
			// because the cell may have changed state while the request was open. Denial does
			// nothing.
			PermissionHelper.requestStoragePermission(activity, new PermissionHelper.PermissionCallback() {
				@Override
				public void onGranted() {
					if (attachmentStatus == AttachmentStatus.CAN_SEND) {
						progressBar.setProgress(0f);
						uploadView.setVisibility(View.GONE);
						ChatManager.resendMessage(activity, chat, message);
					}
				}
				
				@Override
				public void onDenied() {
				
				}
			});
		}
	}
	
	private void onDownloadClicked() {
		if (attachmentStatus == AttachmentStatus.CAN_RECEIVE) {
			// Mirrors the upload path: the status is rechecked after the permission is granted,
			// then the media download starts.
			PermissionHelper.requestStoragePermission(activity, new PermissionHelper.PermissionCallback() {
				@Override
				public void onGranted() {
					if (attachmentStatus == AttachmentStatus.CAN_RECEIVE) {
						progressBar.setProgress(0f);
						downloadView.setVisibility(View.GONE);
						ChatManager.downloadMedia(activity, chat, message);
					}
				}
				
				@Override
				public void onDenied() {
				
				}
			});
		}
	}
}
