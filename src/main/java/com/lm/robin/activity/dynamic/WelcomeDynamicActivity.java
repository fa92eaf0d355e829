/*
 * Shows a welcome detail screen: the current local time, a fixed encouraging line, and a grid
 * whose cells each open BigPicActivity. onCreate binds the views before init writes text into them
 * and before addListeners attaches the grid listener. The activity itself is the grid's item
 * listener, so every tap goes to onItemClick whatever the position.
 */
package com.lm.robin.activity.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lm.robin.R;
import com.lm.robin.activity.BaseActivity;

import java.text.SimpleDateFormat;

public class WelcomeDynamicActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private TextView tv_welcome_time, tv_welcome_apply, tv_welcome_content;
	private GridView gv_welcome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_dynamic_welcome_detail);
		// The order matters: init and addListeners dereference the views that findViews assigns,
		// and they would be null otherwise.
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		tv_welcome_time = (TextView) findViewById(R.id.tv_welcome_time);
		tv_welcome_apply = (TextView) findViewById(R.id.tv_welcome_apply);
		tv_welcome_content = (TextView) findViewById(R.id.tv_welcome_content);
		gv_welcome = (GridView) findViewById(R.id.gv_welcome);

	}

	@Override
	public void init() {
		long time = System.currentTimeMillis();
		// The formatter uses the default time zone and locale, and HH is the 24-hour field, so a
		// quarter past two in the afternoon shows as 14:15.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// DateFormat.format(Object) accepts the boxed long because it treats a Number as
		// milliseconds since the epoch.
		String dateString = formatter.format(time);
		tv_welcome_time.setText(dateString);
		tv_welcome_content.setText("给自己力量,为自己打气！");
		int[] draw = { R.drawable.you_logo, R.drawable.you_logo,
				R.drawable.you_logo, R.drawable.you_logo };
	}

	@Override
	public void addListeners() {
		// Passing this routes taps from every cell to onItemClick below.
		gv_welcome.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		// The intent carries no extras, so BigPicActivity opens the same way whichever cell was
		// tapped.
		Intent intent = new Intent(mActivity, BigPicActivity.class);
		startActivity(intent);
	}
}
