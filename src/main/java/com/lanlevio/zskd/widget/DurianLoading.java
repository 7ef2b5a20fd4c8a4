/*
 * Spinner whose frame counter mStep cycles through 12 steps, one every 80 ms, driven by the posted
 * mFrame runnable. With an image set, it draws that image rotated 30 degrees per step. With none,
 * it draws a ring of 12 dots whose brightest dot moves with the step. The loop runs only while the
 * view is attached and shown: attach and visibility changes start or stop it, and detach stops it.
 */
package com.lanlevio.zskd.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 加载中动画：有图片时旋转图片，没有图片时绘制一圈渐隐的圆点并转动.
 */
public class DurianLoading extends ImageView {

	private static final int DOT_COUNT = 12;
	private static final int FRAME_DELAY = 80;

	private Paint mDotPaint;
	private int mStep = 0;
	private boolean isRunning = false;

	/**
	 * Reposts itself while the view is shown; once hidden it clears isRunning, so a later
	 * updateRunning can start it again.
	 */
	private final Runnable mFrame = new Runnable() {
		@Override
		public void run() {
			if (!isRunning) {
				return;
			}
			mStep = (mStep + 1) % DOT_COUNT;
			invalidate();
			if (isShown()) {
				postDelayed(this, FRAME_DELAY);
			} else {
				isRunning = false;
			}
		}
	};

	public DurianLoading(Context context) {
		super(context);
		init();
	}

	public DurianLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mDotPaint.setStyle(Paint.Style.FILL);
		mDotPaint.setColor(0xFF0193FF);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (getDrawable() != null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// With no image it asks for a 36dp square plus padding, limited by the parent's spec
		// through resolveSize.
		int size = (int) (36 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		float angle = 360f * mStep / DOT_COUNT;

		if (getDrawable() != null) {
			canvas.save();
			canvas.rotate(angle, cx, cy);
			super.onDraw(canvas);
			canvas.restore();
			return;
		}

		float radius = Math.min(width, height) / 2f;
		if (radius <= 0) {
			return;
		}
		float dotRadius = radius / 7f;
		float ring = radius - dotRadius;
		for (int i = 0; i < DOT_COUNT; i++) {
			// 当前步的圆点最亮，其余按顺序渐隐
			int age = (mStep - i + DOT_COUNT) % DOT_COUNT;
			mDotPaint.setAlpha(255 - age * 200 / DOT_COUNT);
			// Subtracting 90 degrees puts dot 0 at the top, with the dots going clockwise.
			double rad = Math.toRadians(360.0 * i / DOT_COUNT - 90);
			canvas.drawCircle(cx + (float) (ring * Math.cos(rad)), cy + (float) (ring * Math.sin(rad)), dotRadius, mDotPaint);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		updateRunning();
	}

	@Override
	protected void onDetachedFromWindow() {
		stop();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onVisibilityChanged(android.view.View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		updateRunning();
	}

	private void updateRunning() {
		if (isShown() && getWindowToken() != null) {
			// isRunning prevents a second post when attach and visibility callbacks both fire.
			if (!isRunning) {
				isRunning = true;
				postDelayed(mFrame, FRAME_DELAY);
			}
		} else {
			stop();
		}
	}

	private void stop() {
		isRunning = false;
		removeCallbacks(mFrame);
	}
}
