/*
 * Copies nine string fields from a JSON object whose keys match the field names, snake_case
 * included. A missing key becomes "" through optString, and a null object leaves every field null.
 */
package zendevo.zallevan.com.data.wechat;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 微信支付订单参数的实体类
 */
public class WechatOrder  implements Serializable {
    public String appid;
    public String mch_id;
    public String nonce_str;
    public String prepay_id;
    public String result_code;
    public String return_code	;
    public String return_msg;
    public String sign;
    public String trade_type;

    public WechatOrder(JSONObject jsonObject){
        if(jsonObject!=null) {
            if(jsonObject!=null){
               appid=jsonObject.optString("appid");
                mch_id=jsonObject.optString("mch_id");
                nonce_str=jsonObject.optString("nonce_str");
                prepay_id=jsonObject.optString("prepay_id");
                // result_code and return_code are kept as raw strings, and nothing here checks
                // their values.
                result_code=jsonObject.optString("result_code");
                return_code=jsonObject.optString("return_code");
                return_msg= jsonObject.optString("return_msg");
                sign=jsonObject.optString("sign");

                trade_type=jsonObject.optString("trade_type");
            }
        }
    }

}
