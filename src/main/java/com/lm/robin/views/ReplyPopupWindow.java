/*
 * Bottom popup for typing and sending a reply. It inflates pop_send, spans the full width, takes
 * focus and resizes for the soft keyboard. A press above the input row closes it, and a one-shot
 * timer opens the keyboard on the input 100 ms after construction. Callers set the hint and the
 * send listener, then read the typed text with getMessage.
 */
package com.lm.robin.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.lm.robin.R;

import java.util.Timer;
import java.util.TimerTask;

public class ReplyPopupWindow extends PopupWindow {

	private View mMenuView;
	private EditText et_content;
	private Button btn_send;
	/**
	 * Used only once, because the constructor's task cancels it after running.
	 */
	private Timer timer = new Timer();

	@SuppressWarnings("deprecation")
	public ReplyPopupWindow(Activity context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null root, so the layout's root params are not applied; the window's
		// width and height are set below instead.
		mMenuView = inflater.inflate(R.layout.pop_send, null);
		et_content = (EditText)mMenuView.findViewById(R.id.et_common_sendreply);
		// Focusing the field selects any text already in it.
		et_content.setSelectAllOnFocus(true);
		btn_send = (Button)mMenuView.findViewById(R.id.btn_common_sendreply);
		// 设置弹出窗体的内容
		setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获得焦点
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x80000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// 输入法弹出时调整窗体大小
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// 点击输入区域上方时关闭窗体
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The row's top and event.getY() are both in mMenuView coordinates, so y < height
				// means the press landed above the row; with a top of 300, a press at y 120
				// dismisses.
				int height = mMenuView.findViewById(R.id.ll_common_sendreply).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (y < height) {
						dismiss();
					}
				}
				// Returns true for every event, so all touches on the content view are consumed
				// here.
				return true;
			}
		});

		// Runs once on the Timer's own thread after 100 ms, asks the input method to show the
		// keyboard for et_content, then cancels the timer so its thread ends.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				Log.e("testresult", "执行..");
				InputMethodManager inputManager = (InputMethodManager) et_content
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et_content, 0);
				timer.cancel();
			}
		}, 100);
	}

	/**
	 * 得到消息
	 */
	public String getMessage() {
		// Returns the raw text without trimming, unlike the CustomDialog getters.
		return et_content.getText().toString();
	}

	/**
	 * 设置EditText Hint
	 */
	public void setHint(String hint) {
		et_content.setHint(hint);
	}
	
	/**
	 * 设置发送按钮的点击监听
	 */
	public void setMessageSendListener(android.view.View.OnClickListener listener){
		btn_send.setOnClickListener(listener);
	}
}
