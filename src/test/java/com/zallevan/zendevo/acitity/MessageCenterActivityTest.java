/*
 * Tests the message center and the Me tab's unread badge for user 1, with the messages table put
 * back to its seeded rows before each test. Rows are found in the list by their text. Reading is
 * checked through the is_read field of the stored message, and deletion through both the store and
 * the list. The badge test hosts MeFragment in a bare activity and watches its count drop as
 * messages are read.
 */
package com.zallevan.zendevo.acitity;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.fragment.MeFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageCenterActivityTest extends MeTestBase {

    @Before
    public void seed() throws Exception {
        signIn("1");
        resetTable("messages");
    }

    private static String isRead(String id) {
        // Returns "1" once the stored message is read; the row must exist, since find's result is
        // used directly.
        return server.store.find("messages", "id", id).optString("is_read");
    }

    @Test
    public void readsAllAndDeletesMessages() throws Exception {
        final MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        waitFor(() -> row(activity, R.id.lRecyclerView, "优惠活动") != null);
        // the message the user cannot open is marked read at once
        waitFor(() -> "1".equals(isRead("704")));

        // Opening the shipped-order message marks message 702 read and links to MainActivity with
        // selectTabOrder set.
        row(activity, R.id.lRecyclerView, "订单已发货").performClick();
        waitFor(() -> "1".equals(isRead("702")));
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), link.getComponent().getClassName());
        assertTrue(link.getBooleanExtra("selectTabOrder", false));

        activity.findViewById(R.id.tv_all_read).performClick();
        // Waits for both the store and the view: message 703 read and its unread dot no longer
        // visible.
        waitFor(() -> "1".equals(isRead("703"))
                && row(activity, R.id.lRecyclerView, "优惠活动").findViewById(R.id.v_unread).getVisibility() != View.VISIBLE);
        // With nothing left unread, the second all-read click gives a toast at once.
        activity.findViewById(R.id.tv_all_read).performClick();
        assertEquals("您还没有未读消息", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.tv_edit).performClick();
        ((CheckBox) row(activity, R.id.lRecyclerView, "系统通知").findViewById(R.id.cb_check)).setChecked(true);
        activity.findViewById(R.id.tv_delete).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.store.find("messages", "id", "701"));
        // The deleted row is gone from the list too, not only from the store.
        assertNull(row(activity, R.id.lRecyclerView, "系统通知"));
    }

    @Test
    public void meTabUnreadCountFollowsReading() throws Exception {
        // A bare AppCompatActivity hosts MeFragment, so only the fragment's own loading is tested.
        ActivityController<AppCompatActivity> me = Robolectric.buildActivity(AppCompatActivity.class).setup();
        me.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MeFragment()).commitNow();
        final TextView badge = me.get().findViewById(R.id.tv_message_count);
        // The seed has 3 unread messages for user 1.
        waitFor(() -> badge.getVisibility() == View.VISIBLE && "3".equals(badge.getText().toString()));

        final MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        waitFor(() -> "1".equals(isRead("704")));
        row(activity, R.id.lRecyclerView, "优惠活动").performClick();
        // 704 is read automatically and 703 by opening it, so the count goes from 3 to 1.
        waitFor(() -> "1".equals(isRead("703")));

        // Pausing and resuming makes the fragment show the lower count.
        me.pause().resume();
        waitFor(() -> "1".equals(badge.getText().toString()));
    }

    @Test
    public void deleteWithNothingCheckedSendsNothing() throws Exception {
        final MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        waitFor(() -> row(activity, R.id.lRecyclerView, "公告") != null);
        int before = server.calls.size();
        activity.findViewById(R.id.tv_edit).performClick();
        activity.findViewById(R.id.tv_delete).performClick();
        // The check is local: the toast appears right after the click.
        assertEquals("请选中需要删除的消息", ShadowToast.getTextOfLatestToast());
        // Gives any stray delete request time to arrive before the count is compared.
        Thread.sleep(200);
        assertEquals(before, server.calls.size());
    }
}
