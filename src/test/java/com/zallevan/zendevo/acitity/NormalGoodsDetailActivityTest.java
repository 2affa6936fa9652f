/*
 * Robolectric tests of the goods detail screen, run against the test server and its store. They
 * cover the info texts, the parameter popup, the detail web pages, the attribute popup and its
 * prices, adding to the cart within stock, buy-now orders, collecting, comment paging and
 * recycling, sharing, customer service and the flash-sale layout. Most tests open a goods by id
 * through open, which waits until the title has loaded. Attribute tests open the popup with
 * openAttrs and pick options by row and index with tapOption. Some tests write rows into the store
 * tables or clear them. Results are read back from the store, from server.calls, from the toasts
 * and from the intents the screen starts. Amounts are stored in hundredths: a price of 3000 shows
 * as "30.00".
 */
package com.zallevan.zendevo.acitity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qiyukf.unicorn.api.Unicorn;
import com.zallevan.zendevo.R;
import com.zallevan.zendevo.ShopTestBase;
import com.zallevan.zendevo.fragment.gooddetails.BaseInfoFragment;
import com.zallevan.zendevo.fragment.gooddetails.GoodsCommentFragment;
import com.zallevan.zendevo.fragment.gooddetails.GoodsDetailFragment;
import com.zallevan.zendevo.model.UpdateCartEvent;
import com.zallevan.zendevo.widget.ChooseGoodsAttrWindow;
import com.zallevan.zendevo.widget.lrecycler.LRecyclerViewAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NormalGoodsDetailActivityTest extends ShopTestBase {

    /** The screen as the app starts it, once the goods has loaded. */
    private static NormalGoodsDetailActivity open(String goodsId) throws Exception {
        // The goods id travels as the "goods" string extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NormalGoodsDetailActivity.class).putExtra("goods", goodsId);
        final NormalGoodsDetailActivity activity = start(NormalGoodsDetailActivity.class, intent);
        // The goods loads asynchronously, so an empty title means the screen is not ready to be
        // read yet.
        waitFor(() -> text(activity, R.id.tv_goods_title).length() > 0);
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Resolves the id from the window's decor view, so views inside the screen's fragments are
     * found too.
     */
    private static String text(NormalGoodsDetailActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The attribute popup opened by the add-to-cart or buy-now button. */
    private static View openAttrs(NormalGoodsDetailActivity activity, int button) {
        // The button opens the popup during the click. The assert fails if the latest popup is
        // missing (null is never an instance) or is a different kind of popup.
        activity.findViewById(button).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof ChooseGoodsAttrWindow);
        return popup.getContentView();
    }

    /** Taps the option at index of the attribute row (0 colour, 1 size). */
    private static void tapOption(View popup, int row, int index) {
        // Each child of ll_attr is one attribute row, and its flowlayout holds one tag per option.
        // An index outside the row returns a null child, and the click then throws.
        ViewGroup rows = popup.findViewById(R.id.ll_attr);
        ViewGroup tags = rows.getChildAt(row).findViewById(R.id.flowlayout);
        tags.getChildAt(index).performClick();
    }

    private static JSONObject order(String id) {
        return server.store.find("orders", "id", id);
    }

    /**
     * Counts every UpdateCartEvent posted while it is registered.
     */
    public static class CartEvents {
        int count;

        @Subscribe
        public void on(UpdateCartEvent event) {
            count++;
        }
    }

    @Test
    public void showsTheGoodsInfoFeaturesParametersAndWebDetail() throws Exception {
        NormalGoodsDetailActivity activity = open("1");

        assertEquals("纯棉圆领T恤", text(activity, R.id.tv_goods_title));
        assertEquals("¥59.00", text(activity, R.id.tv_new_price));
        assertEquals("¥79.00", text(activity, R.id.tv_old_price));
        assertEquals("运费： 8.00元    满99.00元免运费", text(activity, R.id.tv_freight));
        assertEquals("销量：356", text(activity, R.id.tv_sales));
        assertEquals("好评率：98%", text(activity, R.id.tv_praise));
        assertEquals("评价：4.8分", text(activity, R.id.tv_evaluate));
        // A goods without a detail row shows the figures of the lists.
        NormalGoodsDetailActivity crabs = open("4");
        assertEquals("销量：320", text(crabs, R.id.tv_sales));
        assertEquals("评价：4.9分", text(crabs, R.id.tv_evaluate));
        assertEquals("¥498.00", text(crabs, R.id.tv_old_price));
        // It sends no delivery figures: free shipping.
        assertEquals("免运费", text(crabs, R.id.tv_freight));
        // A goods whose price is not crossed out comes without a crossed price.
        NormalGoodsDetailActivity cup = open("3");
        assertEquals("¥89.00", text(cup, R.id.tv_new_price));
        assertEquals(View.GONE, cup.findViewById(R.id.tv_old_price).getVisibility());
        // This reads the first screen (goods 1) again, and waits until its feature list holds
        // three items.
        final RecyclerView features = activity.findViewById(R.id.rv_characteristic);
        waitFor(() -> features.getAdapter().getItemCount() == 3);

        // The parameter popup lists the goods' parameters; the first row shows 面料 and 纯棉.
        activity.findViewById(R.id.ll_params).performClick();
        View params = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("面料", text(params, R.id.tv_param_name));
        assertEquals("纯棉", text(params, R.id.tv_param_value));

        // The "详情" tab and the pull-up panel under the info both show the goods page.
        BaseInfoFragment info = null;
        // Only fragments held directly by the activity are counted. The panel's
        // GoodsDetailFragment sits in BaseInfoFragment's child manager, so exactly one page (the
        // tab) is counted here.
        int pages = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseInfoFragment) {
                info = (BaseInfoFragment) fragment;
            }
            if (fragment instanceof GoodsDetailFragment) {
                pages++;
                WebView web = ((GoodsDetailFragment) fragment).wv_detail;
                assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/wx.php/About/app_good_detail?gid=1"));
            }
        }
        assertEquals(1, pages);
        // The panel's page is looked up in BaseInfoFragment's own child manager, under fl_content.
        WebView panel = ((GoodsDetailFragment) info.getChildFragmentManager().findFragmentById(R.id.fl_content)).wv_detail;
        assertTrue(shadowOf(panel).getLastLoadedUrl().endsWith("/wx.php/About/app_good_detail?gid=1"));
        // Pulling the panel up swaps the tabs for the title.
        activity.findViewById(R.id.ll_pull_up).performClick();
        // Runs the main-looper work that is due within the next second, so the view changes that
        // follow the pull-up have taken effect before the visibility checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_title).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.psts_tabs).getVisibility());
    }

    @Test
    public void unknownGoodsShowsTheEmptyView() throws Exception {
        // Id 999 is not in the store. The title never fills in, so the test waits on the toast
        // instead of using open.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NormalGoodsDetailActivity.class).putExtra("goods", "999");
        NormalGoodsDetailActivity activity = start(NormalGoodsDetailActivity.class, intent);

        waitFor(() -> "商品不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_bottom).getVisibility());
    }

    @Test
    public void choosingAttributesShowsTheCombinationsPrice() throws Exception {
        // Signing in is needed because a signed-out tap on the cart button goes to login instead
        // of opening the popup.
        signIn("1");
        NormalGoodsDetailActivity activity = open("1");
        View popup = openAttrs(activity, R.id.tv_add_shopcar);

        // The combination at the goods' price is chosen first; red has no combination at all.
        assertEquals("白色  M", text(popup, R.id.tv_tip));
        assertEquals("59.00", text(popup, R.id.tv_price));
        // Index 2 of the colour row has no combination, so tapping it leaves the chosen white M in
        // place.
        tapOption(popup, 0, 2);
        assertEquals("白色  M", text(popup, R.id.tv_tip));

        // Black M is sold out, black L is not: the price follows, on the info page too.
        tapOption(popup, 0, 1);
        tapOption(popup, 1, 0);
        assertEquals("59.00", text(popup, R.id.tv_price));
        tapOption(popup, 1, 1);
        assertEquals("黑色  L", text(popup, R.id.tv_tip));
        assertEquals("62.00", text(popup, R.id.tv_price));
        assertEquals("¥62.00", text(activity, R.id.tv_new_price));

        // A goods of colours alone: the sold-out pink is grey from the start and can't be chosen.
        server.store.table("goods_details").put(new JSONObject("{goods_id:'9601',name:'测试水杯',price:3000,stock_number:'10',"
                + "select_params_dialog:[{params_father_name:'颜色',params_children:[{params_id:'31',params_name:'蓝色'},{params_id:'32',params_name:'粉色'}]}]}"));
        server.store.table("goods_skus").put(new JSONObject("{id:'9611',goods_id:'9601',params:'31',price:3000,stock:10,small_image:'http://127.0.0.1:8089/uploads/goods.png'}"));
        server.store.table("goods_skus").put(new JSONObject("{id:'9612',goods_id:'9601',params:'32',price:3200,stock:0,small_image:'http://127.0.0.1:8089/uploads/goods.png'}"));
        View cup = openAttrs(open("9601"), R.id.tv_add_shopcar);
        // Pink is tag 1 in the flowlayout of attribute row 0.
        TextView pink = (TextView) ((ViewGroup) ((ViewGroup) cup.findViewById(R.id.ll_attr)).getChildAt(0).findViewById(R.id.flowlayout)).getChildAt(1);
        assertEquals(0xffaaaaaa, pink.getCurrentTextColor());
        // Tapping the sold-out pink changes nothing: blue stays chosen at 3000, shown as "30.00".
        tapOption(cup, 0, 1);
        assertEquals("蓝色", text(cup, R.id.tv_tip));
        assertEquals("30.00", text(cup, R.id.tv_price));
    }

    @Test
    public void greyedOptionsCannotBeChosen() throws Exception {
        signIn("1");
        NormalGoodsDetailActivity activity = open("1");
        // Empties the carts table in place. The waits below read this same array's length after
        // each add, so the adds must land in the array that the server writes to.
        JSONArray carts = server.store.table("carts");
        while (carts.length() > 0) {
            carts.remove(0);
        }
        // Once M is chosen again, black (black M is sold out) is grey: white M stays chosen.
        View popup = openAttrs(activity, R.id.tv_add_shopcar);
        // Size L, then size M, then the colour black. The cart row written for this choice has
        // goods_id "1".
        tapOption(popup, 1, 1);
        tapOption(popup, 1, 0);
        tapOption(popup, 0, 1);
        popup.findViewById(R.id.tv_add_shop_car).performClick();
        waitFor(() -> carts.length() == 1 && "加入购物车成功".equals(ShadowToast.getTextOfLatestToast()));
        // Once black is chosen, M is grey: black L stays chosen.
        popup = openAttrs(activity, R.id.tv_add_shopcar);
        // Size L, then black, then size M. This add writes the second cart row, with goods_id
        // "103".
        tapOption(popup, 1, 1);
        tapOption(popup, 0, 1);
        tapOption(popup, 1, 0);
        popup.findViewById(R.id.tv_add_shop_car).performClick();
        waitFor(() -> carts.length() == 2);
        assertEquals("1", carts.getJSONObject(0).optString("goods_id"));
        assertEquals("103", carts.getJSONObject(1).optString("goods_id"));
        // Index 1 is removed before index 0; removing index 0 first would shift the second row
        // down and leave index 1 empty.
        carts.remove(1);
        carts.remove(0);
    }

    @Test
    public void addsTheChosenCombinationToTheCart() throws Exception {
        signIn("1");
        CartEvents events = new CartEvents();
        // Registered before the screen opens and unregistered once the success toast has appeared,
        // so the count covers exactly this add.
        EventBus.getDefault().register(events);
        NormalGoodsDetailActivity activity = open("1");
        View popup = openAttrs(activity, R.id.tv_add_shopcar);
        // Size L is picked while the default colour white stays chosen, and the quantity is raised
        // to 2. So the cart gets SKU 101 with a count of 2, and the cart badge reads "2".
        tapOption(popup, 1, 1);
        popup.findViewById(R.id.btnIncrease).performClick();
        popup.findViewById(R.id.tv_add_shop_car).performClick();

        waitFor(() -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast()));
        EventBus.getDefault().unregister(events);
        assertEquals(1, events.count);
        assertEquals("2", text(activity, R.id.tv_shop_count));
        JSONArray cart = server.store.where("carts", "uid", "1");
        assertEquals(1, cart.length());
        assertEquals("101", cart.getJSONObject(0).optString("goods_id"));
        assertEquals(2, cart.getJSONObject(0).optInt("count"));

        // White L has 30 in stock: 29 more than the 2 in the cart is refused.
        int adds = server.calls.size();
        popup = openAttrs(activity, R.id.tv_add_shopcar);
        tapOption(popup, 1, 1);
        ((EditText) popup.findViewById(R.id.etAmount)).setText("29");
        popup.findViewById(R.id.tv_add_shop_car).performClick();
        // Waits until the server has received the second Cart/add_cart request. The sleep and the
        // looper idle then let its answer be handled before the cart is checked.
        waitFor(() -> server.calls.subList(adds, server.calls.size()).contains("Cart/add_cart"));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, server.store.where("carts", "uid", "1").getJSONObject(0).optInt("count"));
        assertEquals("2", text(activity, R.id.tv_shop_count));
    }

    @Test
    public void signedOutAddToCartGoesToLogin() throws Exception {
        // No signIn here, so the add-to-cart tap starts the login screen with "intercept" set to
        // true, and no cart request follows.
        NormalGoodsDetailActivity activity = open("1");
        int calls = server.calls.size();
        activity.findViewById(R.id.tv_add_shopcar).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginRegisterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("intercept", false));
        assertFalse(server.calls.subList(calls, server.calls.size()).contains("Cart/add_cart"));
    }

    @Test
    public void buyNowPreparesAnOrderOfTheChosenCombination() throws Exception {
        signIn("1");
        NormalGoodsDetailActivity activity = open("1");
        View popup = openAttrs(activity, R.id.tv_buy_now);
        // The popup opened by buy-now reuses the same confirm button, now labelled 立即购买.
        assertEquals("立即购买", text(popup, R.id.tv_add_shop_car));
        tapOption(popup, 1, 1);
        popup.findViewById(R.id.tv_add_shop_car).performClick();

        // The order is prepared on the server before the confirm screen starts, so the test waits
        // for the started intent. It then reads the stored order through the intent's "order_id":
        // SKU 101, count 1, price 6200, which is 62.00.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("pre_order", false));
        JSONObject item = order(next.getStringExtra("order_id")).getJSONArray("goods").getJSONObject(0);
        assertEquals("101", item.optString("sku_id"));
        assertEquals("1", item.optString("count"));
        assertEquals(6200, item.optLong("price"));
        assertEquals(View.GONE, limitMark(next).getVisibility());
    }

    /** The 限时抢购 mark of the first goods row on the confirm screen the intent starts. */
    private static View limitMark(Intent confirm) throws Exception {
        // Builds the confirm screen from the intent it was given.
        ConfirmOrderActivity activity = Robolectric.buildActivity(ConfirmOrderActivity.class, confirm).setup().get();
        RecyclerView list = activity.findViewById(R.id.lRecyclerView);
        // Each try scrolls to the last adapter position, so the row holding tv_limit gets laid
        // out; the wait ends once that view can be found.
        waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return activity.findViewById(R.id.tv_limit) != null;
        });
        return activity.findViewById(R.id.tv_limit);
    }

    @Test
    public void quantityCannotPassTheStock() throws Exception {
        signIn("1");
        NormalGoodsDetailActivity activity = open("1");
        // The order count is taken before the buy. With 31 asked against a stock of 30, the stock
        // toast must show, no screen may start and no order may be added.
        int orders = server.store.table("orders").length();
        View popup = openAttrs(activity, R.id.tv_buy_now);
        tapOption(popup, 1, 1);
        // White L has 30 in stock.
        ((EditText) popup.findViewById(R.id.etAmount)).setText("31");
        popup.findViewById(R.id.tv_add_shop_car).performClick();

        waitFor(() -> "库存不足".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(orders, server.store.table("orders").length());
    }

    @Test
    public void collectStateRoundTrips() throws Exception {
        signIn("1");
        final NormalGoodsDetailActivity activity = open("1");
        // Compares the resource id the icon drawable was created from. The collect tap changes it
        // and adds one collection row for user "1".
        assertEquals(R.drawable.user_icon_collect, collectIcon(activity));
        activity.findViewById(R.id.rl_collect).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.collect_icon, collectIcon(activity));
        assertEquals(1, server.store.where("collections", "uid", "1").length());

        // A fresh screen shows the server's state, and uncollecting clears it there.
        final NormalGoodsDetailActivity again = open("1");
        assertEquals(R.drawable.collect_icon, collectIcon(again));
        again.findViewById(R.id.rl_collect).performClick();
        waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.store.where("collections", "uid", "1").length());
        assertEquals(R.drawable.user_icon_collect, collectIcon(open("1")));
    }

    private static int collectIcon(NormalGoodsDetailActivity activity) {
        // Reads which drawable resource the collect icon was made from, through the drawable's
        // shadow.
        return shadowOf(((ImageView) activity.findViewById(R.id.iv_collect)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void commentsShowTheFirstPageOrTheEmptyView() throws Exception {
        GoodsCommentFragment comments = comments(open("1"));
        final LRecyclerViewAdapter adapter = (LRecyclerViewAdapter) comments.lRecyclerView.getAdapter();
        // 12 comments: the first page holds 10.
        waitFor(() -> rows(adapter) == 10);

        // Goods 2 has no comments, so the empty view shows and the list is hidden.
        final GoodsCommentFragment none = comments(open("2"));
        waitFor(() -> none.ll_empty_comment.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.lRecyclerView.getVisibility());
        // Tapping the empty view asks again and shows a comment written since.
        JSONObject written = new JSONObject("{id:'9701',uid:'1',good_id:'2',content:'很好吃',score:'5',images:[],create_time:'1760000000'}");
        server.store.table("evaluates").put(written);
        none.ll_empty_comment.performClick();
        waitFor(() -> none.lRecyclerView.getVisibility() == View.VISIBLE);
        assertEquals(1, rows((LRecyclerViewAdapter) none.lRecyclerView.getAdapter()));
        server.store.remove("evaluates", written);
    }

    @Test
    public void commentsAskAgainForAFailedPageAndReloadFromTheFirst() throws Exception {
        open("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NormalGoodsDetailActivity.class).putExtra("goods", "1");
        ActivityController<NormalGoodsDetailActivity> screen;
        // The screen is built and set up while the test holds the store object's lock, so any
        // server work that locks the same object waits until setup has returned.
        synchronized (server.store) {
            screen = Robolectric.buildActivity(NormalGoodsDetailActivity.class, intent).setup();
        }
        final GoodsCommentFragment comments = comments(screen.get());
        final LRecyclerViewAdapter adapter = (LRecyclerViewAdapter) comments.lRecyclerView.getAdapter();
        waitFor(() -> rows(adapter) == 10);

        // The second page is asked for while every call fails. Then answers go back to normal, and
        // scrolling again must load the remaining 2 of the 12 comments.
        server.answerAll(-1, ""); // the network drops while the second page loads
        scrollToEnd(comments.lRecyclerView);
        settle();
        server.answerAll(0, "");
        waitFor(() -> {
            scrollToEnd(comments.lRecyclerView);
            return rows(adapter) == 12;
        });

        // Coming back to the screen reloads the goods, and the comments from their first page.
        screen.pause().resume();
        waitFor(() -> rows(adapter) == 10);
    }

    @Test
    public void scrolledCommentRowsShowOnlyTheirOwnPictures() throws Exception {
        // The three newest comments have three pictures, the others one.
        JSONArray evaluates = server.store.where("evaluates", "good_id", "1");
        String picture = server.baseUrl() + "uploads/goods.png";
        for (int i = 0; i < evaluates.length(); i++) {
            JSONArray images = new JSONArray().put(picture);
            evaluates.getJSONObject(i).put("images", i < evaluates.length() - 3 ? images : images.put(picture).put(picture));
        }
        RecyclerView list = comments(open("1")).lRecyclerView;
        waitFor(() -> rows((LRecyclerViewAdapter) list.getAdapter()) == 10);
        // A 480 by 300 viewport holds only a few rows, so scrolling must recycle row views for
        // later comments.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 300);
        // Waits until the row at adapter position 1 has loaded its third picture before scrolling
        // starts.
        waitFor(() -> ((ImageView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_3)).getDrawable() != null);
        // Scrolling down binds the rows of the first comments to later ones.
        for (int step = 0; step < 30; step++) {
            list.scrollBy(0, 50);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                TextView content = row.findViewById(R.id.tv_content);
                if (content != null && !"物流给力 还会再来 推荐购买".contains(content.getText())) {
                    assertNull(((ImageView) row.findViewById(R.id.iv_2)).getDrawable());
                }
            }
        }
    }

    /**
     * Returns the first GoodsCommentFragment held by the activity, and fails the test if there is
     * none.
     */
    private static GoodsCommentFragment comments(NormalGoodsDetailActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GoodsCommentFragment) {
                return (GoodsCommentFragment) fragment;
            }
        }
        throw new AssertionError("no comment page");
    }

    /**
     * Counts the adapter's positions that are neither header nor footer, which is the number of
     * comments shown.
     */
    private static int rows(LRecyclerViewAdapter adapter) {
        int rows = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            rows += adapter.isHeaderOrFooter(i) ? 0 : 1;
        }
        return rows;
    }

    @Test
    public void shareAsksForWeChatAndOpensNothingWithoutIt() throws Exception {
        NormalGoodsDetailActivity activity = open("1");
        // The share data comes from Share/info, so the tap waits for that call. Even then no
        // dialog opens, as the test name says, because WeChat is not available.
        waitFor(() -> server.calls.contains("Share/info"));
        activity.findViewById(R.id.iv_share).performClick();

        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void customerServiceGetsTheUserAndTheGoods() throws Exception {
        signIn("1");
        NormalGoodsDetailActivity activity = open("1");
        activity.findViewById(R.id.rl_kefu).performClick();

        // The click sets static fields on Unicorn, and the test reads them directly. The user data
        // is a JSON array whose first entry is real_name, with the signed-in user's name.
        assertEquals("1", Unicorn.userInfo.userId);
        JSONObject realName = new JSONArray(Unicorn.userInfo.data).getJSONObject(0);
        assertEquals("real_name", realName.getString("key"));
        assertEquals("小明", realName.getString("value"));
        assertEquals("纯棉圆领T恤", Unicorn.serviceTitle);
        assertTrue(Unicorn.consultSource.custom.endsWith("/wx.php/About/app_good_detail?gid=1"));

        // The flash-sale screen names the user the same way.
        Unicorn.userInfo = null;
        Intent flashSale = new Intent(RuntimeEnvironment.getApplication(), QiangGouGoodsDetailActivity.class).putExtra("goods", "2");
        start(QiangGouGoodsDetailActivity.class, flashSale).findViewById(R.id.rl_kefu).performClick();
        assertEquals("1", Unicorn.userInfo.userId);
    }

    @Test
    public void flashSaleShowsCountdownPriceAndBuysOne() throws Exception {
        signIn("1");
        // Goods 2 is a flash-sale goods, so the normal buy-now button is hidden. Its buy button
        // starts the confirm screen with "qianggou" set, for one item at 9900 (¥99.00), and the
        // limit mark shows.
        NormalGoodsDetailActivity activity = open("2");

        assertEquals("限时抢购", text(activity, R.id.tv_activity_name));
        assertEquals("仅剩18件", text(activity, R.id.tv_stock_number));
        assertEquals("距离限时抢购结束", text(activity, R.id.tv_group_tip));
        assertEquals("¥99.00", text(activity, R.id.tv_qianggou_now_price));
        assertEquals("¥128.00", text(activity, R.id.tv_qianggou_real_price));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_buy_now).getVisibility());

        activity.findViewById(R.id.rl_qianggou_now).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("qianggou", false));
        JSONObject item = order(next.getStringExtra("order_id")).getJSONArray("goods").getJSONObject(0);
        assertEquals(9900, item.optLong("price"));
        assertEquals("1", item.optString("count"));
        assertEquals(View.VISIBLE, limitMark(next).getVisibility());
    }
}
