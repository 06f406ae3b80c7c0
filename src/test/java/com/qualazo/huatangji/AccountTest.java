/*
 * Drives the login, registration and logout screens under Robolectric against the local API server
 * that AppTest starts, checking what the screens show and what the server and the "config"
 * preferences end up holding. Registration runs through BindPhoneActivity: requestCode starts from
 * the login screen, asks for an SMS code and waits until the server has recorded one, so each
 * registration test can then enter either that code or a wrong one. The login tests use the seeded
 * demo account and end by checking that logout clears both the in-memory user and the saved user
 * preference.
 */
package com.qualazo.huatangji;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.qualazo.huatangji.activity.setting.BindPhoneActivity;
import com.qualazo.huatangji.activity.setting.EditUserInfoActivity;
import com.qualazo.huatangji.activity.setting.SettingActivity;
import com.qualazo.huatangji.common.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 and 3: register with an SMS code; log in with mobile and password, log out from Settings. */
public class AccountTest extends AppTest {

    /**
     * A number with no account yet, so a successful registration creates one and a failed one
     * leaves login with it failing.
     */
    private static final String NEW_MOBILE = "13712345678";

    private BindPhoneActivity requestCode() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.register_btn);
        BindPhoneActivity bind = launch(BindPhoneActivity.class, nextStarted(login));
        type(bind, R.id.phoneNum_tv, NEW_MOBILE);
        click(bind, R.id.getCode_btn);
        // The code request completes asynchronously; reading the code from the server before it
        // exists would give null.
        waitFor(() -> server.smsCode(NEW_MOBILE) != null);
        type(bind, R.id.password_edit, "abcdef");
        return bind;
    }

    @Test
    public void registerOpensProfileOfNewUserThenMain() {
        BindPhoneActivity bind = requestCode();
        type(bind, R.id.code_edit, server.smsCode(NEW_MOBILE));
        click(bind, R.id.done_btn);
        EditUserInfoActivity edit = launch(EditUserInfoActivity.class, started(bind, EditUserInfoActivity.class));
        // Waits until the registration reply has stored a token in the preferences before the
        // profile is edited and saved.
        waitFor(() -> pref("token") != null);
        type(edit, R.id.user_name_et, "新妈妈");
        click(edit, R.id.btn_right_btn);
        started(edit, MainActivity.class);
        // Logging in through the API with the new number and password proves the account exists
        // and that the name typed on the profile screen reached the server.
        assertEquals("新妈妈", login(NEW_MOBILE, "abcdef").getAsJsonObject("user").get("username").getAsString());
    }

    @Test
    public void wrongCodeShowsApiMessageAndRegistersNoOne() {
        BindPhoneActivity bind = requestCode();
        // An empty code field is rejected locally with a toast, before any request is sent.
        click(bind, R.id.done_btn);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        // A code the server did not issue; the resulting message is shown in the alert text view,
        // not as a toast, so the test waits for that view to become visible.
        type(bind, R.id.code_edit, "0000000");
        click(bind, R.id.done_btn);
        TextView alert = bind.findViewById(R.id.phone_and_code_alert_tv);
        waitFor(() -> alert.getVisibility() == View.VISIBLE);
        assertEquals("验证码不正确", alert.getText().toString());
        assertNull(shadowOf(bind).getNextStartedActivity());
        // The login reply carries an errors field when no account exists for the number.
        assertTrue(login(NEW_MOBILE, "abcdef").has("errors"));
    }

    @Test
    public void loginOpensMainAndLogoutReturnsToLogin() {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.phoneNum_et, DEMO_MOBILE);
        type(login, R.id.password_et, PASSWORD);
        click(login, R.id.login_btn);
        started(login, MainActivity.class);
        assertEquals(DEMO_MOBILE, Constants.userInfo.getMobile());
        assertTrue(pref("user_info_vo").contains(DEMO_MOBILE));
        // Adopts the token the app saved so the api helper's request is authorised; a JSON array
        // back shows the token is accepted.
        token = pref("token");
        assertTrue(api("GET", "babies", null).isJsonArray());
        SettingActivity setting = launch(SettingActivity.class);
        click(setting, R.id.exit_btn);
        // Logout must start login in a new, cleared task; only these two flag bits are compared,
        // so other flags on the intent don't matter.
        int clear = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(clear, started(setting, LoginActivity.class).getFlags() & clear);
        assertNull(Constants.userInfo);
        assertNull(pref("user_info_vo"));
    }

    @Test
    public void loginChecksFieldsLocallyAndShowsWrongPassword() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.login_btn);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.phoneNum_et, DEMO_MOBILE);
        click(login, R.id.login_btn);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // Reset so toast() waits for the reply toast instead of returning the earlier local one.
        ShadowToast.reset();
        type(login, R.id.password_et, "wrong1");
        click(login, R.id.login_btn);
        assertEquals("密码错误", toast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(Constants.userInfo);
    }
}
