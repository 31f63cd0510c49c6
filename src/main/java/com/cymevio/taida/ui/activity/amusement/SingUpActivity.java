/*
 * Collects a person's details for an amusement entry, checks them and sends them to the server.
 * They go as a new sign-up, or as an amendment when the entry is already joined with check status
 * 3. onCreate reads the entry id, join flag, status and detail from the Intent, wires the
 * listeners and calls getInfo. In the amend case, getInfo fills the form from the server. The life
 * photo goes camera or gallery → square crop into tempFile → savePic writes a PNG → getUpdata
 * uploads it and keeps the returned key in ImgPath, which doCommit requires. The birthday comes
 * back from ChooseBirthdayDialog through onActivityResult.
 */
package com.cymevio.taida.ui.activity.amusement;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galvino.library.util.CheckUtil;
import com.google.gson.JsonObject;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.amusement.AmusementDetail;
import com.cymevio.taida.entity.amusement.Info;
import com.cymevio.taida.entity.amusement.UserSignUp;
import com.cymevio.taida.entity.issue.AvatarEntity;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.ui.util.ChooseBirthdayDialog;
import com.cymevio.taida.ui.util.utils.BitmapUtil;
import com.cymevio.taida.util.CommonDialog;
import com.cymevio.taida.util.UserManager;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * 立即报名
 */
public class SingUpActivity extends BaseActivity implements View.OnClickListener
{

	/* 用来标识请求照相功能的activity */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	/* 用来标识请求gallery的activity */
	private static final int PHOTO_REQUEST_GALLERY = 2;
	/* 用来标识请求裁剪图片后的activity */
	private static final int PHOTO_REQUEST_CUT = 3;
	String[] Sex = { "男", "女" };
	String user_PhoneNum;
	String user_introductions;
	String user_identityNum;
	/**
	 * Sex code sent as "sex": 1 for male, 2 for female, starting at 1.
	 */
	int userSex = 1;
	/**
	 * Output uri handed to the camera; it is kept here because onActivityResult reads it back to
	 * start the crop.
	 */
	private Uri mTakePhotoUri;
	@Bind(R.id.user_votename_ed)
	EditText user_votename_ed;
	@Bind(R.id.user_votephoneNum_ed)
	EditText user_votephoneNum_ed;
	@Bind(R.id.user_identityNum_ed)
	EditText user_identityNum_ed;
	@Bind(R.id.user_introductions_ed)
	EditText user_introductions_ed;
	@Bind(R.id.user_lifeimg_iv)
	ImageView user_lifeimg_iv;
	@Bind(R.id.commit_btn)
	Button commit_btn;
	@Bind(R.id.user_birthday_ed)
	TextView user_birthday_ed;
	@Bind(R.id.sex)
	RadioGroup sex;
	@Bind(R.id.male)
	RadioButton male;
	@Bind(R.id.female)
	RadioButton female;
	@Bind(R.id.username_error_tv)
	TextView username_error_tv;
	@Bind(R.id.userbir_error_tv)
	TextView userbir_error_tv;
	@Bind(R.id.userphone_error_tv)
	TextView userphone_error_tv;
	@Bind(R.id.useridentity_error_tv)
	TextView useridentity_error_tv;
	@Bind(R.id.rechoose_im)
	TextView rechoose_im;
	@Bind(R.id.userdec_error_tv)
	TextView userdec_error_tv;
	/**
	 * Year, month and day from the birthday dialog, held as plain ints and zero-padded only when
	 * doCommit builds the birthday string.
	 */
	int user_BirthYear;
	int user_BirthMouth;
	int user_BirthDate;
	String userName;
	AmusementDetail amusementDetail;
	/**
	 * Server key of the uploaded life photo, or the existing photo value loaded by getInfo;
	 * doCommit refuses to submit while it is empty.
	 */
	String ImgPath;
	/**
	 * True once the birthday dialog returned a date; onActivityResult sets it back to false on any
	 * result that is not RESULT_OK.
	 */
	boolean chooseBir = false;
	private String bir;
	/**
	 * Set by initHeader; when no date was picked this session, doCommit accepts the birthday text
	 * already shown only if this is true.
	 */
	boolean fixInfo = false;

