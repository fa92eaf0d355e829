/*
 * Lists the members of one circle in a pull-to-refresh list and lets a circle manager toggle a
 * delete mode in the adapter. init settles which circle to show, asks whether the user manages it,
 * builds the adapter over the shared result list and loads the first page. circleManager keeps the
 * paging state: the listener gives it the page count, and pull-up calls getNext. The list reloads
 * after a pull-down, after an activity result of RESULT_OK, or when an EventBus MsgEvent with what
 * == -2 arrives on the main thread.
 */
package com.lm.robin.activity.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.SharedPreferencesUtil;
import com.bm.corelibs.utils.ToastMgr;
import com.bm.corelibs.views.AutoLoadingListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lm.robin.R;
import com.lm.robin.activity.BaseActivity;
import com.lm.robin.adapter.CircleMememberAdapter;
import com.lm.robin.bean.BaseData;
import com.lm.robin.bean.MsgEvent;
import com.lm.robin.bean.Result;
import com.lm.robin.logics.CircleManager;
import com.lm.robin.logics.DynamicManager;
import com.lm.robin.logics.LoginManager;
import com.lm.robin.views.NavigationBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CircleMememberActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
	private NavigationBar navi;
	private AutoLoadingListView lsv_memeber;

	private SharedPreferencesUtil sp;
	/**
	 * The same list instance is handed to the adapter, so callers clear it and the listener
	 * appends to it in place.
	 */
	private List<Result> result = new ArrayList<Result>();

	private CircleManager circleManager = new CircleManager();
	private CircleMememberAdapter circleMememberAdapter;

	/**
	 * Manager flag from the server, where 1 enables the delete toggle; the adapter also receives
	 * the flag through refreshAdmin.
	 */
	private int isTieziMananger;
	private String communityId;
	private String communityType;

	private DynamicManager dynamicManager = new DynamicManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circlememeber);
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		navi = (NavigationBar) findViewById(R.id.navi);
		lsv_memeber = (AutoLoadingListView) findViewById(R.id.lsv_memeber);
	}

	@Override
	public void init() {
		EventBus.getDefault().register(this);
		String uid = LoginManager.getInstance(mActivity).getUid();
		sp = new SharedPreferencesUtil(this, "Robin");
		if (sp != null) {
			communityId = LoginManager.getInstance(mActivity)
					.getCommunityId();

			String comUserNumber = sp.getStringByKey("comUserNumber");

			// The stored preference overrides the LoginManager value read just above, and an
			// intent with icode 2 can override both.
			communityId = sp.getStringByKey("communityId");
			if (comUserNumber != null) {
				navi.setTitle("成员列表(" + comUserNumber + ")");
			}
		}
		// An icode extra of 2 makes the caller's communityId win; any other value or a missing
		// extra keeps the preference value.
		if (getIntent().getIntExtra("icode", 0) == 2) {
			communityId = getIntent().getStringExtra("communityId");
		}
		navi.setOnBackListener(null);
		// 得到圈子管理员身份
		if (communityId != null && uid != null) {
			dynamicManager.isMananger(uid, communityId, "", isManangerListener);

		}

		communityType = getIntent().getStringExtra("communityType");

		// The adapter is given the resolved communityId, so the id must be settled before this
		// point.
		circleMememberAdapter = new CircleMememberAdapter(mActivity, result,
				loadingDialog, communityType, communityId);
		lsv_memeber.setAdapter(circleMememberAdapter);
		lsv_memeber.enablePullDownToRefresh();
		getData();
	}

	/**
	 * The list is cleared before the request because memeberListener only ever appends.
	 */
	private void getData() {
		loadingDialog.show();
		result.clear();

		circleManager.getFirst(communityId, memeberListener);
	}

	// 监听
	@Override
	public void addListeners() {
		lsv_memeber.setOnRefreshListener(this);
		lsv_memeber.getRefreshableView().setOnItemClickListener(this);
	}

	private Runnable refreshCompleted = new Runnable() {
		@Override
		public void run() {
			lsv_memeber.OnLoadingFinished();
			lsv_memeber.onRefreshComplete();
		}
	};

	// 成员列表
	BaseLogic.NListener<BaseData> memeberListener = new BaseLogic.NListener<BaseData>() {

		@Override
		public void onResponse(BaseData data) {

			loadingDialog.dismiss();
			mHandler.post(refreshCompleted);
			if (data.status == 1) {
				if (data.data != null && data.data.result != null) {
					// Rows are appended, so each full reload depends on its caller having cleared
					// result first.
					result.addAll(data.data.result);
					if (data.page != null) {
						circleManager.setMaxPage(data.page.pageCount);
					}
					circleMememberAdapter.setRoleType(-1);
					circleMememberAdapter.notifyDataSetChanged();
					if (data.page != null) {
						// Replaces the provisional title built from the stored comUserNumber with
						// the server's totalCount.
						navi.setTitle("圈子成员(" + data.page.totalCount + ")");
					}

				}
			} else {
				ToastMgr.show(data.msg);
			}
		}

		@Override
		public void onErrResponse(VolleyError error) {
			loadingDialog.dismiss();
			mHandler.post(refreshCompleted);
		}

		@Override
		public void onAllPageLoaded(int nowPage, int totalPage) {
			// Turns off load-more; onPullDownToRefresh re-enables it.
			mHandler.post(refreshCompleted);
			lsv_memeber.disableLoading();
		}
	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The list is emptied and the view notified before the request, so old rows vanish at
		// once. Loading is re-enabled in case the previous pass reached the last page.
		result.clear();
		circleMememberAdapter.notifyDataSetChanged();
		lsv_memeber.enableLoading();
		circleManager.getFirst(communityId, memeberListener);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

		// Page tracking lives in circleManager, which uses the page count passed to setMaxPage.
		circleManager.getNext(communityId, memeberListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent data) {
		// Reloads only when the child activity returned RESULT_OK; other results leave the list
		// unchanged.
		if (responseCode == RESULT_OK) {
			getData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Called through EventBus while this activity is registered, between init and onDestroy. Only
	 * events with what == -2 force a reload of the first page.
	 */
	public void onEventMainThread(MsgEvent event) {
		if (event.getWhat() == -2) {
			System.out.println("ClassActivity 收到Event Bus消息");
			result.clear();
			loadingDialog.show();
			circleManager.getFirst(communityId, memeberListener);
		}
	}

	// 是否是管理员
	BaseLogic.NListener<BaseData> isManangerListener = new BaseLogic.NListener<BaseData>() {

		@Override
		public void onResponse(BaseData data) {
			if (data.status == 1) {
				if (data.data != null && data.data.Magager != null) {
					isTieziMananger = data.data.Magager.flag;
					circleMememberAdapter.refreshAdmin(isTieziMananger);
					// A flag of 1 wires the delete icon to flip the adapter's delete mode on each
					// tap; any other flag hides the icon.
					if (data.data.Magager.flag == 1) {
						navi.setRightDeleteClickedListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								if (circleMememberAdapter.isDelete) {
									circleMememberAdapter.setDelete(false);
								} else {
									circleMememberAdapter.setDelete(true);
								}
							}
						});

					} else {
						navi.hideDeleteIcon();
					}
				}
			} else {
				showToast(data.msg);
			}
		}

		@Override
		public void onErrResponse(VolleyError error) {

		}

		@Override
		public void onAllPageLoaded(int nowPage, int totalPage) {

		}
	};

	@Override
	protected void onDestroy() {
		// Unregistering before destruction stops EventBus from delivering reload events to a
		// finished activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
