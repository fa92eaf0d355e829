/*
 * Builds one reusable dialog from the commondialog layout and switches it between several modes: a
 * plain message, a title plus message, a rebind-phone form with a code row, a rating with a
 * comment, and tick text with one edit field. It does this by toggling the visibility of layout
 * sections and setting texts, hints and button listeners. onCreate looks up every view and wires
 * both buttons to this dialog's own onClick, which only dismisses. The mode setters, input-type
 * setter, getters and hideCancle all use those looked-up fields, so they work only after onCreate
 * has run. Each mode method changes only the views it names, so anything it skips keeps the
 * visibility the layout or an earlier call gave it.
 */
package com.lm.robin.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lm.robin.R;

public class CustomDialog extends Dialog implements View.OnClickListener {

    /**
     * View references filled in onCreate; every one stays null until then.
     */
    EditText comdialog_edit;
    Button comdialog_cancle;
    Button comdialog_sure;
    TextView comdialog_title;
    RatingBar comdialog_ratingbar;
    TextView comdialog_tick;
    LinearLayout comdialog_top;
    EditText comdialog_oldtel;
    EditText comdialog_code;
    TextView comdialog_msg;
    TextView comdialog_getvcode;
    LinearLayout comdialog_parent;
    LinearLayout comdialog_code_line;

    /**
     * Divider view that hideCancle hides together with the cancel button.
     */
    View line;

