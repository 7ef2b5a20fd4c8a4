/*
 * Draws a month as a title row, a weekday row and a six-by-seven grid of dates starting on Sunday,
 * and turns taps on that grid into month changes or a selected date. computeCells fills cellDates
 * with the 42 dates on screen, including the end of the previous month and the start of the next,
 * each time showYear/showMonth change. onDraw and onClickAt both read cellDates, so it must be
 * recomputed before the next invalidate. setMapData turns millisecond keys into year-month-day
 * strings in markedDays, and onDraw checks those strings to draw a dot under a day. A tap on a day
 * updates the selection, switches month if the day lies outside the shown month, and reports year,
 * 1-based month and day to the listener's clickData.
 */
package com.lanlevio.zskd.clander;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 月历：标题栏(上月/本月/下月)、星期栏和6行日期.
 * 有日程的日期(setMapData中的日期)下方显示圆点，点击日期时通过ClickDataListener回传年月日.
 */
public class CalendarView extends View {

	/**
	 * Column 0 is Sunday, matching computeCells, which starts each grid row on a Sunday.
	 */
	private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};
	private static final int ROW_COUNT = 6;
	private static final int COL_COUNT = 7;
	/**
	 * Heights in dp; init converts them to pixels and onSizeChanged rescales them to the real view
	 * height.
	 */
	private static final float TITLE_HEIGHT_DP = 44;
	private static final float WEEK_HEIGHT_DP = 30;
	private static final float CELL_HEIGHT_DP = 40;

	private static final int COLOR_TITLE = 0xFF333333;
	private static final int COLOR_WEEK = 0xFF999999;
	private static final int COLOR_DAY = 0xFF333333;
	private static final int COLOR_OTHER_MONTH = 0xFFCCCCCC;
	private static final int COLOR_TODAY = 0xFF0193FF;
	private static final int COLOR_SELECTED_BG = 0xFF0193FF;
	private static final int COLOR_SELECTED_TEXT = 0xFFFFFFFF;
	private static final int COLOR_MARK = 0xFFFF8800;
	private static final int COLOR_LINE = 0xFFE5E5E5;

	private ClickDataListener clickDataListener;
	// 有日程的日期，格式 yyyy-M-d
	private Set<String> markedDays = new HashSet<String>();

	// 当前显示的年月(月份从0开始)
	private int showYear;
	private int showMonth;
	// 选中的日期
	private int selectedYear;
	private int selectedMonth;
	private int selectedDay;
	// 今天
	private int todayYear;
	private int todayMonth;
	private int todayDay;

	// 6行7列日期，保存每格的年、月、日
	private final int[][] cellDates = new int[ROW_COUNT * COL_COUNT][3];

	private float density;
	private float titleHeight;
	private float weekHeight;
	private float cellHeight;
	/**
	 * Zero until onSizeChanged runs; onDraw fills it from getWidth, and onClickAt ignores taps
	 * while it is zero or less.
	 */
	private float cellWidth;

	private Paint textPaint;
	private Paint fillPaint;
	private Paint linePaint;

	private float downX;
	private float downY;
	/**
	 * Largest movement in pixels between down and up for which a touch still counts as a tap.
	 */
	private int touchSlop;

	public CalendarView(Context context) {
		super(context);
		init();
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Shows and selects today's month, and fills cellDates so onDraw has dates even before the
	 * first layout.
	 */
	private void init() {
		density = getResources().getDisplayMetrics().density;
		titleHeight = TITLE_HEIGHT_DP * density;
		weekHeight = WEEK_HEIGHT_DP * density;
		cellHeight = CELL_HEIGHT_DP * density;
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Align.CENTER);

		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);

		linePaint = new Paint();
		linePaint.setColor(COLOR_LINE);
		// Half a dp but never under one pixel: density 3 gives 1.5 px, density 1 gives 1 px.
		linePaint.setStrokeWidth(Math.max(1, density / 2));

		Calendar today = Calendar.getInstance();
		todayYear = today.get(Calendar.YEAR);
		todayMonth = today.get(Calendar.MONTH);
		todayDay = today.get(Calendar.DAY_OF_MONTH);

		showYear = todayYear;
		showMonth = todayMonth;
		selectedYear = todayYear;
		selectedMonth = todayMonth;
		selectedDay = todayDay;

		computeCells();
	}

	/**
	 * 设置日期点击的监听
	 */
	public void setClickDataListener(ClickDataListener listener) {
		this.clickDataListener = listener;
	}

	/**
	 * 设置有日程的日期
	 *
	 * @param mapData key为当天零点的毫秒数，value为当天的日程数
	 */
	public void setMapData(HashMap<String, String> mapData) {
		// Cleared first, so passing null removes every mark.
		markedDays.clear();
		if (mapData != null) {
			Calendar calendar = Calendar.getInstance();
			for (Map.Entry<String, String> entry : mapData.entrySet()) {
				// Entries whose value counts as zero events are skipped; see hasCount for which
				// values pass.
				if (!hasCount(entry.getValue())) {
					continue;
				}
				try {
					// The key is read as epoch milliseconds in the default time zone, so any time
					// within a day marks that day; keys that are not numbers are skipped.
					calendar.setTimeInMillis(Long.parseLong(entry.getKey().trim()));
				} catch (NumberFormatException e) {
					continue;
				}
				markedDays.add(dayKey(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH)));
			}
		}
		invalidate();
	}

	/**
	 * Returns false only for a number of 0 or less: "3" gives true, "0" false, and null or
	 * non-numeric text such as "abc" counts as having events.
	 */
	private static boolean hasCount(String value) {
		if (value == null) {
			return true;
		}
		try {
			return Integer.parseInt(value.trim()) > 0;
		} catch (NumberFormatException e) {
			return true;
		}
	}

	/**
	 * Month is kept 0-based, so it is shifted by one here: month 0, day 5 gives a key ending in
	 * "-1-5"; onDraw builds keys the same way, so the two must stay in step.
	 */
	private static String dayKey(int year, int month, int day) {
		return year + "-" + (month + 1) + "-" + day;
	}

	// 计算当前月份6行7列每格对应的日期(包含上月末和下月初)
	private void computeCells() {
		// clear() resets the time fields, so set() below lands on midnight of day 1 and adding
		// whole days never shifts the date.
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(showYear, showMonth, 1);
		// Offset of day 1 from Sunday, 0 to 6: a month starting on a Wednesday gives 3, so the
		// grid begins three days earlier; 42 cells always cover the month because 6 + 31 = 37.
		int firstWeekDay = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		calendar.add(Calendar.DAY_OF_MONTH, -firstWeekDay);
		for (int i = 0; i < cellDates.length; i++) {
			cellDates[i][0] = calendar.get(Calendar.YEAR);
			cellDates[i][1] = calendar.get(Calendar.MONTH);
			cellDates[i][2] = calendar.get(Calendar.DAY_OF_MONTH);
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is the spec size, or the screen width when the parent leaves it unspecified; the
		// wanted height is 44 + 30 + 6 × 40 = 314 dp plus vertical padding, resolved against the
		// spec.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = getResources().getDisplayMetrics().widthPixels;
		}
		int desiredHeight = (int) ((TITLE_HEIGHT_DP + WEEK_HEIGHT_DP + CELL_HEIGHT_DP * ROW_COUNT) * density)
				+ getPaddingTop() + getPaddingBottom();
		int height = resolveSize(desiredHeight, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		cellWidth = (w - getPaddingLeft() - getPaddingRight()) / (float) COL_COUNT;
		float contentHeight = h - getPaddingTop() - getPaddingBottom();
		float desired = (TITLE_HEIGHT_DP + WEEK_HEIGHT_DP + CELL_HEIGHT_DP * ROW_COUNT) * density;
		// 按实际高度等比例分配标题、星期和日期行
		float scale = contentHeight > 0 ? contentHeight / desired : 1f;
		titleHeight = TITLE_HEIGHT_DP * density * scale;
		weekHeight = WEEK_HEIGHT_DP * density * scale;
		cellHeight = CELL_HEIGHT_DP * density * scale;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Covers a draw that happens before onSizeChanged has set the cell width.
		if (cellWidth <= 0) {
			cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) COL_COUNT;
		}
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float contentWidth = cellWidth * COL_COUNT;

		// 标题：< yyyy年M月 >
		textPaint.setFakeBoldText(true);
		textPaint.setTextSize(17 * density);
		textPaint.setColor(COLOR_TITLE);
		drawCenterText(canvas, showYear + "年" + (showMonth + 1) + "月", left + contentWidth / 2, top + titleHeight / 2);
		textPaint.setFakeBoldText(false);
		textPaint.setColor(COLOR_WEEK);
		// The arrows sit in the first and last cells of the title row, the same cells onClickAt
		// treats as previous and next month.
		drawCenterText(canvas, "<", left + cellWidth / 2, top + titleHeight / 2);
		drawCenterText(canvas, ">", left + contentWidth - cellWidth / 2, top + titleHeight / 2);
		canvas.drawLine(left, top + titleHeight, left + contentWidth, top + titleHeight, linePaint);

		// 星期
		textPaint.setTextSize(13 * density);
		textPaint.setColor(COLOR_WEEK);
		float weekTop = top + titleHeight;
		for (int i = 0; i < COL_COUNT; i++) {
			drawCenterText(canvas, WEEK_NAMES[i], left + cellWidth * i + cellWidth / 2, weekTop + weekHeight / 2);
		}

		// 日期
		float daysTop = weekTop + weekHeight;
		// Half the shorter cell side minus 3 dp; it sizes the selection circle and sets where the
		// event dot sits below the number.
		float radius = Math.min(cellWidth, cellHeight) / 2 - 3 * density;
		for (int i = 0; i < cellDates.length; i++) {
			int row = i / COL_COUNT;
			int col = i % COL_COUNT;
			int year = cellDates[i][0];
			int month = cellDates[i][1];
			int day = cellDates[i][2];
			float cx = left + cellWidth * col + cellWidth / 2;
			float cy = daysTop + cellHeight * row + cellHeight / 2;

			boolean isCurrentMonth = (year == showYear && month == showMonth);
			boolean isSelected = (year == selectedYear && month == selectedMonth && day == selectedDay);
			boolean isToday = (year == todayYear && month == todayMonth && day == todayDay);

			int textColor;
			// Order of precedence: selection, then other month, then today. A selected day in the
			// grey fringe of an adjacent month gets no circle.
			if (isSelected && isCurrentMonth) {
				fillPaint.setColor(COLOR_SELECTED_BG);
				canvas.drawCircle(cx, cy, radius, fillPaint);
				textColor = COLOR_SELECTED_TEXT;
			} else if (!isCurrentMonth) {
				textColor = COLOR_OTHER_MONTH;
			} else if (isToday) {
				textColor = COLOR_TODAY;
			} else {
				textColor = COLOR_DAY;
			}
			textPaint.setTextSize(15 * density);
			textPaint.setColor(textColor);
			drawCenterText(canvas, String.valueOf(day), cx, cy);

			// Fringe days are marked too, since the key holds their own year and month.
			if (markedDays.contains(dayKey(year, month, day))) {
				// The dot is drawn white on a selection circle so it stays visible against the
				// blue.
				fillPaint.setColor((isSelected && isCurrentMonth) ? COLOR_SELECTED_TEXT : COLOR_MARK);
				canvas.drawCircle(cx, cy + radius * 0.65f, 2.5f * density, fillPaint);
			}
		}
	}

	private void drawCenterText(Canvas canvas, String text, float cx, float cy) {
		FontMetrics fm = textPaint.getFontMetrics();
		// ascent is negative, so subtracting half of ascent + descent moves the baseline down and
		// centres the glyphs on cy.
		float baseline = cy - (fm.ascent + fm.descent) / 2;
		canvas.drawText(text, cx, baseline, textPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every action returns true, DOWN included, so the view keeps getting the gesture; only UP
		// can trigger a click.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			// A tap counts only if both axes moved less than touchSlop; a swipe does nothing.
			if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
				onClickAt(event.getX(), event.getY());
			}
			return true;
		default:
			return true;
		}
	}

	private void onClickAt(float x, float y) {
		if (cellWidth <= 0) {
			return;
		}
		float left = getPaddingLeft();
		float top = getPaddingTop();
		// Column from the horizontal offset inside the padding; out-of-range columns stop here.
		int col = (int) ((x - left) / cellWidth);
		if (col < 0 || col >= COL_COUNT) {
			return;
		}

		// In the title row only the first and last columns react; the middle cells, which show the
		// month text, ignore taps.
		if (y >= top && y < top + titleHeight) {
			// 标题栏两侧切换月份
			if (col == 0) {
				changeMonth(-1);
			} else if (col == COL_COUNT - 1) {
				changeMonth(1);
			}
			return;
		}

		// Taps on the weekday row fall above daysTop and are ignored.
		float daysTop = top + titleHeight + weekHeight;
		if (y < daysTop) {
			return;
		}
		// Taps below the sixth row, such as in bottom padding, give row 6 or more and are ignored.
		int row = (int) ((y - daysTop) / cellHeight);
		if (row < 0 || row >= ROW_COUNT) {
			return;
		}
		int[] date = cellDates[row * COL_COUNT + col];
		selectedYear = date[0];
		selectedMonth = date[1];
		selectedDay = date[2];
		// A tap on a fringe date moves the view to that date's month, so the selected circle
		// becomes visible there.
		if (selectedYear != showYear || selectedMonth != showMonth) {
			// 点击了上月末或下月初的日期，切换到该月
			showYear = selectedYear;
			showMonth = selectedMonth;
			computeCells();
		}
		invalidate();

		if (clickDataListener != null) {
			// The month goes out 1-based and all three values as strings.
			clickDataListener.clickData(String.valueOf(selectedYear), String.valueOf(selectedMonth + 1),
					String.valueOf(selectedDay));
		}
	}

	/**
	 * Starting from day 1 keeps the add from spilling into another month; Calendar carries the
	 * year, so month 11 plus 1 gives month 0 of the next year.
	 */
	private void changeMonth(int offset) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(showYear, showMonth, 1);
		calendar.add(Calendar.MONTH, offset);
		showYear = calendar.get(Calendar.YEAR);
		showMonth = calendar.get(Calendar.MONTH);
		computeCells();
		invalidate();
	}
}
