/*
 * A grid view that reports taps landing on blank space, outside every cell, to a registered
 * listener. On an up event at an invalid position the grid still handles the event, and then the
 * listener's return value decides whether it counts as consumed. Without a listener, every event
 * goes straight to the parent class.
 */
package com.lm.robin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bm.corelibs.views.NoScrollingGridView;

public class NoScrollingBlankGridView extends NoScrollingGridView {

    public NoScrollingBlankGridView(Context context) {
        super(context);
    }

    public NoScrollingBlankGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private OnTouchInvalidPositionListener onTouchInvalidPositionListener;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (onTouchInvalidPositionListener != null) {
            // A disabled grid skips both the parent and the listener, consuming the event only
            // when it is clickable or long-clickable, as a disabled Android view does.
            if (!isEnabled()) {
                return isClickable() || isLongClickable();
            }
            final int motionPosition = pointToPosition((int) ev.getX(),
                    (int) ev.getY());
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && motionPosition == INVALID_POSITION) {
                // The parent's result is ignored; it is called so the grid still finishes its own
                // handling of the up event before the listener answers.
                super.onTouchEvent(ev);
                return onTouchInvalidPositionListener
                        .onTouchInvalidPosition(motionPosition);
            }
        }
        // This covers no listener, down and move events, and any up event that lands on a cell.
        return super.onTouchEvent(ev);
    }

    public void setOnTouchInvalidPositionListener(
            OnTouchInvalidPositionListener onTouchInvalidPositionListener) {
        this.onTouchInvalidPositionListener = onTouchInvalidPositionListener;
    }

    /**
     * 当触摸到 GridView 空白位置的监听器
     *
     */
    public interface OnTouchInvalidPositionListener {
        /**
         * @return true 表示此事件在控件中是否被消费掉了；false 表示未被消费，相当于 ViewGroup 中
         * Touch 事件的三种返回值
         */
        boolean onTouchInvalidPosition(int motionPosition);
    }

}
