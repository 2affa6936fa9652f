/*
 * Opens the collection list for signed-in user 1 and finds rows by their text, after putting
 * collections into the store through the app's API or straight into the store's table. The tests
 * tap rows and delete buttons, and check the started detail screen, the toast, the store's rows
 * and the empty panel.
 */
package com.zallevan.zendevo.acitity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zallevan.zendevo.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.netlib.HttpRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CollectActivityTest extends MeTestBase {

    /** User 1 collects the T-shirt and the cup, then opens the list. */
    private static CollectActivity openWithTwo() throws Exception {
        signIn("1");
        resetTable("collections");
        // Collects goods 1 and 3 through the app's API, with the token and uid that signIn stored.
        HttpRequest.getRetrofit().addCollection("1", ToolUtils.getToken(), ToolUtils.getUid()).execute();
        HttpRequest.getRetrofit().addCollection("3", ToolUtils.getToken(), ToolUtils.getUid()).execute();
        final CollectActivity activity = Robolectric.buildActivity(CollectActivity.class).setup().get();
        // Waits for the first row, since the list loads from the server after the screen starts.
        waitFor(() -> row(activity, R.id.lRecyclerView, "纯棉圆领T恤") != null);
        return activity;
    }

    @Test
    public void listsOpensAndRemovesCollectedGoods() throws Exception {
        CollectActivity activity = openWithTwo();
        assertNotNull(row(activity, R.id.lRecyclerView, "¥89.00"));

        row(activity, R.id.lRecyclerView, "不锈钢保温杯").performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NormalGoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The cup is goods 3, passed as the "goods" extra.
        assertEquals("3", detail.getStringExtra("goods"));

        row(activity, R.id.lRecyclerView, "纯棉圆领T恤").findViewById(R.id.tv_delete).performClick();
        waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(row(activity, R.id.lRecyclerView, "纯棉圆领T恤"));
        // Only the cup's collection stays in the store.
        assertEquals(1, server.store.where("collections", "uid", "1").length());
    }

    @Test
    public void removesEachTappedGoodsAndShowsTheEmptyPanel() throws Exception {
        CollectActivity activity = openWithTwo();

        // The second goods is removed before the reply for the first is shown.
        View first = row(activity, R.id.lRecyclerView, "不锈钢保温杯").findViewById(R.id.tv_delete);
        View second = row(activity, R.id.lRecyclerView, "纯棉圆领T恤").findViewById(R.id.tv_delete);
        first.performClick();
        // The 300 ms gap sends the first delete before the second button is tapped, while both
        // rows are still shown.
        Thread.sleep(300);
        second.performClick();
        waitFor(() -> server.store.where("collections", "uid", "1").length() == 0
                && activity.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);

        // With none left the shop answers no list at all.
        final CollectActivity none = Robolectric.buildActivity(CollectActivity.class).setup().get();
        waitFor(() -> none.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void showsAllCollectionsAtOnce() throws Exception {
        signIn("1");
        resetTable("collections");
        for (int goods = 1; goods <= 13; goods++) {
            // Writes 13 collections straight into the store, c1 to c13, for goods 1 to 13.
            server.store.table("collections").put(new JSONObject().put("id", "c" + goods).put("uid", "1").put("goods_id", "" + goods));
        }
        final CollectActivity activity = Robolectric.buildActivity(CollectActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.lRecyclerView);
        // Newest first: the first collected goods is the 13th row.
        waitFor(() -> {
            // Scrolls to the last row on each check, as the adapter may have grown since the last
            // check.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return row(activity, R.id.lRecyclerView, "纯棉圆领T恤") != null;
        });
    }
}
