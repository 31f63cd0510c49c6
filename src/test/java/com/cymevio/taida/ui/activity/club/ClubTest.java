package com.cymevio.taida.ui.activity.club;

import static com.cymevio.taida.ui.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cymevio.taida.R;
import com.cymevio.taida.entity.data.Coach;
import com.cymevio.taida.entity.data.PlayerResume;
import com.cymevio.taida.entity.user.User;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.main.MainActivity;
import com.cymevio.taida.util.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.view.View;
import android.view.ViewGroup;
import android.app.Activity;

/** Club (J9): the club tab's roster from the stand-in, and following a player once logged in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ClubTest {

    @Test
    public void rosterShowsThePlayersAndALoggedInUserFollowsOne() throws Exception {
        MainActivity main = startMain();
        MainActivity.tabbar.setCurrentItem(6);
        idle(500);
        draw(main, "club");
        readable(main.getWindow().getDecorView());
        shownText(main.getWindow().getDecorView(), "荣誉");
        shown(main.findViewById(R.id.rlClubMember)).performClick();
        Intent roster = shadowOf(main).getNextStartedActivity();
        assertEquals(MemberActivity.class.getName(), roster.getComponent().getClassName());
        MemberActivity members = Robolectric.buildActivity(MemberActivity.class, roster).setup().get();
        PlayerResume first = RestClient.getInstance().getDataService().getPlayerList(2026).toBlocking().first().tag.get(0);
        members.tabbar.setCurrentItem(1);
        assertNotNull(waitFor(() -> findText(members.getWindow().getDecorView(), first.playerName)));
        draw(members, "roster");
        shownText(screen(members), first.playerName);
        // the arrows and the title bar's back show their words
        View players = ((android.support.v4.app.Fragment) members.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PlayerFragment).findFirst().get()).getView();
        shownImage(players.findViewById(R.id.ivLeft), R.drawable.club_previous);
        shownImage(players.findViewById(R.id.ivRight), R.drawable.club_next);
        shownImage(members.findViewById(R.id.common_left_image), R.drawable.common_back);
        // a coach's page: his details and his posts
        Coach coach = RestClient.getInstance().getDataService().getCoachList(2026).toBlocking().first().tag.get(0);
        CoachInfoActivity coachPage = Robolectric.buildActivity(CoachInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CoachInfoActivity.class).putExtra("info", coach)).setup().get();
        ViewGroup posts = coachPage.findViewById(R.id.llHistoryInfo);
        assertTrue(waitFor(() -> posts.getChildCount() > 1));
        draw(coachPage, "coach");
        shownText(screen(coachPage), coach.coachName);
        shown(posts.getChildAt(1));

        // a logged-in user (the account area's login, stood in by its state) follows the player
        User user = new User();
        user.unionuserid = "u-club-test";
        user.token = "token-club-test";
        UserManager.getInstance().login(user, user.token, false);
        Intent page = new Intent(RuntimeEnvironment.getApplication(), PlayerInfoActivity.class).putExtra("info", first);
        PlayerInfoActivity info = Robolectric.buildActivity(PlayerInfoActivity.class, page).setup().get();
        idle(1000);
        draw(info, "player");
        shownText(screen(info), first.playerName);
        shown(info.ivFollow);
        ViewGroup seasons = info.findViewById(R.id.llHistoryInfo);
        assertTrue(seasons.getChildCount() > 1);
        shown(seasons.getChildAt(1));
        assertFalse(info.resumes.contains(first));
        shownImage(info.ivFollow, R.drawable.add_attention2);
        info.ivFollow.performClick();
        // the follow is stored: the next check lists the player and the button reads 已关注; a second tap cancels it
        assertTrue(waitFor(() -> info.resumes.contains(first)));
        draw(info, "player-followed");
        shownImage(info.ivFollow, R.drawable.cancle_attention_new);
        info.ivFollow.performClick();
        assertTrue(waitFor(() -> !info.resumes.contains(first)));
        shownImage(info.ivFollow, R.drawable.add_attention2);
    }

    /** 教练: the avatar strip holds each coach once after the user comes back from a coach's page. */
    @Test
    public void coachStripKeepsEachCoachOnceAfterComingBack() throws Exception {
        org.robolectric.android.controller.ActivityController<MemberActivity> controller =
                Robolectric.buildActivity(MemberActivity.class).setup();
        MemberActivity members = controller.get();
        int coaches = RestClient.getInstance().getDataService().getCoachList(2026).toBlocking().first().tag.size();
        ViewGroup strip = members.findViewById(R.id.llPlayer);
        assertTrue(waitFor(() -> strip.getChildCount() == coaches));
        // a coach's page opens over the list, then back
        controller.pause().stop();
        idle(500);
        controller.restart().start().resume();
        idle(1000);
        draw(members, "coaches-back");
        shown(strip);
        assertEquals(coaches, strip.getChildCount());
    }

    /** The screen's own views, checked for generated words (the TokTv button's overlay is the SDK's). */
    private static View screen(Activity activity) {
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        readable(root);
        return root;
    }
}
