/*
 * A feedback form where the user types content and an optional contact phone, and a live counter
 * shows the content length. On submit the trimmed content must be 10 to 200 characters long. It is
 * then sent with the uid through SettingManager.advise, and a status of 1 closes the screen. The
 * uid is read once in init from a new LoginManager, before the listeners that use it are attached.
 */
package com.lm.robin.activity.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bm.corelibs.http.VolleyErrorHelper;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.SharedPreferencesUtil;
import com.bm.corelibs.utils.ToastMgr;
import com.lm.robin.R;
import com.lm.robin.activity.BaseActivity;
import com.lm.robin.bean.BaseData;
import com.lm.robin.logics.LoginManager;
import com.lm.robin.logics.SettingManager;
import com.lm.robin.views.CustomDialog;
import com.lm.robin.views.NavigationBar;

//意见反馈
public class FeedbackActivity extends BaseActivity{
    private NavigationBar bar;
    private TextView tv_feedback_num;
    private EditText et_feedback_content,et_feedback_phone;
    private Button btn_submit;
    SettingManager manager=new SettingManager();
    CustomDialog customDialog;
    int type=1;
    SharedPreferencesUtil preferencesUtil;
    private String uid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        findViews();
        init();
        addListeners();
    }

    @Override
    public void findViews() {
        bar = (NavigationBar) findViewById(R.id.navi);
        tv_feedback_num=(TextView)findViewById(R.id.tv_feedback_num);
        et_feedback_content=(EditText)findViewById(R.id.et_feedback_content);
        et_feedback_phone=(EditText)findViewById(R.id.et_feedback_phone);
        btn_submit=(Button) findViewById(R.id.btn_submit);
    }

    @Override
    public void init() {
        bar.setTitle(R.string.feedback);
        bar.setOnBackListener(null);
        preferencesUtil=new SharedPreferencesUtil(mActivity,"Robin");
        LoginManager loginManager=new LoginManager(mActivity);
        // Captured once here and reused for every submit from this screen.
        uid=loginManager.getUid();
    }

    @Override
    public void addListeners() {
        et_feedback_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the untrimmed length. For example, "  hello  " displays 9,
                // though validation counts only 5.
                tv_feedback_num.setText(""+s.toString().length());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed length must be between 10 and 200 inclusive: 9 characters are
                // rejected and 200 are accepted.
                if(et_feedback_content.getText().toString().trim().length()<10||et_feedback_content.getText().toString().trim().length()>200){
                    showToast(R.string.feedback_input);
                }else {
                    // The submit toast appears before the request is sent, whatever the outcome
                    // turns out to be.
                    showToast(R.string.feedback_submit);
                    loadingDialog.show();
                    // The phone is sent trimmed and without any check, so an empty value is passed
                    // through as is.
                    manager.advise(uid,et_feedback_content.getText().toString().trim(),et_feedback_phone.getText().toString().trim(),feedBackListener());
                }
            }
        });
    }

    private BaseLogic.NListener<BaseData> feedBackListener(){
        return new BaseLogic.NListener<BaseData>() {
            @Override
            public void onResponse(BaseData data) {
                loadingDialog.dismiss();
                // On status 1 a success toast shows and the screen closes; otherwise the server
                // msg shows and the typed content stays for another try.
                if(data.status==1){
                    showToast(R.string.feedback_ok);
                    finish();
                }else {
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

}
