/* Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library, Chris Banes):
 * the pull-to-refresh container around a ListView; XML attributes are passed to the inner ListView,
 * whose first item is the loading header. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		lv.setId(android.R.id.list);
		// 和真实的库一样，加载头部是ListView的header view：列表项的position从1开始
		lv.addHeaderView(new View(context), null, false);
		return lv;
	}
}
