package com.cymevio.taida.ui.activity.user;

import static com.cymevio.taida.UserSession.loggedIn;
import static com.cymevio.taida.UserSession.mainScreenAt;
import static com.cymevio.taida.ui.Screens.draw;
import static com.cymevio.taida.ui.Screens.idle;
import static com.cymevio.taida.ui.Screens.readable;
import static com.cymevio.taida.ui.Screens.shown;
import static com.cymevio.taida.ui.Screens.shownText;
import static com.cymevio.taida.ui.Screens.waitFor;
import static com.cymevio.taida.ui.activity.amusement.AmusementTest.findText;
import static com.cymevio.taida.ui.activity.amusement.AmusementTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cymevio.taida.R;
import com.cymevio.taida.entity.BaseEntity;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Following: the me tab's fans list shows a fan with the level of the fan's account; the fan's page
 * (OtherUserActivity) offers "+关注", and following back turns its label to "互为关注", kept when the
 * page is opened again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FollowTest {

    @Test
    public void followBackAFanFromMyFans() throws Exception {
        loggedIn("13800001001");
        MainActivity main = mainScreenAt("我的");
        main.findViewById(R.id.fragment_myfans).performClick();
        Intent fans = waitFor(() -> shadowOf(main).getNextStartedActivity());
        Activity list = Robolectric.buildActivity(AttentionActivity.class, fans).setup().get();
        View fan = waitFor(() -> row(findText(list.getWindow().getDecorView(), "老球迷张三")));
        draw(list, "follow-fans");
        assertTrue(readable(list.getWindow().getDecorView()).contains("我的粉丝"));
        shownText(fan, "Lv2");
        shown(fan.findViewById(R.id.activity_attention_item_icon)).performClick();

        Intent page = waitFor(() -> shadowOf(list).getNextStartedActivity());
        Activity other = Robolectric.buildActivity(OtherUserActivity.class, page).setup().get();
        waitFor(() -> "+关注".equals(label(other)) && findText(other.getWindow().getDecorView(), "老球迷张三") != null);
        draw(other, "follow-other-user");
        readable(other.getWindow().getDecorView());
        shownText(other.getWindow().getDecorView(), "老球迷张三");
        shownText(other.getWindow().getDecorView(), "+关注");
        // his 动态 counts the posts his 最近动态 lists
        shown(other.findViewById(R.id.fragment_user_news_lLay)).performClick();
        Intent news = waitFor(() -> shadowOf(other).getNextStartedActivity());
        Activity posts = Robolectric.buildActivity(com.cymevio.taida.ui.activity.user.RecentNewsActivity.class, news).setup().get();
        android.widget.Adapter listed = org.robolectric.util.ReflectionHelpers.getField(posts, "adapter");
        waitFor(() -> listed.getCount() > 0);
        readable(draw(posts, "follow-other-user-posts"));
        assertEquals(String.valueOf(listed.getCount()), ((TextView) shown(other.findViewById(R.id.fragment_user_dongtai_text))).getText().toString());
        shown(other.findViewById(R.id.fragment_user_sign_lLay)).performClick();
        assertEquals("互为关注", waitFor(() -> "互为关注".equals(label(other)) ? label(other) : null));

        Activity again = Robolectric.buildActivity(OtherUserActivity.class, page).setup().get();
        assertEquals("互为关注", waitFor(() -> "互为关注".equals(label(again)) ? label(again) : null));
        // the fans list shows the follow back too
        Activity listAgain = Robolectric.buildActivity(AttentionActivity.class, fans).setup().get();
        View fanAgain = waitFor(() -> row(findText(listAgain.getWindow().getDecorView(), "老球迷张三")));
        assertTrue(waitFor(() -> findText(fanAgain, "互为关注") != null));
        // leaves the seeded follows as they were for later tests
        RestClient.getInstance().getUserInfoService().deleteUserFollows("u1001", "u1002", new Callback<BaseEntity>() {
            @Override
            public void success(BaseEntity entity, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        idle(500);
    }

    private static String label(Activity activity) {
        return ((TextView) activity.findViewById(R.id.fragment_other_attion)).getText().toString();
    }
}
