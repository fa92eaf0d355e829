/*
 * Shows a paged discovery list from FindManager, 20 items per page. initData resolves the uid,
 * shows the loading dialog, requests page "0" and registers on EventBus. The first load,
 * pull-down, pull-up and event-triggered reloads all report to the one shared listener. That
 * listener rebuilds the list for a first page and appends for later pages. pageNo and
 * totalpageCount carry the paging state between the listener and onPullUpToRefresh.
 */
package com.lm.robin.activity.find;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.views.AutoLoadingListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lm.robin.R;
import com.lm.robin.activity.BaseFragment;
import com.lm.robin.adapter.FindAdapter;
import com.lm.robin.bean.BaseData;
import com.lm.robin.bean.Find;
import com.lm.robin.bean.MsgEvent;
import com.lm.robin.logics.FindManager;
import com.lm.robin.logics.LoginManager;
import com.lm.robin.views.NavigationBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现首页
 * 
 */
public class FindFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

	private NavigationBar find_title;
	private AutoLoadingListView lsv_find;
	private FindAdapter adapter;
	private String uid;
	private FindManager findManager;
	/**
	 * Index of the last page requested; it is reset to 0 by a first-page response and raised by
	 * one before each pull-up.
	 */
	private int pageNo;
	/**
	 * Stays 0 until a response carries page info, so an early pull-up gives pageNo 1 > 0 and
	 * counts as all pages loaded.
	 */
	private int totalpageCount;
	/**
	 * One list object is shared with the adapter; it is cleared and refilled in place, so
	 * notifyDataSetChanged is enough to show the changes.
	 */
	private List<Find> finds = new ArrayList<Find>();

	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fragment_find, null);

		find_title = (NavigationBar) view.findViewById(R.id.find_title);
		lsv_find = (AutoLoadingListView) view.findViewById(R.id.lsv_find);

		return view;
	}

	@Override
	public void initData() {
		find_title.setTitle("发现");
		find_title.setOnBackListener(null);
		find_title.hideBack();
		uid = LoginManager.getInstance(mActivity).getUid();
		// If the login uid is empty, the uid from the SMS result is used for every later request.
		if (uid.isEmpty()) {
			uid = LoginManager.getInstance(mActivity).getSmsResultUid();
		}
		
		// Whichever listener callback fires first dismisses the dialog.
		mLoadingDialog.show();
		findManager = new FindManager(mActivity);
		findManager.getFindList("0", "20", uid, listener);
		// This registration is undone in onDestroyView, so events stop once the view is gone.
		EventBus.getDefault().register(this);
	}

	@Override
	public void setOnLisenter() {
		lsv_find.setOnRefreshListener(this);
		lsv_find.getRefreshableView().setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {

	}

	BaseLogic.NListener<BaseData> listener = new BaseLogic.NListener<BaseData>() {

		@Override
		public void onResponse(BaseData data) {
			mLoadingDialog.dismiss();
			// This is posted on success and failure alike, so the pull indicators always stop.
			mHandler.post(refreshCompleted);
			if (data.status == 1) {
				if (data.data != null) {
					// A response with no page info, or with page.pageNo 0, rebuilds the adapter;
					// page.pageNo 2 falls through and appends to the current rows.
					if (data.page == null || data.page.pageNo == 0) { // 第一页：重新加载
						finds.clear();
						pageNo = 0;
						adapter = new FindAdapter(mActivity, finds);
						lsv_find.setAdapter(adapter);
						// This turns loading back on after onAllPageLoaded has disabled it on an
						// earlier pass.
						lsv_find.enableLoading();
					}
					finds.addAll(data.data.Find);
					adapter.notifyDataSetChanged();
					lsv_find.enablePullDownToRefresh();
				}
				if (data.page != null) {
					totalpageCount = data.page.pageCount;
				}
			} else {
				Toast.makeText(mActivity, data.msg, Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		public void onErrResponse(VolleyError error) {
			mLoadingDialog.dismiss();
			mHandler.post(refreshCompleted);
		}

		@Override
		public void onAllPageLoaded(int nowPage, int totalPage) {
			mLoadingDialog.dismiss();
			mHandler.post(refreshCompleted);
			lsv_find.disableLoading();
		}
	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Asking for page "0" makes the listener clear and rebuild the list and reset pageNo.
		findManager.getFindList("0", "20", uid, listener);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNo++;
		// With totalpageCount 3, pull-ups request pages 1, 2 and 3; the fourth pull-up makes
		// pageNo 4 and disables further loading.
		if (pageNo <= totalpageCount) {
			findManager.getFindList("" + pageNo, "20", uid, listener);
		} else {
			// This is called directly, with no request, so the dialog and spinners are stopped
			// locally.
			listener.onAllPageLoaded(pageNo, totalpageCount);
		}
	}

	private Runnable refreshCompleted = new Runnable() {
		@Override
		public void run() {
			lsv_find.OnLoadingFinished();
			lsv_find.onRefreshComplete();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
	}

	public void onEventMainThread(MsgEvent event) {
		// Only events whose what is -30 reload the first page; all other events are ignored.
		if (event.getWhat() == -30) {
			findManager.getFindList("0", "20", uid, listener);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}
}
