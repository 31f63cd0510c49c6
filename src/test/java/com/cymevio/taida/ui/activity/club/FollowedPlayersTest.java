package com.cymevio.taida.ui.activity.club;

import static com.cymevio.taida.UserSession.hasTab;
import static com.cymevio.taida.UserSession.loggedIn;
import static com.cymevio.taida.UserSession.mainScreenAt;
import static com.cymevio.taida.UserSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cymevio.taida.R;
import com.cymevio.taida.entity.data.PlayerResume;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.main.MainActivity;
import com.cymevio.taida.ui.activity.user.AttentionPlayersActivity;
import com.cymevio.taida.util.UserManager;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import com.cymevio.taida.ui.Screens;
import android.view.ViewGroup;

/**
 * Followed players (J21) from the "me" tab: with none followed it offers the picker, which leads to
 * the roster; once one is followed it opens the player page with the followed list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FollowedPlayersTest {

    @Test
    public void noneFollowedOffersTheRosterElseThePlayerPage() throws Exception {
        assumeTrue(hasTab("我的"));
        loggedIn("13800001002");
        MainActivity main = mainScreenAt("我的");
        main.findViewById(R.id.fragment_user_attention_lLay).performClick();
        Intent picker = waitFor(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(AttentionPlayersActivity.class.getName(), picker.getComponent().getClassName());
        AttentionPlayersActivity pick = Robolectric.buildActivity(AttentionPlayersActivity.class, picker).setup().get();
        Screens.draw(pick, "followed-none");
        Screens.readable(pick.getWindow().getDecorView());
        Screens.shown(pick.findViewById(R.id.activity_attention_players_num)).performClick();
        Intent roster = shadowOf(pick).getNextStartedActivity();
        assertEquals(MemberActivity.class.getName(), roster.getComponent().getClassName());
        assertTrue(roster.getBooleanExtra("isAttention", false));

        // one player followed (as the player page does): the same tap opens his page
        PlayerResume first = RestClient.getInstance().getDataService().getPlayerList(2026).toBlocking().first().tag.get(0);
        RestClient.getInstance().getUserService()
                .followPlayer(UserManager.getInstance().getUnionUserId(), first.playerId, new HashMap<>()).toBlocking().first();
        main.findViewById(R.id.fragment_user_attention_lLay).performClick();
        Intent page = waitFor(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(PlayerInfoActivity.class.getName(), page.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<PlayerResume> followed = (List<PlayerResume>) page.getSerializableExtra("list");
        assertEquals(first.playerName, followed.get(0).playerName);
        // his page: name, follow button and his seasons
        PlayerInfoActivity info = Robolectric.buildActivity(PlayerInfoActivity.class, page).setup().get();
        waitFor(() -> ((ViewGroup) info.findViewById(R.id.llHistoryInfo)).getChildCount() > 1);
        Screens.draw(info, "followed-player");
        Screens.readable(((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0));
        Screens.shownText(info.getWindow().getDecorView(), first.playerName);
        Screens.shown(info.ivFollow);
        Screens.shown(((ViewGroup) info.findViewById(R.id.llHistoryInfo)).getChildAt(1));
    }
}
