/*
 * Listener interface whose thirteen methods all return void, so each call only hands data to the
 * implementer. Several methods pair a key or payload with a callback string that the implementer
 * is left to use, and onStartIntent passes an Android Intent with an int request code.
 */
package com.zallevan.zendevo.model.interfaces;

import android.content.Intent;

public interface WebViewCallBack {
    void onLoadend();
    void onCloseWebview();
    void onSetUserInfo(String uid, String token, String netState, String telphone, String callback);
    void onLoadNewWebView(String clickurl);
    void onChangeWebviewTitle(String title);
    void onPickUpShareInfo(String img, String title, String desc, String link);
    void onSetShareInfo(String img, String title, String desc, String link);
    void onPickUpPay(String orderId, String payType, String type);
    /**
     * The final modifier on an interface parameter does not bind implementations, which may
     * declare the parameter without it.
     */
    void onStartIntent(Intent intent, final int requestCode);
    void onRemoveStorage(String key, String callback);
    void onSetStorage(String key, String value, String callback);
    void onGetStorage(String key, String callback);
    void onAddCallBackMap(String key, String callback);
}
