/*
 * Shows the stored user profile (avatar, nickname, gender, masked phone number and the first oauth
 * binding) and lets the user change it, clear the cache or log out. initData reads the profile
 * from ZendevoPreferences. Each successful change writes the updated UserInfo back to preferences
 * and sends message 1 to MyHandler, which runs initData again to refresh the views. A gender
 * choice travels as message 2 to MyHandler, which calls changeSex. An avatar goes through
 * ChooseImageActivity, then onActivityResult, then uploadAvatar. Logout fetches a guest token and
 * clears the stored profile, and finish always posts UpdateUserView.
 */
package com.zallevan.zendevo.acitity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import zendevo.zallevan.com.data.bean.UserInfo;
import zendevo.zallevan.com.data.utils.AppDelegate;
import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.data.utils.pref.ZendevoPreferences;
import zendevo.zallevan.com.netlib.HttpRequest;
import zendevo.zallevan.com.widget.view.ChooseImgConfig;

import com.squareup.picasso.Picasso;
import com.zallevan.zendevo.R;
import com.zallevan.zendevo.model.DataCleanManager;
import com.zallevan.zendevo.model.UpdateUserView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 描述：设置界面
 */

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * All five codes share the value 120, which onActivityResult treats as "profile changed,
     * refresh".
     */
    public static final int SUCCESS_AVATAR = 120;
    public static final int SUCCESS_APHONE = 120;
    public static final int SUCCESS_PASSWORD = 120;
    public static final int SUCCESS_NAME = 120;
    public static final int SUCCESS_SEX = 120;

    private MyHandler myHandler;
    private ImageView iv_back;
    private ImageView iv_avatar;
    private TextView tv_catch_size;

    private RelativeLayout rl_clear_cache;
    private RelativeLayout rl_change_avatar;
    private RelativeLayout rl_name;
    private RelativeLayout rl_sex;
    private RelativeLayout rl_bind_phone;
    private RelativeLayout rl_change_password;
    private RelativeLayout rl_weixin;

    private TextView tv_quit;
    private TextView tv_weixin;
    private TextView tv_weixin_nick;
    private TextView tv_avatar_value;
    private TextView tv_sex_value;
    private TextView tv_phone_number_value;
    /**
     * Index 0 is "女" and index 1 is "男", matching gender codes "0" and "1". The dialog maps a
     * choice back to a code by comparing this text.
     */
    private String[] sexArry = new String[]{"女", "男"};

    private ZendevoPreferences zendevoPreferences;
    private ProgressDialog mDialog;
    private UserInfo userInfo;

    /**
     * Prevents sending a second logout request while one is pending; both callbacks reset it.
     */
    private boolean isRequest = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        tv_catch_size = (TextView) findViewById(R.id.tv_catch_size);
        rl_clear_cache = (RelativeLayout) findViewById(R.id.rl_clear_cache);
        rl_change_avatar = (RelativeLayout) findViewById(R.id.rl_change_avatar);
        rl_name = (RelativeLayout) findViewById(R.id.rl_name);
        rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
        rl_bind_phone = (RelativeLayout) findViewById(R.id.rl_bind_phone);
        rl_change_password = (RelativeLayout) findViewById(R.id.rl_change_password);
        rl_weixin = (RelativeLayout) findViewById(R.id.rl_weixin);

        tv_weixin = (TextView) findViewById(R.id.tv_weixin);

        iv_back.setOnClickListener(this);
        rl_change_avatar.setOnClickListener(this);
        rl_name.setOnClickListener(this);
        rl_sex.setOnClickListener(this);
        rl_bind_phone.setOnClickListener(this);
        rl_change_password.setOnClickListener(this);
        rl_clear_cache.setOnClickListener(this);

        tv_weixin_nick = (TextView) findViewById(R.id.tv_weixin_nick);



        tv_avatar_value = (TextView) findViewById(R.id.tv_avatar_value);
        tv_sex_value = (TextView) findViewById(R.id.tv_sex_value);
        tv_phone_number_value = (TextView) findViewById(R.id.tv_phone_number_value);

        tv_quit = (TextView) findViewById(R.id.tv_quit);
        tv_quit.setOnClickListener(this);

        zendevoPreferences = new ZendevoPreferences(AppDelegate.getAppContext());
        // Created in onCreate on the UI thread, so it binds to the main looper and handleMessage
        // can touch views.
        myHandler = new MyHandler();

        //等待框
        mDialog = new ProgressDialog(this);
        //圆形进度条
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        //进度提示
        mDialog.setMessage("加载中");
        //是否采用循环
        mDialog.setIndeterminate(false);

        // The profile is filled in before the cache size is measured.
        initData();

        // If measuring the cache throws, the label shows an empty string.
        String catch_size = "";
        try {
            catch_size = DataCleanManager.getTotalCacheSize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        tv_catch_size.setText(catch_size);
    }


    /**
     * 初始化用户信息
     */

    private void initData() {
        try {
            // The whole body sits inside try, so any exception (for example a null profile) stops
            // the remaining views from being filled without surfacing an error.
            userInfo = ToolUtils.getUserInfo(zendevoPreferences);
            if (!TextUtils.isEmpty(userInfo.avatar)) {
                Picasso.with(this).load(userInfo.avatar).into(iv_avatar);
            } else {
                iv_avatar.setImageResource(R.drawable.common_img_default);
            }

            tv_avatar_value.setText(userInfo.nickname);

            // Gender "0" shows female, "1" shows male, and anything else or empty shows the "not
            // chosen" text.
            if (userInfo != null && !TextUtils.isEmpty(userInfo.gender)) {
                if (userInfo.gender.equals("0")) {
                    tv_sex_value.setText("女");
                } else if (userInfo.gender.equals("1")) {
                    tv_sex_value.setText("男");
                } else {
                    tv_sex_value.setText("未选择");
                }
            } else {
                tv_sex_value.setText("未选择");
            }

            // Numbers longer than six characters get positions 3 to 6 replaced with '*'; for
            // example "13812345678" becomes "138****5678". Shorter numbers leave the view
            // unchanged.
            if (!TextUtils.isEmpty(userInfo.telphone) && userInfo.telphone.length() > 6) {
                StringBuilder buffer = new StringBuilder();
                for (int i = 0; i < userInfo.telphone.length(); i++) {
                    Character c = userInfo.telphone.charAt(i);
                    if (i >= 3 && i <= 6) {
                        buffer.append('*');
                    } else {
                        buffer.append(c);
                    }
                }
                tv_phone_number_value.setText(buffer.toString());
            }

            // Only the first binding is examined; the row is shown just when its source is "1".
            if (userInfo != null && userInfo.oauths != null && userInfo.oauths.size() > 0) {
                if (userInfo.oauths.get(0).source.equals("1")) {
                    rl_weixin.setVisibility(View.VISIBLE);
                    tv_weixin_nick.setText(userInfo.oauths.get(0).nickname);
                } else {
                    rl_weixin.setVisibility(View.GONE);
                }

            } else {
                rl_weixin.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            //清理缓存
            case R.id.rl_clear_cache:
                // The size is measured again after clearing so the label shows what remains; the
                // success toast appears even if measuring throws.
                DataCleanManager.clearAllCache(this);
                String catch_size = "";
                try {
                    catch_size = DataCleanManager.getTotalCacheSize(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ToolUtils.toast("清理缓存成功");
                tv_catch_size.setText(catch_size);
                break;
            case R.id.rl_change_avatar:
                if (ToolUtils.isNetworkConnected()) {
                    getAvatar();
                } else {
                    ToolUtils.toastNetError();
                }

                break;
            case R.id.rl_name:
                Intent nameIntent = new Intent(SettingsActivity.this, ChangeUsernameActivity.class);
                // Every child screen uses request code 0. onActivityResult ignores the request
                // code and reacts only to the result code.
                startActivityForResult(nameIntent, 0);
                break;
            case R.id.rl_sex:
                showSexChooseDialog();
                break;
            case R.id.rl_bind_phone:
                Intent bindPhoneIntent = new Intent(SettingsActivity.this, ChangeBindPhoneActivity.class);
                startActivityForResult(bindPhoneIntent, 0);
                break;
            case R.id.rl_change_password:
                Intent changePwdIntent = new Intent(SettingsActivity.this, ChangePasswordActivity.class);
                startActivityForResult(changePwdIntent, 0);
                break;
            case R.id.tv_quit:
                if (ToolUtils.isNetworkConnected()) {
                    if(!isRequest){
                        isRequest = true;
                        // Uses a fresh OkHttpClient builder. Logout counts as successful only when
                        // errno is 0 and a non-empty token is returned. Then the guest token
                        // replaces the stored one, the profile is emptied, and the screen finishes
                        // with QUIT_SUCCESS.
                        HttpRequest.getRetrofit(new OkHttpClient.Builder()).guestLogin().enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                boolean logout = false;
                                try {
                                    // A non-success HTTP status has no body: the finally below
                                    // shows the failure.
                                    if (response.body() == null) {
                                        return;
                                    }
                                    JSONObject jsonObject = new JSONObject(response.body().string().toString());
                                    if(jsonObject != null){
                                        Log.v("zdxregister" ," guest login    "+ jsonObject.optString("errno"));
                                        if(jsonObject.has("errno") && jsonObject.has("token") && jsonObject.getInt("errno") == 0 ){
                                            String token = jsonObject.getString("token");
                                            if(!TextUtils.isEmpty(token)){
                                                logout = true;
                                                zendevoPreferences.setToken(token);
                                                zendevoPreferences.setUserInfo("");
                                                setResult(LoginRegisterActivity.QUIT_SUCCESS);
                                                finish();
                                            }
                                        }

                                    }

                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }finally {
                                    // The finally block always clears the in-flight flag and shows
                                    // the failure toast unless the success branch set logout.
                                    isRequest = false;
                                    if(!logout){
                                        ToolUtils.toast("退出失败");
                                    }
                                }

                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                isRequest = false;

                            }
                        });

                    }

                    // Runs right after enqueueing, and also when a request is already pending, so
                    // the stored user info becomes "{}" before the response arrives, whatever its
                    // outcome.
                    zendevoPreferences.setUserInfo(new JSONObject().toString());
                } else {
                    ToolUtils.toastNetError();
                }
                break;
        }

    }


    /**
     * Handles two messages: what 1 re-reads and redraws the profile, and what 2 carries the chosen
     * gender code ("0" or "1") in obj.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                initData();
            } else if (msg.what == 2) {
                //执行性别修改
                if (ToolUtils.isNetworkConnected()) {
                    final String sex = (String) msg.obj;

                    // No request is sent when the chosen gender equals the stored one, or without
                    // a stored profile.
                    if (userInfo != null && !sex.equals(userInfo.gender)) {
                        Log.v("zdregister1","   sex  "+ sex);
                        // Sends platform "android", token, uid and the gender code. On errno "0"
                        // the in-memory gender is updated, persisted, and the views are refreshed
                        // through message 1.
                        HttpRequest.getRetrofit().changeSex("android", userInfo.token, userInfo.uid, sex).enqueue(new retrofit2.Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                try {
                                    String data = response.body().string().toString();
                                    Log.v("zdxregister","  sex1   "+ data.toString());
                                    JSONObject jsonObject = new JSONObject(data);
                                    Log.v("zdxregister", "  sex  " + jsonObject.toString());
                                    // Starts as the success text. On failure it is replaced by the
                                    // server's errdesc, or by a generic failure text when errdesc
                                    // is missing or empty.
                                    String errdesc = "修改成功";
                                    if (jsonObject.has("errno") && jsonObject.getString("errno").equals("0")) {
                                        userInfo.gender = sex;
                                        zendevoPreferences.setUserInfo(userInfo.toString());
                                        myHandler.sendEmptyMessage(1);
                                    } else {
                                        if (jsonObject.has("errdesc") && !TextUtils.isEmpty(jsonObject.getString("errdesc"))) {
                                            errdesc = jsonObject.getString("errdesc");
                                        } else {
                                            errdesc = "修改失败";
                                        }
                                    }

                                    Toast.makeText(AppDelegate.getAppContext(), errdesc, Toast.LENGTH_SHORT).show();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                Log.v("zdxregister","  t" + t.toString());
                            }
                        });
                    }
                } else {
                    ToolUtils.toastNetError();
                }
            }
        }
    }

    /**
     * 选择性别
     */

    private void showSexChooseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Male (index 1) is preselected unless the stored gender is exactly "0".
        int selectPos = 1;

        if (userInfo != null && !TextUtils.isEmpty(userInfo.gender)) {
            if (userInfo.gender.equals("0")) {
                selectPos = 0;
            } else {
                selectPos = 1;
            }
        }

        builder.setSingleChoiceItems(sexArry, selectPos, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Message message = Message.obtain();
                message.what = 2;
                // Maps the picked label back to the server code: "男" becomes "1", anything else
                // "0".
                message.obj = sexArry[which].equals("男") ? "1" : "0";
                myHandler.sendMessage(message);
            }
        });

        builder.show();
    }

    @Override
    public void finish() {
        // Posted before super.finish on every exit, including back, logout and the system calling
        // finish.
        EventBus.getDefault().post(new UpdateUserView());
        super.finish();
    }

    /**
     * 修改头像
     */
    private void getAvatar() {
        // The crop diameter is 80% of the screen width, converted with px2dip; for example a 1080
        // px width gives 864 px before conversion.
        int diameter = ToolUtils.getScreenWidth();
        int limitDiameter = ToolUtils.px2dip(0.8f * diameter);
        Intent mIntent = new Intent(this, ChooseImageActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("choose_config",
                new ChooseImgConfig().setSelectFromAlbum(true).setIfCut(true).setCutShapeMode(1).setDiameter(limitDiameter).setRotate(true).setCreateImageName("CustomCutHead"));
        mIntent.putExtras(mBundle);
        startActivityForResult(mIntent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 120 is the value shared by all SUCCESS_* codes. The other branch needs
        // ACTIVITY_RESULT_SUCCESS with data carrying the cropped file path in "cut_result_pic_path".
        if (resultCode == 120) {
            myHandler.sendEmptyMessage(1);
        } else if (resultCode == ChooseImageActivity.ACTIVITY_RESULT_SUCCESS && data != null) {
            String localMediaPath = data.getStringExtra("cut_result_pic_path");
            Log.v("zdxregister", "  setting avatar img path ->   " + localMediaPath);
            File headFile = new File(localMediaPath);
            // The progress dialog is shown before uploading; both upload callbacks hide it.
            mDialog.show();
            uploadAvatar(headFile);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDialog != null) {
            // dismiss here complements the hide calls in the upload callbacks so the dialog does
            // not outlive the activity.
            mDialog.dismiss();
        }
    }

    /**
     * 构建上传参数
     */

    private void uploadAvatar(File file) {
        if (!ToolUtils.isNetworkConnected()) {
            ToolUtils.toastNetError();
            return;
        }
        try {
            // Reads a fresh copy of the profile from preferences rather than using the field, so
            // the uid and token match what is stored.
            UserInfo userInfo = ToolUtils.getUserInfo(zendevoPreferences);
            MultipartBody.Builder multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
            multipartBody.addFormDataPart("uid", userInfo.uid);
            multipartBody.addFormDataPart("token", userInfo.token);
            multipartBody.addFormDataPart("from", "android");
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            multipartBody.addFormDataPart("head_img", file.getName(), requestBody);
            // Only the parts are passed, because changeAvatar takes a list of multipart parts
            // rather than a whole body.
            List<MultipartBody.Part> part = multipartBody.build().parts();
            HttpRequest.getRetrofit().changeAvatar(part).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    mDialog.hide();
                    try {
                        String data = response.body().string().toString();
                        JSONObject jsonObject = new JSONObject(data);
                        Log.v("zdxregister", "  头像  " + jsonObject.toString());
                        String errdesc = "头像设置成功";
                        if (jsonObject.has("errno") && jsonObject.getString("errno").equals("0")) {
                            // The string in "data" is stored as the new avatar, which initData
                            // then loads with Picasso after message 1.
                            if (jsonObject.has("data")) {
                                UserInfo tempInfo = ToolUtils.getUserInfo(zendevoPreferences);
                                tempInfo.avatar = jsonObject.getString("data");
                                zendevoPreferences.setUserInfo(tempInfo.toString());
                            }
                            myHandler.sendEmptyMessage(1);
                        } else {
                            if (jsonObject.has("errdesc") && !TextUtils.isEmpty(jsonObject.getString("errdesc"))) {
                                errdesc = jsonObject.getString("errdesc");
                            } else {
                                errdesc = "头像设置失败";
                            }
                        }

                        Toast.makeText(AppDelegate.getAppContext(), errdesc, Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    mDialog.hide();
                }
            });
        } catch (Exception e) {

        }
    }

}
