/*
 * Fetches URL contents over HttpURLConnection and keeps response bodies in a disk FileCache, keyed
 * by the method, the URL and the parameters sorted by name. All fetch overloads end in the
 * four-argument one, which calls initialize first to build the user agent and the cache, then
 * decides from the entry's age whether to serve it directly, discard it or revalidate it with the
 * server. On a 304 the cached body is returned; on a 200 the body is streamed into the cache and
 * read back, or, when caching is off, handed over as the live connection stream. The static state
 * (initialized, userAgent, cache) is written only under lock. Between steps, checkInterrupted
 * turns a thread interrupt into InterruptedException.
 */
package tv.tok.net;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import tv.tok.AppGlobals;
import tv.tok.cache.FileCache;
import tv.tok.progress.ProgressListener;
import tv.tok.util.IoUtils;

/**
 * An HTTP client based on HttpURLConnection, with responses cache capabilities.
 */
public class HttpClient {
    private static final String TAG = AppGlobals.logTag + ".HttpClient";
    /**
     * Monitor guarding the one-time setup in initialize, so concurrent first calls create a single
     * FileCache.
     */
    private static final Object lock = new Object();

    /**
     * Read and written only inside the synchronized block, and set as its last step.
     */
    private static boolean initialized = false;

    /**
     * Sent as User-Agent on every request: the platform WebView user agent, plus "
     * codename/version" when both are found in the manifest.
     */
    private static String userAgent;
    private static FileCache cache;
    /**
     * Size limit passed to FileCache: 50 × 1024 × 1024 = 52,428,800 bytes.
     */
    private static long cacheSize = 50 * 1024 * 1024;
    /**
     * Thirty days in milliseconds. The L suffix keeps the product in long: 30 × 24 × 3600 × 1000 =
     * 2,592,000,000, which exceeds the int maximum of 2,147,483,647.
     */
    private static long defaultMaxStale = 30L * 24 * 3600 * 1000;

    /**
     * Performs initialization of client, only once, if not already done.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static void initialize(Context context) {
        synchronized (lock) {
            if (!initialized) {
                PackageManager packageManager = context.getPackageManager();
                String packageName = context.getPackageName();

                String codename = null;
                String version = null;
                try {
                    ApplicationInfo ai = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

                    // If the application has no meta-data bundle, this throws; the outer catch
                    // logs it and codename stays null, so nothing is appended to the user agent.
                    codename = ai.metaData.getString("app_codename");
                    if (codename != null) {
                        try {
                            // Looked up only when a codename exists, since both values are needed
                            // for the suffix.
                            version = packageManager.getPackageInfo(packageName, 0).versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                // WebSettings.getDefaultUserAgent exists only from API 17; on older devices, or if
                // it throws, userAgent is still null and the WebView fallback below runs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    try {
                        userAgent = WebSettings.getDefaultUserAgent(context);
                    } catch (Throwable t) {
                    }
                }
                if (userAgent == null) {
                    // Prepares a looper on the calling thread before a WebView is constructed to
                    // read its user agent string.
                    Looper.prepare();
                    userAgent = new WebView(context).getSettings().getUserAgentString();
                }

                if (codename != null && version != null) {
                    // For example, codename "app" and version "1.0" append " app/1.0".
                    userAgent = userAgent + " " + codename + "/" + version;
                }

                cache = new FileCache(context, "toktv-http-client", cacheSize);

                // Set only after the cache exists; if anything above throws, the flag stays false
                // and the next call retries the setup.
                initialized = true;
            }
        }
    }

    /**
     * HTTP request method.
     */
    public enum Method {

        GET,
        POST

    }

    /**
     * HTTP request options.
     */
    public static class RequestOptions {

        /**
         * HTTP request method, defaults to GET.
         */
        public Method method = Method.GET;

        /**
         * Parameters to include in the request body (for POST) or query string (for GET).
         */
        public Map<String, String> params = null;

        /**
         * Headers to include in the request.
         */
        public Map<String, String> headers = null;

        /**
         * Whatever the response(s) should be saved in cache file(s).
         * If true, will enable cache-read capability as well.
         */
        public boolean useCache = true;

        /**
         * Whatever a network request is allowed. If false and there's no fresh local
         * version available, an IOException will be thrown.
         */
        public boolean useNetwork = true;

