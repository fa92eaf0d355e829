/* Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview, baoyongzhang):
 * a ListView whose items can be swiped to show a menu. The app only uses it as the list inside
 * LoadingSwipeMenuListView and sets no menu, so the stand-in is the plain ListView part. */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
