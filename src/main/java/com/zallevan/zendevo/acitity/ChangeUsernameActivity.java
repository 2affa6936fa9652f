/*
 * Edits the nickname. onCreate loads the stored user info and prefills et_username, iv_clear
 * empties the field, and tv_sure sends the trimmed nickname with uid and token. On errno 0 the
 * stored user info is read again, its nickname is replaced and saved back, result 120 is set for
 * the caller and the screen closes. Other server replies show errdesc when it is present.
 */
package com.zallevan.zendevo.acitity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import zendevo.zallevan.com.data.bean.UserInfo;
import zendevo.zallevan.com.data.utils.AppDelegate;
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
 * 更换昵称
 */
public class ChangeUsernameActivity extends BaseActivity implements View.OnClickListener{

    ImageView iv_back, iv_clear;
    EditText et_username;
    TextView tv_sure;
    ZendevoPreferences zendevoPreferences;
    /**
     * Null when the stored JSON fails to parse; tv_sure then only shows a failure Toast.
     */
    private UserInfo userInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changeusername_activity);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_username = (EditText) findViewById(R.id.et_username);
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        iv_clear = (ImageView)findViewById(R.id.iv_clear);
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 et_username.setText("");
            }
        });

        iv_back.setOnClickListener(this);
        tv_sure.setOnClickListener(this);

        zendevoPreferences = new ZendevoPreferences(AppDelegate.getAppContext());
        try {
            // A parse failure is only logged, leaving the field empty and userInfo null.
            JSONObject jsonObject = new JSONObject(zendevoPreferences.getUserInfo());
            userInfo = new UserInfo(jsonObject);
            et_username.setText(userInfo.nickname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_sure:
                // The network is checked before the nickname, so an offline submit never reaches
                // the length check.
                if(!ToolUtils.isNetworkConnected()){
                    ToolUtils.toastNetError();
                    return;
                }
                final String newNick = et_username.getText().toString().trim();
                // Length is measured after trimming; an empty or 21-character nickname is
                // rejected, while one of 20 goes on to the request.
                if(newNick.isEmpty() || newNick.length() > 20){
                    Toast.makeText(this, "请输入4-20位的昵称", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(userInfo != null){
                    // "android" is passed first, ahead of uid, token and the new nickname.
                    HttpRequest.getRetrofit().changeUsername("android",userInfo.uid,userInfo.token, newNick).enqueue(new Callback<okhttp3.ResponseBody>() {
                        @Override
                        public void onResponse(Call<okhttp3.ResponseBody> call, Response<okhttp3.ResponseBody> responseBodyResponse) {
                            try {
                                if(responseBodyResponse != null && responseBodyResponse.body() != null){
                                    // body().string() consumes the stream, so the text is kept in
                                    // user and parsed from there.
                                    String user = responseBodyResponse.body().string().toString();
                                    Log.v("zdxregister", "  user111 ->    " + user.toString() );
                                    JSONObject jsonObject = new JSONObject(user);
                                    Log.v("zdxregister", "  user  ->  " + jsonObject.toString() );
                                    if(jsonObject.has("errno") && "0".equals(jsonObject.getString("errno"))){
                                        // Reads preferences again instead of reusing userInfo, so
                                        // fields saved elsewhere since onCreate are kept; only
                                        // nickname changes before toString() is written back.
                                        UserInfo savedInfo = new UserInfo(new JSONObject(zendevoPreferences.getUserInfo()));
                                        savedInfo.nickname = newNick;
                                        zendevoPreferences.setUserInfo(savedInfo.toString());
                                        Toast.makeText(AppDelegate.getAppContext(), "修改成功", Toast.LENGTH_SHORT).show();
                                        Log.v("zdxregister", " 修改成功 " + jsonObject.toString() );
                                        // Called before finish so the result code actually reaches
                                        // the caller.
                                        setResult(SettingsActivity.SUCCESS_NAME);//通知页面更改昵称成功
                                        finish();
                                    }else {
                                        // A non-zero errno without errdesc shows nothing and keeps
                                        // the screen open.
                                        if(jsonObject.has("errdesc") && !TextUtils.isEmpty(jsonObject.getString("errdesc"))){
                                            String message = jsonObject.getString("errdesc");
                                            ToolUtils.toast(message);
                                            Log.v("zdxregister", user + jsonObject.toString());
                                        }
                                    }
                                }else {
                                    // Reached when the body is null, for example on a non-2xx
                                    // reply.
                                    ToolUtils.toast("修改失败");
                                }
                            } catch (IOException e) {
                                ToolUtils.toast("修改失败");
                            } catch (JSONException e) {
                                ToolUtils.toast("修改失败");
                            }
                        }

                        @Override
                        public void onFailure(Call<okhttp3.ResponseBody> call, Throwable throwable) {

                        }
                    });
                }else {
                    Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