        /**
         * A local version is considered STILL VALID, and returned without
         * a network request, if it is not older than this.
         * Its value is expressed in milliseconds.
         * To disable fresh local cached contents, set to -1;
         */
        public long maxAgeMillis = 60000;

        /**
         * A local version older than this is discarded; otherwise its validity
         * is checked with the server. Its value is in milliseconds.
         * To never discard local cached contents because of their age, set to -1;
         */
        public long maxStaleMillis = defaultMaxStale;

    }

    /**
     * HTTP request response.
     */
    public static class Response2 {

        private InputStream body;
        /**
         * Body length in bytes, or -1 when unknown.
         */
        private int length;

        public InputStream getBody() {
            return body;
        }

        public int getLength() {
            return length;
        }

    }

    /**
     * Fetches the contents of a given URL, with default options.
     */
    public static @NonNull Response2 fetch(Context context, String url) throws InterruptedException, IOException {
        // Default options: GET, cache read and write enabled, network allowed, 60 s freshness,
        // 30-day staleness limit.
        return fetch(context, url, new RequestOptions());
    }

    /**
     * Fetches the contents of a given URL with specific options.
     */
    public static @NonNull Response2 fetch(Context context, String url, RequestOptions options) throws InterruptedException, IOException {
        return fetch(context, url, options, null);
    }

