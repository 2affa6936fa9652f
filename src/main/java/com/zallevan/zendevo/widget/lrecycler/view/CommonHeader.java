/*
 * Builds a header view from an image banner and a vertical stack of content sections, and fills
 * both from JSON replies. updateHeaderBanner refreshes the banner by clearing and refilling the
 * same list that init gave the banner adapter, so that list is state the two methods share. Fresh
 * network replies are also cached in preferences. parseAppIndex walks an ordered list of section
 * names. For each name whose model holds usable data, it inflates a layout, loads images with
 * Picasso and attaches click handlers that open a web page or a goods detail screen. Add-to-cart
 * buttons in goods sections call justAddCart, which sends one request at a time and reports the
 * result with a toast.
 */
package com.zallevan.zendevo.widget.lrecycler.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zendevo.zallevan.com.data.utils.AppDelegate;
import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.data.utils.pref.ZendevoPreferences;
import zendevo.zallevan.com.netlib.HttpRequest;

import com.sivin.Banner;
import com.sivin.BannerAdapter;
import com.squareup.picasso.Picasso;
import com.zallevan.zendevo.R;
import com.zallevan.zendevo.acitity.LoginRegisterActivity;
import com.zallevan.zendevo.acitity.NormalGoodsDetailActivity;
import com.zallevan.zendevo.model.CheckLogin;
import com.zallevan.zendevo.model.HeaderBannerModel;
import com.zallevan.zendevo.model.WebviewDelegate;
import com.zallevan.zendevo.model.mainpage.AppIndexModel;
import com.zallevan.zendevo.model.mainpage.GoodAreaModel;
import com.zallevan.zendevo.model.mainpage.IconModel;
import com.zallevan.zendevo.widget.QiangouDownTimerView;
import com.zallevan.zendevo.widget.lrecycler.CustomLinearLayoutManager;
import com.zallevan.zendevo.widget.lrecycler.CustomRecylerView;
import com.zallevan.zendevo.widget.lrecycler.DividerGridItemDecoration;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A RelativeLayout that inflates its own content in init. Every constructor calls init, so the
 * banner, the preferences and the section container exist before any public method can run.
 */
public class CommonHeader extends RelativeLayout {

    /**
     * Context passed to the constructor. Listeners use it to start activities, and no
     * FLAG_ACTIVITY_NEW_TASK is added, which Android requires when starting an activity from a
     * non-Activity context.
     */
    private Context context;
    /**
     * Banner widget found in init and bound to bannerAdapter there. updateHeaderBanner tells it to
     * redraw after each list change.
     */
    private Banner bannerView;
    /**
     * Adapter built in init over headerBannerModelList. It loads each item's image and leaves tip
     * text alone.
     */
    private BannerAdapter bannerAdapter;
    /**
     * The banner adapter is built over this list, and the banner click handler indexes into it by
     * position. updateHeaderBanner clears and refills this same object rather than assigning a new
     * list.
     */
    private List<HeaderBannerModel> headerBannerModelList = new ArrayList<>();
    /**
     * Becomes true only after a fresh network reply with a readable "data" field has been applied
     * to the banner.
     */
    public boolean hasTopBanner = false;
    /**
     * Built on the application context from AppDelegate rather than on the view's context.
     * updateHeaderBanner writes the last fresh banner reply here.
     */
    private ZendevoPreferences zendevoPreferences;
    /**
     * Container that holds one child view per shown section. parseAppIndex empties and rebuilds
     * it.
     */
    private LinearLayout app_index;
    /**
     * Model from the latest parseAppIndex call. Several click handlers read this field when
     * tapped, not when bound, so they see whatever model was assigned last.
     */
    private AppIndexModel appIndexModel;
    /**
     * Lock for justAddCart so that only one add-to-cart request is in flight at a time. It is set
     * just before enqueueing and cleared in each callback path. Click handlers and Retrofit
     * callbacks both touch it, and on Android Retrofit delivers callbacks on the main thread.
     */
    boolean isJustBusy = false;


    /**
     * Each of the three constructors passes its arguments to RelativeLayout and then calls init.
     * The layout inflater uses the two-argument form when the view appears in XML.
     */
    public CommonHeader(Context context) {
        super(context);
        init(context);
    }

