package zendevo.zallevan.com.data.utils;

/**
 * 游客登录回调接口
 */
public interface OnGuestLoginCallback {
    /**
     * Called once a guest login completes.
     */
    void onLogin();
}
