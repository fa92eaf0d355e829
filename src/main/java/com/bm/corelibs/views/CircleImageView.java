/*
 * Draws the image's bitmap as a circle centred in the padded area, scaled centerCrop-style through
 * a bitmap shader; drawables that are not bitmaps are first rendered into a new bitmap. onDraw
 * never calls the ImageView version, so scaleType and the image matrix have no effect on what is
 * drawn.
 */
package com.bm.corelibs.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片按centerCrop缩放后画在圆内
 */
public class CircleImageView extends ImageView {

	/**
	 * Reused on every draw; only its shader is swapped.
	 */
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = getBitmap(getDrawable());
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn when there is no image or the padded area has zero or negative size.
		if (bitmap == null || width <= 0 || height <= 0) {
			return;
		}
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		// The circle fits the shorter side: a 100x60 content area gives a radius of 30.
		float radius = Math.min(width, height) / 2f;

		// centerCrop：按较大的缩放比例缩放，居中
		float diameter = radius * 2;
		// Taking the larger ratio makes the bitmap cover the whole circle: a 200x100 bitmap and a
		// 60 diameter give max(0.3, 0.6) = 0.6, so the bitmap becomes 120x60 and dx, dy centre it
		// on cx, cy.
		float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
		float dx = cx - bitmap.getWidth() * scale / 2f;
		float dy = cy - bitmap.getHeight() * scale / 2f;
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(dx, dy);
		// CLAMP repeats edge pixels if the scaled bitmap ever falls short of the circle.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		bitmapPaint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, bitmapPaint);
	}

	/** 把Drawable转为Bitmap（没有固有大小的，如shape，按控件大小） */
	private Bitmap getBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		// Drawables with no intrinsic size use the view's size, kept at least 1x1 because
		// createBitmap rejects zero sizes.
		if (w <= 0 || h <= 0) {
			w = Math.max(getWidth(), 1);
			h = Math.max(getHeight(), 1);
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The drawable's old bounds are put back after drawing, so this temporary render does not
		// change how the ImageView lays it out.
		Rect old = new Rect(drawable.getBounds());
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		drawable.setBounds(old);
		return bitmap;
	}
}
