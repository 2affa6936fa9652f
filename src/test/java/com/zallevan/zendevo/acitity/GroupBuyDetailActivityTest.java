/*
 * Checks the group-buy detail screen against the stub store. Group buy 1 is running and can be
 * joined. Group buy 2 has not started yet, so it refuses to join but still lets the user collect
 * its goods. Each test signs in, then opens the screen with the group-buy id in the "goods" extra
 * and waits until the title is filled before reading views. Joining creates an order on the server
 * and passes its id to the confirm screen in the "order_id" extra.
 */
package com.zallevan.zendevo.acitity;

import android.content.Intent;
import android.widget.TextView;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.ShopTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class GroupBuyDetailActivityTest extends ShopTestBase {

    /** The screen as the app's pintuan links start it ("goods" = the group-buy id), once loaded. */
    private static GroupBuyDetailActivity open(String groupBuyId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupBuyDetailActivity.class).putExtra("goods", groupBuyId);
        final GroupBuyDetailActivity activity = start(GroupBuyDetailActivity.class, intent);
        // The title stays empty until the reply is shown, so a non-empty title marks a loaded
        // screen.
        waitFor(() -> text(activity, R.id.tv_goods_title).length() > 0);
        return activity;
    }

    private static String text(GroupBuyDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheGroupBuyAndJoinsIt() throws Exception {
        signIn("1");
        final GroupBuyDetailActivity activity = open("1");

        assertEquals("不锈钢保温杯", text(activity, R.id.tv_goods_title));
        assertEquals("¥59.00", text(activity, R.id.tv_new_price));
        assertEquals("拼团", text(activity, R.id.tv_activity_name));
        assertEquals("已开始拼团", text(activity, R.id.tv_group_state));
        assertEquals("距离拼团结束：", text(activity, R.id.tv_group_tip));
        // Group buy 1 needs 3 people with a cap of 10 and still lacks 3, so nobody has joined it
        // yet.
        assertEquals("3人成团，上限10人，还差3人成团", text(activity, R.id.tv_group_desc));
        // The group price and buy price use the full-width yen sign, while tv_new_price above uses
        // the plain one.
        assertEquals("￥59.00", text(activity, R.id.tv_group_price));
        assertEquals("￥89.00", text(activity, R.id.tv_buy_price));

        activity.findViewById(R.id.tv_join_group).performClick();
        // The order is created through the server before the next screen starts, so the test waits
        // for the started intent rather than for a toast.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfirmGroupBuyOrderActivity.class.getName(), next.getComponent().getClassName());
        // The order is looked up by the id the screen passed on, which ties the stored order to
        // this click.
        JSONObject order = server.store.find("orders", "id", next.getStringExtra("order_id"));
        assertEquals("group_buy", order.optString("type"));
        assertEquals("1", order.optString("group_id"));
        // The price is stored in cents: 59.00 becomes 5900.
        assertEquals(5900, order.optLong("price"));
    }

    @Test
    public void groupBuyNotStartedRefusesToJoinAndCollectsTheGoods() throws Exception {
        signIn("1");
        final GroupBuyDetailActivity activity = open("2");
        assertEquals("等待开团", text(activity, R.id.tv_group_state));
        assertFalse(activity.findViewById(R.id.tv_join_group).isClickable()); // until the countdown ends

        // While the group is waiting, tapping the price block gives a toast and starts no screen.
        activity.findViewById(R.id.rl_group_price).performClick();
        waitFor(() -> "拼团还未开始".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The heart names the group buy's goods, not the group buy.
        activity.findViewById(R.id.rl_collect).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // Group buy 2's goods have id 3, so the collection row holds "3" and not the group-buy id
        // "2".
        assertEquals("3", server.store.where("collections", "uid", "1").getJSONObject(0).optString("goods_id"));
    }
}
