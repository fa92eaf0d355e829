/*
 * Lists the users tied to a post, identified by the "tieziId" and "tieziType" intent extras. Type
 * "1" titles the screen as notice feedback and queries kind "1"; any other type shows the praise
 * list and queries kind "0". getFirst loads the first page and getNext the following ones through
 * DynamicManager. All results reach praiseListener, which appends them to praiseUsers, refreshes
 * the adapter and ends the loading indicators. MyPraiseAdapter groups rows by user role, showing a
 * role header only on the row recorded for that role in keyIndexMap.
 */
package com.lm.robin.activity.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bm.corelibs.http.VolleyErrorHelper;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.ToastMgr;
import com.bm.corelibs.utils.Tools;
import com.bm.corelibs.views.AutoLoadingListView;
import com.bm.corelibs.views.CircleImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lm.robin.R;
import com.lm.robin.activity.BaseActivity;
import com.lm.robin.activity.circle.OthersInformationActivity;
import com.lm.robin.bean.BaseData;
import com.lm.robin.bean.PraiseUserList;
import com.lm.robin.logics.DynamicManager;
import com.lm.robin.util.ViewHolder;
import com.lm.robin.views.NavigationBar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PraiseListActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

	private static final String TAG = "PraiseListActivity";

	private NavigationBar priase_title;
	private AutoLoadingListView lv_praise;

	List<PraiseUserList> praiseUsers = new ArrayList<PraiseUserList>();

	MyPraiseAdapter adapter = new MyPraiseAdapter();

	private String tieziId;
	private String tieziType;
	
	private DynamicManager dynamicManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_praiselist);
		findViews();

		init();

		addListeners();
	}

	@Override
	public void findViews() {
		priase_title = (NavigationBar) findViewById(R.id.priase_title);
		lv_praise = (AutoLoadingListView) findViewById(R.id.lv_praise);
	}

	@Override
	public void init() {
		Intent intent = getIntent();
		tieziId = intent.getStringExtra("tieziId");
		tieziType = intent.getStringExtra("tieziType");

		dynamicManager = new DynamicManager(mActivity);
		
		priase_title.setOnBackListener(null);
		lv_praise.setAdapter(adapter);
		
		lv_praise.enablePullDownToRefresh();

		getData();
	}

	private void getData() {
		// Both extras are required; if either is missing, no request is made and only a toast is
		// shown.
		if( tieziType != null && tieziId != null ){
			loadingDialog.show();
			if ("1".equals(tieziType)) {
				priase_title.setTitle("通知反馈情况");
				// 通知类
				dynamicManager.getFirst(tieziId, "1", praiseListener);
			} else {
				// 点赞人列表
				priase_title.setTitle("点赞人列表");
				// Only this branch clears the list before loading; during init the list is still
				// empty, so both branches start from nothing.
				praiseUsers.clear();
				dynamicManager.getFirst(tieziId, "0", praiseListener);
			}
		}else{
			ToastMgr.show("帖子姿势不对 ＝_= !");
		}
	}

	@Override
	public void addListeners() {
		lv_praise.setOnRefreshListener(this);

		lv_praise.getRefreshableView().setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		PraiseUserList bean = (PraiseUserList) parent.getItemAtPosition(position);

		// Concatenating with "" turns userId into the String extra that OthersInformationActivity
		// is given.
		String userId = "" + bean.userId;
		Intent intent = new Intent(mActivity, OthersInformationActivity.class);
		intent.putExtra("userId", userId);
		mActivity.startActivity(intent);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Loading is re-enabled here because onAllPageLoaded disables it once the last page has
		// been reached.
		lv_praise.enableLoading();
		
		praiseUsers.clear();
		// The role-position map is cleared along with the list, so headers are recomputed for the
		// new data instead of being hidden by positions from the old list.
		adapter.keyIndexMap.clear();
		adapter.refreshAll();
		if ("1".equals(tieziType)) {
			// 通知类
			dynamicManager.getFirst(tieziId, "1", praiseListener);
		} else {
			dynamicManager.getFirst(tieziId, "0", praiseListener);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Asks DynamicManager for the next page of the same kind that the first request used.
		if ("1".equals(tieziType)) {
			// 通知类
			dynamicManager.getNext(tieziId, "1", praiseListener);
		} else {
			dynamicManager.getNext(tieziId, "0", praiseListener);
		}
	}

	private Runnable refreshCompleted = new Runnable() {

		@Override
		public void run() {
			// 完成主界面更新,拿到数据
			lv_praise.OnLoadingFinished();
			lv_praise.onRefreshComplete();
		}
	};

	private class MyPraiseAdapter extends BaseAdapter {

		/**
		 * Maps each userRole to the list position whose row shows that role's header.
		 */
		private Map<Integer, Integer> keyIndexMap = new HashMap<Integer, Integer>();

		public MyPraiseAdapter() {
		}

		public void refreshAll() {
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return praiseUsers == null ? 0 : praiseUsers.size();
		}

		@Override
		public Object getItem(int position) {
			return praiseUsers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.item_praise, null);
			}

			CircleImageView iv_praise_imag = ViewHolder.get(convertView,
					R.id.iv_praise_imag);
			TextView tv_praise_name = ViewHolder.get(convertView,
					R.id.tv_praise_name);
			TextView tv_praise_userRole = ViewHolder.get(convertView,
					R.id.tv_praise_userRole);
			TextView tv_praise_isRead = ViewHolder.get(convertView,
					R.id.tv_praise_isRead);
			
			LinearLayout ll_praisetitle = ViewHolder.get(convertView,
					R.id.ll_praisetitle);
			TextView tv_praise_rolename = ViewHolder.get(convertView,
					R.id.tv_praise_rolename);

			PraiseUserList bean = praiseUsers.get(position);
			Log.d(TAG, "MyPraiseAdapter getView" + bean.userName + " "
					+ bean.userRole);
			// When there is no avatar URL, the default head icon is loaded instead, at the same
			// 50dp size, so recycled rows never keep an old avatar.
			if (!TextUtils.isEmpty(bean.touxiangUrl)) {
				Picasso.with(mActivity)
						.load(bean.touxiangUrl)
						.resize(Tools.dip2px(mActivity, 50),
								Tools.dip2px(mActivity, 50))
						.placeholder(R.drawable.headicon)
						.error(R.drawable.headicon).into(iv_praise_imag);
			} else {
				Picasso.with(mActivity)
						.load(R.drawable.headicon)
						.resize(Tools.dip2px(mActivity, 50),
								Tools.dip2px(mActivity, 50))
						.placeholder(R.drawable.headicon)
						.error(R.drawable.headicon).into(iv_praise_imag);
			}

			tv_praise_name.setText(bean.userName);

			// The header goes to the first position drawn for a role. For roles [0, 0, 1],
			// position 0 records 0→0 and shows a header. Position 1 finds 0 mapped to 0, which is
			// not 1, so its header is hidden. Position 2 records 1→2 and shows one. Scrolling back
			// to position 0 matches its own entry and shows the header again.
			if (keyIndexMap.containsKey(bean.userRole)
					&& keyIndexMap.get(bean.userRole) != position) {
				// 已经存在
				ll_praisetitle.setVisibility(View.GONE);
			} else {
				keyIndexMap.put(bean.userRole, position);
				ll_praisetitle.setVisibility(View.VISIBLE);
				// Role 0 is labelled teacher, 1 student and 2 parent; any other value leaves the
				// label blank.
				if (bean.userRole == 0) {
					// 老师
					tv_praise_rolename.setText("老师");
				} else if (bean.userRole == 1) {
					// 学生
					tv_praise_rolename.setText("学生");
				} else if (bean.userRole == 2) {
					// 家长
					tv_praise_rolename.setText("家长");
				} else {
					// 异常状态
					tv_praise_rolename.setText("");
				}
			}

			// 是否已读
			if (bean.flag == 1) {
				tv_praise_isRead.setText("已确认");
			} else {
				tv_praise_userRole.setText("");
				tv_praise_isRead.setText("");
			}

			return convertView;
		}

	}

	BaseLogic.NListener<BaseData> praiseListener = new BaseLogic.NListener<BaseData>() {

		@Override
		public void onResponse(BaseData data) {
			loadingDialog.dismiss();
			// The indicators are ended on every outcome, including an empty page or a non-1
			// status.
			mHandler.post(refreshCompleted);
			if( data.status == 1){
				if(data.data != null && data.data.PraiseUserList != null && data.data.PraiseUserList.size() > 0){
					praiseUsers.addAll(data.data.PraiseUserList);
					adapter.refreshAll();
					// The server's page count is passed to dynamicManager only when the page
					// contained users.
					dynamicManager.setMaxPage(data.page.pageCount);
				}
			}else{
				Toast.makeText(mActivity, data.msg, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onErrResponse(VolleyError error) {
			loadingDialog.dismiss();
			mHandler.post(refreshCompleted);
			showToast(VolleyErrorHelper.getMessage(error, mActivity));
		}

		@Override
		public void onAllPageLoaded(int nowPage, int totalPage) {
			mHandler.post(refreshCompleted);
			// Footer loading stays disabled after the last page until a pull-down re-enables it.
			lv_praise.disableLoading();
		}
	};

}
