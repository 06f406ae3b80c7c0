/*
 * Tests the profile and settings screens by driving their views and then checking the toast, the
 * server's copy of the user and the saved preferences. The screens covered are name and signature
 * editing, password change, notification switches, about and image cache clearing. Screens under
 * settings are opened through openFromSettings, which keeps the SettingActivity in a field for
 * later clicks.
 */
package com.qualazo.huatangji;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.gson.JsonObject;
import com.qualazo.huatangji.activity.MineActivity;
import com.qualazo.huatangji.activity.setting.AboutActivity;
import com.qualazo.huatangji.activity.setting.ChangePasswordActivity;
import com.qualazo.huatangji.activity.setting.ChangeUserInfoActivity;
import com.qualazo.huatangji.activity.setting.NotifySettingActivity;
import com.qualazo.huatangji.activity.setting.SettingActivity;
import com.qualazo.huatangji.common.Constants;
import com.qualazo.huatangji.entity.UserInfo;
import com.qualazo.huatangji.view.SwitchView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 15 and 19: edit name and signature, change the password, notification switches, about; clear the image cache. */
public class ProfileTest extends AppTest {

    /**
     * Holds the settings screen launched most recently, so the cache test can click it again after
     * a dialog.
     */
    private SettingActivity settings;

    /**
     * Launches settings, taps the given button and launches the screen it asked for from the
     * captured intent.
     */
    private <T extends Activity> T openFromSettings(Class<T> type, int button) {
        settings = launch(SettingActivity.class);
        click(settings, button);
        return launch(type, nextStarted(settings));
    }

    @Test
    public void editNameAndSignatureFromMine() {
        UserInfo me = loginAs(DEMO_MOBILE);
        MineActivity mine = launch(MineActivity.class);
        click(mine, R.id.edit_account_btn_img);
        ChangeUserInfoActivity edit = launch(ChangeUserInfoActivity.class, nextStarted(mine));
        // A name of one space is refused as empty, so the name is trimmed before the check.
        type(edit, R.id.user_name_et, " ");
        click(edit, R.id.btn_right_btn);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.user_name_et, "糖糖妈");
        type(edit, R.id.sign_et, "记录每一天");
        ShadowToast.reset();
        click(edit, R.id.btn_right_btn);
        assertEquals("保存成功", toast());
        // The change must reach both the server and the in-memory Constants.userInfo.
        JsonObject user = api("GET", "users/" + me.getId(), null).getAsJsonObject();
        assertEquals("糖糖妈", user.get("username").getAsString());
        assertEquals("记录每一天", user.get("sign").getAsString());
        assertEquals("记录每一天", Constants.userInfo.getSign());
    }

    @Test
    public void changePasswordRefusesWrongOldOne() {
        loginAs(DEMO_MOBILE);
        ChangePasswordActivity change = openFromSettings(ChangePasswordActivity.class, R.id.change_password_btn_tv);
        // With the repeat field still empty, the mismatch message wins. That check runs before the
        // old password is verified.
        type(change, R.id.old_password_et, "000000");
        type(change, R.id.new_password_et, "654321");
        click(change, R.id.btn_right_btn);
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        type(change, R.id.again_password_et, "654321");
        ShadowToast.reset();
        click(change, R.id.btn_right_btn);
        assertEquals("原密码不正确", toast());
        ShadowToast.reset();
        type(change, R.id.old_password_et, PASSWORD);
        click(change, R.id.btn_right_btn);
        assertEquals("密码修改成功", toast());
        // On success the new password replaces the saved one in preferences, and logging in with
        // it returns a token.
        assertEquals("654321", pref("user_phone_password"));
        assertTrue(login(DEMO_MOBILE, "654321").has("token"));
    }

    @Test
    public void notifySwitchesAreKept() {
        loginAs(DEMO_MOBILE);
        NotifySettingActivity notify = openFromSettings(NotifySettingActivity.class, R.id.notify_btn_tv);
        SwitchView like = notify.findViewById(R.id.like_switch);
        // The listener is attached only once the screen has loaded its settings. A click before
        // that might not reach the server.
        waitFor(() -> like.getOnSwitchOnChangedListener() != null);
        like.performClick();
        // The server keeps the "like" switch as the string "0" when it is off.
        waitFor(() -> "0".equals(api("GET", "settings/" + Constants.userInfo.getId(), null).getAsJsonObject().get("like").getAsString()));
        // A fresh screen must read the switch back from the server as off, while the comment
        // switch stays on.
        NotifySettingActivity again = launch(NotifySettingActivity.class);
        SwitchView like2 = again.findViewById(R.id.like_switch);
        waitFor(() -> !like2.isChecked());
        assertTrue(((SwitchView) again.findViewById(R.id.comment_switch)).isChecked());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        AboutActivity about = openFromSettings(AboutActivity.class, R.id.about_btn_tv);
        String shown = texts(about.getWindow().getDecorView());
        // The texts string is expected to hold the app name followed directly by the version line.
        assertTrue(shown.contains(about.getString(R.string.app_name) + "|版本 2.0.3|"));
    }

    /**
     * Idling the main looper runs whatever the dialog button posted before the caller's
     * assertions.
     */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void clearCacheEmptiesImageFolderOnlyWhenConfirmed() throws Exception {
        File cached = new File(Constants.imageCachePath, "pic.png");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[]{1, 2, 3});
        settings = launch(SettingActivity.class);
        click(settings, R.id.clean_cache_btn_tv);
        // Cancelling must leave the file in place. Only the positive button removes the whole
        // cache folder and shows the toast.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(cached.exists());
        click(settings, R.id.clean_cache_btn_tv);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(cached.exists());
        assertFalse(new File(Constants.imageCachePath).exists());
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
    }
}
