/*
 * Plain Dialog subclass that only forwards the context to Dialog's constructor.
 */
package zendevo.zallevan.com.data.utils;

import android.app.Dialog;
import android.content.Context;

/**
 * 性别选择弹窗
 */
public class SexDialog extends Dialog {
    public SexDialog(Context context) {
        super(context);
    }
}
