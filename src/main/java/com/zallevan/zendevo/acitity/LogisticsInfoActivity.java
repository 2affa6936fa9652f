/*
 * Posts a review of one item of an order. The whole-number rating and the typed text are sent as
 * multipart form fields, together with the user's token, the uid and the order_id and object_id
 * extras. On errno "0" it posts UpdateOrderListEvent so order lists can refresh, sets result code
 * 97 and closes. Any other outcome shows a toast and keeps the screen open for another try.
 */
package com.zallevan.zendevo.acitity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.netlib.HttpRequest;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.model.UpdateOrderListEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 描述：撰写评论。订单里的一件商品（"order_id"、"object_id"）打分并写评价，
 * 提交到Evaluate/create_to_order；成功后返回97，CommentMainActivity据此关闭，网页据此得知评论成功
 */
public class LogisticsInfoActivity extends BaseActivity {

    private Context context;
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_commit;
    private RatingBar ratingbar;
    private EditText et_content;
    private String order_id = "";
    private String object_id = "";
    /**
     * True while the review request is in flight; commit ignores taps until onResponse or
     * onFailure clears it.
     */
    private boolean isBusy = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logisticsinfoactivity);
        context = this;
        // Both ids are read once from the starting intent and sent unchanged with the review.
        order_id = getIntent().getStringExtra("order_id");
        object_id = getIntent().getStringExtra("object_id");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_commit = (TextView) findViewById(R.id.tv_commit);
        ratingbar = (RatingBar) findViewById(R.id.ratingbar);
        et_content = (EditText) findViewById(R.id.et_content);
        tv_title.setText("发表评论");
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
    }

    private void commit() {
        // The checks run in this order: pending request, empty text, then network. So an empty
        // review is reported even when offline.
        if (isBusy) {
            return;
        }
        String content = et_content.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToolUtils.toast("请填写评论内容");
            return;
        }
        if (!ToolUtils.isNetworkConnected()) {
            ToolUtils.toastNetError();
            return;
        }
        List<MultipartBody.Part> parts = new ArrayList<>();
        parts.add(MultipartBody.Part.createFormData("token", ToolUtils.getToken()));
        parts.add(MultipartBody.Part.createFormData("uid", ToolUtils.getUid()));
        parts.add(MultipartBody.Part.createFormData("order_id", order_id));
        parts.add(MultipartBody.Part.createFormData("object_id", object_id));
        // The rating is cut to a whole number, not rounded: a rating of 3.5 is sent as "3".
        parts.add(MultipartBody.Part.createFormData("score", String.valueOf((int) ratingbar.getRating())));
        parts.add(MultipartBody.Part.createFormData("content", content));
        // Set only after every check has passed, so a rejected tap never leaves the flag stuck.
        isBusy = true;
        HttpRequest.getRetrofit().setEvaluate(parts).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                isBusy = false;
                // An empty reply just ends the wait, with no message.
                if (response == null || response.body() == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    if (jsonObject.optString("errno").equals("0")) {
                        ToolUtils.toast("评论成功");
                        EventBus.getDefault().post(new UpdateOrderListEvent());
                        // 97 is the code WebViewActivity turns into "1" for its page under request
                        // 112.
                        setResult(97);
                        finish();
                    } else {
                        // A non-zero errno shows the server's errdesc, which may be empty.
                        ToolUtils.toast(jsonObject.optString("errdesc"));
                    }
                } catch (JSONException | IOException e) {
                    // Unreadable or non-JSON bodies fall back to the generic failure text.
                    ToolUtils.toast("评论失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                isBusy = false;
                ToolUtils.toast("评论失败");
            }
        });
    }
}
