package tv.tok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.tok.TokTvServers.waitFor;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import tv.tok.ui.web.WebActivity;

/**
 * K20: WebActivity opened the way an ad banner opens its landing page. Robolectric's WebView
 * renders nothing, so the test plays the engine's part and calls the page client's callbacks: a
 * loaded page is tracked as loaded, hands followed links to the browser and lets back close the
 * screen; a failed one is tracked as failed; without a URL the screen closes at once.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ShadowRequestedOrientation.class)
public class TokTvWebTest {

    private static final String PAGE = "https://club-backend.example/news/1.html";

    @Test
    public void aLandingPageLoadsIsTrackedAndHandsLinksToTheBrowser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String client = "cid=" + AppGlobals.getPreferences(context).getString("gaClientId", null);

        WebActivity failed = open(context, PAGE, "ad-failed");
        WebView failedWeb = failed.findViewById(R.id.toktv_webview);
        WebViewClient failedClient = shadowOf(failedWeb).getWebViewClient();
        failedClient.onPageStarted(failedWeb, PAGE, null);
        failedClient.onReceivedError(failedWeb, WebViewClient.ERROR_HOST_LOOKUP, "no host", PAGE);
        failedClient.onPageFinished(failedWeb, PAGE);

        WebActivity screen = open(context, PAGE, "ad-1");
        WebView web = screen.findViewById(R.id.toktv_webview);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        WebViewClient pageClient = shadowOf(web).getWebViewClient();
        // a browser on the phone: the loaded page offers it in the bar, with its word
        android.content.pm.ResolveInfo app = new android.content.pm.ResolveInfo();
        app.activityInfo = new android.content.pm.ActivityInfo();
        app.activityInfo.packageName = "com.example.browser";
        app.activityInfo.name = "com.example.browser.Browse";
        app.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        app.activityInfo.applicationInfo.packageName = "com.example.browser";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(PAGE)), app);
        pageClient.onPageStarted(web, PAGE, null);
        pageClient.onPageFinished(web, PAGE);
        com.cymevio.taida.ui.Screens.idle(100);
        com.cymevio.taida.ui.Screens.draw(screen, "toktv-web");
        TokTvChatTest.assertWord(TokTvChatTest.actionItem(screen, 0), R.drawable.toktv_action_launch);

        assertTrue(pageClient.shouldOverrideUrlLoading(web, "https://club-backend.example/news/2.html"));
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://club-backend.example/news/2.html", browser.getDataString());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        assertTrue(waitFor(() -> hits(client).contains("ec=Advertising&ea=PageLoaded&el=ad-1")));
        assertTrue(waitFor(() -> hits(client).contains("ec=Advertising&ea=PageFailed&el=ad-failed")));

        WebActivity empty = open(context, " ", "ad-2");
        assertTrue(empty.isFinishing());
        assertEquals(context.getString(R.string.toktv_toast_general_error), ShadowToast.getTextOfLatestToast());
    }

    private static WebActivity open(Context context, String url, String label) {
        Intent intent = new Intent(context, WebActivity.class).putExtra("url", url)
                .putExtra("analytics_category", "Advertising").putExtra("analytics_action_loaded", "PageLoaded")
                .putExtra("analytics_action_failed", "PageFailed").putExtra("analytics_label", label);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    private static String hits(String client) {
        try {
            return Files.readAllLines(Paths.get("target/backend/analytics.txt")).stream()
                    .filter(line -> line.startsWith("ga ") && line.contains(client)).collect(Collectors.joining("\n"));
        } catch (java.io.IOException none) {
            return "";
        }
    }
}
