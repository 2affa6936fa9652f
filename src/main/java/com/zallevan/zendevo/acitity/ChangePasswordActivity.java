/*
 * Lets a signed-in user change the password. tv_submit checks the three fields in a fixed order,
 * then sends uid, token, phone number, old and new password through HttpRequest and closes the
 * screen on success. The user info comes from ZendevoPreferences through ToolUtils.getUserInfo and
 * is read again just before the request, so the latest stored token is used. Input problems are
 * reported with Toast, and server replies through ToolUtils.toast.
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
 * 修改密码
 */
public class ChangePasswordActivity extends BaseActivity {
    private ImageView iv_back;
    private TextView tv_submit;
    private EditText et_old_password;
    private EditText et_new_password;
    private EditText et_new_password_confirm;
    ZendevoPreferences zendevoPreferences;
    /**
     * Loaded in onCreate and loaded again on submit; a null result there means no request is sent.
     */
    private UserInfo userInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changepassword_activity);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_submit = (TextView) findViewById(R.id.tv_submit);

        et_old_password = (EditText) findViewById(R.id.et_old_password);
        et_new_password = (EditText) findViewById(R.id.et_new_password);
        et_new_password_confirm = (EditText) findViewById(R.id.et_new_password_confirm);
        zendevoPreferences = new ZendevoPreferences(AppDelegate.getAppContext());


        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        userInfo = ToolUtils.getUserInfo(zendevoPreferences);

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three fields are trimmed, so "abc123 " and "abc123" compare equal in the
                // match check below.
                String old_password = et_old_password.getText().toString().trim();
                String new_password = et_new_password.getText().toString().trim();
                String new_paasword_confirm = et_new_password_confirm.getText().toString().trim();
                // Checks run in order: empty old password, invalid new password, empty
                // confirmation, mismatch; the first failure stops the submit. For example, new
                // "abc123" with confirm "abc124" gets only the mismatch message.
                if(TextUtils.isEmpty(old_password)){
                    Toast.makeText(AppDelegate.getAppContext(), "旧密码不能为空", Toast.LENGTH_SHORT).show();
                }else {
                    // When checkPassWord rejects the new password, this branch sends nothing and
                    // shows no Toast of its own.
                    if(ToolUtils.checkPassWord(new_password)){//检验新密码是否合法
                        if(TextUtils.isEmpty(new_paasword_confirm)){
                            Toast.makeText(AppDelegate.getAppContext(), "确认密码不能为空", Toast.LENGTH_SHORT).show();
                        }else  if(!new_password.equals(new_paasword_confirm)){
                            Toast.makeText(AppDelegate.getAppContext(), "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                        }else {
                            //修改密码
                            userInfo = ToolUtils.getUserInfo(zendevoPreferences);
                            if(userInfo != null){
                                // Sends the stored telphone along with both passwords; only the
                                // server reply decides success.
                                HttpRequest.getRetrofit().changePassword(userInfo.uid, userInfo.token, userInfo.telphone, old_password, new_password).enqueue(new Callback<okhttp3.ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<okhttp3.ResponseBody> call, Response<okhttp3.ResponseBody> responseBodyResponse) {
                                        try {
                                            // A null body skips everything, so an HTTP error
                                            // status closes nothing and shows nothing.
                                            if(responseBodyResponse != null && responseBodyResponse.body() != null){
                                                String user = responseBodyResponse.body().string().toString();
                                                JSONObject jsonObject = new JSONObject(user);
                                                // getString turns a numeric errno into text, so 0
                                                // and "0" both count as success, which toasts and
                                                // then finishes.
                                                if(jsonObject.has("errno") && "0".equals(jsonObject.getString("errno"))){
                                                    ToolUtils.toast("修改密码成功");
                                                    finish();
                                                }else {
                                                    // A non-zero errno without errdesc keeps the screen
                                                    // open with no message.
                                                    if(jsonObject.has("errdesc") && !TextUtils.isEmpty(jsonObject.getString("errdesc"))){
                                                        ToolUtils.toast(jsonObject.getString("errdesc"));
                                                    }
                                                }
                                                Log.v("zdxregister", "  修改密码  " + jsonObject.toString() );
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<okhttp3.ResponseBody> call, Throwable throwable) {
                                        // On a transport or conversion failure the screen stays
                                        // open so the user can submit again.
                                        ToolUtils.toast("修改密码失败");
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
    }
}
