/*
 * Shows the signed-in user's profile and lets the user change the avatar, name, gender, birthday,
 * city, phone binding and habit text. Each time the screen resumes, it checks the token, fetches
 * the user info and fills the views in setMainUI. setMainUI also copies the values into public
 * static fields, which PhoneIntent and getUpdata read later. To change the avatar, the user picks
 * a camera shot or a gallery image; that image is cropped into tempFile, saved as a PNG by
 * savePic, uploaded by getUpdata, and then written to the profile by initData. The gender,
 * birthday and city pickers return their choices through onActivityResult.
 */
package com.cymevio.taida.ui.activity.user;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvino.library.net.ImageLoading;
import com.galvino.library.util.CheckUtil;
import com.galvino.library.util.DateUtils;
import com.galvino.library.util.ToastUtil;
import com.google.gson.JsonObject;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.BaseEntity;
import com.cymevio.taida.entity.WheelModel.CityModel;
import com.cymevio.taida.entity.WheelModel.DistrictModel;
import com.cymevio.taida.entity.WheelModel.ProvinceModel;
import com.cymevio.taida.entity.WheelModel.service.XmlParserHandler;
import com.cymevio.taida.entity.issue.AvatarEntity;
import com.cymevio.taida.entity.user.ModificationDataEntity;
import com.cymevio.taida.entity.user.UserInfoCount;
import com.cymevio.taida.entity.user.UserInfoPhone;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.login.LoginActivity;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.ui.util.ChooseAddressDialog;
import com.cymevio.taida.ui.util.ChooseBirthdayDialog;
import com.cymevio.taida.ui.util.ChooseGenderDialog;
import com.cymevio.taida.ui.util.utils.BitmapUtil;
import com.cymevio.taida.ui.view.WaitProgressDialog;
import com.cymevio.taida.util.CommonDialog;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 类描述：个人设置
 */
public class ModificationDataActivity extends BaseActivity {
    /**
     * These fields are filled by the binder after the layout is set, and are null again after
     * unbind.
     */
    @Bind(R.id.fragment_user_title_sliding_lLay)
    LinearLayout fragment_user_title_sliding_lLay;
    @Bind(R.id.common_left_lLay)
    LinearLayout common_left_lLay;
    @Bind(R.id.common_title_text)
    TextView common_title_text;
    //头像
    @Bind(R.id.activity_modification_data_icon_lLay)
    RelativeLayout activity_modification_data_icon_lLay;
    @Bind(R.id.activity_modification_data_icon)
    ImageView activity_modification_data_icon;
    //用户名
    @Bind(R.id.activity_modification_data_username_lLay)
    LinearLayout activity_modification_data_username_lLay;
    @Bind(R.id.activity_modification_data_username)
    TextView activity_modification_data_username;
    //性别
    @Bind(R.id.activity_modification_data_sex_lLay)
    LinearLayout activity_modification_data_sex_lLay;
    @Bind(R.id.activity_modification_data_sex)
    TextView activity_modification_data_sex;
    //生日
    @Bind(R.id.activity_modification_data_birthday_lLay)
    LinearLayout activity_modification_data_birthday_lLay;
    @Bind(R.id.activity_modification_data_birthday)
    TextView activity_modification_data_birthday;
    @Bind(R.id.activity_modification_data_city_lLay)
    LinearLayout activity_modification_data_city_lLay;
    //修改名字的倒三角
    @Bind(R.id.activity_modification_data_username_right)
    ImageView activity_modification_data_username_right;
    @Bind(R.id.activity_modification_data_city)
    TextView activity_modification_data_city;
    //绑定手机
    @Bind(R.id.activity_modification_data_bind_phone_lLay)
    LinearLayout activity_modification_data_bind_phone_lLay;
    @Bind(R.id.activity_modification_data_bind_phone)
    TextView activity_modification_data_bind_phone;
    //个人习惯
    @Bind(R.id.activity_modification_data_habit_lLay)
    LinearLayout activity_modification_data_habit_lLay;
    @Bind(R.id.activity_modification_data_habit)
    TextView activity_modification_data_habit;
    /**
     * Set just before the camera starts and read back when the camera returns. While it is null, a
     * camera result is ignored.
     */
    private Uri mTakePhotoUri;

