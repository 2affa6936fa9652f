/*
 * Drives the product search screen against the test server, covering hot-word taps, typed keyword
 * searches, paging, and an empty keyword. Each test opens the screen through open, which waits for
 * the hot-word chips. The test then acts on the search box or on a chip and waits for the result
 * list. Row names are read from the list's laid-out children, so each check of shown rows first
 * waits on both the adapter count and the child count.
 */
package com.zallevan.zendevo.acitity;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.ShopTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Search (Goods/hot_word, Goods/good_search), started as the categories tab's search box starts it. */
public class SearchProductActivityTest extends ShopTestBase {

    /**
     * Starts the screen with an empty key_word extra. It then blocks until at least one hot word
     * has been added to the flow layout, so no test clicks before the chips exist.
     */
    private static SearchProductActivity open() throws Exception {
        final SearchProductActivity activity = Robolectric.buildActivity(SearchProductActivity.class,
                new Intent().putExtra("key_word", "")).setup().get();
        waitFor(() -> activity.flowlayout.getChildCount() > 0);
        return activity;
    }

    /**
     * Reads the name text of each row currently attached to the list. Rows not yet laid out are
     * missed, so callers wait on getChildCount before using it.
     */
    private static List<String> shown(SearchProductActivity activity) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < activity.recyclerView.getChildCount(); i++) {
            names.add(((TextView) activity.recyclerView.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void searchesByKeywordAndHotWord() throws Exception {
        final SearchProductActivity activity = open();
        // Although key_word was empty, the box holds this word once the screen has loaded.
        assertEquals("大闸蟹", activity.et_search.getText().toString());
        assertEquals("苹果", ((TextView) findText(activity.flowlayout, "苹果")).getText().toString());

        MainActivityTest.click(findText(activity.flowlayout, "苹果"));
        // The adapter can hold the new item before its row is laid out, so the test waits for both
        // counts before shown reads the name.
        waitFor(() -> activity.recyclerView.getAdapter().getItemCount() == 1 && activity.recyclerView.getChildCount() == 1);
        assertEquals("烟台红富士苹果", shown(activity).get(0));
        assertEquals("苹果", activity.et_search.getText().toString());

        activity.et_search.setText("闸蟹");
        // The IME search action sends the typed keyword.
        activity.et_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> activity.recyclerView.getAdapter().getItemCount() == 3 && activity.recyclerView.getChildCount() > 0);
        // sorted by sales, the default order
        assertEquals("大闸蟹蟹黄酱", shown(activity).get(0));
        assertEquals("好评率97%", ((TextView) activity.recyclerView.getChildAt(0).findViewById(R.id.tv_evaluate)).getText().toString());

        activity.recyclerView.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NormalGoodsDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen receives the goods id as a string extra. The expected id is read from
        // the server's own row.
        assertEquals(server.store.find("goods", "name", "大闸蟹蟹黄酱").optString("id"), next.getStringExtra("goods"));

        // A goods without an activity price or a crossed price is listed too.
        server.store.find("goods", "name", "太湖大闸蟹 礼盒装").remove("activity_price");
        activity.et_search.setText("太湖");
        activity.et_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waiting on the exact list also proves that the previous keyword's three rows were
        // replaced, not appended to.
        waitFor(() -> shown(activity).equals(List.of("太湖大闸蟹 礼盒装")));
        View row = activity.recyclerView.getChildAt(0);
        assertEquals("¥268.00", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.tv_price_old).getVisibility());
    }

    @Test
    public void aNewKeywordStartsAtItsFirstPage() throws Exception {
        for (int i = 1; i <= 7; i++) {
            // Each copy is parsed again from the text of goods 1. The seven rows, with ids 981 to
            // 987, are therefore separate objects, and goods 1 is left untouched.
            server.store.table("goods").put(new JSONObject(server.store.find("goods", "id", "1").toString()).put("id", "98" + i).put("name", "测试袜子" + i));
        }
        final SearchProductActivity activity = open();
        activity.et_search.setText("袜子");
        activity.et_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Seven rows match but only six arrive in the first reply, so one is left for the next
        // page.
        waitFor(() -> activity.recyclerView.getAdapter().getItemCount() == 6);
        // The second page fails to load once (the connection drops), then loads on the next scroll.
        server.answerAll(-1, "");
        int calls = server.calls.size();
        // Scrolling far down reaches the end of the list and asks for the next page. Waiting for a
        // new server call makes sure that failing request was sent before the answer is changed.
        activity.recyclerView.scrollBy(0, 5000);
        waitFor(() -> server.calls.size() > calls);
        settle();
        server.answerAll(0, "");
        activity.recyclerView.scrollBy(0, -5000);
        // Scrolling away and back to the end asks again. A count of 7 shows the failed page was
        // retried rather than skipped.
        activity.recyclerView.scrollBy(0, 5000);
        waitFor(() -> activity.recyclerView.getAdapter().getItemCount() == 7);

        activity.et_search.setText("苹果");
        activity.et_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // One apple row after seven sock rows shows that the new keyword started from its first
        // page.
        waitFor(() -> activity.recyclerView.getAdapter().getItemCount() == 1 && activity.recyclerView.getChildCount() == 1);
        assertEquals("烟台红富士苹果", shown(activity).get(0));
    }

    @Test
    public void emptyKeywordSendsNothing() throws Exception {
        SearchProductActivity activity = open();
        int before = server.calls.size();
        activity.et_search.setText("");
        activity.et_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Gives any request the search might send time to reach the server before the call log is
        // read.
        Thread.sleep(200);
        // Only calls made after opening count, because open itself already called the server.
        assertFalse(server.calls.subList(before, server.calls.size()).contains("Goods/good_search"));
        assertEquals(0, activity.recyclerView.getChildCount());
    }
}
