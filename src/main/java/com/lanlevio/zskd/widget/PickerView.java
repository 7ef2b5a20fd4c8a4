/*
 * Draws a vertical list of strings with the selected one in the middle, shrinking and fading the
 * others along a parabola of their distance from the centre. Dragging adds to mMoveLen; past half
 * a spacing, the list is rotated one step and mMoveLen shifts by a full spacing, so the centre
 * index stays the same. On release, rollBack moves mMoveLen toward 0 by SPEED every FRAME_DELAY ms
 * and then reports the centre item through onSelect. setData keeps the caller's list and both
 * setSelected and dragging rotate it in place.
 */
package com.lanlevio.zskd.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器：选中项一直处于中间位置，上下滑动时循环移动数据.
 * 注意：选择过程中会调整传入列表的顺序(首尾循环移动).
 */
public class PickerView extends View {

	/** text之间间距和minTextSize之比 */
	private static final float MARGIN_ALPHA = 2.8f;
	/** 自动回滚到中间的速度 */
	private static final float SPEED = 2;
	/** 回滚动画的刷新间隔 */
	private static final int FRAME_DELAY = 10;

	private List<String> mDataList;
	/** 选中的位置，这个位置是mDataList的中心位置，一直不变 */
	private int mCurrentSelected;
	private Paint mPaint;

	/**
	 * Defaults only; onMeasure replaces both sizes with values derived from the view height.
	 */
	private float mMaxTextSize = 80;
	private float mMinTextSize = 40;

	private float mMaxTextAlpha = 255;
	private float mMinTextAlpha = 120;

	private int mColorText = 0x333333;

	private int mViewHeight;
	private int mViewWidth;

	private float mLastDownY;
	/** 滑动的距离 */
	private float mMoveLen = 0;
	/**
	 * Drawing waits until onMeasure has set the view size and text sizes.
	 */
	private boolean isInit = false;
	/**
	 * True while rollBack is scheduled; stopRolling removes it only in that state.
	 */
	private boolean isRolling = false;
	private onSelectListener mSelectListener;

	private final Handler updateHandler = new Handler(Looper.getMainLooper());

	/**
	 * With mMoveLen 7 and SPEED 2 the frames give 5, 3, 1, then 0 with a selection, four runs at
	 * 10 ms each.
	 */
	private final Runnable rollBack = new Runnable() {
		@Override
		public void run() {
			if (Math.abs(mMoveLen) < SPEED) {
				mMoveLen = 0;
				isRolling = false;
				performSelect();
			} else {
				// mMoveLen / Math.abs(mMoveLen)是为了保有mMoveLen的正负号，以实现上滚或下滚
				mMoveLen = mMoveLen - mMoveLen / Math.abs(mMoveLen) * SPEED;
				updateHandler.postDelayed(this, FRAME_DELAY);
			}
			invalidate();
		}
	};

	public PickerView(Context context) {
		super(context);
		init();
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	private void performSelect() {
		// Reports nothing for an empty list or an index outside it.
		if (mSelectListener != null && hasData()) {
			mSelectListener.onSelect(mDataList.get(mCurrentSelected));
		}
	}

	private boolean hasData() {
		return mDataList != null && mCurrentSelected >= 0 && mCurrentSelected < mDataList.size();
	}

	public void setData(List<String> datas) {
		// The centre is size / 2: 5 items give index 2, 4 items give 2, and an empty list gives 0,
		// which hasData rejects.
		mDataList = datas != null ? datas : new ArrayList<String>();
		mCurrentSelected = mDataList.size() / 2;
		invalidate();
	}

	/**
	 * 选中第selected项：移动数据使该项处于中间位置
	 */
	public void setSelected(int selected) {
		// Clamps the index, then rotates so that item lands on size / 2: with 5 items, selecting 4
		// gives distance -2, so the head moves to the tail twice and 4 becomes 2.
		if (mDataList == null || mDataList.isEmpty()) {
			return;
		}
		if (selected < 0) {
			selected = 0;
		} else if (selected >= mDataList.size()) {
			selected = mDataList.size() - 1;
		}
		mCurrentSelected = selected;
		int distance = mDataList.size() / 2 - mCurrentSelected;
		if (distance < 0) {
			for (int i = 0; i < -distance; i++) {
				moveHeadToTail();
				mCurrentSelected--;
			}
		} else if (distance > 0) {
			for (int i = 0; i < distance; i++) {
				moveTailToHead();
				mCurrentSelected++;
			}
		}
		invalidate();
	}

	private void moveHeadToTail() {
		String head = mDataList.get(0);
		mDataList.remove(0);
		mDataList.add(head);
	}

	private void moveTailToHead() {
		String tail = mDataList.get(mDataList.size() - 1);
		mDataList.remove(mDataList.size() - 1);
		mDataList.add(0, tail);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mViewHeight = getMeasuredHeight();
		mViewWidth = getMeasuredWidth();
		// 按照View的高度计算字体大小
		mMaxTextSize = mViewHeight / 4.0f;
		mMinTextSize = mMaxTextSize / 2f;
		isInit = true;
		invalidate();
	}

	private void init() {
		mDataList = new ArrayList<String>();
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Style.FILL);
		mPaint.setTextAlign(Align.CENTER);
		mPaint.setColor(mColorText);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 根据index绘制view
		if (isInit && hasData()) {
			drawData(canvas);
		}
	}

