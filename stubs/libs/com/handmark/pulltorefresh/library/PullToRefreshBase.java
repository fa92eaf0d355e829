/* Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library, Chris Banes):
 * a vertical container holding one refreshable view, a header shown while pulling down / refreshing
 * from the start and a footer shown while pulling up / refreshing from the end. Only the API the app uses. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 可刷新的方向 */
	public static enum Mode {
		/** 只能下拉刷新（从顶部） */
		PULL_FROM_START,
		/** 上下都可以 */
		BOTH
	}

	/** 下拉和上拉分别回调的监听 */
	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final float FRICTION = 2.0f;
	private static final int PULL_NONE = 0, PULL_START = 1, PULL_END = 2;

	private final T mRefreshableView;
	private final TextView mHeader;
	private final TextView mFooter;
	private final int mTouchSlop;
	private final int mTriggerDistance;

	/**
	 * This stub's Mode has only PULL_FROM_START and BOTH. The library's Mode also has DISABLED,
	 * PULL_FROM_END and MANUAL_REFRESH_ONLY.
	 */
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private boolean mRefreshing;
	private int mPulling = PULL_NONE;
	private float mInitialY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTriggerDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics());

		// Here the indicators are plain TextViews with fixed Chinese text. The library instead
		// uses its own loading layouts with an image and configurable labels.
		mHeader = createIndicator(context);
		mFooter = createIndicator(context);
		mRefreshableView = createRefreshableView(context, attrs);

		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private TextView createIndicator(Context context) {
		TextView tv = new TextView(context);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		tv.setPadding(pad, pad, pad, pad);
		tv.setGravity(Gravity.CENTER);
		tv.setVisibility(View.GONE);
		return tv;
	}

	/** 子类创建被包裹的可刷新View */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可以开始下拉：被包裹的View已在最顶部 */
	protected abstract boolean isReadyForPullStart();

	/** 可以开始上拉：被包裹的View已在最底部 */
	protected abstract boolean isReadyForPullEnd();

	/** 被包裹的View */
	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/** 刷新完成：隐藏头部和底部 */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mPulling = PULL_NONE;
		// The stub hides the indicators at once, whereas the library scrolls the header back with
		// an animation.
		mHeader.setVisibility(View.GONE);
		mFooter.setVisibility(View.GONE);
	}

	/** 开始刷新，fromStart为true时是下拉，否则上拉 */
	protected void startRefreshing(boolean fromStart) {
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		mPulling = PULL_NONE;
		TextView indicator = fromStart ? mHeader : mFooter;
		(fromStart ? mFooter : mHeader).setVisibility(View.GONE);
		indicator.setText(fromStart ? "正在刷新…" : "正在加载…");
		indicator.setVisibility(View.VISIBLE);
		if (mOnRefreshListener2 != null) {
			if (fromStart) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	/** 当前的监听（供子类自动加载时使用） */
	protected final OnRefreshListener2<T> getOnRefreshListener2() {
		return mOnRefreshListener2;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mInitialY = ev.getY();
				mPulling = PULL_NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				detectPull(ev);
				break;
			default:
				break;
		}
		return mPulling != PULL_NONE;
	}

	private void detectPull(MotionEvent ev) {
		float dy = ev.getY() - mInitialY;
		if (dy > mTouchSlop && isReadyForPullStart()) {
			mPulling = PULL_START;
		} else if (dy < -mTouchSlop && mMode == Mode.BOTH && isReadyForPullEnd()) {
			mPulling = PULL_END;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// 子View没有消费按下事件时（如列表为空），由容器自己跟踪拖动
			mInitialY = ev.getY();
			mPulling = PULL_NONE;
			return true;
		}
		if (mPulling == PULL_NONE) {
			if (action == MotionEvent.ACTION_MOVE) {
				detectPull(ev);
			}
			if (mPulling == PULL_NONE) {
				return action == MotionEvent.ACTION_MOVE;
			}
		}
		float distance = Math.abs(ev.getY() - mInitialY) / FRICTION;
		boolean fromStart = mPulling == PULL_START;
		TextView indicator = fromStart ? mHeader : mFooter;
		switch (action) {
			case MotionEvent.ACTION_MOVE:
				indicator.setVisibility(View.VISIBLE);
				if (distance >= mTriggerDistance) {
					indicator.setText("松开刷新");
				} else {
					indicator.setText(fromStart ? "下拉刷新" : "上拉加载更多");
				}
				return true;
			case MotionEvent.ACTION_UP:
				mPulling = PULL_NONE;
				if (distance >= mTriggerDistance) {
					startRefreshing(fromStart);
				} else {
					indicator.setVisibility(View.GONE);
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				mPulling = PULL_NONE;
				indicator.setVisibility(View.GONE);
				return true;
			default:
				return true;
		}
	}
}
