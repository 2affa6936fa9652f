/*
 * Stores one string per named key, plus one boolean, in the private preference file "user_info"
 * through the BasePreferences helpers. Each accessor pairs a KeyConstant with a typed setter or
 * getter, and nothing is cached beyond the inherited editor. String getters return "" when the key
 * is absent, and getReLogin returns false.
 */
package zendevo.zallevan.com.data.utils.pref;

import android.content.Context;

import zendevo.zallevan.com.data.utils.AppDelegate;

public class ZendevoPreferences extends BasePreferences {
    /**
     * Each constant's name() is the stored key, so renaming a constant leaves data written under
     * the old name unread.
     */
    private enum KeyConstant implements IPreferKey {
        TOKEN,
        USER_INFO,
        DEFAULT_ADDRESS,
        DELEGATE_NAME,
        MAIN_TOP_BANNER,
        MAIN_RECOMMEND,
        MAIN_CHARAC,
        MAIN_HOT,
        MAIN_SINGLE_BANNER,
        MAIN_FOUR_PIC,
        NEED_RELOGIN,
        WEB_ORDER,
        WEB_PAY_ERRNO,
        PINTUNA_PAY,
        APP_INDEX,
        APP_H5_KEY
    }

    public ZendevoPreferences(Context context) {
        super(context);
    }

    public ZendevoPreferences() {
        // Takes the application context from AppDelegate, so this constructor works only once that
        // context is available.
        super(AppDelegate.getAppContext());
    }

    @Override
    public String getPreferenceName() {
        // The enum's toString override supplies the file name "user_info".
        return PreferenceNameEnum.USER_INFO.toString();
    }

    @Override
    public int getFileMode() {
        // MODE_PRIVATE keeps the file readable only by this app or apps sharing its user ID.
        return Context.MODE_PRIVATE;
    }

    public void setAppH5Key(String key) {
        setString(KeyConstant.APP_H5_KEY, key);
    }

    public String getAppH5Key() {
        return getString(KeyConstant.APP_H5_KEY, "");
    }

    public void setAppIndex(String app) {
        setString(KeyConstant.APP_INDEX, app);
    }

    public String getAppIndex() {
        // Uses the generic get instead of getString; both return "" for an empty stored value,
        // since get falls back to the default and getString returns the stored "" itself.
        return get(KeyConstant.APP_INDEX, "");
    }

    public String getPinTuanPay() {
        return getString(KeyConstant.PINTUNA_PAY, "");
    }

    public void setPinTuanPay(String pay_id) {
        setString(KeyConstant.PINTUNA_PAY, pay_id);
    }

    public String getWebPayErrno() {
        return getString(KeyConstant.WEB_PAY_ERRNO, "");
    }

    public void setWebPayErrno(String weberrno) {
        setString(KeyConstant.WEB_PAY_ERRNO, weberrno);
    }

    public String getWebOrder() {
        return getString(KeyConstant.WEB_ORDER, "");
    }

    public void setWebOrder(String order) {
        setString(KeyConstant.WEB_ORDER, order);
    }

    public String getToken() {
        return getString(KeyConstant.TOKEN, "");
    }

    public void setToken(String token) {
        // As with every String setter here, passing null stores the text "null", which getToken
        // then returns instead of "".
        setString(KeyConstant.TOKEN, token);
    }

    public String getUserInfo() {
        return getString(KeyConstant.USER_INFO, "");
    }

    public void setUserInfo(String userInfo) {
        setString(KeyConstant.USER_INFO, userInfo);
    }

    public void setReLogin(Boolean isReLogin){
        // Stored as a native boolean, so NEED_RELOGIN must not also be written with the string
        // setters; a null value throws on unboxing.
        setBoolean(KeyConstant.NEED_RELOGIN, isReLogin);
    }
    public boolean getReLogin(){
        return getBoolean(KeyConstant.NEED_RELOGIN, false);
    }

    public void setDelegateName(String name) {
        setString(KeyConstant.DELEGATE_NAME, name);
    }

    public String getDelegateName() {
        return getString(KeyConstant.DELEGATE_NAME, "");
    }

    /**
     * 设置用户默认地址
     * @param address
     */
    public void setDefaultAddress(String address) {
        setString(KeyConstant.DEFAULT_ADDRESS, address);
    }

    public String getDefaultAddress() {
        return getString(KeyConstant.DEFAULT_ADDRESS, "");
    }



    /**
     * 设置主页的缓存轮播图数据
     *@param topbanner
     */
    public void setMainTopBanner(String topbanner) {
        setString(KeyConstant.MAIN_TOP_BANNER, topbanner);
    }

    public String getMainTopBanner() {
        return getString(KeyConstant.MAIN_TOP_BANNER, "");
    }

    /**
     * 设置主页缓存推荐商品数据
     *@param recommend
     */
    public void setMainRecommend(String recommend) {
        setString(KeyConstant.MAIN_RECOMMEND, recommend);
    }

    public String getMainRecommend() {
        return getString(KeyConstant.MAIN_RECOMMEND, "");
    }

    /**
     * 设置主页缓存特色馆数据
     *@param charac
     */
    public void setMainCharac(String charac) {
        setString(KeyConstant.MAIN_CHARAC, charac);
    }

    public String getMainCharac() {
        return getString(KeyConstant.MAIN_CHARAC, "");
    }


    /**
     * 设置主页缓存热点数据
     *
     * @param hot
     */
    public void setMainHot(String hot) {
        setString(KeyConstant.MAIN_HOT, hot);
    }

    public String getMainHot() {
        return getString(KeyConstant.MAIN_HOT, "");
    }

    /**
     * 设置主页缓存单个横幅数据
     *
     * @param singleBannertop
     */
    public void setMainSingleBanner(String singleBannertop) {
        setString(KeyConstant.MAIN_SINGLE_BANNER, singleBannertop);
    }

    public String getMainSingleBanner() {
        return getString(KeyConstant.MAIN_SINGLE_BANNER, "");
    }

    /**
     * 设置主页缓存四图数据
     *
     * @param fourpic
     */
    public void setMainFourPic(String fourpic) {
        setString(KeyConstant.MAIN_FOUR_PIC, fourpic);
    }

    public String getMainFourPic() {
        return getString(KeyConstant.MAIN_FOUR_PIC, "");
    }


}
