/*
 * Screen for renaming a circle. It reads communityId and communityName from the launching intent,
 * fills them into the field, and sends the trimmed new name through CircleManager.alterCircleName.
 * The clear button shows only while the field has text. No request is made when the name is empty
 * or unchanged; otherwise a loading dialog stays up until one of updateListener's callbacks
 * dismisses it. On status 1 it sets result code 1 and finishes; any other status shows the
 * server's msg.
 */
package com.lm.robin.activity.circle;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bm.corelibs.http.VolleyErrorHelper;
import com.bm.corelibs.logic.BaseLogic;
import com.lm.robin.R;
import com.lm.robin.activity.BaseActivity;
import com.lm.robin.bean.BaseData;
import com.lm.robin.logics.CircleManager;
import com.lm.robin.views.NavigationBar;

/**
 * 类描述：修改圈子名称，Intent参数 communityId、communityName，成功后返回结果1
 *
 */
public class UpdateNameActivity extends BaseActivity implements View.OnClickListener {

	private NavigationBar bar;
	private EditText et_name;
	private TextView update_clean;

	private CircleManager circleManager;
	private String communityId, communityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatename);
		findViews();
		// findViews must run first, because init and addListeners use the views it looks up.
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		bar = (NavigationBar) findViewById(R.id.navi);
		et_name = (EditText) findViewById(R.id.et_name);
		update_clean = (TextView) findViewById(R.id.update_clean);
	}

	@Override
	public void init() {
		bar.setTitle("修改圈子名称");
		circleManager = new CircleManager(mActivity);
		communityId = getIntent().getStringExtra("communityId");
		communityName = getIntent().getStringExtra("communityName");
		if (!TextUtils.isEmpty(communityName)) {
			et_name.setText(communityName);
			// Puts the cursor after the filled-in text.
			et_name.setSelection(communityName.length());
		}
		// The text watcher is attached only later in addListeners, so the starting visibility has
		// to be set here.
		update_clean.setVisibility(et_name.length() > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void addListeners() {
		bar.setOnBackListener(null);
		bar.setRightSaveClickedListener(this);
		update_clean.setOnClickListener(this);
		et_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				update_clean.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.update_clean:
				et_name.setText("");
				break;
			// Saving starts only for a clicked view with the id tv_save; any other id falls
			// through to default.
			case R.id.tv_save:
				save();
				break;
			default:
				break;
		}
	}

	/** 保存圈子名称 */
	private void save() {
		String newName = et_name.getText().toString().trim();
		if (TextUtils.isEmpty(newName)) {
			showToast("请输入圈子名称");
		} else if (newName.equals(communityName)) {
			finish();
		} else {
			// Shown before the request; every callback of updateListener dismisses it.
			loadingDialog.show();
			circleManager.alterCircleName(communityId, newName, updateListener);
		}
	}

	/** 修改圈子名称的监听 */
	BaseLogic.NListener<BaseData> updateListener = new BaseLogic.NListener<BaseData>() {

		@Override
		public void onResponse(BaseData data) {
			loadingDialog.dismiss();
			if (data.status == 1) {
				showToast("修改成功");
				// Result code 1 tells the caller the rename succeeded; a failed rename sets no
				// result.
				setResult(1);
				finish();
			} else {
				showToast(data.msg);
			}
		}

		@Override
		public void onErrResponse(VolleyError error) {
			loadingDialog.dismiss();
			// Network, timeout and JSON parse failures from BaseLogic all arrive here.
			showToast(VolleyErrorHelper.getMessage(error, mActivity));
		}

		@Override
		public void onAllPageLoaded(int nowPage, int totalPage) {
			loadingDialog.dismiss();
		}
	};
}
