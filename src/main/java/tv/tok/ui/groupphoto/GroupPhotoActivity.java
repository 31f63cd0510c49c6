/*
 * Shows a countdown over a background image, takes a front-camera photo, crops it to 480x640 and
 * uploads it as a multipart JPEG to the server URL passed in by the launcher, then opens
 * SummaryActivity with the returned image URL and the share texts. onCreate reads the parameters
 * and builds the static screen, onStart asks for camera permission and calls openCamera, and
 * openCamera configures the camera, adds the preview and result views and schedules the countdown
 * 4 seconds later. The end of the countdown calls takePicture, whose JPEG arrives in
 * onPictureTaken; that method crops the photo, may offer to use it as the avatar, then calls
 * uploadPhoto. onStop releases the camera and finishes the activity, and its stopped flag makes
 * pending countdown callbacks do nothing.
 */
package tv.tok.ui.groupphoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

import tv.tok.AppGlobals;
import tv.tok.R;
import tv.tok.ToolbarActivity;
import tv.tok.image.GroupPhotoManager;
import tv.tok.permission.PermissionHelper;
import tv.tok.session.UserSession;
import tv.tok.sound.SoundPlayer;
import tv.tok.user.User;
import tv.tok.user.UserManager;
import tv.tok.util.IoUtils;
import tv.tok.util.MultipartUploader;
import tv.tok.util.OrientationIntents;
import tv.tok.util.StringUtils2;

/**
 * Implements Camera.PictureCallback because the activity itself is passed as the JPEG callback to
 * takePicture, so captured data arrives in onPictureTaken.
 */
public class GroupPhotoActivity extends ToolbarActivity implements Camera.PictureCallback {
	private static final String LOG_TAG = AppGlobals.logTag + ".GroupPhotoActivity";

	/**
	 * Background cropped to roughly the screen's aspect ratio in onCreate; recycled in onDestroy.
	 */
	private Bitmap backgroundBitmap;
	private Camera camera;
	private CameraPreview cameraPreview;
	private ViewGroup previewContainer;
	private ImageView resultView;
	private ProgressBar progressBar;
	private OrientationEventListener orientationListener;
	/**
	 * True only when the system shutter sound was disabled in openCamera; the shutter callback
	 * then plays the app's own sound instead.
	 */
	private boolean customShutterSound;
	private int cameraId;
	/**
	 * Degrees last passed to setDisplayOrientation; kept current by the orientation listener and
	 * used negated to rotate the captured JPEG.
	 */
	private int displayRotation;
	/**
	 * Set once the preview has started in surfaceChanged and cleared when it is stopped, so the
	 * preview is not started twice or stopped when it is not running.
	 */
	private boolean previewRunning;
	/**
	 * Preview size in display orientation: width and height are swapped for rotations of 90 and
	 * 270; CameraPreview scales its own copy from these.
	 */
	private int previewWidth;
	private int previewHeight;
	/**
	 * Ensures only one delayed countdown is posted per instance, even if openCamera runs more than
	 * once.
	 */
	private boolean countdownScheduled;
	/**
	 * Set in onStop and cleared in onStart; the delayed countdown and the end of the animation
	 * check it and do nothing while stopped.
	 */
	private boolean stopped;
	private String groupPhotoId;
	private String serverUrl;
	private String title;
	private String shareTextDefault;
	private String shareTextFacebook;
	private String shareTextTwitter;
	private String shareTextInstagram;
	private String shareTextWechat;
	/**
	 * Ten-character random string passed to postMultipart with the JPEG bytes.
	 */
	private String randomId;
	private User currentUser;

