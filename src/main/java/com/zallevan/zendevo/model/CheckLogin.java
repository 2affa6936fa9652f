package com.zallevan.zendevo.model;

import android.text.TextUtils;

import zendevo.zallevan.com.data.bean.UserInfo;
import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.data.utils.pref.ZendevoPreferences;

public class CheckLogin {

    /**
     * Signed in when the stored user has a uid and a token; "" and "{}" are the signed-out values.
     */
    public static boolean hasLogin() {
        UserInfo userInfo = ToolUtils.getUserInfo(new ZendevoPreferences());
        return userInfo != null && !TextUtils.isEmpty(userInfo.uid) && !TextUtils.isEmpty(userInfo.token);
    }
}
