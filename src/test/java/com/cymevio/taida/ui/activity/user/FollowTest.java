package com.cymevio.taida.ui.activity.user;

import static com.cymevio.taida.UserSession.loggedIn;
import static com.cymevio.taida.UserSession.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assume.assumeTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cymevio.taida.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Following another user from their page (OtherUserActivity, opened with the user's id): the
 * label turns to "已关注" and the page shows it again when reopened. OtherUserActivity joins the
 * build with the circle's classes it opens; until then the test is skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {

    private static final String OTHER_USER = "com.cymevio.taida.ui.activity.user.OtherUserActivity";

    @Test
    public void followAnotherUserAndSeeTheFollow() throws Exception {
        Class<Activity> page = otherUserPage();
        assumeTrue(page != null);
        loggedIn("13800001002");
        Intent intent = new Intent().putExtra("userId", "u1003");
        Activity other = Robolectric.buildActivity(page, intent).setup().get();
        assertNotNull(waitFor(() -> "+关注".equals(label(other)) ? true : null));
        other.findViewById(R.id.fragment_user_sign_lLay).performClick();
        assertNotNull(waitFor(() -> "已关注".equals(label(other)) ? true : null));

        Activity again = Robolectric.buildActivity(page, intent).setup().get();
        assertNotNull(waitFor(() -> "已关注".equals(label(again)) ? true : null));
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> otherUserPage() {
        try {
            return (Class<Activity>) Class.forName(OTHER_USER);
        } catch (ClassNotFoundException notInTheBuild) {
            return null;
        }
    }

    private static String label(Activity activity) {
        return ((TextView) activity.findViewById(R.id.fragment_other_attion)).getText().toString();
    }
}
