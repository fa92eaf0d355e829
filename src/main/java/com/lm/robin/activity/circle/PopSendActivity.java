/*
 * Shows the comment pop-up layout and closes it when the outer area or the cancel text is tapped.
 */
package com.lm.robin.activity.circle;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lm.robin.R;

/**
 * 类描述：评论输入弹出层，点击空白处或取消关闭
 *
 */
public class PopSendActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_send);
		// Taps on inner content that handles its own clicks do not reach ll_popup, so only the
		// outer area closes the pop-up.
		findViewById(R.id.ll_popup).setOnClickListener(this);
		findViewById(R.id.tv_comment_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_popup:
			case R.id.tv_comment_cancel:
				finish();
				break;
			default:
				break;
		}
	}
}
