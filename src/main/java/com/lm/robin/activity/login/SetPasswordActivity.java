/*
 * Takes a new password, checks its length, and sends it through LoginManager.resetPassword with
 * the uid from the LoginManager singleton. On success it saves the phone number, password and uid
 * locally, then moves to the next screen. onCreate runs findViews, init and addListeners in that
 * order, so the views exist before init sets up the bar and before the listeners attach to them.
 * Intent extras read in init decide whether credentials are stored and which screen follows. The
 * shared loadingDialog is shown before the request and dismissed in each callback.
 */
package com.lm.robin.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.bm.corelibs.http.VolleyErrorHelper;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.SharedPreferencesUtil;
import com.bm.corelibs.utils.ToastMgr;
import com.bm.corelibs.utils.Tools;
import com.lm.robin.R;
import com.lm.robin.activity.BaseActivity;
import com.lm.robin.activity.MainActivity;
import com.lm.robin.bean.BaseData;
import com.lm.robin.logics.LoginManager;
import com.lm.robin.util.PersonalHelper;
import com.lm.robin.views.NavigationBar;

public class SetPasswordActivity extends BaseActivity {
    private static final String TAG = "SetPasswordActivity";
    private NavigationBar bar;
    private EditText edt_setPsw_psw;
    private CheckBox cb_setPsw_switchPic;
    private boolean isLook = true;
    private Button btn_setPsw_submit;
    /**
     * Read from the "isTeacher" intent extra; after a successful reset the value "2" leads to
     * MainActivity and any other value leads to RegistrationCodeActivity.
     */
    private String isTeacher;
    private LoginManager loginManager;
    String mobile;
    SharedPreferencesUtil sp;
    /**
     * Read from the "phoneNumber" intent extra; when it is null the successful reset still
     * proceeds, but no credentials are saved locally.
     */
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpassword);
        findViews();
        init();
        addListeners();
    }

    @Override
    public void findViews() {
        bar = (NavigationBar) findViewById(R.id.navi);
        edt_setPsw_psw = (EditText) findViewById(R.id.edt_setPsw_psw);
        btn_setPsw_submit = (Button) findViewById(R.id.btn_setPsw_submit);
        cb_setPsw_switchPic = (CheckBox) findViewById(R.id.cb_setPsw_switchPic);
    }

    @Override
    public void init() {
        bar.setOnBackListener(null);
        bar.setTransparentBackground();
        bar.hideTitle();
        isTeacher = getIntent().getStringExtra("isTeacher");
        phoneNumber = getIntent().getStringExtra("phoneNumber");

        // Opens the "Robin" preferences, the same store FeedbackActivity and SettingActivity open,
        // where the saved tel, psw and userId keys end up.
        sp = new SharedPreferencesUtil(mActivity, "Robin");
        loginManager = new LoginManager(mActivity);
    }

    @Override
    public void addListeners() {

        edt_setPsw_psw.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        btn_setPsw_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Accepts 6 to 8 characters inclusive. For example, a 5- or 9-character entry only
                // shows the setPsw_newPsw toast and sends nothing.
                if (Tools.getTextViewText(edt_setPsw_psw).length() >= 6 && Tools.getTextViewText(edt_setPsw_psw).length() <= 8
                        ) {
                    loadingDialog.show();
                    // The request goes through this activity's own loginManager instance, while
                    // the uid comes from the shared LoginManager singleton.
                    loginManager.resetPassword(LoginManager.getInstance(mActivity).getUid(),
                            Tools.getTextViewText(edt_setPsw_psw), resetPasswordListener());
                } else {
                    showToast(R.string.setPsw_newPsw);
                }
            }
        });

        cb_setPsw_switchPic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text; unchecked masks it again.
                if (isChecked) {
                    // 如果选中，显示密码
                    edt_setPsw_psw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    // 否则隐藏密码
                    edt_setPsw_psw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

            }
        });
    }

    private BaseLogic.NListener<BaseData> resetPasswordListener() {
        return new BaseLogic.NListener<BaseData>() {
            @Override
            public void onResponse(BaseData data) {
                loadingDialog.dismiss();
                // Status 1 means the reset succeeded; any other status shows the server's msg and
                // keeps the user on this screen.
                if (data.status == 1) {
                    if (phoneNumber != null) {
                        // The password is read again from the field when the response arrives, so
                        // what gets saved is the field's current text.
                        String pwd = Tools.getTextViewText(edt_setPsw_psw);
                        String uid = LoginManager.getInstance(mActivity).getUid();
                        sp.saveString("tel", phoneNumber);
                        // The password is stored with saveSecret, while tel and userId use
                        // saveString; PersonalHelper also receives the phone and password.
                        sp.saveSecret("psw", pwd);
                        sp.saveString("userId", uid);
                        PersonalHelper.getInstance(SetPasswordActivity.this).setUserPhone(phoneNumber);
                        PersonalHelper.getInstance(SetPasswordActivity.this).setUserPassWord(pwd);
                    }else {
                        Log.d(TAG, "fuck phone is null");
                    }
                    // Both branches call finish after starting the next screen, so going back does
                    // not return to this form.
                    if (isTeacher.equals("2")) {
                        Intent intent = new Intent(SetPasswordActivity.this, MainActivity.class);
                        intent.putExtra("flag", "1");
                        startActivity(intent);
                        finish();
                    } else {
                        startActivity(new Intent(SetPasswordActivity.this, RegistrationCodeActivity.class));
                        finish();
                    }
                } else {
                    ToastMgr.show(data.msg);
                }
            }

            @Override
            public void onErrResponse(VolleyError error) {
                // A network failure dismisses the dialog and shows the text VolleyErrorHelper
                // derives from the error.
                loadingDialog.dismiss();
                showToast(VolleyErrorHelper.getMessage(error, mActivity));
            }

            @Override
            public void onAllPageLoaded(int nowPage, int totalPage) {
                loadingDialog.dismiss();
            }
        };
    }
}
