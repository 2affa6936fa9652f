package com.zallevan.zendevo.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zendevo.zallevan.com.data.bean.UserInfo;
import zendevo.zallevan.com.data.utils.AppDelegate;
import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.data.utils.pref.ZendevoPreferences;
import zendevo.zallevan.com.netlib.HttpRequest;

import com.squareup.picasso.Picasso;
import com.zallevan.zendevo.R;
import com.zallevan.zendevo.acitity.DiscountActivity;
import com.zallevan.zendevo.acitity.LoginRegisterActivity;
import com.zallevan.zendevo.acitity.MessageCenterActivity;
import com.zallevan.zendevo.acitity.OrderListActivity;
import com.zallevan.zendevo.acitity.SettingsActivity;
import com.zallevan.zendevo.model.CheckLogin;
import com.zallevan.zendevo.model.MyFrontModel;
import com.zallevan.zendevo.model.UpdateMessageCount;
import com.zallevan.zendevo.model.UpdateUserView;
import com.zallevan.zendevo.model.WebviewDelegate;
import com.zallevan.zendevo.model.adapter.MyFrontsAdapter;
import com.zallevan.zendevo.widget.lrecycler.CustomLinearLayoutManager;
import com.zallevan.zendevo.widget.lrecycler.LRecyclerView;
import com.zallevan.zendevo.widget.lrecycler.LRecyclerViewAdapter;
import com.zallevan.zendevo.widget.lrecycler.interfaces.OnItemClickListener;
import com.zallevan.zendevo.widget.lrecycler.view.ArrowRefreshHeader;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the signed-in user's profile, unread message badge, order counts per status, and a grid of
 * shortcut entries. The header and badges switch between signed-in and guest layouts each time
 * updateUI runs.
 */
public class MeFragment extends Fragment implements View.OnClickListener
{
    private Context mContext;
    private ImageView iv_settings;
    private ImageView iv_user_icon;
    private ImageView iv_messages;
    private TextView tv_login;
    private TextView tv_nick;

    private TextView tv_jifen;
    private TextView tv_message_count;

    private TextView tv_chongzhi;
    private TextView tv_coupon;
    private TextView tv_hongbao;
    private RelativeLayout rl_message;
    private LinearLayout ll_jifen;
    private LinearLayout ll_chongzhi;
    private LinearLayout ll_coupon;
    private LinearLayout ll_hongbao;

    private RelativeLayout rl_all_order;
    private RelativeLayout rl_wait_for_pay;
    private TextView tv_wait_for_pay_count;
    private RelativeLayout rl_wait_for_send;
    private TextView tv_wait_for_send_count;
    private RelativeLayout rl_wait_for_receive;
    private TextView tv_wait_for_receive_count;

    private RelativeLayout rl_wait_for_pinglun;
    private TextView tv_wait_for_pinglun_count;
    private RelativeLayout rl_wait_for_tuihuo;
    private TextView tv_wait_for_tuihuo_count;

