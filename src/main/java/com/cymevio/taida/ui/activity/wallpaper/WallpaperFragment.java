/*
 * Shows wallpaper entries in a pull-to-refresh list, loading them ten at a time over HTTP and
 * passing each response body, together with the fragment's shared lists, page flags and handler,
 * to JsonObjectUtill. Each trigger (onResume, header pull, footer pull, the fab button) first sets
 * page_num, loadermore and isfresh, then calls handleData. Those fields are read when the request
 * is built and read again when the response arrives. The handler reacts to message 200 by building
 * a new adapter from wallpaperinfo, and to message 300 by refreshing the existing one. A scroll
 * listener shows the year of the first visible entry in a floating header.
 */
package com.cymevio.taida.ui.activity.wallpaper;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvino.library.util.ToastUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.wallpaper.TagBean;
import com.cymevio.taida.entity.wallpaper.WallPaperInfo;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.adapter.wallpaper.WallpaperAdapter;
import com.cymevio.taida.ui.adapter.wallpaper.WallpaperBaseAdapter;
import com.cymevio.taida.ui.view.recyclerView.PullBaseView;
import com.cymevio.taida.ui.view.recyclerView.PullRecyclerView;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.trello.rxlifecycle.components.support.RxFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class WallpaperFragment extends RxFragment implements WallpaperBaseAdapter.OnItemClickListener,
        WallpaperBaseAdapter.OnItemLongClickListener, PullBaseView.OnRefreshListener {

    View view;
    TextView tv_reflash_bg, tv_parent_header;
    PullRecyclerView recyclerView;
    ImageButton fab;
    List<TagBean> wallpaperdatas = new ArrayList<TagBean>();
    WallpaperAdapter myWallpaper_ad;
    LinearLayoutManager linearLayoutManager;
    WallPaperInfo wallpaperinfo = new WallPaperInfo();
    WallPaperInfo.TagBean tagbean = new WallPaperInfo.TagBean();
    Handler handler;
    JsonObjectUtill jsonObjectUtill;
    List<TagBean.YearBean> year;
    boolean loadermore = false;
    boolean isfresh = false;
    int page_num = 1;

    public static WallpaperFragment newInstance() {
        WallpaperFragment wallpaperFragment = new WallpaperFragment();
        return wallpaperFragment;
    }


    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_wallpaper, null);
        recyclerView = (PullRecyclerView) view.findViewById(R.id.fragment_wallpaper_rcv);
        fab = (ImageButton) view.findViewById(R.id.fab);
        tv_reflash_bg = (TextView) view.findViewById(R.id.tv_reflash_bg);
        tv_parent_header = (TextView) view.findViewById(R.id.tv_parent_header);
        // The year header stays hidden until the first scroll event makes it visible.
        tv_parent_header.setVisibility(View.INVISIBLE);
        initRecyclerView();
        // This only installs the fab click listener. The first load comes from onResume.
        DoReflesh();


        // This must be assigned before any request finishes, because requestWallpaperPage hands this field
        // to JsonObjectUtill. onResume runs after onCreateView, so the first load sees it set. It
        // is built on the main thread, so its messages run there.
        handler = new Handler() {

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                    case 200:
                        if (null != wallpaperinfo && null != wallpaperinfo.getTag()) {
                            // Each 200 message replaces the adapter with a new one built on the
                            // date list that wallpaperinfo holds at that moment.
                            myWallpaper_ad = new WallpaperAdapter(getContext(),
                                    wallpaperinfo.getTag().getDateList());
                            myWallpaper_ad.setOnItemClickListener(WallpaperFragment.this);
                            myWallpaper_ad.setOnItemLongClickListener(WallpaperFragment.this);
                            recyclerView.setAdapter(myWallpaper_ad);

                            // Stops the rotation that the fab click started.
                            fab.clearAnimation();
                        }
                        break;
                    case 300:
                        // Relies on an adapter set by an earlier 200 message. It only tells that
                        // adapter the shared list has changed.
                        myWallpaper_ad.notifyDataSetChanged();
                        ToastUtil.toast("加载完成");
                        break;
                }
            }
        };


        return view;
    }


    private void initRecyclerView() {
        //设置下拉，上拉的监听
        recyclerView.setOnRefreshListener(this);
        //设置布局样式,默认已经有了
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        //添加滑动监听
        recyclerView.getmRecyclerView().setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // findFirstVisibleItemPosition returns -1 when no item is visible, so the position
                // is range-checked before use.
                int position = linearLayoutManager.findFirstVisibleItemPosition();
                tv_parent_header.setVisibility(View.VISIBLE);
                if (position >= 0 && null != wallpaperinfo) {
                    if (null != wallpaperinfo.getTag() && null != wallpaperinfo.getTag().getDateList()
                            && wallpaperinfo.getTag().getDateList().size() > position) {
                        // For example, position 3 in a list of 10 shows item 3's years. Prefixing
                        // "" turns the value into a string.
                        tv_parent_header.setText("" + wallpaperinfo.getTag().getDateList().get(position).getYears());
                    }
                }
            }

        });
    }


    @Override

    public void onHeaderRefresh(final PullBaseView view) {
        tv_parent_header.setVisibility(View.INVISIBLE);
        // After a 1500 ms delay, the refresh restarts from page 1 with isfresh set.
        // onHeaderRefreshComplete runs whether or not the network is up, so the pull indicator
        // always closes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isNetworkConnected(getContext())) {
                    loadermore = false;
                    isfresh = true;
                    page_num = 1;
                    handleData();
                } else {
                    ToastUtil.toast("请检测你的网络！");
                }
                recyclerView.onHeaderRefreshComplete();
            }
        }, 1500);
    }

    @Override
    public void onFooterRefresh(final PullBaseView view) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (isNetworkConnected(getContext())) {
                    loadermore = true;
                    isfresh = false;
                    // page_num moves forward before the request, for example from 2 to 3.
                    // onFailure steps it back if the request fails.
                    page_num++;
                    handleData();
                } else {
                    ToastUtil.toast("请检测你的网络！");
                }
                // The footer indicator is closed as soon as the request is queued, not when the
                // data arrives.
                recyclerView.onFooterRefreshComplete();
            }
        }, 1500);
    }


    @Override
    public void onItemClick(int position) {

    }

    @Override
    public void onItemLongClick(int position) {

    }

    public void DoReflesh() {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rotation keeps running until a 200 message, a request failure or the
                // no-network branch clears it.
                final Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.tip);
                rotate.setInterpolator(new LinearInterpolator());
                fab.startAnimation(rotate);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (isNetworkConnected(getContext())) {
                            loadermore = false;
                            isfresh = true;
                            page_num = 1;
                            tv_parent_header.setVisibility(View.INVISIBLE);
                            handleData();
                            // Once page 1 has been requested, the background prompt view is
                            // hidden.
                            tv_reflash_bg.setVisibility(View.GONE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ScaleAnimation animation = new ScaleAnimation(1f, 1f, 1f, 0.5f);
                                    animation.setInterpolator(new LinearInterpolator());
                                    animation.setDuration(400);
                                    tv_reflash_bg.setVisibility(View.GONE);
                                }
                            }, 1000);
                        } else {
                            fab.clearAnimation();
                            ToastUtil.toast("请检测你的网络！");
                        }
                    }
                }, 1500);
            }
        });
    }

    /**
     * Returns true only when the context is non-null and the active network reports itself
     * available. A null context, which getContext gives when the fragment is detached, yields
     * false.
     */
    public boolean isNetworkConnected(Context context) {

        if (context != null) {
            //获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            //获取网络连接管理的对象
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                if (info.isAvailable()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void handleData() {
        requestWallpaperPage();
    }

    private void requestWallpaperPage() {
        RestClient.getInstance();
        // The page size is fixed at 10, and page_num is read here when the URL is built.
        String url = "https://api.example/wallpaperinfo/picture-mark?page-num=" + page_num + "&page-row=10";

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();

        Call call = client.newCall(request);
        // OkHttp runs these callbacks on a background thread, which is why onFailure posts its
        // work to the view's thread.
        call.enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                // loadermore is captured before posting. Only a failed load-more page above 1 is
                // rolled back, so a failed page 3 returns page_num to 2 and the next footer pull
                // asks for page 3 again.
                final boolean wasLoadMore = loadermore;
                fab.post(new Runnable() {
                    @Override
                    public void run() {
                        if (wasLoadMore && page_num > 1) {
                            page_num--;
                        }
                        handleError(e);
                        ToastUtil.toast("请检测你的网络！");
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {

                 final String json;
                 // string() reads the whole body into memory. OkHttp calls onResponse for any HTTP
                 // status, not only success.
                 json= response.body().string();
                jsonObjectUtill = new JsonObjectUtill();
                try {
                    // loadermore and isfresh are passed with their values at response time, which
                    // a later trigger may already have changed. A JSONException is only printed
                    // here.
                    jsonObjectUtill.doJson(json,handler,wallpaperinfo,year,wallpaperdatas,tagbean,loadermore,isfresh);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stops the fab rotation and logs the failure message.
     */
    private void handleError(Throwable e) {
        fab.clearAnimation();
        Log.e("WallpaperFragment", "==============" + e.getMessage());

    }

    @Override
    public void onResume() {
        // Every resume reloads page 1, including a return from the image viewer.
        super.onResume();
        loadermore = false;
        isfresh = true;
        page_num = 1;
        tv_parent_header.setVisibility(View.INVISIBLE);
        handleData();

    }
}
