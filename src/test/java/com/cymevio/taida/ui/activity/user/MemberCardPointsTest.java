package com.cymevio.taida.ui.activity.user;

import static com.cymevio.taida.UserSession.loggedIn;
import static com.cymevio.taida.UserSession.waitFor;
import static com.cymevio.taida.ui.Screens.draw;
import static com.cymevio.taida.ui.Screens.readable;
import static com.cymevio.taida.ui.Screens.shown;
import static com.cymevio.taida.ui.Screens.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cymevio.taida.R;
import com.cymevio.taida.ui.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The member card and the points on the backend stand-in: a user with a bound phone claims the
 * card and sees its number, its rows and the member dialog; an achieved task's reward is claimed
 * once, added to the points and listed in the points detail; the screens read as words.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MemberCardPointsTest {

    @Test
    public void boundPhoneClaimsTheCard() throws Exception {
        loggedIn("13800001001");
        UserMemberCardActivity card = Robolectric.buildActivity(UserMemberCardActivity.class).setup().get();
        waitFor(() -> "领取会员卡".equals(text(card, R.id.get_uesermembercard_btn)) ? true : null);
        draw(card, "member-card-unclaimed");
        readable(card.getWindow().getDecorView());
        shown(card.findViewById(R.id.get_uesermembercard_btn)).performClick();
        assertNotNull(waitFor(() -> "TD00001001".equals(text(card, R.id.usermembercard_number_tv)) ? true : null));
        // the profile task's reward waits: a dot beside the points
        assertNotNull(waitFor(() -> card.findViewById(R.id.common_right_image_red).getVisibility() == View.VISIBLE ? true : null));
        View root = draw(card, "member-card");
        readable(root);
        shown(card.findViewById(R.id.usermembercard_number_tv));
        shown(card.findViewById(R.id.common_right_image_red));
        assertEquals("13800001001", shown((TextView) card.findViewById(R.id.userphone_number_tv)).getText().toString());
        for (String word : new String[]{"卡号", "我的积分", "会员活动", "会员壁纸"}) {
            shownText(root, word);
        }
        shown(card.findViewById(R.id.goto_activity_tv)).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        shownText(draw(dialog.getWindow().getDecorView(), "member-dialog"), "会员活动");
        shownText(readableRoot(dialog), "关闭").performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void achievedTaskRewardAddsToThePoints() throws Exception {
        loggedIn("13800001001");
        UserIntegralActivity points = Robolectric.buildActivity(UserIntegralActivity.class).setup().get();
        assertNotNull(waitFor(() -> "领取".equals(text(points, R.id.userinfo_status_tv)) ? true : null));
        assertEquals("0", text(points, R.id.current_integral_tv));
        View root = draw(points, "points");
        readable(root);
        shown(points.findViewById(R.id.integral_rule_p));
        for (String word : new String[]{"当前积分", "积分规则", "每日签到", "发表帖子", "点赞", "分享资讯", "评论帖子", "完善资料"}) {
            shownText(root, word);
        }
        shown(points.findViewById(R.id.userinfo_status_tv));
        points.findViewById(R.id.userinfo_status_tv).performClick();
        assertNotNull(waitFor(() -> "已领取".equals(text(points, R.id.userinfo_status_tv)) ? true : null));
        assertEquals("50", text(points, R.id.current_integral_tv));

        shown(points.findViewById(R.id.common_right_ll)).performClick();
        Intent detail = shadowOf(points).getNextStartedActivity();
        Activity details = Robolectric.buildActivity(IntegralDetailActivity.class, detail).setup().get();
        assertNotNull(waitFor(() -> Screens.findText(details.getWindow().getDecorView(), "+50")));
        shownText(draw(details, "points-detail"), "完善资料");
        readable(details.getWindow().getDecorView());

        UserIntegralActivity again = Robolectric.buildActivity(UserIntegralActivity.class).setup().get();
        assertNotNull(waitFor(() -> "已领取".equals(text(again, R.id.userinfo_status_tv)) ? true : null));
        assertEquals("50", text(again, R.id.current_integral_tv));
    }

    private static View readableRoot(Dialog dialog) {
        readable(dialog.getWindow().getDecorView());
        return dialog.getWindow().getDecorView();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
