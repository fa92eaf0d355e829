/*
 * ListView that measures to the full height of all its rows, for use inside a ScrollView.
 */
package com.bm.corelibs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的ListView：高度展开为全部内容，用于嵌在ScrollView中
 */
public class NoScrollingListView extends ListView {

	public NoScrollingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a very large bound lets the list measure every row and take their total
		// height; the shift keeps the size inside the bits MeasureSpec leaves for it.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
