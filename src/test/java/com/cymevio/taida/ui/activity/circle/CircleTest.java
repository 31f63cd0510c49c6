package com.cymevio.taida.ui.activity.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.cymevio.taida.R;
import com.cymevio.taida.UserSession;
import com.cymevio.taida.config.ClubConfig;
import com.cymevio.taida.entity.circle.CircleDetailEntity;
import com.cymevio.taida.entity.circle.CircleHomeEntity;
import com.cymevio.taida.entity.circle.ReplyDetailEntity;
import com.cymevio.taida.entity.circle.UnreadNotice;
import com.cymevio.taida.entity.user.User;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.Screens;
import com.cymevio.taida.ui.activity.main.MainActivity;
import com.cymevio.taida.ui.activity.main.SplashActivity;
import com.cymevio.taida.ui.adapter.circle.InvitationDetailAdapter;
import com.cymevio.taida.ui.adapter.circle.NotificationReplyDetailAdapter;
import com.cymevio.taida.ui.adapter.circle.PointListAdapter;
import com.cymevio.taida.ui.util.imageloader.SelectActivity;
import com.cymevio.taida.util.TimeHelper;
import com.cymevio.taida.util.UserManager;
import com.galvino.library.util.PreferencesUtil;
import com.google.gson.JsonObject;
import com.quatevel.wechatrecodervideolibrary.WechatRecoderActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import tv.tok.ShadowMicrophone;
import uk.co.senab.photoview.PhotoView;

