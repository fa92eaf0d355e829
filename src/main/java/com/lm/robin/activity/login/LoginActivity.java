/*
 * Handles password login for this app. On create it fills the phone and password fields from the
 * "Robin" preferences. While the user edits the phone field, it may refill the password from
 * PersonalHelper's stored credentials. The login button validates input, shows the loading dialog
 * and calls LoginManager.login with the shared listener. On success that listener stores the
 * returned user in LoginManager, the preferences, PersonalHelper and the JPush alias, then opens
 * MainActivity. Other buttons open the SMS login screen or fetch the user notice page, and the
 * back key needs two presses within two seconds to close every activity.
 */
package com.lm.robin.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.bm.corelibs.AppManager;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.SharedPreferencesUtil;
import com.bm.corelibs.utils.Tools;
import com.lm.robin.R;
import com.lm.robin.activity.BaseActivity;
import com.lm.robin.activity.MainActivity;
import com.lm.robin.activity.WebActivity;
import com.lm.robin.bean.BaseData;
import com.lm.robin.logics.LoginManager;
import com.lm.robin.util.PersonalHelper;

/**
 * 新登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private final static String TAG = "LoginActivity";
    private SharedPreferencesUtil sp;
    private LoginManager loginManager;
    private EditText edt_login_tel, edt_login_psw;
    private Button btn_login_sms, btn_login_user, btn_login_new;
    /**
     * Holds the "notShowPwd" intent extra; when it is non-empty, onTextChanged never copies the
     * saved password into the password field.
     */
    private String notShowPwd;
    private String mPersonalPhone;
    private String mPersonalPassWord;
    /**
     * Page id sent to getSinglePage for the user notice; with the value 1 the request carries the
     * string "1".
     */
    int flag = 1;
    /**
     * Shared callback for LoginManager.login; each of its methods dismisses the loading dialog
     * before doing anything else.
     */
    BaseLogic.NListener<BaseData> listener = new BaseLogic.NListener<BaseData>() {
        @Override
        public void onResponse(BaseData data) {
            loadingDialog.dismiss();
            // Status 1 means success; any other status shows the server's msg text and leaves the
            // user on this screen.
            if (data.status == 1) {
                LoginManager.getInstance(mActivity).saveUserInfo(data.data.UserInfo);
                // These keys are what initData reads back the next time this screen opens; the
                // password goes through saveSecret, matching getSecretByKey on the read side.
                sp.saveString("tel", data.data.UserInfo.phone);
                sp.saveSecret("psw", data.data.UserInfo.password);
                sp.saveString("userId", data.data.UserInfo.userId);
                PersonalHelper.getInstance(LoginActivity.this).setUserPhone(data.data.UserInfo.phone);
                PersonalHelper.getInstance(LoginActivity.this).setUserPassWord(data.data.UserInfo.password);
                // Uses the returned phone number as the JPush alias for this device.
                JPushInterface.setAlias(LoginActivity.this, data.data.UserInfo.phone, null);

                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                intent.putExtra("flag", "1");
                startActivity(intent);
                // Finishing removes the login screen, so back from MainActivity does not return
                // here.
                finish();
            } else {
                showToast(data.msg);
            }
        }

        @Override
        public void onErrResponse(VolleyError error) {
            loadingDialog.dismiss();
            showToast("网络连接错误，请检查网络");
        }

        @Override
        public void onAllPageLoaded(int nowPage, int totalPage) {
            loadingDialog.dismiss();
        }
    };

    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is true
     * closes all activities.
     */
    private boolean isExit = false;

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViews();
        // init runs before addListeners, so the text that initData puts into the phone field is
        // set before the TextWatcher is attached and does not trigger onTextChanged.
        init();
        addListeners();
    }

    @Override
    public void findViews() {
        edt_login_tel = (EditText)findViewById(R.id.edt_login_tel);
        edt_login_psw = (EditText)findViewById(R.id.edt_login_psw);
        btn_login_sms = (Button)findViewById(R.id.btn_login_sms);
        btn_login_user = (Button)findViewById(R.id.btn_login_user);
        btn_login_new = (Button)findViewById(R.id.btn_login_new);

    }

    @Override
    public void init() {
        sp = new SharedPreferencesUtil(this, "Robin");
        loginManager = new LoginManager();
        notShowPwd = getIntent().getStringExtra("notShowPwd");
        initData();
    }

    private void initData() {
        mPersonalPhone = PersonalHelper.getInstance(this).getUserPhone();
        if (sp != null) {
            String tel = sp.getStringByKey("tel");
            String psw = sp.getSecretByKey("psw");
            edt_login_tel.setText(tel);
            edt_login_psw.setText(psw);
        }
    }

    @Override
    public void addListeners() {
        btn_login_sms.setOnClickListener(this);
        btn_login_user.setOnClickListener(this);
        btn_login_new.setOnClickListener(this);
        // Only the phone field is watched; edits to the password field trigger no callback.
        edt_login_tel.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_sms:
                // Passes the trimmed phone text so the SMS login screen opens with it prefilled;
                // this activity is not finished and stays beneath it.
                Intent intent = new Intent(this, MessagLoginActivity.class);
                String edt_login_tel_txt = edt_login_tel.getText().toString().trim();
                intent.putExtra("phoneNumber", edt_login_tel_txt);
                startActivity(intent);
                break;

            case R.id.btn_login_user:
                // Requests the notice page by id and, on status 1, opens WebActivity showing the
                // returned UserNotice HTML under the title "用户须知".
                loginManager.getSinglePage(flag + "", new BaseLogic.NListener<BaseData>() {
                    @Override
                    public void onResponse(BaseData data) {
                        if (data.status == 1) {
                            Intent intent2 = new Intent(LoginActivity.this, WebActivity.class);
                            intent2.putExtra("title", "用户须知");
                            intent2.putExtra("html", data.data.UserNotice.content);
                            startActivity(intent2);
                        } else {
                            showToast(data.msg);
                        }
                    }

                    @Override
                    public void onErrResponse(VolleyError error) {
                        loadingDialog.dismiss();
                        showToast("网络连接错误，请检查网络");
                    }

                    @Override
                    public void onAllPageLoaded(int nowPage, int totalPage) {
                        loadingDialog.dismiss();
                    }
                });
                break;
            case R.id.btn_login_new:
                // The "login" flag is written before validation, so it is set even when the input
                // is then rejected.
                sp.saveString("login", "yes");
                // Phone format is checked first, then a password of at least 6 characters; e.g. a
                // valid phone with "12345" shows login_toast1, while an invalid phone shows
                // login_toast2 whatever the password.
                if (Tools.validatePhone(Tools.getTextViewText(edt_login_tel))) {
                   if (Tools.getTextViewText(edt_login_psw).length() >= 6) {
                        loadingDialog.show();
                        loginManager.login(Tools.getTextViewText(edt_login_tel),
                        Tools.getTextViewText(edt_login_psw),listener);
                   } else
                        showToast(R.string.login_toast1);
                } else
                    showToast(R.string.login_toast2);

                break;
            }
            }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and never reaches the default handler, so it does not simply
        // finish this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each call posts its own reset 2000 ms later. Example: a press at 0 s shows the toast, and a
     * press at 1.5 s calls finishAllActivity. A press at 2.5 s instead shows the toast again,
     * because the reset from 0 s ran at 2 s.
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, R.string.login_toast3, Toast.LENGTH_SHORT).show();
        } else {
            AppManager.getAppManager().finishAllActivity();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isExit = false;
            }
        }, 2000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Runs on every edit of the phone field. When the text exactly equals PersonalHelper's stored
     * phone and notShowPwd is empty or null, it fills the password field with the stored password.
     * E.g. typing the last digit of the saved number completes the match and fills the password.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (PersonalHelper.getInstance(this).getUserPhone() != null && PersonalHelper.getInstance(this).getUserPhone().equals(s.toString())) {
            if (TextUtils.isEmpty(notShowPwd)) {
                edt_login_psw.setText(PersonalHelper.getInstance(this).getUserPassWord());

            }
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
