package com.cymevio.taida.ui.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymevio.taida.R;
import com.cymevio.taida.config.ClubApp;
import com.cymevio.taida.config.ClubConfig;
import com.cymevio.taida.ui.Screens;
import com.cymevio.taida.ui.activity.wallpaper.WapperActivity;
import com.cymevio.taida.ui.util.utils.ChooseMatchDateDialog;

import java.time.Duration;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import tv.tok.AppGlobals;

/**
 * The app's start as Android runs it: ClubApp from the manifest, the launcher activity, the splash
 * with the backend stand-in's config, then the main screen with the home tab's data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStartTest {

    @Test
    public void launcherLeadsToMainScreenWithHomeData() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.cymevio.taida");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        assertEquals(SplashActivity.class.getName(), info.activityInfo.name);

        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Screens.readable(Screens.draw(splash, "splash"));
        assertFalse(splash.findViewById(R.id.btGo).isShown());
        Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(13, ClubConfig.HomeClubID);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(waitFor(() -> findText(main.getWindow().getDecorView(), "重庆嘉陵")));

        // the bottom bar's 壁纸 tab shows the wallpaper entry, which opens the wallpapers
        View screen = Screens.draw(main, "main");
        for (String tab : new String[] {"首页", "赛程", "视频", "商城", "圈子", "我的", "设置"}) {
            Screens.shownText(screen, tab);
        }
        // the header's button that opens the section menu reads 菜单
        Screens.shownImage(main.findViewById(R.id.common_left_image), R.drawable.main_menu);
        Screens.shownText(screen, "壁纸").performClick();
        Screens.readable(Screens.draw(main, "main_wallpaper_tab"));
        Screens.shownText(screen, "球迷壁纸");
        Screens.shown(main.findViewById(R.id.wapper)).performClick();
        assertEquals(WapperActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the section menu, then the calendar drawer and its month picker
        main.findViewById(R.id.common_left_lLay).performClick();
        Screens.idle(500);
        View menu = Screens.draw(main, "main_menu");
        for (String section : new String[] {"资讯", "数据", "俱乐部", "活动"}) {
            Screens.shownText(menu, section);
        }
        main.drawerLayout.closeDrawers();
        main.drawerLayout.openDrawer(GravityCompat.END);
        Screens.idle(500);
        Screens.draw(main, "main_calendar");
        Screens.readable(main.findViewById(R.id.flRightMenu));
        Screens.shownText(main.findViewById(R.id.flRightMenu), "赛程日历");
        Screens.shownText(main.findViewById(R.id.flRightMenu), "月");
        Screens.shown(main.findViewById(R.id.tv_month)).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(ChooseMatchDateDialog.class.getName(), pick.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(ChooseMatchDateDialog.class, pick).setup().get();
        View wheels = Screens.draw(picker, "month_picker");
        Screens.readable(wheels);
        Screens.shown(picker.findViewById(R.id.wvMonth));
        Screens.shownText(wheels, "取消");
        Screens.shownText(wheels, "完成").performClick();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void tokTvIsInitialisedFromTheAppStart() {
        ClubApp app = ClubApp.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), app);
        assertEquals("1.0.0", ClubApp.versionName);
        assertEquals("com.cymevio.taida", AppGlobals.packageName);
        assertNotNull(AppGlobals.deviceId);
        assertEquals(AppGlobals.deviceId, AppGlobals.getPreferences(app).getString("toktv_device_id", null));
    }

    @Test
    public void pushSdksDeviceReporterFindsTheDeviceIdClass() throws Exception {
        // Umeng push's reporter thread, started with the app, reads the device id through this class
        Object id = Class.forName("com.ut.device.UTDevice").getMethod("getUtdid", android.content.Context.class)
                .invoke(null, RuntimeEnvironment.getApplication());
        assertNotNull(id);
    }

    private static <T> T waitFor(Supplier<T> probe) throws InterruptedException {
        T value = probe.get();
        for (int i = 0; i < 100 && value == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            value = probe.get();
        }
        return value;
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
