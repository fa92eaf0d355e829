/*
 * Lets the user write a notice for a community, choose which roles receive it, and send it through
 * CircleManager as tiezi type 1 with no images. The communityId and communityType extras come in,
 * and community type "1" hides the teacher option. The navigation bar's right button checks
 * content and roles and shows the loading dialog, which the listener closes; on success the screen
 * returns result 1 with the new tieziId as a string and finishes.
 */
package com.lm.robin.activity.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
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

import java.io.File;

/**
 * 类描述：发布通知，Intent参数 communityId、communityType；
 * 成功后返回结果1和新通知的 tieziId（圈子页据此确认发布者本人已收到）
 *
 */
public class ReleaseNoticeActivity extends BaseActivity implements View.OnClickListener {

	/** 帖子类型：1 通知 */
	private static final String TIEZI_TYPE_NOTICE = "1";

	private NavigationBar bar;
	private EditText et_release_content;
	private CheckBox teacher, student, parents;

	private CircleManager circleManager;
	/**
	 * uid is the logged-in user's id; the two community values come from the Intent and are null
	 * when an extra is missing.
	 */
	private String uid, communityId, communityType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_releasenotice);
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		bar = (NavigationBar) findViewById(R.id.navi);
		et_release_content = (EditText) findViewById(R.id.et_release_content);
		teacher = (CheckBox) findViewById(R.id.teacher);
		student = (CheckBox) findViewById(R.id.student);
		parents = (CheckBox) findViewById(R.id.parents);
	}

	@Override
	public void init() {
		bar.setTitle("发布通知");
		bar.setRight("发布");
		circleManager = new CircleManager(mActivity);
		uid = LoginManager.getInstance(mActivity).getUid();

		communityId = getIntent().getStringExtra("communityId");
		communityType = getIntent().getStringExtra("communityType");
		// 家庭圈子没有老师
		if ("1".equals(communityType)) {
			teacher.setChecked(false);
			teacher.setVisibility(View.GONE);
		}
	}

	@Override
	public void addListeners() {
		bar.setOnBackListener(null);
		bar.setOnRightClickedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_right:
				publish();
				break;
			default:
				break;
		}
	}

	/** 发布 */
	private void publish() {
		String content = et_release_content.getText().toString().trim();
		String roler = getSelectedRoles();
		// Content is checked before roles, so with both empty only the content message shows;
		// trimming makes whitespace-only text count as empty.
		if (TextUtils.isEmpty(content)) {
			showToast(R.string.notice_content);
		} else if (TextUtils.isEmpty(roler)) {
			showToast("请选择发布对象");
		} else {
			loadingDialog.show();
			// The empty File array sends the notice with no attachments.
			circleManager.createNoticeOrPost(uid, communityId, TIEZI_TYPE_NOTICE,
					content, roler, new File[0], publishListener);
		}
	}

	/** 选中的发布对象：0 老师 1 学生 2 家长，逗号分隔 */
	private String getSelectedRoles() {
		// Commas go only between entries: teacher and parents checked gives "0,2", all three give
		// "0,1,2", none gives "", which publish rejects.
		StringBuilder roles = new StringBuilder();
		if (teacher.isChecked()) {
			roles.append("0");
		}
		if (student.isChecked()) {
			roles.append(roles.length() > 0 ? "," : "").append("1");
		}
		if (parents.isChecked()) {
			roles.append(roles.length() > 0 ? "," : "").append("2");
		}
		return roles.toString();
	}

	/** 发布通知的监听 */
	BaseLogic.NListener<BaseData> publishListener = new BaseLogic.NListener<BaseData>() {

		@Override
		public void onResponse(BaseData data) {
			loadingDialog.dismiss();
			// Status 1 means success; any other status shows the server's message and keeps the
			// screen open with the text, so the user can try again.
			if (data.status == 1) {
				showToast("发布成功");
				Intent intent = new Intent();
				// data.data.CardDetail has to be present on success; the numeric id is turned into
				// text by joining it to an empty string.
				intent.putExtra("tieziId", "" + data.data.CardDetail.tieziId);
				setResult(1, intent);
				finish();
			} else {
				showToast(data.msg);
			}
		}

		@Override
		public void onErrResponse(VolleyError error) {
			loadingDialog.dismiss();
			// VolleyErrorHelper turns the network error into text for the toast.
			showToast(VolleyErrorHelper.getMessage(error, mActivity));
		}

		@Override
		public void onAllPageLoaded(int nowPage, int totalPage) {
			// Closes the dialog here too, so it does not stay up when this callback comes instead
			// of a response.
			loadingDialog.dismiss();
		}
	};
}
