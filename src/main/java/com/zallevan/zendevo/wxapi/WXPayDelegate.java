package com.zallevan.zendevo.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.data.wechat.WeChatPayModel;
import zendevo.zallevan.com.data.wechat.WechatJS;
import zendevo.zallevan.com.data.wechat.WechatOrder;

/**
 * 微信支付、分享
 * <br>
 * Over the WeChat open SDK. The app id is the one the server sends with a payment
 * (wechatOrder.appid); it is kept for later shares, which have none of their own. The pay result
 * comes back from WeChat to the app's WXPayEntryActivity.
 */
public class WXPayDelegate {
    /** 服务器下发的微信应用id,最近一次支付的 */
    private static String sAppId;

    public WXPayDelegate() {
    }

    public static boolean isWXAppInstalled(Context context) {
        return WXAPIFactory.createWXAPI(context, sAppId).isWXAppInstalled();
    }

    /**
     * 调起微信支付
     * <br>
     * The pay request is the server's prepay order (app id, merchant id as partner id, prepay id)
     * with the nonce, time stamp, sign type and signature the server made over them
     * (wechatJS); the package is "Sign=WXPay".
     */
    public void weChatPay(Context context, WeChatPayModel model) {
        WechatOrder order = model.wechatOrder;
        WechatJS js = model.wechatJS;
        sAppId = order.appid;
        IWXAPI api = WXAPIFactory.createWXAPI(context, order.appid);
        api.registerApp(order.appid);
        if (!api.isWXAppInstalled()) {
            ToolUtils.toast("未安装微信");
            return;
        }
        PayReq req = new PayReq();
        req.appId = order.appid;
        req.partnerId = order.mch_id;
        req.prepayId = order.prepay_id;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = js.nonceStr;
        req.timeStamp = js.timeStamp;
        req.signType = js.signType;
        req.sign = js.paySign;
        if (!api.sendReq(req)) {
            ToolUtils.toast("支付失败");
        }
    }

    /**
     * 分享网页到微信
     * <br>
     * Runs on a worker thread: the logo is fetched here as the thumbnail. scene 0 shares to the
     * moments (朋友圈), 1 to a chat (微信好友), as the share dialog's two entries pass them.
     */
    public static void weShare(Context context, String logoUrl, String desc, String title, String url, int scene) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, sAppId);
        if (!TextUtils.isEmpty(sAppId)) {
            api.registerApp(sAppId);
        }
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = title;
        message.description = desc;
        try {
            Bitmap logo = Picasso.with(context).load(logoUrl).resize(120, 120).centerCrop().get();
            message.thumbData = toThumbData(logo);
        } catch (IOException e) {
            e.printStackTrace();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /** JPEG bytes under the 32 KB WeChat takes for a thumbnail. */
    private static byte[] toThumbData(Bitmap bitmap) {
        int quality = 90;
        byte[] data;
        do {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            data = out.toByteArray();
            quality -= 10;
        } while (data.length > 32 * 1024 && quality > 10);
        return data;
    }
}
