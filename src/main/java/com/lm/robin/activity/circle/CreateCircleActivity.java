/*
 * Collects a circle name, a circle type and the creator's role, then asks the server to create the
 * circle. Tapping the type and role buttons recolours them as a single choice and stores string
 * codes. The type is "0" for classroom and "1" for family; the role is "0" for teacher, "1" for
 * student and "2" for parent. The create button checks name, type and role in that order, and only
 * a request with all three is sent. On a status of 1 the activity returns result code 1, which the
 * circle list uses to reload.
 */
package com.lm.robin.activity.circle;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.Tools;
import com.lm.robin.R;
import com.lm.robin.activity.BaseActivity;
import com.lm.robin.bean.BaseData;
import com.lm.robin.logics.CircleManager;
import com.lm.robin.logics.LoginManager;
import com.lm.robin.views.NavigationBar;

/**
 * 创建圈子
 */
public class CreateCircleActivity extends BaseActivity implements
		View.OnTouchListener, View.OnClickListener {
	private NavigationBar bar;
	private LinearLayout ll_create_circle;
	private EditText et_name;
	CircleManager circleManager;
	private TextView left_num;
	private Button btn_create;
	private Button classroom, family;
	private Button teacher, parent, student;
	/**
	 * Filled from the name field only when a create request is sent.
	 */
	private String communityName;
	/**
	 * Role code: "0" teacher, "1" student, "2" parent. It is null until a role is chosen, and it
	 * is reset to null when a family circle is chosen after teacher.
	 */
	private String roler;
	private String communityType;
	String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_createcircle);
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		bar = (NavigationBar) findViewById(R.id.navi);
		ll_create_circle = (LinearLayout) findViewById(R.id.ll_create_circle);
		et_name = (EditText) findViewById(R.id.et_name);
		left_num = (TextView) findViewById(R.id.left_num);
		btn_create = (Button) findViewById(R.id.btn_create);
		classroom = (Button) findViewById(R.id.classroom);
		family = (Button) findViewById(R.id.family);
		teacher = (Button) findViewById(R.id.teacher);
		parent = (Button) findViewById(R.id.parent);
		student = (Button) findViewById(R.id.student);
	}

	@Override
	public void init() {
		bar.setTitle("创建圈子");
		bar.setOnBackListener(null);

		circleManager = new CircleManager();

		userId = LoginManager.getInstance(mActivity).getUid();
	}

	@Override
	public void addListeners() {
		ll_create_circle.setOnTouchListener(this);
		classroom.setOnClickListener(this);
		family.setOnClickListener(this);
		teacher.setOnClickListener(this);
		parent.setOnClickListener(this);
		student.setOnClickListener(this);
		btn_create.setOnClickListener(this);

		// Shows the current length of the name field in left_num on each change.
		et_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				left_num.setText(s.toString().length() + "");
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
	}

	/**
	 * Any touch on the outer layout hides the soft keyboard from the focused view's window. The
	 * touch is consumed when the keyboard was actually hidden.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				0);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		// Both colour lists are loaded on every click: orange marks the selected button and grey
		// marks the others.
		ColorStateList redColor = getResources().getColorStateList(
				R.color.main_orange);
		ColorStateList grayColor = getResources().getColorStateList(
				R.color.find_default);
		switch (v.getId()) {
		case R.id.classroom:
			// 班级圈子
			classroom.setBackgroundResource(R.drawable.btn_nostyle);
			classroom.setTextColor(redColor);
			family.setBackgroundResource(R.drawable.class_bg);
			family.setTextColor(grayColor);
			// The teacher role is shown again for classroom circles, but any role cleared by an
			// earlier family choice stays unselected.
			teacher.setVisibility(View.VISIBLE);
			communityType = "0";
			break;
		case R.id.family:
			// 家庭圈子
			family.setBackgroundResource(R.drawable.btn_nostyle);
			family.setTextColor(redColor);
			classroom.setBackgroundResource(R.drawable.class_bg);
			classroom.setTextColor(grayColor);
			teacher.setVisibility(View.GONE);
			// A family circle has no teacher role. If teacher was chosen, its highlight and the
			// role are cleared, so create will ask for a role again; for example, teacher then
			// family leaves roler null.
			if ("0".equals(roler)) { // 家庭圈子没有老师
				teacher.setBackgroundResource(R.drawable.class_bg);
				teacher.setTextColor(grayColor);
				roler = null;
			}
			communityType = "1";
			break;
		case R.id.teacher:
			// 老师
			teacher.setBackgroundResource(R.drawable.btn_nostyle);
			student.setBackgroundResource(R.drawable.class_bg);
			parent.setBackgroundResource(R.drawable.class_bg);
			teacher.setTextColor(redColor);
			student.setTextColor(grayColor);
			parent.setTextColor(grayColor);
			// Choosing a role greys out the other two role buttons, keeping exactly one
			// highlighted.
			roler = "0";
			break;
		case R.id.student:
			// 学生
			student.setBackgroundResource(R.drawable.btn_nostyle);
			parent.setBackgroundResource(R.drawable.class_bg);
			teacher.setBackgroundResource(R.drawable.class_bg);
			teacher.setTextColor(grayColor);
			student.setTextColor(redColor);
			parent.setTextColor(grayColor);
			roler = "1";
			break;
		case R.id.parent:
			// 家长
			parent.setBackgroundResource(R.drawable.btn_nostyle);
			student.setBackgroundResource(R.drawable.class_bg);
			teacher.setBackgroundResource(R.drawable.class_bg);
			teacher.setTextColor(grayColor);
			student.setTextColor(grayColor);
			parent.setTextColor(redColor);
			roler = "2";
			break;
		case R.id.btn_create:
			// Checks run in order, and only the first missing item is reported: an empty name,
			// then no circle type, then no role.
			if (Tools.getTextViewText(et_name).length() == 0) {
				showToast("请输入姓名");
			} else if (TextUtils.isEmpty(communityType)) {
				showToast("请选择圈子类型");
			} else if (TextUtils.isEmpty(roler)) {
				showToast("请选择创建圈子的角色");
			} else {
				communityName = Tools.getTextViewText(et_name);
				loadingDialog.show();
				circleManager.createCommunity(communityName, communityType,
						roler, userId, circleListener);
			}
			break;
		default:
			break;
		}
	}

	BaseLogic.NListener<BaseData> circleListener = new BaseLogic.NListener<BaseData>() {

		@Override
		public void onResponse(BaseData data) {

			loadingDialog.dismiss();
			if (data.status == 1) {
				// Result code 1 is what CircleFragment tests in onActivityResult to reload its
				// list.
				setResult(1);
				CreateCircleActivity.this.finish();

			} else {
				Toast.makeText(mActivity, data.msg, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onErrResponse(VolleyError error) {
			// On a network error only the dialog is closed, so the form stays filled for another
			// try.
			loadingDialog.dismiss();
		}

		@Override
		public void onAllPageLoaded(int nowPage, int totalPage) {

		}
	};
}
