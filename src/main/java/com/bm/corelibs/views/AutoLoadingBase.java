/*
 * Adds load-more-on-scroll to the pull-to-refresh list: when the last item becomes visible it
 * starts the same end refresh as pulling up, which reaches the listener's pull-up callback. The
 * loading flag blocks repeat triggers until the caller calls OnLoadingFinished, and disableLoading
 * stops both auto-loading and the pull-up gesture once every page is in.
 */
package com.bm.corelibs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

/**
 * 下拉刷新、滚动到底部自动加载下一页的列表
 * （自动加载时回调 OnRefreshListener2.onPullUpToRefresh）
 */
abstract class AutoLoadingBase<T extends AbsListView> extends PullToRefreshAdapterViewBase<T> {

	/** 是否还能加载更多 */
	private boolean loadingEnabled = true;
	/** 正在自动加载 */
	private boolean loading;

	AutoLoadingBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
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
		// Skipped when all pages are loaded, a load or refresh is already running, or no two-way
		// listener is set to receive the callback.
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

	/** 允许加载更多 */
	public void enableLoading() {
		loadingEnabled = true;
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
		// With loading disabled the list never counts as ready to pull from the end, so the user
		// cannot start a pull-up by hand either.
		return loadingEnabled && super.isReadyForPullEnd();
	}
}
