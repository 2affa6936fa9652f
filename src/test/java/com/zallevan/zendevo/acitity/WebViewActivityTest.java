/*
 * Checks how the web page screen loads its URL and title, and how its WebViewClient answers links
 * the page follows. open builds the screen and returns the client Robolectric recorded on the
 * WebView, and tests call shouldOverrideUrlLoading on it directly. Plain web links reload the
 * WebView. Links in the zendevo scheme start screens, change the title, or call back into the page
 * with the user's data. For a guest, that callback waits on a login result.
 */
package com.zallevan.zendevo.acitity;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.qiyukf.unicorn.api.Unicorn;
import com.zallevan.zendevo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import zendevo.zallevan.com.data.utils.pref.ZendevoPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebViewActivityTest extends MeTestBase {

    private WebViewActivity activity;
    private WebView web;

    /**
     * The title extra is set only when one is given, so passing null opens the screen without it.
     * The screen and its WebView are kept in fields for next and the assertions.
     */
    private WebViewClient open(String url, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", url);
        if (title != null) {
            intent.putExtra("title", title);
        }
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        web = activity.findViewById(R.id.webView);
        return shadowOf(web).getWebViewClient();
    }

    private Intent next() {
        // Removes and returns the next started intent, or null when nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void pageLinksOpenWhatTheyName() throws Exception {
        signIn("1");
        WebViewClient page = open("https://mall.example/wx.php/About/index", "关于我们");
        ShadowWebView shadowWeb = shadowOf(web);
        assertEquals("关于我们", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("https://mall.example/wx.php/About/index", shadowWeb.getLastLoadedUrl());

        page.shouldOverrideUrlLoading(web, "https://mall.example/wx.php/Goods/list");
        assertEquals("https://mall.example/wx.php/Goods/list", shadowWeb.getLastLoadedUrl());
        // A plain web link stays in the WebView and starts no screen.
        assertNull(next());

        page.shouldOverrideUrlLoading(web, "zendevo://v1/good/detail?id=2");
        Intent goods = next();
        assertEquals(NormalGoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        // The id query value is passed to the detail screen as the goods extra.
        assertEquals("2", goods.getStringExtra("goods"));

        page.shouldOverrideUrlLoading(web, "zendevo://localaddress");
        assertEquals(MyAddressActivity.class.getName(), next().getComponent().getClassName());
        page.shouldOverrideUrlLoading(web, "zendevo://localservice");
        // The service link sets the chat user id to the signed-in uid 1.
        assertEquals("1", Unicorn.userInfo.userId);
        page.shouldOverrideUrlLoading(web, "zendevo://coupon");
        assertEquals(DiscountActivity.class.getName(), next().getComponent().getClassName());
        page.shouldOverrideUrlLoading(web, "zendevo://cart");
        Intent cart = next();
        assertEquals(MainActivity.class.getName(), cart.getComponent().getClassName());
        // The cart link reopens the main screen with selectTabLive set, the same extra the cart
        // tab tests use to land on the cart.
        assertTrue(cart.getBooleanExtra("selectTabLive", false));

        page.shouldOverrideUrlLoading(web, "zendevo://v1/change/title?title=%E6%B4%BB%E5%8A%A8");
        // The percent-encoded title query value is shown decoded.
        assertEquals("活动", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        page.shouldOverrideUrlLoading(web, "zendevo://v1/get/userinfo?callback=onUser");
        assertTrue(shadowWeb.getLastLoadedUrl().startsWith("javascript:onUser("));
        // The user JSON is passed to the named callback as a string argument, so its quotes appear
        // as backslash-quote in the loaded URL.
        assertTrue(shadowWeb.getLastLoadedUrl().contains("\\\"uid\\\":\\\"1\\\""));
    }

    @Test
    public void guestIsSentToLoginAndThePageGetsTheUserAfter() throws Exception {
        // An empty stored user makes the screen treat the reader as a guest.
        new ZendevoPreferences().setUserInfo("");
        WebViewClient page = open("https://mall.example/wx.php/Act/index", null);
        page.shouldOverrideUrlLoading(web, "zendevo://v1/get/userinfo?callback=onUser");
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginRegisterActivity.class.getName(), login.intent.getComponent().getClassName());
        // The login is started for a result with request code 111, and receiveResult below answers
        // it with the same intent.
        assertEquals(111, login.requestCode);

        signIn("1");
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null);
        // Once login reports RESULT_OK, the pending callback is answered with the newly signed-in
        // user.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:onUser("));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("\\\"uid\\\":\\\"1\\\""));
    }
}
