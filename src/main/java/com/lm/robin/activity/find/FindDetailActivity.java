/*
 * Shows one discovery item fetched by id. init reads discoveryId from the Intent, shows the
 * loading dialog and requests the details with the logged-in uid; listener then fills in the
 * title, web content, relative time, praise count and praise icon. Tapping the praise icon flips
 * isPraised and the icon at once, then sends the new state. praiseListener updates the count on
 * success and flips the state and icon back on a network error. findDetails is the same Find
 * object the tap handler changes, so the rollback sees the current state. Leaving by the title bar
 * or the back key finishes and posts a MsgEvent with code -30.
 */
package com.lm.robin.activity.find;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bm.corelibs.http.VolleyErrorHelper;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.views.NoScrollingGridView;
import com.lm.robin.R;
import com.lm.robin.activity.BaseActivity;
import com.lm.robin.activity.dynamic.BigPicActivity;
import com.lm.robin.bean.BaseData;
import com.lm.robin.bean.Find;
import com.lm.robin.bean.MsgEvent;
import com.lm.robin.logics.FindManager;
import com.lm.robin.logics.LoginManager;
import com.lm.robin.util.CalendarUtil;
import com.lm.robin.views.NavigationBar;

import de.greenrobot.event.EventBus;

import java.text.ParseException;

/*
 * 发现详情
 * 
 */
public class FindDetailActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private NavigationBar find_detail_title;
	private TextView find_detail_topic;
	private WebView find_detail_content;
	private NoScrollingGridView find_detail_gv;
	private TextView tv_finddetail_time;

	private ImageView iv_finddeatil_priase;
	private TextView tv_finddetail_num;
	private String discoveryId;
	private FindManager findManager;
	/**
	 * The Find from the last detail response; the praise rollback reads and writes it, and it is
	 * null until that response arrives.
	 */
	private Find findDetails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finddetail);
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		find_detail_title = (NavigationBar) findViewById(R.id.find_detail_title);
		find_detail_topic = (TextView) findViewById(R.id.find_detail_topic);
		find_detail_content = (WebView) findViewById(R.id.find_detail_content);
		find_detail_gv = (NoScrollingGridView) findViewById(R.id.find_detail_gv);
		tv_finddetail_time = (TextView) findViewById(R.id.tv_finddetail_time);
		iv_finddeatil_priase = (ImageView) findViewById(R.id.iv_finddeatil_priase);
		tv_finddetail_num = (TextView) findViewById(R.id.tv_finddetail_num);
	}

	@Override
	public void init() {
		find_detail_title.setTitle("发现");
		find_detail_title.setOnBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// The same MsgEvent is posted on the back-key path in onKeyDown.
				EventBus.getDefault().post(new MsgEvent(-30, null));
			}
		});

		discoveryId = getIntent().getStringExtra("discoveryId");
		// listener dismisses this dialog in onResponse, onErrResponse and onAllPageLoaded.
		loadingDialog.show();
		findManager = new FindManager(mActivity);
		LoginManager loginManager = new LoginManager(mActivity);
		String uid = loginManager.getUid();
		findManager.getFindDetail(discoveryId, uid, listener);
	}

	@Override
	public void addListeners() {
		find_detail_gv.setOnItemClickListener(this);
	}

	BaseLogic.NListener<BaseData> listener = new BaseLogic.NListener<BaseData>() {

		@Override
		public void onResponse(final BaseData data) {
			loadingDialog.dismiss();
			if (data.status == 1) {
				// If data.data is null, nothing is filled in and the praise icon gets no click
				// handler.
				if (data.data != null) {
					findDetails = data.data.FindDetails;
					find_detail_topic.setText(data.data.FindDetails.title);
					find_detail_topic.setTextColor(Color.BLACK);
					find_detail_topic.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

					// JavaScript is switched on before loadUrl so the page at filePath can run its
					// scripts.
					find_detail_content.getSettings().setJavaScriptEnabled(true);
					find_detail_content
							.loadUrl(data.data.FindDetails.filePath);

					String time;
					// calTimeDifference turns publishTime into relative text; a ParseException
					// shows a fixed error text in its place.
					try {
						time = CalendarUtil
								.calTimeDifference(data.data.FindDetails.publishTime);
					} catch (ParseException e) {
						time = "获取时间错误";
						e.printStackTrace();
					}
					tv_finddetail_time.setText(time);
					tv_finddetail_num.setText(data.data.FindDetails.praiseNumber
							+ "");
					// Only isPraised equal to 1 shows the praised icon; any other value shows the
					// unpraised one.
					if (data.data.FindDetails.isPraised == 1) {
						iv_finddeatil_priase.setImageResource(R.drawable.prise_ok);
					} else {
						iv_finddeatil_priase
								.setImageResource(R.drawable.prise_cancel);
					}
					iv_finddeatil_priase
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									// The toggle happens before the request: the icon and
									// isPraised change first, and the new value is sent as a
									// string, so tapping a praised item sends "-1".
									if (data.data.FindDetails.isPraised == 1) {
										// 点赞并且已点赞 取消点赞
										iv_finddeatil_priase
												.setImageResource(R.drawable.prise_cancel);// 取消点赞
										data.data.FindDetails.isPraised = -1;
									} else { // 点赞并且 未点赞
										iv_finddeatil_priase
												.setImageResource(R.drawable.prise_ok);// 点赞
										data.data.FindDetails.isPraised = 1;
									}
									LoginManager loginManager = LoginManager
											.getInstance(mActivity);
									// The uid is read again on each tap through getInstance,
									// separately from the LoginManager created in init.
									String	uid = loginManager.getUid();
									findManager.findPraiseAndCancel(
											data.data.FindDetails.isPraised
													+ "", uid, "" + discoveryId,
											praiseListener);
								}
							});

				}
			} else {
				Toast.makeText(mActivity, data.msg, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onErrResponse(VolleyError error) {
			loadingDialog.dismiss();
		}

		@Override
		public void onAllPageLoaded(int nowPage, int totalPage) {
			loadingDialog.dismiss();
		}
	};

	BaseLogic.NListener<BaseData> praiseListener = new BaseLogic.NListener<BaseData>() {

		@Override
		public void onResponse(BaseData data) {
			if (data.status == 1) {
				// Only the count is refreshed from FindResult; the icon keeps the state set at tap
				// time.
				if (data.data.FindResult != null) {
					tv_finddetail_num.setText("" + data.data.FindResult.praiseNumber);
				}
			} else {
				Toast.makeText(mActivity, data.msg, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onErrResponse(VolleyError error) {
			// 没有点成：还原
			findDetails.isPraised = findDetails.isPraised == 1 ? -1 : 1;
			iv_finddeatil_priase.setImageResource(findDetails.isPraised == 1 ? R.drawable.prise_ok : R.drawable.prise_cancel);
			showToast(VolleyErrorHelper.getMessage(error, mActivity));
		}

		@Override
		public void onAllPageLoaded(int nowPage, int totalPage) {

		}
	};

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Every grid cell opens BigPicActivity, and the intent carries no extras.
		Intent intent = new Intent(mActivity, BigPicActivity.class);
		mActivity.startActivity(intent);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Matches the title bar's back button, finishing and posting MsgEvent -30; returning true
		// stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			EventBus.getDefault().post(new MsgEvent(-30, null));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