	/**
	 * Crop destination in external storage, named from the time this activity instance was created
	 * using the pattern in getPhotoFileName.
	 */
	File tempFile = new File(Environment.getExternalStorageDirectory(),
			getPhotoFileName());
	int amusement_id = 0;
	String user_id = "";
	boolean isjion;

	/**
	 * Together with isjion, a value of 3 selects the amend path in getInfo and doCommit.
	 */
	int CheckStatus = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sing_up);
		// Missing extras fall back to id 0, not joined and status 0, which leads to the plain
		// sign-up path.
		amusement_id = getIntent().getIntExtra("amusement_id", 0);
		isjion = getIntent().getBooleanExtra("isjion", false);
		CheckStatus = getIntent().getIntExtra("CheckStatus", 0);
		amusementDetail = (AmusementDetail) getIntent().getSerializableExtra(
				"amusementDetail");
		// User id sent with both the sign-up and amend calls and with getInfo.
		user_id = UserManager.getInstance().getUnionUserId();
		setOnClick();
		getInfo();

	}

	/**
	 * 设置监听
	 */
	private void setOnClick() {

		user_lifeimg_iv.setOnClickListener(this);
		commit_btn.setOnClickListener(this);
		user_birthday_ed.setOnClickListener(this);
		// Maps the checked button to userSex; any other id, such as -1 when the group is cleared,
		// falls back to 1.
		sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (male.getId() == checkedId) {
					userSex = 1;
				} else if (female.getId() == checkedId) {
					userSex = 2;
				} else {
					userSex = 1;
				}
			}

		});
	}

	@Override
	protected void initWidget() {
		super.initWidget();
		// Fills the @Bind fields through the generated ViewBinder; the view fields stay null until
		// this has run.
		ButterKnife.bind(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_lifeimg_iv:
			/*** 生活照选择 **/

			doChooseImg();
			break;
		case R.id.commit_btn:
			/*** 立即报名 ***/

			doCommit();

			break;
		case R.id.user_birthday_ed:
			/*** 出生年月日 ***/
			startActivityForResult(new Intent(this,
					ChooseBirthdayDialog.class), ChooseBirthdayDialog.INTENT_CODE);
			break;

		}

	}

	/**
	 * 图片选择函数
	 */
	private void doChooseImg() {

		// Offers camera or album; each branch starts an activity for result, and onActivityResult
		// sends both to the crop step.
		CommonDialog.getInstance().CommonPhotograph(this, new CommonDialog.PhotoGraphListener() {

			public void CameraClick() {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				mTakePhotoUri = BitmapUtil.getOutputImageUri();//获取拍照输出路径 
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mTakePhotoUri);//设置拍摄输出路径 

				startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);//跳转到相机 

			}

			public void AlbumClick() {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);

			}

			public void dimiss() {

			}
		});

	}

	/**
	 * 立即报名
	 */
	private void doCommit() {
		// Checks in a fixed order: name, birthday, phone, id card, photo, introduction. It returns
		// at the first failure with that field's error showing, and hides a field's error once it
		// passes, so only one new error appears per tap.
		userName = user_votename_ed.getText().toString();
		user_PhoneNum = user_votephoneNum_ed.getText().toString();
		user_introductions = user_introductions_ed.getText().toString();
		user_identityNum = user_identityNum_ed.getText().toString();

		// Phone must be exactly 11 digits starting with 1, for example "13912345678".
		Pattern pattern = Pattern.compile("^1[0-9]{10}$");
		// With matches() the whole id must fit: 15 digits, 18 digits, or 17 digits followed by X
		// or x.
		Matcher personMatcher = Pattern.compile("^(\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$").matcher(user_identityNum);
		Matcher phonematcher = pattern.matcher(user_PhoneNum);
		if (TextUtils.isEmpty(userName)) {
			username_error_tv.setVisibility(View.VISIBLE);
			username_error_tv.setText("请输入姓名");
			return;
		}

		// A one-character name is rejected here.
		if (user_votename_ed.getText().length() < 2) {
			username_error_tv.setVisibility(View.VISIBLE);
			username_error_tv.setText("请输入2至10个字符");
			return;
		}
		// Any digit anywhere in the name fails, for example "Li2".
		if (hasDigit(userName)) {
			username_error_tv.setVisibility(View.VISIBLE);
			username_error_tv.setText("您输入的信息格式有误");
			return;
		}
		
			username_error_tv.setVisibility(View.INVISIBLE);
		
		String birthday;
		// A date picked this session is rebuilt with padding: year 1990, month 3, day 7 gives
		// "1990-03-07".
		if (chooseBir) {
			userbir_error_tv.setVisibility(View.INVISIBLE);
			// 月、日不足两位时补零
			birthday = user_BirthYear + "-" + (user_BirthMouth < 10 ? "0" : "") + user_BirthMouth + "-"
					+ (user_BirthDate < 10 ? "0" : "") + user_BirthDate;

		} else {
			if (user_birthday_ed.getText().toString().equals("") || !fixInfo) {
				userbir_error_tv.setVisibility(View.VISIBLE);
				userbir_error_tv.setText("请输入生日日期");

				return;
			} else {
				// Otherwise the shown text is sent as it is, for example the "1990年03月07日" form
				// written by getInfo.
				birthday = user_birthday_ed.getText().toString();
			}
		}

		if (TextUtils.isEmpty(user_PhoneNum)) {
			userphone_error_tv.setVisibility(View.VISIBLE);
			userphone_error_tv.setText("请输入手机号");
			return;
		}
		if (!phonematcher.matches()) {
			userphone_error_tv.setVisibility(View.VISIBLE);
			userphone_error_tv.setText("您输入的信息格式有误\n");
			return;
		}
		userphone_error_tv.setVisibility(View.INVISIBLE);

		if (TextUtils.isEmpty(user_identityNum)) {
			useridentity_error_tv.setVisibility(View.VISIBLE);
			useridentity_error_tv.setText("请输入身份证号");
			return;
		}

		if (!personMatcher.matches()) {
			useridentity_error_tv.setVisibility(View.VISIBLE);
			useridentity_error_tv.setText("您输入的信息格式有误");
			return;

		}
		useridentity_error_tv.setVisibility(View.INVISIBLE);

		// A photo is required; the re-choose hint is shown only while one is present.
		if (TextUtils.isEmpty(ImgPath)) {
			rechoose_im.setVisibility(View.INVISIBLE);
			Toast.makeText(this, "请上传生活照片", Toast.LENGTH_SHORT).show();
			return;
		} else {
			rechoose_im.setVisibility(View.VISIBLE);
		}

		if (TextUtils.isEmpty(user_introductions)) {
			userdec_error_tv.setVisibility(View.VISIBLE);
			userdec_error_tv.setText("请填写个人说明");
			return;
		}

		// An introduction of 31 or more characters is rejected; 30 passes.
		if (user_introductions.length() > 30) {
			userdec_error_tv.setVisibility(View.VISIBLE);
			userdec_error_tv.setText("输入的字符超过限制");
			return;
		}

		userdec_error_tv.setVisibility(View.INVISIBLE);

		// Request body; the photo is sent as the server key held in ImgPath, not as image data.
		JsonObject parmjson = new JsonObject();
		parmjson.addProperty("name", userName);
		parmjson.addProperty("sex", userSex);
		parmjson.addProperty("idCard", user_identityNum);
		parmjson.addProperty("birthday", birthday);
		parmjson.addProperty("content", user_introductions);
		parmjson.addProperty("phoneNumber", user_PhoneNum);
		parmjson.addProperty("lifePhoto", ImgPath);

		// The amend call replaces the sign-up call; the return keeps both from being sent.
		if(isjion&&CheckStatus==3){
			RestClient.getInstance().getAmusermentService().amendUser(amusement_id + "", user_id, parmjson, new Callback<UserSignUp>() {
				@Override
				public void success(UserSignUp mSignUp, Response arg1) {
					// Only errCode 0 shows a toast and closes the screen; any other code leaves
					// the form open with no message.
					if (mSignUp.getErrCode() == 0) {
						Toast.makeText(SingUpActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
						finish();
					}
				}

				@Override
				public void failure(RetrofitError error) {
					Log.e("error", "============================" + error.getMessage());
				}
			});

			return;
		}

		RestClient.getInstance().getAmusermentService().userSingUp(amusement_id + "", user_id, parmjson, new Callback<UserSignUp>() {
			@Override
			public void success(UserSignUp mSignUp, Response arg1) {
				if (mSignUp.getErrCode() == 0) {
					Toast.makeText(SingUpActivity.this, "提交预报名成功", Toast.LENGTH_SHORT).show();
					finish();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				Log.e("error1", "============================" + error.getMessage());
			}
		});

	}

	@Override
	protected void initHeader() {
		super.initHeader();
		setCommonTitle("立即报名");
		fixInfo = true;
		setCommonLeft(R.drawable.common_back_selector, "返回", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SingUpActivity.this.finish();
			}
		});
	}

	/**
	 * Builds the crop file name from the current time as "IMG_" plus date and time plus ".jpg"; it
	 * runs once, from the tempFile initializer.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any cancelled result, whether from the camera, album, crop or birthday dialog, clears
		// chooseBir.
		if (resultCode != RESULT_OK) {
			chooseBir = false;
			return;
		}

		switch (requestCode) {

		// Crops the camera shot to 300×300 and asks the media scanner to index the image
		// directory. A null uri skips both.
		case PHOTO_REQUEST_TAKEPHOTO: {
			if (mTakePhotoUri != null) {
				startPhotoZoom(mTakePhotoUri, 300);// 跳转到图片的裁剪 
				MediaScannerConnection.scanFile(this, new String[] { BitmapUtil.getExternalImageDir() }, null, null);
				break;
			}
		}
			break;
		case PHOTO_REQUEST_GALLERY: {

			// The album returns the picked image's uri in the result's data, which goes to the
			// same 300×300 crop.
			if (data != null)
				startPhotoZoom(data.getData(), 300);
		}
			break;
		case ChooseBirthdayDialog.INTENT_CODE:
			// The dialog's "intent_entity" is split on "-". For example, "1990-3-7" shows
			// "1990年3月7日" and stores the ints 1990, 3 and 7.
			String content = data.getExtras().getString("intent_entity") + "";
			if (!CheckUtil.isEmpty(content)) {
				chooseBir = true;
				String[] bir = content.split("-");
				user_birthday_ed.setText(bir[0] + "年" + bir[1] + "月" + bir[2] + "日");
				String[] bb = content.split("-");

				user_BirthYear = Integer.parseInt(bb[0].trim());
				user_BirthMouth = Integer.parseInt(bb[1].trim());
				user_BirthDate = Integer.parseInt(bb[2].trim());

			}
			break;

		case PHOTO_REQUEST_CUT: {

			// The crop wrote into tempFile because return-data is false. A file that fails to
			// decode gives null, so nothing is saved or uploaded.
			if (tempFile != null) {
				try {
					Bitmap bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
					if (bitmap != null) {
						savePic(bitmap);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

			break;
		default:
			break;

		}

	}

	/**
	 * Takes a bitmap from the "data" extra of a result intent and passes it to savePic.
	 */
	private void setPicToView(Intent picdata) {
		// 获得图片 
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			savePic(photo);

		}
	}

	@SuppressWarnings("deprecation")
	public void savePic(Bitmap mBitmap) {
		String fileName = null;
		FileOutputStream fos = null;
		File mkFile = null;
		String sdcardPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/club/";
		mkFile = new File(sdcardPath);
		if (mkFile != null && mkFile.exists() == false) {
			mkFile.mkdirs();
		}

		fileName = mkFile.getAbsolutePath() + "/" + SystemDate() + ".png";
		File mFile = new File(fileName);

		if (mFile != null) {
			try {
				// createNewFile returns false when the name is taken; the stream below then
				// overwrites that file.
				boolean createNewFile = mFile.createNewFile();
				if (!createNewFile) {
					System.out.println("File already exists");
				}
			} catch (IOException e) {

				System.out.println(e);
			}

			try {
				fos = new FileOutputStream(mFile);
				if (fos != null) {

					mBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);// 将bitmap压缩写入输出流 
					fos.flush();
					fos.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The bitmap is recycled only after compress has written it, because it is not read again.
		mBitmap.recycle();
		getUpdata(fileName);
	}

	/**
	 * Second-precision stamp (yyyyMMddHHmmss), so two saves in the same second get the same file
	 * name.
	 */
	private String SystemDate() {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");// 时间格式 
		Date curDate = new Date(System.currentTimeMillis());// 当前时间 
		String date = df.format(curDate);
		return date;
	}

	private void startPhotoZoom(Uri uri, int size) {

		// Asks a crop activity for a square (aspect 1:1) size×size image. Because return-data is
		// false, the result is written to tempFile instead of coming back inside the result
		// intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");// crop=true是设置在开启的Intent中设置显示的VIEW可裁剪 
		intent.putExtra("crop", "true");// aspectX aspectY 是宽高的比例 
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);// outputX outputY 是裁剪图片宽高 
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));

		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * Shows a non-cancelable progress dialog and uploads the file as multipart. Both callbacks
	 * dismiss the dialog. Success with a non-empty key stores it in ImgPath and shows the local
	 * file.
	 */
	public void getUpdata(String filePath) {

		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("上传头像...");
		progressDialog.setCancelable(false);
		progressDialog.show();
		File imgFile = new File(filePath);

		TypedFile timageFile = new TypedFile("multipart/form-data", imgFile);

		RestClient.getInstance().issueImage().uploadAvatar(timageFile, new Callback<AvatarEntity>() {
			@Override
			public void success(AvatarEntity result, Response arg1) {
				progressDialog.dismiss();
				if (!CheckUtil.isEmpty(result)) {
					if (!CheckUtil.isEmpty(result.key)) {
						ImgPath = result.key;
						user_lifeimg_iv.setImageURI(Uri.parse(filePath));
						rechoose_im.setVisibility(View.VISIBLE);
					} else {
						rechoose_im.setVisibility(View.INVISIBLE);
					}
				}
			}

			@Override
			public void failure(RetrofitError error) {
				progressDialog.dismiss();
				// Only a timeout, detected by the error's string form, gets a toast; other
				// failures are silent.
				if (("" + error).equals("retrofit.RetrofitError: timeout")) {
					Toast.makeText(SingUpActivity.this, "网络超时", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	public void getInfo() {
		// Runs only for a joined entry with status 3 and a user id; it prefills every field from
		// the server's tag object.
		if (isjion && user_id != null && CheckStatus == 3) {
			setCommonTitle("修改资料");
			RestClient.getInstance().getAmusermentService().getInfo(amusement_id, user_id, new Callback<Info>() {

				@Override
				public void success(Info mInfo, Response arg1) {

					if (mInfo != null) {
						user_votename_ed.setText(mInfo.getTag().getName());
						if (mInfo.getTag().getSex() == 1) {
							male.setChecked(true);

						} else {
							female.setChecked(true);
						}
						user_votephoneNum_ed.setText(mInfo.getTag().getPhoneNumber());
						bir = mInfo.getTag().getBirthday();
						// Expects a birthday with three "-" parts; "1990-03-07" becomes
						// "1990年03月07日".
						String[] aa = bir.split("-");
						user_birthday_ed.setText(aa[0] + "年" + aa[1] + "月" + aa[2] + "日");
						user_introductions_ed.setText(mInfo.getTag().getContent());
						user_identityNum_ed.setText(mInfo.getTag().getIdCard());
						// Keeps the existing photo value so an amendment can pass doCommit without
						// a new upload.
						ImgPath = mInfo.getTag().getLifePhoto();

						if (mInfo.getTag().getLifePhoto() != null && mInfo.getTag().getLifePhoto().trim().length() != 0) {
							Picasso.with(SingUpActivity.this).load(mInfo.getTag().getLifePhoto())
									.error(R.drawable.wallpaper_bg_small)
									.placeholder(R.drawable.wallpaper_bg_small)
									.into(user_lifeimg_iv);
						} else {
							user_lifeimg_iv.setImageResource(R.drawable.wallpaper_bg_small);
						}
						rechoose_im.setVisibility(View.VISIBLE);
					} else {
						rechoose_im.setVisibility(View.INVISIBLE);
					}
				}

				@Override
				public void failure(RetrofitError e) {
					Logger.e("", "===================================" + e.getMessage());
				}
			});
		}
	}

	/**
	 * 判断是否包含数字
	 */
	public boolean hasDigit(String content) {
		// With matches() and ".*\d+.*", the result is true when at least one digit appears, for
		// example "ab3" gives true and "abc" gives false.
		boolean flag = false;
		Pattern p = Pattern.compile(".*\\d+.*");
		Matcher m = p.matcher(content);
		if (m.matches())
			flag = true;
		return flag;
	}
}