    public CommonHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }




    /**
     * Inflates main_header_layout into this view, looks up the section container and the banner,
     * and binds the banner to an adapter over headerBannerModelList. The constructors call it
     * once. Calling it again would inflate the layout a second time into this view.
     */
    public void init(Context context) {
        this.context = context;
        zendevoPreferences = new ZendevoPreferences(AppDelegate.getAppContext());
        // Using this view as the root attaches the layout's children to it, so the findViewById
        // calls that follow search those children.
        inflate(context, R.layout.main_header_layout, this);
        app_index = (LinearLayout) findViewById(R.id.app_index);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Asks for full width and content height. A parent that adds this view with its own layout
        // params replaces these.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bannerView = (Banner) findViewById(R.id.id_banner);

        // Picasso loads each banner model's img URL off the main thread and fills the ImageView
        // when the image arrives. bindTips is empty, so tip text stays as the banner layout
        // defines it.
        bannerAdapter = new BannerAdapter<HeaderBannerModel>(headerBannerModelList) {
            @Override
            protected void bindTips(TextView tv, HeaderBannerModel headerBannerModel) {

            }

            @Override
            public void bindImage(ImageView imageView, HeaderBannerModel headerBannerModel) {
                Picasso.with(getContext()).load(headerBannerModel.img).into(imageView);
            }
        };
        bannerView.setBannerAdapter(bannerAdapter);
        // The clicked position indexes headerBannerModelList directly. The list must therefore
        // still hold the item shown at that position when the tap happens.
        bannerView.setOnBannerItemClickListener(new Banner.OnBannerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                WebviewDelegate.startWebViewActivty(context, headerBannerModelList.get(position).link, null);
            }
        });

    }

    /**
     * Rebuilds the section stack from one reply object. The timestamp and the data array go to
     * AppIndexModel, whose nameList sets the order of sections. A null argument does nothing. Each
     * name selects one case below. A case whose model is missing or empty is skipped with
     * continue, and a name that matches no case adds nothing. The switch runs once per entry, so a
     * name listed twice adds its section twice, both bound to the same model.
     */
    public void parseAppIndex(JSONObject jsonObject) {
        if (jsonObject != null) {

            // optLong returns 0 when timestamp is absent or not numeric, and that 0 is passed to
            // the model. optJSONArray likewise returns null for a missing or non-array data value.
            long timestamp = jsonObject.optLong("timestamp");
            appIndexModel = new AppIndexModel(jsonObject.optJSONArray("data"), timestamp);
            // With a null nameList the method returns before removeAllViews. The previous sections
            // stay on screen while appIndexModel already refers to the new model.
            if (appIndexModel == null || appIndexModel.nameList == null) {
                return;
            }

            // All old section views are dropped before rebuilding, so each successful call
            // replaces the whole stack rather than appending to it.
            app_index.removeAllViews();
            for (int i = 0; i < appIndexModel.nameList.size(); i++) {
                // A switch on a String compares values with equals. A null entry in nameList
                // throws NullPointerException here.
                switch (appIndexModel.nameList.get(i)) {
                    case "mallinfo": {
                        // The layout has exactly three image slots and three text slots, so this
                        // section is shown only when the list holds exactly three entries. With
                        // two entries or four, it is skipped entirely.
                        if (appIndexModel.mainStaticModelList == null || appIndexModel.mainStaticModelList.size() != 3) {
                            continue;
                        }
                        // The view is inflated with a null parent, so layout_ attributes on the
                        // layout's root are not applied. app_index supplies default layout params
                        // when the view is added. Every other section is inflated the same way.
                        LinearLayout mallinfoview = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.app_index_statics, null);
                        Picasso.with(context).load(appIndexModel.mainStaticModelList.get(0).image).into((ImageView) mallinfoview.findViewById(R.id.iv_static_1));
                        Picasso.with(context).load(appIndexModel.mainStaticModelList.get(1).image).into((ImageView) mallinfoview.findViewById(R.id.iv_static_2));
                        Picasso.with(context).load(appIndexModel.mainStaticModelList.get(2).image).into((ImageView) mallinfoview.findViewById(R.id.iv_static_3));
                        ((TextView) mallinfoview.findViewById(R.id.tv_static_1)).setText(appIndexModel.mainStaticModelList.get(0).name);
                        ((TextView) mallinfoview.findViewById(R.id.tv_static_2)).setText(appIndexModel.mainStaticModelList.get(1).name);
                        ((TextView) mallinfoview.findViewById(R.id.tv_static_3)).setText(appIndexModel.mainStaticModelList.get(2).name);
                        app_index.addView(mallinfoview);
                        break;
                    }
                    case "icon": {
                        // Skipped when the icon list is null or empty. Otherwise every icon in the
                        // list becomes one cell.
                        if (appIndexModel.iconListModelList == null || appIndexModel.iconListModelList.size() <= 0) {
                            continue;
                        }
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.app_index_icon, null);
                        CustomRecylerView rv_plate = (CustomRecylerView) view.findViewById(R.id.CustomRecylerView);
                        // Turns off the embedded list's own scrolling through the custom manager.
                        // The pinpaiqiang, picspecial and newsspecial sections and each
                        // goodspecial area repeat this setup. Only the number given to the
                        // constructor changes: 4, 4, 1, 1 and 3 respectively.
                        CustomLinearLayoutManager customLinearLayoutManager = new CustomLinearLayoutManager(getContext(),
                                4);
                        customLinearLayoutManager.setScrollEnabled(false);
                        rv_plate.setLayoutManager(customLinearLayoutManager);
                        final List<IconModel> plateAdModelList = appIndexModel.iconListModelList;
                        // Binds each icon's name and image. The click listener sits on the image
                        // view only, and no item listener is set on this adapter, so only the
                        // image opens the icon's link.
                        CommonAdapter<IconModel> plateAdapter = new CommonAdapter<IconModel>(context, R.layout.app_index_icon_item, plateAdModelList) {
                            @Override
                            protected void convert(ViewHolder holder, final IconModel iconModel, final int position) {
                                Log.v("zdxdddddd", "   position" + position);
                                ((TextView) holder.getView(R.id.tv_icon_name)).setText(iconModel.name);
                                Picasso.with(getContext()).load(iconModel.image).into((ImageView) holder.getView(R.id.iv_icon));
                                holder.getView(R.id.iv_icon).setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        WebviewDelegate.startWebViewActivty(context, iconModel.link, null);
                                    }
                                });
                            }
                        };
                        // The adapter is wrapped in a HeaderAndFooterWrapper. No header or footer
                        // view is ever added, so the wrapper shows exactly the inner adapter's
                        // rows. The other list sections wrap their adapters the same way.
                        HeaderAndFooterWrapper header_plate = new HeaderAndFooterWrapper(plateAdapter);
                        rv_plate.setAdapter(header_plate);
                        header_plate.notifyDataSetChanged();
                        app_index.addView(view);
                        break;
                    }
                    case "pinpaiqiang": {
                        // Needs the model, its list and at least one item. The title fields below
                        // are optional.
                        if (appIndexModel.pinpaiModel == null || appIndexModel.pinpaiModel.list == null || appIndexModel.pinpaiModel.list.size() <= 0) {
                            continue;
                        }
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.app_index_pinpaiqiang, null);
                        CustomRecylerView rv_plate = (CustomRecylerView) view.findViewById(R.id.CustomRecylerView);
                        CustomLinearLayoutManager customLinearLayoutManager = new CustomLinearLayoutManager(getContext(),
                                4);
                        customLinearLayoutManager.setScrollEnabled(false);
                        rv_plate.setLayoutManager(customLinearLayoutManager);
                        // Only this section adds DividerGridItemDecoration to its list.
                        rv_plate.addItemDecoration(new DividerGridItemDecoration(context));

                        // Title texts and the title icon are set only when non-empty; otherwise
                        // the layout's own text and image remain. Picasso shows the fir drawable
                        // while the icon loads. The qianggou, hengxiangad, picspecial, newsspecial
                        // and goodspecial sections repeat this pattern.
                        if (!TextUtils.isEmpty(appIndexModel.pinpaiModel.name))
                            ((TextView) view.findViewById(R.id.tv_single_name)).setText(appIndexModel.pinpaiModel.name);

                        if (!TextUtils.isEmpty(appIndexModel.pinpaiModel.sec_name))
                            ((TextView) view.findViewById(R.id.tv_sec_name)).setText(appIndexModel.pinpaiModel.sec_name);

                        if (!TextUtils.isEmpty(appIndexModel.pinpaiModel.icon))
                            Picasso.with(context).load(appIndexModel.pinpaiModel.icon).placeholder(R.drawable.fir).into((ImageView) view.findViewById(R.id.iv_title_icon));

                        final List<IconModel> plateAdModelList = appIndexModel.pinpaiModel.list;
                        CommonAdapter<IconModel> plateAdapter = new CommonAdapter<IconModel>(context, R.layout.app_index_pinpaiqiang_item, plateAdModelList) {
                            @Override
                            protected void convert(ViewHolder holder, final IconModel iconModel, final int position) {
                                // Each item image is forced square at a quarter of the screen
                                // width reported by ToolUtils. A width of 1080 gives 270 by 270.
                                // The params are created on every bind, so a recycled holder is
                                // resized as well.
                                android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(ToolUtils.getScreenWidth() / 4,
                                        ToolUtils.getScreenWidth() / 4);
                                holder.getView(R.id.iv_icon).setLayoutParams(layoutParams);
                                Picasso.with(getContext()).load(iconModel.image).into((ImageView) holder.getView(R.id.iv_icon));
                                holder.getView(R.id.iv_icon).setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        WebviewDelegate.startWebViewActivty(context, iconModel.link, null);
                                    }
                                });
                            }
                        };
                        HeaderAndFooterWrapper header_plate = new HeaderAndFooterWrapper(plateAdapter);
                        rv_plate.setAdapter(header_plate);
                        header_plate.notifyDataSetChanged();
                        app_index.addView(view);
                        break;
                    }
                    case "dantiaoad": {
                        // The section needs a non-empty image URL. The link is not checked before
                        // the listener is attached.
                        if (appIndexModel.dantiaoModel == null || TextUtils.isEmpty(appIndexModel.dantiaoModel.image)) {
                            continue;
                        }

                        View view = LayoutInflater.from(getContext()).inflate(R.layout.app_index_dantiaoad, null);
                        Picasso.with(getContext()).load(appIndexModel.dantiaoModel.image).into((ImageView) view.findViewById(R.id.iv_single_banner));
                        view.findViewById(R.id.iv_single_banner).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The link is read from appIndexModel at tap time rather than
                                // captured when the view was built.
                                WebviewDelegate.startWebViewActivty(getContext(), appIndexModel.dantiaoModel.link, null);
                            }
                        });
                        app_index.addView(view);
                        break;
                    }
                    case "qianggou": {
                        // Only a non-null model is required here. Every field below is bound only
                        // when its own checks pass, and a slot that fails them keeps its layout
                        // content.
                        if (appIndexModel.qianggouModel == null) {
                            continue;
                        }
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.app_index_qianggou, null);
                        if (!TextUtils.isEmpty(appIndexModel.qianggouModel.name))
                            ((TextView) view.findViewById(R.id.tv_single_name)).setText(appIndexModel.qianggouModel.name);

                        if (!TextUtils.isEmpty(appIndexModel.qianggouModel.sec_name))
                            ((TextView) view.findViewById(R.id.tv_sec_name)).setText(appIndexModel.qianggouModel.sec_name);

                        if (!TextUtils.isEmpty(appIndexModel.qianggouModel.icon))
                            Picasso.with(context).load(appIndexModel.qianggouModel.icon).placeholder(R.drawable.fir).into((ImageView) view.findViewById(R.id.iv_title_icon));

                        // Each goods slot needs activityModel and goodModel to be non-null and its
                        // own field to be non-empty. Any missing piece leaves that one slot as the
                        // layout defines it.
                        if (appIndexModel.qianggouModel.activityModel != null && appIndexModel.qianggouModel.activityModel.goodModel != null && !TextUtils.isEmpty(appIndexModel.qianggouModel.activityModel.goodModel.img_list))
                            Picasso.with(context).load(appIndexModel.qianggouModel.activityModel.goodModel.img_list).into((ImageView) view.findViewById(R.id.iv_goods));

                        // The price string is appended to a fixed label exactly as the server sent
                        // it, with no number formatting.
                        if (appIndexModel.qianggouModel.activityModel != null && appIndexModel.qianggouModel.activityModel.goodModel != null && !TextUtils.isEmpty(appIndexModel.qianggouModel.activityModel.goodModel.activity_price))
                            ((TextView) view.findViewById(R.id.tv_goods_price)).setText("限时价¥" + appIndexModel.qianggouModel.activityModel.goodModel.activity_price);

                        if (appIndexModel.qianggouModel.activityModel != null && appIndexModel.qianggouModel.activityModel.goodModel != null && !TextUtils.isEmpty(appIndexModel.qianggouModel.activityModel.goodModel.name))
                            ((TextView) view.findViewById(R.id.tv_goods_name)).setText(appIndexModel.qianggouModel.activityModel.goodModel.name);

                        if (appIndexModel.qianggouModel.activityModel != null && appIndexModel.qianggouModel.activityModel.goodModel != null && !TextUtils.isEmpty(appIndexModel.qianggouModel.activityModel.goodModel.sec_name))
                            ((TextView) view.findViewById(R.id.tv_goods_sec_name)).setText(appIndexModel.qianggouModel.activityModel.goodModel.sec_name);

                        if (appIndexModel.qianggouModel.activityModel != null) {
                            // start_time is read, but only end_time and the model's own timestamp
                            // decide the countdown. The remaining time is therefore measured from
                            // the reply's timestamp, not from the device clock.
                            long start_time = appIndexModel.qianggouModel.activityModel.start_time;
                            long endTime = appIndexModel.qianggouModel.activityModel.end_time;
                            long nowTime = appIndexModel.qianggouModel.activityModel.timestamp;
                            // Remaining seconds until the flash sale ends
                            long count = endTime - nowTime;
                            // When the sale has already ended (count zero or below), no time is
                            // set and the timer is not started, so the timer view keeps its layout
                            // state.
                            if (count > 0) {
                                // Splits the remaining seconds into hours, minutes and seconds.
                                // For example, 3725 gives m = 62, h = 1, showM = 2 and showS = 5,
                                // which is 1:02:05. Hours are not wrapped, so 90000 seconds gives
                                // h = 25. The cast requires count to fit in an int.
                                int seconds = (int) (count);
                                int m = seconds / 60;
                                int h = m / 60;
                                int showS = seconds % 60;
                                int showM = m % 60;

                                QiangouDownTimerView qiangouDownTimerView = (QiangouDownTimerView) view.findViewById(R.id.SnapUpCountDownTimerView);
                                qiangouDownTimerView.setTime(h, showM, showS);
                                // Called after setTime, so the timer starts from the values just
                                // computed.
                                qiangouDownTimerView.start();
                            }
                        }

                        // A tap anywhere on the section opens the goods detail screen and passes
                        // the goods id under the key goods. When there is no id, the tap does
                        // nothing. The id is read from appIndexModel at tap time.
                        view.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (appIndexModel.qianggouModel.activityModel != null &&
                                        appIndexModel.qianggouModel.activityModel.goodModel != null &&
                                        !TextUtils.isEmpty(appIndexModel.qianggouModel.activityModel.goodModel.id)) {
                                    Intent intent = new Intent(context, NormalGoodsDetailActivity.class);
                                    intent.putExtra("goods", appIndexModel.qianggouModel.activityModel.goodModel.id);
                                    context.startActivity(intent);
                                }
                            }
                        });
                        app_index.addView(view);
                        break;
                    }
                    case "hengxiangad": {
                        // Needs the model, its list and at least one item before anything is
                        // inflated.
                        if (appIndexModel.hengxiangListModel == null || appIndexModel.hengxiangListModel.list == null
                                || appIndexModel.hengxiangListModel.list.size() <= 0)
                            continue;
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.app_index_hengxiangad, null);
                        if (!TextUtils.isEmpty(appIndexModel.hengxiangListModel.name))
                            ((TextView) view.findViewById(R.id.tv_single_name)).setText(appIndexModel.hengxiangListModel.name);
                        if (!TextUtils.isEmpty(appIndexModel.hengxiangListModel.sec_name))
                            ((TextView) view.findViewById(R.id.tv_sec_name)).setText(appIndexModel.hengxiangListModel.sec_name);
                        if (!TextUtils.isEmpty(appIndexModel.hengxiangListModel.icon))
                            Picasso.with(context).load(appIndexModel.hengxiangListModel.icon).placeholder(R.drawable.fir).into((ImageView) view.findViewById(R.id.iv_title_icon));


                        // Unlike the other sections, this list uses a plain RecyclerView with a
                        // horizontal LinearLayoutManager, so it scrolls sideways and its scrolling
                        // is left enabled.
                        RecyclerView rv_plate = (RecyclerView) view.findViewById(R.id.rv_plate);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        rv_plate.setLayoutManager(linearLayoutManager);
                        final List<IconModel> plateAdModelList = appIndexModel.hengxiangListModel.list;
                        CommonAdapter<IconModel> plateAdapter = new CommonAdapter<IconModel>(context, R.layout.plate_item_layout, plateAdModelList) {
                            @Override
                            protected void convert(ViewHolder holder, final IconModel iconModel, final int position) {
                                // With exactly three items, each cell is sized to a third of the
                                // screen width and ToolUtils.dp2px(100) high, so a 1080-wide
                                // screen gives cells 360 wide. Any other count keeps the item
                                // layout's own size.
                                if (plateAdModelList.size() == 3) {
                                    holder.getView(R.id.rl_plate).setLayoutParams(new ViewGroup.LayoutParams(ToolUtils.getScreenWidth() / 3, ToolUtils.dp2px(100)));
                                }
                                Log.v("zdxdddddd", "   position" + position);
                                Picasso.with(getContext()).load(iconModel.image).into((ImageView) holder.getView(R.id.iv_plate));
                                holder.getView(R.id.iv_plate).setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        WebviewDelegate.startWebViewActivty(context, iconModel.link, null);
                                    }
                                });
                            }
                        };
                        HeaderAndFooterWrapper header_plate = new HeaderAndFooterWrapper(plateAdapter);
                        rv_plate.setAdapter(header_plate);
                        header_plate.notifyDataSetChanged();
                        app_index.addView(view);
                        break;
                    }
                    case "sigead": {
                        // The model's checkShow decides whether the section appears at all. Each
                        // of the slots s1 to s4 is bound only when present. An absent slot keeps
                        // its layout image and gets no click listener.
                        if (appIndexModel.sigeModel == null || !appIndexModel.sigeModel.checkShow()) {
                            continue;
                        }
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.app_index_sige, null);
                        if (appIndexModel.sigeModel.s1 != null) {
                            Picasso.with(getContext()).load(appIndexModel.sigeModel.s1.image).into((ImageView) view.findViewById(R.id.iv_place1));
                            view.findViewById(R.id.iv_place1).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // As with the other slots, the link is read from appIndexModel
                                    // when the image is tapped.
                                    WebviewDelegate.startWebViewActivty(getContext(), appIndexModel.sigeModel.s1.link, null);
                                }
                            });
                        }
                        if (appIndexModel.sigeModel.s2 != null) {
                            Picasso.with(getContext()).load(appIndexModel.sigeModel.s2.image).into((ImageView) view.findViewById(R.id.iv_place2));
                            view.findViewById(R.id.iv_place2).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    WebviewDelegate.startWebViewActivty(getContext(), appIndexModel.sigeModel.s2.link, null);
                                }
                            });
                        }
                        if (appIndexModel.sigeModel.s3 != null) {
                            Picasso.with(getContext()).load(appIndexModel.sigeModel.s3.image).into((ImageView) view.findViewById(R.id.iv_place3));
                            view.findViewById(R.id.iv_place3).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    WebviewDelegate.startWebViewActivty(getContext(), appIndexModel.sigeModel.s3.link, null);
                                }
                            });
                        }
                        if (appIndexModel.sigeModel.s4 != null) {
                            Picasso.with(getContext()).load(appIndexModel.sigeModel.s4.image).into((ImageView) view.findViewById(R.id.iv_place4));
                            view.findViewById(R.id.iv_place4).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    WebviewDelegate.startWebViewActivty(getContext(), appIndexModel.sigeModel.s4.link, null);
                                }
                            });
                        }
                        app_index.addView(view);
                        break;
                    }
                    case "picspecial": {
                        // Needs the model, its list and at least one item. The title fields are
                        // optional, as in the other titled sections.
                        if (appIndexModel.picSpecialModel == null || appIndexModel.picSpecialModel.list == null || appIndexModel.picSpecialModel.list.size() <= 0) {
                            continue;
                        }
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.app_index_picspecial, null);
                        CustomRecylerView rv_plate = (CustomRecylerView) view.findViewById(R.id.CustomRecylerView);
                        CustomLinearLayoutManager customLinearLayoutManager = new CustomLinearLayoutManager(getContext(),
                                1);
                        customLinearLayoutManager.setScrollEnabled(false);
                        rv_plate.setLayoutManager(customLinearLayoutManager);

                        if (!TextUtils.isEmpty(appIndexModel.picSpecialModel.name))
                            ((TextView) view.findViewById(R.id.tv_single_name)).setText(appIndexModel.picSpecialModel.name);

                        if (!TextUtils.isEmpty(appIndexModel.picSpecialModel.sec_name))
                            ((TextView) view.findViewById(R.id.tv_sec_name)).setText(appIndexModel.picSpecialModel.sec_name);

                        if (!TextUtils.isEmpty(appIndexModel.picSpecialModel.icon))
                            Picasso.with(context).load(appIndexModel.picSpecialModel.icon).placeholder(R.drawable.fir).into((ImageView) view.findViewById(R.id.iv_title_icon));

                        final List<IconModel> plateAdModelList = appIndexModel.picSpecialModel.list;
                        CommonAdapter<IconModel> plateAdapter = new CommonAdapter<IconModel>(context, R.layout.app_index_picspecial_item, plateAdModelList) {
                            @Override
                            protected void convert(ViewHolder holder, final IconModel iconModel, final int position) {
                               // Only the image is bound, and the tap listener sits on that image.
                               Picasso.with(getContext()).load(iconModel.image).into((ImageView) holder.getView(R.id.iv_icon));
                                holder.getView(R.id.iv_icon).setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        WebviewDelegate.startWebViewActivty(context, iconModel.link, null);
                                    }
                                });
                            }
                        };
                        HeaderAndFooterWrapper header_plate = new HeaderAndFooterWrapper(plateAdapter);
                        rv_plate.setAdapter(header_plate);
                        header_plate.notifyDataSetChanged();
                        app_index.addView(view);
                        break;
                    }
                    case "newsspecial": {
                        if (appIndexModel.newsSpecialModel == null || appIndexModel.newsSpecialModel.list == null || appIndexModel.newsSpecialModel.list.size() <= 0) {
                            continue;
                        }
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.app_index_newsspecial, null);
                        CustomRecylerView rv_plate = (CustomRecylerView) view.findViewById(R.id.CustomRecylerView);
                        CustomLinearLayoutManager customLinearLayoutManager = new CustomLinearLayoutManager(getContext(),
                                1);
                        customLinearLayoutManager.setScrollEnabled(false);
                        rv_plate.setLayoutManager(customLinearLayoutManager);

                        if (!TextUtils.isEmpty(appIndexModel.newsSpecialModel.name))
                            ((TextView) view.findViewById(R.id.tv_single_name)).setText(appIndexModel.newsSpecialModel.name);

                        if (!TextUtils.isEmpty(appIndexModel.newsSpecialModel.sec_name))
                            ((TextView) view.findViewById(R.id.tv_sec_name)).setText(appIndexModel.newsSpecialModel.sec_name);

                        if (!TextUtils.isEmpty(appIndexModel.newsSpecialModel.icon))
                            Picasso.with(context).load(appIndexModel.newsSpecialModel.icon).placeholder(R.drawable.fir).into((ImageView) view.findViewById(R.id.iv_title_icon));

                        final List<IconModel> plateAdModelList = appIndexModel.newsSpecialModel.list;
                        CommonAdapter<IconModel> plateAdapter = new CommonAdapter<IconModel>(context, R.layout.app_index_newsspecial_item, plateAdModelList) {
                            @Override
                            protected void convert(ViewHolder holder, final IconModel iconModel, final int position) {
                                // Image, name and sec_name are bound for every item with no empty
                                // checks, unlike the section title above.
                                Picasso.with(getContext()).load(iconModel.image).into((ImageView) holder.getView(R.id.iv_icon));
                                ((TextView) holder.getView(R.id.tv_name)).setText(iconModel.name);
                                ((TextView) holder.getView(R.id.tv_sec_name)).setText(iconModel.sec_name);
                            }
                        };
                        // Here the adapter's item listener handles taps on the whole item.
                        // position indexes plateAdModelList, the same list the adapter shows. Long
                        // clicks return false, so they are not consumed.
                        plateAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                                WebviewDelegate.startWebViewActivty(context, plateAdModelList.get(position).link, null);
                            }

                            @Override
                            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                                return false;
                            }
                        });
                        HeaderAndFooterWrapper header_plate = new HeaderAndFooterWrapper(plateAdapter);
                        rv_plate.setAdapter(header_plate);
                        header_plate.notifyDataSetChanged();
                        app_index.addView(view);
                        break;
                    }
                    case "goodspecial": {
                        // Needs the model, its area list and at least one area. Each area then
                        // adds its own block inside this one section.
                        if (appIndexModel.goodAreaListModel == null || appIndexModel.goodAreaListModel.goodAreaModelList == null
                                || appIndexModel.goodAreaListModel.goodAreaModelList.size() <= 0) {
                            continue;
                        }
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.app_index_goodspecial, null);
                        // Area blocks are appended to ll_list in list order, inside the single
                        // goodspecial view.
                        LinearLayout ll_list = (LinearLayout) view.findViewById(R.id.ll_list);
                        if (!TextUtils.isEmpty(appIndexModel.goodAreaListModel.name))
                            ((TextView) view.findViewById(R.id.tv_single_name)).setText(appIndexModel.goodAreaListModel.name);

                        if (!TextUtils.isEmpty(appIndexModel.goodAreaListModel.sec_name))
                            ((TextView) view.findViewById(R.id.tv_sec_name)).setText(appIndexModel.goodAreaListModel.sec_name);

                        if (!TextUtils.isEmpty(appIndexModel.goodAreaListModel.icon))
                            Picasso.with(context).load(appIndexModel.goodAreaListModel.icon).placeholder(R.drawable.fir).into((ImageView) view.findViewById(R.id.iv_title_icon));

                        for (int j = 0; j < appIndexModel.goodAreaListModel.goodAreaModelList.size(); j++) {

                            View areaView = LayoutInflater.from(getContext()).inflate(R.layout.app_index_goodspecial_list, null);
                            final GoodAreaModel goodAreaModel = appIndexModel.goodAreaListModel.goodAreaModelList.get(j);
                            ImageView iv_icon = (ImageView) areaView.findViewById(R.id.iv_icon);
                            // The area image takes the full screen width with wrapped height.
                            // adjustViewBounds lets the ImageView derive its height from the
                            // image's aspect ratio, so a 2:1 image on a 1080-wide screen ends up
                            // about 540 tall.
                            android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(ToolUtils.getScreenWidth(),
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            iv_icon.setLayoutParams(lp);
                            iv_icon.setAdjustViewBounds(true);

                            Picasso.with(getContext()).load(goodAreaModel.image).into(iv_icon);
                            CustomRecylerView rv_plate = (CustomRecylerView) areaView.findViewById(R.id.CustomRecylerView);
                            CustomLinearLayoutManager customLinearLayoutManager = new CustomLinearLayoutManager(getContext(),
                                    3);
                            customLinearLayoutManager.setScrollEnabled(false);
                            rv_plate.setLayoutManager(customLinearLayoutManager);

                            // Goods of this area only. Each area builds its own list, adapter and
                            // click listeners over its own goods.
                            final List<GoodAreaModel.Goods> plateAdModelList = goodAreaModel.goods;
                            CommonAdapter<GoodAreaModel.Goods> plateAdapter = new CommonAdapter<GoodAreaModel.Goods>(context, R.layout.app_index_goodspecial_list_item, plateAdModelList) {
                                @Override
                                protected void convert(ViewHolder holder, final GoodAreaModel.Goods goods, final int position) {
                                    ((TextView) holder.getView(R.id.tv_name)).setText(goods.name);
                                    ((TextView) holder.getView(R.id.tv_price)).setText("￥" + goods.price);
                                    Picasso.with(getContext()).load(goods.img_list).into((ImageView) holder.getView(R.id.iv_img));
                                    // The cart button is separate from the item tap. Without a
                                    // login it opens LoginRegisterActivity in account-login mode.
                                    // With a login it calls justAddCart with this goods id, which
                                    // may silently ignore the tap while another request is
                                    // pending.
                                    holder.getView(R.id.iv_add_to_cart).setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!CheckLogin.hasLogin()) {
                                                Intent intent = new Intent(mContext, LoginRegisterActivity.class);
                                                intent.putExtra("login_tag", LoginRegisterActivity.CODE_ACCOUNT_LOGIN);
                                                context.startActivity(intent);
                                            } else {
                                                justAddCart(goods.id);
                                            }
                                        }
                                    });
                                }
                            };
                            // A tap on a goods item opens the detail screen for the goods at that
                            // position, passing its id under the key goods.
                            plateAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                                    Intent intent = new Intent(context, NormalGoodsDetailActivity.class);
                                    intent.putExtra("goods", plateAdModelList.get(position).id);
                                    context.startActivity(intent);
                                }

                                @Override
                                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                                    return false;
                                }
                            });
                            HeaderAndFooterWrapper header_plate = new HeaderAndFooterWrapper(plateAdapter);
                            rv_plate.setAdapter(header_plate);
                            header_plate.notifyDataSetChanged();
                            // Each area block is added to ll_list. The section view itself goes
                            // into app_index once, after every area has been built.
                            ll_list.addView(areaView);

                        }

                        app_index.addView(view);
                        break;
                    }
                }
            }

        }
    }


    /**
     * Applies a banner reply. errno must be the string "0"; optString gives an empty string when
     * errno is missing, which counts as failure. On success the list is emptied, refilled from
     * data, and the banner is notified. On failure a non-empty errdesc is toasted and the banner
     * keeps its current items. fresh separates a network reply from one read back from
     * preferences. A null jsonObject throws NullPointerException outside the catch.
     */
    public void updateHeaderBanner(JSONObject jsonObject, boolean fresh) {
        try {
            if (jsonObject.optString("errno").equals("0")) {
                // The list is cleared before data is checked. A success reply without a data key
                // therefore leaves the banner empty, without caching the reply or setting
                // hasTopBanner.
                headerBannerModelList.clear();

                if (jsonObject.has("data")) {
                    // "data" is read as a string and parsed again as an array of objects. Anything
                    // else throws JSONException, which the catch below handles.
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                    // An empty array still counts as readable. The banner ends up empty and, when
                    // fresh, hasTopBanner is set and the reply is cached.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // getJSONObject throws when an element is not an object. The items
                            // added before it stay in the list, and the catch below redraws the
                            // banner with them.
                            HeaderBannerModel headerBannerModel = new HeaderBannerModel(jsonArray.getJSONObject(i));
                            headerBannerModelList.add(headerBannerModel);
                        }
                    }
                    // Only a fresh network reply that could be read marks the top banner as
                    // present and is cached in preferences. Data passed in from that cache is shown
                    // but not written back.
                    if (fresh) {
                        hasTopBanner = true;
                        zendevoPreferences.setMainTopBanner(jsonObject.toString());
                    }
                }
                // Reached on every success path, including the one with no data, so the banner
                // redraws after each success reply.
                bannerView.notifiDataHasChanged();
            } else {
                // On failure nothing is cleared, so the banner keeps showing its previous items.
                if (jsonObject.has("errdesc") && !TextUtils.isEmpty(jsonObject.optString("errdesc"))) {
                    ToolUtils.toast(jsonObject.getString("errdesc"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // An unreadable "data" has emptied the list: the banner follows it.
            bannerView.notifiDataHasChanged();
        }
    }


    /**
     * Sends an add-to-cart request for one goods id, together with the token and uid from
     * ToolUtils and the fixed value "1". A call made while a request is pending, or with an empty
     * id, returns silently. Without a network connection a toast is shown and nothing is sent.
     */
    public void justAddCart(String goodId) {
        if (!isJustBusy && !TextUtils.isEmpty(goodId)) {
            if (ToolUtils.isNetworkConnected()) {
                isJustBusy = true;
                // The lock is set before enqueue, so a second tap before the reply arrives is
                // ignored. enqueue runs the call asynchronously and reports back through this
                // callback.
                HttpRequest.getRetrofit().getAddCart(goodId, "1", ToolUtils.getToken(), ToolUtils.getUid()).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Retrofit gives a null body for non-success HTTP codes. Those replies end
                        // with no toast, only the lock released below.
                        if (response != null && response.body() != null) {
                            try {
                                // string() reads the whole body and closes it, so the body can be
                                // read only once.
                                JSONObject jsonObject = new JSONObject(response.body().string().toString());
                                Log.v("zdxcart", "   加入购物车成功   " + jsonObject.toString());
                                // Success requires errno "0" and a non-empty data value. Otherwise
                                // errdesc is toasted when present, or else a fixed failure
                                // message.
                                if (jsonObject.optString("errno").equals("0") && !TextUtils.isEmpty(jsonObject.optString("data"))) {
                                    ToolUtils.toast("加入购物车成功");
                                } else {
                                    if (!TextUtils.isEmpty(jsonObject.optString("errdesc"))) {
                                        ToolUtils.toast(jsonObject.optString("errdesc"));
                                    } else {
                                        ToolUtils.toast("加入购物车失败");
                                    }
                                }
                            } catch (JSONException e) {
                                // A body that cannot be read or parsed shows no message. The lock
                                // is cleared here and again after the try block.
                                isJustBusy = false;
                            } catch (IOException e) {
                                isJustBusy = false;
                            }
                        }
                        // Runs at the end of every onResponse, so a reply of any kind unlocks the
                        // next request.
                        isJustBusy = false;
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A failed call shows no message; only the lock is released.
                        isJustBusy = false;
                    }
                });
            } else {
                // No request is made, so the lock is only cleared and the network-error toast is
                // the only feedback.
                ToolUtils.toastNetError();
                isJustBusy = false;
            }
        }
    }
}
