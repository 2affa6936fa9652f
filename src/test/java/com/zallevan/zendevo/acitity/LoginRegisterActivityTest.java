/*
 * Exercises the login and register screen end to end against the stub server: password login,
 * SMS-code login, registration, password recovery, local form checks and unreadable replies. Small
 * helpers type into fields, click views and wait for a toast, and open starts the screen with
 * login_tag 0. Success is judged by the activity finishing with LOGIN_SUCCESS and by the user data
 * saved in ZendevoPreferences. Failure is judged by a toast while the activity stays open. login
 * and addUser go straight to the API and the store, not the screen, to set up accounts or check
 * them afterwards.
 */
package com.zallevan.zendevo.acitity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.ShopTestBase;
import com.zallevan.zendevo.model.CheckLogin;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.UserApi;

import zendevo.zallevan.com.data.bean.UserInfo;
import zendevo.zallevan.com.data.utils.CustomDialog;
import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.data.utils.pref.ZendevoPreferences;
import zendevo.zallevan.com.netlib.HttpRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginRegisterActivityTest extends ShopTestBase {

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static void waitToast(String text) throws Exception {
        // Only the latest toast is compared, so a toast with the same text left over from an
        // earlier step passes at once unless toasts are reset first.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The login screen as the Me tab opens it. */
    static LoginRegisterActivity open() {
        Intent intent = new Intent().putExtra("login_tag", 0);
        // setup() runs the whole create, start and resume sequence, so the returned screen is
        // ready for input.
        return Robolectric.buildActivity(LoginRegisterActivity.class, intent).setup().get();
    }

    static String login(String phone, String password) throws Exception {
        // Calls the login endpoint synchronously through the app's own Retrofit client and returns
        // the raw JSON body, so callers can look for "errno":"0" or an error text.
        return HttpRequest.getRetrofit().loginWithAccount("android", phone, password, "").execute().body().string();
    }

    static void addUser(String uid, String phone, String password) throws Exception {
        // Writes the user row straight into the store with the given plain password, and with
        // nickname, avatar and token empty and gender "1".
        server.store.table("users").put(new JSONObject().put("uid", uid).put("telphone", phone).put("password", password)
                .put("nickname", "").put("avatar", "").put("gender", "1").put("token", ""));
    }

    @Test
    public void passwordLoginStoresTheUser() throws Exception {
        LoginRegisterActivity activity = open();
        type(activity, R.id.et_phone_with_account, "13800000001");
        type(activity, R.id.et_password_with_account, "abc123");
        click(activity, R.id.tv_login);

        waitFor(activity::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginRegisterActivity.LOGIN_SUCCESS, shadowOf(activity).getResultCode());
        // The user info is read back from preferences, so this checks what the screen saved and
        // not the reply itself.
        UserInfo user = ToolUtils.getUserInfo(new ZendevoPreferences());
        assertEquals("1", user.uid);
        // The saved token must equal the store's token for user 1, which shows the reply's token
        // was persisted.
        assertEquals(server.store.userById("1").optString("token"), user.token);
        assertTrue(CheckLogin.hasLogin());
    }

    @Test
    public void loginReplyWithoutMessageStillSignsIn() throws Exception {
        // Builds the data object of a real sign-in, then serves it in a reply that has errno and
        // data but no message field.
        JSONObject user = UserApi.signIn(server.store, server.store.userById("1"));
        server.answerAll(200, new JSONObject().put("errno", "0").put("data", user).toString());
        LoginRegisterActivity activity = open();
        type(activity, R.id.et_phone_with_account, "13800000001");
        type(activity, R.id.et_password_with_account, "abc123");
        click(activity, R.id.tv_login);

        waitFor(activity::isFinishing);
        assertEquals(LoginRegisterActivity.LOGIN_SUCCESS, shadowOf(activity).getResultCode());
        // The token from that message-less reply must still be saved.
        assertEquals(user.getString("token"), ToolUtils.getToken());
    }

    /** Sends the form while every call gets this status and body; the spinner goes and the message shows. */
    static void failedReply(Activity activity, int button, int status, String body, String message) throws Exception {
        // Reset so that the previous failure's toast, which has the same text, cannot satisfy
        // waitToast before this reply arrives.
        ShadowToast.reset();
        // From here every request gets this status and body until another answerAll call changes
        // it.
        server.answerAll(status, body);
        click(activity, button);
        // The spinner is taken right after the click, so the later visibility check looks at this
        // request's dialog.
        Dialog spinner = ShadowDialog.getLatestDialog();
        waitToast(message);
        // A GONE decor view means the spinner was dismissed even though the reply could not be
        // read.
        assertEquals(View.GONE, spinner.getWindow().getDecorView().getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unreadableLoginAndRegisterRepliesEndTheSpinner() throws Exception {
        LoginRegisterActivity activity = open();
        type(activity, R.id.et_phone_with_account, "13800000001");
        type(activity, R.id.et_password_with_account, "abc123");
        // Each form gets two kinds of bad reply: an error status with an empty body, and status
        // 200 with a body that is not JSON; both must give the same failure toast.
        failedReply(activity, R.id.tv_login, 500, "", "登录失败");
        failedReply(activity, R.id.tv_login, 200, "<html>busy</html>", "登录失败");

        // This switches the form to registration, with fields of its own.
        click(activity, R.id.ll_register_title);
        type(activity, R.id.et_register_phone_number, "13900000009");
        type(activity, R.id.et_register_password, "pass123");
        type(activity, R.id.et_register_verification_code, "123456");
        failedReply(activity, R.id.tv_register, 502, "", "注册失败");
        failedReply(activity, R.id.tv_register, 200, "<html>busy</html>", "注册失败");
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        addUser("21", "13800000021", "abc123");
        LoginRegisterActivity activity = open();
        type(activity, R.id.et_phone_with_account, "13800000021");
        type(activity, R.id.et_password_with_account, "wrong99");
        click(activity, R.id.tv_login);

        // The toast text here is the message the server sent for the wrong password.
        waitToast("密码错误");
        assertFalse(activity.isFinishing());
        assertFalse(CheckLogin.hasLogin());
    }

    @Test
    public void smsCodeLogin() throws Exception {
        LoginRegisterActivity activity = open();
        click(activity, R.id.tv_login_with_verification_code);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_login_with_verification_code).getVisibility());
        type(activity, R.id.et_phone_with_verification_code, "13800000001");
        click(activity, R.id.tv_login_get_verification_code);
        waitToast("验证码发送成功");

        // The store keeps sent codes keyed by purpose and phone, as in "login:13800000001".
        String code = server.store.smsCodes.get("login:13800000001");
        // Chooses a code that surely differs from the real one: "222222" when the real code is
        // "111111", otherwise "111111".
        type(activity, R.id.et_login_verification_code, code.equals("111111") ? "222222" : "111111");
        click(activity, R.id.tv_login);
        waitToast("验证码错误");
        assertFalse(activity.isFinishing());

        type(activity, R.id.et_login_verification_code, code);
        click(activity, R.id.tv_login);
        waitFor(activity::isFinishing);
        assertEquals(LoginRegisterActivity.LOGIN_SUCCESS, shadowOf(activity).getResultCode());
        // After code login the saved uid is that of the seeded user with this phone.
        assertEquals("1", ToolUtils.getUid());
    }

    @Test
    public void registerThenLogIn() throws Exception {
        LoginRegisterActivity activity = open();
        click(activity, R.id.ll_register_title);
        type(activity, R.id.et_register_phone_number, "13900000003");
        click(activity, R.id.tv_register_verification_code);
        waitToast("验证码发送成功");
        type(activity, R.id.et_register_password, "pass123");
        type(activity, R.id.et_register_verification_code, server.store.smsCodes.get("register:13900000003"));
        click(activity, R.id.tv_register);

        waitFor(activity::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13900000003", ToolUtils.getUserInfo(new ZendevoPreferences()).telphone);
        // Logs in through the API with the new password; "errno":"0" in the raw body means the
        // account works.
        assertTrue(login("13900000003", "pass123").contains("\"errno\":\"0\""));

        // the number is taken now: asking a register code for it offers the code login
        LoginRegisterActivity again = open();
        click(again, R.id.ll_register_title);
        type(again, R.id.et_register_phone_number, "13900000003");
        click(again, R.id.tv_register_verification_code);
        // For a taken number the register-code request opens a CustomDialog instead of sending a
        // code.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // Its positive button moves the number into the code-login phone field.
        assertEquals("13900000003", ((EditText) again.findViewById(R.id.et_phone_with_verification_code)).getText().toString());
    }

    @Test
    public void staleGuestTokenIsFetchedAgain() throws Exception {
        // A token the server has not issued is stored before login.
        new ZendevoPreferences().setToken("stale0token");
        LoginRegisterActivity activity = open();
        type(activity, R.id.et_phone_with_account, "13800000001");
        type(activity, R.id.et_password_with_account, "abc123");
        click(activity, R.id.tv_login);

        // The screen replaces the stale token; the wait ends as soon as the stored token differs.
        waitFor(() -> !"stale0token".equals(new ZendevoPreferences().getToken()));
        // showedToast looks at every toast shown, not only the latest, so the retry hint is found
        // even if another toast followed it.
        assertTrue(ShadowToast.showedToast("请重试"));
        assertFalse(activity.isFinishing());
        // The new token must be one the store issued as a guest token.
        assertTrue(server.store.table("guest_tokens").toString().contains(new ZendevoPreferences().getToken()));

        // The second attempt with the fresh token signs in.
        click(activity, R.id.tv_login);
        waitFor(activity::isFinishing);
        assertTrue(CheckLogin.hasLogin());
    }

    @Test
    public void findBackPasswordAfterTooManyWrongPasswords() throws Exception {
        addUser("25", "13800000025", "old123");
        LoginRegisterActivity activity = open();
        type(activity, R.id.et_phone_with_account, "13800000025");
        type(activity, R.id.et_password_with_account, "wrong99");
        // The first two wrong attempts both end in a toast with the same text, so each is waited
        // out by the rising toast count rather than by text.
        for (int i = 0; i < 2; i++) {
            int toasts = ShadowToast.shownToastCount();
            click(activity, R.id.tv_login);
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
        }
        // The third wrong attempt brings the recovery dialog instead of a toast.
        click(activity, R.id.tv_login);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("找回密码", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // The dialog's negative button is the one that opens password recovery.
        dialog.findViewById(R.id.negativeButton).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FindBackPasswordActivity.class.getName(), next.getComponent().getClassName());

        // Starting recovery from the captured intent carries the phone number over into et_phone.
        FindBackPasswordActivity find = Robolectric.buildActivity(FindBackPasswordActivity.class, next).setup().get();
        assertEquals("13800000025", ((EditText) find.findViewById(R.id.et_phone)).getText().toString());
        click(find, R.id.tv_get_code);
        waitToast("验证码发送成功");
        type(find, R.id.et_code, server.store.smsCodes.get("find:13800000025"));
        click(find, R.id.tv_next);
        // The new-password section appears only after the server accepts the code.
        waitFor(() -> find.findViewById(R.id.ll_new_password).getVisibility() == View.VISIBLE);
        type(find, R.id.et_new_password, "new456");
        type(find, R.id.et_new_password_confirm, "new456");
        click(find, R.id.tv_submit);

        waitFor(find::isFinishing);
        assertEquals("密码修改成功，请使用新密码登录", ShadowToast.getTextOfLatestToast());
        assertTrue(login("13800000025", "new456").contains("\"errno\":\"0\""));
        // After the change the old password gets the server's wrong-password message.
        assertTrue(login("13800000025", "old123").contains("密码错误"));
    }

    @Test
    public void phonePasswordAndCodeChecksSendNothing() throws Exception {
        // The call count is taken before the screen starts, so any request made by any check below
        // would show.
        int before = server.calls.size();
        LoginRegisterActivity activity = open();
        // A 7-digit number is refused before any request.
        type(activity, R.id.et_phone_with_account, "1380000");
        type(activity, R.id.et_password_with_account, "abc123");
        click(activity, R.id.tv_login);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.et_phone_with_account, "13800000001");
        type(activity, R.id.et_password_with_account, "");
        click(activity, R.id.tv_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // "abc" has 3 characters, below the 6 to 16 allowed.
        type(activity, R.id.et_password_with_account, "abc");
        click(activity, R.id.tv_login);
        assertEquals("密码长度为6-16位", ShadowToast.getTextOfLatestToast());

        click(activity, R.id.tv_login_with_verification_code);
        type(activity, R.id.et_phone_with_verification_code, "13800000001");
        // A 2-digit code is refused locally.
        type(activity, R.id.et_login_verification_code, "12");
        click(activity, R.id.tv_login);
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());

        // The toasts are asserted right after the clicks, so the checks are synchronous; the sleep
        // only gives any stray request time to reach the server before the count is compared.
        Thread.sleep(200);
        assertEquals(before, server.calls.size());
    }

    @Test
    public void agreementOpensItsPage() {
        LoginRegisterActivity activity = open();
        // The agreement link is in the code-login view, so that view is shown first.
        click(activity, R.id.tv_login_with_verification_code);
        click(activity, R.id.tv_user_agreement_login);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://shop.example/wx.php/About/agreement", next.getStringExtra("url"));
        assertEquals("用户协议", next.getStringExtra("title"));
    }
}