    public CustomDialog(Context context) {
        // Applies the MyDialog theme from resources; the content layout is set later, in onCreate.
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog runs onCreate on the first show() or create(), so these lookups, and every method
        // that relies on them, must wait until then.
        setContentView(R.layout.commondialog);
        comdialog_title = (TextView) findViewById(R.id.comdialog_title);
        comdialog_top = (LinearLayout) findViewById(R.id.comdialog_top);
        comdialog_tick = (TextView) findViewById(R.id.comdialog_tick);
        comdialog_ratingbar = (RatingBar) findViewById(R.id.comdialog_ratingbar);
        comdialog_parent = (LinearLayout) findViewById(R.id.comdialog_parent);
        comdialog_cancle = (Button) findViewById(R.id.comdialog_cancle);
        comdialog_sure = (Button) findViewById(R.id.comdialog_sure);
        comdialog_edit = (EditText) findViewById(R.id.comdialog_edit);
        comdialog_code = (EditText) findViewById(R.id.comdialog_code);
        comdialog_getvcode = (TextView) findViewById(R.id.comdialog_getvcode);
        comdialog_oldtel = (EditText) findViewById(R.id.comdialog_oldtel);
        comdialog_msg = (TextView) findViewById(R.id.comdialog_msg);
        comdialog_code_line = (LinearLayout) findViewById(R.id.comdialog_code_line);
        line = findViewById(R.id.comdialog_line);
        // Default wiring sends both buttons to onClick; the mode methods may replace the sure
        // listener, and some overloads also replace the cancel listener.
        comdialog_sure.setOnClickListener(this);
        comdialog_cancle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Sure and cancel act the same here and just close the dialog; callers that need the input
        // pass their own listener to a mode method and read the getters.
        switch (v.getId()) {
            case R.id.comdialog_cancle:
                dismiss();
                break;
            case R.id.comdialog_sure:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 只展示信息的弹出框
     */
    public void justShowMsg(String msg, View.OnClickListener sure) {
        // A null listener puts back this dialog's dismiss-only handler, so a listener from an
        // earlier mode call does not carry over.
        if (sure == null) {
            comdialog_sure.setOnClickListener(this);
        } else {
            comdialog_sure.setOnClickListener(sure);
        }
        comdialog_msg.setText(msg);
        // Hides the rating/tick section, the phone-form section and the title, leaving only the
        // message and the buttons.
        comdialog_top.setVisibility(View.GONE);
        comdialog_parent.setVisibility(View.GONE);
        comdialog_title.setVisibility(View.GONE);
    }

    /**
     * Same as the String version, but the text comes from a string resource id through
     * TextView.setText(int).
     */
    public void justShowMsg(int msg, View.OnClickListener sure) {
        if (sure == null) {
            comdialog_sure.setOnClickListener(this);
        } else {
            comdialog_sure.setOnClickListener(sure);
        }
        comdialog_msg.setText(msg);
        comdialog_top.setVisibility(View.GONE);
        comdialog_parent.setVisibility(View.GONE);
        comdialog_title.setVisibility(View.GONE);
    }

    /**
     * Also sets the cancel listener; null restores the dismiss-only handler, as it does for sure.
     */
    public void justShowMsg(String msg, View.OnClickListener sure, View.OnClickListener cancle) {
        if (sure == null) {
            comdialog_sure.setOnClickListener(this);
        } else {
            comdialog_sure.setOnClickListener(sure);
        }
        if (cancle == null) {
            comdialog_cancle.setOnClickListener(this);
        } else {
            comdialog_cancle.setOnClickListener(cancle);
        }
        comdialog_msg.setText(msg);
        comdialog_top.setVisibility(View.GONE);
        comdialog_parent.setVisibility(View.GONE);
        comdialog_title.setVisibility(View.GONE);
    }

    /**
     * Resource-id form of the three-listener overload above.
     */
    public void justShowMsg(int msg, View.OnClickListener sure, View.OnClickListener cancle) {
        if (sure == null) {
            comdialog_sure.setOnClickListener(this);
        } else {
            comdialog_sure.setOnClickListener(sure);
        }
        if (cancle == null) {
            comdialog_cancle.setOnClickListener(this);
        } else {
            comdialog_cancle.setOnClickListener(cancle);
        }
        comdialog_msg.setText(msg);
        comdialog_top.setVisibility(View.GONE);
        comdialog_parent.setVisibility(View.GONE);
        comdialog_title.setVisibility(View.GONE);
    }

    /**
     * 内容只含一个标题以及详细内容
     */
    public void showTitleAndMsg(String title, String msg, View.OnClickListener sure) {
        if (sure == null) {
            comdialog_sure.setOnClickListener(this);
        } else {
            comdialog_sure.setOnClickListener(sure);
        }
        // The title is made visible here because justShowMsg and showSetTel set it to GONE.
        comdialog_title.setVisibility(View.VISIBLE);
        comdialog_msg.setText(msg);
        comdialog_title.setText(title);
        comdialog_top.setVisibility(View.GONE);
        comdialog_parent.setVisibility(View.GONE);
    }

    /**
     * 换绑手机号
     */
    public void showSetTel(String tick, final String oldtelhint, final String telhint, final String msghint, View.OnClickListener getvcode, View.OnClickListener sure) {
        // Rebind-phone mode shows the phone-form section and the code row, hides the title,
        // message and rating bar, and sets the tick text plus three hints.
        if (sure == null) {
            comdialog_sure.setOnClickListener(this);
        } else {
            comdialog_sure.setOnClickListener(sure);
        }
        // The get-code view gets its own listener, and getVcodeTextView hands this same view back
        // to callers.
        comdialog_getvcode.setOnClickListener(getvcode);
        comdialog_parent.setVisibility(View.VISIBLE);
        comdialog_title.setVisibility(View.GONE);
        comdialog_ratingbar.setVisibility(View.GONE);
        comdialog_tick.setText(tick);
        comdialog_oldtel.setHint(oldtelhint);
        comdialog_edit.setHint(telhint);
        comdialog_code_line.setVisibility(View.VISIBLE);
        comdialog_msg.setVisibility(View.GONE);
        comdialog_code.setHint(msghint);
    }

    /**
     * Replaces only the tick text, for example after showSetTel or showTickAndEdit, and leaves
     * every other view as it was.
     */
    public void setTickTest(String tick) {
        comdialog_tick.setText(tick);
    }

    public String getTelText() {
        // The getters trim surrounding whitespace, so " abc " comes back as "abc" and an empty
        // field gives an empty string.
        return comdialog_edit.getText().toString().trim();
    }

    public String getOldTelText() {
        return comdialog_oldtel.getText().toString().trim();
    }

    public String getCodeText() {
        return comdialog_code.getText().toString().trim();
    }

    public int getRating() {
        // The cast truncates the float rating, so 3.5 stars returns 3.
        return (int) comdialog_ratingbar.getRating();
    }


    /**
     * 设置输入类型
     *
     * @param num （0）表示手机号输入 （1）表示密码输入
     */
    public void setInputType(int num) {
        // setFilters replaces earlier filters, so calling with 1 after 0 leaves the new-phone
        // field as a 6-character password. Any value other than 0 or 1 changes nothing.
        switch (num) {
            case 0:
                comdialog_oldtel.setInputType(InputType.TYPE_CLASS_NUMBER);
                comdialog_edit.setInputType(InputType.TYPE_CLASS_NUMBER);
                comdialog_code.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Case 0 caps both phone fields at 11 digits and the code field at 6.
                comdialog_edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                comdialog_oldtel.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                comdialog_code.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                break;
            case 1:
                // Case 1 changes only the main edit field, making it masked text of at most 6
                // characters.
                comdialog_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                comdialog_edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                break;
            default:
                break;
        }
    }

    /**
     * 设置评价弹出框,包括评分栏和评价编辑框在里面。
     *
     * @param edithint 评价编辑框的提示语
     */
    public void showEvaluate(String edithint, View.OnClickListener sure) {
        // Rating mode shows the top section with the rating bar. TextView.setMinHeight takes
        // pixels, so the 50 is not scaled for screen density.
        comdialog_top.setVisibility(View.VISIBLE);
        comdialog_ratingbar.setVisibility(View.VISIBLE);
        comdialog_edit.setMinHeight(50);
        comdialog_edit.setHint(edithint);
        comdialog_parent.setVisibility(View.GONE);
        // The cancel listener is not touched in this mode.
        comdialog_sure.setOnClickListener(sure);
    }

    /**
     * 设置显示提示文字和一个编辑框的弹出框
     *
     * @param tick     显示的是字符
     * @param edithint 编辑框的提示语
     */
    public void showTickAndEdit(String tick, String edithint, View.OnClickListener sure) {
        // Shows the top section but hides the rating bar, title, message, old-phone field and code
        // row, leaving the tick text and the main edit field.
        comdialog_top.setVisibility(View.VISIBLE);
        comdialog_title.setVisibility(View.GONE);
        comdialog_msg.setVisibility(View.GONE);
        comdialog_oldtel.setVisibility(View.GONE);
        comdialog_tick.setText(tick);
        comdialog_ratingbar.setVisibility(View.GONE);
        comdialog_edit.setHint(edithint);
        comdialog_sure.setOnClickListener(sure);
        comdialog_code_line.setVisibility(View.GONE);
    }

    public void setSureBtnText(String sure) {
        comdialog_sure.setText(sure);
    }

    /**
     * 隐藏Cancle Button
     */
    public void hideCancle() {
        // The divider view is hidden together with the button.
        comdialog_cancle.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
    }

    public TextView getVcodeTextView() {
        // Exposes the get-code view so callers can change its text or state directly.
        return comdialog_getvcode;
    }
}
