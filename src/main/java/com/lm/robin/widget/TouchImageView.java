/*
 * Shows one drawable that can be pinched, dragged and double-tapped, drawing it through an image
 * matrix made of two parts. `baseMatrix` fits the drawable centered in the padded area and is
 * rebuilt on new images and size changes. `suppMatrix` holds the user's zoom and pan.
 * `applyMatrix` combines the two and posts a correction into `suppMatrix` so the image leaves no
 * gap at an edge. Touch events feed a scale detector and a gesture detector, and while zoomed the
 * parent is kept from intercepting, so a ViewPager does not page away mid-drag.
 */
package com.lm.robin.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动、双击放大/还原的图片（图片先按 FIT_CENTER 放入，再在其上缩放 1~4 倍）
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    /**
     * Always `baseMatrix` followed by `suppMatrix`, rebuilt by `applyMatrix`.
     * `canScrollHorizontally` reads the last combined result.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch array for `Matrix.getValues`, reused by `getScale` on every call.
     */
    private final float[] values = new float[9];
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // The scale factor is the change since the last callback, so `zoomBy`
                        // multiplies it onto the current zoom around the fingers' center.
                        zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Panning happens only while zoomed and not mid-pinch. The detector gives old
                // minus new position, hence the sign flip.
                if (getScale() > 1f && !scaleDetector.isInProgress()) {
                    suppMatrix.postTranslate(-dx, -dy);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap toggles: any zoom above 1 resets to the fitted view, otherwise it
                // zooms to 2x around the tap point.
                if (getScale() > 1f) {
                    suppMatrix.reset();
                    applyMatrix();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    /** 始终用矩阵绘制，FIT_CENTER 等由基础矩阵实现 */
    @Override
    public void setScaleType(ScaleType scaleType) {
        // Any other type would make ImageView ignore the matrix set in `applyMatrix`.
        super.setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image drops the old zoom and pan before the fit is recomputed.
        suppMatrix.reset();
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change refits the image but keeps `suppMatrix`, which `applyMatrix` then clamps
        // to the new bounds.
        updateBaseMatrix();
    }

    /** 当前相对于 FIT_CENTER 的放大倍数 */
    private float getScale() {
        suppMatrix.getValues(values);
        // `suppMatrix` only ever receives uniform scales and translations, so its X scale is the
        // zoom: 1 when fitted.
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        // Clamps the resulting zoom to 1..4 and scales by the ratio needed to reach it. At 3x a
        // factor of 2 gives target 4, so a post scale of 4/3.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        suppMatrix.postScale(target / scale, target / scale, focusX, focusY);
        applyMatrix();
    }

    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        baseMatrix.reset();
        // Without a drawable, a laid-out size and a positive intrinsic size, `baseMatrix` stays
        // identity.
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /** 合成矩阵，并让图片不离开可视区域（比视图小时居中） */
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        RectF rect = getDisplayRect(drawMatrix);
        // A null rect means no drawable or no size yet, and the matrix is applied without
        // clamping.
        if (rect != null) {
            float vw = getWidth() - getPaddingLeft() - getPaddingRight();
            float vh = getHeight() - getPaddingTop() - getPaddingBottom();
            float dx = 0;
            float dy = 0;
            // An image narrower than the area is centered: 300 px wide in 400 px moves it to left
            // 50. A wider one only has a gap at an edge closed, so its left never exceeds 0 and
            // its right never falls below the width.
            if (rect.width() <= vw) {
                dx = (vw - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < vw) {
                dx = vw - rect.right;
            }
            if (rect.height() <= vh) {
                dy = (vh - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < vh) {
                dy = vh - rect.bottom;
            }
            // The correction goes into `suppMatrix`, so later gestures start from the clamped
            // position. `drawMatrix` is then rebuilt with it.
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
        }
        setImageMatrix(drawMatrix);
    }

    private RectF getDisplayRect(Matrix matrix) {
        Drawable d = getDrawable();
        // Returns null while there is no drawable or before layout; callers treat that as nothing
        // to clamp or scroll.
        if (d == null || d.getIntrinsicWidth() <= 0 || getWidth() <= 0) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }

    /** 放大后未到边缘时由本控件处理横向拖动，ViewPager 不翻页 */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (getScale() <= 1f) {
            return false;
        }
        RectF rect = getDisplayRect(drawMatrix);
        if (rect == null) {
            return false;
        }
        float vw = getWidth() - getPaddingLeft() - getPaddingRight();
        if (direction < 0) {
            // A half-pixel tolerance keeps float rounding left over after clamping from counting
            // as room to scroll.
            return rect.left < -0.5f;
        }
        return rect.right > vw + 0.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, and returning true keeps the whole gesture here.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getScale() > 1f && getParent() != null) {
            // While zoomed, the parent may intercept only with one finger down and no horizontal
            // room in either direction. At 1x nothing is requested here.
            getParent().requestDisallowInterceptTouchEvent(event.getPointerCount() > 1
                    || canScrollHorizontally(-1) || canScrollHorizontally(1));
        }
        return true;
    }
}
