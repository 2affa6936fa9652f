/*
 * Copies six strings from a JSON object, and optString gives "" for any missing key.
 */
package zendevo.zallevan.com.data.wechat;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 微信支付js参数的实体类
 */
public class WechatJS  implements Serializable{
    public String appId;
    public String nonceStr;
    /**
     * The JSON key "package" is a Java keyword, so its value is held in _package.
     */
    public String _package;
    public String signType;
    public String timeStamp;
    public String paySign;
    public WechatJS(JSONObject jsonObject){
        if(jsonObject!=null){
            appId= jsonObject.optString("appId");
            nonceStr=jsonObject.optString("nonceStr");
            _package=jsonObject.optString("package");
            signType=jsonObject.optString("signType");
            timeStamp=jsonObject.optString("timeStamp");
            paySign= jsonObject.optString("paySign");
        }
    }
}
