/*
 * Shared helpers for the order tests on top of ShopTestBase. Activities opened through open are
 * kept in a static list and torn down after each test; hosts built with Robolectric directly are
 * removed by the tests themselves. row walks a RecyclerView position by position at a fixed
 * 480x800 layout so that holders exist, and matches rows by their order-number label. texts and
 * text read what is on screen, and order reads the stored order from the test server.
 */
package com.zallevan.zendevo.order;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.ShopTestBase;
import com.zallevan.zendevo.acitity.OrderListActivity;
import com.zallevan.zendevo.widget.lrecycler.LRecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the order tests: open the list as the Me tab does, find a row, read texts. */
public abstract class OrderTestBase extends ShopTestBase {

    /**
     * Static because open and the other helpers are static; it is emptied after every test.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Destroys the screens the test opened, so that they leave EventBus. */
    @After
    public void destroyOpened() {
        for (ActivityController<?> controller : opened) {
            // Each controller is taken through pause, stop and destroy, so every opened activity
            // ends its lifecycle in order.
            controller.pause().stop().destroy();
        }
        opened.clear();
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    protected static OrderListActivity openList(String type) throws Exception {
        Intent intent = new Intent().putExtra("type", type);
        OrderListActivity activity = open(OrderListActivity.class, intent);
        LRecyclerView list = activity.findViewById(R.id.lRecyclerView);
        // Waits until the adapter holds more than two items or the empty view shows; two or fewer
        // is treated as not loaded yet.
        waitFor(() -> list.getAdapter().getItemCount() > 2 || activity.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Lays the list out scrolled to each position until the row of the order shows; null if none. */
    protected static View row(RecyclerView list, String orderId) {
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            // scrollToPosition followed by a layout binds the holder at p; without the layout,
            // findViewHolderForAdapterPosition finds nothing for positions that are off screen.
            list.scrollToPosition(p);
            layout(list);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(p);
            if (holder != null) {
                TextView number = holder.itemView.findViewById(R.id.tv_order_number);
                // Rows without tv_order_number, or with another number, are skipped; a miss checks
                // every position and leaves the list scrolled to the end.
                if (number != null && number.getText().toString().equals("订单号：" + orderId)) {
                    return holder.itemView;
                }
            }
        }
        return null;
    }

    protected static void layout(View view) {
        // An exact 480x800 size makes every layout the same, whatever the window size is.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** The texts of the visible TextViews under the view. */
    protected static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        // A hidden view, and everything under a hidden group, is left out; texts come in
        // depth-first child order, and Buttons count as TextViews.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    protected static String text(View view, int id) {
        // Throws ClassCastException if the view with that id is not a TextView, and
        // NullPointerException if no view has the id.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static Intent nextStarted(Activity activity) {
        // Each call removes and returns the next recorded start, so repeated calls give successive
        // intents and null once none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static JSONObject order(String id) {
        return server.store.find("orders", "id", id);
    }
}
