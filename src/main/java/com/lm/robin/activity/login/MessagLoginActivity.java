/*
 * Drives SMS verification-code login. The user requests a code for an 11-digit phone; on success,
 * a 60-second DownTimer disables the request button and counts down on its label until it can be
 * used to resend. Submitting phone and code calls LoginManager.smsLogin. A successful reply saves
 * the user through LoginManager and moves on to SetPasswordActivity with a role marker and the
 * phone number. Other buttons return to password login or open the user notice page, and onDestroy
 * cancels the timer and releases any SMS receiver.
 */
package com.lm.robin.activity.login;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.bm.corelibs.http.VolleyErrorHelper;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.ToastMgr;
import com.bm.corelibs.utils.Tools;
import com.lm.robin.R;
import com.lm.robin.activity.BaseActivity;
import com.lm.robin.activity.WebActivity;
import com.lm.robin.bean.BaseData;
import com.lm.robin.logics.LoginManager;
import com.lm.robin.util.SMSBroadcastReceiver;

/**
 * 短信登录页面
 */
public class MessagLoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText edt_register_tel, edt_register_psw;
    private LoginManager manager = new LoginManager();
    private Button btn_get_vcode, btn_register_login, btn_sms_login, btn_register_user;
    /**
     * Starts as the "phoneNumber" extra from the password login screen and is replaced by the
     * trimmed field text each time a code is requested; chickVCodeListener forwards this value,
     * not the current field text.
     */
    private String phoneNumber;
    /**
     * Null whenever no receiver is registered; unRegister relies on that to decide whether to call
     * unregisterReceiver.
     */
    private SMSBroadcastReceiver receiver;
    /**
     * Countdown for the resend button; created once in init and started again by each successful
     * code request.
     */
    private DownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messaglogin);
        findViews();
        init();
        addListeners();
    }

    @Override
    public void findViews() {
        edt_register_tel = (EditText) findViewById(R.id.edt_register_tel);
        edt_register_psw = (EditText) findViewById(R.id.edt_register_psw);
        btn_get_vcode = (Button) findViewById(R.id.btn_get_vcode);
        btn_register_login = (Button) findViewById(R.id.btn_register_login);
        btn_sms_login = (Button) findViewById(R.id.btn_sms_login);
        btn_register_user = (Button) findViewById(R.id.btn_register_user);

    }

    @Override
    public void init() {
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        edt_register_tel.setText(phoneNumber);
        // 60 000 ms in total with a 1 000 ms tick, giving a one-minute lock before another code
        // can be requested.
        timer = new DownTimer(1 * 60 * 1000, 1 * 1000);
    }


    @Override
    public void addListeners() {
        btn_get_vcode.setOnClickListener(this);
        btn_register_login.setOnClickListener(this);
        btn_sms_login.setOnClickListener(this);
        btn_register_user.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_vcode:
                // The raw text must be exactly 11 characters and the trimmed text must pass
                // Tools.validatePhone; e.g. eleven digits with a trailing space are 12 characters
                // and are rejected with messageLogin_phone.
                if (edt_register_tel.getText().toString().length() != 11 || !Tools.validatePhone(edt_register_tel.getText().toString().trim())) {
                    showToast(R.string.messageLogin_phone);
                } else {
                    // Remembered so that a later login success can hand the requested number to
                    // SetPasswordActivity.
                    phoneNumber = edt_register_tel.getText().toString().trim();
                    // 获取验证码
                    loadingDialog.show();
                    manager.getVCode(edt_register_tel.getText().toString().trim(), getVCodeListener());
                }
                break;

            case R.id.btn_sms_login:
                // Starts a new password login screen and finishes this one, rather than returning
                // to an existing instance.
                startActivity(new Intent(this, LoginActivity.class));

                MessagLoginActivity.this.finish();
                break;
            case R.id.btn_register_user:
                // Page id "1" selects the same notice page that the password screen requests.
                manager.getSinglePage("1", getListener());
                break;
            case R.id.btn_register_login:
                // Only lengths are checked here: exactly 11 characters for the phone and at least
                // 6 for the code; the phone format is not validated again.
                if (edt_register_tel.getText().toString().length() == 11) {
                    if (edt_register_psw.getText().toString().length() >= 6) {
                        // 点击登录
                        loadingDialog.show();
                        manager.smsLogin(edt_register_tel.getText().toString(), edt_register_psw.getText().toString(), chickVCodeListener());
                    } else {
                        showToast(R.string.messageLogin_vCode);
                    }
                } else {
                    showToast(R.string.messageLogin_phoneNum);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Callback for smsLogin; the dialog is dismissed on both reply and error.
     */
    private BaseLogic.NListener<BaseData> chickVCodeListener() {
        return new BaseLogic.NListener<BaseData>() {
            @Override
            public void onResponse(BaseData data) {
                loadingDialog.dismiss();
                // On status 1 with a non-null data block, stores UserInfo through LoginManager,
                // then opens SetPasswordActivity and finishes this screen. UserInfo.flag 0 passes
                // isTeacher "0", while 2 or any other value passes "2". Status 1 with a null data
                // block only dismisses the dialog.
                if (data.status == 1) {
                    if (data.data != null) {
                        LoginManager.getInstance(mActivity).saveUserInfo(data.data.UserInfo);
                        if (data.data.UserInfo.flag == 0) {
                            Intent intent = new Intent(MessagLoginActivity.this,
                                    SetPasswordActivity.class);
                            intent.putExtra("isTeacher", "0");
                            // String concatenation turns a null phoneNumber into the text "null",
                            // so this extra is never null.
                            intent.putExtra("phoneNumber", phoneNumber + "");
                            startActivity(intent);
                            finish();
                        } else if (data.data.UserInfo.flag == 2) {
                            Intent intent = new Intent(MessagLoginActivity.this,
                                    SetPasswordActivity.class);
                            intent.putExtra("isTeacher", "2");
                            intent.putExtra("phoneNumber", phoneNumber + "");
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(MessagLoginActivity.this,
                                    SetPasswordActivity.class);
                            intent.putExtra("isTeacher", "2");
                            intent.putExtra("phoneNumber", phoneNumber + "");
                            startActivity(intent);
                            finish();
                        }
                    }
                } else {
                    ToastMgr.show(data.msg);
                }
            }

            @Override
            public void onErrResponse(VolleyError error) {
                loadingDialog.dismiss();
                showToast(VolleyErrorHelper.getMessage(error, mActivity));
            }

            @Override
            public void onAllPageLoaded(int nowPage, int totalPage) {

            }
        };
    }

    /**
     * Callback for getVCode; on success it locks the request button and starts the countdown.
     */
    private BaseLogic.NListener<BaseData> getVCodeListener() {
        return new BaseLogic.NListener<BaseData>() {
            @Override
            public void onResponse(BaseData data) {
                loadingDialog.dismiss();
                if (data.status == 1) {
                    // 发送验证码成功，更改按钮文字
                    showToast(R.string.messageLogin_vCode_ok);
                    btn_get_vcode.setText("59 秒");
                    // With clicks disabled, no new request can be sent until DownTimer.onFinish
                    // enables the button again.
                    btn_get_vcode.setClickable(false);
                    timer.start();
                } else {
                    ToastMgr.show(data.msg);
                }
            }

            @Override
            public void onErrResponse(VolleyError error) {
                loadingDialog.dismiss();
                showToast(VolleyErrorHelper.getMessage(error, mActivity));
            }

            @Override
            public void onAllPageLoaded(int nowPage, int totalPage) {

            }
        };
    }

    /**
     * Callback for the notice page; on status 1 it opens WebActivity only when UserNotice is
     * present, and otherwise does nothing visible.
     */
    private BaseLogic.NListener<BaseData> getListener() {
        return new BaseLogic.NListener<BaseData>() {
            @Override
            public void onResponse(BaseData data) {
                loadingDialog.dismiss();
                if (data.status == 1) {
                    if (data.data.UserNotice != null) {
                        Intent intent2 = new Intent(mActivity, WebActivity.class);
                        intent2.putExtra("title", "用户须知");
                        intent2.putExtra("html", data.data.UserNotice.content);
                        startActivity(intent2);
                    }
                } else {
                    ToastMgr.show(data.msg);
                }
            }

            @Override
            public void onErrResponse(VolleyError error) {
                loadingDialog.dismiss();
                showToast(VolleyErrorHelper.getMessage(error, mActivity));
            }

            @Override
            public void onAllPageLoaded(int nowPage, int totalPage) {

            }
        };
    }

    private void register(String code) {
        receiver = new SMSBroadcastReceiver(code, new SMSBroadcastReceiver.MessageListener() {
            @Override
            public void onReceived(String message) {
                edt_register_psw.setText(message);
                unRegister();
            }
        });
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(receiver, intentFilter);
    }

    /**
     * The null check lets this run when no receiver is registered, and clearing the field makes a
     * second call do nothing.
     */
    private void unRegister() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        receiver = null;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks, so onTick does not update the button after the activity
        // is destroyed.
        timer.cancel();
        unRegister();
    }


    /**
     * Updates the request button's label each second and restores the button when the minute is
     * over.
     */
    private final class DownTimer extends CountDownTimer {

        public DownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }


        @Override
        public void onTick(long millisUntilFinished) {

            // Converts the remaining milliseconds to whole seconds modulo 60; e.g. 45 300 ms gives
            // "45" and 5 800 ms gives "5". The %3600 step has no effect on values under 3600.
            String ss = String.valueOf((millisUntilFinished / 1000) % 3600 % 60);
            // 判断秒数是否为1位
            ss = twoLength(ss);
            // The label is the padded seconds followed by the login_second string; e.g. 5 becomes
            // "05" plus that suffix.
            btn_get_vcode.setText(ss + getResources().getString(R.string.login_second));

        }

        // 判断秒数是否在一位，如为一位则在前加一个0
        private String twoLength(String str) {
            if (str.length() == 1) {

                str = "0" + str;
            }
            return str;
        }

        @Override
        public void onFinish() {
            // Makes the button clickable again so the user can request a new code.
            btn_get_vcode.setClickable(true);

            btn_get_vcode.setText(R.string.messageLogin_resend);
        }

    }
}
