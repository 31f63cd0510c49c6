package com.cymevio.taida.ui.activity.news;

import static com.cymevio.taida.ui.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cymevio.taida.entity.news.News;
import com.cymevio.taida.ui.activity.main.MainActivity;
import com.cymevio.taida.ui.common.BaseWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** News (J7): the notice tab from the stand-in, a tap opening the news page, the row read afterwards. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class NewsTest {

    @Test
    public void noticeOpensForResultAndIsShownReadAfterwards() throws Exception {
        MainActivity main = startMain();
        MainActivity.tabbar.setCurrentItem(1);
        NewsNoticeFragment notices = NewsNoticeFragment.newInstance();
        assertTrue(waitFor(() -> notices.adapter != null && notices.adapter.getCount() > 0));
        News first = (News) notices.adapter.getDataItem(0);
        assertNotNull(findText(main.getWindow().getDecorView(), first.title));
        // the list across the page, the unread title readable on its row
        draw(main, "news");
        readable(main.getWindow().getDecorView());
        assertEquals(1080, shown(notices.xlNews).getWidth());
        shownText(notices.xlNews, first.title);

        // the video tab's rows settle (the main thread goes idle) and show their titles
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewsFragment) ((NewsFragment) f).tabbar.setCurrentItem(3);
        }
        NewsVideoFragment videos = NewsVideoFragment.newInstance();
        assertTrue(waitFor(() -> videos.adapter != null && videos.adapter.getCount() > 0));
        draw(main, "news-video");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shownText(videos.xlNews, ((News) videos.adapter.getDataItem(0)).title);

        int before = Integer.parseInt(first.readTimes);
        notices.xlNews.performItemClick(null, 1, 0);
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(101, opened.requestCode);
        assertEquals(BaseWebViewActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(first.links, opened.intent.getStringExtra("web_url"));

        // the news page counts the read, then hands the news back as it closes
        ActivityController<BaseWebViewActivity> page = Robolectric.buildActivity(BaseWebViewActivity.class, opened.intent).setup();
        idle(1500);
        page.get().finish();
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(page.get()).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(String.valueOf(before + 1), ((News) notices.adapter.getDataItem(0)).readTimes);
    }
}
