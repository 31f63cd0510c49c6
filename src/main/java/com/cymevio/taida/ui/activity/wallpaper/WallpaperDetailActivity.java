/*
 * Shows one wallpaper at a time from a list passed in the Intent. The user can swipe between
 * entries, tap to slide the title and bottom bars away or back, and save the shown image to
 * external storage. The list and the start index come from the extras "imglist" and "position".
 * The field count is the current index, read by the fling handler, changeImg, setImgId, the save
 * path and UpdateCount. Each swipe changes count and then reloads the image, description and
 * download count. Saving asks for confirmation, checks the network, writes the displayed bitmap as
 * a PNG on a background thread, then tells the server to add one to the download count.
 */
package com.cymevio.taida.ui.activity.wallpaper;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cymevio.taida.R;
import com.cymevio.taida.entity.wallpaper.SingerWallPaper;
import com.cymevio.taida.entity.wallpaper.TagBean;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.common.BaseFragmentActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WallpaperDetailActivity extends BaseFragmentActivity implements View.OnClickListener {


    @Bind(R.id.vp_wallpapaer)
    ImageView vp_wallpapaer;
    @Bind(R.id.mv_wallpaper_Description)
    TextView mv_wallpaper_Description;
    @Bind(R.id.bt_wallpaper_download)
    LinearLayout bt_wallpaper_download;
    @Bind(R.id.tv_wallpaper_downloadCount)
    TextView tv_wallpaper_downloadCount;
    @Bind(R.id.picasson_img)
    ImageView picasson_img;

    /**
     * Wallpapers shown by this screen, read from the "imglist" extra and indexed by count.
     */
    List<TagBean.YearBean> imglist;
    @Bind(R.id.wallpaper_tv_title)
    TextView wallpaper_tv_title;

    @Bind(R.id.wallpaper_back_image)
    LinearLayout wallpaper_back_image;

    @Bind(R.id.wallpaper_ll_buttom)
    LinearLayout wallpaper_ll_buttom;
    @Bind(R.id.wallpaper_fl_tittle)
    FrameLayout wallpaper_fl_tittle;

    @Bind(R.id.ll)
    LinearLayout ll;
    /**
     * Start index from the Intent; it is copied into count, which is what the rest of the code
     * uses.
     */
    int position;
    /**
     * True while the title and bottom bars are on screen. It flips only when a show or hide
     * animation ends, so a tap during an animation runs the same direction again.
     */
    boolean isshow = true;
    ProgressDialog progressDialog;
    /**
     * Bitmap taken from the image view when saving; the worker thread reads it again to write the
     * file.
     */
    Bitmap bitmap;
    /**
     * File written by the latest save; the main-thread subscriber reads it to notify the media
     * scanner.
     */
    File img_path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper__detail);
        // Views have to be bound before initdata and the later calls touch them.
        ButterKnife.bind(this);
        initdata();
        setListener();
        // changeImg and setImgId use imglist and count, which initdata sets, so they must run
        // after it.
        changeImg();
        setImgId();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the list again from the same Intent each time the activity resumes; count is left
        // as it was.
        imglist = (List<TagBean.YearBean>) getIntent().getSerializableExtra("imglist");
    }

    private void initdata() {
        wallpaper_fl_tittle.setVisibility(View.VISIBLE);
        wallpaper_ll_buttom.setVisibility(View.VISIBLE);
        progressDialog = new ProgressDialog(WallpaperDetailActivity.this);
        imglist = (List<TagBean.YearBean>) getIntent().getSerializableExtra("imglist");
        position = getIntent().getIntExtra("position", 0);
        count = position;
        // Records the bottom bar's resting offset before any animation moves it.
        curTranslationY = wallpaper_ll_buttom.getTranslationY();
    }

    float curTranslationY;

    private void setListener() {
        gestureDetector = new GestureDetector(WallpaperDetailActivity.this, onGestureListener);
        vp_wallpapaer.setClickable(false);
        bt_wallpaper_download.setClickable(false);
        wallpaper_back_image.setOnClickListener(this);


        vp_wallpapaer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(WallpaperDetailActivity.this,WallpaperImagesActivity.class);
                intent.putExtra("bigimg",imglist.get(count).getBigPictureSrc());
                ScaleAnimation scaleani = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f);
                ScaleAnimation scaleappear = new ScaleAnimation(1.0f, 1.0f, 1.0f, 2.00f);
                scaleani.setInterpolator(new LinearInterpolator());
                scaleani.setDuration(400);
                scaleappear.setInterpolator(new LinearInterpolator());
                scaleappear.setDuration(400);
                // Hiding slides the title up by 150 pixels and the bottom bar down by 300; isshow
                // turns false only when the bottom bar's animation ends.
                if (isshow) {
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(wallpaper_fl_tittle, "translationY", 0, -150);
                    objectAnimator.setDuration(800);
                    objectAnimator.start();
                    ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(wallpaper_ll_buttom, "translationY", 0, 300);
                    objectAnimator1.setDuration(700);
                    objectAnimator1.start();
                objectAnimator1.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animation.cancel();
                            isshow = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                } else {
                    // Showing slides the title from -100 and the bottom bar from 286 back to a
                    // zero offset; isshow turns true when the bottom bar's animation ends.
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(wallpaper_fl_tittle, "translationY", -100, 0);
                    objectAnimator.setDuration(800);
                    objectAnimator.start();
                    ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(wallpaper_ll_buttom, "translationY", 286, 0);
                    objectAnimator1.setDuration(700);
                    objectAnimator1.start();
                    objectAnimator1.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animation.cancel();
                            isshow = true;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    wallpaper_fl_tittle.setVisibility(View.VISIBLE);
                    wallpaper_ll_buttom.setVisibility(View.VISIBLE);
                }
            }
        });

        bt_wallpaper_download.setOnClickListener(this);
    }

    @Override
    protected void initHeader() {
        super.initHeader();
    }


    public void changeImg() {
        String imgurl = "";
        // Falls back to an empty URL when the list is missing, count is past its end, or the entry
        // is null.
        if (imglist == null || count >= imglist.size() || imglist.get(count) == null) {
            imgurl = "";
        } else {
            if (imglist.get(count).getSmallPictureSrc() == null ||
                    imglist.get(count).getSmallPictureSrc().equals("")) {
                imgurl = "11111";
            } else {
                // An entry with a non-empty small picture loads its big picture into the view.
                imgurl = imglist.get(count).getBigPictureSrc();
            }
        }

        // Fetches this wallpaper's details only to refresh the download count. The reply arrives
        // later and overwrites the count set at the end of this method, but only when errCode is 0
        // and tag is present.
        RestClient.getInstance().getWallPaperService().getSingWallPaper(String.valueOf(imglist.get(count).getId()), new Callback<SingerWallPaper>() {
            @Override
            public void success(SingerWallPaper singerWallPaper, Response response) {
                if (singerWallPaper.getErrCode() == 0
                        && singerWallPaper.getTag() != null) {
                    tv_wallpaper_downloadCount.setText(singerWallPaper.getTag().getDownloadCount() + "次下载");

                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("error", "======================================" + error.getMessage());
            }
        });

        // A new dialog on each call, which the user can cancel; Picasso's success or error
        // callback closes it.
        ProgressDialog progressDialog1 = new ProgressDialog(this);
        progressDialog1.setMessage("加载中...");
        progressDialog1.setCancelable(true);
        progressDialog1.show();
        // The small wallpaper background shows while the image loads and stays if the load fails.
        Picasso.with(this).load(imgurl)
                .error(R.drawable.wallpaper_bg_small)
                .placeholder(R.drawable.wallpaper_bg_small)
                .into(vp_wallpapaer, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        progressDialog1.dismiss();
                    }

                    @Override
                    public void onError() {
                        progressDialog1.dismiss();
                    }
                });
        // The literal text "null" counts as no description, and then the previous entry's text
        // stays on screen.
        if (imglist.get(count).getMark() != null &&
                !imglist.get(count).getMark().equals("null") &&
                !imglist.get(count).getMark().equals("")) {
            mv_wallpaper_Description.setText(imglist.get(count).getMark());
        }
        mv_wallpaper_Description.setAlpha((float) 0.8);
        // Shows the count from the list at once, so 57 gives "57次下载", until the server reply
        // replaces it.
        tv_wallpaper_downloadCount.setText(imglist.get(count).getDownloadCount() + "次下载");
    }


    public void setImgId() {
        // Shows the 1-based position over the total with a full-width slash, so count 0 of 12
        // gives "1／12".
        wallpaper_tv_title.setText((count + 1) + "／" + imglist.size());
    }

    /**
     * Index of the shown entry in imglist, shared by the swipe handler, image loading, saving and
     * the count update.
     */
    private int count = 0;
    private GestureDetector gestureDetector;
    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float startY = e1.getY();
            float endY = e2.getY();
            float startX = e1.getX();
            float endX = e2.getX();
            if (endX - startX > 0) {
                //右
                count--;
                // Swiping right steps back but stops at the first entry. With 5 images, 2 gives 1,
                // while 0 gives -1, wraps to 4, and the check turns it back to 0.
                count = (count + imglist.size()) % imglist.size();
                if (count >= imglist.size() - 1) {
                    count = 0;
                }
            } else if (endX - startX < 0) {
                //左
                count++;
                // Swiping left steps forward but stops at the last entry. With 5 images, 3 gives
                // 4, while 4 gives 5, wraps to 0, and the check turns it back to 4.
                count = count % imglist.size();
                if (count == 0) {
                    count = imglist.size() - 1;
                }
            }
            // Turned off so the lifted finger that ended the fling is not also taken as a tap on
            // the image. This works because dispatchTouchEvent feeds the detector before the views
            // see the event.
            vp_wallpapaer.setClickable(false);
            changeImg();
            setImgId();

            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Each new touch makes the image tappable again.
            vp_wallpapaer.setClickable(true);
            return super.onDown(e);
        }

        @Override
        public boolean onContextClick(MotionEvent e) {
            return super.onContextClick(e);
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch reaches the gesture detector before any child view, so flings are seen even
        // over clickable views, and the event is always reported as handled.
        gestureDetector.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wallpaper_back_image:
                finish();
                break;
            case R.id.bt_wallpaper_download:
                Dodowload();
                break;
            default:
                break;
        }
    }

    private void Dodowload() {
        SaveImage();
    }


    private void SaveImage() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("是否下载这张壁纸?");
        dialog.setTitle("提示");
        // The dismiss handler is on the positive button and the save handler on the negative one.
        dialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no active network, a toast is shown and nothing is saved.
                if (isNetworkConnected(WallpaperDetailActivity.this)) {
                    DoSaveImg();
                } else {
                    Toast.makeText(WallpaperDetailActivity.this, "请检查你的网络", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.create().show();
    }

    private void DoSaveImg() {
        Handler myhandler = new Handler();
        String imgurl = imglist.get(count).getBigPictureSrc();
        // Saves the bitmap already shown in the view rather than downloading the big picture; the
        // URL is only checked for being empty.
        bitmap = ((BitmapDrawable) vp_wallpapaer.getDrawable()).getBitmap();
        if (imgurl.equals("") || bitmap == null) {
            Toast.makeText(this, "下载失败", Toast.LENGTH_SHORT).show();
        } else {
            progressDialog.setMessage("正在下载...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    // The name comes from the current time in milliseconds, so saves even one
                    // millisecond apart get different files.
                    String imgname = System.currentTimeMillis() + ".png";
                    // Files go into a taida folder at the root of external storage, which is
                    // created the first time.
                    String appDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/taida/";
                    File file = new File(appDir);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    String img_file = file.getAbsolutePath() + "/" + imgname;
                    img_path = new File(img_file);

                    try {
                        FileOutputStream fat = new FileOutputStream(img_path);
                        if (bitmap != null) {
                            // The success text includes the full path, and the server count update
                            // starts from this worker thread right after the write.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 30, fat);
                            subscriber.onNext("下载成功" + img_path);
                            UpdateCount();
                        } else {
                            subscriber.onNext("下载失败");
                        }
                        fat.close();
                        fat.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure opening or writing the file goes to onError, which closes
                        // the progress dialog and shows a failure toast.
                        subscriber.onError(e);
                    }
                }
            }).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<String>bindToLifecycle())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            progressDialog.dismiss();
                            Toast.makeText(WallpaperDetailActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(String s) {
                            // Tells the media scanner about the new file so it shows up in gallery
                            // apps.
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri uri = Uri.fromFile(img_path);
                            intent.setData(uri);
                            sendBroadcast(intent);
                            progressDialog.dismiss();
                            Toast.makeText(WallpaperDetailActivity.this, s, Toast.LENGTH_SHORT).show();
                        }
                    });

        }

    }

    private void UpdateCount() {
        RestClient.getInstance()
                .getWallPaperService()
                .getUpdateCount(String.valueOf(imglist.get(count).getId()), new Callback<Object>() {
                    @Override
                    public void success(Object o, Response response) {
                        // The reply is untyped, so it is matched as text, and both the error_code
                        // of 0.0 and the success message must be present.
                        if (o.toString().contains("error_code=0.0")) {
                            if (o.toString().contains(" message=成功")) {
                                // Shows the list's count plus one, so 57 gives "58次下载"; the list
                                // entry itself is not changed.
                                tv_wallpaper_downloadCount.setText(imglist.get(count).getDownloadCount() + 1 + "次下载");
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.e("Wallpaper_error", "WallpaperUpdateCount_error================" + error.getMessage());

                    }
                });
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Returns false for a null context or when there is no active network; otherwise returns
     * whether that network is available.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }
}
