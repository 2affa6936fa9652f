/*
 * Robolectric tests that drive the address list screen and the add/edit address form, then check
 * what the test server's store holds after each action. Before each test, user "1" is signed in
 * and the addresses table is reset, so every test starts from the same rows: 501 for 小明 (the
 * default) and 502 for 小红. Each add or edit test starts from the list, takes the intent that the
 * list started for a result, builds the form from that intent, and then passes the form's result
 * intent back to the list with receiveResult. The order-mode test listens on the default EventBus
 * for the address the list posts.
 */
package com.zallevan.zendevo.acitity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.model.ChangeAddress;

import org.greenrobot.eventbus.EventBus;
import zendevo.zallevan.com.data.bean.JsonRegionHandler;
import zendevo.zallevan.com.widget.view.WheelView;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyAddressActivityTest extends MeTestBase {

    @Before
    public void seed() throws Exception {
        signIn("1");
        resetTable("addresses");
    }

    /**
     * The "from_order" extra is added only when fromOrder is true, so a plain list is built
     * without it. The list fills in asynchronously, so this waits for 小红's row; until then, the
     * row lookups the tests make would return null.
     */
    private static MyAddressActivity openList(boolean fromOrder) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyAddressActivity.class);
        if (fromOrder) {
            intent.putExtra("from_order", true);
        }
        final MyAddressActivity list = Robolectric.buildActivity(MyAddressActivity.class, intent).setup().get();
        waitFor(() -> row(list, R.id.rv_address, "小红") != null);
        return list;
    }

    /**
     * Reads the default label on the given receiver's row. This throws a NullPointerException if
     * that receiver has no row on screen.
     */
    private static String label(MyAddressActivity list, String receiver) {
        return ((TextView) row(list, R.id.rv_address, receiver).findViewById(R.id.tv_default_address)).getText().toString();
    }

    /**
     * Reads the is_default flag of the stored address as a string, "1" or "0" in these tests;
     * optString gives "" if the field is absent.
     */
    private static String isDefault(String id) {
        return server.store.find("addresses", "id", id).optString("is_default");
    }

    /**
     * Looks up the EditText by id on the form before setting its text.
     */
    private static void type(AddAddressActivity form, int id, String text) {
        EditText field = form.findViewById(id);
        // the field the user types into has the focus
        shadowOf(form).setCurrentFocus(field);
        field.setText(text);
    }

    @Test
    public void listSetsDefaultAndDeletes() throws Exception {
        final MyAddressActivity list = openList(false);
        assertNotNull(row(list, R.id.rv_address, "浙江省杭州市西湖区文三路100号"));
        assertEquals("默认地址", label(list, "小明"));
        assertEquals("设为默认", label(list, "小红"));

        // Ticking 小红's default box is a round trip to the server, so the test waits for the label
        // to change. After that, the old default 小明 must lose its label, and the store must hold
        // 502 as "1" and 501 as "0".
        row(list, R.id.rv_address, "小红").findViewById(R.id.cb_default_address).performClick();
        waitFor(() -> "默认地址".equals(label(list, "小红")));
        assertEquals("设为默认", label(list, "小明"));
        assertEquals("1", isDefault("502"));
        assertEquals("0", isDefault("501"));

        // Deleting 小明 must remove the row, show the success toast and take 501 out of the store.
        row(list, R.id.rv_address, "小明").findViewById(R.id.tv_delete).performClick();
        waitFor(() -> row(list, R.id.rv_address, "小明") == null);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(server.store.find("addresses", "id", "501"));
    }

    @Test
    public void addsDefaultAddressWithPickedRegion() throws Exception {
        final MyAddressActivity list = openList(false);
        list.findViewById(R.id.tv_add).performClick();
        // The form is built from the exact intent that the list started, so it gets the same
        // extras it would get in the app.
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        final AddAddressActivity form = Robolectric.buildActivity(AddAddressActivity.class, started.intent).setup().get();
        assertEquals("添加新地址", ((TextView) form.findViewById(R.id.tv_title)).getText().toString());
        type(form, R.id.et_receiver, "小刚");
        type(form, R.id.et_phone, "13700000003");
        pickRegion(form);
        type(form, R.id.et_detail_address, "江南大道1号");
        // Flipping this switch makes the new address the default: the asserts below expect it to
        // be "1" and 501 to be "0".
        form.findViewById(R.id.cb_switcher).performClick();
        form.findViewById(R.id.tv_submit).performClick();

        waitFor(form::isFinishing);
        assertEquals("添加地址成功", ShadowToast.getTextOfLatestToast());
        // The form finishes with result code 300, and its "result_value" extra holds the new
        // address id, which the test uses to look up the stored row.
        assertEquals(300, shadowOf(form).getResultCode());
        String id = shadowOf(form).getResultIntent().getStringExtra("result_value");
        JSONObject saved = server.store.find("addresses", "id", id);
        assertEquals("滨江区", saved.optString("district_str"));
        assertEquals("1", isDefault(id));
        assertEquals("0", isDefault("501"));

        // The list gets back the same code and intent the form returned. It then shows the region
        // and the detail address joined with no separator, as 浙江省杭州市滨江区 + 江南大道1号.
        shadowOf(list).receiveResult(started.intent, 300, shadowOf(form).getResultIntent());
        waitFor(() -> row(list, R.id.rv_address, "浙江省杭州市滨江区江南大道1号") != null);
        assertEquals("默认地址", label(list, "小刚"));
    }

    /** Picks 浙江省 杭州市 滨江区 in the region popup. */
    private static void pickRegion(AddAddressActivity form) throws Exception {
        // The region wheels are filled from JsonRegionHandler's data, so the popup is opened only
        // after that list has loaded.
        waitFor(() -> !JsonRegionHandler.getInstance().getDataList().isEmpty());
        form.findViewById(R.id.rl_area).performClick();
        // Takes the popup that the area row has just opened, as the latest popup window recorded
        // by the application.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) popup.findViewById(R.id.wv_province)).setCurrentItem(0);
        ((WheelView) popup.findViewById(R.id.wv_city)).setCurrentItem(0);
        ((WheelView) popup.findViewById(R.id.wv_district)).setCurrentItem(2);
        popup.findViewById(R.id.tv_confirm).performClick();
        // The chosen province, city and district are shown joined with no separator.
        assertEquals("浙江省杭州市滨江区", ((TextView) form.findViewById(R.id.tv_area)).getText().toString());
    }

    @Test
    public void formRefusesEmptyReceiverAndBadPhoneWithoutRequest() throws Exception {
        // Built with no intent, so the form is in add mode. The test waits for the form's own
        // Address/get_map call before taking the call count. Otherwise that startup call could
        // land late and make the final count differ.
        AddAddressActivity form = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
        waitFor(() -> server.calls.contains("Address/get_map"));
        int before = server.calls.size();
        // First only a phone is given, so the receiver check fails. Then a receiver and a
        // seven-digit phone are given, so the phone check fails.
        type(form, R.id.et_phone, "13700000003");
        form.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入收件人", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_receiver, "小刚");
        type(form, R.id.et_phone, "1370000");
        form.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // Gives any request that the submits might have sent time to reach the server before the
        // count is compared.
        Thread.sleep(200);
        assertEquals(before, server.calls.size());
        assertTrue(!form.isFinishing());
    }

    @Test
    public void addingWhileTheConnectionDropsSaysSo() throws Exception {
        AddAddressActivity form = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
        waitFor(() -> server.calls.contains("Address/get_map"));
        type(form, R.id.et_receiver, "小刚");
        type(form, R.id.et_phone, "13700000003");
        type(form, R.id.et_detail_address, "江南大道1号");
        // From here on, the server answers every call with -1 and an empty body, so the submit
        // fails. The test expects the failure toast, and the form stays open.
        server.answerAll(-1, "");
        form.findViewById(R.id.tv_submit).performClick();

        waitFor(() -> "添加地址失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!form.isFinishing());
    }

    @Test
    public void editsAddress() throws Exception {
        final MyAddressActivity list = openList(false);
        // The edit intent comes from 小红's row, so the form opens on address 502 with its region
        // filled in. Only the detail line is changed, and 502 stays non-default ("0") because it
        // was not the default in the seed.
        row(list, R.id.rv_address, "小红").findViewById(R.id.tv_edit).performClick();
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        final AddAddressActivity form = Robolectric.buildActivity(AddAddressActivity.class, edit).setup().get();
        assertEquals("修改收货地址", ((TextView) form.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("广东省深圳市南山区", ((TextView) form.findViewById(R.id.tv_area)).getText().toString());
        type(form, R.id.et_detail_address, "科技园北路9号");
        form.findViewById(R.id.tv_submit).performClick();

        waitFor(form::isFinishing);
        assertEquals(300, shadowOf(form).getResultCode());
        assertEquals("科技园北路9号", server.store.find("addresses", "id", "502").optString("address"));
        assertEquals("0", isDefault("502"));
    }

    public static class Picked {
        String id;

        @Subscribe
        public void on(ChangeAddress event) {
            id = event.id;
        }
    }

    @Test
    public void fromOrderTappedAddressGoesBackToTheOrder() throws Exception {
        Picked picked = new Picked();
        EventBus.getDefault().register(picked);
        try {
            MyAddressActivity list = openList(true);
            View row = row(list, R.id.rv_address, "小红");
            // In order mode, tapping a row posts ChangeAddress with that row's id and finishes the
            // list. The asserts run straight after the click with no wait, so both must happen
            // during the click.
            row.performClick();
            assertEquals("502", picked.id);
            assertTrue(list.isFinishing());
        } finally {
            EventBus.getDefault().unregister(picked);
        }
    }
}
