package tv.tok.ui.me;

import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import tv.tok.AppGlobals;
import tv.tok.R;
import tv.tok.ToolbarActivity;
import tv.tok.permission.PermissionHelper;

/**
 * Takes a profile photo with the device camera app. Returns RESULT_OK with the extras "path" (the
 * JPEG in the temp dir, which the caller deletes) and "rotation" (degrees from the photo's EXIF
 * data), or RESULT_CANCELED.
 */
public class ShootPhotoActivity extends ToolbarActivity {

	private static final int REQUEST_CAPTURE = 1;

	/**
	 * Where the camera app writes the photo. Kept across a recreation while the camera is open.
	 */
	private File photoFile;

	public ShootPhotoActivity() {
		// No layout resource; the camera app shows the only UI.
		super(0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isRecreating()) return;

		if (savedInstanceState != null && savedInstanceState.getString("photoPath") != null) {
			photoFile = new File(savedInstanceState.getString("photoPath"));
			return;
		}

		// Declaring the camera permission makes the capture intent need it too.
		PermissionHelper.requestCameraPermission(this, new PermissionHelper.PermissionCallback() {
			@Override
			public void onGranted() {
				launchCamera();
			}

			@Override
			public void onDenied() {
				finishWithResult(RESULT_CANCELED, null);
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (photoFile != null) {
			outState.putString("photoPath", photoFile.getAbsolutePath());
		}
	}

	private void launchCamera() {
		photoFile = new File(AppGlobals.getTempDir(this, true), "shoot-" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		if (intent.resolveActivity(getPackageManager()) == null) {
			Toast.makeText(this, R.string.toktv_toast_general_error, Toast.LENGTH_LONG).show();
			finishWithResult(RESULT_CANCELED, null);
			return;
		}
		startActivityForResult(intent, REQUEST_CAPTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAPTURE) {
			return;
		}
		// Some camera apps report OK without writing, so the file itself is checked.
		if (resultCode == RESULT_OK && photoFile != null && photoFile.length() > 0) {
			Intent result = new Intent();
			result.putExtra("path", photoFile.getAbsolutePath());
			result.putExtra("rotation", readRotation(photoFile));
			finishWithResult(RESULT_OK, result);
		} else {
			if (photoFile != null) {
				photoFile.delete();
			}
			finishWithResult(RESULT_CANCELED, null);
		}
	}

	@Override
	public void onBackPressed() {
		finishWithResult(RESULT_CANCELED, null);
	}

	/**
	 * The clockwise rotation that shows the photo upright: 0, 90, 180 or 270.
	 */
	private static int readRotation(File file) {
		try {
			int orientation = new ExifInterface(file.getAbsolutePath()).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (IOException e) {
			Log.w(AppGlobals.logTag, "unable to read the orientation of " + file, e);
			return 0;
		}
	}

	private void finishWithResult(int resultCode, Intent data) {
		setResult(resultCode, data);
		finish();
	}
}
