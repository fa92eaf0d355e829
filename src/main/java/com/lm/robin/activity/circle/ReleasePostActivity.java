/*
 * Lets the user write a post for the community named by the communityId extra and sends it through
 * CircleManager as tiezi type 0 with no images. The audience comes from the community type held by
 * ClassManager, not from an extra. On success it returns result 1 and finishes; errors show a
 * toast and keep the text for another try.
 */
package com.lm.robin.activity.circle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.bm.corelibs.http.VolleyErrorHelper;
import com.bm.corelibs.logic.BaseLogic;
import com.lm.robin.R;
import com.lm.robin.activity.BaseActivity;
import com.lm.robin.bean.BaseData;
import com.lm.robin.logics.CircleManager;
import com.lm.robin.logics.ClassManager;
import com.lm.robin.logics.LoginManager;
import com.lm.robin.views.NavigationBar;

import java.io.File;

/**
 * 类描述：发布帖子，Intent参数 communityId，成功后返回结果1（圈子页刷新）
 *
 */
public class ReleasePostActivity extends BaseActivity implements View.OnClickListener {

	/** 帖子类型：0 帖子 */
	private static final String TIEZI_TYPE_POST = "0";

	private NavigationBar bar;
	private EditText et_release_content;

	private CircleManager circleManager;
	private String uid, communityId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_releasepost);
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		bar = (NavigationBar) findViewById(R.id.navi);
		et_release_content = (EditText) findViewById(R.id.et_release_content);
	}

	@Override
	public void init() {
		bar.setTitle("发布帖子");
		bar.setRight("发布");
		circleManager = new CircleManager(mActivity);
		uid = LoginManager.getInstance(mActivity).getUid();

		// Null when the caller passes no communityId extra; it is sent as it is.
		communityId = getIntent().getStringExtra("communityId");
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
		// Content is trimmed first, so whitespace-only input counts as empty and nothing is sent.
		if (TextUtils.isEmpty(content)) {
			showToast("请输入帖子内容");
		} else {
			loadingDialog.show();
			circleManager.createNoticeOrPost(uid, communityId, TIEZI_TYPE_POST,
					content, getAudience(), new File[0], publishListener);
		}
	}

	/** 帖子面向圈子中的所有角色：0 老师 1 学生 2 家长（家庭圈子没有老师） */
	private String getAudience() {
		// Read from ClassManager's stored state on each publish, apart from the communityId extra.
		String communityType = ClassManager.getInstance(mActivity).getCommunityType();
		// Type "1" gives students and parents only, "1,2"; any other type, null included, gives
		// all three roles, "0,1,2".
		return "1".equals(communityType) ? "1,2" : "0,1,2";
	}

	/** 发布帖子的监听 */
	BaseLogic.NListener<BaseData> publishListener = new BaseLogic.NListener<BaseData>() {

		@Override
		public void onResponse(BaseData data) {
			loadingDialog.dismiss();
			if (data.status == 1) {
				showToast("发布成功");
				// Result 1 carries no data; the caller only learns that a post was made.
				setResult(1);
				finish();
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
			// Closes the dialog here too, so it does not stay up when this callback comes instead
			// of a response.
			loadingDialog.dismiss();
		}
	};
}
