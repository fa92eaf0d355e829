/*
 * Custom title bar that inflates the activity_navi layout into itself and keeps references to its
 * title, back control and a set of optional side controls. Each setOn...Listener or setRight...
 * method both makes its control visible and attaches the listener, while the hide methods set it
 * to GONE. Which controls start out visible is decided by the layout. When no back listener is
 * given, the back control falls back to one that finishes the hosting Activity.
 */
package com.lm.robin.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lm.robin.R;

public class NavigationBar extends RelativeLayout {

    private RelativeLayout nav_background;
    private TextView tv_title;
    private TextView iv_back;
    private Button btn_mine;
    private TextView iv_add;
    private Button btn_right;
    private TextView tv_welcome;
    private TextView iv_messages;
    private TextView iv_setting;
    private TextView iv_delete;
    private TextView tv_save;

    /**
     * Kept for the default back listener, which casts it to Activity.
     */
    private Context mContext;

    /**
     * Every constructor ends in the three-argument form, so inflation happens exactly once
     * whichever constructor the framework or code uses.
     */
    public NavigationBar(Context context) {
        this(context, null);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialization(context);
    }

    private void initialization(Context context) {
        mContext = context;
        // Inflating with this as the root attaches the layout's views under this RelativeLayout,
        // so the findViewById calls below search that inflated tree.
        LayoutInflater.from(mContext).inflate(R.layout.activity_navi, this);
        nav_background = (RelativeLayout) findViewById(R.id.nav_background);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (TextView) findViewById(R.id.iv_back);
        btn_mine = (Button) findViewById(R.id.btn_mine);
        iv_add = (TextView) findViewById(R.id.iv_add);
        btn_right = (Button) findViewById(R.id.btn_right);
        tv_welcome = (TextView) findViewById(R.id.tv_welcome);
        iv_messages = (TextView) findViewById(R.id.iv_messages);
        iv_setting = (TextView) findViewById(R.id.iv_setting);
        iv_delete = (TextView) findViewById(R.id.iv_delete);
        tv_save = (TextView) findViewById(R.id.tv_save);
    }


    /**
     * A null listener selects defaultListener, which finishes the host; otherwise the given
     * listener is used instead.
     */
    public void setOnBackListener(View.OnClickListener listener) {
        iv_back.setVisibility(View.VISIBLE);
        if (listener != null) {
            iv_back.setOnClickListener(listener);
        } else {
            iv_back.setOnClickListener(defaultListener);
        }
    }


    public void setTitle(String title) {
        tv_title.setText(title);
    }

    public void setTitle(int resId) {
        tv_title.setText(resId);
    }


    public void hideBack() {
        iv_back.setVisibility(View.GONE);
    }


    public void hideTitle() {
        tv_title.setVisibility(View.GONE);
    }

    public void setOnWelcomeClickedListener(View.OnClickListener listener) {
        tv_welcome.setVisibility(View.VISIBLE);
        // The listener is attached as given, so null leaves the view shown with no click handler.
        tv_welcome.setOnClickListener(listener);

    }

    public void setTransparentBackground() {
        nav_background.setBackgroundColor(Color.TRANSPARENT);
    }


    public void setOnMessageClickedListener(View.OnClickListener listener) {
        iv_messages.setVisibility(View.VISIBLE);
        iv_messages.setOnClickListener(listener);
    }

    public void setOnSettingClickedListener(View.OnClickListener listener) {
        iv_setting.setVisibility(View.VISIBLE);
        iv_setting.setOnClickListener(listener);
    }

    public void setOnRightClickedListener(View.OnClickListener listener) {
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setOnClickListener(listener);
    }

    /**
     * Sets the label and shows the button; the click handler still has to come from
     * setOnRightClickedListener.
     */
    public void setRight(String name) {
        btn_right.setText(name);
        btn_right.setVisibility(View.VISIBLE);
    }

    public void setRightAddClickedListener(View.OnClickListener listener) {
        iv_add.setVisibility(View.VISIBLE);
        iv_add.setOnClickListener(listener);
    }

    /**
     * Only hides the add view; the listener it was given stays attached.
     */
    public void setHideRightAddClickedListener() {
        iv_add.setVisibility(View.GONE);
    }

    public void setRightDeleteClickedListener(View.OnClickListener listener) {
        iv_delete.setVisibility(View.VISIBLE);
        iv_delete.setOnClickListener(listener);
    }

    public void hideDeleteIcon() {
        // Only hides the delete view; its listener is kept.
        iv_delete.setVisibility(View.GONE);
    }

    public void setRightSaveClickedListener(View.OnClickListener listener) {
        tv_save.setVisibility(View.VISIBLE);
        tv_save.setOnClickListener(listener);
    }


    /**
     * Field initialisers run before the constructor body after super(), so this is ready before
     * initialization runs. Finishing works only when mContext is an Activity; any other Context
     * fails the cast with a ClassCastException.
     */
    private View.OnClickListener defaultListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ((Activity) mContext).finish();
        }
    };
}