/**
 * The circle from the app's start on the backend stand-in: the feed tab, a topic's detail with the
 * author-only filter, likes, moderation and reports, a floor deleted, posting a topic from the "+"
 * (pictures picked in the grid, a recorded video, mentions) that then shows in the feed, and the
 * messages' tabs (@me, comments, system notices) with their inline replies and read marks. The
 * screens are drawn at 1080x1920 (target/screens/circle_*.png) and checked for what a user reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleTest {

    /** A phone of 1080x1920 px, as Screens.draw lays a screen out. */
    private static final String PHONE = "w360dp-h640dp-xxhdpi";

    @Test
    @Config(qualifiers = PHONE)
    public void circleTabShowsTheBoardsTopics() throws Exception {
        MainActivity main = startMain().get();
        main.gotoCircle();
        ListView list = (ListView) main.findViewById(R.id.circle_xListView);
        list.setSelection(waitFor(() -> feedPosition(list, "新赛季主场第一战")));
        assertEquals("1", ClubConfig.selectionId);
        Screens.draw(main, "circle_feed");
        View feed = main.findViewById(R.id.circle_parent);
        Screens.readable(feed);
        Screens.shownText(feed, "新赛季主场第一战");
        Screens.shownText(feed, "老球迷张三");
    }

    @Test
    @Config(qualifiers = PHONE)
    public void topicDetailLoadsRepliesAndFiltersToTheAuthor() throws Exception {
        InvitationDetailActivity detail = openTopic("新赛季主场第一战");
        assertNotNull(waitFor(() -> floor(detail, "看好新援")));
        assertNotNull(floor(detail, "楼主补充"));
        View screen = Screens.draw(detail, "circle_topic");
        Screens.readable(screen);
        Screens.shownText(screen, "新赛季主场第一战");
        Screens.shownText(screen, "看好新援");
        Screens.shownText(screen, "2楼");
        Screens.shownText(screen, "回复楼主");
        // a floor shows when it was posted (the server sends postedAt)
        ListView floors = (ListView) detail.findViewById(R.id.activity_invitation_xListView);
        TextView time = null;
        for (int i = 0; i < floors.getChildCount(); i++) {
            if (findText(floors.getChildAt(i), "看好新援") != null) {
                time = (TextView) floors.getChildAt(i).findViewById(R.id.activity_invitation_detail_time);
            }
        }
        assertEquals(TimeHelper.getRelativeTime(floor(detail, "看好新援").postedAt), Screens.shown(time).getText().toString());
        assertFalse(time.getText().toString().isEmpty());
        // the header's more, the bottom bar's share and like and the reply bar's emoji and picture buttons read their words
        Screens.shownImage(detail.findViewById(R.id.common_right_image1), R.drawable.circle_more_new);
        Screens.shownImage(ReflectionHelpers.getField(detail, "activity_issue_share_bn"), R.drawable.common_share);
        Screens.shownImage(ReflectionHelpers.getField(detail, "activity_issue_like_bn"), R.drawable.invitation_detail_like_new);
        detail.findViewById(R.id.activity_issue_replay_bn).performClick();
        Screens.draw(detail, "circle_topic_reply");
        Screens.shownImage(ReflectionHelpers.getField(detail, "activity_issue_face"), R.drawable.activity_issue_face_selector);
        Screens.shownImage(ReflectionHelpers.getField(detail, "activity_issue_image"), R.drawable.activity_issue_image_bg);

        Screens.shownImage(detail.findViewById(R.id.common_right_image2), R.drawable.activity_invitation_detail_look_selector).performClick();
        assertNotNull(waitFor(() -> floor(detail, "楼主补充")));
        assertNull(floor(detail, "看好新援"));

        // the picture button opens the add-picture tile, which reads 添加图片
        ReflectionHelpers.<View>getField(detail, "activity_issue_image").performClick();
        Screens.draw(detail, "circle_topic_reply_pictures");
        Screens.shownImage(detail.findViewById(R.id.activity_invitation_detail_select_lLay), R.drawable.issue_select_image_bg);
    }

    @Test
    @Config(qualifiers = PHONE)
    public void authorOnlyAfterAFloorTapStillShowsTheFloors() throws Exception {
        UserSession.loggedIn("13800001001");
        InvitationDetailActivity detail = openTopic("新赛季主场第一战");
        // a tap on a floor starts a reply to it
        floorRow(detail, "看好新援").findViewById(R.id.activity_invitation_detail_item_reply_lay).performClick();
        View authorOnly = detail.findViewById(R.id.common_right_image2);
        authorOnly.performClick();
        assertNotNull(waitFor(() -> floor(detail, "楼主补充")));
        assertNull(floor(detail, "看好新援"));
        Screens.shownText(Screens.draw(detail, "circle_topic_floor_tapped_author_only"), "楼主补充");

        authorOnly.performClick();
        assertNotNull(waitFor(() -> floor(detail, "看好新援")));
        assertNotNull(floor(detail, "楼主补充"));
        Screens.shownText(Screens.draw(detail, "circle_topic_floor_tapped_all_floors"), "看好新援");
    }

    @Test
    @Config(qualifiers = PHONE)
    public void viewAllRepliesOpensTheReplyFloor() throws Exception {
        NotificationReplyDetailActivity floor = openFloor(openTopic("新赛季主场第一战"), "看好新援");
        NotificationReplyDetailAdapter comments = ReflectionHelpers.getField(floor, "adapter");
        assertNotNull(waitFor(() -> comments.getCount() > 0 ? Boolean.TRUE : null));
        assertEquals("同意，新援速度很快", comments.getItem(0).comment);
        View screen = Screens.draw(floor, "circle_floor");
        Screens.readable(screen);
        assertEquals("1楼", ((TextView) floor.findViewById(R.id.common_title)).getText().toString());
        Screens.shownText(screen, "看好新援");
        Screens.shownText(screen, "同意，新援速度很快");
    }

    @Test
    public void aDeletedFloorLeavesTheTopic() throws Exception {
        UserSession.loggedIn("13800001002");
        waitFor(() -> "u1002".equals(UserManager.getInstance().getUnionUserId()) ? Boolean.TRUE : null);
        InvitationDetailActivity detail = openTopic("客场助威团报名");
        CircleDetailEntity.Data.Replies.RepliesData mine = waitFor(() -> floor(detail, "我报名"));
        // What the floor's "view all replies" calls.
        ReflectionHelpers.<InvitationDetailAdapter.InvitationListener>getField(ReflectionHelpers.getField(detail, "adapter"), "listener").ItemOnClick(mine);
        NotificationReplyDetailActivity floor = Robolectric.buildActivity(NotificationReplyDetailActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertNotNull(waitFor(() -> "2楼".equals(((TextView) floor.findViewById(R.id.common_title)).getText().toString()) ? Boolean.TRUE : null));
        floor.findViewById(R.id.common_right_image2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialogWith(R.id.common_dialog_more_delete).findViewById(R.id.common_dialog_more_delete).performClick();
        dialogWith(R.id.dialog_delete_confirm).findViewById(R.id.dialog_delete_confirm).performClick();
        assertNotNull(waitFor(() -> floor.isFinishing() ? Boolean.TRUE : null));

        InvitationDetailActivity again = openTopic("客场助威团报名");
        waitFor(() -> floor(again, "一起坐大巴"));
        assertNull(floor(again, "我报名"));
    }

    @Test
    public void likeAndUnlikeATopic() throws Exception {
        login("u1001", "津门球迷");
        InvitationDetailActivity detail = openTopic("论坛发帖规范");
        waitFor(() -> findText(detail.getWindow().getDecorView(), "论坛发帖规范"));
        String topicId = PreferencesUtil.getPreferences(ClubConfig.INVITATIONDETAIL_TOPICID, "");
        // The bottom bar's button (the list's header layout holds a view of the same id).
        View like = ReflectionHelpers.getField(detail, "activity_issue_like_bn");
        // the screen's own check of the like, asked as it opened, answers first
        Screens.idle(1000);

        like.performClick();
        assertNotNull(waitFor(() -> praiseOf(topicId)));
        waitFor(() -> ReflectionHelpers.<Boolean>getField(detail, "isPraises") ? Boolean.TRUE : null);
        Screens.shownImage(like, R.drawable.invitation_click_like_new);

        like.performClick();
        waitFor(() -> praiseOf(topicId) == null ? Boolean.TRUE : null);
        assertNull(praiseOf(topicId));
    }

    @Test
    @Config(qualifiers = PHONE)
    public void likeLineNamesEachLikerOnceAfterAReload() throws Exception {
        // 老球迷张三 likes the topic
        login("u1002", "老球迷张三");
        InvitationDetailActivity his = openTopic("客场助威团报名");
        waitFor(() -> ReflectionHelpers.getField(his, "topicsDataImage"));
        Screens.idle(1000);
        ReflectionHelpers.<View>getField(his, "activity_issue_like_bn").performClick();
        assertNotNull(waitFor(() -> praiseOf("102")));

        UserSession.loggedIn("13800001001");
        waitFor(() -> "u1001".equals(UserManager.getInstance().getUnionUserId()) ? Boolean.TRUE : null);
        InvitationDetailActivity detail = openTopic("客场助威团报名");
        waitFor(() -> floor(detail, "一起坐大巴"));
        // 只看楼主 reloads the topic with its likers
        detail.findViewById(R.id.common_right_image2).performClick();
        waitFor(() -> floor(detail, "一起坐大巴"));
        Screens.idle(1000);
        ReflectionHelpers.<View>getField(detail, "activity_issue_like_bn").performClick();
        TextView likers = ReflectionHelpers.getField(detail, "activity_invitation_detail_praised");
        waitFor(() -> likers.getText().toString().contains("2人赞过") ? Boolean.TRUE : null);
        Screens.shownText(Screens.draw(detail, "circle_topic_likers_after_reload"), "赞过");
        assertEquals(" 津门球迷、老球迷张三等2人赞过", likers.getText().toString());

        // reloaded again, the user is the last liker; 取消点赞 names the one left
        detail.findViewById(R.id.common_right_image2).performClick();
        waitFor(() -> floor(detail, "一起坐大巴"));
        Screens.idle(1000);
        ReflectionHelpers.<View>getField(detail, "activity_issue_like_bn").performClick();
        waitFor(() -> likers.getText().toString().contains("1人赞过") ? Boolean.TRUE : null);
        Screens.shownText(Screens.draw(detail, "circle_topic_likers_after_unlike"), "赞过");
        assertEquals(" 老球迷张三等1人赞过", likers.getText().toString());
    }

    @Test
    @Config(qualifiers = PHONE)
    public void postedTopicAppearsInTheFeed() throws Exception {
        login("u1001", "津门球迷");
        ActivityController<MainActivity> mainController = startMain();
        MainActivity main = mainController.get();
        main.gotoCircle();
        waitFor(() -> findText(main.getWindow().getDecorView(), "新赛季主场第一战"));

        Screens.draw(main, "circle_feed");
        Screens.shownImage(main.findViewById(R.id.circle_issue), R.drawable.circle_issue).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        View offer = choice.getWindow().getDecorView();
        Screens.readable(Screens.draw(offer, "circle_post_choice"));
        Screens.shownText(offer, "发布图文");
        Screens.shownText(offer, "拍摄视频");
        choice.findViewById(R.id.common_photograph_album).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(IssueActivity.class.getName(), next.getComponent().getClassName());
        IssueActivity issue = Robolectric.buildActivity(IssueActivity.class, next).setup().get();
        ((EditText) issue.findViewById(R.id.activity_issue_title_ed)).setText("周末观赛聚会");
        ReflectionHelpers.<EditText>getField(issue, "mContentET").setText("老地方见，一起看球");
        issue.findViewById(R.id.common_right_text_lLay1).performClick();
        assertNotNull(waitFor(() -> issue.isFinishing() ? Boolean.TRUE : null));
        assertEquals("1", ClubConfig.Change);

        // back on the feed a second later (the feed's times count whole seconds)
        Thread.sleep(1000);
        mainController.pause().resume();
        View title = waitFor(() -> findText(main.getWindow().getDecorView(), "周末观赛聚会"));
        assertNotNull(title);
        assertEquals("0", ClubConfig.Change);
        // the new topic's time: just now, or minutes if the feed came slowly
        View row = (View) title.getParent();
        while (row.findViewById(R.id.fragment_circle_item_time) == null) row = (View) row.getParent();
        TextView time = Screens.shown(row.findViewById(R.id.fragment_circle_item_time));
        Screens.draw(main, "circle_posted_topic");
        assertTrue(time.getText().toString(), time.getText().toString().matches("刚刚|\\d+分钟前"));
    }

    @Test
    @Config(qualifiers = PHONE)
    public void pictureIsUploadedToTheImageHostAndPostedWithTheTopic() throws Exception {
        login("u1002", "老球迷张三");
        File picture = File.createTempFile("pick", ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF1E88E5);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
        }
        ClubConfig.selectionId = "1";
        // Host part: the native graphics' first decode sets up its JNI classes, which fails on the
        // picker's worker threads; a decode on the main thread does it first.
        android.graphics.BitmapFactory.decodeFile(picture.getAbsolutePath());
        // The posting screen's picture button opens the picker on the phone's pictures.
        PhonePictures.path = picture.getAbsolutePath();
        Robolectric.setupContentProvider(PhonePictures.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        IssueActivity draft = Robolectric.buildActivity(IssueActivity.class, new Intent().putExtra(IssueActivity.TYPE, 1000)).setup().get();
        Screens.readable(Screens.draw(draft, "circle_post"));
        // typing the content brings up its bar, whose @ button reads @好友
        draft.findViewById(R.id.etContent).requestFocus();
        Screens.draw(draft, "circle_post_typing");
        Screens.shownImage(draft.findViewById(R.id.activity_issue_appoint), R.drawable.circle_appoint);
        Screens.shownImage(draft.findViewById(R.id.activity_issue_image), R.drawable.activity_issue_image_bg);
        // the emoji button reads 表情, and 键盘 while its panel is open
        Screens.shownImage(draft.findViewById(R.id.activity_issue_face), R.drawable.activity_issue_face_selector).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.draw(draft, "circle_post_emoji");
        Screens.shownImage(draft.findViewById(R.id.activity_issue_face), R.drawable.keyboard);
        draft.findViewById(R.id.activity_issue_image).performClick();
        SelectActivity picker = Robolectric.buildActivity(SelectActivity.class, shadowOf(draft).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.id_gridView);
        waitFor(() -> grid.getAdapter());
        // The grid's pictures load while it is shown.
        Screens.draw(picker, "circle_picker");
        Screens.idle(1000);
        View screen = Screens.draw(picker, "circle_picker");
        Screens.readable(screen);
        Screens.shown(grid.getChildAt(0).findViewById(R.id.id_item_image));
        Screens.shownImage(grid.getChildAt(0).findViewById(R.id.id_item_select), R.drawable.album_preview_normal).performClick();
        Screens.shownText(Screens.draw(picker, "circle_picker_picked"), "1/9");
        Screens.shownImage(grid.getChildAt(0).findViewById(R.id.id_item_select), R.drawable.album_preview_click);
        picker.findViewById(R.id.common_right_text_lLay1).performClick();
        Intent picked = shadowOf(picker).getNextStartedActivity();
        IssueActivity issue = Robolectric.buildActivity(IssueActivity.class, picked).setup().get();
        // the picked picture, with its 删除 mark
        View strip = Screens.draw(issue, "circle_post_picked");
        Screens.shownImage(strip.findViewById(R.id.issue_select_images_delete), R.drawable.issue_select_images_delete);
        ((EditText) issue.findViewById(R.id.activity_issue_title_ed)).setText("球场随手拍");
        ReflectionHelpers.<EditText>getField(issue, "mContentET").setText("今天的看台");
        issue.findViewById(R.id.common_right_text_lLay1).performClick();
        assertNotNull(waitFor(() -> issue.isFinishing() ? Boolean.TRUE : null));

        MainActivity main = startMain().get();
        main.gotoCircle();
        View title = waitFor(() -> findText(main.getWindow().getDecorView(), "球场随手拍"));
        ListView feed = (ListView) main.findViewById(R.id.circle_xListView);
        CircleHomeEntity.CircleData.Topics.TopicsData topic = null;
        for (int i = 0; i < feed.getAdapter().getCount(); i++) {
            Object item = feed.getAdapter().getItem(i);
            if (item instanceof CircleHomeEntity.CircleData.Topics.TopicsData
                    && "球场随手拍".equals(((CircleHomeEntity.CircleData.Topics.TopicsData) item).title)) {
                topic = (CircleHomeEntity.CircleData.Topics.TopicsData) item;
            }
        }
        assertNotNull(title);
        assertEquals(1, topic.imageList.size());
        assertTrue(topic.imageList.get(0).fileUrl.startsWith("http://image-upload.example:31860/"));

        // In the topic, a tap on the picture opens it full screen.
        InvitationDetailActivity detail = openTopic("球场随手拍");
        waitFor(() -> ReflectionHelpers.getField(detail, "topicsDataImage"));
        ReflectionHelpers.<View>getField(detail, "activity_invitation_detail_header_image1").performClick();
        Intent zoom = shadowOf(detail).getNextStartedActivity();
        assertEquals(TopicImageActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals(topic.imageList.get(0).fileUrl, zoom.getStringExtra("intent_image"));
        TopicImageActivity image = Robolectric.buildActivity(TopicImageActivity.class, zoom).setup().get();
        assertTrue(((ViewGroup) image.findViewById(android.R.id.content)).getChildAt(0) instanceof PhotoView);
    }

    @Test
    public void replyToATopicAppearsAsANewFloor() throws Exception {
        UserSession.loggedIn("13800001001");
        InvitationDetailActivity detail = openTopic("新赛季主场第一战");
        assertNotNull(reply(detail, "下半场换人很及时", null));
        assertEquals("", ReflectionHelpers.<EditText>getField(detail, "etContent").getText().toString());
        assertEquals("1", ClubConfig.Change);
    }

    @Test
    public void replyMentioningTheAuthorShowsInTheirAtMeAndComments() throws Exception {
        UserSession.loggedIn("13800001001");
        InvitationDetailActivity detail = openTopic("新赛季主场第一战");
        // u1002 wrote the topic; the @ picker hands back the users picked.
        Intent picked = new Intent()
                .putExtra(PointListActivity.INTENT_USERID, new java.util.ArrayList<>(java.util.Arrays.asList("u1002")))
                .putExtra(PointListActivity.INTENT_USERNAME, new java.util.ArrayList<>(java.util.Arrays.asList("老球迷张三")));
        assertNotNull(reply(detail, "客场也要去助威", picked));

        NotificationActivity messages = messagesOfU1002();
        assertNotNull(waitFor(() -> {
            com.cymevio.taida.ui.adapter.circle.AppointAdapter atMe = ReflectionHelpers.getField(AppointFragment.newInstance(), "adapter");
            for (int i = 0; atMe != null && i < atMe.getCount(); i++) {
                if (((com.cymevio.taida.entity.notification.AppointEntity.Data.DataList) atMe.getItem(i)).content.contains("客场也要去助威")) {
                    return Boolean.TRUE;
                }
            }
            return null;
        }));
        messages.findViewById(R.id.notification_reply).performClick();
        assertNotNull(waitFor(() -> {
            com.cymevio.taida.ui.adapter.circle.ReplyAdapter comments = ReflectionHelpers.getField(ReplyFragment.newInstance(), "adapter");
            for (int i = 0; comments != null && i < comments.getCount(); i++) {
                if (((com.cymevio.taida.entity.notification.ReplyEntity.Data.DataList) comments.getItem(i)).content.contains("客场也要去助威")) {
                    return Boolean.TRUE;
                }
            }
            return null;
        }));
    }

    @Test
    @Config(qualifiers = PHONE)
    public void mentionsDeletedFromTheReplyAreNotSent() throws Exception {
        UserSession.loggedIn("13800001002");
        InvitationDetailActivity detail = openTopic("新赛季主场第一战");
        waitFor(() -> floor(detail, "看好新援"));
        detail.findViewById(R.id.activity_issue_replay_bn).performClick();
        ReflectionHelpers.<View>getField(detail, "activity_issue_appoint").performClick();
        Intent pick = waitFor(() -> shadowOf(detail).getNextStartedActivity());
        // u1002 follows 津门球迷 and 版主小李 and picks both
        PointListActivity point = Robolectric.buildActivity(PointListActivity.class, pick).setup().get();
        ListView follows = ReflectionHelpers.getField(point, "activity_point_xListView");
        waitFor(() -> ReflectionHelpers.<PointListAdapter>getField(point, "adapter").getCount() == 2 ? Boolean.TRUE : null);
        for (int row = 0; row < 2; row++) {
            follows.getAdapter().getView(follows.getHeaderViewsCount() + row, null, follows).findViewById(R.id.activity_point_item_check).performClick();
        }
        point.findViewById(R.id.activity_point_confirm_bn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, shadowOf(point).getResultIntent());
        EditText box = ReflectionHelpers.getField(detail, "etContent");
        Screens.shownText(Screens.draw(detail, "circle_topic_reply_two_mentions"), "@津门球迷 @版主小李");
        // both names deleted, another text typed
        box.setText("今晚谁去现场");
        ReflectionHelpers.<View>getField(detail, "activity_issue_done").performClick();
        assertNotNull(waitFor(() -> floor(detail, "今晚谁去现场")));

        // 版主小李's @我 as the stand-in keeps it (his @我 tab wants his token, and another test rebinds his phone)
        try (InputStream in = new URL("https://club-backend.example/v1/group/gateway/message/at-me/u1003").openStream()) {
            String atMe = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(atMe, atMe.contains("\"oper_code\":1"));
            assertFalse(atMe, atMe.contains("今晚谁去现场"));
        }
    }

    @Test
    public void messagesScreenSwitchesBetweenItsTabs() {
        NotificationActivity messages = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertEquals(messages, NotificationActivity.notificationActivity);
        assertTrue(AppointFragment.newInstance().isVisible());

        messages.findViewById(R.id.notification_system).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(messages.findViewById(R.id.notification_system).isSelected());
        assertTrue(AppointFragment.newInstance().isHidden());
        assertTrue(messages.getSupportFragmentManager().getFragments().get(1) instanceof SystemNoticeFragment);
        assertTrue(messages.getSupportFragmentManager().getFragments().get(1).isVisible());
    }

    @Test
    @Config(qualifiers = PHONE)
    public void messagesTabsShowMentionsCommentsAndNotices() throws Exception {
        NotificationActivity messages = messagesOfU1002();
        View root = messages.getWindow().getDecorView();
        waitFor(() -> findMessage(AppointFragment.newInstance().getView(), "401"));
        Screens.readable(Screens.draw(messages, "circle_at_me"));
        Screens.shownText(root, "一起坐大巴去吧");

        messages.findViewById(R.id.notification_reply).performClick();
        waitFor(() -> findMessage(ReplyFragment.newInstance().getView(), "402"));
        Screens.readable(Screens.draw(messages, "circle_comments"));
        Screens.shownText(root, "回复我的主题");
        Screens.shownText(root, "新赛季主场第一战");

        ShadowToast.reset();
        messages.findViewById(R.id.notification_system).performClick();
        waitFor(() -> findText(root, "被设为精华"));
        Screens.readable(Screens.draw(messages, "circle_notices"));
        Screens.shownText(root, "被设为精华");
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    @Config(qualifiers = PHONE)
    public void noticesTabOfAUserWithoutNoticesTakesAPullUp() throws Exception {
        // signed in by id: ProfileTest gives 13800001003 another phone number
        login("u1003", "版主小李");
        AppointFragment.instance = null;
        NotificationActivity messages = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        messages.findViewById(R.id.notification_system).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment notices = messages.getSupportFragmentManager().findFragmentByTag("notification_tab_2");
        assertNotNull(waitFor(() -> ReflectionHelpers.getField(notices, "adapter")));
        ((SystemNoticeFragment) notices).onFooterRefresh(null);
        Screens.idle(2000);
        assertTrue(notices.isVisible());
        Screens.readable(Screens.draw(messages, "circle_notices_none"));
    }

    @Test
    public void draftContentIsKeptUnderItsKey() {
        Intent draft = new Intent().putExtra(IssueActivity.TYPE, 1000);
        IssueActivity issue = Robolectric.buildActivity(IssueActivity.class, draft).setup().get();
        ReflectionHelpers.<EditText>getField(issue, "mContentET").setText("草稿内容");
        issue.findViewById(R.id.common_left_lLay).performClick();
        assertEquals("草稿内容", PreferencesUtil.getPreferences(IssueActivity.ISSCONTENT, ""));

        IssueActivity again = Robolectric.buildActivity(IssueActivity.class, draft).setup().get();
        assertEquals("草稿内容", ((EditText) again.findViewById(R.id.etContent)).getText().toString());
    }

    @Test
    public void adminMarksATopicBestPinsAndLocksIt() throws Exception {
        login("u1003", "版主小李");
        InvitationDetailActivity detail = openTopic("训练开放日见闻");
        loaded(detail);
        int[] items = {R.id.common_dialog_more_add, R.id.common_dialog_more_top, R.id.common_dialog_more_lock};
        String[] states = {"isBest", "isTop", "islockInvitation"};
        for (int i = 0; i < items.length; i++) {
            moreMenu(detail).findViewById(items[i]).performClick();
            // The topic reloads with the state the stand-in now keeps.
            String state = states[i];
            assertNotNull(waitFor(() -> ReflectionHelpers.<Integer>getField(detail, state) == 1 ? Boolean.TRUE : null));
        }
    }

    @Test
    public void onlyAdminsModerateTheAuthorDeletesOthersReport() throws Exception {
        int[] moderation = {R.id.common_dialog_more_add, R.id.common_dialog_more_top, R.id.common_dialog_more_lock};
        // The section's admin, another user, the topic's author.
        String[][] users = {{"u1003", "版主小李"}, {"u1002", "老球迷张三"}, {"u1001", "津门球迷"}};
        InvitationDetailActivity detail = null;
        Dialog menu = null;
        for (int who = 0; who < 3; who++) {
            login(users[who][0], users[who][1]);
            InvitationDetailActivity shown = openTopic("求购客场球票");
            loaded(shown);
            menu = moreMenu(shown);
            for (int item : moderation) {
                assertEquals(who == 0, menu.findViewById(item).getVisibility() == View.VISIBLE);
            }
            assertEquals(who != 1, menu.findViewById(R.id.common_dialog_more_delete).getVisibility() == View.VISIBLE);
            assertEquals(who == 1, menu.findViewById(R.id.common_dialog_more_report).getVisibility() == View.VISIBLE);
            detail = shown;
        }

        // The author deletes it: the screen closes and the feed no longer lists it.
        menu.findViewById(R.id.common_dialog_more_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_confirm).performClick();
        InvitationDetailActivity deleted = detail;
        assertNotNull(waitFor(() -> deleted.isFinishing() ? Boolean.TRUE : null));
        MainActivity main = startMain().get();
        main.gotoCircle();
        ListView feed = (ListView) main.findViewById(R.id.circle_xListView);
        waitFor(() -> feedPosition(feed, "新赛季主场第一战"));
        assertNull(feedPosition(feed, "求购客场球票"));
    }

    @Test
    @Config(qualifiers = PHONE)
    public void topicAndReplyFloorAreReported() throws Exception {
        UserSession.loggedIn("13800001002");
        InvitationDetailActivity detail = openTopic("训练开放日见闻");
        loaded(detail);
        moreMenu(detail).findViewById(R.id.common_dialog_more_report).performClick();
        report(shadowOf(detail).getNextStartedActivity(), R.id.activity_report_rb_ad);
        assertTrue(reportsOf("104").contains("广告"));
        // the reporter is the signed-in user
        assertTrue(reportsOf("104"), reportsOf("104").contains("\"reportUserId\":\"u1002\""));

        NotificationReplyDetailActivity floor = openFloor(openTopic("新赛季主场第一战"), "看好新援");
        NotificationReplyDetailAdapter comments = ReflectionHelpers.getField(floor, "adapter");
        waitFor(() -> comments.getCount() > 0 ? Boolean.TRUE : null);
        floor.findViewById(R.id.common_right_image2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_more_report).performClick();
        report(shadowOf(floor).getNextStartedActivity(), R.id.activity_report_rb_info);
        assertTrue(reportsOf("101").contains("垃圾骚扰信息"));
    }

    @Test
    @Config(qualifiers = PHONE)
    public void mentionsPickedInThePointListArePostedWithTheTopic() throws Exception {
        UserSession.loggedIn("13800001001");
        ClubConfig.selectionId = "1";
        IssueActivity issue = Robolectric.buildActivity(IssueActivity.class, new Intent().putExtra(IssueActivity.TYPE, 1000)).setup().get();
        ((EditText) issue.findViewById(R.id.activity_issue_title_ed)).setText("周末训练谁去");
        EditText content = ReflectionHelpers.getField(issue, "mContentET");
        content.setText("一起去看训练 ");
        content.setSelection(content.length());
        issue.findViewById(R.id.activity_issue_appoint).performClick();
        Intent pick = shadowOf(issue).getNextStartedActivity();
        assertEquals(PointListActivity.class.getName(), pick.getComponent().getClassName());

        // The users u1001 follows; picks 版主小李 and confirms.
        PointListActivity point = Robolectric.buildActivity(PointListActivity.class, pick).setup().get();
        ListView follows = ReflectionHelpers.getField(point, "activity_point_xListView");
        waitFor(() -> ReflectionHelpers.<PointListAdapter>getField(point, "adapter").getCount() > 0 ? Boolean.TRUE : null);
        Screens.draw(point, "circle_point");
        Screens.readable(point.getWindow().getDecorView());
        Screens.shownText(point.getWindow().getDecorView(), "版主小李");
        View row = follows.getAdapter().getView(follows.getHeaderViewsCount(), null, follows);
        row.findViewById(R.id.activity_point_item_check).performClick();
        point.findViewById(R.id.activity_point_confirm_bn).performClick();
        assertTrue(point.isFinishing());
        shadowOf(issue).receiveResult(pick, Activity.RESULT_OK, shadowOf(point).getResultIntent());
        assertEquals("一起去看训练 @版主小李 ", content.getText().toString());

        issue.findViewById(R.id.common_right_text_lLay1).performClick();
        assertNotNull(waitFor(() -> issue.isFinishing() ? Boolean.TRUE : null));
        assertEquals("u1003", feedTopic("周末训练谁去").userAtTag);
    }

    @Test
    @Config(qualifiers = PHONE, shadows = ShadowMicrophone.class)
    public void recordedVideoFromThePlusIsPosted() throws Exception {
        login("u1002", "老球迷张三");
        MainActivity main = startMain().get();
        main.gotoCircle();
        main.findViewById(R.id.circle_issue).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_photograph_camera).performClick();
        Intent record = shadowOf(main).getNextStartedActivity();
        WechatRecoderActivity recorder = Robolectric.buildActivity(WechatRecoderActivity.class, record).setup().get();
        View screen = Screens.draw(recorder, "circle_recorder");
        Screens.readable(screen);
        Screens.shownText(screen, "按住拍摄");
        // The camera's surface is ready; the user holds the button for three seconds.
        SurfaceView surface = (SurfaceView) recorder.findViewById(R.id.surfaceView);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        View press = recorder.findViewById(R.id.btn_press);
        press.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        Screens.shown(recorder.findViewById(R.id.recorder_progress));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        press.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(recorder.isFinishing());

        Intent post = shadowOf(recorder).getNextStartedActivity();
        assertEquals(102, post.getIntExtra(IssueActivity.TYPE, 0));
        String clip = post.getStringExtra(IssueActivity.EXTRA_POST_VIDEO_URL);
        assertTrue(Arrays.equals(ShadowMicrophone.CLIP, Files.readAllBytes(new File(clip).toPath())));
        ShadowMediaMetadataRetriever.addFrame(clip, 1, Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
        IssueActivity issue = Robolectric.buildActivity(IssueActivity.class, post).setup().get();
        ((EditText) issue.findViewById(R.id.activity_issue_title_ed)).setText("看台上录的");
        ReflectionHelpers.<EditText>getField(issue, "mContentET").setText("主场的歌声");
        issue.findViewById(R.id.common_right_text_lLay1).performClick();
        assertNotNull(waitFor(() -> issue.isFinishing() ? Boolean.TRUE : null));
        assertEquals("video", feedTopic("看台上录的").imageList.get(0).type);
    }

    @Test
    public void videoIsUploadedPostedAndPlayedFromTheTopic() throws Exception {
        login("u1002", "老球迷张三");
        ClubConfig.selectionId = "1";
        File video = File.createTempFile("clip", ".mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        // What the device's decoder would give as the clip's first frame.
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 1,
                Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
        Intent recorded = new Intent().putExtra(IssueActivity.TYPE, 102).putExtra(IssueActivity.EXTRA_POST_VIDEO_URL, video.getAbsolutePath());
        IssueActivity issue = Robolectric.buildActivity(IssueActivity.class, recorded).setup().get();
        ((EditText) issue.findViewById(R.id.activity_issue_title_ed)).setText("进球瞬间视频");
        ReflectionHelpers.<EditText>getField(issue, "mContentET").setText("现场拍的");
        issue.findViewById(R.id.common_right_text_lLay1).performClick();
        assertNotNull(waitFor(() -> issue.isFinishing() ? Boolean.TRUE : null));
        CircleHomeEntity.CircleData.Topics.TopicsData topic = feedTopic("进球瞬间视频");
        assertEquals("video", topic.imageList.get(0).type);

        // In the topic a tap downloads the video and plays it, a second tap opens it full screen.
        InvitationDetailActivity detail = openTopic("进球瞬间视频");
        waitFor(() -> ReflectionHelpers.getField(detail, "topicsDataImage"));
        View player = ReflectionHelpers.getField(detail, "mVideoContainer");
        VideoView inline = ReflectionHelpers.getField(detail, "mVideoView");
        Screens.draw(detail, "circle_topic_video");
        Screens.shownImage(ReflectionHelpers.getField(detail, "mVideoPlay"), R.drawable.video_play);
        player.performClick();
        assertNotNull(waitFor(() -> inline.isPlaying() ? Boolean.TRUE : null));
        String cached = shadowOf(inline).getVideoPath();
        assertTrue(Arrays.equals(Files.readAllBytes(video.toPath()), Files.readAllBytes(new File(cached).toPath())));
        // Taps within a second of the last one count once.
        Thread.sleep(1100);
        player.performClick();
        Intent full = shadowOf(detail).getNextStartedActivity();
        assertEquals(PreviewVideoActivity.class.getName(), full.getComponent().getClassName());
        PreviewVideoActivity preview = Robolectric.buildActivity(PreviewVideoActivity.class, full).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        VideoView fullScreen = ReflectionHelpers.getField(preview, "mVideoView");
        assertEquals(cached, shadowOf(fullScreen).getVideoPath());
        assertTrue(fullScreen.isPlaying());
    }

    @Test
    public void inlineRepliesToAMentionAndACommentReachTheirFloors() throws Exception {
        NotificationActivity messages = messagesOfU1002();

        // @me: u1001 mentioned u1002 in floor 204 of topic 102.
        inlineReply(AppointFragment.newInstance(), "401", R.id.fragment_appoint_item_bn_lLay, "好的，算我一个");
        assertTrue(floorComments("102", "204").contains("老球迷张三: 好的，算我一个"));

        // Comments: u1001 replied (floor 201) to u1002's topic 101.
        messages.findViewById(R.id.notification_reply).performClick();
        inlineReply(ReplyFragment.newInstance(), "402", R.id.fragment_reply_item_bn_lLay, "新援确实不错");
        assertTrue(floorComments("101", "201").contains("新援确实不错"));

        // u1001 finds that comment on his floor under his comments; a tap opens its topic
        NotificationActivity his = messagesOf("13800001001", "u1001");
        his.findViewById(R.id.notification_reply).performClick();
        View root = his.getWindow().getDecorView();
        waitFor(() -> findText(root, "新援确实不错"));
        Screens.readable(Screens.draw(his, "circle_comment_on_my_floor"));
        Screens.shownText(root, "看好新援");
        View row = Screens.shownText(root, "新援确实不错");
        while (row.getId() != R.id.fragment_reply_item_lLay) row = (View) row.getParent();
        row.performClick();
        Intent next = shadowOf(his).getNextStartedActivity();
        assertEquals(InvitationDetailActivity.class.getName(), next.getComponent().getClassName());
        InvitationDetailActivity topic = Robolectric.buildActivity(InvitationDetailActivity.class, next).setup().get();
        assertNotNull(waitFor(() -> findText(topic.getWindow().getDecorView(), "新援确实不错")));
        View screen = Screens.draw(topic, "circle_comment_on_my_floor_opened");
        Screens.readable(screen);
        Screens.shownText(screen, "新赛季主场第一战");
        Screens.shownText(screen, "新援确实不错");
    }

    @Test
    public void mentionPickedInACommentsReplyLandsInItsBox() throws Exception {
        NotificationActivity messages = messagesOfU1002();
        Fragment appoint = AppointFragment.newInstance();
        Fragment reply = ReplyFragment.newInstance();
        messages.findViewById(R.id.notification_reply).performClick();
        EditText box = openReplyBox(reply, "402", R.id.fragment_reply_item_bn_lLay);
        box.setText("同意 ");
        box.setSelection(box.length());

        // the picker, opened from the comments tab's @, answers the first followed user
        reply.getView().findViewById(R.id.activity_issue_appoint).performClick();
        Intent pick = shadowOf(messages).getNextStartedActivity();
        PointListActivity point = Robolectric.buildActivity(PointListActivity.class, pick).setup().get();
        ListView follows = ReflectionHelpers.getField(point, "activity_point_xListView");
        waitFor(() -> ReflectionHelpers.<PointListAdapter>getField(point, "adapter").getCount() > 0 ? Boolean.TRUE : null);
        follows.getAdapter().getView(follows.getHeaderViewsCount(), null, follows).findViewById(R.id.activity_point_item_check).performClick();
        point.findViewById(R.id.activity_point_confirm_bn).performClick();
        // ButterKnife takes clicks again once the main looper runs (the next test's clicks count)
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(messages).receiveResult(pick, Activity.RESULT_OK, shadowOf(point).getResultIntent());
        String name = ((List<String>) shadowOf(point).getResultIntent().getSerializableExtra("intent_username")).get(0);

        assertEquals("同意 @" + name + " ", box.getText().toString());
        assertEquals("", ((EditText) appoint.getView().findViewById(R.id.etContent)).getText().toString());
        Screens.shownText(Screens.draw(messages, "circle_comment_reply_mention"), "同意 @" + name);
    }

    @Test
    public void openingATabMarksItsMessagesRead() throws Exception {
        UserSession.loggedIn("13800001001");
        waitFor(() -> "u1001".equals(UserManager.getInstance().getUnionUserId()) ? Boolean.TRUE : null);
        assertTrue(unread().At > 0 && unread().reply > 0);
        AppointFragment.instance = null;
        ReplyFragment.instance = null;
        NotificationActivity messages = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // The @me tab, shown first, marks the mentions read; the comments stay unread until their tab is opened.
        assertNotNull(waitFor(() -> unread().At == 0 ? Boolean.TRUE : null));
        assertTrue(unread().reply > 0);
        messages.findViewById(R.id.notification_reply).performClick();
        assertNotNull(waitFor(() -> unread().reply == 0 ? Boolean.TRUE : null));
    }

    private static ActivityController<MainActivity> startMain() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /**
     * From the feed tab, taps the topic's row (bound as the list binds it, wherever it is scrolled
     * to) and builds the detail screen it starts.
     */
    private static InvitationDetailActivity openTopic(String title) throws InterruptedException {
        MainActivity main = startMain().get();
        main.gotoCircle();
        ListView feed = (ListView) main.findViewById(R.id.circle_xListView);
        int position = waitFor(() -> feedPosition(feed, title));
        feed.getAdapter().getView(position, null, feed).findViewById(R.id.fragment_circle_item_lLay).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(InvitationDetailActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(InvitationDetailActivity.class, next).setup().get();
    }

    /** The feed list's position of the topic whose title contains the words, or null. */
    private static Integer feedPosition(ListView feed, String title) {
        for (int i = 0; feed.getAdapter() != null && i < feed.getAdapter().getCount(); i++) {
            Object item = feed.getAdapter().getItem(i);
            if (item instanceof CircleHomeEntity.CircleData.Topics.TopicsData
                    && ((CircleHomeEntity.CircleData.Topics.TopicsData) item).title.contains(title)) {
                return i;
            }
        }
        return null;
    }

    /**
     * Types a reply in the topic's bottom bar (with the @ picker's result, if any), sends it and waits for its floor in the list.
     */
    private static CircleDetailEntity.Data.Replies.RepliesData reply(InvitationDetailActivity detail, String text, Intent mentioned) throws InterruptedException {
        waitFor(() -> floor(detail, "看好新援"));
        detail.findViewById(R.id.activity_issue_replay_bn).performClick();
        ReflectionHelpers.<EditText>getField(detail, "etContent").setText(text);
        if (mentioned != null) {
            detail.onActivityResult(1000, Activity.RESULT_OK, mentioned);
        }
        ReflectionHelpers.<View>getField(detail, "activity_issue_done").performClick();
        return waitFor(() -> floor(detail, text));
    }

    /** The latest dialog shown that holds the view (a progress dialog may open over a menu). */
    private static Dialog dialogWith(int id) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Waits until the topic has loaded and the section's admins are known, as the "more" menu needs. */
    private static void loaded(InvitationDetailActivity detail) throws InterruptedException {
        waitFor(() -> ReflectionHelpers.getField(detail, "topicsDataImage") != null && !detail.usersEntittList.isEmpty() ? Boolean.TRUE : null);
    }

    /** Taps the topic's "more" button and returns the menu it opens. */
    private static Dialog moreMenu(InvitationDetailActivity detail) {
        detail.findViewById(R.id.common_right_image_lLay1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Builds the report screen the intent starts, picks the reason and sends it. */
    private static void report(Intent intent, int reason) throws InterruptedException, IOException {
        assertEquals(ReportActivity.class.getName(), intent.getComponent().getClassName());
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        View screen = Screens.draw(report, "circle_report");
        Screens.readable(screen);
        Screens.shownText(screen, "垃圾骚扰信息");
        ((RadioGroup) report.findViewById(R.id.activity_report_rg)).check(reason);
        report.findViewById(R.id.activity_report_commit).performClick();
        assertNotNull(waitFor(() -> report.isFinishing() ? Boolean.TRUE : null));
        assertEquals("举报成功", toast());
    }

    /** The reports the stand-in keeps on a topic, as its moderators read them. */
    private static String reportsOf(String topicId) throws IOException {
        try (InputStream in = new URL("https://club-backend.example/v1/group/gateway/topics/" + topicId + "/reports").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The reply floor a row's "view all replies" opens, built from the intent it starts. */
    private static NotificationReplyDetailActivity openFloor(InvitationDetailActivity detail, String text) throws InterruptedException {
        floorRow(detail, text).findViewById(R.id.activity_invitation_detail_more).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(NotificationReplyDetailActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(NotificationReplyDetailActivity.class, next).setup().get();
    }

    /** The topic list's row of the reply floor whose text contains the words, once it is loaded. */
    private static View floorRow(InvitationDetailActivity detail, String text) throws InterruptedException {
        CircleDetailEntity.Data.Replies.RepliesData reply = waitFor(() -> floor(detail, text));
        ListView list = (ListView) detail.findViewById(R.id.activity_invitation_xListView);
        int position = 0;
        while (list.getAdapter().getItem(position) != reply) {
            position++;
        }
        return list.getAdapter().getView(position, null, list);
    }

    /** The feed's row of the topic of that title. */
    private static CircleHomeEntity.CircleData.Topics.TopicsData feedTopic(String title) throws InterruptedException {
        MainActivity main = startMain().get();
        main.gotoCircle();
        ListView feed = (ListView) main.findViewById(R.id.circle_xListView);
        return (CircleHomeEntity.CircleData.Topics.TopicsData) feed.getAdapter().getItem(waitFor(() -> feedPosition(feed, title)));
    }

    /** In a messages tab, taps the reply button of the message's row, types the text and sends it. */
    private static void inlineReply(Fragment tab, String messageId, int replyButton, String text) throws InterruptedException, IOException {
        openReplyBox(tab, messageId, replyButton).setText(text);
        Screens.draw(tab.getActivity(), "circle_inline_reply");
        Screens.shownImage(tab.getView().findViewById(R.id.activity_issue_appoint), R.drawable.circle_appoint);
        ShadowToast.reset();
        tab.getView().findViewById(R.id.activity_issue_done).performClick();
        assertNotNull(waitFor(() -> "回复成功".equals(toast()) ? Boolean.TRUE : null));
    }

    /** The tab's reply box, opened by the reply button of the message's row. */
    private static EditText openReplyBox(Fragment tab, String messageId, int replyButton) throws InterruptedException {
        ListView list = waitFor(() -> {
            View found = findMessage(tab.getView(), messageId);
            return found == null ? null : (ListView) found;
        });
        int position = 0;
        while (list.getAdapter().getItem(position) == null
                || !messageId.equals(ReflectionHelpers.getField(list.getAdapter().getItem(position), "messageId"))) {
            position++;
        }
        list.getAdapter().getView(position, null, list).findViewById(replyButton).performClick();
        return tab.getView().findViewById(R.id.etContent);
    }

    /** The tab's list once it holds the message. */
    private static View findMessage(View view, String messageId) {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item != null && messageId.equals(ReflectionHelpers.getField(item, "messageId"))) {
                    return list;
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findMessage(((ViewGroup) view).getChildAt(i), messageId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The comments of a reply's floor, as the floor screen loads them. */
    private static String floorComments(String topicId, String replyId) throws InterruptedException {
        AtomicReference<String> comments = new AtomicReference<>();
        RestClient.getInstance().getFloor().getFloor(topicId, replyId, new Callback<ReplyDetailEntity>() {
            @Override
            public void success(ReplyDetailEntity entity, Response response) {
                StringBuilder all = new StringBuilder();
                for (ReplyDetailEntity.Data.Comments.CommentData c : entity.data.comments.data) {
                    all.append(c.authorNick).append(": ").append(c.comment).append('\n');
                }
                comments.set(all.toString());
            }

            @Override
            public void failure(RetrofitError error) {
                comments.set("");
            }
        });
        return waitFor(comments::get);
    }

    /** The phone's media store: one picture, at path. */
    public static class PhonePictures extends android.content.ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{android.provider.MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return "image/png";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static UnreadNotice.Data unread() {
        return RestClient.getInstance().getCircleService().getUnreadNotice(UserManager.getInstance().getUnionUserId())
                .toBlocking().first().data;
    }

    private static void login(String userId, String nickName) {
        User user = new User();
        user.unionuserid = userId;
        user.nickName = nickName;
        user.token = "token-" + userId;
        UserManager.getInstance().login(user, user.token, false);
        assertTrue(UserManager.getInstance().isLogined());
    }

    private static String praiseOf(String topicId) {
        JsonObject answer = RestClient.getInstance().getCircleService()
                .getPraises(topicId, UserManager.getInstance().getUnionUserId()).toBlocking().first();
        return answer.has("data") ? answer.getAsJsonObject("data").get("praiseId").getAsString() : null;
    }

    /** Runs the main looper until the probe answers, at most about 10 s (the stand-in answers on its own threads). */
    private static <T> T waitFor(Supplier<T> probe) throws InterruptedException {
        T value = probe.get();
        for (int i = 0; i < 200 && value == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            value = probe.get();
        }
        return value;
    }

    /**
     * The reply floor of the topic's list whose text contains the given words, or null.
     */
    private static CircleDetailEntity.Data.Replies.RepliesData floor(InvitationDetailActivity detail, String text) {
        ListView list = (ListView) detail.findViewById(R.id.activity_invitation_xListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof CircleDetailEntity.Data.Replies.RepliesData
                    && ((CircleDetailEntity.Data.Replies.RepliesData) item).content.contains(text)) {
                return (CircleDetailEntity.Data.Replies.RepliesData) item;
            }
        }
        return null;
    }

    /** The text of the latest toast (the app's toasts have their own view). */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) toast.getView().findViewById(R.id.item_toast_text)).getText().toString();
    }

    /** u1002 signed in opens the messages screen (@me, comments, system notices). */
    private static NotificationActivity messagesOfU1002() throws InterruptedException {
        return messagesOf("13800001002", "u1002");
    }

    /** The user of that phone (union user id) signed in opens the messages screen. */
    private static NotificationActivity messagesOf(String phone, String unionUserId) throws InterruptedException {
        UserSession.loggedIn(phone);
        // A second login in a test: its LoginSuccess broadcast is not told apart from the first's.
        waitFor(() -> unionUserId.equals(UserManager.getInstance().getUnionUserId()) ? Boolean.TRUE : null);
        // The tab fragments keep one instance in a static field: let go of another test's screen's.
        AppointFragment.instance = null;
        ReplyFragment.instance = null;
        return Robolectric.buildActivity(NotificationActivity.class).setup().get();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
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
