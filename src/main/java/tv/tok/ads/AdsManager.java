/*
 * Fetches ad descriptions over HTTP on a single background worker, turns each JSON reply into
 * video or banner details, and hands finished ads to one listener on the main thread. requestAd
 * records a PendingAd in loadingAds and queues a DetailsLoader. The loader downloads and parses
 * the reply, then either notifies the listener or parks the ad in readyAds until setListener
 * drains it. Two maps hold the Runnables posted to the main Handler: expiryTasks drop an ad from
 * loadingAds after one minute, and removalTasks drop an unclaimed ad from readyAds when its
 * lifetime ends. The loadingAds and readyAds lists also serve as the locks for their own state,
 * and readyAds also guards the listener.
 */
package tv.tok.ads;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import tv.tok.AppGlobals;
import tv.tok.net.HttpClient;
import tv.tok.util.IoUtils;
import tv.tok.util.StringUtils2;

public class AdsManager {
    
    /**
     * Receives each ad whose details loaded. Calls from DetailsLoader arrive on the main thread;
     * calls from setListener arrive on the caller's thread while readyAds is locked.
     */
    public static interface Listener {
        
        void onAdReady(PendingAd ad);
    }
    
    private final static String TAG = AppGlobals.logTag + ".AdsManager";
    
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());
    
    private final static AdsManager INSTANCE = new AdsManager();
    
    /**
     * Guarded by the readyAds lock. Only one listener is held, and a new one replaces the old.
     */
    private Listener listener;
    
    public static AdsManager getInstance() {
        return INSTANCE;
    }
    
    /**
     * Ads that are queued, or that were fetched within the last minute. PendingAd equality is by
     * ad id, so this list blocks a second request for the same id.
     */
    private final List<PendingAd> loadingAds = new ArrayList<PendingAd>();
    
    /**
     * Ads that finished loading while no listener was set. Each has a RemovalTask posted for its
     * lifetime.
     */
    private final List<PendingAd> readyAds = new ArrayList<PendingAd>();
    
    private AdsManager() {
        super();
    }
    
    /**
     * With zero core threads and an unbounded queue, one worker thread is started on demand. It
     * runs loaders one at a time and exits after 5 idle seconds.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    
    /**
     * Replays queued ads to the new listener in arrival order and skips any whose lifetime has
     * passed. The queue is emptied even when newListener is null, so those ads are dropped rather
     * than kept. Their RemovalTasks stay posted and later only clear their map entries.
     */
    public void setListener(Listener newListener) {
        synchronized (readyAds) {
            listener = newListener;
            while (readyAds.size() > 0) {
                PendingAd pendingAd = readyAds.remove(0);
                if ((pendingAd != null) && !pendingAd.isExpired()) {
                    if (listener != null) {
                        listener.onAdReady(pendingAd);
                    }
                }
            }
        }
    }
    
    /**
     * Clears the listener only if it is still the one given, so an older caller cannot unset a
     * newer listener.
     */
    public void removeListener(Listener oldListener) {
        synchronized (readyAds) {
            if (listener == oldListener) {
                listener = null;
            }
        }
    }
    
    /**
     * Builds the request URL as baseUrl plus an id query parameter: base .../ad with id "a b"
     * gives .../ad?id=a+b. Nothing happens when baseUrl is null, or when an equal ad (same id) is
     * still in loadingAds.
     */
    public void requestAd(String baseUrl, String adId) {
        String url = null;
        if (baseUrl != null) {
            try {
                url = baseUrl + "?id=" + URLEncoder.encode(adId, "UTF-8");
            } catch (UnsupportedEncodingException uee) {
                Log.e(TAG, "unsupported encoding UTF-8?!?", uee);
            }
        }
        if (url != null) {
            PendingAd pendingAd = new PendingAd();
            pendingAd.setAdId(adId);
            pendingAd.setUrl(url);
            // Checking and adding under one lock keeps two concurrent calls from queueing the same
            // id twice.
            synchronized (loadingAds) {
                if (!loadingAds.contains(pendingAd)) {
                    loadingAds.add(pendingAd);
                    executor.execute(new DetailsLoader(pendingAd));
                }
            }
        }
    }
    
    /**
     * Runs on the executor thread for one PendingAd. Every failure path removes the ad from
     * loadingAds so it can be requested again.
     */
    private class DetailsLoader implements Runnable {
        
        private PendingAd ad;

        private DetailsLoader(PendingAd ad) {
            this.ad = ad;
        }

        @Override
        public void run() {
            // Lifetime as a duration in milliseconds, not a timestamp. Video ads keep this 60 s
            // default unless the reply gives a positive timeout.
            long expiresAt = 60 * 1000;
            AdDetails details = null;
            String url = ad.getUrl();
            StringBuilder rawAdData = new StringBuilder();
            HttpClient.RequestOptions options = new HttpClient.RequestOptions();
            // Turning the cache off and the network on forces a fresh download for each ad.
            options.useCache = false;
            options.useNetwork = true;
            Reader reader = null;
            try {
                reader = new InputStreamReader(HttpClient.fetch(AppGlobals.appContext, url, options).getBody(), "UTF-8");
                char buffer[] = new char[1024];
                int read;
                while ((read = reader.read(buffer)) != -1) {
                    rawAdData.append(buffer, 0, read);
                }
            } catch (Throwable t) {
                Log.w(TAG, "error downloading ad details at URL: " + url, t);
                synchronized (loadingAds) {
                    loadingAds.remove(ad);
                }
                return;
            } finally {
                IoUtils.closeReader(reader);
            }
            try {
                JSONObject adSpec = new JSONObject(rawAdData.toString());
                String type = adSpec.optString("type");
                // Any type other than video, including a missing type field, is parsed as a
                // banner.
                if ("video".equals(type)) {
                    String videoUrl = adSpec.getString("adVideoURL");
                    String destinationUrl = adSpec.getString("adDestinationURL");
                    String soundUrl = adSpec.optString("soundURL");
                    // A missing or non-positive adVideoTimeout keeps the default: a value of 30
                    // gives 30000 ms, while 0 leaves 60000 ms.
                    int lifeTimeInSeconds = adSpec.optInt("adVideoTimeout", 0);
                    
                    if (!StringUtils2.isValidUrl(videoUrl)) {
                        throw new Exception("invalid video adImgURL value");
                    }
                    if (!StringUtils2.isValidUrl(destinationUrl)) {
                        throw new Exception("invalid video adDestinationURL value");
                    }
                    if (lifeTimeInSeconds > 0) {
                        expiresAt = 1000L * lifeTimeInSeconds;
                    }
                    
                    AdDetails.VideoAdDetails videoDetails = new AdDetails.VideoAdDetails();
                    videoDetails.setMediaUrl(videoUrl);
                    videoDetails.setDestinationUrl(destinationUrl);
                    videoDetails.setSoundUrl(soundUrl);
                    // Stored as an elapsedRealtime deadline, which is the same clock
                    // PendingAd.isExpired compares against.
                    videoDetails.setExpiresAt(SystemClock.elapsedRealtime() + expiresAt);
                    
                    details = videoDetails;
                } else {
                    String imgUrl = adSpec.getString("adImgURL");
                    String destinationUrl = adSpec.getString("adDestinationURL");
                    String soundUrl = adSpec.optString("soundURL");
                    // adVisualizeFor is required and must parse as an int. A missing or
                    // non-numeric value throws, is caught below, and leaves details null.
                    int lifeTimeInSeconds = Integer.parseInt(adSpec.getString("adVisualizeFor"));
                    
                    if (!StringUtils2.isValidUrl(imgUrl)) {
                        throw new Exception("invalid banner adImgURL value");
                    }
                    if (!StringUtils2.isValidUrl(destinationUrl)) {
                        throw new Exception("invalid banner adDestinationURL value");
                    }
                    if (lifeTimeInSeconds < 1) {
                        throw new Exception("invalid banner adVisualizeFor value");
                    }
                    // A banner lives twice its display time: adVisualizeFor 10 gives 20000 ms.
                    expiresAt = 1000L * lifeTimeInSeconds * 2;
                    
                    AdDetails.BannerAdDetails bannerDetails = new AdDetails.BannerAdDetails();
                    bannerDetails.setMediaUrl(imgUrl);
                    bannerDetails.setDestinationUrl(destinationUrl);
                    bannerDetails.setVisualizeForSeconds(lifeTimeInSeconds);
                    bannerDetails.setSoundUrl(soundUrl);
                    bannerDetails.setExpiresAt(SystemClock.elapsedRealtime() + expiresAt);
                    details = bannerDetails;
                }
            } catch (Throwable t) {
                Log.w(TAG, "error parsing ad details: " + rawAdData.toString(), t);
            }
            // A parse failure also frees the id for another request.
            if (details == null) {
                synchronized (loadingAds) {
                    loadingAds.remove(ad);
                }
            } else {
                ad.setDetails(details);
                synchronized (loadingAds) {
                    // For a successful ad, this task is what finally frees its id in loadingAds.
                    ExpiryTask expiryTask = new ExpiryTask(ad);
                    expiryTasks.put(ad, expiryTask);
                    // the ad stays marked as loading for one minute, whatever its own lifetime
                    mainHandler.postDelayed(expiryTask, 60 * 1000);
                }
                synchronized (readyAds) {
                    // fire the listener, if present.
                    if (listener != null) {
                        // Captured in a final local so the posted Runnable calls the listener set
                        // at this moment, even if setListener changes it before the post runs.
                        final Listener listener = AdsManager.this.listener;
                        // This loader runs on the executor thread, so the call is posted to the
                        // main Handler.
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onAdReady(ad);
                            }
                        });
                    }
                    // otherwise, keep the ad in the ready queue
                    else {
                        // An ad with the same id may already be waiting. This newer object
                        // replaces it, and the old RemovalTask is cancelled so only the new
                        // lifetime applies.
                        int pendingAdIndex = readyAds.indexOf(ad);
                        if (pendingAdIndex < 0) {
                            readyAds.add(ad);
                        } else {
                            Runnable alreadyPostedRemovalTask = removalTasks.get(ad);
                            mainHandler.removeCallbacks(alreadyPostedRemovalTask);
                            readyAds.set(pendingAdIndex, ad);
                        }
                        RemovalTask removalTask = new RemovalTask(ad);
                        removalTasks.put(ad, removalTask);
                        // The delay is the lifetime duration, for example 20000 ms for a banner
                        // shown for 10 s.
                        mainHandler.postDelayed(removalTask, expiresAt);
                    }
                }
            }
        }
    }
    
    /**
     * Runs on the main thread; removing the ad lets requestAd accept the same id again.
     */
    private class ExpiryTask implements Runnable {
        
        private PendingAd ad;

        private ExpiryTask(PendingAd ad) {
            super();
            this.ad = ad;
        }

        @Override
        public void run() {
            synchronized (loadingAds) {
                loadingAds.remove(ad);
                expiryTasks.remove(ad);
            }
        }
    }
    
    /**
     * Drops an unclaimed ad from readyAds when its lifetime ends. It does nothing to the list if
     * setListener already drained the ad.
     */
    private class RemovalTask implements Runnable {
        
        private PendingAd ad;

        private RemovalTask(PendingAd ad) {
            super();
            this.ad = ad;
        }

        @Override
        public void run() {
            synchronized (readyAds) {
                readyAds.remove(ad);
                removalTasks.remove(ad);
            }
        }
    }
    
    /**
     * Written under the loadingAds lock and keyed by ad id through PendingAd equality.
     */
    private final Map<PendingAd, Runnable> expiryTasks = new HashMap<PendingAd, Runnable>();
    
    /**
     * Written under the readyAds lock, so a replaced ready ad's pending removal can be found and
     * cancelled.
     */
    private final Map<PendingAd, Runnable> removalTasks = new HashMap<PendingAd, Runnable>();
    
    /**
     * Runs the Runnable inline when already on the main thread, and otherwise posts it to the main
     * Handler.
     */
    private void runOnMainThread(Runnable runnable) {
        if (Thread.currentThread() == mainHandler.getLooper().getThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
