/*
 * Everything is built once in the constructor; the two public methods only forward to the held
 * PopupWindow. Rows follow the order of params, and a null list leaves the popup with no rows.
 */
package com.zallevan.zendevo.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.model.GoodsDetailModel;

import java.util.List;

/**
 * Popup from the bottom listing the goods parameters, one "name  value" row each, closed by
 * "完成" or a touch outside. It holds its PopupWindow rather than being one, so that
 * showAtLocation(findViewById(..), ..) has a single form to call (PopupWindow's IBinder form
 * would make that call ambiguous).
 */
public class GoodsParamsWindow {
    private final PopupWindow popupWindow = new PopupWindow();

    public GoodsParamsWindow(Context context, List<GoodsDetailModel.product_params> params) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.lrecycler_goods_params_window, null);
        LinearLayout ll_params = (LinearLayout) view.findViewById(R.id.ll_params);
        TextView tv_finish = (TextView) view.findViewById(R.id.tv_finish);
        if (params != null) {
            for (GoodsDetailModel.product_params param : params) {
                // Inflating with ll_params as parent but not attached gives the row layout params
                // for a LinearLayout; addView then attaches it.
                View item = inflater.inflate(R.layout.lrecycler_goods_params_item, ll_params, false);
                ((TextView) item.findViewById(R.id.tv_param_name)).setText(param.param_name);
                ((TextView) item.findViewById(R.id.tv_param_value)).setText(param.param_value);
                ll_params.addView(item);
            }
        }
        tv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener uses the final field, so it dismisses the same window that
                // setContentView below fills.
                popupWindow.dismiss();
            }
        });
        popupWindow.setContentView(view);
        // The popup spans the width of the window it is shown in and is as tall as its rows need.
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is needed, with focusable and outside-touchable, for a touch
        // outside or the back key to dismiss the popup; being fully transparent it adds nothing
        // visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        popupWindow.setOnDismissListener(onDismissListener);
    }
}
