/*
 * Shows the user's circles in a pull-to-refresh list that pages through the server's circle list
 * 30 entries at a time, and offers a popup to join or create a circle. A single listener handles
 * every list response. It rebuilds the list and adapter when a first page (or a response without
 * paging info) arrives, and appends to the existing list otherwise. Pull-down asks again for page
 * "0", and pull-up advances pageNo until it reaches the server-reported page count. Joining,
 * creating or opening a circle all start an activity with request code 1, and a result code of 1
 * reloads the list.
 */
package com.lm.robin.activity.circle;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.SharedPreferencesUtil;
import com.bm.corelibs.views.AutoLoadingListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lm.robin.R;
import com.lm.robin.activity.BaseFragment;
import com.lm.robin.adapter.CircleAdapter;
import com.lm.robin.bean.BaseData;
import com.lm.robin.bean.CommunityList;
import com.lm.robin.logics.CircleManager;
import com.lm.robin.logics.ClassManager;
import com.lm.robin.logics.LoginManager;
import com.lm.robin.views.NavigationBar;

import java.util.List;

public class CircleFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

	private NavigationBar dynamic_title;
	private AutoLoadingListView lv_circle;
	private TextView tv_circle_empty;

	private CircleManager circleManager;
	private String uid;
	private SharedPreferencesUtil sp;
	/**
	 * Index of the last page requested. A first-page response sets it back to 0, and each pull-up
	 * raises it by one before the next page is requested.
	 */
	private int pageNo;
	/**
	 * Page count from the last response that carried paging info. It stays 0 until such a response
	 * arrives, so an earlier pull-up goes straight to the all-loaded path.
	 */
	private int totalPageCount;
	private PopupWindow popupWindow;

	/**
	 * Ends both the load-more footer and the pull-down animation. Every listener callback posts it
	 * through mHandler, so the list leaves its busy state on success, error and end of data alike.
	 */
	private Runnable refreshCompleted = new Runnable() {
		@Override
		public void run() {
			lv_circle.OnLoadingFinished();
			lv_circle.onRefreshComplete();
		}
	};

	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fragment_circle, null);
		dynamic_title = (NavigationBar) view.findViewById(R.id.dynamic_title);
		lv_circle = (AutoLoadingListView) view.findViewById(R.id.lv_circle);
		return view;
	}

	@Override
	public void initData() {
		dynamic_title.setTitle("圈子");
		dynamic_title.setOnBackListener(null);
		dynamic_title.hideBack();
		circleManager = new CircleManager(mActivity);
		uid = LoginManager.getInstance(mActivity).getUid();
		sp = new SharedPreferencesUtil(mActivity, "Robin");
		getData();
	}

	/**
	 * Initial or forced reload: it shows the blocking dialog and asks for page "0" with size "30".
	 * The first-page branch of circleListener then rebuilds the adapter.
	 */
	private void getData() {
		mLoadingDialog.show();
		circleManager.getCircleList(uid, "0", "30", circleListener);
	}

	@Override
	public void setOnLisenter() {
		lv_circle.setOnRefreshListener(this);
		lv_circle.getRefreshableView().setOnItemClickListener(this);

		dynamic_title.setRightAddClickedListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new popup is built on every tap of the add button, and dismissPop later closes
				// whichever one was built last.
				popupWindow = new PopupWindow(showPopupWindow(),
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.showAsDropDown(v, 0, 0);
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				popupWindow.update();
			}
		});
	}

	/**
	 * Reuses the shared popup layout, relabels its first two entries as join and create, and hides
	 * the remaining two entries and the id_v and id_view views.
	 */
	private View showPopupWindow() {
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.popup_layout, null);
		// popup
		TextView tv_post = (TextView) view.findViewById(R.id.tv_post);
		TextView tv_sendNotice = (TextView) view
				.findViewById(R.id.tv_sendNotice);
		TextView tv_invite_code = (TextView) view
				.findViewById(R.id.tv_invite_code);
		TextView tv_exit = (TextView) view.findViewById(R.id.tv_exit);
		View id_v = view.findViewById(R.id.id_v);
		View id_view = view.findViewById(R.id.id_view);

		tv_post.setText("加入圈子");
		tv_sendNotice.setText("创建圈子");

		tv_post.setOnClickListener(this);
		tv_sendNotice.setOnClickListener(this);
		tv_invite_code.setVisibility(View.GONE);
		tv_exit.setVisibility(View.GONE);
		id_view.setVisibility(View.GONE);
		id_v.setVisibility(View.GONE);

		return view;
	}

	/**
	 * Receives clicks from the two popup entries wired in showPopupWindow. Both close the popup
	 * and then start an activity with request code 1, whose result comes back to onActivityResult.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_post: // 加入圈子
			dismissPop();
			Intent intent = new Intent(mActivity, JoinCircleActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.tv_sendNotice: // 创建圈子
			dismissPop();
			Intent intent1 = new Intent(mActivity, CreateCircleActivity.class);
			startActivityForResult(intent1, 1);
			break;
		default:
			break;
		}
	}

	private List<CommunityList> communityList = null;
	private CircleAdapter adapter;

	BaseLogic.NListener<BaseData> circleListener = new BaseLogic.NListener<BaseData>() {

		private String communityName;

		@Override
		public void onResponse(BaseData data) {

			mLoadingDialog.dismiss();
			mHandler.post(refreshCompleted);
			if (data.status == 1) {
				// Treated as a first page when the server sends no page info or pageNo 0. The list
				// is replaced rather than extended, and loading is re-enabled in case an earlier
				// pass reached the end.
				if (data.data != null && (data.page == null || data.page.pageNo == 0)) { // 第一页：重新加载
					pageNo = 0;
					lv_circle.enableLoading();
					communityList = data.data.CommunityList;
					adapter = new CircleAdapter(mActivity,
							communityList, uid);
					sp.saveString("communityName", communityName);
					lv_circle.setAdapter(adapter);
					lv_circle.enablePullDownToRefresh();
					adapter.notifyDataSetChanged();
				} else if (data.data != null) { // 之后的页加在列表后面
					// Later pages extend the same list object the adapter holds, so
					// notifyDataSetChanged is enough to show the new rows.
					communityList.addAll(data.data.CommunityList);
					adapter.notifyDataSetChanged();
				}
				if (data.page != null) {
					totalPageCount = data.page.pageCount;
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
			lv_circle.disableLoading();
		}
	};

	// 下拉刷新
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A refresh without the loading dialog, which requests page "0" again. The response resets
		// pageNo and rebuilds the list.
		circleManager.getCircleList(uid, "0", "30", circleListener);
	}

	// 上拉加载
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Example: with totalPageCount 3, successive pulls request pages "1" and "2". The third
		// pull makes pageNo 3, which is not below 3, so loading is ended instead.
		pageNo++;
		if (pageNo < totalPageCount) {
			circleManager.getCircleList(uid, pageNo + "", "30", circleListener);
		} else {
			circleListener.onAllPageLoaded(pageNo, totalPageCount);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent data) {
		// CreateCircleActivity returns result code 1 after a successful create, which triggers a
		// full reload here.
		if (responseCode == 1) {
			getData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked row position is shifted down by one to index communityList, so row 1 maps to
		// element 0. The chosen circle is stored with ClassManager before ClassActivity opens.
		CommunityList communtity = communityList.get(position - 1);
		ClassManager.getInstance(mActivity).saveCommunityList(communtity);
		Intent intent = new Intent(mActivity, ClassActivity.class);
		intent.putExtra("communityType", communtity.communityType);
		startActivityForResult(intent, 1);

	}

	/**
	 * Does nothing when no popup has been built yet or when the popup is already hidden.
	 */
	private void dismissPop() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow.dismiss();
		}
	}

}
