/*
 * Lets a logged-in user set a new password and then forces a fresh login. The field starts masked,
 * and the checkbox switches it between masked and plain text. Submit accepts only 6 to 8
 * characters and sends the new text, together with the user id from the LoginManager singleton, to
 * resetPassword. On success the stored user info is cleared, finishAllActivity is called and
 * LoginActivity is started.
 */
package com.lm.robin.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.bm.corelibs.AppManager;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.SharedPreferencesUtil;
import com.bm.corelibs.utils.ToastMgr;
import com.bm.corelibs.utils.Tools;
import com.lm.robin.R;
import com.lm.robin.activity.BaseActivity;
import com.lm.robin.activity.login.LoginActivity;
import com.lm.robin.bean.BaseData;
import com.lm.robin.logics.LoginManager;
import com.lm.robin.views.NavigationBar;

public class UpdatePasswordActivity extends BaseActivity {
	private NavigationBar bar;

	private Button btn_submit;
	private EditText edt_psw;
	private CheckBox cb_set_img;

	LoginManager loginManager;
	SharedPreferencesUtil sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatepsw);

		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		bar = (NavigationBar) findViewById(R.id.navi);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		edt_psw = (EditText) findViewById(R.id.edt_psw);
		cb_set_img = (CheckBox) findViewById(R.id.cb_set_img);

	}

	@Override
	public void init() {
		bar.setOnBackListener(null);
		bar.setTransparentBackground();
		bar.hideTitle();

		loginManager = new LoginManager();

		sp = new SharedPreferencesUtil(mActivity, "Robin");

		// Masked by default to match the unchecked checkbox; unchecking it later restores this
		// same method.
		edt_psw.setTransformationMethod(PasswordTransformationMethod.getInstance());

	}

	@Override
	public void addListeners() {

		// Checked shows the characters as typed, and unchecked masks them again.
		cb_set_img.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked) {
					edt_psw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					edt_psw.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});

		edt_psw.addTextChangedListener(new TextWatcher() {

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

		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The length bounds are inclusive: 5 characters are rejected, 6 and 8 are sent,
				// and 9 is rejected with the prompt toast.
				if (Tools.getTextViewText(edt_psw).length() >= 6 && Tools.getTextViewText(edt_psw).length() <= 8) {
					loadingDialog.show();
					// The uid comes from LoginManager.getInstance, not from the loginManager
					// field, which is used here only to send the request.
					loginManager.resetPassword(LoginManager.getInstance(mActivity).getUid(),
							Tools.getTextViewText(edt_psw), resetListener());
				} else {
					showToast("请输入6-8位新密码");
				}
			}
		});

	}

	/**
	 * Returns a new listener on each call. Only the response callback shows a message; a network
	 * error just closes the loading dialog.
	 */
	private BaseLogic.NListener<BaseData> resetListener() {
		return new BaseLogic.NListener<BaseData>() {

			@Override
			public void onResponse(BaseData data) {
				loadingDialog.dismiss();
				if (data.status == 1) {
					ToastMgr.show("修改成功, 请重新登录");
					// User info is cleared first and finishAllActivity is called next. Then
					// LoginActivity starts with the string extra notShowPwd set to "1", and this
					// screen finishes.
					LoginManager.getInstance(mActivity).clearUserInfo();
					AppManager.getAppManager().finishAllActivity();
					Intent intent = new Intent(UpdatePasswordActivity.this, LoginActivity.class);
					intent.putExtra("notShowPwd", "1");
					startActivity(intent);
					finish();
				} else {
					ToastMgr.show(data.msg);
				}
			}

			@Override
			public void onErrResponse(VolleyError error) {
				loadingDialog.dismiss();
			}

			@Override
			public void onAllPageLoaded(int nowPage, int totalPage) {

			}
		};
	}
}
