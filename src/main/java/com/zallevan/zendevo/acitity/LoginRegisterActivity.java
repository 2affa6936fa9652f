/*
 * Lets a user sign in with phone and password, sign in with an SMS code, or register, all on one
 * screen that switches between three panels. STYLE holds the active mode: changeState shows the
 * matching panel, and onClick uses STYLE to decide which login call runs. Network calls are queued
 * through Retrofit. Their callbacks parse the JSON reply, save the user data on success, and set
 * LOGIN_SUCCESS before closing. Some server errors are passed to MyHandler as messages, which open
 * dialogs that can switch mode and prefill the phone field. Every exit goes through finish, which
 * posts an UpdateUserView event.
 */
package com.zallevan.zendevo.acitity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zendevo.zallevan.com.data.bean.UserInfo;
import zendevo.zallevan.com.data.utils.CountDownTimerUtils;
import zendevo.zallevan.com.data.utils.CustomDialog;
import zendevo.zallevan.com.data.utils.OnGuestLoginCallback;
import zendevo.zallevan.com.data.utils.SingleBtnDialog;
import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.data.utils.pref.ZendevoPreferences;
import zendevo.zallevan.com.netlib.HttpRequest;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.model.UpdateUserView;
import com.zallevan.zendevo.model.WebviewDelegate;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 登录与注册页面
 */

public class LoginRegisterActivity extends BaseActivity implements OnClickListener {

    /**
     * Intent extra keys: LOGIN_TAG holds one of the CODE_ values and sets the starting mode, and
     * INTERCEPT is a boolean that controls whether tv_login_tip is shown.
     */
    public static final String LOGIN_TAG = "login_tag";
    public static final String INTERCEPT = "intercept";
    /**
     * Mode values kept in STYLE: password login, verification-code login and registration, as
     * labelled in changeState.
     */
    public static final int CODE_ACCOUNT_LOGIN = 0;
    public static final int CODE_VERIFICATION_LOGIN = 1;
    public static final int CODE_REGISTER = 2;
    /**
     * Result code passed to setResult after a successful login or registration, just before
     * finish.
     */
    public static final int LOGIN_SUCCESS = 101;  //登录成功
    public static final int QUIT_SUCCESS = 102;  //退出登录成功
    private TextView tv_title;
    private ImageView iv_back;
    private LinearLayout ll_login_title;
    private LinearLayout ll_register_title;
    private TextView tv_login_title;
    private TextView tv_register_title;
    private View v_login_title;
    private View v_register_title;
    private TextView tv_login_tip;
    private LinearLayout ll_login_with_account;
    private LinearLayout ll_login_with_verification_code;
    private LinearLayout ll_register;
    private EditText et_phone_with_account;     //账号登录的手机号
    private EditText et_password_with_account;  //密码登录的密码
    private TextView tv_login_with_verification_code; //验证码登录
    private TextView tv_find_back_password; //忘记密码
    private EditText et_phone_with_verification_code;
    private EditText et_login_verification_code;
    private TextView tv_login_get_verification_code;
    private TextView tv_go_login_with_account;
    private TextView tv_user_agreement_login;
    private EditText et_register_phone_number;
    private EditText et_register_password;
    private EditText et_register_verification_code;
    private TextView tv_register_verification_code;
    private CheckBox cb_user_agreement;
    private TextView tv_user_agreement_register;
    private LinearLayout ll_user_agreement;
    private TextView tv_login;
    private TextView tv_register;

    /**
     * One countdown per code button, so the register and login countdowns run on their own. Each
     * is started only after the server confirms the code was sent.
     */
    private CountDownTimerUtils registerTimerUtils;
    private CountDownTimerUtils loginTimerUtils;
    /**
     * Created in onCreate. It supplies the token sent with code requests and stores the raw
     * user-data JSON string after a successful login or registration.
     */
    private ZendevoPreferences zendevoPreferences;
    private Context context;
    /**
     * Spinner shown while a register or login request is in flight and hidden in that request's
     * callbacks.
     */
    private ProgressDialog mDialog;
    /**
     * Set only in the persistable onCreate overload, so the response callbacks check it for null
     * and create it before posting.
     */
    private MyHandler myHandler;
    /**
     * Dialog for handler message 4; it is the only dialog dismissed in onDestroy.
     */
    private CustomDialog customDialog;
    /**
     * Dialogs for handler messages 5 (account locked), 3 (not registered) and 2 (registered).
     */
    SingleBtnDialog lockedDialog;
    CustomDialog notRegisteredDialog;
    CustomDialog registeredDialog;

