/*
 * Opens the category screen for category 11 and checks its rows against the server store's goods
 * of that category, sorted the way the screen should sort them. The tests tap the sort tabs,
 * scroll to pull later pages, and compare the server's call list or cut the network and make the
 * server fail every call to see when pages load.
 */
package com.zallevan.zendevo.acitity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.ShopTestBase;
import com.zallevan.zendevo.model.ProductTypeModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A category's goods (Goods/get_by_classify): sorting and paging as the server keeps its goods. */
public class CategoryProductActvityTest extends ShopTestBase {

    /** Started as the categories tab starts it, with the tapped ProductTypeModel. */
    private static CategoryProductActvity open(String id, String name) throws Exception {
        Bundle bundle = new Bundle();
        // The category goes in under "category" as a ProductTypeModel built from JSON with only an
        // id and a name.
        bundle.putSerializable("category", new ProductTypeModel(new JSONObject().put("id", id).put("name", name)));
        final CategoryProductActvity activity = Robolectric.buildActivity(CategoryProductActvity.class,
                new Intent().putExtras(bundle)).setup().get();
        // Returns once the first page has drawn at least one row.
        waitFor(() -> activity.recyclerView.getChildCount() > 0);
        return activity;
    }

    /** The names on the rows shown, top down. */
    private static List<String> shown(CategoryProductActvity activity) {
        List<String> names = new ArrayList<>();
        RecyclerView list = activity.recyclerView;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads tv_name from each laid-out child only, so the list holds as many names as rows
            // were laid out.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /** The server's goods of category 11 in the given order, as many as the screen shows. */
    private static List<String> expected(Comparator<JSONObject> order, int count) {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray goods = server.store.where("goods", "classify_id", "11");
        for (int i = 0; i < goods.length(); i++) {
            rows.add(goods.optJSONObject(i));
        }
        // Sorts the store's goods and takes the first count of them; a count above the number of
        // goods throws.
        rows.sort(order);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            names.add(rows.get(i).optString("name"));
        }
        return names;
    }

    private static void sortBy(final CategoryProductActvity activity, int tab, final List<String> firstRows) throws Exception {
        activity.findViewById(tab).performClick();
        // Needs at least two rows, then waits until the first two match the wanted order.
        waitFor(() -> activity.recyclerView.getChildCount() >= 2 && firstRows.equals(shown(activity).subList(0, 2)));
    }

    @Test
    public void listsCategoryGoodsAndOpensOne() throws Exception {
        CategoryProductActvity activity = open("11", "海鲜水产");
        assertEquals("海鲜水产", activity.tv_title.getText().toString());
        List<String> names = shown(activity);
        // The default order is by sales, highest first, which the negated sales value gives in
        // ascending order.
        assertEquals(expected(Comparator.comparingLong((JSONObject g) -> -g.optLong("sales")), names.size()), names);
        TextView first = (TextView) activity.recyclerView.getChildAt(0).findViewById(R.id.tv_price);
        assertEquals("¥68.00", first.getText().toString());

        activity.recyclerView.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NormalGoodsDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen gets the tapped goods' store id as the "goods" extra.
        assertEquals(server.store.find("goods", "name", names.get(0)).optString("id"), next.getStringExtra("goods"));
    }

    @Test
    public void sortsBySalesPriceBothWaysAndEvaluation() throws Exception {
        CategoryProductActvity activity = open("11", "海鲜水产");
        Comparator<JSONObject> up = Comparator.comparingLong(g -> g.optLong("price"));
        List<String> want = expected(up, 2);
        sortBy(activity, R.id.rl_price, want);
        assertEquals(want, shown(activity).subList(0, 2));

        want = expected(up.reversed(), 2);
        // A second tap on the same price tab reverses the order to highest price first.
        sortBy(activity, R.id.rl_price, want);
        assertEquals(want, shown(activity).subList(0, 2));

        want = expected(Comparator.comparingLong((JSONObject g) -> -g.optLong("praise")), 2);
        // The evaluate tab orders by praise, highest first.
        sortBy(activity, R.id.rl_evaluate, want);
        assertEquals(want, shown(activity).subList(0, 2));
    }

    @Test
    public void scrollingLoadsTheNextPageUntilAllPage() throws Exception {
        final CategoryProductActvity activity = open("11", "海鲜水产");
        // The first page holds 6 goods; scrolling to the end brings the total to 8.
        assertEquals(6, activity.recyclerView.getAdapter().getItemCount());
        activity.recyclerView.scrollBy(0, 5000);
        waitFor(() -> activity.recyclerView.getAdapter().getItemCount() == 8);
        int calls = server.calls.size();
        activity.recyclerView.scrollBy(0, 5000);
        Thread.sleep(200);
        // With all 8 loaded, a further scroll sends no request, even after 200 ms.
        assertEquals(calls, server.calls.size());
        activity.recyclerView.scrollToPosition(7);
        // The eighth goods by sales can be scrolled into view.
        waitFor(() -> shown(activity).contains(expected(Comparator.comparingLong((JSONObject g) -> -g.optLong("sales")), 8).get(7)));
    }

    /** Scrolls back up and down to the end, as a user asks for the next page again. */
    private static boolean scrolledToEight(CategoryProductActvity activity) {
        // Scrolling up and then down again reaches the end anew, as a user retrying the next page
        // does.
        activity.recyclerView.scrollBy(0, -5000);
        activity.recyclerView.scrollBy(0, 5000);
        return activity.recyclerView.getAdapter().getItemCount() == 8;
    }

    @Test
    public void aPageThatFailedToLoadLoadsOnTheNextScroll() throws Exception {
        // The network is down.
        final CategoryProductActvity offline = open("11", "海鲜水产");
        ConnectivityManager connectivity = (ConnectivityManager) offline.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // No active network, so the next page cannot load until the network info is put back.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(scrolledToEight(offline));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        waitFor(() -> scrolledToEight(offline));

        // The shop does not answer.
        final CategoryProductActvity failed = open("11", "海鲜水产");
        server.answerAll(-1, "");
        assertFalse(scrolledToEight(failed));
        // Lets the failed replies be handled before the server answers again.
        settle();
        server.answerAll(0, "");
        waitFor(() -> scrolledToEight(failed));
    }
}
