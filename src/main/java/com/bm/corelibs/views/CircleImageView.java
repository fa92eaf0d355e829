package com.bm.corelibs.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bm.corelibs.R;

/**
 * 圆形头像：图片按centerCrop缩放后画在圆内，可带边框
 * （属性 circle_border_width、circle_border_color）
 */
public class CircleImageView extends ImageView {

	private static final int DEFAULT_BORDER_WIDTH = 0;
	private static final int DEFAULT_BORDER_COLOR = Color.WHITE;

	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();

	private int borderWidth = DEFAULT_BORDER_WIDTH;
	private int borderColor = DEFAULT_BORDER_COLOR;

	public CircleImageView(Context context) {
		super(context);
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_circle_border_width,
				DEFAULT_BORDER_WIDTH);
		borderColor = a.getColor(R.styleable.CircleImageView_circle_border_color, DEFAULT_BORDER_COLOR);
		a.recycle();
		init();
	}

	private void init() {
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = getBitmap(getDrawable());
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (bitmap == null || width <= 0 || height <= 0) {
			return;
		}
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		float outerRadius = Math.min(width, height) / 2f;
		float radius = outerRadius - borderWidth;
		if (radius <= 0) {
			return;
		}

		// centerCrop：按较大的缩放比例缩放，居中
		float diameter = radius * 2;
		float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
		float dx = cx - bitmap.getWidth() * scale / 2f;
		float dy = cy - bitmap.getHeight() * scale / 2f;
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(dx, dy);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		bitmapPaint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, bitmapPaint);

		if (borderWidth > 0) {
			borderPaint.setColor(borderColor);
			borderPaint.setStrokeWidth(borderWidth);
			canvas.drawCircle(cx, cy, outerRadius - borderWidth / 2f, borderPaint);
		}
	}

	/** 把Drawable转为Bitmap */
	private Bitmap getBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w, h;
		if (drawable instanceof ColorDrawable) {
			w = 2;
			h = 2;
		} else {
			w = drawable.getIntrinsicWidth();
			h = drawable.getIntrinsicHeight();
			if (w <= 0 || h <= 0) {
				w = Math.max(getWidth(), 1);
				h = Math.max(getHeight(), 1);
			}
		}
		try {
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Rect old = new Rect(drawable.getBounds());
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
			drawable.setBounds(old);
			return bitmap;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
