/*
 * Drives the account screens under Robolectric against the seeded server of AppTestSupport, which
 * is reset before each test. It covers login field checks and password answers, registering with
 * an SMS code, resetting and changing a password through FindPwdActivity, the WeChat and QQ
 * sign-in buttons, and how the QQ listener handles bad answers. openLogin reaches LoginActivity
 * from the mine tab of a freshly started app. logIn fills in that screen and reports success only
 * by whether it closes.
 */
package com.pelvofen.yunshangcanting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.pelvofen.yunshangcanting.activity.FindPwdActivity;
import com.pelvofen.yunshangcanting.activity.LoginActivity;
import com.pelvofen.yunshangcanting.activity.MainActivity;
import com.pelvofen.yunshangcanting.activity.RegisterActivity;
import com.pelvofen.yunshangcanting.listener.BaseUiListener;
import com.pelvofen.yunshangcanting.utils.UserManager;
import com.pelvofen.yunshangcanting.wxapi.WXEntryActivity;
import com.tencent.tauth.UiError;

import org.junit.Test;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AccountTest extends AppTestSupport {

    /**
     * Replaces the field's text in one step with no key events, so the view id must be an
     * EditText.
     */
    static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Taps the mine tab of a freshly started app, then builds the activity that the tap started,
     * after checking that it is LoginActivity.
     */
    static LoginActivity openLogin() {
        MainActivity main = startApp();
        click(main, R.id.linear_mine);
        return next(main, LoginActivity.class);
    }

    /** Logs in through the screen; true when the server took the password. */
    static boolean logIn(LoginActivity login, String phone, String pwd) {
        type(login, R.id.edit_login_phone, phone);
        type(login, R.id.edit_login_pwd, pwd);
        String toastBefore = lastToast();
        click(login, R.id.btn_login);
        // Stops when the screen finishes, or when the latest toast is not the same object as the
        // one seen before the click.
        waitFor("login answer", () -> login.isFinishing() || lastToast() != toastBefore);
        // A refused login leaves the screen open with only a toast, so closing is the sole sign of
        // success.
        return login.isFinishing();
    }

    @Test
    public void loginChecksTheFieldsAndTheMineTabThenShowsTheUser() {
        LoginActivity login = openLogin();
        // Both empty-field checks are asserted right after the click, with no wait for the server:
        // the phone check comes first and the password check follows once a phone is typed.
        click(login, R.id.btn_login);
        assertEquals("手机号不能为空", lastToast());
        type(login, R.id.edit_login_phone, "13800000000");
        click(login, R.id.btn_login);
        assertEquals("密码不能为空", lastToast());
        // The seed phone with a wrong password is refused. The seed password 123456 logs in and
        // stores the customer id c1.
        assertFalse(logIn(login, "13800000000", "654321"));
        assertEquals("用户名或密码错误", lastToast());

        assertTrue(logIn(login, "13800000000", "123456"));
        assertEquals("c1", UserManager.getUserId());
        // After MainActivity is paused and resumed, the mine tab is expected to show the seed
        // customer's name and VIP level.
        launched.pause().resume();
        MainActivity main = launched.get();
        waitFor("user on the mine tab", () -> text(main, R.id.txt_mine_username).equals("张三"));
        assertEquals("VIP 1", text(main, R.id.txt_mine_level));
    }

    @Test
    public void registerWithAnSmsCodeThenLogIn() {
        LoginActivity login = openLogin();
        click(login, R.id.txt_to_register);
        RegisterActivity register = next(login, RegisterActivity.class);
        // Opened from login, the register screen hides the new-password row.
        assertEquals(View.GONE, register.findViewById(R.id.linear_newPwd).getVisibility());
        type(register, R.id.edit_reg_phone, "13900000001");
        // The code request fails, and the button shows this by reading 重新发送. Registering below
        // still succeeds with a typed code.
        click(register, R.id.btn_register_getCode);
        waitFor("SMS failure", () -> text(register, R.id.btn_register_getCode).equals("重新发送"));
        type(register, R.id.edit_reg_pwd, "abc123");
        click(register, R.id.btn_register);
        // An empty code is refused at once, with no wait.
        assertEquals("验证码不能为空", lastToast());
        type(register, R.id.edit_reg_code, "1234");
        click(register, R.id.btn_register);
        waitForToast("注册成功");
        assertTrue(register.isFinishing());
        assertNotNull(server.customer("13900000001"));

        // A second register screen, built directly, tries the same phone with throwaway values and
        // is refused as a duplicate.
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(again, R.id.edit_reg_phone, "13900000001");
        type(again, R.id.edit_reg_pwd, "x");
        type(again, R.id.edit_reg_code, "1");
        click(again, R.id.btn_register);
        waitForToast("该手机号已注册");

        // The first login screen is still open and accepts the newly registered phone and
        // password.
        assertTrue(logIn(login, "13900000001", "abc123"));
    }

    @Test
    public void forgottenPasswordIsResetWithACode() {
        LoginActivity login = openLogin();
        click(login, R.id.txt_to_forgetPwd);
        FindPwdActivity find = next(login, FindPwdActivity.class);
        // Opened from login, the screen is in reset mode: the code row is shown, the new-password
        // row is hidden, and edit_reg_pwd takes the new password.
        assertEquals(View.VISIBLE, find.findViewById(R.id.linear_checkCode).getVisibility());
        assertEquals(View.GONE, find.findViewById(R.id.linear_newPwd).getVisibility());
        type(find, R.id.edit_reg_phone, "13800000000");
        click(find, R.id.btn_register_getCode);
        waitFor("SMS failure", () -> text(find, R.id.btn_register_getCode).equals("重新发送"));
        type(find, R.id.edit_reg_pwd, "newpass");
        type(find, R.id.edit_reg_code, "9999");
        click(find, R.id.btn_register);
        waitForToast("修改成功");
        assertTrue(find.isFinishing());
        // The reset is checked in the server's stored customer, then by logging in with the new
        // password.
        assertEquals("newpass", server.customer("13800000000").get("pwd").getAsString());
        assertTrue(logIn(login, "13800000000", "newpass"));
    }

    @Test
    public void changePasswordFromTheMineTab() {
        // The seed customer is set as logged in directly, so the mine tab leads to the password
        // change without LoginActivity.
        loginSeedCustomer();
        MainActivity main = startApp();
        click(main, R.id.linear_mine);
        click(main, R.id.re_mine_changepwd);
        FindPwdActivity change = next(main, FindPwdActivity.class);
        // Opened from the mine tab, the code row is hidden. edit_reg_pwd holds the old password
        // and edit_reg_newpwd the new one.
        assertEquals(View.GONE, change.findViewById(R.id.linear_checkCode).getVisibility());
        type(change, R.id.edit_reg_phone, "13800000000");
        type(change, R.id.edit_reg_pwd, "wrong");
        type(change, R.id.edit_reg_newpwd, "changed");
        click(change, R.id.btn_register);
        // A wrong old password keeps the screen open. Retrying with the seed password 123456
        // succeeds and closes it.
        waitForToast("原密码错误");
        assertFalse(change.isFinishing());
        type(change, R.id.edit_reg_pwd, "123456");
        click(change, R.id.btn_register);
        waitForToast("修改成功");
        assertTrue(change.isFinishing());
        assertEquals("changed", server.customer("13800000000").get("pwd").getAsString());
    }

    @Test
    public void weChatAndQqSignInRunToTheStandInsRefusal() {
        LoginActivity login = openLogin();
        // The WeChat button starts WXEntryActivity. Robolectric only records that intent, so the
        // test builds the activity from it, and the activity toasts 登录失败 and finishes.
        click(login, R.id.img_login_weChat);
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        assertEquals("登录失败", lastToast());
        assertTrue(entry.isFinishing());

        // After the QQ button, the login screen stays open and the stored user id reads empty, not
        // null.
        click(login, R.id.img_login_qq);
        assertFalse(login.isFinishing());
        assertEquals("", UserManager.getUserId());
    }

    @Test
    public void qqListenerTurnsBadAnswersIntoErrors() {
        // One-element arrays let the anonymous listener pass values out to the test.
        final String[] error = new String[1];
        final JSONObject[] done = new JSONObject[1];
        BaseUiListener listener = new BaseUiListener() {
            @Override
            protected void doComplete(JSONObject values) {
                done[0] = values;
            }

            @Override
            public void onError(UiError uiError) {
                error[0] = uiError.errorMessage;
            }
        };
        // Text that is not JSON reports 解析JSON失败, null reports 登录失败, and a JSON object reaches
        // doComplete already parsed.
        listener.onComplete("not json");
        assertEquals("解析JSON失败", error[0]);
        listener.onComplete(null);
        assertEquals("登录失败", error[0]);
        listener.onComplete("{\"openid\":\"x\"}");
        assertEquals("x", done[0].optString("openid"));
    }
}
