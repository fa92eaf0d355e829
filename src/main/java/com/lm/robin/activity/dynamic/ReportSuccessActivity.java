/*
 * Shows a fixed confirmation screen after a report. onCreate sets the layout and then calls
 * findViews, init and addListeners in that order, so the navigation bar is bound before it is
 * titled and wired. init also reads the "tieziId" preference and the logged-in uid. The back
 * button just finishes the activity.
 */
package com.lm.robin.activity.dynamic;

import android.os.Bundle;
import android.view.View;

import com.bm.corelibs.utils.SharedPreferencesUtil;
import com.lm.robin.R;
import com.lm.robin.activity.BaseActivity;
import com.lm.robin.logics.LoginManager;
import com.lm.robin.views.NavigationBar;

/*
 * 举报成功后的页面
 */

public class ReportSuccessActivity extends BaseActivity {
	private String uid;
	private NavigationBar report_succeess_title;
	private String tieziId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reportsuccess);
		// findViews must come first, because init and addListeners both use report_succeess_title,
		// which stays null until it is bound here.
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		report_succeess_title = (NavigationBar) findViewById(R.id.report_succeess_title);
	}

	@Override
	public void init() {
		report_succeess_title.setTitle("举报成功");
		// The value is read from the preferences file named "Robin", so a writer must use the same
		// file name and the "tieziId" key.
		SharedPreferencesUtil util = new SharedPreferencesUtil(mActivity, "Robin");
		tieziId = util.getStringByKey("tieziId");
		uid = LoginManager.getInstance(mActivity).getUid();
	}

	@Override
	public void addListeners() {
		report_succeess_title.setOnBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
