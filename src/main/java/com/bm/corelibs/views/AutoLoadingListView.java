/*
 * Auto-loading list backed by a plain ListView that carries the standard list id.
 */
package com.bm.corelibs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 下拉刷新、滚动到底部自动加载下一页的ListView
 */
public class AutoLoadingListView extends AutoLoadingBase<ListView> {

	public AutoLoadingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The layout's attributes go to the inner ListView, so list attributes set in XML apply to
		// it.
		ListView lv = new ListView(context, attrs);
		lv.setId(android.R.id.list);
		// 加载头部（与PullToRefreshListView一样）：列表项的position从1开始
		lv.addHeaderView(new View(context), null, false);
		return lv;
	}
}
