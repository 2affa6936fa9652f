/*
 * Signs user 1 in, fills the old, new and confirm password fields and taps submit, then checks the
 * toast, whether the screen closed, and the server's state through real login calls or its call
 * count.
 */
package com.zallevan.zendevo.acitity;

import android.widget.EditText;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.ShopTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import zendevo.zallevan.com.netlib.HttpRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ChangePasswordActivityTest extends ShopTestBase {

    private static String login(String password) throws Exception {
        // The reply body as raw JSON text, from the app's own Retrofit client.
        return HttpRequest.getRetrofit().loginWithAccount("android", "13800000001", password, "").execute().body().string();
    }

    @Test
    public void changesPasswordOnServer() throws Exception {
        signIn("1");
        final ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_old_password)).setText("abc123");
        ((EditText) activity.findViewById(R.id.et_new_password)).setText("new456");
        ((EditText) activity.findViewById(R.id.et_new_password_confirm)).setText("new456");
        activity.findViewById(R.id.tv_submit).performClick();

        // The screen closes itself after a successful change.
        waitFor(activity::isFinishing);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        assertTrue(login("new456").contains("\"errno\":\"0\""));
        // The new password now logs in and the old one is refused.
        assertTrue(login("abc123").contains("密码错误"));
    }

    @Test
    public void wrongOldPasswordShowsServerMessage() throws Exception {
        signIn("1");
        final ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_old_password)).setText("wrong00");
        ((EditText) activity.findViewById(R.id.et_new_password)).setText("new789");
        ((EditText) activity.findViewById(R.id.et_new_password_confirm)).setText("new789");
        activity.findViewById(R.id.tv_submit).performClick();

        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // On the server's error the screen stays open.
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void emptyFieldSendsNothing() throws Exception {
        signIn("1");
        int before = server.calls.size();
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_new_password)).setText("new456");
        activity.findViewById(R.id.tv_submit).performClick();

        assertEquals("旧密码不能为空", ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        // After 200 ms no request has reached the server, because the empty old password stopped
        // the submit.
        assertEquals(before, server.calls.size());
    }
}