    /**
     * Fetches the contents of a given URL with specific options, and informing
     * about progress (download of remote response) with a given listener.
     */
    public static @NonNull Response2 fetch(Context context, String url, RequestOptions options, ProgressListener progressListener) throws InterruptedException, IOException {
        // Must precede any use of cache or userAgent, which are null until setup completes.
        initialize(context);

        // A single timestamp is used for both the freshness and the staleness checks below.
        long now = System.currentTimeMillis();

        String cacheKeyMethod = options.method.name();
        String cacheKeyUrl = url;
        if (options.params != null && options.params.size() > 0) {
            StringBuilder keyParams = new StringBuilder();
            // A TreeMap sorts parameters by name, so the key does not depend on the caller's map
            // order: GET on "u" with {b=2, a=1} gives the key "GET u a=1&b=2".
            for (Map.Entry<String, String> entry : new TreeMap<>(options.params).entrySet()) {
                keyParams.append(keyParams.length() > 0 ? '&' : ' ');
                keyParams.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                keyParams.append('=');
                keyParams.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            cacheKeyUrl = cacheKeyUrl + keyParams;
        }

        // The key is built before params are appended to the URL, so it holds the method, the URL
        // as passed in, and the params sorted by name.
        String cacheKey = cacheKeyMethod + " " + cacheKeyUrl;

        Log.d(TAG, "Request: " + cacheKey);

        FileCache.Entry cacheFileEntry = null;
        // A failed read is treated as a miss and the broken entry is deleted, so the next call
        // does not hit it again.
        if (options.useCache) {
            try {
                cacheFileEntry = cache.get(cacheKey);
            } catch (IOException e) {
                e.printStackTrace();
                cache.remove(cacheKey);
                cacheFileEntry = null;
            }
        }
        checkInterrupted();

        if (cacheFileEntry != null) {
            Log.d(TAG, "Cache entry found for \"" + cacheKey + "\"");

            // Fresh case: with the default maxAgeMillis of 60000, an entry written 45 s ago (45000
            // ≤ 60000) is returned without any request.
            if (options.maxAgeMillis > -1 && now - cacheFileEntry.getLastModified() <= options.maxAgeMillis) {
                Log.d(TAG, "No request will be performed, using fresh cache contents");
                Response2 r = new Response2();
                r.body = cacheFileEntry.getBody();
                r.length = -1;
                // "Length" is stored by this method only when the server sent a length; a value
                // that does not parse, or is below -1, leaves -1.
                if (cacheFileEntry.getHeaders().containsKey("Length")) {
                    try {
                        r.length = Integer.parseInt(cacheFileEntry.getHeaders().get("Length"));
                    } catch (NumberFormatException e) {
                    }
                    if (r.length < -1) {
                        r.length = -1;
                    }
                }
                return r;
            } else if (options.maxStaleMillis > -1 && now - cacheFileEntry.getLastModified() > options.maxStaleMillis) {
                Log.d(TAG, "Cache entry found, but it is discarded since too old");
                IoUtils.closeInputStream(cacheFileEntry.getBody());
                cacheFileEntry = null;
            } else {
                // The entry is kept open so its Date and Etag can drive a conditional request.
                Log.d(TAG, "Cache entry found, but its validity has to be checked with the server");
            }
        }

        String requestBody = null;
        if (options.params != null && options.params.size() > 0) {
            StringBuilder sb = new StringBuilder();
            // Built in the caller's map order; only the cache key uses sorted order.
            for (Map.Entry<String, String> entry : options.params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                sb.append('=');
                sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            requestBody = sb.toString();
        }
        // GET parameters go into the query string: "?" is added when there is none, nothing when
        // the URL ends in "?", and "&" when a query already exists.
        if (requestBody != null && Method.GET.equals(options.method)) {
            int posSearch = url.indexOf('?');
            if (posSearch == -1) {
                url = url + "?" + requestBody;
            } else if (posSearch == url.length() - 1) {
                url = url + requestBody;
            } else {
                url = url + "&" + requestBody;
            }
        }
        checkInterrupted();

        // Reaching here with useNetwork off means no fresh entry was found; a kept stale entry
        // still leads to this exception.
        if (!options.useNetwork) {
            throw new IOException("useNetwork is false, but no local copy in cache is found");
        }

        // This is a static HttpURLConnection setting, so it also affects other connections in the
        // process.
        HttpURLConnection.setFollowRedirects(true);

        URL u = new URL(url);
        HttpURLConnection uc = (HttpURLConnection) u.openConnection();
        // Connect and read each time out after 10 s, raising an IOException.
        uc.setConnectTimeout(10 * 1000);
        uc.setReadTimeout(10 * 1000);
        uc.setRequestMethod(options.method.name());
        Locale l = Locale.getDefault();
        String lang = l.getLanguage();
        if (lang != null && lang.length() > 0) {
            String country = l.getCountry();
            if (country != null && country.length() > 0) {
                // For example, locale it_IT yields "it-IT,it;q=0.8"; a language-only locale yields
                // just "it".
                lang = lang + '-' + country.toUpperCase(l) + ',' + lang + ";q=0.8";
            }
            uc.setRequestProperty("Accept-Language", lang);
        }
        uc.setRequestProperty("User-Agent", userAgent);
        // The Date and Etag saved with the cached entry become If-Modified-Since and
        // If-None-Match, letting the server answer 304 instead of resending the body.
        if (cacheFileEntry != null) {
            Map<String, String> cacheFileEntryHeaders = cacheFileEntry.getHeaders();
            if (cacheFileEntryHeaders != null) {
                String httpDateHeaderValue = cacheFileEntryHeaders.get("Date");
                if (httpDateHeaderValue != null) {
                    uc.setRequestProperty("If-Modified-Since", httpDateHeaderValue);
                    Log.d(TAG, "Client request If-Modified-Since header value: " + httpDateHeaderValue);
                }
                String eTagHeaderValue = cacheFileEntryHeaders.get("Etag");
                if (eTagHeaderValue != null) {
                    uc.setRequestProperty("If-None-Match", eTagHeaderValue);
                    Log.d(TAG, "Client request If-None-Match header value: " + eTagHeaderValue);
                }
            }
        }
        // Caller headers are applied after this, so a caller can override Cache-Control,
        // User-Agent or the conditional headers.
        uc.setRequestProperty("Cache-Control", "max-age=0");
        if (options.headers != null && options.headers.size() > 0) {
            for (Map.Entry<String, String> entry : options.headers.entrySet()) {
                uc.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        // POST sends the parameters as a form-encoded body; a POST with no params sends no body.
        if (requestBody != null && Method.POST.equals(options.method)) {
            uc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            BufferedWriter os = null;
            try {
                os = new BufferedWriter(new OutputStreamWriter(uc.getOutputStream()));
                os.write(requestBody);
                os.flush();
            } finally {
                IoUtils.closeWriter(os);
            }
        }
        checkInterrupted();

        // Sends the request (and any redirects) and blocks until the status line arrives.
        int responseCode = uc.getResponseCode();

        if (cacheFileEntry != null) {
            // Only a 304 keeps the cached copy; any other status abandons it.
            if (responseCode == 304) {
                Log.d(TAG, "Cache entry has been validated by the server, using cached contents");
                cacheFileEntry.touch();
                Response2 r = new Response2();
                r.body = cacheFileEntry.getBody();
                r.length = -1;
                if (cacheFileEntry.getHeaders().containsKey("Length")) {
                    try {
                        r.length = Integer.parseInt(cacheFileEntry.getHeaders().get("Length"));
                    } catch (NumberFormatException e) {
                    }
                    if (r.length < -1) {
                        r.length = -1;
                    }
                }
                return r;
            } else {
                Log.d(TAG, "Cache entry has not been validated by the server, new contents will be downloaded");
            }
        }

        if (cacheFileEntry != null) {
            // The revalidated entry was not used, so its open body stream is released here.
            IoUtils.closeInputStream(cacheFileEntry.getBody());
        }

        // After redirects, only 200 is accepted; for example, 204 or 404 become an IOException.
        if (responseCode != 200) {
            throw new IOException("response code " + responseCode);
        }

        // -1 when the server sends no usable Content-Length.
        int contentLength = uc.getContentLength();

        if (options.useCache) {
            if (progressListener != null) {
                // The first 5% marks that the response has arrived, before the body is downloaded.
                progressListener.setProgress(5);
            }

            // These headers are stored with the entry; later calls read them for "Length" on cache
            // hits and for Date and Etag in conditional requests.
            Map<String, String> newEntryHeaders = new HashMap<>();
            if (contentLength >= 0) {
                newEntryHeaders.put("Length", String.valueOf(contentLength));
            }
            String httpDateHeaderValue = uc.getHeaderField("Date");
            String eTagHeaderValue = uc.getHeaderField("Etag");
            Log.d(TAG, "Server response Date header value: " + httpDateHeaderValue);
            Log.d(TAG, "Server response Etag header value: " + eTagHeaderValue);
            if (httpDateHeaderValue != null) {
                newEntryHeaders.put("Date", httpDateHeaderValue);
            }
            if (eTagHeaderValue != null) {
                newEntryHeaders.put("Etag", eTagHeaderValue);
            }

            InputStream is = null;
            OutputStream os = null;
            boolean complete = false;
            try {
                is = uc.getInputStream();
                os = cache.edit(cacheKey, newEntryHeaders);
                // download progress is reported in the 5..100 range of the given listener
                ProgressListener downloadProgress = null;
                if (progressListener != null) {
                    downloadProgress = progressListener.subProgress(5, 100);
                }
                int read = 0;
                int total = 0;
                byte[] buffer = new byte[1024];
                while ((read = is.read(buffer)) != -1) {
                    checkInterrupted();
                    os.write(buffer, 0, read);
                    total += read;
                    // With contentLength 2048, after 1024 bytes the sub-listener gets 50, which
                    // falls inside the parent's 5..100 range. With unknown length, no updates come
                    // until the final 100.
                    if (contentLength > 0 && downloadProgress != null) {
                        downloadProgress.setProgress(Math.round(total * 100f / contentLength));
                    }
                }
                complete = true;
            } catch (InterruptedException e) {
                throw e;
            } catch (Exception e) {
                Log.w(TAG, "error while reading response body", e);
                throw new IOException("error while reading response body", e);
            } finally {
                IoUtils.closeInputStream(is);
                IoUtils.closeOutputStream(os);
                // Closing commits the entry, so a body cut short (error or cancel) is removed.
                if (os != null && !complete) {
                    cache.remove(cacheKey);
                }
            }

            Log.d(TAG, "Cache entry has been created or updated for " + cacheKey);

            checkInterrupted();

            if (progressListener != null) {
                progressListener.setProgress(100);
            }

            try {
                // The connection stream is already consumed, so the caller reads the body back
                // from the cache entry that was just written.
                cacheFileEntry = cache.get(cacheKey);
                Response2 r = new Response2();
                r.body = cacheFileEntry.getBody();
                r.length = contentLength;
                return r;
            } catch (Exception e) {
                throw new IOException("unable to retrieve fresh cache entry!");
            }
        } else {
            try {
                Response2 r = new Response2();
                // Without caching, the caller receives the live connection stream and is
                // responsible for reading and closing it.
                r.body = uc.getInputStream();
                r.length = contentLength;
                return r;
            } catch (Exception e) {
                Log.w(TAG, "error while reading response body", e);
                throw new IOException("error while reading response body", e);
            }
        }
    }

    private static void checkInterrupted() throws InterruptedException {
        // Thread.interrupted clears the flag, so each interrupt raises InterruptedException only
        // once.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
    }

}
