/*
 * Lets the user send a refund reason for one order, named by the id extra, through the refund
 * endpoint. The commit button sends only when both the id and the reason are non-empty. Any
 * received response, whether it parsed or not, ends with an UpdateOrderListEvent on the default
 * EventBus and closing the screen, and finish also hides the soft keyboard.
 */
package com.zallevan.zendevo.acitity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.netlib.HttpRequest;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.model.UpdateOrderListEvent;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//申请退款

public class ApplyRefundActivity extends BaseActivity{
    private Context context;
    public ImageView iv_back;
    public TextView tv_commit;
    public EditText et_reason;
    public TextView tv_title;
    /**
     * Order id from the id extra; a missing extra gives null, which the commit check treats like
     * an empty string.
     */
    private String mId ="";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout as the return-goods screen; only the title and the endpoint differ.
        setContentView(R.layout.applyrefundactivity);
        context = this;
        mId = getIntent().getStringExtra("id");
        tv_commit = (TextView) findViewById(R.id.tv_commit);
        tv_title  = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView)findViewById(R.id.iv_back);
        et_reason = (EditText)findViewById(R.id.et_reason);
        tv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no id or an empty reason the tap does nothing and shows no message.
                if(!TextUtils.isEmpty(mId) && !TextUtils.isEmpty(et_reason.getText())){
                    Call<ResponseBody> call = HttpRequest.getRetrofit().refund(ToolUtils.getUid(), ToolUtils.getToken(), mId,et_reason.getText().toString());
                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                            try {
                                // A null body, as on a non-2xx status, throws here and is caught,
                                // so the finally block still runs.
                                JSONObject jsonObject = new JSONObject(response.body().string().toString());
                                Log.v("zdx555","  55555 "+jsonObject.toString());
                                // A missing errno reads as an empty string and is treated as
                                // failure, which toasts errdesc even when that is empty.
                                if(jsonObject.optString("errno").equals("0")){
                                    ToolUtils.toast("提交成功");
                                } else{
                                    ToolUtils.toast(jsonObject.optString("errdesc"));
                                }
                            } catch (Exception   e) {
                                Log.v("zdx555","  eeeee "+e.toString());
                            }finally {
                                // Posted in finally so order-list subscribers hear about every
                                // received response, even one that could not be parsed.
                                EventBus.getDefault().post(new UpdateOrderListEvent());
                                finish();
                            }

                        }

                        // A transport failure posts no event and leaves the screen open.
                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {

                        }
                    });

                }
            }
        });
        tv_title.setText("申请退款");
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The keyboard is hidden after super.finish through iv_back's window token, so this needs the
     * views bound in onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        hideSoftInput();
    }
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(iv_back.getWindowToken(), 0);
    }
}
