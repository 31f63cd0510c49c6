/*
 * Builds Retrofit REST adapters and returns service proxies for the app's backends. A lazily
 * created singleton owns one OkHttp client with 15-second timeouts and a shared adapter for the
 * main base URL. Most service getters create their proxy from that shared adapter, while the mall,
 * image upload, WeChat and paginated getters build a fresh adapter on each call over the same
 * client. Every adapter's interceptor stamps each request with the current user's token, this
 * device's first routable IP address, a fixed system type and the stored device token. The
 * paginated adapters also send a page number and a page size of ten.
 */
package com.cymevio.taida.net;

import com.galvino.library.util.CheckUtil;
import com.galvino.library.util.PreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cymevio.taida.config.ClubConfig;
import com.cymevio.taida.net.service.AmusermentService;
import com.cymevio.taida.net.service.CircleService;
import com.cymevio.taida.net.service.DataService;
import com.cymevio.taida.net.service.FloorService;
import com.cymevio.taida.net.service.IssueService;
import com.cymevio.taida.net.service.MallService;
import com.cymevio.taida.net.service.NewsService;
import com.cymevio.taida.net.service.NotificationService;
import com.cymevio.taida.net.service.UserInfo;
import com.cymevio.taida.net.service.UserService;
import com.cymevio.taida.net.service.WXService;
import com.cymevio.taida.net.service.WallPaperService;
import com.cymevio.taida.util.UserManager;
import com.squareup.okhttp.OkHttpClient;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class RestClient {
    public static final String BASE_URL = "https://club-backend.example";
        public static final String BASE_MALL = "http://mall-staging.example/";

    public static final boolean DEBUG_MODE = true;
    /**
     * Applied to both connect and read on the single shared HTTP client, so every adapter built
     * here inherits the same limits.
     */
    private static final int TIMEOUT_IN_SECOND = 15;
    /**
     * Static, yet assigned only in the constructor, so the getters that use it require getInstance
     * to have run first.
     */
    private static RestAdapter mRestAdapter;
    private static RestClient mInstance;
    private final OkHttpClient mHttpClient = new OkHttpClient();

    /**
     * The timeouts are set on the client before any adapter wraps it, so the first request already
     * uses them.
     */
    private RestClient() {
        mHttpClient.setConnectTimeout(TIMEOUT_IN_SECOND, TimeUnit.SECONDS);
        mHttpClient.setReadTimeout(TIMEOUT_IN_SECOND, TimeUnit.SECONDS);
        mRestAdapter = buildRestAdapter(BASE_URL);
    }

    /**
     * Creates the instance on first use and returns the same one afterwards.
     */
    public static RestClient getInstance() {
        if (mInstance == null) {
            mInstance = new RestClient();
        }
        return mInstance;
    }

    /**
     * Runs inside every request interceptor, so the interfaces are scanned again for each call.
     * Interfaces and their addresses are visited in enumeration order, and the first match can be
     * IPv4 or IPv6, whichever the platform lists first.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                // 遍历所有网络接口
                NetworkInterface intf = en.nextElement();
                // 返回第一个非回环、非链路本地的地址
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {
        }
        // Returned both when a SocketException occurs and when no interface has a routable
        // address.
        return "0.0.0.0";
    }


    //获取用户信息的服务
    public UserInfo getUserInfoService() {
        return mRestAdapter.create(UserInfo.class);
    }

    //上传修改过后的用户信息
    public UserInfo putUserInfoService() {
        // Returns the same kind of proxy as getUserInfoService; each call creates a new proxy from
        // the shared adapter.
        return mRestAdapter.create(UserInfo.class);
    }

    //提交用户信息
    public UserInfo postUserInfoService() {
        return mRestAdapter.create(UserInfo.class);
    }

    //聊天板块状态列表服务
    public CircleService getCircleService() {
        return mRestAdapter.create(CircleService.class);
    }

    //状态详情服务
    public CircleService getCircleDetailService() {
        // Same proxy type as getCircleService(); the name only reflects the caller's purpose.
        return mRestAdapter.create(CircleService.class);
    }

    //状态评论服务
    public CircleService postCircleCommentService() {
        return mRestAdapter.create(CircleService.class);
    }

    //楼层回复状态
    public CircleService postCircleReplyLandlord() {
        return mRestAdapter.create(CircleService.class);
    }

    // 回复通知服务
    public NotificationService getReply() {
        return mRestAdapter.create(NotificationService.class);
    }

    //发状态的服务
    public IssueService postIssue() {
        return mRestAdapter.create(IssueService.class);
    }


    //上传图片的服务
    public IssueService issueImage() {
        // Builds a new adapter for the separate upload host on each call, so the upload service
        // keeps the shared headers and client but not the main base URL.
        return buildRestAdapter("http://image-upload.example:31860/").create(IssueService.class);
    }

    //楼层服务
    public FloorService getFloor() {
        return mRestAdapter.create(FloorService.class);
    }

    //带分页的楼层服务
    public FloorService getFloor(String pageNum) {
        // The page number is fixed into this adapter's interceptor, so each page needs a new call;
        // getFloor("3") sends X-Page-Num 3 and X-Page-Row 10.
        return topicReplyRest(BASE_URL, pageNum).create(FloorService.class);
    }

    public CircleService getCircleService(String num) {
        return topicReplyRest(BASE_URL, num).create(CircleService.class);
    }

    //构建表头是Token的rest客户端
    private RestAdapter buildRestAdapter(String url) {
        // Each call returns a new adapter, but all of them share mHttpClient and its timeouts.
        // Headers are computed in the interceptor at request time, so a login or logout takes
        // effect on the next request without rebuilding the adapter.
        return new RestAdapter.Builder()
                .setLogLevel(DEBUG_MODE ? RestAdapter.LogLevel.NONE : RestAdapter.LogLevel.NONE)
                .setEndpoint(url)
                .setConverter(new BaseGsonConverter(DateFormat()))
                .setClient(new OkClient(mHttpClient))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // When no user is logged in, the token header is still sent, as an empty
                        // string.
                        request.addHeader("token", UserManager.getInstance().getUser() != null ? UserManager.getInstance().getToken() : "");
                        request.addHeader("ip", getLocalIpAddress());
                        request.addHeader("systemtypeid", "1");
                        // The device token is read from preferences on every request, and an empty
                        // header is sent until one has been stored.
                        if (!CheckUtil.isEmpty(PreferencesUtil.getPreferences(ClubConfig.DEVICE_TOKEN, ""))) {
                            request.addHeader("equipmentnum", PreferencesUtil.getPreferences(ClubConfig.DEVICE_TOKEN, "")
                            );
                        } else {
                            request.addHeader("equipmentnum", "");
                        }
                    }

                }).build();
    }


    /**
     * Same headers as buildRestAdapter plus paging headers, but with the plain GsonConverter, so
     * JSONObject bodies are serialized by Gson instead of being sent as raw JSON text.
     */
    private RestAdapter topicReplyRest(String url, final String num) {
        return new RestAdapter.Builder()
                .setLogLevel(DEBUG_MODE ? RestAdapter.LogLevel.NONE : RestAdapter.LogLevel.NONE)
                .setEndpoint(url)
                .setConverter(new GsonConverter(DateFormat()))
                .setClient(new OkClient(mHttpClient))
                .setRequestInterceptor(request -> {
                    request.addHeader("token", UserManager.getInstance().getUser() != null ? UserManager.getInstance().getToken() : "");
                    request.addHeader("ip", getLocalIpAddress());
                    request.addHeader("systemtypeid", "1");
                    if (!CheckUtil.isEmpty(PreferencesUtil.getPreferences(ClubConfig.DEVICE_TOKEN, ""))) {
                        request.addHeader("equipmentnum", PreferencesUtil.getPreferences(ClubConfig.DEVICE_TOKEN, ""));
                    } else {
                        request.addHeader("equipmentnum", "");
                    }
                    //添加分页信息
                    request.addHeader("X-Page-Num", num);
                    // Page size is fixed at ten rows; callers can change only the page number.
                    request.addHeader("X-Page-Row", "10");
                }).build();
    }

    //获取新闻服务
    public NewsService getNewsService() {
        return mRestAdapter.create(NewsService.class);
    }

    //获取用户服务
    public UserService getUserService() {
        return mRestAdapter.create(UserService.class);
    }

    //获取数据服务
    public DataService getDataService() {
        return mRestAdapter.create(DataService.class);
    }

    public WallPaperService getWallPaperService() {
        return mRestAdapter.create(WallPaperService.class);
    }

    public AmusermentService getAmusermentService() {
        return mRestAdapter.create(AmusermentService.class);
    }

    //获取商城服务
    public MallService getMallService() {
        // Builds a new adapter for the mall base URL on each call, with the same headers and
        // client as the shared one.
        return buildRestAdapter(BASE_MALL).create(MallService.class);
    }

    /**
     * Uses an endpoint supplied by the caller; a new adapter is built on each call.
     */
    public MallService getMallService_t(String endpoint) {
        return buildRestAdapter(endpoint).create(MallService.class);
    }

    //获取微信服务
    public WXService getWXService() {
        // This adapter also adds the app's token, IP and device headers to requests sent to the
        // WeChat host.
        return buildRestAdapter("https://api.weixin.qq.com/sns/").create(WXService.class);
    }

    //格式化服务器的时间
    public Gson DateFormat() {
        // Builds a new Gson on each call, which reads and writes Date fields as year-month-day
        // followed by 24-hour time with seconds, for example 09:05:30.
        return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    }

}
