package com.bm.corelibs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 下拉刷新、滚动到底部自动加载下一页的ListView
 */
public class AutoLoadingListView extends AutoLoadingBase<ListView> {

	public AutoLoadingListView(Context context) {
		super(context);
	}

	public AutoLoadingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = attrs == null ? new ListView(context) : new ListView(context, attrs);
		lv.setId(android.R.id.list);
		return lv;
	}
}