    private LRecyclerView recyclerView;
    private TextView tv_token;
    /**
     * Cached result of CheckLogin.hasLogin(), refreshed only inside updateUI, so it can lag behind
     * the real state until the next refresh.
     */
    private boolean hasLogin = false;
    private UserInfo userInfo;
    private ZendevoPreferences zendevoPreferences;
    private MyHandler myHandler;
    private CustomLinearLayoutManager gridLayoutManager;
    private LRecyclerViewAdapter mLRecyclerViewAdapter = null;
    private MyFrontsAdapter myFrontsAdapter = null;
    private ArrowRefreshHeader arrowRefreshHeader;
    /**
     * Backing list handed to the grid adapter. It is cleared and refilled on every load, with the
     * server entries first and the four local entries last.
     */
    private List<MyFrontModel> myFrontModelList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Captured once and used for the Intents in onClick, while other calls re-read
        // getContext() at the moment they run.
        mContext = getContext();
        zendevoPreferences = new ZendevoPreferences(AppDelegate.getAppContext());
        // Created on the main thread, so messages posted from onActivityResult run updateUI on the
        // UI thread.
        myHandler = new MyHandler();
        // Registration lets updateUserInfo receive UpdateUserView events posted elsewhere in the
        // app.
        EventBus.getDefault().register(this);
    }

    /**
     * Counts are re-fetched on every resume so badges reflect changes made in screens opened from
     * here, such as paying or reading messages.
     */
    @Override
    public void onResume() {
        super.onResume();
        getMessageCount();
        getOrderTypeCount();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // mRootView must be set before initView, because initView does nothing while it is null.
        mRootView = inflater.inflate(R.layout.fragment_me_layout, container, false);
        initView();
        // The shortcut grid is fetched only when the view is created, not on resume. It always
        // ends with the four local entries, even when offline or when the request fails.
        getMyFronts();
        return mRootView;
    }

    private View mRootView;

    /**
     * Binds every widget and then calls initFrontAdapter and updateUI. Both need the bound views,
     * so the listener and adapter setup must stay after the findViewById calls.
     */
    private void initView()
    {
        if (null != mRootView)
        {
            iv_settings = (ImageView) mRootView.findViewById(R.id.iv_settings);
            iv_user_icon = (ImageView) mRootView.findViewById(R.id.iv_user_icon);
            iv_messages = (ImageView) mRootView.findViewById(R.id.iv_messages);
            tv_login = (TextView) mRootView.findViewById(R.id.tv_login);
            tv_nick = (TextView) mRootView.findViewById(R.id.tv_nick);
            tv_message_count = (TextView) mRootView.findViewById(R.id.tv_message_count);
            tv_jifen = (TextView) mRootView.findViewById(R.id.tv_jifen);
            tv_chongzhi = (TextView) mRootView.findViewById(R.id.tv_chongzhi);
            tv_coupon = (TextView) mRootView.findViewById(R.id.tv_coupon);
            tv_hongbao = (TextView) mRootView.findViewById(R.id.tv_hongbao);
            rl_message = (RelativeLayout) mRootView.findViewById(R.id.rl_message);
            ll_jifen = (LinearLayout) mRootView.findViewById(R.id.ll_jifen);
            ll_chongzhi = (LinearLayout) mRootView.findViewById(R.id.ll_chongzhi);
            ll_coupon = (LinearLayout) mRootView.findViewById(R.id.ll_coupon);
            ll_hongbao = (LinearLayout) mRootView.findViewById(R.id.ll_hongbao);
            rl_all_order = (RelativeLayout) mRootView.findViewById(R.id.rl_all_order);
            rl_wait_for_pay = (RelativeLayout) mRootView.findViewById(R.id.rl_wait_for_pay);
            tv_wait_for_pay_count = (TextView) mRootView.findViewById(R.id.tv_wait_for_pay_count);
            rl_wait_for_send = (RelativeLayout) mRootView.findViewById(R.id.rl_wait_for_send);
            tv_wait_for_send_count = (TextView) mRootView.findViewById(R.id.tv_wait_for_send_count);
            rl_wait_for_receive = (RelativeLayout) mRootView.findViewById(R.id.rl_wait_for_receive);
            tv_wait_for_receive_count = (TextView) mRootView.findViewById(R.id.tv_wait_for_receive_count);
            rl_wait_for_pinglun = (RelativeLayout) mRootView.findViewById(R.id.rl_wait_for_pinglun);
            tv_wait_for_pinglun_count = (TextView) mRootView.findViewById(R.id.tv_wait_for_pinglun_count);
            rl_wait_for_tuihuo = (RelativeLayout) mRootView.findViewById(R.id.rl_wait_for_tuihuo);
            tv_wait_for_tuihuo_count = (TextView) mRootView.findViewById(R.id.tv_wait_for_tuihuo_count);
            recyclerView = (LRecyclerView) mRootView.findViewById(R.id.recyclerView);
            tv_token = (TextView) mRootView.findViewById(R.id.tv_token);
            initFrontAdapter();
            updateUI();
            tv_login.setOnClickListener(this);
            iv_settings.setOnClickListener(this);
            rl_message.setOnClickListener(this);
            rl_all_order.setOnClickListener(this);
            rl_wait_for_pay.setOnClickListener(this);
            rl_wait_for_send.setOnClickListener(this);
            rl_wait_for_receive.setOnClickListener(this);
            rl_wait_for_pinglun.setOnClickListener(this);
            rl_wait_for_tuihuo.setOnClickListener(this);
            iv_user_icon.setOnClickListener(this);
            ll_jifen.setOnClickListener(this);
            ll_chongzhi.setOnClickListener(this);
            ll_coupon.setOnClickListener(this);
            ll_hongbao.setOnClickListener(this);
        }
    }

    private void initFrontAdapter() {
        // Four columns per row, and scrolling is off so the grid does not scroll on its own inside
        // this screen.
        gridLayoutManager = new CustomLinearLayoutManager(getContext(), 4);
        gridLayoutManager.setScrollEnabled(false);
        recyclerView.setLayoutManager(gridLayoutManager);
        myFrontsAdapter = new MyFrontsAdapter(getContext());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(myFrontsAdapter);
        recyclerView.setAdapter(mLRecyclerViewAdapter);
        // Pull-to-refresh and load-more are both disabled. The header is still attached because
        // the list view expects one, and its visibility callback is intentionally empty.
        recyclerView.setPullRefreshEnabled(false);
        arrowRefreshHeader = new ArrowRefreshHeader(getContext(), new ArrowRefreshHeader.onLoadingVisible() {
            @Override
            public void onVisibility(int visibility) {

            }
        });
        // A remote entry opens its link. A local entry, or a remote entry with an empty link,
        // falls back to localLink. If both are empty, the click does nothing.
        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is used directly as an index into the adapter's data list.
                MyFrontModel myFrontModel = myFrontsAdapter.getDataList().get(position);
                if (myFrontModel != null) {
                    if (!myFrontModel.isLocal && !TextUtils.isEmpty(myFrontModel.link)) {
                        WebviewDelegate.startWebViewActivty(getContext(), myFrontModel.link, null);
                    } else if (!TextUtils.isEmpty(myFrontModel.localLink)) {
                        WebviewDelegate.startWebViewActivty(getContext(), myFrontModel.localLink, null);
                    }
                }
            }
        });
        recyclerView.setRefreshHeader(arrowRefreshHeader);
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setAdapter(mLRecyclerViewAdapter);
    }

    /**
     * Recomputes the login flag and user info from preferences on every call, so it is the single
     * place to refresh the header after login or logout.
     */
    private void updateUI()
    {
        userInfo = ToolUtils.getUserInfo(zendevoPreferences);
        if (CheckLogin.hasLogin())
        {
            hasLogin = true;
        } else
        {
            hasLogin = false;
        }
        // The token text is refreshed in both signed-in and guest states.
        tv_token.setText(ToolUtils.getToken());
        if (hasLogin)
        {
            iv_settings.setVisibility(View.VISIBLE);
            rl_message.setVisibility(View.VISIBLE);
            tv_nick.setVisibility(View.VISIBLE);
            tv_login.setVisibility(View.GONE);
            // When signed in but no stored UserInfo exists, the avatar and nickname views keep
            // whatever they last showed.
            if (userInfo != null)
            {
                if (!TextUtils.isEmpty(userInfo.avatar))
                {
                    Picasso.with(getContext()).load(userInfo.avatar).into(iv_user_icon);
                } else
                {
                    iv_user_icon.setImageResource(R.drawable.common_img_default);
                }

                // The display name falls back from nickname to phone number, then to a fixed
                // placeholder string.
                if (!TextUtils.isEmpty(userInfo.nickname))
                {
                    tv_nick.setText(userInfo.nickname);
                }
                else
                {
                    if(!TextUtils.isEmpty(userInfo.telphone)) {
                        tv_nick.setText(userInfo.telphone);
                    }
                    else
                    {
                        tv_nick.setText("您还没有设置昵称");
                    }
                }
            }
        }
        else
        {
            // The guest layout hides settings, messages and the nickname, and shows only the login
            // entry with the default avatar.
            iv_user_icon.setImageResource(R.drawable.common_img_default);
            iv_settings.setVisibility(View.GONE);
            rl_message.setVisibility(View.GONE);
            tv_login.setVisibility(View.VISIBLE);
            tv_nick.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_login:
                Intent intentLogin = new Intent(mContext, LoginRegisterActivity.class);
                // Request code 0. onActivityResult ignores the request code and checks only the
                // result codes LOGIN_SUCCESS and QUIT_SUCCESS.
                intentLogin.putExtra("login_tag", LoginRegisterActivity.CODE_ACCOUNT_LOGIN);
                startActivityForResult(intentLogin, 0);
                break;
            case R.id.iv_settings:
                startActivity(new Intent(mContext, SettingsActivity.class));
                break;
            case R.id.rl_message:
                startActivity(new Intent(mContext, MessageCenterActivity.class));
                break;
            // Tapping the avatar opens login only for guests. For signed-in users it does nothing.
            case R.id.iv_user_icon:
                if(!CheckLogin.hasLogin()) {
                    Intent intentRegister = new Intent(mContext, LoginRegisterActivity.class);
                    intentRegister.putExtra("login_tag", LoginRegisterActivity.CODE_ACCOUNT_LOGIN);
                    startActivityForResult(intentRegister, 0);
                }
                break;
            case R.id.ll_jifen:
                WebviewDelegate.startWebViewActivty(getContext(), "https://mall.example/wx.php/About/programing",null);
                break;
            case R.id.ll_chongzhi:
                WebviewDelegate.startWebViewActivty(getContext(), "https://mall.example/wx.php/About/programing",null);
                break;
            case R.id.ll_coupon:
                // Guests are sent to login with the "intercept" flag, started without a result.
                // updateUI then relies on the UpdateUserView event or on the next view creation.
                if (!CheckLogin.hasLogin())
                {
                    Intent guestLogin = new Intent(mContext, LoginRegisterActivity.class);
                    guestLogin.putExtra("intercept", true);
                    startActivity(guestLogin);
                    break;
                }
                startActivity(new Intent(mContext, DiscountActivity.class));
                break;
            case R.id.ll_hongbao:
                WebviewDelegate.startWebViewActivty(getContext(), "https://mall.example/wx.php/About/programing",null);
                break;
            case R.id.rl_all_order:
                Intent allOrder = new Intent(getContext(), OrderListActivity.class);
                // The "type" extra is a string from "0" to "5", one per order row in the order of
                // the rows below. The same five status rows are filled from data indexes 0 to 4 in
                // getOrderTypeCount.
                allOrder.putExtra("type", "0");
                startActivity(allOrder);
                break;
            case R.id.rl_wait_for_pay:
                Intent waitPayOrder = new Intent(getContext(), OrderListActivity.class);
                waitPayOrder.putExtra("type", "1");
                startActivity(waitPayOrder);
                break;
            case R.id.rl_wait_for_send:
                Intent waitSendOrder = new Intent(getContext(), OrderListActivity.class);
                waitSendOrder.putExtra("type", "2");
                startActivity(waitSendOrder);
                break;
            case R.id.rl_wait_for_receive:
                Intent waitreceiveOrder = new Intent(getContext(), OrderListActivity.class);
                waitreceiveOrder.putExtra("type", "3");
                startActivity(waitreceiveOrder);
                break;
            case R.id.rl_wait_for_pinglun:
                Intent waitPinglunOrder = new Intent(getContext(), OrderListActivity.class);
                waitPinglunOrder.putExtra("type", "4");
                startActivity(waitPinglunOrder);
                break;
            case R.id.rl_wait_for_tuihuo:
                Intent waittuihuoOrder = new Intent(getContext(), OrderListActivity.class);
                waittuihuoOrder.putExtra("type", "5");
                startActivity(waittuihuoOrder);
                break;
            default:
                break;
        }
    }

    private List<MyFrontModel> getLocalFront() {
        List<MyFrontModel> locaList = new ArrayList<>();
        MyFrontModel shoucang = new MyFrontModel();
        shoucang.name = "收藏夹";
        shoucang.isLocal = true;
        shoucang.localSourceId = R.drawable.shoucangjia;
        shoucang.localLink = "zendevo://localcollect";
        locaList.add(shoucang);
        MyFrontModel shouhuodizhi = new MyFrontModel();
        shouhuodizhi.name = "收货地址";
        shouhuodizhi.isLocal = true;
        shouhuodizhi.localLink = "zendevo://localaddress";
        shouhuodizhi.localSourceId = R.drawable.shouhuodizhi;
        locaList.add(shouhuodizhi);
        MyFrontModel lianxikefu = new MyFrontModel();
        lianxikefu.name = "联系客服";
        lianxikefu.isLocal = true;
        lianxikefu.localLink = "zendevo://localservice";
        lianxikefu.localSourceId = R.drawable.lianxikefu;
        locaList.add(lianxikefu);
        MyFrontModel guanyuwomen = new MyFrontModel();
        guanyuwomen.name = "关于我们";
        guanyuwomen.isLocal = true;
        guanyuwomen.localLink = "zendevo://localaboutus";
        guanyuwomen.localSourceId = R.drawable.guanyuwomen;
        locaList.add(guanyuwomen);
        return locaList;
    }

    public void getMyFronts() {
        if (ToolUtils.isNetworkConnected()) {
            HttpRequest.getRetrofit().getMeFronts().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Cleared before parsing, so a failed parse still leaves only the local
                    // entries once the finally block runs.
                    myFrontModelList.clear();
                    try {
                        if (response != null && response.body() != null) {
                            JSONObject jsonObject = new JSONObject(response.body().string().toString());
                            Log.v("zdxfront", "   front--------->  " + jsonObject.toString());
                            // The server signals success with errno "0". Any other value keeps the
                            // server part of the list empty.
                            if ("0".equals(jsonObject.optString("errno"))) {
                                JSONArray data = jsonObject.optJSONArray("data");
                                if (data != null && data.length() > 0) {
                                    for (int i = 0; i < data.length(); i++) {
                                        myFrontModelList.add(new MyFrontModel(data.optJSONObject(i)));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // local entries are always appended after the server ones
                        myFrontModelList.addAll(getLocalFront());
                        myFrontsAdapter.setDataList(myFrontModelList);
                        // Passes the item count to the list view so it can finish its refresh
                        // state.
                        recyclerView.refreshComplete(myFrontModelList.size());
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    myFrontModelList.clear();
                    myFrontModelList.addAll(getLocalFront());
                    myFrontsAdapter.setDataList(myFrontModelList);
                    recyclerView.refreshComplete(myFrontModelList.size());
                    mLRecyclerViewAdapter.notifyDataSetChanged();
                }
            });
        }
        else
        {
            myFrontModelList.clear();
            myFrontModelList.addAll(getLocalFront());
            myFrontsAdapter.setDataList(myFrontModelList);
            recyclerView.refreshComplete(myFrontModelList.size());
            mLRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    public void getOrderTypeCount()
    {
        if(ToolUtils.isNetworkConnected()) {
            HttpRequest.getRetrofit().orderTypeCount(ToolUtils.getToken(), ToolUtils.getUid()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // A missing response body leaves the badges unchanged.
                    if (null == response || null == response.body()) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string().toString());
                        Log.v("zdxordercount", "  zdxordercount-> " + jsonObject.toString());
                        if ("0".equals(jsonObject.optString("errno"))) {
                            JSONArray data = jsonObject.optJSONArray("data");
                            List<String> countArray = new ArrayList<>();
                            // Fewer than five values are treated as no data, and every badge keeps
                            // its previous state. Extra values beyond five are collected but
                            // ignored.
                            if(data != null && data.length() >= 5 ) {
                                for (int i = 0; i < data.length(); i++) {
                                    countArray.add(data.optString(i));
                                }
                            }
                            if(countArray.size() >= 5) {
                                // Each badge is hidden for 0 or less, shows the number up to 99,
                                // and shows "99+" from 100. For example, 7 shows "7" and 150 shows
                                // "99+". A value that is not an integer throws, and the catch
                                // leaves the remaining badges unchanged.
                                int wait_for_pay_count = Integer.parseInt(countArray.get(0));
                                if (wait_for_pay_count <= 0) {
                                    tv_wait_for_pay_count.setVisibility(View.GONE);
                                } else {
                                    if (wait_for_pay_count < 100) {
                                        tv_wait_for_pay_count.setVisibility(View.VISIBLE);
                                        tv_wait_for_pay_count.setText(wait_for_pay_count + "");
                                    } else {
                                        tv_wait_for_pay_count.setVisibility(View.VISIBLE);
                                        tv_wait_for_pay_count.setText("99+");
                                    }
                                }
                                int wait_for_send_count = Integer.parseInt(countArray.get(1));
                                if (wait_for_send_count <= 0) {
                                    tv_wait_for_send_count.setVisibility(View.GONE);
                                } else {
                                    if (wait_for_send_count < 100) {
                                        tv_wait_for_send_count.setVisibility(View.VISIBLE);
                                        tv_wait_for_send_count.setText(wait_for_send_count + "");
                                    } else {
                                        tv_wait_for_send_count.setVisibility(View.VISIBLE);
                                        tv_wait_for_send_count.setText("99+");
                                    }
                                }
                                int wait_for_receive_count = Integer.parseInt(countArray.get(2));
                                if (wait_for_receive_count <= 0) {
                                    tv_wait_for_receive_count.setVisibility(View.GONE);
                                } else {
                                    if (wait_for_receive_count < 100) {
                                        tv_wait_for_receive_count.setVisibility(View.VISIBLE);
                                        tv_wait_for_receive_count.setText(wait_for_receive_count + "");
                                    } else {
                                        tv_wait_for_receive_count.setVisibility(View.VISIBLE);
                                        tv_wait_for_receive_count.setText("99+");
                                    }
                                }
                                int wait_for_pinglun_count = Integer.parseInt(countArray.get(3));
                                if (wait_for_pinglun_count <= 0) {
                                    tv_wait_for_pinglun_count.setVisibility(View.GONE);
                                } else {
                                    if (wait_for_pinglun_count < 100) {
                                        tv_wait_for_pinglun_count.setVisibility(View.VISIBLE);
                                        tv_wait_for_pinglun_count.setText(wait_for_pinglun_count + "");
                                    } else {
                                        tv_wait_for_pinglun_count.setVisibility(View.VISIBLE);
                                        tv_wait_for_pinglun_count.setText("99+");
                                    }
                                }
                                int wait_for_tuihuo_count = Integer.parseInt(countArray.get(4));
                                if (wait_for_tuihuo_count <= 0) {
                                    tv_wait_for_tuihuo_count.setVisibility(View.GONE);
                                } else {
                                    if (wait_for_tuihuo_count < 100) {
                                        tv_wait_for_tuihuo_count.setVisibility(View.VISIBLE);
                                        tv_wait_for_tuihuo_count.setText(wait_for_tuihuo_count + "");
                                    } else {
                                        tv_wait_for_tuihuo_count.setVisibility(View.VISIBLE);
                                        tv_wait_for_tuihuo_count.setText("99+");
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        }
    }

    /**
     * Fetches user info and only logs it. Nothing in the UI is updated from this response.
     */
    public void getHaveInfo() {
        if(ToolUtils.isNetworkConnected()) {
            HttpRequest.getRetrofit().getHaveInfo(ToolUtils.getToken(), ToolUtils.getUid()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (null == response || null == response.body()) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string().toString());
                        Log.v("zdxinfo", "      info ->   " + jsonObject.toString());
                    } catch (Exception e) {
                        e.toString();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        }
    }

    public void getMessageCount()
    {
        // Runs on every resume, even for guests, before the signed-in check below.
        getHaveInfo();
        // The unread count is requested only when online and signed in. Otherwise the badge keeps
        // its last state.
        if(ToolUtils.isNetworkConnected() && CheckLogin.hasLogin()) {
            HttpRequest.getRetrofit().getNotReadCount(ToolUtils.getToken(), ToolUtils.getUid()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (null == response) {
                        return;
                    }
                    try {
                        if (response.body() != null) {
                            JSONObject jsonObject = new JSONObject(response.body().string().toString());
                            Log.v("zdxmessage", "     message count ->  " + jsonObject.toString());
                            if ("0".equals(jsonObject.optString("errno"))) {
                                // A non-numeric data value throws and is caught, so no event is
                                // posted and the badge is unchanged.
                                if (!TextUtils.isEmpty(jsonObject.optString("data"))) {
                                    int count = Integer.parseInt(jsonObject.optString("data"));
                                    if (count > 0) {
                                        tv_message_count.setVisibility(View.VISIBLE);
                                        if (count > 99) {
                                            tv_message_count.setText("99+");
                                        } else {
                                            tv_message_count.setText("" + count);
                                        }
                                    } else {
                                        // Zero or negative counts are reported as 0 to subscribers
                                        // while the badge is hidden.
                                        count = 0;
                                        tv_message_count.setVisibility(View.GONE);
                                    }
                                    // The count is broadcast so other screens can mirror the same
                                    // badge. It is posted only when the server returned a
                                    // non-empty data value.
                                    UpdateMessageCount messageCount = new UpdateMessageCount();
                                    messageCount.count = count;
                                    EventBus.getDefault().post(messageCount);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        }
    }

    /**
     * Delivered on the main thread because updateUI touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUserInfo(UpdateUserView updateUserView)
    {
        if (updateUserView != null)
        {
            updateUI();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only LOGIN_SUCCESS and QUIT_SUCCESS from the started activity trigger a refresh. Any
        // other result leaves the header as it was.
        if (resultCode == LoginRegisterActivity.LOGIN_SUCCESS || resultCode == LoginRegisterActivity.QUIT_SUCCESS)
        {
            // The refresh is routed through the handler instead of calling updateUI directly, so
            // it runs as a separate message on the main looper.
            myHandler.sendEmptyMessage(100);
        }
    }

    class MyHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // Message 100 is the only code this handler acts on. It is posted from
                // onActivityResult.
                case 100:
                    updateUI();
                    break;
                default:
                    break;
            }
        }
    }
}
