/*
 * Splits a payment JSON object into its "js", "address" and "order" parts. A null object leaves
 * all three fields null, while a missing part still yields an object whose fields are null.
 */
package zendevo.zallevan.com.data.wechat;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 微信支付的实体类
 */
public class WeChatPayModel  implements Serializable {
    public WechatJS wechatJS;
    public WechatAddress wechatAddress;
    public WechatOrder wechatOrder;



    public WeChatPayModel(JSONObject jsonObject){
        if(jsonObject!=null){
            wechatJS=new WechatJS(jsonObject.optJSONObject("js"));
            wechatAddress=new WechatAddress(jsonObject.optJSONObject("address"));
        wechatOrder=new WechatOrder(jsonObject.optJSONObject("order"));
        }
    }
}
