/*
 * Caches each row's child views in the row's tag as a SparseArray keyed by view id, so
 * findViewById runs once per id for each recycled convertView.
 */
package com.bm.corelibs.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 适配器通用ViewHolder：在convertView的tag中缓存子View
 */
public class ViewHolder {

	/** 取convertView中id对应的子View，第一次查找后缓存 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		// The tag must be unused or already hold this SparseArray; any other tag object makes this
		// cast throw.
		SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			convertView.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = convertView.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
