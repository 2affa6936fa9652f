/*
 * Shows a popup where the shopper picks one option from each of up to two attribute groups of a
 * GoodsDetailModel, plus a quantity, and then either hands the quantity to the host for an
 * immediate purchase or sends an add-to-cart request. The constructor builds a tag row for each
 * group and greys options that have no checked group_status entry. It then pre-selects the first
 * available combination whose price equals the goods' listed price. Tag taps update the selection
 * fields, recompute which options of the other row are greyed, and look up the matching
 * group_status through getGoodsStatus to refresh the image, price and tip text. The host hears of
 * price changes and successful adds through the onAddCartSuccess callback, and a successful add
 * also posts an UpdateCartEvent.
 */
package com.zallevan.zendevo.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.netlib.HttpRequest;

import com.squareup.picasso.Picasso;
import com.zallevan.zendevo.R;
import com.zallevan.zendevo.model.GoodsDetailModel;
import com.zallevan.zendevo.model.UpdateCartEvent;
import com.zallevan.zendevo.widget.tag.FlowLayout;
import com.zallevan.zendevo.widget.tag.TagAdapter;
import com.zallevan.zendevo.widget.tag.TagFlowLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Popup holding the attribute rows, quantity picker and confirm button, with the current selection
 * kept in params_children1 and params_children2.
 */
public class ChooseGoodsAttrWindow extends PopupWindow {
    private LinearLayout ll_attr;
    private ImageView iv_goods;
    private ImageView iv_close;
    private TextView tv_price;
    private TextView tv_tip;
    private TextView tv_add_shop_car;
    private TagFlowLayout tagFlowLayout1;
    private TagFlowLayout tagFlowLayout2;
    private AmountView amountView;
    /**
     * When true, the confirm button reads "立即购买" and addToShopCar passes the quantity to the host
     * without a cart request, as long as a callback is set.
     */
    private boolean buyNow = false;

    /**
     * Currently selected option of the first attribute group, matched against the first part of a
     * group_status params string.
     */
    private GoodsDetailModel.params_children params_children1;

    /**
     * Adapters for the two rows, built in initAdapter before the rows that receive them are
     * inflated; attrAdapter2 stays null unless a second group exists.
     */
    private TagAdapter<GoodsDetailModel.params_children> attrAdapter2;
    private TagAdapter<GoodsDetailModel.params_children> attrAdapter1;
    private View view;

    private Context mContext;
    private GoodsDetailModel goodsDetailModel;
    /**
     * Host callback told about price changes and about a finished add or buy; it may be null, and
     * every call site checks for that.
     */
    private onAddCartSuccess onAddCartSuccess;

    /**
     * Currently selected option of the second attribute group, used only when hasSecAttr is true.
     */
    private GoodsDetailModel.params_children params_children2;
    /**
     * Set in the constructor once a second group exists; getGoodsStatus, changeShowParam and
     * getNoPosList all switch their matching rule on it.
     */
    boolean hasSecAttr = false;
    /**
     * Quantity sent with the cart request or handed to the host; it keeps the value 1 until the
     * amount view reports a change.
     */
    private int count = 1;
    /**
     * 第一个属性需要置灰的位置
     */
    private List<Integer> firNoPos = new ArrayList<>();

    /**
     * 第二个属性需要置灰的位置
     */
    private List<Integer> secNopos = new ArrayList<>();

    /**
     * 商品是否不参加规格，此商品没有规格属性
     */
    private boolean hasNoAttr = false;

    private String finalId = "";

    /**
     * Guards against a second add-to-cart request while one is still in flight, and is cleared
     * again in every response and failure path.
     */
    private boolean isBusy = false;

    /**
     * Goods status resolved at the moment the add button is tapped; its goods_id becomes the id
     * sent to the cart.
     */
    private GoodsDetailModel.group_status groupStatus;

