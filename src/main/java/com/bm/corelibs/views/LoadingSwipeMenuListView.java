package com.bm.corelibs.views;

import android.content.Context;
import android.util.AttributeSet;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

/**
 * 包裹SwipeMenuListView的下拉刷新列表，滚动到底部自动加载下一页
 * （自动加载时回调 OnRefreshListener2.onPullUpToRefresh）
 */
public class LoadingSwipeMenuListView extends PullToRefreshAdapterViewBase<SwipeMenuListView> {

	/** 是否还能加载更多 */
	private boolean loadingEnabled = true;
	/** 正在自动加载 */
	private boolean loading;

	public LoadingSwipeMenuListView(Context context) {
		super(context);
		init();
	}

	public LoadingSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	protected SwipeMenuListView createRefreshableView(Context context, AttributeSet attrs) {
		SwipeMenuListView lv = attrs == null ? new SwipeMenuListView(context)
				: new SwipeMenuListView(context, attrs);
		lv.setId(android.R.id.list);
		return lv;
	}

	private void init() {
		setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				autoLoad();
			}
		});
	}

	private void autoLoad() {
		if (!loadingEnabled || loading || isRefreshing() || getOnRefreshListener2() == null) {
			return;
		}
		loading = true;
		startRefreshing(false);
	}

	/** 只允许下拉刷新，下一页由滚动到底部自动加载 */
	public void enablePullDownToRefresh() {
		setMode(Mode.PULL_FROM_START);
	}

	/** 已全部加载：不再加载更多 */
	public void disableLoading() {
		loadingEnabled = false;
		OnLoadingFinished();
	}

	/** 本次加载结束 */
	public void OnLoadingFinished() {
		if (loading) {
			loading = false;
			onRefreshComplete();
		}
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return loadingEnabled && super.isReadyForPullEnd();
	}
}
