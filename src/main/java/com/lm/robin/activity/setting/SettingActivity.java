/*
 * A settings menu that routes row taps to the password change, feedback and software update
 * screens. It also fetches the about page from the server and shows it in WebActivity. Logout asks
 * for confirmation, then sets "login" to "no" and clears the "Robin" preferences. It then finishes
 * all activities through AppManager and starts LoginActivity, so the back stack holds only the
 * login screen. The listener field runs the same logout steps on a status-1 response.
 */
package com.lm.robin.activity.setting;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.bm.corelibs.AppManager;
import com.bm.corelibs.http.VolleyErrorHelper;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.SharedPreferencesUtil;
import com.lm.robin.R;
import com.lm.robin.activity.BaseActivity;
import com.lm.robin.activity.WebActivity;
import com.lm.robin.activity.login.LoginActivity;
import com.lm.robin.bean.BaseData;
import com.lm.robin.logics.LoginManager;
import com.lm.robin.logics.SettingManager;
import com.lm.robin.views.CustomDialog;
import com.lm.robin.views.NavigationBar;

/**
 * 设置
 */
//修改密码，意见反馈，软件更新，关于软件，退出
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private NavigationBar bar;
    private LinearLayout ll_update_psw,ll_fankui,online_upgrade,ll_guanyu;
    private ImageView iv_update_red;
    private Button tuichu;
    Boolean isCheck = true;
    CustomDialog commonDialog;
    CustomDialog customDialog;
    SettingManager manager=new SettingManager();
    /**
     * On status 1 it finishes every tracked activity and opens LoginActivity, then marks login
     * "no" and clears preferences; other statuses show the server msg.
     */
    BaseLogic.NListener<BaseData> listener = new BaseLogic.NListener<BaseData>() {
        @Override
        public void onResponse(BaseData data) {
            loadingDialog.dismiss();
            if (data.status == 1) {
                AppManager.getAppManager().finishAllActivity();
                Intent intent = new Intent(mActivity, LoginActivity.class);
                startActivity(intent);
                sp.saveString("login", "no");
                sp.clear();
            } else {
                showToast(data.msg);
            }
        }

        @Override
        public void onErrResponse(VolleyError error) {
            loadingDialog.dismiss();
            // customDialog is assigned only when the logout row is tapped.
            customDialog.dismiss();
            showToast(VolleyErrorHelper.getMessage(error, mActivity));
        }

        @Override
        public void onAllPageLoaded(int nowPage, int totalPage) {

        }
    };
    SharedPreferencesUtil sp;
    private LoginManager loginManager;
    private String uid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViews();
        init();
        addListeners();
    }

    @Override
    public void findViews() {
        bar = (NavigationBar) findViewById(R.id.navi);
        ll_update_psw = (LinearLayout) findViewById(R.id.ll_update_psw);
        ll_fankui=(LinearLayout)findViewById(R.id.ll_fankui);
        online_upgrade=(LinearLayout)findViewById(R.id.online_upgrade);
        iv_update_red=(ImageView)findViewById(R.id.iv_update_red);
        ll_guanyu=(LinearLayout)findViewById(R.id.ll_guanyu);
        tuichu=(Button)findViewById(R.id.tuichu);

    }

    @Override
    public void init() {
        bar.setTitle("设置");
        bar.setOnBackListener(null);
        // This instance is built without a context and is used here only for getSinglePage.
        loginManager=new LoginManager();
        commonDialog = new CustomDialog(this);
        sp = new SharedPreferencesUtil(mActivity, "Robin");
        // Reads the "userId" key, the same key SetPasswordActivity writes after a password reset.
        uid = sp.getStringByKey("userId");
    }

    @Override
    public void addListeners() {
        ll_update_psw.setOnClickListener(this);
        ll_fankui.setOnClickListener(this);
        online_upgrade.setOnClickListener(this);
        ll_guanyu.setOnClickListener(this);
        tuichu.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ll_update_psw:
                intent = new Intent(mActivity, UpdatePasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_fankui:
                intent=new Intent(mActivity,FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.online_upgrade:
                intent=new Intent(mActivity,SoftwareUpdateActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_guanyu:
                // Requests single page "2"; on status 1 it opens WebActivity titled for the about
                // screen, with data.data.UserNotice.content passed as HTML.
                loginManager.getSinglePage("2", new BaseLogic.NListener<BaseData>() {
                    @Override
                    public void onResponse(BaseData data) {
                        if (data.status == 1) {
                            Intent intent = new Intent(SettingActivity.this, WebActivity.class);
                            intent.putExtra("title", "关于软件");
                            intent.putExtra("html", data.data.UserNotice.content);
                            startActivity(intent);
                        } else {
                            showToast(data.msg);
                        }
                    }

                    @Override
                    public void onErrResponse(VolleyError error) {
                        loadingDialog.dismiss();
                        showToast(VolleyErrorHelper.getMessage(error, mActivity));
                    }

                    @Override
                    public void onAllPageLoaded(int nowPage, int totalPage) {
                        loadingDialog.dismiss();
                    }
                });
                break;
            case R.id.tuichu:
                // A new dialog is created on each tap and kept in customDialog so the confirm
                // handler can dismiss it.
                customDialog=new CustomDialog(mActivity);
                customDialog.show();
                customDialog.showTitleAndMsg("提示", "您确定退出吗?",new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismiss();
                        // "login" is set to "no", then the preferences are cleared, and every
                        // tracked activity finishes before LoginActivity starts, so back cannot
                        // return to logged-in screens.
                        sp.saveString("login", "no");
                        sp.clear();
                        AppManager.getAppManager().finishAllActivity();
                        Intent intent = new Intent(mActivity, LoginActivity.class);
                        startActivity(intent);
                    }
                });
                break;
        }
    }

// 状态栏
    public void setImage(Boolean bl){
        // Posts a notification with id 0, flagged FLAG_SHOW_LIGHTS when bl is true and
        // FLAG_AUTO_CANCEL otherwise. Reusing id 0 replaces any notification this method posted
        // earlier.
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        Notification   notification=new Notification();

        if(bl == true){       //设置flag为FLAG_SHOW_LIGHTS
            notification.flags = Notification.FLAG_SHOW_LIGHTS;
            notificationManager.notify(0, notification);
        }
        else
        { //设置flag为FLAG_AUTO_CANCEL
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(0, notification);

        }
    }



    @Override
    protected void onDestroy() {
        // Adds no cleanup of its own beyond the superclass call.
        super.onDestroy();
    }

}
