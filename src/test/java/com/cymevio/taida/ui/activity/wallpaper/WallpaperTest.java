package com.cymevio.taida.ui.activity.wallpaper;

import static com.cymevio.taida.ui.activity.amusement.AmusementTest.cardOffer;
import static com.cymevio.taida.ui.activity.amusement.AmusementTest.findText;
import static com.cymevio.taida.ui.activity.amusement.AmusementTest.login;
import static com.cymevio.taida.ui.activity.amusement.AmusementTest.row;
import static com.cymevio.taida.ui.activity.amusement.AmusementTest.toast;
import static com.cymevio.taida.ui.activity.amusement.AmusementTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cymevio.taida.R;
import com.cymevio.taida.ui.Screens;
import com.cymevio.taida.ui.activity.login.LoginActivity;
import com.cymevio.taida.ui.activity.main.MainActivity;
import com.cymevio.taida.ui.activity.user.UserMemberCardActivity;
import com.cymevio.taida.util.UserManager;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The wallpapers: the main screen's wallpaper tab, the month list from the wallpaper host, the
 * member-card gate in front of a wallpaper, and its detail with the download.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class WallpaperTest {

    @After
    public void logout() {
        UserManager.getInstance().logout();
    }

    @Test
    public void wallpaperTabListsTheMonthsAndAsksAVisitorToLogIn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TextView) findText(main.getWindow().getDecorView(), "壁纸")).performClick();
        main.findViewById(R.id.wapper).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(WapperActivity.class.getName(), list.getComponent().getClassName());

        Activity wallpapers = Robolectric.buildActivity(WapperActivity.class, list).setup().get();
        GridView june = grid(wallpapers, "6月");
        assertEquals(2, june.getAdapter().getCount());
        june.performItemClick(june.getChildAt(0), 0, 0);
        assertNotNull(waitFor(() -> "请先登录".equals(String.valueOf(toast())) ? true : null));
        assertEquals(LoginActivity.class.getName(), shadowOf(wallpapers).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWallpaperOpensOnlyWithAMemberCard() throws Exception {
        login("u2002", "amusement-token-2002");
        Activity wallpapers = Robolectric.buildActivity(WapperActivity.class).setup().get();
        GridView june = grid(wallpapers, "6月");
        june.performItemClick(june.getChildAt(0), 0, 0);
        AlertDialog offer = waitFor(() -> cardOffer());
        assertNotNull(offer);
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(UserMemberCardActivity.class.getName(), waitFor(() -> shadowOf(wallpapers).getNextStartedActivity()).getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void detailDownloadsTheWallpaperAndCountsIt() throws Exception {
        login("u2001", "amusement-token-2001");
        MainActivity main = Screens.startMain();
        ((TextView) findText(main.getWindow().getDecorView(), "壁纸")).performClick();
        main.findViewById(R.id.wapper).performClick();
        Activity wallpapers = Robolectric.buildActivity(WapperActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        GridView may = grid(wallpapers, "5月");
        Screens.draw(wallpapers, "wallpaper-list");
        Screens.readable(wallpapers.getWindow().getDecorView());
        Screens.shown(may.getChildAt(1));
        may.performItemClick(may.getChildAt(1), 1, 1);
        Intent open = waitFor(() -> shadowOf(wallpapers).getNextStartedActivity());
        assertEquals(WallpaperDetailActivity.class.getName(), open.getComponent().getClassName());

        Activity detail = Robolectric.buildActivity(WallpaperDetailActivity.class, open).setup().get();
        assertEquals("2／2", ((TextView) detail.findViewById(R.id.wallpaper_tv_title)).getText().toString());
        assertEquals("胜利时刻 2", ((TextView) detail.findViewById(R.id.mv_wallpaper_Description)).getText().toString());
        TextView count = (TextView) detail.findViewById(R.id.tv_wallpaper_downloadCount);
        assertEquals("40次下载", count.getText().toString());
        Screens.draw(detail, "wallpaper-detail");
        Screens.readable(detail.getWindow().getDecorView());
        Screens.shown(count);
        Screens.shownText(detail.findViewById(R.id.bt_wallpaper_download), "下载");

        Screens.shown(detail.findViewById(R.id.bt_wallpaper_download)).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNotNull(waitFor(() -> "41次下载".equals(count.getText().toString()) ? true : null));
        assertTrue(String.valueOf(toast()).startsWith("下载成功"));
        File[] saved = new File(Environment.getExternalStorageDirectory(), "taida").listFiles();
        assertEquals(1, saved.length);
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved[0].getAbsolutePath(), scan.getData().getPath());
    }

    /** The wallpaper grid of a month, once the list has come. */
    private static GridView grid(Activity wallpapers, String month) throws InterruptedException {
        View row = waitFor(() -> row(findText(wallpapers.getWindow().getDecorView(), month)));
        return (GridView) row.findViewById(R.id.gv);
    }
}
