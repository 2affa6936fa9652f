/*
 * Runs password recovery in two stages on one screen. getCode asks the server to send a code to
 * the typed phone. verifyCode checks the phone and code together; on success it stores the phone
 * in verifiedPhone and swaps the ll_verify panel for ll_new_password. submitPassword then sends
 * that phone with the new password and closes the screen. All three requests share the isRequest
 * flag, so only one is in flight at a time, and all three answer through ReplyCallback, which
 * clears the flag and chooses between onSuccess and a toast.
 */
package com.zallevan.zendevo.acitity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zendevo.zallevan.com.data.utils.CountDownTimerUtils;
import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.netlib.HttpRequest;

import com.zallevan.zendevo.R;

import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 找回密码：手机号收验证码，校验通过后设置新密码
 */
public class FindBackPasswordActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private LinearLayout ll_verify;
    private LinearLayout ll_new_password;
    private EditText et_phone;
    private EditText et_code;
    private TextView tv_get_code;
    private TextView tv_next;
    private EditText et_new_password;
    private EditText et_new_password_confirm;
    private TextView tv_submit;

    /**
     * Built with 60000 and 1000 on the get-code text. It is started only after the server accepts
     * a code request, not when the button is tapped.
     */
    private CountDownTimerUtils countDownTimerUtils;
    /**
     * 校验通过的手机号，设置新密码时提交
     */
    private String verifiedPhone = "";
    /**
     * Set just before any of the three requests is enqueued and cleared first thing in both
     * ReplyCallback methods. A tap while it is true returns silently: a second get-code tap before
     * the first reply arrives sends nothing.
     */
    private boolean isRequest = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.findbackpassword_activity);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        ll_verify = (LinearLayout) findViewById(R.id.ll_verify);
        ll_new_password = (LinearLayout) findViewById(R.id.ll_new_password);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_get_code = (TextView) findViewById(R.id.tv_get_code);
        tv_next = (TextView) findViewById(R.id.tv_next);
        et_new_password = (EditText) findViewById(R.id.et_new_password);
        et_new_password_confirm = (EditText) findViewById(R.id.et_new_password_confirm);
        tv_submit = (TextView) findViewById(R.id.tv_submit);

        iv_back.setOnClickListener(this);
        tv_get_code.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        tv_submit.setOnClickListener(this);

        countDownTimerUtils = new CountDownTimerUtils(tv_get_code, 60000, 1000);

        // A phone number handed over by the starting screen pre-fills the field; a missing or
        // empty extra leaves it blank.
        String defaultPhone = getIntent().getStringExtra("default_phone");
        if (!TextUtils.isEmpty(defaultPhone)) {
            et_phone.setText(defaultPhone);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_get_code:
                getCode();
                break;
            case R.id.tv_next:
                verifyCode();
                break;
            case R.id.tv_submit:
                submitPassword();
                break;
            default:
                break;
        }
    }

    /**
     * 获取找回密码的验证码
     */
    private void getCode() {
        if (!ToolUtils.isNetworkConnected()) {
            ToolUtils.toastNetError();
            return;
        }
        String phone = et_phone.getText().toString().trim();
        // The network check runs before the input checks, so an offline tap only shows the network
        // toast; an invalid number or a pending request ends here with nothing sent.
        if (!ToolUtils.checkPhoneNumber(phone) || isRequest) {
            return;
        }
        isRequest = true;
        HttpRequest.getRetrofit().findBackPasswordGetCode(ToolUtils.getToken(), phone).enqueue(new ReplyCallback("获取验证码失败") {
            @Override
            void onSuccess(JSONObject jsonObject) {
                countDownTimerUtils.start();
                ToolUtils.toast("验证码发送成功");
            }
        });
    }

    /**
     * 校验验证码，通过后显示设置新密码
     */
    private void verifyCode() {
        if (!ToolUtils.isNetworkConnected()) {
            ToolUtils.toastNetError();
            return;
        }
        // Declared final so the success callback stores the exact number that passed verification,
        // even if the field is edited while the request runs.
        final String phone = et_phone.getText().toString().trim();
        String code = et_code.getText().toString().trim();
        if (!ToolUtils.checkPhoneNumber(phone) || !ToolUtils.checkVerificationCode(code) || isRequest) {
            return;
        }
        isRequest = true;
        HttpRequest.getRetrofit().findBackPasswordVertify(ToolUtils.getToken(), code, phone).enqueue(new ReplyCallback("验证失败") {
            @Override
            void onSuccess(JSONObject jsonObject) {
                verifiedPhone = phone;
                ll_verify.setVisibility(View.GONE);
                ll_new_password.setVisibility(View.VISIBLE);
                ToolUtils.toast("验证成功");
            }
        });
    }

    /**
     * 提交新密码
     */
    private void submitPassword() {
        if (!ToolUtils.isNetworkConnected()) {
            ToolUtils.toastNetError();
            return;
        }
        String password = et_new_password.getText().toString().trim();
        String confirm = et_new_password_confirm.getText().toString().trim();
        // The password format is checked before the match with the confirmation, so a badly formed
        // password never reaches the mismatch toast.
        if (!ToolUtils.checkPassWord(password) || isRequest) {
            return;
        }
        if (!password.equals(confirm)) {
            ToolUtils.toast("两次输入的密码不一致");
            return;
        }
        isRequest = true;
        // verifiedPhone is set only in verifyCode's success, and the panel holding the submit
        // button is shown only there. So the phone sent here is the one the code was checked for,
        // not whatever et_phone now holds.
        HttpRequest.getRetrofit().modifyPassword(ToolUtils.getToken(), verifiedPhone, password).enqueue(new ReplyCallback("修改密码失败") {
            @Override
            void onSuccess(JSONObject jsonObject) {
                ToolUtils.toast("密码修改成功，请使用新密码登录");
                finish();
            }
        });
    }

    /**
     * errno "0" 走 onSuccess，否则提示 errdesc 或默认文字
     */
    private abstract class ReplyCallback implements Callback<ResponseBody> {
        private final String failText;

        ReplyCallback(String failText) {
            this.failText = failText;
        }

        abstract void onSuccess(JSONObject jsonObject);

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            // Cleared before parsing so that an exception below cannot leave the screen ignoring
            // further taps.
            isRequest = false;
            // Starts as the caller's default text and is replaced only by a non-empty errdesc. For
            // example, a reply with errno "1" and an errdesc toasts that errdesc; errno "1" alone,
            // a null body or an unparsable body toasts failText.
            String message = failText;
            try {
                if (response != null && response.body() != null) {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    if ("0".equals(jsonObject.optString("errno"))) {
                        onSuccess(jsonObject);
                        return;
                    }
                    if (!TextUtils.isEmpty(jsonObject.optString("errdesc"))) {
                        message = jsonObject.optString("errdesc");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ToolUtils.toast(message);
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            isRequest = false;
            // Transport failures get a fixed network message instead of the caller's failText.
            ToolUtils.toast("网络不给力");
        }
    }
}
