/*
 * Builds a two-button message dialog from the dialog_common layout in the MyDialog style. The
 * title goes into the layout's TextView, and the message goes into a new centered TextView added
 * to the relayout_addview container. Both buttons start out simply dismissing the dialog through
 * `onClick`. `setPositiveListener` later replaces only the confirm button's handler.
 */
package com.lm.robin.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lm.robin.R;

/**
 * 通用提示框：标题、内容，“取消”和“确定”两个按钮
 */
public class CommonDialog extends Dialog implements View.OnClickListener {

    private Button btn_dialog_cancel;
    private Button btn_dialog_confir;

    public CommonDialog(Context context, String title, String msg, int btnCount) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_common);
        TextView textv_title = (TextView) findViewById(R.id.textv_title);
        ViewGroup relayout_addview = (ViewGroup) findViewById(R.id.relayout_addview);
        btn_dialog_cancel = (Button) findViewById(R.id.btn_dialog_cancel);
        btn_dialog_confir = (Button) findViewById(R.id.btn_dialog_confir);

        textv_title.setText(title);
        TextView tv_msg = new TextView(context);
        tv_msg.setText(msg);
        tv_msg.setGravity(Gravity.CENTER);
        // The message view is created in code, so its text size and color come from the default
        // TextView style rather than from the layout.
        relayout_addview.addView(tv_msg, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        btn_dialog_cancel.setOnClickListener(this);
        btn_dialog_confir.setOnClickListener(this);
    }

    /** “确定”按钮的点击 */
    public void setPositiveListener(View.OnClickListener listener) {
        // This replaces the dismissing handler set in the constructor. After that, confirm leaves
        // the dialog open unless the given listener dismisses it.
        btn_dialog_confir.setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        // Cancel always ends here, and confirm does too until it is replaced. No result is
        // reported, the dialog just closes.
        dismiss();
    }
}
