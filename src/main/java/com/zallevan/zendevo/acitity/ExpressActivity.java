/*
 * Loads shipment tracking for the order id passed in the Intent and lists every tracking step.
 * initData sends the user's uid and token with the id through HttpRequest's Retrofit service. On
 * success the JSON data is parsed into ExpressModel: the tracking number and carrier fill the
 * header, and one ExpressItemView is added per step. ExpressItemView gives the first row a
 * different marker and colour from the rest.
 */
package com.zallevan.zendevo.acitity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.netlib.HttpRequest;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.model.ExpressModel;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExpressActivity extends BaseActivity {

    private TextView tv_title;
    private ImageView iv_back;
    private TextView tv_code;
    private TextView tv_name;
    private LinearLayout ll_express;
    private Context context;
    /**
     * Stays empty when the extra is missing, and the request is still sent with it.
     */
    private String id = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expressactivity);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("物流信息");
        tv_code = (TextView) findViewById(R.id.tv_code);
        tv_name = (TextView) findViewById(R.id.tv_name);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ll_express = (LinearLayout) findViewById(R.id.ll_express);
        context = this;
        if (getIntent() != null && getIntent().hasExtra("id")) {
            id = getIntent().getStringExtra("id");
        }
        initData();
    }

    private void initData() {
        // When offline, nothing is requested and the screen stays blank.
        if (ToolUtils.isNetworkConnected()) {
            HttpRequest.getRetrofit().getExpress(ToolUtils.getUid(), ToolUtils.getToken(), id).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response != null && response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string().toString());
                            Log.v("zdxexpress", "   物流信息  " + jsonObject.toString());
                            // optString turns both a numeric 0 and the text 0 into the string 0,
                            // so either form counts as success. Any other value shows errdesc as a
                            // toast.
                            if (jsonObject.optString("errno").equals("0")) {
                                ExpressModel expressModel = new ExpressModel(jsonObject.optJSONObject("data"));
                                if (expressModel != null) {
                                    tv_code.setText(expressModel.no);
                                    tv_name.setText(expressModel.company);
                                    if (expressModel.list != null) {
                                        // Rows are added in list order, so the first entry of the
                                        // server's list becomes the highlighted top row.
                                        for (int i = 0; i < expressModel.list.size(); i++) {
                                            String zone = expressModel.list.get(i).zone;
                                            String remark = expressModel.list.get(i).remark;
                                            // Each row shows zone, or remark when zone is null or
                                            // empty, plus datetime. The index i tells the row
                                            // whether it is the first.
                                            ll_express.addView(new ExpressItemView(context, i).setData(TextUtils.isEmpty(zone) ? remark : zone, expressModel.list.get(i).datetime));
                                        }
                                    }
                                }
                            } else {
                                ToolUtils.toast(jsonObject.optString("errdesc"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToolUtils.toast("获取数据失败");
                        } catch (IOException e) {
                            e.printStackTrace();
                            ToolUtils.toast("获取数据失败");
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        }
    }

    /**
     * Row for one tracking step. It inflates its layout into itself and chooses its style from its
     * position.
     */
    private class ExpressItemView extends LinearLayout {

        private TextView tv_title;
        private TextView tv_time;
        private RelativeLayout rl_top;
        private RelativeLayout rl_normal;

        public ExpressItemView(Context context, int position) {
            super(context);
            inflate(context, R.layout.expressitemview, this);
            tv_title = (TextView) findViewById(R.id.tv_title);
            tv_time = (TextView) findViewById(R.id.tv_time);
            rl_top = (RelativeLayout) findViewById(R.id.rl_top);
            rl_normal = (RelativeLayout) findViewById(R.id.rl_normal);
            // Only position 0 shows the top marker with main_color text. Later rows show the
            // normal marker with gray text, so the first step stands out.
            if (position > 0) {
                rl_normal.setVisibility(VISIBLE);
                rl_top.setVisibility(GONE);
                tv_title.setTextColor(getResources().getColor(R.color.gray_normal));
                tv_time.setTextColor(getResources().getColor(R.color.gray_normal));
            } else {
                rl_normal.setVisibility(GONE);
                rl_top.setVisibility(VISIBLE);
                tv_title.setTextColor(getResources().getColor(R.color.main_color));
                tv_time.setTextColor(getResources().getColor(R.color.main_color));
            }
        }

        /**
         * Returns this, so a row can be built and filled in one expression passed straight to
         * addView.
         */
        public ExpressItemView setData(String title, String time) {
            tv_title.setText(title);
            tv_time.setText(time);
            return this;
        }
    }
}
