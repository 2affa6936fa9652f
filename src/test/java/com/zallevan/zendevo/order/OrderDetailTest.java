/*
 * Opens OrderDetailActivity for order 104 of user 1 and checks the payment, price, freight and
 * coupon fields, then the texts inside its RecyclerView, then that the express-info button starts
 * ExpressActivity with the same id.
 */
package com.zallevan.zendevo.order;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.acitity.ExpressActivity;
import com.zallevan.zendevo.acitity.OrderDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 2: the detail of an order, opened from its row with "id". */
public class OrderDetailTest extends OrderTestBase {

    @Test
    public void showsGoodsAddressAndAmounts() throws Exception {
        signIn("1");
        OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("id", "104")).setup().visible().get();
        View screen = activity.findViewById(android.R.id.content);
        // The amounts fill in after the detail loads, so the test waits on the real price before
        // it reads the other fields.
        waitFor(() -> text(screen, R.id.tv_real_price).equals("148.00元"));
        assertEquals("微信", text(screen, R.id.tv_zhifubao));
        assertEquals("¥ 148.00", text(screen, R.id.tv_price));
        assertEquals("免运费", text(screen, R.id.tv_yunfei));
        assertEquals("无", text(screen, R.id.tv_coupon));

        RecyclerView list = activity.findViewById(R.id.lRecyclerView);
        // A RecyclerView creates child views only when it is laid out, so it is scrolled to the
        // top and given the fixed 480x800 layout before texts reads it.
        list.scrollToPosition(0);
        layout(list);
        List<String> shown = texts(list);
        // The found texts serve as the failure message, so a miss prints everything that was on
        // screen.
        assertTrue(shown.toString(), shown.containsAll(List.of("已确认收货", "订单号：104", "小明  13800000001",
                "浙江省杭州市西湖区", "纯棉圆领T恤", "颜色:黑色 尺码:L ", "x1", "59.00", "不锈钢保温杯")));

        activity.findViewById(R.id.tv_express_info).performClick();
        Intent express = nextStarted(activity);
        assertEquals(ExpressActivity.class.getName(), express.getComponent().getClassName());
        assertEquals("104", express.getStringExtra("id"));
    }
}
