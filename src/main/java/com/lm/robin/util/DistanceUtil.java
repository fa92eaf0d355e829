/*
 * Counts how many lines a TextView's text would take by laying it out again with a StaticLayout at
 * the view's content width.
 */
package com.lm.robin.util;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 文本占用的行数（用于判断是否显示“全文”）
 */
public class DistanceUtil {

	/** TextView 当前文字在其可用宽度下的行数；未布局时按屏幕宽度计算 */
	public static int calTextViewSpace(Context context, TextView textView) {
		CharSequence text = textView.getText();
		// Empty text returns 0 without building a layout.
		if (text.length() == 0) {
			return 0;
		}
		int width = textView.getWidth();
		// Before the first layout pass the width is 0. The screen width minus the view's own
		// margins is used instead, which matches only a view spanning the screen.
		if (width <= 0) {
			width = context.getResources().getDisplayMetrics().widthPixels;
			ViewGroup.LayoutParams lp = textView.getLayoutParams();
			if (lp instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
				width -= mlp.leftMargin + mlp.rightMargin;
			}
		}
		// Padding is removed in both cases, so the layout width is the text area.
		width -= textView.getPaddingLeft() + textView.getPaddingRight();
		StaticLayout layout = new StaticLayout(text, textView.getPaint(), width,
				Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);
		return layout.getLineCount();
	}
}
