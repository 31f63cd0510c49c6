package com.cymevio.taida.ui.activity.setting;

import static com.cymevio.taida.UserSession.loggedIn;
import static com.cymevio.taida.UserSession.loggedOut;
import static com.cymevio.taida.UserSession.mainScreenAt;
import static com.cymevio.taida.UserSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.cymevio.taida.R;
import com.cymevio.taida.ui.Screens;
import com.cymevio.taida.ui.activity.main.MainActivity;
import com.cymevio.taida.ui.common.BaseWebViewActivity;
import com.cymevio.taida.util.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings: feedback goes to the stand-in (an empty one is refused first), the about page opens
 * in the web view, and the push switch is stored.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SettingsTest {

    @Test
    public void feedbackIsSentAndTheScreenCloses() throws Exception {
        AdviceActivity advice = fromSettings();
        Screens.draw(advice, "advice");
        Screens.readable(advice.getWindow().getDecorView());
        Screens.shown(advice.findViewById(R.id.etAdvice));
        ((EditText) advice.findViewById(R.id.etAdvice)).setText("希望增加比赛直播提醒");
        advice.findViewById(R.id.common_right_text_lLay1).performClick();
        assertNotNull(waitFor(() -> advice.isFinishing() ? true : null));
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFeedbackIsRefused() {
        AdviceActivity advice = fromSettings();
        advice.findViewById(R.id.common_right_text_lLay1).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(advice.isFinishing());
    }

    @Test
    public void aboutOpensTheWebPageAndPushSwitchIsStored() throws Exception {
        loggedIn("13800001002");
        MainActivity main = mainScreenAt("设置");
        Screens.draw(main, "settings");
        Screens.readable(main.getWindow().getDecorView());
        for (String row : new String[] {"关于我们", "应用推荐", "清除缓存", "意见反馈"}) {
            Screens.shownText(main.getWindow().getDecorView(), row);
        }
        Screens.shown(main.findViewById(R.id.tbPush));
        Screens.shownText(main.getWindow().getDecorView(), "退出登录");
        loggedOut();
        main.findViewById(R.id.rlAboutUs).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("关于我们", web.getStringExtra("web_title"));

        assertTrue(UserManager.getInstance().getIsPush());
        main.findViewById(R.id.tbPush).performClick();
        assertFalse(UserManager.getInstance().getIsPush());
    }

    private static AdviceActivity fromSettings() {
        MainActivity main = mainScreenAt("设置");
        main.findViewById(R.id.rlAdvice).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AdviceActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AdviceActivity.class, intent).setup().get();
    }
}
