/*
 * Collects the courier and tracking number for returning an order and submits them to the server.
 * The order id comes in as the "id" extra. The courier is picked in ComListActivity and comes back
 * through onActivityResult into expressComModel. The commit button runs updateExpressData, which
 * checks its inputs and then calls updateRefundInfo. On success the screen sets result 98, posts
 * UpdateOrderListEvent and finishes, and finish always hides the soft keyboard.
 */
package com.zallevan.zendevo.acitity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zendevo.zallevan.com.data.bean.UserInfo;
import zendevo.zallevan.com.data.utils.AppDelegate;
import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.data.utils.pref.ZendevoPreferences;
import zendevo.zallevan.com.netlib.HttpRequest;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.model.ExpressComModel;
import com.zallevan.zendevo.model.UpdateOrderListEvent;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 描述：退货填写物流信息
 */

public class SetRecieverInfoActivity extends BaseActivity {

    private Context context;
    public TextView tv_commit;
    public TextView tv_title;
    public TextView tv_com;
    public ImageView iv_back;
    public EditText et_express_code;
    public EditText et_remark;
    public RelativeLayout rl_com;
    /**
     * Starts empty, but becomes null if the launching intent has no "id" extra; updateExpressData
     * refuses to submit in either case because it uses TextUtils.isEmpty.
     */
    private String mId = "";

    private UserInfo userInfo;
    private ZendevoPreferences zendevoPreferences;
    /**
     * Stays null until a courier is returned from ComListActivity; its id is what gets submitted,
     * and its com text is what tv_com shows.
     */
    private ExpressComModel expressComModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setrecieverinfoactivity);
        context = this;
        mId = getIntent().getStringExtra("id");
        tv_commit = (TextView) findViewById(R.id.tv_commit);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_com = (TextView) findViewById(R.id.tv_com);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_express_code = (EditText) findViewById(R.id.et_express_code);
        et_remark = (EditText) findViewById(R.id.et_remark);
        rl_com = (RelativeLayout) findViewById(R.id.rl_com);
        tv_title.setText("填写退货信息");

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateExpressData();
            }
        });

        rl_com.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ToolUtils.isNetworkConnected()) {
                    Intent intent = new Intent(context, ComListActivity.class);
                    // Request code 0 is the only one onActivityResult accepts.
                    startActivityForResult(intent, 0);
                } else {
                    ToolUtils.toastNetError();
                }
            }
        });

        //获得保存用户信息的对象
        zendevoPreferences = new ZendevoPreferences(AppDelegate.getAppContext());
        // If the stored user info is not valid JSON, userInfo stays null, and updateExpressData
        // then sends an empty uid and the token from preferences.
        try {
            userInfo = new UserInfo(new JSONObject(zendevoPreferences.getUserInfo().toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picker must return result code 0, the value of Activity.RESULT_CANCELED, together
        // with the "express_id" extra.
        if (requestCode == 0 && resultCode == 0) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                ExpressComModel tempModel = (ExpressComModel) bundle.getSerializable("express_id");

                if (tempModel != null) {
                    tv_com.setText(tempModel.com);
                }
                // Assigned even when the extra is null, so a result without a courier resets the
                // choice and submission is refused until one is picked again.
                this.expressComModel = tempModel;
            }
        }
    }

    /**
     * 更新退货物流信息
     */
    private void updateExpressData() {
        // Checks run in order: network, courier, tracking number, order id. The first one that
        // fails shows a toast and returns before any request is made.
        if (ToolUtils.isNetworkConnected()) {
            if (expressComModel == null) {
                ToolUtils.toast("请选择物流公司");
                return;
            }

            if (TextUtils.isEmpty(et_express_code.getText().toString())) {
                ToolUtils.toast("您还未填写快递单号");
                return;
            }

            if (TextUtils.isEmpty(mId)) {
                ToolUtils.toast("订单id为空，请返回上级页面重试");
                return;
            }

            String uid = "";
            if (userInfo != null) {
                uid = userInfo.uid;
            }
            // Falls back to the token kept in preferences when no user info could be parsed.
            String token = userInfo != null ? userInfo.token : zendevoPreferences.getToken();
            // Arguments in order are uid, token, order id, remark (may be empty), courier id and
            // tracking number.
            HttpRequest.getRetrofit().updateRefundInfo(uid, token, mId, et_remark.getText().toString()
                    , expressComModel.id, et_express_code.getText().toString()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string().toString());

                        // optString returns an empty string when "errno" is missing, so a reply
                        // without it is treated as a failure.
                        if (jsonObject.optString("errno").equals("0")) {
                            ToolUtils.toast("信息提交成功");
                            // Result code 98 tells the caller the return was submitted, and the
                            // event lets order-list subscribers reload.
                            SetRecieverInfoActivity.this.setResult(98);
                            EventBus.getDefault().post(new UpdateOrderListEvent());
                            finish();
                        } else {
                            // A failure reply with an empty errdesc shows nothing; the catch
                            // below shows the failure for an unreadable reply.
                            if (!TextUtils.isEmpty(jsonObject.optString("errdesc"))) {
                                ToolUtils.toast(jsonObject.optString("errdesc"));
                            }
                        }

                    } catch (Exception e) {
                        ToolUtils.toast("信息提交失败");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Reached only on transport failure; server-side errors go through onResponse.
                    ToolUtils.toast("信息提交失败");
                }
            });
        } else {
            ToolUtils.toastNetError();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish and uses iv_back's window token, so it applies to every exit
        // path, including a successful submit.
        hideSoftInput();
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //隐藏软键盘
        imm.hideSoftInputFromWindow(iv_back.getWindowToken(), 0);
    }
}
