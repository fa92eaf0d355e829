/*
 * Turns a vertical LinearLayout into a pull-to-refresh container by moving one value: the top
 * margin of a header placed above its content child. The header is added in the constructor with a
 * negative margin equal to its height, the XML content follows as child 1, and the footer is
 * appended in `onFinishInflate`. `onInterceptTouchEvent` takes a drag from the content once it
 * cannot scroll further that way. `onTouchEvent` then shifts the margin and switches arrow and
 * texts, and on release either starts a refresh or snaps back. While a side is refreshing no new
 * pull starts until the matching `onHeaderRefreshComplete` or `onFooterRefreshComplete` call.
 */
package com.lm.robin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lm.robin.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉加载的容器：内容为其中的一个子控件（ScrollView、ListView 等），
 * 顶部下拉时回调 OnHeaderRefreshListener，底部上拉时回调 OnFooterRefreshListener
 */
public class PullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    /**
     * States for the header and the footer, kept in `mHeaderState` and `mFooterState`. Both fields
     * start at 0, which matches none of these.
     */
    private static final int PULL_TO_REFRESH = 2;
    private static final int RELEASE_TO_REFRESH = 3;
    private static final int REFRESHING = 4;
    /**
     * Drag directions, stored only in `mPullState`. They share numbers with the states above but
     * are never compared with those fields.
     */
    private static final int PULL_UP_STATE = 0;
    private static final int PULL_DOWN_STATE = 1;

    private View mHeaderView;
    private View mFooterView;
    private View mContentView;
    private ImageView mHeaderImageView;
    private ImageView mFooterImageView;
    private TextView mHeaderTextView;
    private TextView mFooterTextView;
    private TextView mHeaderUpdateTextView;
    private ProgressBar mHeaderProgressBar;
    private ProgressBar mFooterProgressBar;
    private int mHeaderViewHeight;
    private int mFooterViewHeight;
    private int mHeaderState;
    private int mFooterState;
    /**
     * Set only by `isRefreshViewScroll` when a drag is taken over. Before the first takeover it
     * holds 0, the `PULL_UP_STATE` value, and afterwards it keeps the last direction.
     */
    private int mPullState;
    /**
     * Raw screen Y of the last handled event. `onTouchEvent` works with the step since this point,
     * not with the distance from the first touch.
     */
    private int mLastMotionY;
    private int mTouchSlop;
    private RotateAnimation mFlipAnimation;
    private RotateAnimation mReverseFlipAnimation;
    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;

    /**
     * Layout inflation uses this two-argument constructor. `init` runs before the XML children are
     * attached, which makes the header child 0.
     */
    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        // Moves shorter than the system touch slop stay with the content, so taps and small
        // jitters are never taken over.
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // The arrow turns -180 degrees about its center in 250 ms when release-to-refresh is
        // reached, and `fillAfter` keeps it turned. The reverse animation turns it back.
        mFlipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mFlipAnimation.setInterpolator(new LinearInterpolator());
        mFlipAnimation.setDuration(250);
        mFlipAnimation.setFillAfter(true);
        mReverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
        mReverseFlipAnimation.setDuration(250);
        mReverseFlipAnimation.setFillAfter(true);

        mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_header, this, false);
        mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
        mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
        mHeaderUpdateTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
        mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
        // Measured with an unspecified spec because no layout has run yet. The height is needed
        // now to hide the header behind an equal negative margin.
        mHeaderViewHeight = measureHeight(mHeaderView);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
        // With a header 60 px high the margin is -60, so the header sits just above the visible
        // area and the content starts at the top.
        params.topMargin = -mHeaderViewHeight;
        addView(mHeaderView, params);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This runs after the XML children are attached, so the footer goes after them. Only child
        // 1, the first XML child, is checked for scrolling.
        mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
        mFooterImageView = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
        mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
        mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
        mFooterViewHeight = measureHeight(mFooterView);
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
        mContentView = getChildAt(1);
    }

    private static int measureHeight(View child) {
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(spec, spec);
        return child.getMeasuredHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int y = (int) e.getRawY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaY = y - mLastMotionY;
                // The gesture is taken from the child only past the slop and in a direction the
                // content cannot scroll. Resetting `mLastMotionY` here keeps the slop distance
                // from being applied to the header.
                if (Math.abs(deltaY) > mTouchSlop && isRefreshViewScroll(deltaY)) {
                    mLastMotionY = y;
                    return true;
                }
                break;
            default:
                break;
        }
        // Down and every other action leave the events with the child.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While refreshing, every event reaching this view is swallowed. The margin cannot change
        // until a ...Complete method resets the state.
        if (mHeaderState == REFRESHING || mFooterState == REFRESHING) {
            return true;
        }
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = y;
                // Returning true keeps the rest of the gesture coming here when no child consumed
                // the down. Such a gesture uses whatever `mPullState` the last takeover left.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The step since the last event. It is applied at half size by
                // `changingHeaderViewTopMargin`, and summing the steps follows the whole drag.
                int deltaY = y - mLastMotionY;
                if (mPullState == PULL_DOWN_STATE) {
                    headerPrepareToRefresh(deltaY);
                } else if (mPullState == PULL_UP_STATE) {
                    footerPrepareToRefresh(deltaY);
                }
                mLastMotionY = y;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Both directions are judged by the header margin alone. At 0 or more the header
                // is fully shown; at -(header + footer height) or lower the footer is fully shown.
                int topMargin = getHeaderTopMargin();
                if (mPullState == PULL_DOWN_STATE) {
                    if (topMargin >= 0) {
                        headerRefreshing();
                    } else {
                        // A pull that is too short puts the header back at its hidden resting
                        // margin.
                        setHeaderTopMargin(-mHeaderViewHeight);
                    }
                } else if (mPullState == PULL_UP_STATE) {
                    // With a header of 60 and a footer of 50, a pull-up refreshes only once the
                    // margin has reached -110.
                    if (Math.abs(topMargin) >= mHeaderViewHeight + mFooterViewHeight) {
                        footerRefreshing();
                    } else {
                        setHeaderTopMargin(-mHeaderViewHeight);
                    }
                }
                return true;
            default:
                // Other actions, such as a second finger, go to LinearLayout's handling.
                return super.onTouchEvent(event);
        }
    }

    /** 内容已到顶部并向下拉，或已到底部并向上拉 */
    private boolean isRefreshViewScroll(int deltaY) {
        if (mHeaderState == REFRESHING || mFooterState == REFRESHING) {
            return false;
        }
        // `canScrollVertically(-1)` being false means the content is at its top. A side without a
        // listener never starts a pull, so setting the listener is what enables each direction.
        // This method also records the direction as a side effect.
        if (deltaY > 0 && mOnHeaderRefreshListener != null && !mContentView.canScrollVertically(-1)) {
            mPullState = PULL_DOWN_STATE;
            return true;
        }
        if (deltaY < 0 && mOnFooterRefreshListener != null && !mContentView.canScrollVertically(1)) {
            mPullState = PULL_UP_STATE;
            return true;
        }
        return false;
    }

    private void headerPrepareToRefresh(int deltaY) {
        // Crossing margin 0 turns the arrow and shows the release text. The state checks make each
        // switch run once per crossing, not on every move.
        int newTopMargin = changingHeaderViewTopMargin(deltaY);
        if (newTopMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
            mHeaderTextView.setText(R.string.pull_to_refresh_release_label);
            mHeaderImageView.clearAnimation();
            mHeaderImageView.startAnimation(mFlipAnimation);
            mHeaderState = RELEASE_TO_REFRESH;
        } else if (newTopMargin < 0 && newTopMargin > -mHeaderViewHeight
                && mHeaderState != PULL_TO_REFRESH) {
            mHeaderImageView.clearAnimation();
            if (mHeaderState == RELEASE_TO_REFRESH) {
                mHeaderImageView.startAnimation(mReverseFlipAnimation);
            }
            mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
            mHeaderState = PULL_TO_REFRESH;
        }
    }

    private void footerPrepareToRefresh(int deltaY) {
        int newTopMargin = changingHeaderViewTopMargin(deltaY);
        // The footer counts as fully revealed at -(header + footer height) or lower, the same test
        // `onTouchEvent` uses on release.
        if (Math.abs(newTopMargin) >= mHeaderViewHeight + mFooterViewHeight
                && mFooterState != RELEASE_TO_REFRESH) {
            mFooterTextView.setText(R.string.pull_to_refresh_footer_release_label);
            mFooterImageView.clearAnimation();
            mFooterImageView.startAnimation(mFlipAnimation);
            mFooterState = RELEASE_TO_REFRESH;
        } else if (Math.abs(newTopMargin) < mHeaderViewHeight + mFooterViewHeight
                && mFooterState != PULL_TO_REFRESH) {
            mFooterImageView.clearAnimation();
            if (mFooterState == RELEASE_TO_REFRESH) {
                mFooterImageView.startAnimation(mReverseFlipAnimation);
            }
            mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
            mFooterState = PULL_TO_REFRESH;
        }
    }

    /** 按手指移动距离的一半移动头部，返回新的 topMargin */
    private int changingHeaderViewTopMargin(int deltaY) {
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        // Half of the finger step is applied: from -60, a 40 px drag down gives -40.
        float newTopMargin = params.topMargin + deltaY * 0.5f;
        // Moving back down during a pull-up, or back up during a pull-down, stops at the resting
        // margin. The test uses the margin from before this step, so one step can pass that point:
        // while pulling down, at -50 a step of -40 gives -70.
        if (deltaY > 0 && mPullState == PULL_UP_STATE
                && Math.abs(params.topMargin) <= mHeaderViewHeight) {
            return params.topMargin;
        }
        if (deltaY < 0 && mPullState == PULL_DOWN_STATE
                && Math.abs(params.topMargin) >= mHeaderViewHeight) {
            return params.topMargin;
        }
        // The cast truncates toward zero, so -59.5 becomes -59.
        params.topMargin = (int) newTopMargin;
        mHeaderView.setLayoutParams(params);
        return params.topMargin;
    }

    private void headerRefreshing() {
        // The state is set first, so a listener that calls `onHeaderRefreshComplete` at once finds
        // a consistent view to reset.
        mHeaderState = REFRESHING;
        setHeaderTopMargin(0);
        mHeaderImageView.clearAnimation();
        mHeaderImageView.setVisibility(View.GONE);
        mHeaderProgressBar.setVisibility(View.VISIBLE);
        mHeaderTextView.setText(R.string.pull_to_refresh_refreshing_label);
        // The listener is called synchronously, after the margin is pinned at 0 and the arrow has
        // been swapped for the progress bar.
        mOnHeaderRefreshListener.onHeaderRefresh(this);
    }

    private void footerRefreshing() {
        mFooterState = REFRESHING;
        // The footer stays in view because the header margin is held at -(header + footer height).
        setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
        mFooterImageView.clearAnimation();
        mFooterImageView.setVisibility(View.GONE);
        mFooterProgressBar.setVisibility(View.VISIBLE);
        mFooterTextView.setText(R.string.pull_to_refresh_footer_refreshing_label);
        mOnFooterRefreshListener.onFooterRefresh(this);
    }

    private void setHeaderTopMargin(int topMargin) {
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        // All movement goes through the header's layout params; `setLayoutParams` requests a new
        // layout with the new margin.
        params.topMargin = topMargin;
        mHeaderView.setLayoutParams(params);
    }

    private int getHeaderTopMargin() {
        return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
    }

    /** 下拉刷新结束，收起头部并记下更新时间 */
    public void onHeaderRefreshComplete() {
        // This must be called before any new pull works, since `onTouchEvent` and
        // `isRefreshViewScroll` refuse everything while `mHeaderState` is REFRESHING.
        setHeaderTopMargin(-mHeaderViewHeight);
        mHeaderImageView.setVisibility(View.VISIBLE);
        mHeaderProgressBar.setVisibility(View.GONE);
        mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
        // The update label shows month-day hour:minute from the device clock. It stays visible
        // after the first completed refresh.
        mHeaderUpdateTextView.setText("更新于：" + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
                .format(new Date()));
        mHeaderUpdateTextView.setVisibility(View.VISIBLE);
        mHeaderState = PULL_TO_REFRESH;
    }

    /** 上拉加载结束，收起底部 */
    public void onFooterRefreshComplete() {
        // The footer is hidden by restoring the header margin, because its position depends only
        // on that margin. Resetting the state re-enables pulls.
        setHeaderTopMargin(-mHeaderViewHeight);
        mFooterImageView.setVisibility(View.VISIBLE);
        mFooterProgressBar.setVisibility(View.GONE);
        mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
        mFooterState = PULL_TO_REFRESH;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        mOnFooterRefreshListener = listener;
    }
}
