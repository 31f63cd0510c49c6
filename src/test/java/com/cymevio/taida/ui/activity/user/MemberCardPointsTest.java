package com.cymevio.taida.ui.activity.user;

import static com.cymevio.taida.UserSession.loggedIn;
import static com.cymevio.taida.UserSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.TextView;

import com.cymevio.taida.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The member card and the points on the backend stand-in: a user with a bound phone claims the
 * card and sees its number; an achieved task's reward is claimed once and added to the points.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberCardPointsTest {

    @Test
    public void boundPhoneClaimsTheCard() throws Exception {
        loggedIn("13800001001");
        UserMemberCardActivity card = Robolectric.buildActivity(UserMemberCardActivity.class).setup().get();
        waitFor(() -> "领取会员卡".equals(text(card, R.id.get_uesermembercard_btn)) ? true : null);
        card.findViewById(R.id.get_uesermembercard_btn).performClick();
        assertNotNull(waitFor(() -> "TD00001001".equals(text(card, R.id.usermembercard_number_tv)) ? true : null));
        assertEquals("13800001001", text(card, R.id.userphone_number_tv));
    }

    @Test
    public void achievedTaskRewardAddsToThePoints() throws Exception {
        loggedIn("13800001001");
        UserIntegralActivity points = Robolectric.buildActivity(UserIntegralActivity.class).setup().get();
        assertNotNull(waitFor(() -> "领取".equals(text(points, R.id.userinfo_status_tv)) ? true : null));
        assertEquals("0", text(points, R.id.current_integral_tv));
        points.findViewById(R.id.userinfo_status_tv).performClick();
        assertNotNull(waitFor(() -> "已领取".equals(text(points, R.id.userinfo_status_tv)) ? true : null));
        assertEquals("50", text(points, R.id.current_integral_tv));

        UserIntegralActivity again = Robolectric.buildActivity(UserIntegralActivity.class).setup().get();
        assertNotNull(waitFor(() -> "已领取".equals(text(again, R.id.userinfo_status_tv)) ? true : null));
        assertEquals("50", text(again, R.id.current_integral_tv));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
