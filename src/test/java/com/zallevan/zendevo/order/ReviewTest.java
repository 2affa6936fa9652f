/*
 * Covers writing a review in LogisticsInfoActivity and the server's rules on when a review is
 * allowed. The screen is reached either from CommentMainActivity, after a goods of a received
 * order is picked, or from a link in a web page. The first test passes the review screen's result
 * code back to the goods screen and reads the new review through the app's client. The second
 * checks that the page is told the outcome through a javascript callback, and the third checks the
 * refusal toasts.
 */
package com.zallevan.zendevo.order;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.acitity.CommentMainActivity;
import com.zallevan.zendevo.acitity.LogisticsInfoActivity;
import com.zallevan.zendevo.acitity.OrderListActivity;
import com.zallevan.zendevo.acitity.WebViewActivity;
import com.zallevan.zendevo.widget.lrecycler.LRecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import zendevo.zallevan.com.netlib.HttpRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: review the goods of a received order; the review then shows under the goods' comments. */
public class ReviewTest extends OrderTestBase {

    @Test
    public void reviewOfOneGoodsShowsUnderItsComments() throws Exception {
        signIn("1");
        OrderListActivity list = openList("4");
        LRecyclerView rows = list.findViewById(R.id.lRecyclerView);
        // In the type "4" list, tv_go_pay on a received order opens CommentMainActivity.
        row(rows, "104").findViewById(R.id.tv_go_pay).performClick();
        Intent intent = nextStarted(list);
        assertEquals(CommentMainActivity.class.getName(), intent.getComponent().getClassName());

        CommentMainActivity goods = open(CommentMainActivity.class, intent);
        LRecyclerView goodsRows = goods.findViewById(R.id.lRecyclerView);
        layout(goodsRows);
        assertTrue(texts(goodsRows).containsAll(List.of("订单号：104", "纯棉圆领T恤", "不锈钢保温杯", "已确认收货")));
        // Position 1's tv_cancel_order starts the review screen for result, with order_id "104"
        // and object_id "1", the goods stored first in order 104.
        goodsRows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_cancel_order).performClick();
        ShadowActivity.IntentForResult write = shadowOf(goods).getNextStartedActivityForResult();
        assertEquals(LogisticsInfoActivity.class.getName(), write.intent.getComponent().getClassName());
        assertEquals("104", write.intent.getStringExtra("order_id"));
        assertEquals("1", write.intent.getStringExtra("object_id"));

        LogisticsInfoActivity review = open(LogisticsInfoActivity.class, write.intent);
        ((RatingBar) review.findViewById(R.id.ratingbar)).setRating(4);
        ((EditText) review.findViewById(R.id.et_content)).setText("版型很正，洗后不缩水");
        // The rating of 4 comes back as score "4" in the stored review.
        review.findViewById(R.id.tv_commit).performClick();
        waitFor(review::isFinishing);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // The review screen finishes with result code 97, and receiving that code makes the goods
        // screen finish too.
        assertEquals(97, shadowOf(review).getResultCode());
        shadowOf(goods).receiveResult(write.intent, 97, null);
        assertTrue(goods.isFinishing());

        // The review is read back through the same retrofit client the app uses; the newest review
        // is first in data.data.
        JSONObject comments = new JSONObject(HttpRequest.getRetrofit().getEvaluateById("1", "1").execute().body().string());
        JSONObject newest = comments.getJSONObject("data").getJSONArray("data").getJSONObject(0);
        assertEquals("版型很正，洗后不缩水", newest.getString("content"));
        assertEquals("4", newest.getString("score"));
        assertEquals("小明", newest.getJSONObject("user").getString("nickname"));
        // Reviewing one goods marks that goods: goods[0] gets is_evaluate "1" while the order's
        // own flag stays "0".
        assertEquals("0", order("104").optString("is_evaluate"));
        assertEquals("1", order("104").getJSONArray("goods").getJSONObject(0).optString("is_evaluate"));
    }

    @Test
    public void reviewFromAWebPageTellsThePageItWasSent() throws Exception {
        signIn("1");
        WebViewActivity page = open(WebViewActivity.class, new Intent().putExtra("url", "https://mall.example/wx.php/Order/detail"));
        WebView web = page.findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "zendevo://v1/add/evaluation?object_id=3&order_id=104&callback=onEva");
        ShadowActivity.IntentForResult write = shadowOf(page).getNextStartedActivityForResult();
        LogisticsInfoActivity review = open(LogisticsInfoActivity.class, write.intent);
        ((EditText) review.findViewById(R.id.et_content)).setText("保温效果好");
        review.findViewById(R.id.tv_commit).performClick();
        waitFor(review::isFinishing);
        // The review's own result code is forwarded, and the page then loads javascript that calls
        // the callback named in the link with "1".
        shadowOf(page).receiveResult(write.intent, shadowOf(review).getResultCode(), null);
        assertEquals("javascript:onEva(\"1\")", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void reviewNeedsReceiptAndIsOncePerGoods() throws Exception {
        signIn("1");
        // Order 110 sits in the type "3" list, so the first commit is refused with a toast and the
        // screen stays open.
        LogisticsInfoActivity review = open(LogisticsInfoActivity.class,
                new Intent().putExtra("order_id", "110").putExtra("object_id", "1"));
        ((EditText) review.findViewById(R.id.et_content)).setText("不错");
        review.findViewById(R.id.tv_commit).performClick();
        waitFor(() -> "确认收货后才能评论".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(review.isFinishing());

        // Setting the stored process_status to "7", the value a confirmed receipt leaves, lets a
        // second commit on the same screen through.
        order("110").put("process_status", "7");
        review.findViewById(R.id.tv_commit).performClick();
        waitFor(review::isFinishing);
        assertEquals("1", order("110").optString("is_evaluate"));

        // A fresh screen for the same order and goods is refused, so each goods can be reviewed
        // only once.
        LogisticsInfoActivity again = open(LogisticsInfoActivity.class,
                new Intent().putExtra("order_id", "110").putExtra("object_id", "1"));
        ((EditText) again.findViewById(R.id.et_content)).setText("再评一次");
        again.findViewById(R.id.tv_commit).performClick();
        waitFor(() -> "该商品已评论".equals(ShadowToast.getTextOfLatestToast()));
    }
}
