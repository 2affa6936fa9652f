/*
 * Two-method listener; the second method receives the price_system type nested in
 * GoodsDetailModel.
 */
package com.zallevan.zendevo.model.interfaces;

import com.zallevan.zendevo.model.GoodsDetailModel;

public interface onGoodsDetailGet {
    void getGoodsDetailModel();
    void onPriceUpdate(GoodsDetailModel.price_system price_system);
}
