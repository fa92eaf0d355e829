/*
 * Auto-loading list whose inner view is a SwipeMenuListView, so rows can carry swipe menus.
 */
package com.bm.corelibs.views;

import android.content.Context;
import android.util.AttributeSet;

import com.baoyz.swipemenulistview.SwipeMenuListView;

/**
 * 包裹SwipeMenuListView的下拉刷新列表，滚动到底部自动加载下一页
 */
public class LoadingSwipeMenuListView extends AutoLoadingBase<SwipeMenuListView> {

	public LoadingSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected SwipeMenuListView createRefreshableView(Context context, AttributeSet attrs) {
		// Unlike AutoLoadingListView no empty header is added, so adapter positions here start at
		// 0.
		SwipeMenuListView lv = new SwipeMenuListView(context, attrs);
		lv.setId(android.R.id.list);
		return lv;
	}
}
