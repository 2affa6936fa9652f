/*
 * Lets the user send a reason for returning the goods of one order, named by the id extra, through
 * the refundGood endpoint. The commit button sends only when both the id and the reason are
 * non-empty. Any received response, whether it parsed or not, ends with an UpdateOrderListEvent on
 * the default EventBus and closing the screen, and finish also hides the soft keyboard.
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

//申请退货
public class ApplyReGoodsActivity extends BaseActivity {
    private Context context;
    public ImageView iv_back;
    public TextView tv_commit;
    public EditText et_reason;
    public TextView tv_title;
    /**
     * Order id from the id extra; getStringExtra returns null when it is absent, which the empty
     * check on commit treats like an empty string.
     */
    private String mId ="";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares its layout with the refund screen; only the title and the endpoint differ.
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
                // With either value empty the tap does nothing and shows no message.
                if(!TextUtils.isEmpty(mId) && !TextUtils.isEmpty(et_reason.getText())){
                    Call<ResponseBody> call = HttpRequest.getRetrofit().refundGood(ToolUtils.getUid(), ToolUtils.getToken(), mId,et_reason.getText().toString());
                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                // A null body throws here and lands in the catch, so the event and
                                // finish in the finally block still run.
                                JSONObject jsonObject = new JSONObject(response.body().string().toString());
                                Log.v("zdx555","  55555 "+jsonObject.toString());
                                // optString returns an empty string for a missing errno, so an
                                // absent errno counts as failure and shows errdesc, which may
                                // itself be empty.
                                if(jsonObject.optString("errno").equals("0")){
                                    ToolUtils.toast("提交成功");
                                } else{
                                    ToolUtils.toast(jsonObject.optString("errdesc"));
                                }
                            } catch (Exception   e) {
                                Log.v("zdx555","  eeeee "+e.toString());
                            }finally {
                                // Posted in finally so subscribers get UpdateOrderListEvent after
                                // every received response, even one that failed to parse.
                                EventBus.getDefault().post(new UpdateOrderListEvent());
                                finish();
                            }

                        }

                        // A transport failure posts no event and keeps the screen open.
                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {

                        }
                    });

                }
            }
        });
        tv_title.setText("申请退货");
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The keyboard is hidden after super.finish using iv_back's window token, so this relies on
     * onCreate having bound iv_back.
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
