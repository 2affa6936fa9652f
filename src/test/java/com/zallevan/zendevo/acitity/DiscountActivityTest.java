/*
 * Drives the coupon screen for user 1 against the stub server. It reads the unused, used and
 * expired counts from the three tab labels, finds coupon rows in the list by their text, and
 * redeems codes through the search box. Each redemption is checked by its toast, the tab count and
 * the stored code row. The seed step resets both coupon tables before every test, so counts start
 * from the seeded rows and a code redeemed in one test is unused again in the next.
 */
package com.zallevan.zendevo.acitity;

import android.support.design.widget.TabLayout;
import android.widget.EditText;

import com.zallevan.zendevo.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class DiscountActivityTest extends MeTestBase {

    @Before
    public void seed() throws Exception {
        signIn("1");
        resetTable("coupons");
        resetTable("coupon_codes");
    }

    private static String tab(DiscountActivity activity, int i) {
        // The count is part of the label text in full-width brackets, so tab 0 with two unused
        // coupons reads 未使用（2）.
        return String.valueOf(((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(i).getText());
    }

    private static void exchange(DiscountActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.et_search)).setText(code);
        // The search field is the code entry: the text is set first, then the tv_search click
        // sends it.
        activity.findViewById(R.id.tv_search).performClick();
    }

    @Test
    public void listsCouponsByStateAndExchangesCode() throws Exception {
        final DiscountActivity activity = Robolectric.buildActivity(DiscountActivity.class).setup().get();
        // The seeded counts are 2 unused, 1 used and 1 expired; waiting for all three labels
        // covers the asynchronous load.
        waitFor(() -> tab(activity, 0).equals("未使用（2）") && tab(activity, 1).equals("使用记录（1）") && tab(activity, 2).equals("已过期（1）"));
        assertNotNull(row(activity, R.id.rv_discount, "满百减二...•满100.00元减20元"));

        exchange(activity, "ZD2026A");
        waitFor(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful exchange adds one unused coupon, so tab 0 goes from 2 to 3.
        waitFor(() -> tab(activity, 0).equals("未使用（3）"));
        assertNotNull(row(activity, R.id.rv_discount, "兑换立减...•立减8元"));
        // The code row records the uid that redeemed it, here user 1.
        assertEquals("1", server.store.find("coupon_codes", "code", "ZD2026A").optString("used_by"));
    }

    @Test
    public void usedOrUnknownCodeIsRefused() throws Exception {
        final DiscountActivity activity = Robolectric.buildActivity(DiscountActivity.class).setup().get();
        waitFor(() -> tab(activity, 0).equals("未使用（2）"));
        exchange(activity, "ZD2026B");
        waitFor(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> tab(activity, 0).equals("未使用（3）"));

        // The same code a second time must be refused as already used.
        exchange(activity, "ZD2026B");
        waitFor(() -> "兑换码已被使用".equals(ShadowToast.getTextOfLatestToast()));
        exchange(activity, "NOSUCHCODE");
        waitFor(() -> "兑换码不存在".equals(ShadowToast.getTextOfLatestToast()));
        // Seeded coupons 2 + 1 + 1 = 4, plus the one successful exchange, make 5, so neither
        // refused code added a coupon.
        assertEquals(5, server.store.where("coupons", "uid", "1").length());
    }
}
