/*
 * A loading dialog in the MyDialog style. Touching outside does not close it, while the back key
 * still can, since cancelable keeps its default.
 */
package com.lm.robin.views;

import android.app.Dialog;
import android.content.Context;

import com.lm.robin.R;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.layout_loading_dialog);
        setCanceledOnTouchOutside(false);
    }
}
