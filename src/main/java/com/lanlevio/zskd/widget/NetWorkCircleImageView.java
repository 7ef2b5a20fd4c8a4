/*
 * Volley network image drawn as a circle. onDraw turns the current drawable into a bitmap and
 * wraps it in a clamped BitmapShader scaled for centre crop. It then fills a circle of diameter
 * min(width, height), centred in the padded area, with that shader. The shader is rebuilt only
 * when the drawable object or the content size changes. If no bitmap can be made, plain ImageView
 * drawing is used.
 */
package com.lanlevio.zskd.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 圆形的网络图片(头像)：图片按居中裁剪缩放后裁成圆形绘制.
 */
public class NetWorkCircleImageView extends NetworkImageView {

	private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
	private static final int COLORDRAWABLE_DIMENSION = 2;

	private final Matrix mShaderMatrix = new Matrix();
	private final Paint mBitmapPaint = new Paint();

	/**
	 * The drawable and size the current shader was built for; onDraw compares against them as its
	 * cache key.
	 */
	private Drawable mShaderDrawable;
	private Bitmap mBitmap;
	private int mShaderWidth;
	private int mShaderHeight;

	public NetWorkCircleImageView(Context context) {
		super(context);
	}

	public NetWorkCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}

		if (drawable != mShaderDrawable || width != mShaderWidth || height != mShaderHeight) {
			setupShader(drawable, width, height);
		}
		if (mBitmap == null) {
			super.onDraw(canvas);
			return;
		}

		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		canvas.drawCircle(cx, cy, Math.min(width, height) / 2f, mBitmapPaint);
	}

	private void setupShader(Drawable drawable, int width, int height) {
		mShaderDrawable = drawable;
		mShaderWidth = width;
		mShaderHeight = height;
		mBitmap = getBitmapFromDrawable(drawable);
		if (mBitmap == null) {
			mBitmapPaint.setShader(null);
			return;
		}

		BitmapShader shader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

		// 居中裁剪：按较大的缩放比例铺满，再居中
		int bitmapWidth = mBitmap.getWidth();
		int bitmapHeight = mBitmap.getHeight();
		float scale;
		float dx = 0;
		float dy = 0;
		// Compares aspect ratios without dividing. Example: a 200x100 bitmap in a 100x100 view
		// gives 20000 > 10000, so scale is 1 and dx is -50, showing the middle 100 columns.
		if (bitmapWidth * height > width * bitmapHeight) {
			scale = height / (float) bitmapHeight;
			dx = (width - bitmapWidth * scale) * 0.5f;
		} else {
			scale = width / (float) bitmapWidth;
			dy = (height - bitmapHeight * scale) * 0.5f;
		}
		mShaderMatrix.set(null);
		mShaderMatrix.setScale(scale, scale);
		// Shader coordinates are canvas coordinates, so the padding is added to the translation.
		mShaderMatrix.postTranslate((int) (dx + 0.5f) + getPaddingLeft(), (int) (dy + 0.5f) + getPaddingTop());
		shader.setLocalMatrix(mShaderMatrix);

		mBitmapPaint.setAntiAlias(true);
		mBitmapPaint.setShader(shader);
	}

	private Bitmap getBitmapFromDrawable(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		try {
			Bitmap bitmap;
			if (drawable instanceof ColorDrawable) {
				// A colour has no size, so a 2x2 bitmap filled with it is enough for the shader.
				bitmap = Bitmap.createBitmap(COLORDRAWABLE_DIMENSION, COLORDRAWABLE_DIMENSION, BITMAP_CONFIG);
			} else {
				int w = drawable.getIntrinsicWidth();
				int h = drawable.getIntrinsicHeight();
				if (w <= 0 || h <= 0) {
					return null;
				}
				bitmap = Bitmap.createBitmap(w, h, BITMAP_CONFIG);
			}
			Canvas canvas = new Canvas(bitmap);
			// Bounds are restored so drawing into the bitmap does not move the drawable inside the
			// view.
			Rect oldBounds = drawable.copyBounds();
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			drawable.setBounds(oldBounds);
			return bitmap;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
