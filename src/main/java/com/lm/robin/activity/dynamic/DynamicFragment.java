/*
 * Shows a paged, pull-to-refresh list of Dynamic posts for the logged-in user. initData builds the
 * adapter over mList, shows the loading dialog and requests page 0 with a page size of 10 through
 * DynamicManager. Pulling down restarts from page 0, and pulling up asks for the next page,
 * passing the last post's publishTime. Every request reports to dynamicListener, which appends the
 * results to mList and takes pageNo and totalPageCount from the server's page info. EventBus
 * registration in initData is paired with unregistration in onDestroyView, and a MsgEvent whose
 * what is -1 reloads the list.
 */
package com.lm.robin.activity.dynamic;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.bm.corelibs.http.VolleyErrorHelper;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.ToastMgr;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lm.robin.R;
import com.lm.robin.activity.BaseFragment;
import com.lm.robin.adapter.DynamicAdapter;
import com.lm.robin.bean.BaseData;
import com.lm.robin.bean.Dynamic;
import com.lm.robin.bean.MsgEvent;
import com.lm.robin.logics.DynamicManager;
import com.lm.robin.logics.LoginManager;
import com.lm.robin.views.NavigationBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DynamicFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

	private static final String TAG = "DynamicFragment";

	private NavigationBar dynamic_title;
	private PullToRefreshListView lsv_dynamic;

	private List<Dynamic> mList = new ArrayList<Dynamic>();
	private DynamicAdapter adapter;

	private DynamicManager dynamicManager;

	private String uid;
	/**
	 * pageNo is moved forward locally on pull-up and then overwritten from each successful
	 * response. totalPageCount stays 0 until the first response arrives, so a pull-up before then
	 * takes the last-page branch.
	 */
	private int pageNo;
	private int pageSize;
	private int totalPageCount;

	@Override
	public View initView(LayoutInflater inflater) {
		dynamicManager = new DynamicManager(mActivity);

		View view = inflater.inflate(R.layout.fragment_dynamic, null);
		dynamic_title = (NavigationBar) view.findViewById(R.id.dynamic_title);
		lsv_dynamic = (PullToRefreshListView) view
				.findViewById(R.id.lsv_dynamic);
		return view;
	}

	@Override
	public void initData() {
		dynamic_title.setTitle("动态");
		dynamic_title.setOnBackListener(null);
		dynamic_title.hideBack();

		adapter = new DynamicAdapter(mActivity, mList);
		lsv_dynamic.setAdapter(adapter);
		lsv_dynamic.setMode(PullToRefreshBase.Mode.BOTH);

		uid = LoginManager.getInstance(mActivity).getUid();

		pageNo = 0;
		pageSize = 10;

		mList.clear();
		adapter.notifyDataSetChanged();

		if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
		dynamicManager.getDynamicList(pageNo, (pageSize + ""), uid, null,
				dynamicListener);

		 // This must be matched by the unregister in onDestroyView; otherwise EventBus keeps
		 // delivering events to a destroyed view.
		 EventBus.getDefault().register(this);
	}

	@Override
	public void setOnLisenter() {
		lsv_dynamic.setOnRefreshListener(this);

		lsv_dynamic.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View view) {

	}

	private Handler handler = new Handler();

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The counter is incremented before the check. With pageNo 2 and totalPageCount 3, page 3
		// is requested; at pageNo 3 it becomes 4, which exceeds 3, so the last-page toast is
		// shown.
		pageNo = pageNo + 1;
		if (pageNo <= totalPageCount) {

			String lastTime = null;
			// A request is sent only when the list has items, because the cursor time comes from
			// the last item; with an empty list, only the refresh indicator is ended.
			if (mList != null && mList.size() > 0) {
				Dynamic bean = (Dynamic) adapter.getItem(mList.size() - 1);
				lastTime = bean.publishTime;
				dynamicManager.getDynamicList(pageNo, (pageSize + ""), uid,
						lastTime, dynamicListener);
			}
			// The indicator is ended right away rather than in the listener, so it closes before
			// the response arrives.
			handler.post(refreshCompleted);
		} else {
			handler.post(refreshCompleted);
			ToastMgr.show("已到最后一页，再无数据");
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getData();
	}

	private void getData() {
		pageNo = 0;
		pageSize = 10;

		// Clearing before the request means the listener's addAll starts from an empty list, and
		// no stale posts remain.
		mList.clear();
		adapter.notifyDataSetChanged();

		dynamicManager.getDynamicList(pageNo, (pageSize + ""), uid, null,
				dynamicListener);

		handler.post(refreshCompleted);
	}

	private Runnable refreshCompleted = new Runnable() {

		@Override
		public void run() {

			// 完成主界面更新,拿到数据
			lsv_dynamic.onRefreshComplete();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		ToastMgr.show("相应ListView Item 事件:" + position);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	/**
	 * EventBus calls methods with this name on the main thread, so getData can touch the adapter
	 * directly.
	 */
	public void onEventMainThread(MsgEvent event) {
		if (event.getWhat() == -1) {
			// 更新动态列表
			System.out.println("收到Event Bus消息");
			getData();
		}
	}

	BaseLogic.NListener<BaseData> dynamicListener = new BaseLogic.NListener<BaseData>() {

		@Override
		public void onResponse(BaseData data) {
			mLoadingDialog.dismiss();
			if (data.status == 1) {
				if (data.data != null) {
					mList.addAll(data.data.Dynamic);
					adapter.notifyDataSetChanged();
					// The server's page number replaces the locally incremented value, which keeps
					// later pull-ups in step with what was actually returned.
					pageNo = data.page.pageNo;
					totalPageCount = data.page.pageCount;
				}
			} else {
				ToastMgr.show(data.msg);
			}
		}

		@Override
		public void onErrResponse(VolleyError error) {
			mLoadingDialog.dismiss();
			// This undoes the pull-up increment so the next pull-up asks for the same page again;
			// at page 0 it stays 0.
			if (pageNo > 0) {
				pageNo--; // 这一页没有拿到，下次再取
			}
			ToastMgr.show(VolleyErrorHelper.getMessage(error, mActivity));
		}

		@Override
		public void onAllPageLoaded(int nowPage, int totalPage) {
		}
	};
}