    public ChooseGoodsAttrWindow(final Context mContext, GoodsDetailModel goodsDetailModel, onAddCartSuccess onAddCartSuccess, boolean buyNow) {
        this.onAddCartSuccess = onAddCartSuccess;
        this.goodsDetailModel = goodsDetailModel;
        this.mContext = mContext;
        view = LayoutInflater.from(mContext).inflate(R.layout.choosegoodsattrwindow, null);
        ll_attr = (LinearLayout) view.findViewById(R.id.ll_attr);
        iv_goods = (ImageView) view.findViewById(R.id.iv_goods);
        iv_close = (ImageView) view.findViewById(R.id.iv_close);
        tv_price = (TextView) view.findViewById(R.id.tv_price);
        tv_tip = (TextView) view.findViewById(R.id.tv_tip);
        tv_add_shop_car = (TextView) view.findViewById(R.id.tv_add_shop_car);
        amountView = (AmountView) view.findViewById(R.id.amount_view);
        // Passes 200 to the amount view as its goods_storage value.
        amountView.setGoods_storage(200);
        this.buyNow = buyNow;
        if (buyNow) {
            tv_add_shop_car.setText("立即购买");
        }
        amountView.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {
            @Override
            public void onAmountChange(View view, int amount) {
                // Only the amount callback updates count; onTextChanged leaves it alone, so typed
                // text counts only once the amount view reports it through onAmountChange.
                count = amount;
            }

            @Override
            public void onTextChanged(String count) {

            }
        });
        if (goodsDetailModel != null && goodsDetailModel.select_params_dialogs != null) {
            initAdapter(mContext);
            if (goodsDetailModel.select_params_dialogs.size() > 0) {
                // This must run after initAdapter, because it binds attrAdapter1 to the flow layout.
                ll_attr.addView(getParamItemView(mContext, attrAdapter1, goodsDetailModel.select_params_dialogs.get(0), 0), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Start with the first option so that getGoodsStatus has a non-null selection; the
                // default-selection loops below may replace it. An empty params_childrens list
                // would make get(0) throw here.
                params_children1 = goodsDetailModel.select_params_dialogs.get(0).params_childrens.get(0);

            }
            if (goodsDetailModel.select_params_dialogs.size() > 1) {
                hasSecAttr = true;
                ll_attr.addView(getParamItemView(mContext, attrAdapter2, goodsDetailModel.select_params_dialogs.get(1), 1), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                params_children2 = goodsDetailModel.select_params_dialogs.get(1).params_childrens.get(0);
            }
        }
        // Greys first-attribute options that appear in no checked group_status, as getNoPosList
        // does, and redraws the row so that they show grey at once.
        firNoPos = getFirstNoPosList();
        // tagFlowLayout1 is null when the goods have no attribute groups, so there is no row to
        // grey.
        if (tagFlowLayout1 != null) {
            tagFlowLayout1.setNoPosition(firNoPos);
            attrAdapter1.notifyDataChanged();
        }
        // With no model the window dismisses at once, and none of the listeners, content view or
        // background below are set.
        if (goodsDetailModel == null) {
            dismiss();
        } else {
            // 有效的AttrId
            List<Integer> attrPos1 = new ArrayList<>();
            List<GoodsDetailModel.params_children> params_childrens1 = new ArrayList<>();
            if (goodsDetailModel.select_params_dialogs.size() > 0) {
                // Collects the first-group options that are not greyed, keeping their original
                // positions in attrPos1 so setSelectedList can use adapter indexes.
                for (int i = 0; i < goodsDetailModel.select_params_dialogs.get(0).params_childrens.size(); i++) {
                    boolean canShow = true;
                    for (int j = 0; j < firNoPos.size(); j++) {
                        if (i == firNoPos.get(j)) {
                            canShow = false;
                        }
                    }
                    if (canShow) {
                        attrPos1.add(i);
                        params_childrens1.add(goodsDetailModel.select_params_dialogs.get(0).params_childrens.get(i));
                    }
                }
            } else {
                // 表明这个商品没有参加规格
                hasNoAttr = true;
                // The first image and the base price are shown directly, because without
                // attributes there is no group_status to pick them from.
                if (goodsDetailModel.images != null && goodsDetailModel.images.size() > 0 && goodsDetailModel.images.get(0) != null && !TextUtils.isEmpty(goodsDetailModel.images.get(0).resource_name)) {
                    Picasso.with(mContext).load(goodsDetailModel.images.get(0).resource_name).into(iv_goods);
                }
                tv_price.setText(goodsDetailModel.price_system.price);
            }

            // 如果只有一个属性，那么我们就默认使用attr1
            if (!hasSecAttr && params_childrens1.size() > 0) {
                // Tries each available option in order. changeShowParam refreshes the display for
                // every option tried, so if no price matches, the last option tried stays selected
                // and showing.
                for (int i = 0; i < params_childrens1.size(); i++) {
                    attrAdapter1.setSelectedList(attrPos1.get(i));
                    params_children1 = params_childrens1.get(i);
                    attrAdapter1.notifyDataChanged();
                    GoodsDetailModel.price_system price = changeShowParam(getGoodsStatus());
                    // Prices are compared as strings. Example: listed price "99.00", option A's
                    // status priced "109.00" and option B's "99.00"; A is skipped and B is
                    // selected and reported through onPriceUpdate.
                    if (price != null && goodsDetailModel.price_system.price.equals(price.price)) {
                        if (onAddCartSuccess != null) {
                            onAddCartSuccess.onPriceUpdate(price);
                        }
                        break;
                    }
                }
            } else if (params_childrens1.size() > 0 && goodsDetailModel.select_params_dialogs.size() > 1) {
                for (int i = 0; i < params_childrens1.size(); i++) {
                    attrAdapter1.setSelectedList(attrPos1.get(i));
                    params_children1 = params_childrens1.get(i);
                    // The second row's grey list depends on the first choice, so it is recomputed
                    // for every first option tried before the second row is scanned.
                    secNopos = getNoPosList(1);
                    tagFlowLayout2.setNoPosition(secNopos);
                    List<Integer> attrPos2 = new ArrayList<>();
                    List<GoodsDetailModel.params_children> params_childrens2 = new ArrayList<>();
                    // Keeps only the second-group options that form a checked combination with the
                    // first option now being tried.
                    for (int j = 0; j < goodsDetailModel.select_params_dialogs.get(1).params_childrens.size(); j++) {
                        boolean canShow = true;
                        for (int l = 0; l < secNopos.size(); l++) {
                            if (j == secNopos.get(l)) {
                                canShow = false;
                            }
                        }
                        if (canShow) {
                            attrPos2.add(j);
                            params_childrens2.add(goodsDetailModel.select_params_dialogs.get(1).params_childrens.get(j));
                        }
                    }
                    // Set when a matching price is found, so that the outer loop over first
                    // options stops as well.
                    boolean justBreak = false;
                    for (int j = 0; j < params_childrens2.size(); j++) {
                        attrAdapter2.setSelectedList(attrPos2.get(j));
                        params_children2 = params_childrens2.get(j);
                        attrAdapter2.notifyDataChanged();
                        GoodsDetailModel.price_system price = changeShowParam(getGoodsStatus());
                        if (price != null && goodsDetailModel.price_system.price.equals(price.price)) {
                            if (onAddCartSuccess != null) {
                                onAddCartSuccess.onPriceUpdate(price);
                            }
                            justBreak = true;
                            break;
                        }
                    }
                    if (justBreak) {
                        break;
                    }
                }
            }
            // Both buttons are wired only when a model exists, because the null-model path has
            // already dismissed.
            tv_add_shop_car.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addToShopCar();
                }
            });
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            // Lets touches outside the window reach it, so they can dismiss it.
            this.setOutsideTouchable(true);

