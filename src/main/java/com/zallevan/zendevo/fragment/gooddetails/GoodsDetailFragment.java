/*
 * Shows the goods detail as a web page inside a WebView whose address is a base URL plus the goods
 * id from the hosting BaseGoodsDetailActivity. initWebView configures the WebView when the view is
 * created, and getGoodsDetailModel loads the page, which needs onCreateView to have run so that
 * wv_detail is set.
 */
package com.zallevan.zendevo.fragment.gooddetails;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.acitity.BaseGoodsDetailActivity;
import com.zallevan.zendevo.acitity.GroupBuyDetailActivity;
import com.zallevan.zendevo.model.GoodsDetailModel;
import com.zallevan.zendevo.model.interfaces.onGoodsDetailGet;

public class GoodsDetailFragment extends Fragment implements onGoodsDetailGet {
    public WebView wv_detail;
    /**
     * The address ends in gid= until getGoodsDetailModel appends the id, and that ending is how
     * the method tells the page has not been loaded yet.
     */
    String url = "https://shop.example/wx.php/About/app_good_detail?gid=";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_item_detail_web, null);
        initWebView(rootView);

        final ImageView iv_go_top = (ImageView) rootView.findViewById(R.id.iv_go_top);
        iv_go_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolling is left to the page itself: this runs its toTop JavaScript function,
                // which works only because JavaScript is enabled in initWebView.
                wv_detail.loadUrl("javascript:toTop()");
            }
        });
        return rootView;
    }

    public void initWebView(View rootView) {
        wv_detail = (WebView) rootView.findViewById(R.id.wv_detail);

        String ua = wv_detail.getSettings().getUserAgentString();
        // Appends the app's tokens to the WebView's default user agent rather than replacing it.
        ua = ua + " zendevo zendevo";
        wv_detail.getSettings().setUserAgentString(ua);
        //支持放大缩小
        wv_detail.getSettings().setSupportZoom(true);
        //支持Js
        wv_detail.getSettings().setJavaScriptEnabled(true);
        wv_detail.getSettings().setDomStorageEnabled(true);
        wv_detail.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels that load instead of letting it continue.
                handler.cancel();
            }
        });
    }
    @Override
    public void getGoodsDetailModel() {
        Activity activity = getActivity();
        if (activity instanceof BaseGoodsDetailActivity) {
            // Builds and loads the address once; for example id 42 gives an address ending in
            // gid=42, or gid=42&from=pintuan inside a GroupBuyDetailActivity, and any later call
            // finds the ending changed and does nothing.
            if (url.endsWith("gid=")) {
                String id = ((BaseGoodsDetailActivity) activity).getID();
                url = url + id;
                if (activity instanceof GroupBuyDetailActivity) {
                    url=url+"&from=pintuan";
                }
                wv_detail.loadUrl(url);
            }
        }
    }
    @Override
   public void onPriceUpdate(GoodsDetailModel.price_system price_system){

    }
}
