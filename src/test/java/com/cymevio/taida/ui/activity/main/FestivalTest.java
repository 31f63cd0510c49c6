package com.cymevio.taida.ui.activity.main;

import static com.cymevio.taida.ui.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.cymevio.taida.R;
import com.cymevio.taida.entity.user.User;
import com.cymevio.taida.eventbus.NewReadCounts;
import com.cymevio.taida.util.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;

/** Festival reward (J4): the record check on the home tab, before and after login, and the reward dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FestivalTest {

    @Test
    public void loggedOutIsAskedToLogInAndALoggedInUserOpensAReward() throws Exception {
        UserManager.getInstance().logout();
        MainActivity main = startMain();
        Dialog ask = waitFor(ShadowDialog::getLatestDialog);
        View unopened = draw(ask.getWindow().getDecorView(), "festival_ask");
        readable(unopened);
        shownText(unopened, "点击拆开");
        shown(ask.findViewById(R.id.common_close_open_iv));
        shown(ask.findViewById(R.id.commonNotOpenBg));
        ask.findViewById(R.id.commonNotOpenBg).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals("com.cymevio.taida.ui.activity.login.LoginActivity", login.getComponent().getClassName());

        // after login the record is empty today: the same dialog, whose button draws the reward
        User user = new User();
        user.unionuserid = "u-festival-test";
        user.token = "token-festival-test";
        UserManager.getInstance().login(user, user.token, false);
        EventBus.getDefault().post(new NewReadCounts(1));
        Dialog draw = waitFor(() -> ShadowDialog.getLatestDialog() != ask ? ShadowDialog.getLatestDialog() : null);
        draw.findViewById(R.id.commonNotOpenBg).performClick();
        Dialog reward = waitFor(() -> ShadowDialog.getLatestDialog() != draw ? ShadowDialog.getLatestDialog() : null);
        assertTrue(reward.isShowing());
        View prize = draw(reward.getWindow().getDecorView(), "festival_reward");
        readable(prize);
        shownText(prize, "恭喜您获得");
        shown(reward.findViewById(R.id.categrey));
        shown(reward.findViewById(R.id.commonCloseOpenIv)).performClick();
        assertFalse(reward.isShowing());
    }
}
