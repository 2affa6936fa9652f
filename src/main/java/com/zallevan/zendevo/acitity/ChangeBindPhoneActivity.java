/*
 * Walks the user through replacing the bound phone number across three panels.
 * tv_go_bind_new_phone moves from ll_current_phone to ll_verification_code. tv_next checks the
 * account password with verifySelf, and on success MyHandler moves to ll_new_phone. There
 * tv_get_code requests an SMS code for the typed number and starts a 60-second countdown, and
 * tv_bind submits that number with the code. Every request uses the uid and token in userInfo,
 * which onCreate parses once from ZendevoPreferences. A successful bind writes the new number back
 * there, sets result 120 and closes the screen.
 */
package com.zallevan.zendevo.acitity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zendevo.zallevan.com.data.bean.UserInfo;
import zendevo.zallevan.com.data.utils.AppDelegate;
import zendevo.zallevan.com.data.utils.CountDownTimerUtils;
import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.data.utils.pref.ZendevoPreferences;
import zendevo.zallevan.com.netlib.HttpRequest;

import com.zallevan.zendevo.R;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 更换绑定手机号
 */
public class ChangeBindPhoneActivity extends BaseActivity implements View.OnClickListener{

    private ImageView iv_back;
    private TextView tv_go_bind_new_phone;
    private ImageView iv_close;
    private TextView tv_phone_number;
    /**
     * Only one of these three panels is meant to be visible at a time; onCreate, onClick and
     * MyHandler each set all three together so no two steps ever show at once.
     */
    private LinearLayout ll_current_phone;
    private LinearLayout ll_verification_code;
    private LinearLayout ll_new_phone;
    private TextView tv_next;
    private TextView tv_get_code;
    private TextView tv_bind;
    private TextView tv_login;
    private TextView tv_find_back_password;
    private EditText et_new_phone;
    private EditText et_password;
    private EditText et_code;
    /**
     * Created in onCreate on the main thread, so the panel switch it performs runs on that
     * thread's looper.
     */
    private MyHandler myHandler;
    private ProgressDialog mDialog;
    /**
     * Parsed from stored preferences in onCreate; it stays null if that JSON is malformed, and the
     * password and SMS steps then send nothing.
     */
    private UserInfo userInfo;
    private ZendevoPreferences zendevoPreferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changebindphone_activity);
        zendevoPreferences = new ZendevoPreferences(AppDelegate.getAppContext());
        try {
            // The stored user info is a JSON string; a JSONException is only logged, leaving
            // userInfo null and the current-number label unset.
            userInfo = new UserInfo(new JSONObject(zendevoPreferences.getUserInfo()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Must exist before any password check can complete, since that callback posts its success
        // to it.
        myHandler = new MyHandler();
        mDialog = new ProgressDialog(this);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setMessage("正在加载");
        mDialog.setIndeterminate(false);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });
        iv_close = (ImageView) findViewById(R.id.iv_close);
        tv_phone_number = (TextView) findViewById(R.id.tv_phone_number);

        tv_go_bind_new_phone = (TextView) findViewById(R.id.tv_go_bind_new_phone);
        tv_go_bind_new_phone.setOnClickListener(this);
        ll_current_phone = (LinearLayout) findViewById(R.id.ll_current_phone);
        ll_verification_code = (LinearLayout) findViewById(R.id.ll_verification_code);
        ll_new_phone = (LinearLayout) findViewById(R.id.ll_new_phone);

        tv_next = (TextView) findViewById(R.id.tv_next);
        tv_next.setOnClickListener(this);
        tv_get_code = (TextView) findViewById(R.id.tv_get_code);
        tv_get_code.setOnClickListener(this);
        // Built only after tv_get_code is found because the timer takes that view. 60000 ms total
        // with 1000 ms ticks gives sixty updates, and it is started only when the server accepts
        // an SMS request.
        countDownTimerUtils = new CountDownTimerUtils(tv_get_code, 60000, 1000);
        tv_bind = (TextView) findViewById(R.id.tv_bind);
        tv_bind.setOnClickListener(this);
        tv_find_back_password = (TextView) findViewById(R.id.tv_find_back_password);
        tv_find_back_password.setOnClickListener(this);
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_login.setOnClickListener(this);

        et_password = (EditText) findViewById(R.id.et_password);
        et_new_phone = (EditText) findViewById(R.id.et_new_phone);
        et_code = (EditText) findViewById(R.id.et_code);

        //初始布局
        ll_current_phone.setVisibility(View.VISIBLE);
        ll_verification_code.setVisibility(View.GONE);
        ll_new_phone.setVisibility(View.GONE);

        // Guards against the failed parse above, so the label simply stays at its layout text.
        if(userInfo != null){
            tv_phone_number.setText(userInfo.telphone);
        }
    }

    /**
     * Shared by onCreate, which builds it, and the tv_get_code callback, which starts it.
     */
    private CountDownTimerUtils countDownTimerUtils;
    /**
     * 隐藏键盘
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Called by tv_next before the password is read; it relies on et_password having been
        // found in onCreate.
        imm.hideSoftInputFromWindow(et_password.getWindowToken(), 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Moves from step one to step two only; no request is made here.
            case R.id.tv_go_bind_new_phone:
                ll_current_phone.setVisibility(View.GONE);
                ll_verification_code.setVisibility(View.VISIBLE);
                ll_new_phone.setVisibility(View.GONE);
                break;
            case R.id.tv_next:
                hideSoftInput();
                // The password is trimmed, so leading or trailing spaces are never sent.
                String password = et_password.getText().toString().trim();
                // The network check comes before validation, so when offline the user gets the
                // network error even for an empty password.
                if(!ToolUtils.isNetworkConnected()){
                    ToolUtils.toastNetError();
                    return;
                }
                // An invalid password or a null userInfo sends nothing and leaves the current
                // panel in place.
                if(ToolUtils.checkPassWord(password) && userInfo != null){
                    HttpRequest.getRetrofit().verifySelf(userInfo.uid, password, userInfo.token).enqueue(new Callback<okhttp3.ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> responseBodyResponse) {
                            // When Retrofit has no body, as with a non-2xx reply, the callback
                            // ends without any message.
                            if(responseBodyResponse != null && responseBodyResponse.body() != null){
                                try {
                                  // body().string() consumes the response stream, so the text is
                                  // read once and kept in jsonStr.
                                  String jsonStr =  responseBodyResponse.body().string().toString();
                                    JSONObject jsonObject = new JSONObject(jsonStr);
                                    Log.v("zdxregister" , "  login  " + jsonObject.toString());
                                    // optString turns a numeric errno into text, so both 0 and "0"
                                    // from the server count as success.
                                    if(jsonObject.optString("errno").equals("0")){
                                        String message = "验证成功";
                                        // Success goes through MyHandler, which hides the first
                                        // two panels and shows ll_new_phone.
                                        myHandler.sendEmptyMessage(MyHandler.MESSAGE_CODE_OLD_PAOSSWOD);//下一步按钮 显示新手机
                                        ToolUtils.toast(message);
                                    }else {
                                        // With errno present but not zero, errdesc is toasted if
                                        // it is non-empty; if errno is absent, nothing at all is
                                        // shown.
                                        if (!TextUtils.isEmpty(jsonObject.optString("errno"))) {
                                            String message = jsonObject.optString("errdesc");
                                            if (!TextUtils.isEmpty(message)) {
                                                ToolUtils.toast(message);
                                            }
                                        }
                                    }
                                    mDialog.hide();
                                    mDialog.hide();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                           mDialog.hide();
                        }
                    });
                }
                break;
            // The SMS code is requested for the number typed in et_new_phone, not the stored one.
            case R.id.tv_get_code:
                String phone = et_new_phone.getText().toString().trim();
                // Needs a valid number and a parsed userInfo; otherwise no request is sent and the
                // countdown does not start.
                if(ToolUtils.checkPhoneNumber(phone) && userInfo != null){
                    // Arguments go as type, phone, token, uid, an order unlike verifySelf's uid,
                    // password, token, so each must match its own interface signature.
                    HttpRequest.getRetrofit().getVerificationCode("send_sm_t", phone, userInfo.token,userInfo.uid ).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> responseBodyResponse) {
                            mDialog.hide();
                            if(responseBodyResponse != null && responseBodyResponse.body() != null){
                                try {
                                    String  jsonStr = responseBodyResponse.body().string().toString();

                                    JSONObject jsonObject = new JSONObject(jsonStr);

                                    Log.v("zdxregister", " onresponse  -> " + jsonObject);
                                    if(null != jsonObject){
                                        // getInt accepts 0 or "0"; a non-numeric errno throws
                                        // JSONException, which is only logged, so no toast
                                        // appears.
                                        if(jsonObject.has("errno") && jsonObject.getInt("errno") == 0){
                                            // The countdown starts only on success, so a failed
                                            // send leaves tv_get_code ready for another try.
                                            countDownTimerUtils.start();
                                            ToolUtils.toast("发送成功");
                                        }else {
                                            if(jsonObject.has("errdesc") && !TextUtils.isEmpty(jsonObject.getString("errdesc"))){
                                                ToolUtils.toast(jsonObject.getString("errdesc"));
                                            }else {
                                                ToolUtils.toast("发送失败");
                                            }
                                        }
                                    }

                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else {
                                // Reached when the body is null, for example on a non-2xx reply.
                                ToolUtils.toast("获取验证码失败");
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                            mDialog.hide();
                            ToolUtils.toast("发送失败");
                        }
                    });
                }
                break;
            case R.id.tv_login:
                // Opens LoginRegisterActivity with CODE_ACCOUNT_LOGIN without finishing this screen,
                // so back returns here.
                Intent intent = new Intent(this, LoginRegisterActivity.class);
                intent.putExtra("login_tag", LoginRegisterActivity.CODE_ACCOUNT_LOGIN);
                startActivity(intent);
                break;
            case R.id.tv_find_back_password:
                //找回密码
                Intent intent_find_password = new Intent(this, FindBackPasswordActivity.class);
                startActivity(intent_find_password);
                break;
            case R.id.tv_bind:
                String newPhone = et_new_phone.getText().toString().trim();
                String code = et_code.getText().toString().trim();
                // Both the new number and the code must pass the ToolUtils checks; otherwise
                // nothing is sent.
                if(ToolUtils.checkPhoneNumber(newPhone) && ToolUtils.checkVerificationCode(code)){
                    // Sends "android", uid, code, token and the new number in the order bindPhone
                    // declares.
                    HttpRequest.getRetrofit().bindPhone("android", userInfo.uid, code, userInfo.token, newPhone).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> responseBodyResponse) {
                            mDialog.hide();
                            try {
                                if(responseBodyResponse != null && responseBodyResponse.body() != null){
                                    String message = "绑定成功";
                                    JSONObject jsonObject = new JSONObject(responseBodyResponse.body().string().toString());

                                    Log.v("zdxregister", " onresponse  -> " + jsonObject);
                                    if(null != jsonObject){
                                        // Only errno 0 binds; any other value keeps the activity
                                        // open and shows errdesc, or a generic failure text when
                                        // errdesc is missing or empty.
                                        if(jsonObject.has("errno") && jsonObject.getInt("errno") == 0){
                                            // setResult comes before finish so the caller receives
                                            // result code 120.
                                            setResult(SettingsActivity.SUCCESS_APHONE);
                                            userInfo.telphone = newPhone;
                                            // The updated object is saved through toString(), and
                                            // onCreate reads it back with new JSONObject, so
                                            // toString must yield JSON that UserInfo accepts or
                                            // the next visit starts with userInfo null.
                                            zendevoPreferences.setUserInfo(userInfo.toString());
                                            finish();//更换绑定成功返回
                                        }else {
                                            if(jsonObject.has("errdesc") && !TextUtils.isEmpty(jsonObject.getString("errdesc"))){
                                                message = jsonObject.getString("errdesc");
                                            }else {
                                                message = "绑定失败";
                                            }
                                        }
                                    }
                                    // Shown for every parsed reply, so a success toasts the
                                    // success text while the activity closes.
                                    ToolUtils.toast(message);
                                }else {
                                    ToolUtils.toast("绑定手机失败");
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                            mDialog.hide();
                            ToolUtils.toast("绑定失败");
                        }
                    });
                }
                break;
        }
    }


    /**
     * Handles messages on the main looper; of its three codes only MESSAGE_CODE_OLD_PAOSSWOD
     * changes the views, switching to the new-phone panel.
     */
    class MyHandler extends Handler {
        public final static  int MESSAGE_CODE_OLD_PAOSSWOD = 1;
        public final static int MESSAGE_CODE_NEW_PHONE = 2;
        public final static int MESSAGE_CODE_BIND_PAHONE = 3;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MESSAGE_CODE_OLD_PAOSSWOD:
                    ll_current_phone.setVisibility(View.GONE);
                    ll_verification_code.setVisibility(View.GONE);
                    ll_new_phone.setVisibility(View.VISIBLE);
                    break;
                case MESSAGE_CODE_NEW_PHONE:
                    break;
                case MESSAGE_CODE_BIND_PAHONE:
                    break;
            }

        }
    }
}
