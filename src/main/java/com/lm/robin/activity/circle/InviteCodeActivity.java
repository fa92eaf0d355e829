/*
 * Lets a user pick a role and request an invitation code for the community named in the Intent,
 * then copy that code. init decides whether the teacher choice is offered: it is hidden when the
 * community type is "1", and otherwise shown only when the Intent's isTieziMananger is nonzero.
 * Tapping a role highlights its button and stores "0" (teacher), "1" (student) or "2" (parent) in
 * roler. The generate button sends uid, communityId and roler to createInviteCode.
 * createInviteCodeListener then shows the returned role and code, which tv_copy copies to the
 * clipboard.
 */
package com.lm.robin.activity.circle;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bm.corelibs.http.VolleyErrorHelper;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.logic.BaseLogic.NListener;
import com.bm.corelibs.utils.SharedPreferencesUtil;
import com.bm.corelibs.utils.ToastMgr;
import com.lm.robin.R;
import com.lm.robin.activity.BaseActivity;
import com.lm.robin.bean.BaseData;
import com.lm.robin.logics.CircleManager;
import com.lm.robin.logics.ClassManager;
import com.lm.robin.logics.LoginManager;
import com.lm.robin.util.CopyAndPasteUtils;
import com.lm.robin.views.NavigationBar;

/**
 * 生成邀请码
 *
 */
public class InviteCodeActivity extends BaseActivity implements OnClickListener{
	/** 标题 */
	private NavigationBar bar;
	/** 老师 */
	private Button teacher;
	/** 学生 */
	private Button students;
	/** 家长 */
	private Button parents;
	/** 生成邀请码 */
	private Button btn_invite_code;
	/** 邀请码布局 */
	private RelativeLayout rel_copy;
	/** 角色 */
	private TextView invite_role;
	/** 邀请码 */
	private TextView invite_code;
	/** 复制 */
	private TextView tv_copy;
	private String uid;
	/** 角色是老师0,还是学生1,还是家长2 */
	private String roler = "";
	private String communityId;
	private SharedPreferencesUtil sp;
	private CircleManager circleManager;
	private String communityType;
	/** 是否有舆情管理员权限 */
	private int isTieziMananger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitecode);
		findViews();
		init();
		addListeners();
	}
	
	@Override
	public void findViews() {
		bar = (NavigationBar) findViewById(R.id.navi);
		teacher = (Button) findViewById(R.id.teacher);
		students = (Button) findViewById(R.id.students);
		parents = (Button) findViewById(R.id.parents);
		btn_invite_code = (Button) findViewById(R.id.btn_invite_code);
		rel_copy = (RelativeLayout) findViewById(R.id.rel_copy);
		invite_role = (TextView) findViewById(R.id.invite_role);
		invite_code = (TextView) findViewById(R.id.invite_code);
		tv_copy = (TextView) findViewById(R.id.tv_copy);
	}

	@Override
	public void init() {
		bar.setTitle("生成邀请码");
		bar.setOnBackListener(null);
		circleManager = new CircleManager(mActivity);
		uid = LoginManager.getInstance(mActivity).getUid();
		sp = new SharedPreferencesUtil(this,"Robin");
		communityId = getIntent().getStringExtra("communityId");
		communityType = ClassManager.getInstance(mActivity).getCommunityType();
		Log.e("ZGNLog",communityType + " communityType:");
		// The community type comes from ClassManager, not from the Intent.
		if("1".equals(communityType)){
			teacher.setVisibility(View.GONE);
		}else{
			teacher.setVisibility(View.VISIBLE);
			isTieziMananger = getIntent().getIntExtra("isTieziMananger",0);
			Log.e("ZGNLog",isTieziMananger + " after:");
			if(isTieziMananger == 0){
				teacher.setVisibility(View.GONE);
			}else{
				teacher.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void addListeners() {
		teacher.setOnClickListener(this);
		students.setOnClickListener(this);
		parents.setOnClickListener(this);
		btn_invite_code.setOnClickListener(this);
		rel_copy.setOnClickListener(this);
		tv_copy.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		// Each role case gives its own button the red text and selected background and resets the
		// other two to gray.
		ColorStateList redColor = getResources().getColorStateList(R.color.text_red);
		ColorStateList grayColor = getResources().getColorStateList(R.color.find_default);
		switch (v.getId()) {
		case R.id.teacher:
		    teacher.setBackgroundResource(R.drawable.btn_nostyle);
			students.setBackgroundResource(R.drawable.class_bg);
			parents.setBackgroundResource(R.drawable.class_bg);
			teacher.setTextColor(redColor);
			students.setTextColor(grayColor);
			parents.setTextColor(grayColor);
			roler = "0";
			break;
		case R.id.students:
			students.setBackgroundResource(R.drawable.btn_nostyle);
			teacher.setBackgroundResource(R.drawable.class_bg);
			parents.setBackgroundResource(R.drawable.class_bg);
			roler = "1";
			students.setTextColor(redColor);
			teacher.setTextColor(grayColor);
			parents.setTextColor(grayColor);
			break;
		case R.id.parents:
			parents.setBackgroundResource(R.drawable.btn_nostyle);
			students.setBackgroundResource(R.drawable.class_bg);
			teacher.setBackgroundResource(R.drawable.class_bg);
			roler = "2";
			parents.setTextColor(redColor);
			teacher.setTextColor(grayColor);
			students.setTextColor(grayColor);
			break;
		case R.id.btn_invite_code:
			// No request is sent until a role is chosen; the toast asks the user to pick one.
			if(roler.length() == 0){
				showToast("选择邀请对象");
			}else {
				loadingDialog.show();
				circleManager.createInviteCode(uid, communityId, roler, createInviteCodeListener);
			}
			break;
		case R.id.tv_copy:
			// The trimmed code text is shown in a toast and the same text is copied to the
			// clipboard.
			String cc = invite_code.getText().toString().trim();
			Toast.makeText(mActivity, cc, Toast.LENGTH_SHORT).show();
            String content = invite_code.getText().toString().trim();
            CopyAndPasteUtils.copy(content,mActivity);
			break;
		}
	}
	
	BaseLogic.NListener<BaseData> createInviteCodeListener = new NListener<BaseData>() {
		@Override
		public void onResponse(BaseData data) {
			loadingDialog.dismiss();
			if (data.status == 1) {
				// The label follows the role in the server reply, not the local roler; any value
				// other than "0" or "1" shows as parent.
				String role = data.data.InvitationCode.roler;
				if("0".equals(role)){
					invite_role.setText("老师");
				}else if("1".equals(role)){
					invite_role.setText("学生");
				}else{
					invite_role.setText("家长");
					}
				String code = data.data.InvitationCode.invitationCode;
				invite_code.setText(code);
			} else {
				// Failures show the server message through ToastMgr, while the error callback uses
				// showToast.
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
			loadingDialog.dismiss();
		}
	};
}
