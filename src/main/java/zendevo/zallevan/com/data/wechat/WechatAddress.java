/*
 * Copies six string fields from a JSON object. optString turns a missing key into "", and a null
 * object leaves every field null, so callers see "" for an absent key but null for an absent
 * object.
 */
package zendevo.zallevan.com.data.wechat;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 微信地址参数的实体类
 */
public class WechatAddress  implements Serializable {
    public String addrSign;
    public String signType;
    public String scope ;
    public String appId;
    public String timeStamp ;
    public String nonceStr;

    public WechatAddress(JSONObject jsonObject){
        if(jsonObject!=null){
          addrSign=jsonObject.optString("addrSign");
          signType=jsonObject.optString("signType");
          scope=jsonObject.optString("scope");
          appId=jsonObject.optString("appId");
          timeStamp=jsonObject.optString("timeStamp");
          nonceStr=jsonObject.optString("nonceStr");

        }
    }
}