	private void drawData(Canvas canvas) {
		// 先绘制选中的text再往上往下绘制其余的text
		float scale = parabola(mViewHeight / 4.0f, mMoveLen);
		float size = (mMaxTextSize - mMinTextSize) * scale + mMinTextSize;
		mPaint.setTextSize(size);
		mPaint.setAlpha((int) ((mMaxTextAlpha - mMinTextAlpha) * scale + mMinTextAlpha));
		// text居中绘制，注意baseline的计算才能达到居中，y值是text中心坐标
		float x = (float) (mViewWidth / 2.0);
		float y = (float) (mViewHeight / 2.0 + mMoveLen);
		FontMetricsInt fmi = mPaint.getFontMetricsInt();
		// Subtracting the midpoint of top and bottom puts the text's vertical centre on y.
		float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));

		canvas.drawText(mDataList.get(mCurrentSelected), x, baseline, mPaint);
		// 绘制上方data
		for (int i = 1; (mCurrentSelected - i) >= 0; i++) {
			drawOtherText(canvas, i, -1);
		}
		// 绘制下方data
		for (int i = 1; (mCurrentSelected + i) < mDataList.size(); i++) {
			drawOtherText(canvas, i, 1);
		}
	}

	/**
	 * @param position 距离mCurrentSelected的差值
	 * @param type 1表示向下绘制，-1表示向上绘制
	 */
	private void drawOtherText(Canvas canvas, int position, int type) {
		// Distance from centre: 2.8 × minimum size per step plus the drag, e.g. min 50 px gives
		// 140 px per item.
		float d = MARGIN_ALPHA * mMinTextSize * position + type * mMoveLen;
		float scale = parabola(mViewHeight / 4.0f, d);
		float size = (mMaxTextSize - mMinTextSize) * scale + mMinTextSize;
		mPaint.setTextSize(size);
		mPaint.setAlpha((int) ((mMaxTextAlpha - mMinTextAlpha) * scale + mMinTextAlpha));
		float y = (float) (mViewHeight / 2.0 + type * d);
		FontMetricsInt fmi = mPaint.getFontMetricsInt();
		float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
		canvas.drawText(mDataList.get(mCurrentSelected + type * position), (float) (mViewWidth / 2.0), baseline, mPaint);
	}

	/**
	 * 抛物线
	 * @param zero 零点坐标
	 * @param x 偏移量
	 * @return scale
	 */
	private float parabola(float zero, float x) {
		// Returns 1 - (x / zero)², clamped at 0: zero 100, x 50 gives 0.75; a zero of 0 or less,
		// as before measuring, returns 0 instead of dividing by it.
		if (zero <= 0) {
			return 0;
		}
		float f = (float) (1 - Math.pow(x / zero, 2));
		return f < 0 ? 0 : f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			doDown(event);
			break;
		case MotionEvent.ACTION_MOVE:
			doMove(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			doUp();
			break;
		default:
			break;
		}
		// Always true, so the view keeps receiving MOVE and UP.
		return true;
	}

	private void doDown(MotionEvent event) {
		// Stops a running rollback, so a new drag resumes from the current offset.
		stopRolling();
		mLastDownY = event.getY();
	}

	private void doMove(MotionEvent event) {
		if (mDataList == null || mDataList.isEmpty()) {
			return;
		}
		// Adds only the change since the last event, since mLastDownY is updated after each move.
		mMoveLen += (event.getY() - mLastDownY);

		// Half a spacing is the limit: with min 50 px it is 70 px, so mMoveLen 75 rotates tail to
		// head and becomes -65. At most one rotation happens per event.
		if (mMoveLen > MARGIN_ALPHA * mMinTextSize / 2) {
			// 往下滑超过离开距离
			moveTailToHead();
			mMoveLen = mMoveLen - MARGIN_ALPHA * mMinTextSize;
		} else if (mMoveLen < -MARGIN_ALPHA * mMinTextSize / 2) {
			// 往上滑超过离开距离
			moveHeadToTail();
			mMoveLen = mMoveLen + MARGIN_ALPHA * mMinTextSize;
		}

		mLastDownY = event.getY();
		invalidate();
	}

	private void doUp() {
		// 抬起手后mCurrentSelected的位置由当前位置move到中间选中位置
		if (Math.abs(mMoveLen) < 0.0001) {
			mMoveLen = 0;
			performSelect();
			return;
		}
		stopRolling();
		isRolling = true;
		updateHandler.postDelayed(rollBack, FRAME_DELAY);
	}

	private void stopRolling() {
		if (isRolling) {
			updateHandler.removeCallbacks(rollBack);
			isRolling = false;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes a pending rollBack so it does not keep running after the view leaves the window.
		stopRolling();
		super.onDetachedFromWindow();
	}

	public interface onSelectListener {
		void onSelect(String text);
	}
}