	public GroupPhotoActivity() {
		super(R.layout.toktv_activity_group_photo);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The saved bundle is not handed to the base class; only the string fields below are
		// restored from it, by hand.
		super.onCreate(null);

		// These keys match those written in onSaveInstanceState; a fresh start reads the same
		// names from the intent extras.
		if (savedInstanceState != null) {
			this.groupPhotoId = savedInstanceState.getString("id");
			this.serverUrl = savedInstanceState.getString("serverURL");
			this.title = savedInstanceState.getString("title");
			this.shareTextDefault = savedInstanceState.getString("shareText_default");
			this.shareTextFacebook = savedInstanceState.getString("shareText_facebook");
			this.shareTextTwitter = savedInstanceState.getString("shareText_twitter");
			this.shareTextInstagram = savedInstanceState.getString("shareText_instagram");
			this.shareTextWechat = savedInstanceState.getString("shareText_wechat");
		} else {
			this.groupPhotoId = getIntent().getStringExtra("id");
			this.serverUrl = getIntent().getStringExtra("serverURL");
			this.title = getIntent().getStringExtra("title");
			this.shareTextDefault = getIntent().getStringExtra("shareText_default");
			this.shareTextFacebook = getIntent().getStringExtra("shareText_facebook");
			this.shareTextTwitter = getIntent().getStringExtra("shareText_twitter");
			this.shareTextInstagram = getIntent().getStringExtra("shareText_instagram");
			this.shareTextWechat = getIntent().getStringExtra("shareText_wechat");
		}

		// When isRecreating() reports true, setup stops after the fields are read; onStart and
		// onStop make the same check.
		if (isRecreating()) {
			return;
		}

		final Point screenSize = new Point();
		this.getWindowManager().getDefaultDisplay().getSize(screenSize);
		final int screenWidth = screenSize.x;
		final int screenHeight = screenSize.y;

		// The background is requested at half the longer screen side, e.g. a 1080x1920 screen asks
		// loadBackground for 960.
		final int maxTextureSize = Math.max(screenWidth, screenHeight);
		final int textureSize = maxTextureSize / 2;
		final Bitmap originalBackgroundBitmap = GroupPhotoManager.loadBackground(this, textureSize);
		if (originalBackgroundBitmap != null) {
			final int originalWidth = originalBackgroundBitmap.getWidth();
			final int originalHeight = originalBackgroundBitmap.getHeight();

			final float screenRatio = (float)screenWidth / (float)screenHeight;
			final float originalRatio = (float)originalWidth / (float)originalHeight;
			// Crops only when the aspect ratios differ by 0.2 or more. E.g. screen 1080x1920
			// (0.5625) and background 960x960 (1.0) differ by 0.4375; the screen is narrower, so
			// dstWidth = round(960*0.5625) = 540 and dstHeight = 960, and the crop starts at dstX
			// = 210, dstY = 0.
			if (Math.abs(screenRatio - originalRatio) < 0.2f) {
				backgroundBitmap = originalBackgroundBitmap;
			} else {
				int dstWidth;
				int dstHeight;
				if (screenRatio > originalRatio) {
					dstWidth = originalWidth;
					dstHeight = Math.round((float)originalWidth / screenRatio);
				} else {
					dstWidth = Math.round((float)originalHeight * screenRatio);
					dstHeight = originalHeight;
				}

				int dstX = (originalWidth - dstWidth) / 2;
				int dstY = (originalHeight - dstHeight) / 2;
				// The clamps keep the crop rectangle inside the source, which createBitmap
				// requires.
				if (dstX < 0) { dstX = 0; }
				if (dstY < 0 ) { dstY = 0; }
				dstWidth = Math.min( dstWidth, originalWidth - dstX);
				dstHeight = Math.min( dstHeight, originalHeight - dstY);

				backgroundBitmap = Bitmap.createBitmap(originalBackgroundBitmap,
						dstX,
						dstY,
						dstWidth,
						dstHeight);
				
				// createBitmap can hand back the source itself when the rectangle covers all of
				// it, so the original is recycled only when a new bitmap was made.
				if (backgroundBitmap != originalBackgroundBitmap) {
					originalBackgroundBitmap.recycle();
				}
			}
		}

		// Generated once per instance and reused by every upload from this screen.
		randomId = StringUtils2.randomString(10);
		currentUser = UserSession.isLoggedIn() ? UserSession.getCurrentUser() : null;

		progressBar = (ProgressBar)findViewById(R.id.toktv_progressbar);

		final ImageView backgroundView = (ImageView)findViewById(R.id.toktv_groupphoto_bg);
		if (backgroundBitmap != null) {
			backgroundView.setImageBitmap(backgroundBitmap);
		}

		final TextView dateView = (TextView)findViewById(R.id.toktv_date);
		final TextView timeView = (TextView)findViewById(R.id.toktv_time);
		final TextView nameView = (TextView)findViewById(R.id.toktv_name);

		final Date date = new Date();
		// The date is lowercased in the default locale. "k:mm" shows hours 1 to 24 for the 24-hour
		// setting, otherwise a 12-hour clock with AM/PM.
		dateView.setText(DateFormat.format("EEEE d MMMM", date).toString().toLowerCase(Locale.getDefault()));
		if (DateFormat.is24HourFormat(this)) {
			timeView.setText(DateFormat.format("k:mm", date));
		} else {
			timeView.setText(DateFormat.format("h:mm a", date));
		}
		// The name label stays empty when nobody is logged in.
		nameView.setText(StringUtils2.nullToEmpty(currentUser != null ? currentUser.getDisplayNameShort() : null));

		previewContainer = (ViewGroup)findViewById(R.id.toktv_preview_container);

		// Recomputes the rotation on each sensor event but calls the camera only when the value
		// changes. It is enabled in onStart and disabled in onStop.
		orientationListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int orientation) {
				if (camera != null) {
					int newDisplayRotation = getDisplayRotation(GroupPhotoActivity.this, cameraId);
					if (newDisplayRotation != displayRotation) {
						displayRotation = newDisplayRotation;
						camera.setDisplayOrientation(newDisplayRotation);
					}
				}
			}
		};

		countdownScheduled = false;
	}

	@Override
	protected void onDestroy() {
		// The background is recycled only after super.onDestroy, once the activity is being torn
		// down.
		super.onDestroy();

		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
	}

	/**
	 * Runs from a delayed Handler post, so it first checks that the activity has not been stopped
	 * in the meantime.
	 */
	private void startCountdown() {
		if (stopped) {
			return;
		}

		final ImageView number3View = (ImageView)findViewById(R.id.toktv_number_three);
		final ImageView number2View = (ImageView)findViewById(R.id.toktv_number_two);
		final ImageView number1View = (ImageView)findViewById(R.id.toktv_number_one);

		// Three separate Animation instances are needed because each one carries its own listener.
		final Animation fadeOut3 = AnimationUtils.loadAnimation(this, R.anim.toktv_group_photo_number_fade_out);
		final Animation fadeOut2 = AnimationUtils.loadAnimation(this, R.anim.toktv_group_photo_number_fade_out);
		final Animation fadeOut1 = AnimationUtils.loadAnimation(this, R.anim.toktv_group_photo_number_fade_out);

		// The listeners form a chain: the end of 3 starts fadeOut2 on the 2 view, the end of 2
		// starts fadeOut1 on the 1 view, and the end of 1, which has no successor, calls the
		// callback below.
		final NumberFadeListener fade3 = new NumberFadeListener(number3View, fadeOut2, number2View);
		final NumberFadeListener fade2 = new NumberFadeListener(number2View, fadeOut1, number1View);
		final NumberFadeListener fade1 = new NumberFadeListener(number1View, null, null);
		fade1.setCallback(new OnCountdownFinished() {
			@Override
			public void onFinished() {
				// The three animations take time, so stopped is checked again before the camera is
				// used.
				if (stopped) {
					return;
				}

				if (camera != null) {
					try {
						// Arguments are the shutter callback, no raw callback, and this activity
						// as the JPEG callback, which leads to onPictureTaken.
						camera.takePicture(new Camera.ShutterCallback() {
							public void onShutter() {
								// must play custom shutter sound
								if (customShutterSound) {
									SoundPlayer.playRaw(GroupPhotoActivity.this, 1, R.raw.toktv_camera_shutter);
								}
							}
						}, null, GroupPhotoActivity.this);
					} catch (Throwable ex2) {
						Log.e(LOG_TAG, "unable to take picture", ex2);
						Toast.makeText(GroupPhotoActivity.this, R.string.toktv_toast_general_error, Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			}
		});
		fadeOut3.setAnimationListener(fade3);
		fadeOut2.setAnimationListener(fade2);
		fadeOut1.setAnimationListener(fade1);

		// The countdown sound plays on channel 1, the channel onStop stops.
		SoundPlayer.playRaw(this, 1, R.raw.toktv_countdown);
		number3View.startAnimation(fadeOut3);
	}

	public void onPictureTaken(final byte[] data, final Camera camera) {
		// Undoes the preview's display rotation on the decoded JPEG, e.g. displayRotation 90
		// rotates the picture by -90 degrees. A null result means the data could not be decoded.
		final Bitmap pictureBitmap = rotateDecoded(data, -displayRotation);
		if (pictureBitmap == null) {
			Toast.makeText(this, R.string.toktv_toast_general_error, Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		final Bitmap croppedPictureBitmap;
		{
			final int srcWidth = pictureBitmap.getWidth();
			final int srcHeight = pictureBitmap.getHeight();
			if (srcWidth <= 0 || srcHeight <= 0) {
				Toast.makeText(this, R.string.toktv_toast_general_error, Toast.LENGTH_LONG).show();
				finish();
				return;
			}

			// Normalises the picture to exactly 480x640 (3:4) by centre-cropping and scaling. E.g.
			// 1080x1920 (0.5625 < 0.75) keeps width 1080 and height round(1080/0.75) = 1440,
			// starting at y = 240; a 1440x1080 picture keeps width round(1080*0.75) = 810 and
			// height 1080, starting at x = 315.
			if (srcWidth != 480 || srcHeight != 640) {
				int dstWidth;
				int dstHeight;
				if ((float)srcWidth / (float)srcHeight < 0.75f) {
					dstWidth = srcWidth;
					dstHeight = Math.round((float)srcWidth / 0.75f);
				} else {
					dstWidth = Math.round((float)srcHeight * 0.75f);
					dstHeight = srcHeight;
				}

				int dstX = (srcWidth - dstWidth) / 2;
				int dstY = (srcHeight - dstHeight) / 2;
				croppedPictureBitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
				final Rect srcRect = new Rect(dstX, dstY, dstX + dstWidth, dstY + dstHeight);
				final Rect dstRect = new Rect(0, 0, 480, 640);
				final Canvas canvas = new Canvas(croppedPictureBitmap);
				canvas.drawBitmap(pictureBitmap, srcRect, dstRect, null);
				// The source is recycled once drawn; a picture that is already 480x640 is used as
				// it is.
				pictureBitmap.recycle();
			} else {
				croppedPictureBitmap = pictureBitmap;
			}
		}

		// Freezes the camera on the captured frame; a failure here is only printed.
		try {
			camera.stopPreview();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}

		// The result image replaces the preview in the same container.
		resultView.setImageBitmap(croppedPictureBitmap);
		resultView.setVisibility(View.VISIBLE);
		cameraPreview.setVisibility(View.GONE);

		// The avatar question is asked only of a logged-in user with no picture URL and no picture
		// path; anonymous users and users with a picture go straight to the upload.
		if (currentUser == null || currentUser.getPictureUrl() != null || currentUser.getPicturePath() != null) {
			uploadPhoto(croppedPictureBitmap, serverUrl, groupPhotoId, currentUser, randomId, title);
		} else {
			final SharedPreferences userPrefs = AppGlobals.getUserPreferences(this);
			// The "don't ask again" answer is stored in user preferences, and from then on the
			// upload starts with no dialog.
			if (userPrefs.getBoolean("groupphoto.useasavatar.dontaskagain", false)) {
				uploadPhoto(croppedPictureBitmap, serverUrl, groupPhotoId, currentUser, randomId, title);
			} else {
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.toktv_usegroupphotoasavatar_confirm);
				builder.setPositiveButton(R.string.toktv_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// uploadAvatar works synchronously on the UI thread, so it has finished
						// drawing the bitmap before uploadPhoto's task can recycle it.
						uploadAvatar(currentUser, croppedPictureBitmap);
						uploadPhoto(croppedPictureBitmap, serverUrl, groupPhotoId, currentUser, randomId, title);
					}
				});
				builder.setNegativeButton(R.string.toktv_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						uploadPhoto(croppedPictureBitmap, serverUrl, groupPhotoId, currentUser, randomId, title);
					}
				});
				builder.setNeutralButton(R.string.toktv_dontaskagain, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						final SharedPreferences.Editor edit = userPrefs.edit();
						edit.putBoolean("groupphoto.useasavatar.dontaskagain", true);
						edit.apply();
						uploadPhoto(croppedPictureBitmap, serverUrl, groupPhotoId, currentUser, randomId, title);
					}
				});
				// Not cancelable, so one of the three buttons must be pressed, and each one leads
				// to uploadPhoto.
				builder.setCancelable(false);
				builder.show();
			}
		}
	}

	/**
	 * Centre-crops the photo to a square of the profile picture side and scales it to fit. E.g.
	 * for a side of 240 and a 480x640 photo: sf = max(0.5, 0.375) = 0.5, the photo becomes
	 * 240x320, shiftW = 0 and shiftH = 40, so the middle 240 rows are kept.
	 */
	private void uploadAvatar(final User user, final Bitmap croppedPictureBitmap) {
		final byte[] avatarByteArray;

		try {
			final int w = croppedPictureBitmap.getWidth();
			final int h = croppedPictureBitmap.getHeight();
			final int sw = getResources().getInteger(R.integer.toktv_profile_picture_side);
			final float sf = Math.max((float)sw / (float)w, (float)sw / (float)h);
			final Matrix matrix = new Matrix();
			matrix.postScale(sf, sf);
			final float shiftW = (w * sf - sw) / 2.0f;
			final float shiftH = (h * sf - sw) / 2.0f;
			matrix.postTranslate(-shiftW, -shiftH);

			final Paint paint = new Paint(); 
			paint.setColor(0x00000000);
			final Bitmap avatarBitmap = Bitmap.createBitmap(sw, sw, Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(avatarBitmap);
			canvas.drawRect(0, 0, sw, sw, paint);
			canvas.drawBitmap(croppedPictureBitmap, matrix, null);

			final ByteArrayOutputStream os = new ByteArrayOutputStream();
			// Quality 100 JPEG; closing a ByteArrayOutputStream does not prevent the toByteArray
			// call below.
			avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			IoUtils.closeOutputStream(os);
			avatarBitmap.recycle();

			avatarByteArray = os.toByteArray();
		} catch (Throwable ex) {
			Log.e(LOG_TAG, "unexpected error while converting picture to avatar", ex); 
			return;
		}
	
		// Reuses the user's current first, last and nick names so that only the picture changes.
		UserManager.uploadProfile(this, user.getFirstName(), user.getLastName(), user.getNickName(), avatarByteArray, null);
	}

	/**
	 * The task takes ownership of the bitmap and recycles it in onPostExecute or onCancelled.
	 */
	private void uploadPhoto(final Bitmap croppedPictureBitmap, final String serverUrl, final String groupPhotoId, final User currentUser, final String randomId, final String title) {
		final AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				// The progress bar stays visible until onPostExecute hides it.
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();

				croppedPictureBitmap.recycle();
			}

			@Override
			protected String doInBackground(final Void... args) {
				byte[] croppedPictureData;
				{
					ByteArrayOutputStream os = null;
					try {
						os = new ByteArrayOutputStream();
						// Compressed off the UI thread at quality 80; a failure returns null,
						// which onPostExecute reports as an unreachable server.
						croppedPictureBitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
						croppedPictureData = os.toByteArray();
					} catch (Exception ex) {
						Log.e(LOG_TAG, "unable to compress picture in JPEG format", ex);
						return null;
					} finally {
						IoUtils.closeOutputStream(os);
					}
				}

				// Form fields sent with the file: the photo id, the escaped username only for a
				// logged-in user, and the fixed values "v2" and "Upload".
				final Properties params = new Properties();
				params.put("id", groupPhotoId);
				if (currentUser != null) {
					params.put("user", currentUser.getEscapedUsername());
				}
				params.put("version", "v2");
				params.put("upload", "Upload");

				try {
					// The server's response text is parsed as JSON in onPostExecute; an exception
					// becomes null.
					return MultipartUploader.postMultipart(serverUrl, params, randomId, "image/jpeg", croppedPictureData);
				} catch (Exception ex) {
					Log.e(LOG_TAG, "unable to upload picture data", ex);
					return null;
				}
			}

			@Override
			protected void onPostExecute(final String response) {
				super.onPostExecute(response);

				// resultView is null if onStop already removed it. Clearing the image first keeps
				// the view from drawing the recycled bitmap.
				if (resultView != null) {
					resultView.setImageDrawable(null);
				}
				croppedPictureBitmap.recycle();

				progressBar.setVisibility(View.INVISIBLE);

				if (response == null) {
					Toast.makeText(GroupPhotoActivity.this, R.string.toktv_group_photo_server_unreachable, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					String imageUrl;
					String messageUrl;
					try {
						final JSONObject jobj = new JSONObject(response);

						// groupPhotoURL is required, and getString throws when it is missing,
						// which leads to the same error path. messageURL is optional and defaults
						// to null.
						imageUrl = jobj.getString("groupPhotoURL");
						messageUrl = jobj.optString("messageURL", null);
					} catch (JSONException ex) {
						Toast.makeText(GroupPhotoActivity.this, R.string.toktv_group_photo_server_unreachable, Toast.LENGTH_SHORT).show();
						finish();
						return;
					}

					// The summary receives the image URL, the message URL only when it is
					// non-empty, and the title and share texts that this screen received.
					final Intent summaryIntent = new Intent(GroupPhotoActivity.this, SummaryActivity.class);
					summaryIntent.putExtra("image_url", imageUrl);
					if (messageUrl != null && messageUrl.length() > 0) {
						summaryIntent.putExtra("message_url", messageUrl);
					}
					summaryIntent.putExtra("title", title);
					summaryIntent.putExtra("shareText_default", shareTextDefault);
					summaryIntent.putExtra("shareText_facebook", shareTextFacebook);
					summaryIntent.putExtra("shareText_twitter", shareTextTwitter);
					summaryIntent.putExtra("shareText_instagram", shareTextInstagram);
					summaryIntent.putExtra("shareText_wechat", shareTextWechat);
					OrientationIntents.startWithOrientation(GroupPhotoActivity.this, summaryIntent);

					// Finishing here means going back from the summary skips the camera screen.
					finish();
				}
			}
		};
		task.execute();
	}

	@Override
	protected void onSaveInstanceState(final @NonNull Bundle outState) {
		super.onSaveInstanceState(outState);

		// Nothing is written when groupPhotoId is null; onCreate's bundle branch then reads null
		// for every field.
		if (groupPhotoId != null) {
			outState.putString("id", groupPhotoId);
			outState.putString("serverURL", serverUrl);
			outState.putString("title", title);
			outState.putString("shareText_default", shareTextDefault);
			outState.putString("shareText_facebook", shareTextFacebook);
			outState.putString("shareText_twitter", shareTextTwitter);
			outState.putString("shareText_instagram", shareTextInstagram);
			outState.putString("shareText_wechat", shareTextWechat);
		}
	}

	/**
	 * Uses the first front-facing camera, or camera 0 when none is front-facing. When a camera is
	 * already open, configuration is skipped and only the views are rebuilt.
	 */
	private void openCamera() {
		if (camera == null) {
			cameraId = 0;
			try {
				int nbCameras = Camera.getNumberOfCameras();
				for (int i = 0; i < nbCameras; i++) {
					Camera.CameraInfo info = new Camera.CameraInfo();
					Camera.getCameraInfo(i, info);
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						cameraId = i;
						break;
					}
				}
	
				camera = Camera.open(cameraId);
				if (camera == null) {
					throw new Exception("camera is null");
				}
			} catch (Exception ex) {
				Log.e(LOG_TAG, "unable to open camera", ex);
				Toast.makeText(this, "unable to open camera", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

			customShutterSound = false;
			// canDisableShutterSound and enableShutterSound exist only from API 17; on older
			// devices the system sound stays on and customShutterSound stays false.
			if (Build.VERSION.SDK_INT >= 17) {
				try {
					Camera.CameraInfo info = new Camera.CameraInfo();
					Camera.getCameraInfo(cameraId, info);
					if (info.canDisableShutterSound) {
						camera.enableShutterSound(false);
						customShutterSound = true;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			displayRotation = getDisplayRotation(this, cameraId);

			final Camera.Parameters params = camera.getParameters();
			// Preview and picture sizes are picked independently, each near 640x480 in the
			// orientation chooseSize derives from the rotation.
			final Camera.Size previewSize = chooseSize(params.getSupportedPreviewSizes(), params.getPreviewSize(), displayRotation);
			final Camera.Size pictureSize = chooseSize(params.getSupportedPictureSizes(), params.getPictureSize(), displayRotation);

			params.setPreviewSize(previewSize.width, previewSize.height);
			params.setPictureSize(pictureSize.width, pictureSize.height);

			// Focus, antibanding and white balance are set only when the device lists them as
			// supported.
			if (listContains(params.getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
			if (listContains(params.getSupportedAntibanding(), Camera.Parameters.ANTIBANDING_AUTO)) {
				params.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
			}
			if (listContains(params.getSupportedWhiteBalance(), Camera.Parameters.WHITE_BALANCE_AUTO)) {
				params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
			}

			// If the device rejects these parameters, the camera keeps running with its defaults.
			try {
				camera.setParameters(params);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}

			camera.setDisplayOrientation(displayRotation);
			// Sensor sizes are turned into display orientation, e.g. a 640x480 preview at rotation
			// 90 gives previewWidth 480 and previewHeight 640.
			if (displayRotation == 90 || displayRotation == 270) {
				previewWidth = previewSize.height;
				previewHeight = previewSize.width;
			} else {
				previewWidth = previewSize.width;
				previewHeight = previewSize.height;
			}
		}

		// New preview and result views are added on each call; onStop removes them and drops the
		// references.
		cameraPreview = new CameraPreview(this);

		resultView = new ImageView(this);
		resultView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		resultView.setVisibility(View.GONE);

		previewContainer.addView(cameraPreview);
		previewContainer.addView(resultView);

		// The countdown starts 4000 ms later on the main thread, which leaves time for the preview
		// to appear.
		if (!countdownScheduled) {
			countdownScheduled = true;

			final Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startCountdown();
				}
			}, 4000);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (isRecreating()) {
			return;
		}

		// Cleared before permission is requested so that the countdown scheduled by openCamera can
		// run.
		stopped = false;

		// The camera opens only after permission is granted; both answers are ignored if the
		// activity is already finishing.
		PermissionHelper.requestCameraPermission(this, new PermissionHelper.PermissionCallback() {
			@Override
			public void onGranted() {
				if (isFinishing()) {
					return;
				}
	
				openCamera();
			}
	
			@Override
			public void onDenied() {
				if (isFinishing()) {
					return;
				}
	
				Toast.makeText(GroupPhotoActivity.this, R.string.toktv_permission_camera_missing, Toast.LENGTH_LONG).show();
				finish();
			}
		});

		orientationListener.enable();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (isRecreating()) {
			return;
		}

		// Set first so that any pending countdown or animation callback stops before it reaches
		// the camera.
		stopped = true;

		// Silences the countdown sound on channel 1.
		SoundPlayer.stop(1);

		if (cameraPreview != null) {
			previewContainer.removeView(cameraPreview);
			cameraPreview = null;
		}

		if (resultView != null) {
			previewContainer.removeView(resultView);
			resultView = null;
		}

		orientationListener.disable();

		// Autofocus, preview, display and the camera itself are released each in its own try
		// block, so a failure in one step never skips the later release.
		if (camera != null) {
			try {
				camera.cancelAutoFocus();
			} catch (Throwable ex) {
				// ignore
			}

			if (previewRunning) {
				try {
					camera.stopPreview();
				} catch (Throwable ex) {
					// ignore
				}
				previewRunning = false;
			}

			try {
				camera.setPreviewDisplay(null);
			} catch (Throwable ex) {
				// ignore
			}

			try {
				camera.release();
			} catch (Throwable ex) {
				// ignore
			}

			camera = null;
		}

		// The screen does not outlive being stopped: a later visit starts a new instance.
		if (!isFinishing()) {
			finish();
		}
	}

	/**
	 * Degrees to pass to setDisplayOrientation. Front camera with orientation 270 on a ROTATION_0
	 * display: (270 + 0) % 360 = 270, mirrored to (360 - 270) % 360 = 90. Back camera with
	 * orientation 90 on ROTATION_90: (90 - 90 + 360) % 360 = 0.
	 */
	private static int getDisplayRotation(Activity activity, int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);

		final int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
		}

		int displayRotation;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			displayRotation = (info.orientation + degrees) % 360;
			displayRotation = (360 - displayRotation) % 360;
		} else {
			displayRotation = (info.orientation - degrees + 360) % 360;
		}
		return displayRotation;
	}

	/**
	 * With fewer than two sizes the camera default is kept. Otherwise it takes the size whose
	 * aspect ratio is closest to the target, breaking ties by area nearest 307200. E.g. at
	 * rotation 90 the target is 640x480 (1.333): 1280x720 differs by 0.444, while 640x480 and
	 * 1280x960 both differ by 0, and 640x480 wins on area.
	 */
	private static Camera.Size chooseSize(List<Camera.Size> allSizes, Camera.Size defaultSize, int rotation) {
		if (allSizes == null || allSizes.size() < 2) {
			return defaultSize;
		}

		int taskWidth = 640;
		int taskHeight = 480;
		if (rotation % 180 == 0) {
			taskWidth = 480;
			taskHeight = 640;
		}

		float taskRatio = (float)taskWidth / (float)taskHeight;

		Camera.Size bestSize = allSizes.get(0);
		float bestRatio = (float)bestSize.width / (float)bestSize.height;
		float bestRatioDiff = Math.abs(taskRatio - bestRatio);

		int taskArea = taskWidth * taskHeight;
		int bestArea = bestSize.width * bestSize.height;
		int minAreaDiff = Math.abs(taskArea - bestArea);

		for (int i = 1; i < allSizes.size(); i++) {
			Camera.Size currentSize = allSizes.get(i);
			float currentRatio = (float)currentSize.width / (float)currentSize.height;
			float currentRatioDiff = Math.abs(taskRatio - currentRatio);

			int currentArea = currentSize.width * currentSize.height;
			int currentAreaDiff = Math.abs(taskArea - currentArea);
			// Strict comparisons keep the earlier entry when both ratio and area differences tie.
			if (currentRatioDiff < bestRatioDiff || (currentRatioDiff == bestRatioDiff && currentAreaDiff < minAreaDiff)) {
				bestSize = currentSize;
				bestRatioDiff = currentRatioDiff;
				minAreaDiff = currentAreaDiff;
			}
		}
		return bestSize;
	}

	/**
	 * A null list, which the camera API can return for unsupported features, counts as not
	 * containing the item.
	 */
	private static boolean listContains(List<String> list, String item) {
		return list != null && list.contains(item);
	}

	private interface OnCountdownFinished {
		void onFinished();
	}

	/**
	 * Shows its number while it fades, hides it at the end, then starts the next number's fade or,
	 * for the last one, calls the callback.
	 */
	private class NumberFadeListener implements Animation.AnimationListener {
		private Animation nextAnimation;
		private OnCountdownFinished callback;
		private View currentView;
		private View nextView;

		private NumberFadeListener(View currentView, Animation nextAnimation, View nextView) {
			this.nextAnimation = nextAnimation;
			this.currentView = currentView;
			this.nextView = nextView;
		}

		private void setCallback(OnCountdownFinished callback) {
			this.callback = callback;
		}

		public void onAnimationEnd(Animation animation) {
			currentView.setVisibility(View.GONE);
			if (this.nextAnimation != null && nextView != null) {
				nextView.startAnimation(this.nextAnimation);
			} else if (callback != null) {
				callback.onFinished();
			}
		}

		public void onAnimationRepeat(Animation animation) {
			// do nothing
		}

		public void onAnimationStart(Animation animation) {
			currentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Holds the SurfaceView that shows the camera preview, centred and scaled to cover the
	 * container, and starts or stops the preview as the surface comes and goes.
	 */
	public class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {
		private SurfaceView surfaceView;
		private SurfaceHolder holder;
		private int previewWidth;
		private int previewHeight;

		public CameraPreview(Context context) {
			super(context);
			init(context);
		}

		private void init(Context context) {
			surfaceView = new SurfaceView(context);
			holder = surfaceView.getHolder();
			holder.addCallback(this);
			addView(surfaceView);

			// A 100x100 placeholder until surfaceCreated computes the real size.
			previewWidth = 100;
			previewHeight = 100;
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			final int width = r - l;
			final int height = b - t;

			// Centres the surface; when it is larger than the container, x or y is negative and
			// the overflowing edges fall outside the view.
			final int x = (width - previewWidth) / 2;
			final int y = (height - previewHeight) / 2;
			surfaceView.layout(x, y, x+previewWidth, y+previewHeight);
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Covers the container while keeping the preview's aspect ratio. E.g. a 1080x1920
			// container and a 480x640 preview give factors 2.25 and 3.0, so 3.0 is used and the
			// surface is 1440x1920, laid out at x = -180.
			final float widthFactor = (float) getWidth() / (float) GroupPhotoActivity.this.previewWidth;
			final float heightFactor = (float) getHeight() / (float) GroupPhotoActivity.this.previewHeight;
			final float factor = Math.max(widthFactor,  heightFactor);
			previewWidth = Math.round(GroupPhotoActivity.this.previewWidth * factor);
			previewHeight = Math.round(GroupPhotoActivity.this.previewHeight * factor);

			this.invalidate();
			this.requestLayout();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			// Starts the preview once; on failure previewRunning stays false, so a later
			// surfaceChanged tries again.
			if (camera != null && !previewRunning) {
				try {
					camera.setPreviewDisplay(this.holder);
					camera.startPreview();
					previewRunning = true;
				} catch (Exception ex) {
					// ignore
				}
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Stops the preview and detaches the surface so that the camera no longer draws to a
			// destroyed surface.
			if (camera != null) {
				if (previewRunning) {
					try {
						camera.stopPreview();
					} catch (Throwable ex) {
						// ignore
					}
					previewRunning = false;
				}

				try {
					camera.setPreviewDisplay(null);
				} catch (Throwable ex) {
					// ignore
				}
			}
		}
	}

	/**
	 * Decodes and rotates the JPEG. After an OutOfMemoryError it runs gc and tries once more, and
	 * a second error is rethrown. Undecodable data makes decodeByteArray return null, which is
	 * passed on to the caller.
	 */
	private Bitmap rotateDecoded(byte[] jpegData, int rotation) {
		int attempt = 0;
		while (true) {
			try {
				final Bitmap rawBitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
				if (rotation != 0 && rawBitmap != null) {
					final Bitmap rotatedBitmap = rotateBitmap(rawBitmap, rotation);
					// The unrotated bitmap is recycled only when rotation produced a distinct
					// bitmap.
					if (rotatedBitmap != rawBitmap) {
						rawBitmap.recycle();
						return rotatedBitmap;
					}
				}
				return rawBitmap;
			} catch (OutOfMemoryError ex) {
				System.gc();

				attempt++;
				if (attempt >= 2) {
					throw ex;
				}
			}
		}
	}

	/**
	 * Rotates about the centre with filtering; createBitmap fits the output to the rotated bounds,
	 * so a 90-degree turn swaps width and height.
	 */
	private Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();
		final Matrix matrix = new Matrix();
		matrix.postRotate(rotation, width / 2.0f, height / 2.0f);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}
}
