package com.cymevio.taida.ui.activity.user;

import static com.cymevio.taida.UserSession.loggedIn;
import static com.cymevio.taida.UserSession.loggedOut;
import static com.cymevio.taida.UserSession.mainScreenAt;
import static com.cymevio.taida.UserSession.register;
import static com.cymevio.taida.UserSession.textedCode;
import static com.cymevio.taida.UserSession.waitFor;
import static com.cymevio.taida.ui.Screens.draw;
import static com.cymevio.taida.ui.Screens.readable;
import static com.cymevio.taida.ui.Screens.shown;
import static com.cymevio.taida.ui.Screens.shownText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cymevio.taida.R;
import com.cymevio.taida.entity.user.User;
import com.cymevio.taida.ui.activity.login.LoginActivity;
import com.cymevio.taida.ui.Screens;
import com.cymevio.taida.ui.activity.main.MainActivity;
import com.cymevio.taida.ui.util.ChooseBirthdayDialog;
import com.cymevio.taida.util.wheel.WheelView;
import com.cymevio.taida.util.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Profile editing on the backend stand-in: a new user's profile screen reads as labelled rows, a
 * new nickname and a chosen birthday are saved and the profile and the 我的 header load again, an edited
 * signature is saved and shown again, the bound phone is changed, an uploaded avatar becomes the
 * portrait, and a token the server no longer knows sends the user to
 * LoginActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ProfileTest {

    @Test
    public void aNewUsersNicknameAndBirthdayAreSavedAndTheProfileLoadsAgain() throws Exception {
        loggedOut();
        String phone = register(Robolectric.buildActivity(LoginActivity.class).setup().get());
        String nick = "球迷" + phone.substring(7);
        ModificationDataActivity data = Robolectric.buildActivity(ModificationDataActivity.class).setup().get();
        assertNotNull(waitFor(() -> nick.equals(text(data, R.id.activity_modification_data_username)) ? true : null));
        View root = seen(data, "profile");
        for (String label : new String[]{"个人资料", "头像", "昵称", "性别", "生日", "所在地", "绑定手机", "个性签名"}) {
            shownText(root, label);
        }
        shownText(root, nick);
        shownText(root, phone.substring(0, 3) + "****" + phone.substring(7));
        shown(data.findViewById(R.id.activity_modification_data_birthday_lLay));

        data.findViewById(R.id.activity_modification_data_username_lLay).performClick();
        Intent rename = shadowOf(data).getNextStartedActivity();
        ModificationNameActivity name = Robolectric.buildActivity(ModificationNameActivity.class, rename).setup().get();
        shown(seen(name, "nickname").findViewById(R.id.activity_modification_name_ed));
        ((EditText) name.findViewById(R.id.activity_modification_name_ed)).setText("新来的球迷");
        name.findViewById(R.id.common_right_text_lLay1).performClick();
        assertNotNull(waitFor(() -> name.isFinishing() ? true : null));
        assertNotNull(Screens.findText(ShadowToast.getLatestToast().getView(), "修改成功"));

        data.findViewById(R.id.activity_modification_data_birthday_lLay).performClick();
        Intent pick = shadowOf(data).getNextStartedActivity();
        ChooseBirthdayDialog dialog = Robolectric.buildActivity(ChooseBirthdayDialog.class, pick).setup().get();
        ((WheelView) dialog.findViewById(R.id.wvYear)).setCurrentItem(75);
        ((WheelView) dialog.findViewById(R.id.wvMonth)).setCurrentItem(3);
        ((WheelView) dialog.findViewById(R.id.wvDay)).setCurrentItem(22);
        // the chosen day itself, in the phone's zone as the backend keeps it (not the day before)
        String day = (Calendar.getInstance().get(Calendar.YEAR) - 25) + "-04-23";
        dialog.findViewById(R.id.tvDone).performClick();
        assertNotNull(waitFor(() -> dialog.isFinishing() ? true : null));

        ModificationDataActivity again = Robolectric.buildActivity(ModificationDataActivity.class).setup().get();
        assertNotNull(waitFor(() -> day.equals(text(again, R.id.activity_modification_data_birthday)) ? true : null));
        shownText(seen(again, "profile_birthday"), day);
        assertEquals("新来的球迷", text(again, R.id.activity_modification_data_username));
        MainActivity main = mainScreenAt("我的");
        assertNotNull(waitFor(() -> "新来的球迷".equals(text(main, R.id.fragment_user_name_text)) ? true : null));
    }

    @Test
    public void editedSignatureIsSavedAndShown() throws Exception {
        loggedIn("13800001002");
        ModificationDataActivity data = Robolectric.buildActivity(ModificationDataActivity.class).setup().get();
        TextView habit = (TextView) data.findViewById(R.id.activity_modification_data_habit);
        assertNotNull(waitFor(() -> "老球迷张三".equals(text(data, R.id.activity_modification_data_username)) ? true : null));

        data.findViewById(R.id.activity_modification_data_habit_lLay).performClick();
        Intent edit = shadowOf(data).getNextStartedActivity();
        assertEquals(ModificationHabitActivity.class.getName(), edit.getComponent().getClassName());
        ModificationHabitActivity habitScreen = Robolectric.buildActivity(ModificationHabitActivity.class, edit).setup().get();
        shown(seen(habitScreen, "signature").findViewById(R.id.activity_modification_habit_ed));
        ((EditText) habitScreen.findViewById(R.id.activity_modification_habit_ed)).setText("一起去看球");
        habitScreen.findViewById(R.id.common_right_text_lLay1).performClick();
        assertNotNull(waitFor(() -> habitScreen.isFinishing() ? true : null));

        ModificationDataActivity again = Robolectric.buildActivity(ModificationDataActivity.class).setup().get();
        assertNotNull(waitFor(() -> "一起去看球".equals(text(again, R.id.activity_modification_data_habit)) ? true : null));
    }

    @Test
    public void boundPhoneIsChangedWithPasswordAndTextedCode() throws Exception {
        loggedIn("13800001003");
        ModificationDataActivity data = Robolectric.buildActivity(ModificationDataActivity.class).setup().get();
        assertNotNull(waitFor(() -> "138****1003".equals(text(data, R.id.activity_modification_data_bind_phone)) ? true : null));
        data.findViewById(R.id.activity_modification_data_bind_phone_lLay).performClick();
        Intent next = shadowOf(data).getNextStartedActivity();
        ChangeBindActivity change = Robolectric.buildActivity(ChangeBindActivity.class, next).setup().get();
        shownText(seen(change, "change-bind-phone"), "更改绑定手机");
        ((EditText) change.findViewById(R.id.tvPassword)).setText("123456");
        change.findViewById(R.id.btNext).performClick();
        Intent bindIntent = waitFor(() -> shadowOf(change).getNextStartedActivity());
        assertEquals(BindPhoneActivity.class.getName(), bindIntent.getComponent().getClassName());

        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, bindIntent).setup().get();
        shownText(seen(bind, "bind-phone"), "发送验证码");
        ((EditText) bind.findViewById(R.id.tvPhone)).setText("13900000003");
        bind.findViewById(R.id.btVerify).performClick();
        String code = waitFor(() -> textedCode("13900000003"));
        ((EditText) bind.findViewById(R.id.tvVerify)).setText(code);
        bind.findViewById(R.id.btNext).performClick();
        Intent back = waitFor(() -> shadowOf(bind).getNextStartedActivity());
        assertEquals(ModificationDataActivity.class.getName(), back.getComponent().getClassName());

        ModificationDataActivity again = Robolectric.buildActivity(ModificationDataActivity.class, back).setup().get();
        assertNotNull(waitFor(() -> "139****0003".equals(text(again, R.id.activity_modification_data_bind_phone)) ? true : null));
    }

    @Test
    public void uploadedAvatarBecomesThePortrait() throws Exception {
        loggedIn("13800001003");
        ModificationDataActivity data = Robolectric.buildActivity(ModificationDataActivity.class).setup().get();
        waitFor(() -> ModificationDataActivity.UpdataId);
        byte[] picture = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9};
        File file = File.createTempFile("avatar", ".jpg");
        Files.write(file.toPath(), picture);
        ModificationDataActivity.UpdataPortrait = null;
        data.getUpdata(file.getPath());

        assertNotNull(waitFor(() -> {
            Robolectric.buildActivity(ModificationDataActivity.class).setup();
            return ModificationDataActivity.UpdataPortrait != null && !ModificationDataActivity.UpdataPortrait.isEmpty() ? true : null;
        }));
        String url = ModificationDataActivity.UpdataPortrait;
        assertTrue(url, url.startsWith("http://image-upload.example:31860/"));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(picture, in.readAllBytes());
        }
    }

    @Test
    public void unknownTokenSendsTheUserToLogin() throws Exception {
        loggedIn("13800001001");
        User stale = UserManager.getInstance().getUser();
        stale.token = "expired";
        UserManager.getInstance().saveUser(stale);
        ModificationDataActivity data = Robolectric.buildActivity(ModificationDataActivity.class).setup().get();
        Intent next = waitFor(() -> shadowOf(data).getNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The screen drawn at 1080x1920, failing on generated words. */
    private static View seen(android.app.Activity activity, String name) throws java.io.IOException {
        View root = draw(activity, name);
        readable(root);
        return root;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
