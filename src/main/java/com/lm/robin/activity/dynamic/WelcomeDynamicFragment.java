/*
 * Fragment form of the welcome card: initView inflates fragment_dynamic_first and caches its
 * views, and initData writes the current time into the time label. initData dereferences
 * tv_welcome_time, so it needs initView to have bound it first. onClick and setOnLisenter are
 * empty, so the fragment reacts to no input.
 */
package com.lm.robin.activity.dynamic;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lm.robin.R;
import com.lm.robin.activity.BaseFragment;

import java.text.SimpleDateFormat;

public class WelcomeDynamicFragment extends BaseFragment {

	private TextView tv_welcome_time, tv_welcome_apply, tv_welcome_content;
	private GridView gv_welcome;

	@Override
	public void onClick(View arg0) {

	}

	@Override
	public void setOnLisenter() {

	}

	@Override
	public void initData() {
		long time = System.currentTimeMillis();
		// Uses the default time zone and locale, and HH is the 24-hour clock, so 2:15 PM prints as
		// 14:15.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(time);
		tv_welcome_time.setText(dateString);
		
		
		int[] draw = { R.drawable.you_logo, R.drawable.you_logo,
				R.drawable.you_logo };
		
	}

	@Override
	public View initView(LayoutInflater inflater) {
		// With a null root, the layout_* attributes on the layout's root view are not applied
		// until the returned view is attached to a parent.
		View v = inflater.inflate(R.layout.fragment_dynamic_first, null);
		tv_welcome_time = (TextView) v.findViewById(R.id.tv_welcome_time);
		tv_welcome_apply = (TextView) v.findViewById(R.id.tv_welcome_apply);
		tv_welcome_content = (TextView) v
				.findViewById(R.id.tv_welcome_content);
		gv_welcome = (GridView) v.findViewById(R.id.gv_welcome);
		return v;
	}
}