    /**
     * Current mode. It starts as CODE_ACCOUNT_LOGIN, can be replaced by the LOGIN_TAG extra, and
     * changes whenever the user switches tabs or picks an option in a dialog.
     */
    private int STYLE = CODE_ACCOUNT_LOGIN;
    /**
     * Read from the INTERCEPT extra. The one-argument changeState uses it each time to show or
     * hide tv_login_tip.
     */
    private boolean fornIntercept = false;
    /**
     * isGetCode and isLogin block repeat taps while a request is pending and are cleared in the
     * callbacks. isPasswordLogin records which login form made the last attempt.
     */
    private boolean isGetCode = false, isPasswordLogin = true, isLogin = false;  //获取验证码时，禁用按钮
    /**
     * Last phone number from a code request or a handler message. It prefills the form the user
     * picks in a dialog and is passed on to the find-password screen.
     */
    private String defaultPhone = "";

    /**
     * Runs only when the platform calls the persistable overload. It sets context, builds a
     * spinner that cannot be cancelled and shows the login message, and creates myHandler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

        context = this;

        mDialog = new ProgressDialog(this);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setMessage("正在登陆");
        mDialog.setIndeterminate(false);//设置进度条是否为不明确
        mDialog.setCancelable(false);

        myHandler = new MyHandler();
    }

    /**
     * Main setup: reads the extras, binds the views, sets keyboard types and click listeners, then
     * shows the starting mode and creates the preferences, timers and progress dialog.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_activity);

        // Each extra is read only if present, so without it STYLE stays CODE_ACCOUNT_LOGIN and
        // fornIntercept stays false.
        Intent i = getIntent();
        if (i.hasExtra(LOGIN_TAG)) {
            STYLE = i.getIntExtra(LOGIN_TAG, CODE_ACCOUNT_LOGIN);
        }

        if (i.hasExtra(INTERCEPT)) {
            fornIntercept = i.getBooleanExtra(INTERCEPT, false);
        }

        iv_back = (ImageView) findViewById(R.id.iv_back);
        // Hides the soft keyboard before closing, so it does not stay open over the previous
        // screen. Closing goes through the overridden finish, so the event is posted here as well.
        iv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager) LoginRegisterActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(iv_back.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                finish();
            }
        });

        tv_title = (TextView) findViewById(R.id.tv_title);
        // The title text is set but the view is hidden; the tab row does its job instead.
        tv_title.setText("登录注册");
        tv_title.setVisibility(View.GONE);

        ll_login_title = (LinearLayout) findViewById(R.id.ll_login_title);
        ll_register_title = (LinearLayout) findViewById(R.id.ll_register_title);

        tv_login_title = (TextView) findViewById(R.id.tv_login_title);
        tv_register_title = (TextView) findViewById(R.id.tv_register_title);
        v_login_title = findViewById(R.id.v_login_title);
        v_register_title = findViewById(R.id.v_regsiter_title);
        ll_login_title.setOnClickListener(this);
        ll_register_title.setOnClickListener(this);

        tv_login_tip = (TextView) findViewById(R.id.tv_login_tip);

        ll_login_with_account = (LinearLayout) findViewById(R.id.ll_login_with_account);
        ll_login_with_verification_code = (LinearLayout) findViewById(R.id.ll_login_with_verification_code);
        ll_register = (LinearLayout) findViewById(R.id.ll_register);

        et_phone_with_account = (EditText) findViewById(R.id.et_phone_with_account);
        // Phone fields use the phone keypad, password fields mask their input, and code fields use
        // the number keypad.
        et_phone_with_account.setInputType(InputType.TYPE_CLASS_PHONE);
        et_password_with_account = (EditText) findViewById(R.id.et_password_with_account);
        et_password_with_account.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        tv_login_with_verification_code = (TextView) findViewById(R.id.tv_login_with_verification_code);
        tv_find_back_password = (TextView) findViewById(R.id.tv_find_back_password);
        tv_login_with_verification_code.setOnClickListener(this);
        tv_find_back_password.setOnClickListener(this);

        et_phone_with_verification_code = (EditText) findViewById(R.id.et_phone_with_verification_code);
        et_phone_with_verification_code.setInputType(InputType.TYPE_CLASS_PHONE);
        et_login_verification_code = (EditText) findViewById(R.id.et_login_verification_code);
        et_login_verification_code.setInputType(InputType.TYPE_CLASS_NUMBER);
        tv_login_get_verification_code = (TextView) findViewById(R.id.tv_login_get_verification_code);
        tv_login_get_verification_code.setOnClickListener(this);

        tv_go_login_with_account = (TextView) findViewById(R.id.tv_go_login_with_account);
        tv_go_login_with_account.setOnClickListener(this);
        tv_user_agreement_login = (TextView) findViewById(R.id.tv_user_agreement_login);
        tv_user_agreement_login.setOnClickListener(this);

        et_register_phone_number = (EditText) findViewById(R.id.et_register_phone_number);
        et_register_phone_number.setInputType(InputType.TYPE_CLASS_PHONE);
        et_register_password = (EditText) findViewById(R.id.et_register_password);
        et_register_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        et_register_verification_code = (EditText) findViewById(R.id.et_register_verification_code);
        et_register_verification_code.setInputType(InputType.TYPE_CLASS_NUMBER);
        tv_register_verification_code = (TextView) findViewById(R.id.tv_register_verification_code);
        tv_register_verification_code.setOnClickListener(this);
        cb_user_agreement = (CheckBox) findViewById(R.id.cb_user_agreement);
        tv_user_agreement_register = (TextView) findViewById(R.id.tv_user_agreement_register);
        tv_user_agreement_register.setOnClickListener(this);
        ll_user_agreement = (LinearLayout) findViewById(R.id.ll_user_agreement);

        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_login.setOnClickListener(this);
        tv_register.setOnClickListener(this);


        // Passing an empty phone means no field is prefilled, because changeState only sets text
        // when the phone is non-empty.
        changeState(STYLE, "");
        zendevoPreferences = new ZendevoPreferences(this);

        // 60000 ms total with a tick every 1000 ms gives each button a 60-second countdown. Each
        // timer must be created after its TextView has been found.
        registerTimerUtils = new CountDownTimerUtils(tv_register_verification_code, 60000, 1000);
        loginTimerUtils = new CountDownTimerUtils(tv_login_get_verification_code, 60000, 1000);

        // This replaces any dialog built in the other onCreate and shows the "please wait"
        // message. setCancelable is not called here, so the dialog keeps the platform default.
        mDialog = new ProgressDialog(this);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setMessage("请稍等");
        mDialog.setIndeterminate(false);//设置进度条是否为不明确
    }

    /**
     * Highlights the active tab in the main colour and greys out the other. Both login modes share
     * tv_login and registration uses tv_register, so exactly one submit button is visible.
     */
    private void changeTitleState(boolean ifLogin) {
        tv_login_title.setTextColor(getResources().getColor(ifLogin ? R.color.main_color : R.color.black_normal));
        v_login_title.setBackgroundResource(ifLogin ? R.color.main_color : R.color.gray_light_bg);
        tv_register_title.setTextColor(getResources().getColor(!ifLogin ? R.color.main_color : R.color.black_normal));
        v_register_title.setBackgroundResource(ifLogin ? R.color.gray_light_bg : R.color.main_color);

        tv_login.setVisibility(ifLogin ? View.VISIBLE : View.GONE);
        tv_register.setVisibility(ifLogin ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets the intercept tip on every mode change, then delegates with needLoginTip set to false.
     */
    private void changeState(int tag, String defaultPhone) {

        if (fornIntercept) {
            tv_login_tip.setVisibility(View.VISIBLE);
        } else {
            tv_login_tip.setVisibility(View.GONE);
        }

        changeState(tag, false, defaultPhone);
    }

    /**
     * Each case shows exactly one of the three panels. The agreement row appears only in
     * CODE_VERIFICATION_LOGIN. An unknown tag changes nothing, and an empty defaultPhone leaves
     * whatever the user already typed.
     */
    private void changeState(int tag, boolean needLoginTip, String defaultPhone) {

        switch (tag) {

            case CODE_ACCOUNT_LOGIN: //账号密码登录
                changeTitleState(true);

                ll_login_with_account.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(defaultPhone)) {
                    et_phone_with_account.setText(defaultPhone);
                }

                ll_login_with_verification_code.setVisibility(View.GONE);
                ll_register.setVisibility(View.GONE);
                ll_user_agreement.setVisibility(View.GONE);
                break;

            case CODE_VERIFICATION_LOGIN: //验证码登录
                changeTitleState(true);

                ll_login_with_account.setVisibility(View.GONE);
                ll_login_with_verification_code.setVisibility(View.VISIBLE);
                ll_register.setVisibility(View.GONE);
                ll_user_agreement.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(defaultPhone)) {
                    et_phone_with_verification_code.setText(defaultPhone);
                }
                break;

            case CODE_REGISTER: //注册
                changeTitleState(false);

                ll_login_with_account.setVisibility(View.GONE);
                ll_login_with_verification_code.setVisibility(View.GONE);
                ll_register.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(defaultPhone)) {
                    et_register_phone_number.setText(defaultPhone);
                }

                ll_user_agreement.setVisibility(View.GONE);
                break;
            default:
                break;

        }
    }

    /**
     * Routes every registered click by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // tv_login is hidden in CODE_REGISTER, so only the two login modes reach this branch.
            // STYLE decides which form is read.
            case R.id.tv_login: //登录

                if (STYLE == CODE_ACCOUNT_LOGIN) { //账号
                    loginWithAccount();
                } else if (STYLE == CODE_VERIFICATION_LOGIN) { //验证码
                    loginWithVerificationCode();
                }
                break;
            case R.id.tv_find_back_password: //忘记密码
                // Opens the find-password screen without a phone number. Message 4 in MyHandler
                // instead passes default_phone.
                startActivity(new Intent(LoginRegisterActivity.this, FindBackPasswordActivity.class));
                break;
            case R.id.tv_register_verification_code: //注册 获取验证码
                // Sends the registration phone with action send_sm_r and the register timer. The
                // login code button below uses send_sm_l and the login timer.
                getVerificationCode(et_register_phone_number.getText().toString().trim(), registerTimerUtils, "send_sm_r");
                break;
            case R.id.tv_user_agreement_register:  //用户协议
                // Opens WebViewActivity through WebviewDelegate, with the agreement page address
                // and title as extras. The login-side agreement link does the same.
                Intent intent2 = new Intent(this, WebViewActivity.class);

                intent2.putExtra("url", "https://shop.example/wx.php/About/agreement");
                intent2.putExtra("title", "用户协议");
                WebviewDelegate.startWebViewActivty(this, "", intent2);

                break;
            case R.id.tv_register: //注册
                checkRegister();

                break;
            case R.id.ll_login_title:
                // STYLE is updated before changeState, so the next tv_login tap sends the login
                // that matches the panel on screen.
                STYLE = CODE_ACCOUNT_LOGIN;
                changeState(STYLE, "");
                break;
            case R.id.ll_register_title:
                STYLE = CODE_REGISTER;
                changeState(STYLE, "");
                break;
            case R.id.tv_login_with_verification_code:
                STYLE = CODE_VERIFICATION_LOGIN;
                changeState(STYLE, "");
                break;
            case R.id.tv_login_get_verification_code:
                getVerificationCode(et_phone_with_verification_code.getText().toString().trim(), loginTimerUtils, "send_sm_l");
                break;
            case R.id.tv_go_login_with_account:
                STYLE = CODE_ACCOUNT_LOGIN;
                changeState(STYLE, "");
                break;
            case R.id.tv_user_agreement_login:
                Intent intent3 = new Intent(this, WebViewActivity.class);

                intent3.putExtra("url", "https://shop.example/wx.php/About/agreement");
                intent3.putExtra("title", "用户协议");
                WebviewDelegate.startWebViewActivty(this, "", intent3);
                break;
            default:
                break;
        }
    }

    /**
     * 获取验证码
     *
     * @param countDownTimerUtils
     * @param action              注册send_sm_r
     *                            登录send_sm_l
     */
    private void getVerificationCode(final String telphone, final CountDownTimerUtils countDownTimerUtils, String action) {

        // No network gives a toast and no request. A phone that fails checkPhoneNumber ends the
        // method without a request.
        if (!ToolUtils.isNetworkConnected()) {
            ToolUtils.toastNetError();
        } else {

            if (ToolUtils.checkPhoneNumber(telphone)) {
                Log.v("zdxregister", "  telphone----- " + telphone);
                // A second tap while a request is pending is ignored until a callback clears
                // isGetCode. The phone is saved to defaultPhone for later dialogs.
                if (!isGetCode) {
                    isGetCode = true;
                    defaultPhone = telphone;
                    // Sends the action, the phone and the stored preference token, with null as
                    // the last argument.
                    HttpRequest.getRetrofit(new OkHttpClient.Builder())
                            .getVerificationCode(action, telphone, zendevoPreferences.getToken(), null).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // The failure text is replaced only in two cases. Example:
                            // {"errno":1,"errdesc":"busy"} keeps the default text, because errdesc
                            // is read only when errno is absent.
                            String msg = "获取验证码失败";
                            boolean isShow = true;
                            if (response != null && response.body() != null) {
                                try {
                                    JSONObject data = new JSONObject(response.body().string().toString());

                                    Log.v("zdxregister", " onresponse  -> " + data);

                                    if (data != null) {
                                        if (data.has("errno")) {

                                            // The countdown starts only after the server accepts
                                            // the request, not when the button is tapped.
                                            if (data.getInt("errno") == 0) {
                                                countDownTimerUtils.start();
                                                msg = "验证码发送成功";
                                            } else if (data.getInt("errno") == 10007) { //如果用户已注册则页面跳转提示
                                                if (myHandler == null) {
                                                    myHandler = new MyHandler();
                                                }
                                                Message message = Message.obtain();
                                                message.obj = telphone;
                                                message.what = 2;
                                                isShow = false;
                                                myHandler.sendMessage(message);
                                            }
                                        } else if (data.has("errdesc") && !TextUtils.isEmpty(data.getString("errdesc"))) {
                                            msg = data.getString("errdesc");
                                        }

                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (isShow) {
                                ToolUtils.toast(msg);
                            }

                            // Cleared after every response, with or without a body, so the button
                            // works again.
                            isGetCode = false;
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // A transport failure calls the timer's onFinish and clears the flag.
                            // No toast is shown on this path.
                            countDownTimerUtils.onFinish();
                            isGetCode = false;
                        }
                    });
                }
            }
        }
    }

    /**
     * 注册
     */
    private void checkRegister() {

        // Needs a network connection and all three trimmed inputs to pass their ToolUtils checks.
        // Otherwise nothing is sent.
        if (!ToolUtils.isNetworkConnected()) {
            ToolUtils.toastNetError();
        } else {
            String phone = et_register_phone_number.getText().toString().trim();
            String password = et_register_password.getText().toString().trim();
            String verifyCode = et_register_verification_code.getText().toString().trim();

            if (ToolUtils.checkPhoneNumber(phone) && ToolUtils.checkPassWord(password) && ToolUtils.checkVerificationCode(verifyCode)) {

                // Shown before the request is queued. onFailure hides it, and so does every
                // response.
                mDialog.show();
                Map<String, String> map = new HashMap<>();
                map.put("telphone", phone);
                map.put("validate_code", verifyCode);
                map.put("password", password);

                // Registration sends the fixed platform string "android", the phone, code and
                // password, and the token from ToolUtils.getToken() rather than the preference
                // token.
                HttpRequest.getRetrofit(new OkHttpClient.Builder()).registerUser("android", phone, verifyCode, password, ToolUtils.getToken()).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response != null && response.body() != null) {
                            try {
                                String json = response.body().string().toString();

                                JSONObject data = new JSONObject(json);
                                Log.v("zdxregister", "  register  " + data.optString("errno"));
                                boolean isSuccessful = false;
                                // Success needs errno to read as "0" and a data field. The data
                                // string is parsed into UserInfo and then saved unchanged through
                                // setUserInfo.
                                if (data.has("errno") && data.getString("errno").equals("0") && data.has("data")) {
                                    isSuccessful = true;
                                    String userData = data.getString("data");
                                    JSONObject jsonObject = new JSONObject(userData);
                                    UserInfo userInfo = new UserInfo(jsonObject);
                                    if (userInfo != null && !TextUtils.isEmpty(userInfo.token)) {
                                    }
                                    zendevoPreferences.setUserInfo(userData);
                                } else if (data.optString("errno").equals("10001")) {//重新获取token
                                    ToolUtils.toast("请重试");
                                    ToolUtils.guestLogin(new OnGuestLoginCallback() {

                                        @Override
                                        public void onLogin() {

                                        }
                                    });
                                }

                                // Runs for every response that parses, including success. It shows
                                // a non-empty errdesc, or else the default text. With errno 10001
                                // the user sees this toast after the retry toast.
                                String msg = "注册失败";
                                if (data.has("errdesc") && !TextUtils.isEmpty(data.getString("errdesc"))) {
                                    msg = data.getString("errdesc");
                                }
                                ToolUtils.toast(msg);

                                mDialog.hide();

                                // Only a successful registration returns LOGIN_SUCCESS and closes,
                                // which also posts UpdateUserView.
                                if (isSuccessful) {
                                    setResult(LOGIN_SUCCESS);
                                    finish();
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                                mDialog.hide();
                                ToolUtils.toast("注册失败");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mDialog.hide();
                                ToolUtils.toast("注册失败");
                            }
                        } else {
                            mDialog.hide();
                            ToolUtils.toast("注册失败");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        mDialog.hide();
                        ToolUtils.toast("网络不给力");

                    }
                });
            }
        }
    }

    /**
     * 密码登录
     */
    private void loginWithAccount() {

        // Reads the trimmed phone and password. If either check fails, no request is made and
        // isPasswordLogin is not changed.
        String phone = et_phone_with_account.getText().toString().trim();
        String password = et_password_with_account.getText().toString().trim();

        if (ToolUtils.checkPhoneNumber(phone) && ToolUtils.checkPassWord(password)) {

            isPasswordLogin = true;
            doLogin(phone, password, null);
        }
    }

    /**
     * 验证码登录
     */
    private void loginWithVerificationCode() {

        // Same as the password form, but sends the code with a null password.
        String phone = et_phone_with_verification_code.getText().toString().trim();
        String verifyCode = et_login_verification_code.getText().toString().trim();

        if (ToolUtils.checkPhoneNumber(phone) && ToolUtils.checkVerificationCode(verifyCode)) {

            isPasswordLogin = false;
            doLogin(phone, null, verifyCode);
        }
    }

    /**
     * 登录
     *
     * @param phone
     * @param password
     * @param code
     */
    private void doLogin(final String phone, String password, String code) {

        // Needs a network connection. isLogin lets only one login request be in flight at a time.
        if (!ToolUtils.isNetworkConnected()) {
            ToolUtils.toastNetError();
        } else {
            if (!isLogin) {
                isLogin = true;
                // The callback is built first, then the spinner is shown and the request queued.
                // Callbacks only run later, after the method has returned.
                Callback<ResponseBody> responseBodyCallback = new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response != null && response.body() != null) {
                            try {
                                String json = response.body().string().toString();

                                JSONObject data = new JSONObject(json);

                                Log.v("zdxregister", "  login  " + data.optString("errno"));

                                boolean isSuccessful = false;
                                boolean needToast = true;
                                // The default text stays only if the reply has no non-empty
                                // errdesc. needToast is cleared only by branches that open a
                                // dialog instead.
                                String errdesc = "登录失败";
                                if (data.has("errno")) {
                                    // Created here if missing, because some errors are passed to
                                    // the handler.
                                    if (myHandler == null) {
                                        myHandler = new MyHandler();
                                    }

                                    String errno = data.getString("errno");

                                    // On success the server's errdesc, if any, becomes the toast
                                    // text, and the raw data string is saved before the screen closes.
                                    if (errno.equals("0") && data.has("data")) {
                                        isSuccessful = true;
                                        String userData = data.getString("data");
                                        JSONObject jsonObject = new JSONObject(userData);
                                        UserInfo userInfo = new UserInfo(jsonObject);
                                        if (userInfo != null && !TextUtils.isEmpty(userInfo.token)) {
                                            isSuccessful = true;
                                        }
                                        errdesc = data.optString("errdesc");
                                        zendevoPreferences.setUserInfo(userData);
                                    } else {

                                        // Error codes are handled one by one only in password
                                        // mode. In code mode needToast stays true, so the generic
                                        // errdesc toast at the end shows.
                                        if (STYLE == CODE_ACCOUNT_LOGIN) {
                                            // The guest-login callback also clears isLogin, but
                                            // the finally block below has already cleared it.
                                            if (errno.equals("10001")) { //重新获取token
                                                ToolUtils.toast("请重试");
                                                ToolUtils.guestLogin(new OnGuestLoginCallback() {

                                                    @Override
                                                    public void onLogin() {
                                                        isLogin = false;
                                                    }
                                                });
                                            } else if (errno.equals("10002")) { //Token失效
                                                if (data.has("errdesc") && !TextUtils.isEmpty(data.getString("errdesc"))) {
                                                    ToolUtils.toast(data.getString("errdesc"));
                                                } else {
                                                    ToolUtils.toast("token 失效，请重启应用并登录");
                                                }
                                            } else if (errno.equals("10012")) { //密码错误次数,提示账号找回密码
                                                Message msg = Message.obtain();
                                                msg.what = 4;
                                                msg.obj = phone;
                                                needToast = false;
                                                myHandler.sendMessage(msg);

                                            } else if (errno.equals("10011")) { //账号锁定
                                                // Message 5 carries no data and shows only the lock
                                                // notice.
                                                needToast = false;
                                                myHandler.sendEmptyMessage(5);
                                            } else if (errno.equals("10008")) { //账号不存在
                                                Message msg = Message.obtain();
                                                msg.obj = phone;
                                                msg.what = 3;
                                                needToast = false;
                                                myHandler.sendMessage(msg);
                                            } else if (data.has("errdesc") && !TextUtils.isEmpty(data.getString("errdesc"))) {
                                                ToolUtils.toast(data.getString("errdesc"));
                                            }
                                        } else if (STYLE == CODE_VERIFICATION_LOGIN) {
                                            needToast = true;
                                        }

                                    }
                                }

                                // Any non-empty errdesc replaces the default text, whatever branch
                                // ran above.
                                if (data.has("errdesc") && !TextUtils.isEmpty(data.getString("errdesc"))) {
                                    errdesc = data.getString("errdesc");
                                }

                                // Example: {"errno":"10008","errdesc":"no account"} sets needToast
                                // to false, so no toast shows and only the dialog appears.
                                if (!TextUtils.isEmpty(errdesc) && needToast) {
                                    ToolUtils.toast(errdesc);
                                }


                                // Hidden before a possible finish, so the spinner does not stay
                                // attached to a closing activity.
                                mDialog.hide();

                                if (isSuccessful) {
                                    setResult(LOGIN_SUCCESS);  //登录成功
                                    finish();
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                                mDialog.hide();
                                ToolUtils.toast("登录失败");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mDialog.hide();
                                ToolUtils.toast("登录失败");
                            } finally {
                                isLogin = false;
                            }
                        } else {
                            isLogin = false;
                            mDialog.hide();
                            ToolUtils.toast("登录失败");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        mDialog.hide();
                        ToolUtils.toast("网络不给力");
                        isLogin = false;

                    }
                };
                // The request is chosen from STYLE: CODE_ACCOUNT_LOGIN sends the password and
                // CODE_VERIFICATION_LOGIN the code. Both send "android", the phone, and
                // ToolUtils.getToken().
                mDialog.show();
                Map<String, String> map = new HashMap<>();
                map.put("from", "android");
                map.put("telphone", phone);
                map.put("token", zendevoPreferences.getToken());

                if (STYLE == CODE_ACCOUNT_LOGIN) { //账号密码
                    map.put("password", password);
                    HttpRequest.getRetrofit().loginWithAccount("android", phone, password, ToolUtils.getToken()).enqueue(responseBodyCallback);

                } else if (STYLE == CODE_VERIFICATION_LOGIN) { //验证码
                    map.put("validate_code", code);
                    HttpRequest.getRetrofit().loginWithVerify("android", phone, code, ToolUtils.getToken()).enqueue(responseBodyCallback);

                }
            }

        }
    }

    /**
     * Only customDialog is dismissed here. The other three dialogs are left as they are.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (customDialog != null) {
            customDialog.dismiss();
        }
    }

    /**
     * Turns the server-error messages into dialogs. Message 2 means already registered, 3 not
     * registered, 4 too many password attempts, and 5 account locked. Message obj, where present,
     * is the phone number.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Positive switches to code login and negative to registration. Both prefill
                // defaultPhone through changeState.
                case 3:
                    notRegisteredDialog = new CustomDialog(LoginRegisterActivity.this);
                    if (msg != null) {
                        defaultPhone = (String) msg.obj;
                    }
                    if (notRegisteredDialog == null || (notRegisteredDialog != null && !notRegisteredDialog.isShowing())) {
                        notRegisteredDialog.setTitle("未注册");
                        notRegisteredDialog.setMessage("当前手机号未注册，建议【手机验证码】登录，\n或使用该手机号进行注册")
                                .setPositiveText("验证码登录")
                                .setNegativeText("去注册")
                                .setOnPositiveListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        notRegisteredDialog.dismiss();
                                        STYLE = CODE_VERIFICATION_LOGIN;
                                        changeState(STYLE, defaultPhone);
                                    }
                                })
                                .setOnNegativeListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        notRegisteredDialog.dismiss();
                                        STYLE = CODE_REGISTER;
                                        changeState(STYLE, defaultPhone);
                                    }
                                })
                                .show();
                    }
                    break;
                // A new dialog is built only when none is showing, so repeated messages do not
                // stack dialogs.
                case 4:
                    if (msg != null) {
                        defaultPhone = (String) msg.obj;
                    }

                    if (customDialog == null || (customDialog != null && !customDialog.isShowing())) {
                        customDialog = new CustomDialog(LoginRegisterActivity.this);
                        customDialog.setTitle("找回密码");
                        customDialog.setMessage("密码输入太多次了，试试找回密码吧")
                                .setPositiveText("不了")
                                .setNegativeText("找回密码")
                                .setOnPositiveListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        customDialog.dismiss();
                                    }
                                })
                                .setOnNegativeListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Passes defaultPhone as default_phone, so the
                                        // find-password screen can start with the same number.
                                        Intent i = new Intent(LoginRegisterActivity.this, FindBackPasswordActivity.class);
                                        i.putExtra("default_phone", defaultPhone);
                                        startActivity(i);
                                        customDialog.dismiss();
                                    }
                                })
                                .show();
                    }


                    break;
                // One-button notice. Its only action is to dismiss the dialog, and the same
                // showing check prevents duplicates.
                case 5:
                    if (lockedDialog == null || (lockedDialog != null && !lockedDialog.isShowing())) {
                        lockedDialog = new SingleBtnDialog(LoginRegisterActivity.this);
                        lockedDialog.setTitle("账号锁定");
                        lockedDialog.setMessage("失败太多次了，请半小时后再试")
                                .setPositiveText("")
                                .setPositiveText("知道了")
                                .setOnPositiveListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        lockedDialog.dismiss();
                                    }
                                })
                                .show();
                    }


                    break;
                // Sent when a code request for registration finds the phone already registered.
                // Positive moves to code login with the number prefilled. Negative clears the
                // registration phone field and stays on the register panel.
                case 2: //去登录
                    if (msg != null) {
                        defaultPhone = (String) msg.obj;
                    }
                    if (registeredDialog == null || (registeredDialog != null && !registeredDialog.isShowing())) {
                        registeredDialog = new CustomDialog(LoginRegisterActivity.this);
                        registeredDialog.setTitle("已注册");
                        registeredDialog.setMessage("当前手机号已注册，建议使用【手机验证码】登录，或更换手机号注册。")
                                .setPositiveText("验证码登录")
                                .setNegativeText("更换手机号")
                                .setOnPositiveListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        registeredDialog.dismiss();
                                        STYLE = CODE_VERIFICATION_LOGIN;
                                        changeState(STYLE, defaultPhone);
                                    }
                                })
                                .setOnNegativeListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        registeredDialog.dismiss();
                                        et_register_phone_number.setText("");
                                    }
                                })
                                .show();
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Every exit posts UpdateUserView after closing, whether by back, login or registration, so
     * subscribers can refresh the user shown elsewhere.
     */
    @Override
    public void finish() {
        super.finish();

        EventBus.getDefault().post(new UpdateUserView());
    }
}
