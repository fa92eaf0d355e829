/*
 * Lets the user enter an invite code and join a community with it. The button handler trims the
 * code and picks one of two CircleManager requests by the code's first letter. Both listeners
 * dismiss the loading dialog, then, on status 1 with data, open ClassActivity for the returned
 * community and close this screen. Errors and statuses other than 1 only show a toast, so the user
 * stays here and can try again.
 */
package com.lm.robin.activity.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.bm.corelibs.http.VolleyErrorHelper;
import com.bm.corelibs.logic.BaseLogic;
import com.lm.robin.R;
import com.lm.robin.activity.BaseActivity;
import com.lm.robin.bean.BaseData;
import com.lm.robin.logics.CircleManager;
import com.lm.robin.logics.LoginManager;
import com.lm.robin.views.NavigationBar;

public class JoinCircleActivity extends BaseActivity {
	private NavigationBar bar;
	private EditText ed_invite_code;
	private Button btn_join;
	/** 加入圈子或注册邀请码 */
	private CircleManager circleManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_joincircle);
		// Order matters here: findViews sets bar, which init uses, and init finds btn_join, which
		// addListeners needs.
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		bar = (NavigationBar) findViewById(R.id.navi);

	}

	@Override
	public void init() {
		bar.setTitle("加入圈子");
		bar.setOnBackListener(null);
		ed_invite_code = (EditText) findViewById(R.id.ed_invite_code);
		btn_join = (Button) findViewById(R.id.btn_join);
		circleManager = new CircleManager();
	}

	@Override
	public void addListeners() {
		btn_join.setOnClickListener(new View.OnClickListener() {
			@Override
			/** 加入圈子或邀请码接入圈子*/
			public void onClick(View arg0) {
				// Trimming first means a code made only of spaces counts as empty and gets the
				// toast instead of a request.
				String code = ed_invite_code.getText().toString().trim();
				String uid = LoginManager.getInstance(mActivity).getUid();
				if (!TextUtils.isEmpty(code)) {
					loadingDialog.show();
					// The code is non-empty at this point, so substring(0, 1) cannot throw. Case
					// is ignored, so "z123" and "Z123" both take the first branch.
					String codePrefix = code.substring(0, 1);
					if (codePrefix.equalsIgnoreCase("Z")|| codePrefix.equalsIgnoreCase("P")) {
						// Codes starting with Z or P are answered through JoinCircleListener,
						// which reads the community id from response.data.Register.
						circleManager.sendInviteCodeCircle(uid, code, JoinCircleListener);
					} else {
						// Every other code goes through sendJoinCircle and is answered by
						// inviteCodeListener, which reads response.data.InviCode.
						circleManager.sendJoinCircle(uid, code, inviteCodeListener);
					}
				} else {
					showToast("注册码不能为空");
				}
			}
		});

	}

	/** 监听器（邀请码接入圈子)的回调 */
	BaseLogic.NListener<BaseData> inviteCodeListener = new BaseLogic.NListener<BaseData>() {
		public void onResponse(BaseData response) {
			loadingDialog.dismiss();
			if (response.status == 1) {
				// A status of 1 with null data only dismisses the dialog and leaves the user on
				// this screen.
				if (response.data != null) {
					// Result code 1 goes back to the activity that started this one for a result.
					setResult(1);
					Intent intent = new Intent(mActivity, ClassActivity.class);
					String communityId = Long.toString(response.data.InviCode.communityId);
					intent.putExtra("communityId", communityId);
					// Both listeners pass communityId as a String plus icode 1, so ClassActivity
					// gets the same extras whichever request succeeded.
					intent.putExtra("icode", 1);
					startActivity(intent);
					finish();
				}
			} else {
				showToast(response.msg);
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
	};

	/** 监听器（注册码接入圈子)的回调 */
	BaseLogic.NListener<BaseData> JoinCircleListener = new BaseLogic.NListener<BaseData>() {
		public void onResponse(BaseData response) {
			loadingDialog.dismiss();
			if (response.status == 1) {
				if (response.data != null) {
					setResult(1);
					Intent intent = new Intent(mActivity, ClassActivity.class);
					String communityId = response.data.Register.communityId+"";
					intent.putExtra("communityId", communityId);
					intent.putExtra("icode", 1);
					startActivity(intent);
					finish();
				}
			} else {
				showToast(response.msg);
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
	};

}