    /**
     * Created when the activity object is built, so its name holds the construction time in the
     * form IMG_ followed by date and time digits and .jpg. Every crop during this activity's life
     * writes to and reads from this same file.
     */
    File tempFile = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());//拍照生成图片路径
    /**
     * Both switches in onActivityResult test the same requestCode. The dialogs' INTENT_CODE values
     * must therefore differ from these three, or one result would run two branches.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 调取相册
    private static final int PHOTO_REQUEST_CUT = 3;// 裁切

    /**
     * UpdataPhone is filled by setMainUI. Until the user info has loaded it is null, so a tap goes
     * to the bind screen. Both branches close this screen, and a fresh instance reloads the data
     * when it is opened again.
     */
    @OnClick(R.id.activity_modification_data_bind_phone_lLay)
    void PhoneIntent() {
        if (CheckUtil.isEmpty(UpdataPhone)) {//手机号为空
            startActivity(new Intent(this, BindPhoneActivity.class));
            finish();
        } else {//手机号不为空
            startActivity(new Intent(this, ChangeBindActivity.class));
            finish();
        }
    }

    /**
     * setMainUI turns this row's clickability off when the nickname has already been changed once,
     * so this is only reached while a change is still allowed.
     */
    @OnClick(R.id.activity_modification_data_username_lLay)
    void NameIntent() {
        startActivity(new Intent(this, ModificationNameActivity.class));
    }

    /**
     * The chosen gender comes back in onActivityResult under the gender dialog's request code.
     */
    @OnClick(R.id.activity_modification_data_sex_lLay)
    protected void SexIntent() {
        Intent intent = new Intent(this, ChooseGenderDialog.class);
        startActivityForResult(intent, ChooseGenderDialog.INTENT_CODE);
    }

    @OnClick(R.id.activity_modification_data_birthday_lLay)
    void BirthdayIntent() {
        Intent intent = new Intent(this, ChooseBirthdayDialog.class);
        startActivityForResult(intent, ChooseBirthdayDialog.INTENT_CODE);
    }

    @OnClick(R.id.activity_modification_data_city_lLay)
    void CityIntent() {
        Intent intent = new Intent(this, ChooseAddressDialog.class);
        startActivityForResult(intent, ChooseAddressDialog.INTENT_CODE);
    }

    /**
     * The current habit text is passed under "intent_entity". No result is awaited; the new text
     * appears because onResume reloads the user info.
     */
    @OnClick(R.id.activity_modification_data_habit_lLay)
    protected void HabitIntent() {
        Intent intent = new Intent(this, ModificationHabitActivity.class);
        intent.putExtra("intent_entity", activity_modification_data_habit.getText().toString());
        startActivity(intent);
    }

    /**
     * The dialog's two choices start either the camera or the gallery. Both results go to
     * onActivityResult, and from there into the crop step.
     */
    @OnClick(R.id.activity_modification_data_icon)
    protected void DialogOpen() {
        CommonDialog.getInstance().CommonPhotograph(this, new CommonDialog.PhotoGraphListener() {
            @Override
            public void CameraClick() {
                // With EXTRA_OUTPUT set, the camera writes the image to mTakePhotoUri, and its
                // result intent may carry no data. That is why the take-photo branch uses the
                // stored URI and ignores the result intent.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 设置拍照后图片保存的Uri
                mTakePhotoUri = BitmapUtil.getOutputImageUri();
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mTakePhotoUri);
                startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
            }

            @Override
            public void AlbumClick() {
                // ACTION_PICK on the external images collection returns the chosen image's content
                // URI in the result intent's data.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
            }

            @Override
            public void dimiss() {

            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The layout must be set before the bound views exist for initWidget and the binder to use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modification_data);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        fragment_user_title_sliding_lLay.setVisibility(View.GONE);
        common_left_lLay.setVisibility(View.VISIBLE);
        common_title_text.setVisibility(View.VISIBLE);
        common_left_lLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void setWidgetState() {
        super.setWidgetState();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A cancelled or failed result returns at once, so neither switch runs. Otherwise, the first
     * switch handles the photo steps and the second handles the picker dialogs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        //拍照activity回调
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case PHOTO_REQUEST_TAKEPHOTO: {
                if (mTakePhotoUri != null) {
                    // 150 becomes outputX and outputY in startPhotoZoom, giving a 150 by 150
                    // square crop.
                    startPhotoZoom(mTakePhotoUri, 150);
                    //为了在相册中显示刚才拍摄的图片
                    MediaScannerConnection.scanFile(this, new String[]{BitmapUtil.getExternalImageDir()
                    }, null, null);
                }
            }
            break;
            case PHOTO_REQUEST_GALLERY:
                if (result != null)
                    startPhotoZoom(result.getData(), 150);
                break;
            case PHOTO_REQUEST_CUT:
                if (tempFile != null) {
                    try {
                        // The crop was started with return-data false and EXTRA_OUTPUT set to
                        // tempFile, so the cropped image is read from that file rather than from
                        // the result intent.
                        Bitmap bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
                        if (bitmap != null) {
                            // savePic both writes the image and starts the upload.
                            savePic(bitmap);
                        } else
                            ToastUtil.toast("bitmap为空~");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    ToastUtil.toast("data为空");
                }
                break;
        }

        //返回回调
        switch (requestCode) {
            case ChooseGenderDialog.INTENT_CODE: {// 获取性别回调
                Bundle bundle = result.getExtras();
                // Only a non-empty gender string replaces the shown text; an empty one keeps the
                // previous value.
                String Ssex = bundle.getString("intent_entity");
                if (!CheckUtil.isEmpty(Ssex)) {
                    activity_modification_data_sex.setText(Ssex);
                }
            }
            break;

            case ChooseBirthdayDialog.INTENT_CODE: {//生日回调
                Bundle bundle = result.getExtras();
                bundle.getString("intent_entity");
            }
            break;

            case ChooseAddressDialog.INTENT_CODE: {//城市回调
                Bundle bundle = result.getExtras();
                String city = bundle.getString("intent_entity");

            }
            break;
        }
    }

    /**
     * 保存裁剪之后的图片数据
     */

    private void setPicToView(Intent picData) {
        Bundle extras = picData.getExtras();
        if (extras != null) {

            Bitmap photo = extras.getParcelable("data");
            savePic(photo);
        }
    }

    /**
     * 保存图片
     *
     * @param mBitmap 图片
     */

    public void savePic(Bitmap mBitmap) {
        FileOutputStream fos = null;
        String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/club/";
        String pathCompare = null;
        File fileDir = new File(sdcardPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        // For example, a save at 14:05:09 gives club/ followed by the 14 date and time digits
        // ending in 140509, then .png.
        pathCompare = fileDir.getAbsolutePath() + "/" + SystemDate() + ".png";
        File checkPath = new File(pathCompare);
        try {
            if (checkPath.createNewFile()) {

            } else {
                System.out.println("File already exists");
            }
        } catch (IOException e) {
            System.out.println(e);
        }
        try {
            fos = new FileOutputStream(checkPath);
            if (null != fos) {
                mBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After recycle the pixel data is released; the caller's reference must not be drawn
        // again.
        mBitmap.recycle();
        mBitmap = null;
        getUpdata(pathCompare);
    }

    /**
     * 裁剪图片
     */
    private void startPhotoZoom(Uri uri, int size) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * 根据Uri获取图片的真实文件路径
     *
     * @param context
     * @param uri
     * @return
     */
    public static String getRealFilePath(Context context, Uri uri) {
        String data = null;
        if (uri == null)
            return data;
        String scheme = uri.getScheme();
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null,
                    null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor
                            .getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // finish only schedules the close, so the token check below still starts when "closed" is
        // 1.
        int closed = getIntent().getIntExtra("closed",0);
        if (closed==1){
            finish();
        }
        // Runs the token check on an IO thread and delivers the result on the main thread.
        // bindToLifecycle ends the subscription at the lifecycle event that matches the one where
        // it started, so a late reply does not reach a stopped screen.
        RestClient.getInstance().getUserService().checkToken(new HashMap<String, String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Action1<BaseEntity>() {
                    @Override
                    public void call(BaseEntity baseEntity) {
                        /*
                         * http返回失败
                         */
                        if (baseEntity.errCode!=0) {
                            ToastUtil.toast("请重新登录");
                            ModificationDataActivity.this.startActivity(new Intent(ModificationDataActivity
                                    .this,
                                    LoginActivity.class));
                        }else {
                            // The progress bar is dismissed in both callbacks below, so every
                            // outcome of the request clears it.
                            WaitProgressDialog.showProgressBar("",true);
                            RestClient.getInstance().getUserInfoService().postUserInfo(new JsonObject(), new Callback<UserInfoPhone>() {
                                @Override
                                public void success(UserInfoPhone userInfoPhone, Response response) {
                                    WaitProgressDialog.dismissProgressBar();
                                    // errCode 1001 on the info reply also sends the user to login
                                    // and skips filling the views.
                                    if (userInfoPhone.errCode == 1001){
                                        ToastUtil.toast("请重新登录");
                                        ModificationDataActivity.this.startActivity(new Intent(ModificationDataActivity
                                                .this,
                                                LoginActivity.class));
                                        return;
                                    }
                                    setMainUI(userInfoPhone);
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    Log.d("error==", "" + error);
                                    WaitProgressDialog.dismissProgressBar();
                                }
                            });
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.d(Log.getStackTraceString(throwable));
                        Toast.makeText(ModificationDataActivity.this, "网络错误", Toast.LENGTH_SHORT).show();

                    }
                });
    }

    /**
     * Fetches the counts for the given id, but renders only the userInfoPhone it was passed; the
     * counts themselves are not used.
     */
    private void getData(final UserInfoPhone userInfoPhone, String id) {
        RestClient.getInstance().getUserInfoService().getUserInfo(id, new Callback<UserInfoCount>() {
            @Override
            public void success(UserInfoCount userInfoCount, Response response) {
                setMainUI(userInfoPhone);

            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("error==", "" + error);
            }
        });
    }

    /**
     * Fills the views from the reply and copies its fields into the static values. The name row
     * stays clickable unless changeNickNameTimes is 1; setClickable(false) is what stops the
     * listener the binder installed.
     */
    private void setMainUI(UserInfoPhone userInfoPhone) {
        if(userInfoPhone.tag != null && userInfoPhone.tag.changeNickNameTimes==1){
            activity_modification_data_username_right.setVisibility(View.GONE);
            activity_modification_data_username_lLay.setClickable(false);
        }else {
            activity_modification_data_username_right.setVisibility(View.VISIBLE);
            activity_modification_data_username_lLay.setClickable(true);
        }
        // When tag is empty, the static values and all views keep what they held before.
        if (!CheckUtil.isEmpty(userInfoPhone.tag)) {

            UpdataId = userInfoPhone.tag.id ;//当前用户ID
            UpdataName = userInfoPhone.tag.name;//用户名
            // Concatenating with an empty string turns each value into text, so sex 2 is stored as
            // "2".
            UpdataSex = userInfoPhone.tag.sex + "";//性别
            UpdataBirthday = userInfoPhone.tag.birthday + "";//生日
            UpdataProvinceId = userInfoPhone.tag.provinceid + "";//省
            UpdataCityId = userInfoPhone.tag.cityid + "";//市
            UpdataIdnum = userInfoPhone.tag.idnum;//身份证号
            UpdataExtra = userInfoPhone.tag.extra;
            UpdataPortrait = userInfoPhone.tag.portrait;//头像
            UpdataSignature = userInfoPhone.tag.signature;//签名
            UpdataNickName = userInfoPhone.tag.nickName;
            UpdataPhone = userInfoPhone.tag.phoneNumber;

            activity_modification_data_username.setText(userInfoPhone.tag.nickName);//用户名
            if (!CheckUtil.isEmpty(userInfoPhone.tag.sex)) {
                // Only 0, 1 and 2 have labels; any other value leaves the gender text unchanged.
                switch (userInfoPhone.tag.sex) {
                    case 0://保密
                        activity_modification_data_sex.setText("保密");
                        break;

                    case 1://男
                        activity_modification_data_sex.setText("男");
                        break;

                    case 2://女
                        activity_modification_data_sex.setText("女");
                        break;
                }
            }

            if (!CheckUtil.isEmpty(userInfoPhone.tag.portrait)) {//头像设置
                ImageLoading.getInstance().downLoadImage(activity_modification_data_icon, userInfoPhone.tag.portrait, R.drawable
                        .fragment_user_icon, true);
            }

            if (!CheckUtil.isEmpty(userInfoPhone.tag.birthday)) {//生日
                activity_modification_data_birthday.setText(DateUtils.getDateStr(userInfoPhone.tag
                        .birthday, DateUtils.FORMATOR_YMD_1));
            }
            // A city is shown only when both province and city ids are present. The district id is
            // passed as text whether or not it is set.
            if (!CheckUtil.isEmpty(userInfoPhone.tag.provinceid) && !


                    CheckUtil.isEmpty(userInfoPhone.tag.cityid)) {//城市名
                activity_modification_data_city.setText(initProvinceDatas("" + userInfoPhone.tag
                        .provinceid, "" + userInfoPhone.tag.cityid, "" + userInfoPhone.tag
                        .districtid));
            }
            if (!CheckUtil.isEmpty(userInfoPhone.tag.phoneNumber)) {//手机号
                // Keeps characters 0 to 2 and 7 to 10 and masks the middle, so 12345678901 becomes
                // 123****8901. A number shorter than 11 characters makes substring throw.
                String phoneNum = userInfoPhone.tag.phoneNumber.substring(0, 3) + "****" +
                        userInfoPhone.tag.phoneNumber.substring(7, 11);
                activity_modification_data_bind_phone.setText("" + phoneNum);
            }
            activity_modification_data_habit.setText(userInfoPhone.tag.signature);//个人习惯

        }

    }

    /**
     * Static, so these values outlive this instance and are shared with anything else that reads
     * them. setMainUI overwrites them on each successful load; getUpdata sends UpdataId and
     * PhoneIntent checks UpdataPhone.
     */
    public static String UpdataId;
    public static String UpdataSex;
    public static String UpdataBirthday;
    public static String UpdataProvinceId;
    public static String UpdataCityId;
    public static String UpdataIdnum;
    public static String UpdataExtra;
    public static String UpdataPortrait;
    public static String UpdataSignature;
    public static String UpdataNickName;
    public static String UpdataPhone;
    public static String UpdataName;

    /**
     * @描述 Province省份id Crcode城市id
     */
    private String initProvinceDatas(String Prcode, String Crcode, String Distcode) {

        AssetManager asset = getAssets();

        String Province = "";
        String City = "";
        String District = "";
        try {
            InputStream input = asset.open("province_data.xml");
            // 创建一个解析xml的工厂对象
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // 解析xml
            SAXParser parser = spf.newSAXParser();
            XmlParserHandler handler = new XmlParserHandler();
            parser.parse(input, handler);
            input.close();
            // 获取解析出来的数据
            List<ProvinceModel> provinceList = handler.getDataList();
            for (int i = 0; i < provinceList.size(); i++) {
                if (Prcode.equals(provinceList.get(i).getPrcode())) {
                    Province = provinceList.get(i).getName();
                }
                List<CityModel> cityList = provinceList.get(i).getCityList();
                String[] cityNames = new String[cityList.size()];
                for (int j = 0; j < cityList.size(); j++) {

                    List<DistrictModel> districtList = cityList.get(j).getDistrictList();
                    for (int n = 0; n < districtList.size(); n++) {
                        if (Distcode.equals(districtList.get(n).getZipcode())) {
                            District = districtList.get(n).getName();
                        }
                    }
                    if (Crcode.equals(cityList.get(j).getCtcode())) {
                        City = cityList.get(j).getName();
                    }
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        String str;
        if (CheckUtil.isEmpty(City)) {
            str = Province;
        } else if (CheckUtil.isEmpty(District)) {
            str = Province + "-" + City;
        } else {
            str = Province + "-" + City + "-" + District;
        }
        return str;
    }

    /**
     * Shows a modal progress dialog, uploads the file at mPath as multipart data, and closes the
     * dialog on either outcome. A non-empty key in the reply is written to the profile through
     * initData. A failure shows a message only when the error text is exactly the timeout text.
     */
    public void getUpdata(String mPath) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("上传头像...");
        dialog.setCancelable(false);
        dialog.show();
        File file = new File(mPath);
        TypedFile typedFile = new TypedFile("multipart/form-data", file);
        RestClient.getInstance().issueImage().uploadAvatar(typedFile, new Callback<AvatarEntity>() {
            @Override
            public void success(AvatarEntity avatarEntity, Response response) {
                dialog.dismiss();
                if (!CheckUtil.isEmpty(avatarEntity)) {
                    if (!CheckUtil.isEmpty(avatarEntity.key)) {
                        JsonObject jsonObject = new JsonObject();
                        // UpdataId comes from the last setMainUI. If no profile has loaded yet,
                        // the request carries a null id.
                        jsonObject.addProperty("id", UpdataId);//当前用户id
                        jsonObject.addProperty("portrait", avatarEntity.key);//上传照片
                        initData(jsonObject, avatarEntity.key);
                    }
                }
            }
            @Override
            public void failure(RetrofitError error) {
                dialog.dismiss();
                String streeor = "" + error;

                if (streeor.equals("retrofit.RetrofitError: timeout")) {
                    Toast.makeText(ModificationDataActivity.this, "网络超时", Toast.LENGTH_LONG)
                            .show();//网络超时
                }
            }
        });
    }

    /**
     * Saves the new portrait key to the profile. On a reply with a non-empty success value, the
     * avatar view reloads from the key, falling back to the default icon. Otherwise the server's
     * message is shown. A network failure is only logged.
     */
    public void initData(JsonObject jsonObject, final String key) {
        RestClient.getInstance().putUserInfoService().putUserInfo(jsonObject, new Callback<ModificationDataEntity>() {
            @Override
            public void success(ModificationDataEntity modificationDataEntity, Response response) {
                if (!CheckUtil.isEmpty(modificationDataEntity)) {
                    if (!CheckUtil.isEmpty(modificationDataEntity.success)) {
                        ToastUtil.toast("修改成功");
                        ImageLoading.getInstance().downLoadImage(activity_modification_data_icon, key, R.drawable
                                .fragment_user_icon, true);
                    } else ToastUtil.toast(modificationDataEntity.message);

                }
            }
            @Override
            public void failure(RetrofitError error) {
                Log.d("error==", "" + error);
            }
        });
    }

    /**
     * Second resolution, 14 digits, so two saves within the same second get the same name and the
     * later one overwrites the earlier.
     */
    private String SystemDate() {
        SimpleDateFormat simDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String str = simDateFormat.format(new Date(System.currentTimeMillis()));
        return str;
    }

    /**
     * The quoted 'IMG' is literal text, so names look like IMG_ followed by date digits, an
     * underscore, time digits and .jpg.
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    public static final int GET_IMAGE_VIA_CAMERA = 100;

    public static final int PICTURE = 101;
    // sdcard目录
    public String localTempImgDir = "taida";
    // 图片名称
    public String localTempImgFileName = "taida-android";

}