            // view添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
            this.view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // The pop_layout top is measured in the root view's coordinates, so a release
                    // above it falls in the dimmed area and closes the window. The listener
                    // returns true and so consumes every touch on the root view.
                    int height = view.findViewById(R.id.pop_layout).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });

            // 设置弹出窗体的View
            this.setContentView(view);
            // 设置弹出窗体的高
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置弹出窗体的宽
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            // 设置弹出窗体可点击
            this.setFocusable(true);
            // 设置弹出窗体的半透明背景
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            // Alpha 0xb0 is 176 of 255, so the black behind the panel is about 69 percent opaque.
            this.setBackgroundDrawable(dw);

            // 设置弹出窗体动画效果
            this.setAnimationStyle(R.style.pop_window_anim);
        }
    }


    /**
     * Builds the tag adapters for groups 0 and 1. Each getView reads the firNoPos and secNopos
     * fields when it runs, so replacing those lists and calling notifyDataChanged re-greys the
     * tags. It must run before getParamItemView, which receives these adapters.
     */
    private void initAdapter(final Context context) {
        if (goodsDetailModel.select_params_dialogs != null) {
            if (goodsDetailModel.select_params_dialogs.size() > 0) {
                attrAdapter1 = new TagAdapter<GoodsDetailModel.params_children>(goodsDetailModel.select_params_dialogs.get(0).params_childrens) {
                    @Override
                    public View getView(FlowLayout parent, int position, GoodsDetailModel.params_children params_children) {
                        TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.tag_layout, parent, false);
                        ViewGroup.MarginLayoutParams param = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // MarginLayoutParams takes pixels, so tags get a 20 px gap to the right
                        // and below.
                        param.setMargins(0, 0, 20, 20);
                        tv.setLayoutParams(param);
                        for (int i = 0; i < firNoPos.size(); i++) {
                            if (position == firNoPos.get(i)) {
                                // Grey is the only text colour set here; tags not in firNoPos keep
                                // the colour from tag_layout.
                                tv.setTextColor(Color.parseColor("#aaaaaa"));
                            }
                        }
                        // The label comes from the model by position, which is the same list the
                        // adapter was built with.
                        tv.setText(goodsDetailModel.select_params_dialogs.get(0).params_childrens.get(position).params_name);
                        return tv;
                    }
                };

            }
            if (goodsDetailModel.select_params_dialogs.size() > 1) {
                attrAdapter2 = new TagAdapter<GoodsDetailModel.params_children>(goodsDetailModel.select_params_dialogs.get(1).params_childrens) {
                    @Override
                    public View getView(FlowLayout parent, int position, GoodsDetailModel.params_children params_children) {
                        TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.tag_layout, parent, false);
                        ViewGroup.MarginLayoutParams param = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        param.setMargins(0, 0, 20, 20);
                        Log.v("zdxtag", " tag " + " " + position);
                        for (int i = 0; i < secNopos.size(); i++) {
                            if (position == secNopos.get(i)) {
                                tv.setTextColor(Color.parseColor("#aaaaaa"));
                            }
                        }
                        tv.setLayoutParams(param);
                        // Margins are set after the grey check but before the text, which gives
                        // the same result as the first adapter.
                        tv.setText(goodsDetailModel.select_params_dialogs.get(1).params_childrens.get(position).params_name);
                        return tv;
                    }
                };
            }
        }
    }

    /**
     * Builds one attribute row. groupIndex is 0 or 1. It also stores the row's flow layout
     * in tagFlowLayout1 or tagFlowLayout2 for later updates.
     */
    private View getParamItemView(Context context, TagAdapter<GoodsDetailModel.params_children> tagAdapter, final GoodsDetailModel.select_params_dialog select_params_dialog, int groupIndex) {
        // The item is inflated without a parent; the constructor supplies MATCH_PARENT width and
        // WRAP_CONTENT height when it adds the row.
        View item_view = LayoutInflater.from(context).inflate(R.layout.attr_item, null);
        TextView tv_attr_name = (TextView) item_view.findViewById(R.id.tv_attr_name);
        tv_attr_name.setText(select_params_dialog.params_father_name);
        if (groupIndex == 0) {
            tagFlowLayout1 = (TagFlowLayout) item_view.findViewById(R.id.flowlayout);
            tagFlowLayout1.setAdapter(tagAdapter);
            // With at most one selected tag, each row behaves as a single choice.
            tagFlowLayout1.setMaxSelectCount(1);
            tagFlowLayout1.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    // Taps on greyed positions leave the selection fields and the display as they
                    // were.
                    boolean change = true;
                    for (int i = 0; i < firNoPos.size(); i++) {
                        if (position == firNoPos.get(i)) {
                            change = false;
                            break;
                        }
                    }
                    if (change) {
                        // select_params_dialog is the group this row was built for, so the tapped
                        // position indexes that group's options.
                        params_children1 = select_params_dialog.params_childrens.get(position);
                        if (hasSecAttr) {
                            // The old second choice is not cleared. If it no longer pairs with the
                            // new first choice, getGoodsStatus returns null and changeShowParam
                            // leaves the previous image, price and tip showing.
                            tagFlowLayout2.setNoPosition(secNopos = getNoPosList(1));
                            attrAdapter2.notifyDataChanged();
                        }
                        // A user tap updates the display and tells the host the new price.
                        changeShowParam(getGoodsStatus(), true);
                    }
                    return false;
                }
            });
        } else if (groupIndex == 1) {
            tagFlowLayout2 = (TagFlowLayout) item_view.findViewById(R.id.flowlayout);
            tagFlowLayout2.setAdapter(tagAdapter);
            tagFlowLayout2.setMaxSelectCount(1);
            tagFlowLayout2.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    boolean change = true;
                    for (int i = 0; i < secNopos.size(); i++) {
                        if (position == secNopos.get(i)) {
                            change = false;
                            break;
                        }
                    }
                    if (change) {
                        params_children2 = select_params_dialog.params_childrens.get(position);
                        // The reverse of the first row: the second choice decides which
                        // first-group options are greyed.
                        tagFlowLayout1.setNoPosition(firNoPos = getNoPosList(0));
                        attrAdapter1.notifyDataChanged();
                        changeShowParam(getGoodsStatus(), true);
                    }
                    return false;
                }
            });
        }
        return item_view;
    }

    /**
     * 根据选中的规格刷新图片、价格和提示文字
     *
     * @param group_status1 选中的规格对应的商品状态
     * @return 该规格的价格，没有对应规格时为null
     */
    private GoodsDetailModel.price_system changeShowParam(GoodsDetailModel.group_status group_status1) {
        GoodsDetailModel.price_system result = null;
        if (group_status1 != null) {
            // The image, price and tip are taken from the status itself; a null status changes
            // nothing and returns null.
            Picasso.with(mContext).load(group_status1.small_image).into(iv_goods);
            tv_price.setText(group_status1.price_system.price);
            result = group_status1.price_system;
            if (!hasSecAttr && params_children1 != null) {
                // Tip example: with two groups and options "Red" and "XL" it reads "Red  XL",
                // joined by two spaces.
                tv_tip.setText(params_children1.params_name);
            } else if (hasSecAttr && params_children1 != null && params_children2 != null) {
                tv_tip.setText(params_children1.params_name + "  " + params_children2.params_name);
            }
        }
        return result;
    }

    /**
     * 根据选中的规格刷新图片、价格和提示文字
     *
     * @param group_status1 选中的规格对应的商品状态
     * @param isInit        为true时通知价格变化
     */
    private void changeShowParam(GoodsDetailModel.group_status group_status1, boolean isInit) {
        if (group_status1 != null) {
            Picasso.with(mContext).load(group_status1.small_image).into(iv_goods);
            tv_price.setText(group_status1.price_system.price);
            // Only this overload reports to the host, and only when isInit is true, which is how
            // both tag rows call it.
            if (onAddCartSuccess != null && isInit) {
                onAddCartSuccess.onPriceUpdate(group_status1.price_system);
            }
            if (!hasSecAttr && params_children1 != null) {
                tv_tip.setText(params_children1.params_name);
            } else if (hasSecAttr && params_children1 != null && params_children2 != null) {
                tv_tip.setText(params_children1.params_name + "  " + params_children2.params_name);
            }
        }
    }


    /**
     * 获取第一个属性中需要置灰的位置
     *
     * @return 置灰的位置
     */
    private List<Integer> getFirstNoPosList() {
        // Greys first-group options by membership alone, before any second choice is known.
        // Example: checked statuses "12-30" and "14-31" leave options 12 and 14 enabled and grey
        // option 13. With no checked statuses, every option is greyed.
        List<Integer> integerList = new ArrayList<>();
        if (goodsDetailModel != null && goodsDetailModel.select_params_dialogs != null && goodsDetailModel.select_params_dialogs.size() > 0) {
            for (int j = 0; j < goodsDetailModel.select_params_dialogs.get(0).params_childrens.size(); j++) {
                boolean has = false;
                for (int i = 0; i < goodsDetailModel.group_status.size(); i++) {
                    // A params string with no "-" splits into one part, the whole string, so
                    // single-group statuses such as "12" are matched here too.
                    String[] params = goodsDetailModel.group_status.get(i).params.split("-");
                    if (params.length >= 1 && goodsDetailModel.select_params_dialogs.get(0).params_childrens.get(j).params_id.equals(params[0])
                            && goodsDetailModel.group_status.get(i).is_checked.equals("1")) {
                        has = true;
                        break;
                    }
                }
                if (!has) {
                    integerList.add(j);
                }
            }
        }
        return integerList;
    }

    /**
     * 根据另一个属性的选择，获取需要置灰的位置
     *
     * @param child 要计算置灰位置的属性，0为第一个，1为第二个
     * @return 置灰的位置
     */
    private List<Integer> getNoPosList(
            int child) {
        // Returns an empty list, so nothing is greyed, when there is no second group or the other
        // selection is null.
        List<Integer> integerList = new ArrayList<>();
        // 当有两个属性时才会走到这一步
        if (hasSecAttr) {
            if (goodsDetailModel != null && goodsDetailModel.select_params_dialogs != null && goodsDetailModel.select_params_dialogs.size() > 1) {
                // 根据第二个属性的选择计算第一个属性的置灰位置
                if (child == 0 && params_children2 != null) {
                    for (int j = 0; j < goodsDetailModel.select_params_dialogs.get(0).params_childrens.size(); j++) {
                        boolean hasfirst = false;
                        for (int i = 0; i < goodsDetailModel.group_status.size(); i++) {
                            String[] params = goodsDetailModel.group_status.get(i).params.split("-");
                            // Example: second choice "30", statuses "12-30" checked and "13-30"
                            // unchecked; option 12 stays enabled and option 13 is greyed.
                            if (params.length >= 2 && goodsDetailModel.select_params_dialogs.get(0).params_childrens.get(j).params_id.equals(params[0])
                                    && params_children2.params_id.equals(params[1]) && goodsDetailModel.group_status.get(i).is_checked.equals("1")) {
                                hasfirst = true;
                                break;
                            }
                        }
                        if (!hasfirst) {
                            integerList.add(j);
                        }
                    }
                } else if (child == 1 && params_children1 != null) {
                    for (int j = 0; j < goodsDetailModel.select_params_dialogs.get(1).params_childrens.size(); j++) {
                        boolean hasSecond = false;
                        for (int i = 0; i < goodsDetailModel.group_status.size(); i++) {
                            String[] params = goodsDetailModel.group_status.get(i).params.split("-");
                            // Example: first choice "12", statuses "12-30" checked and "12-31"
                            // unchecked; option 30 stays enabled and option 31 is greyed.
                            if (params.length >= 2 && goodsDetailModel.select_params_dialogs.get(1).params_childrens.get(j).params_id.equals(params[1])
                                    && params_children1.params_id.equals(params[0]) && goodsDetailModel.group_status.get(i).is_checked.equals("1")) {
                                hasSecond = true;
                                break;
                            }
                        }
                        if (!hasSecond) {
                            integerList.add(j);
                        }
                    }
                }
            }
        }
        return integerList;
    }

    /**
     * 根据选择的状态来获取实际的商品状态。
     *
     * @return 对应的商品状态，没有时为null
     */
    public GoodsDetailModel.group_status getGoodsStatus() {
        // Returns the first checked entry in list order, or null when the model, the status list
        // or a match is missing. It expects params_children1 to be set, and params_children2 as
        // well when hasSecAttr is true.
        if (goodsDetailModel != null && goodsDetailModel.group_status != null) {
            for (int i = 0; i < goodsDetailModel.group_status.size(); i++) {
                if (!hasSecAttr) {
                    // With one group, the whole params string must equal the option id exactly; no
                    // splitting is done.
                    if (params_children1.params_id.equals(goodsDetailModel.group_status.get(i).params) && goodsDetailModel.group_status.get(i).is_checked.equals("1")) {
                        return goodsDetailModel.group_status.get(i);
                    }
                } else {
                    // With two groups, only the first two "-" parts are compared, so "12-30"
                    // matches first id 12 and second id 30.
                    String[] params = goodsDetailModel.group_status.get(i).params.split("-");
                    if (params.length >= 2 && params_children1.params_id.equals(params[0]) && params_children2.params_id.equals(params[1])
                            && goodsDetailModel.group_status.get(i).is_checked.equals("1")) {
                        return goodsDetailModel.group_status.get(i);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Sends the chosen goods and quantity to the cart, or for buy-now hands the quantity straight
     * to the host. If the selection has no checked status and the goods do have attributes, the
     * tap does nothing and shows no message.
     */
    private void addToShopCar() {
        if (buyNow && onAddCartSuccess != null) {
            onAddCartSuccess.onAddCartSuccess(count);
            dismiss();
        } else {
            // A tap while a request is pending is ignored.
            if (!isBusy) {
                if (!ToolUtils.isNetworkConnected()) {
                    ToolUtils.toastNetError();
                } else {
                    groupStatus = getGoodsStatus();
                    if (groupStatus != null || hasNoAttr) {
                        String goodsId;
                        if (hasNoAttr) {
                            // Goods without attributes have no group_status, so the model's own id
                            // is sent instead.
                            goodsId = goodsDetailModel.id;
                        } else {
                            goodsId = groupStatus.goods_id;
                        }
                        isBusy = true;
                        // The quantity is sent as a decimal string, for example "3", together with
                        // the stored token and uid.
                        HttpRequest.getRetrofit().getAddCart(goodsId, "" + count, ToolUtils.getToken(), ToolUtils.getUid()).enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                if (response != null && response.body() != null) {
                                    try {
                                        // The body string can be read only once, so all later
                                        // checks use this parsed object.
                                        JSONObject jsonObject = new JSONObject(response.body().string().toString());
                                        Log.v("zdxcart", "   加入购物车成功   " + jsonObject.toString());
                                        // Success needs errno "0" and a non-empty data field. Any
                                        // other reply leaves the window open and shows nothing.
                                        if (jsonObject.optString("errno").equals("0") && !TextUtils.isEmpty(jsonObject.optString("data"))) {
                                            if (!buyNow) {
                                                // The toast is skipped in buy-now mode, which
                                                // reaches the request only when no callback was
                                                // given.
                                                ToolUtils.toast("加入购物车成功");
                                            }
                                            if (onAddCartSuccess != null) {
                                                onAddCartSuccess.onAddCartSuccess(count);
                                            }
                                            // Other screens subscribed on the default EventBus
                                            // learn that the cart has changed.
                                            EventBus.getDefault().post(new UpdateCartEvent());
                                            ChooseGoodsAttrWindow.this.dismiss();
                                        }
                                    } catch (JSONException e) {
                                        isBusy = false;
                                    } catch (IOException e) {
                                        isBusy = false;
                                    }
                                }
                                // Runs after every response, including error replies and parse
                                // failures, so the button works again.
                                isBusy = false;
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                // A network failure also clears the guard, so the shopper can tap
                                // again to retry.
                                isBusy = false;
                            }

                        });
                    }
                }

            }
        }

    }

    /**
     * Host callbacks: onAddCartSuccess receives the chosen quantity after a successful add or a
     * buy-now tap, and onPriceUpdate receives the price of the default match or of a tapped
     * combination.
     */
    public interface onAddCartSuccess {
        void onAddCartSuccess(int count);

        void onPriceUpdate(GoodsDetailModel.price_system data);
    }
}
