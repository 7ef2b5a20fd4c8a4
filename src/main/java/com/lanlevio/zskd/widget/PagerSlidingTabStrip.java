/*
 * Scrollable row of text tabs bound to a ViewPager. setViewPager must come first: it needs an
 * adapter, installs PageListener as the pager's listener, and builds one tab per page titled by
 * getPageTitle. From then on the pager drives the strip. Scroll events set currentPosition and
 * currentPositionOffset, scroll the row to follow, and redraw. onDraw uses the same two values to
 * slide the indicator between tabs. Page selection updates selectedPosition, recolours the labels
 * and forwards the page to IQueryDataListener.
 */
package com.lanlevio.zskd.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标签导航条：标签文字取自PagerAdapter.getPageTitle，底部指示条随页面滑动.
 * 页面被选中时通过IQueryDataListener通知加载该页数据.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * 页面被选中时回调，用于按需加载该页数据
	 */
	public interface IQueryDataListener {
		void queryData(int position);
	}

	/**
	 * One instance of each is shared by every tab: wrap-content width, or width 0 with weight 1
	 * when shouldExpand splits the row equally.
	 */
	private LinearLayout.LayoutParams defaultTabLayoutParams;
	private LinearLayout.LayoutParams expandedTabLayoutParams;

	private final PageListener pageListener = new PageListener();
	private IQueryDataListener dataListener;

	private LinearLayout tabsContainer;
	private ViewPager pager;

	private int tabCount;

	/**
	 * currentPosition is the left page of the swipe in progress, and currentPositionOffset (0..1)
	 * is how far it has moved toward the next page. selectedPosition is the page last reported as
	 * selected.
	 */
	private int currentPosition = 0;
	private int selectedPosition = 0;
	private float currentPositionOffset = 0f;

	private Paint rectPaint;
	private Paint dividerPaint;

	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;

	private boolean shouldExpand = false;
	private boolean fadeEnabled = false;

	/**
	 * These sizes are in dp (the text size in sp) until init converts them to pixels once; the
	 * setters below take pixels.
	 */
	private int scrollOffset = 52;
	private int indicatorHeight = 8;
	private int underlineHeight = 2;
	private int dividerPadding = 12;
	private int tabPadding = 24;
	private int dividerWidth = 1;

	private int tabTextSize = 12;
	private int tabTextColor = 0xFF666666;
	private int selectedTabTextColor = 0xFF666666;

	/**
	 * The last position passed to scrollTo, used to skip repeated scrolls to the same place.
	 */
	private int lastScrollX = 0;

	private int tabBackgroundResId = 0;

	public PagerSlidingTabStrip(Context context) {
		super(context);
		init(context);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Lets the tab row stretch to the strip's width when the tabs are narrower, which expanded
		// tabs need in order to share that width.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		DisplayMetrics dm = getResources().getDisplayMetrics();

		scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, dm);
		underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, underlineHeight, dm);
		dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerPadding, dm);
		tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPadding, dm);
		dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerWidth, dm);
		tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, tabTextSize, dm);

		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Style.FILL);

		dividerPaint = new Paint();
		dividerPaint.setAntiAlias(true);
		dividerPaint.setStrokeWidth(dividerWidth);

		defaultTabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		expandedTabLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;

		if (pager.getAdapter() == null) {
			// The check comes before the listener is installed, so a pager without an adapter is
			// left unhooked.
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}

		// Replaces any listener already set on the pager.
		pager.setOnPageChangeListener(pageListener);

		notifyDataSetChanged();
	}

	public void setDataListener(IQueryDataListener listener) {
		this.dataListener = listener;
	}

	private void notifyDataSetChanged() {
		tabsContainer.removeAllViews();

		// Tabs are rebuilt from scratch; a null title becomes an empty label.
		tabCount = pager.getAdapter().getCount();

		for (int i = 0; i < tabCount; i++) {
			CharSequence title = pager.getAdapter().getPageTitle(i);
			addTextTab(i, title != null ? title.toString() : "");
		}

		// The initial page is not passed to the data listener here; only later onPageSelected
		// calls reach it.
		currentPosition = pager.getCurrentItem();
		selectedPosition = currentPosition;
		updateTabStyles();

		// Tab positions exist only after layout, so the scroll to the current tab waits for the
		// next layout pass, and the listener removes itself so it runs once.
		getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
				currentPosition = pager.getCurrentItem();
				scrollToChild(currentPosition, 0);
			}
		});
	}

	private void addTextTab(final int position, String title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();

		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selecting a page this way comes back through PageListener, which recolours the
				// tabs and notifies the data listener.
				pager.setCurrentItem(position);
			}
		});

		tab.setPadding(tabPadding, 0, tabPadding, 0);
		tabsContainer.addView(tab, position, shouldExpand ? expandedTabLayoutParams : defaultTabLayoutParams);
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabCount; i++) {
			View v = tabsContainer.getChildAt(i);
			v.setBackgroundResource(tabBackgroundResId);
			v.setLayoutParams(shouldExpand ? expandedTabLayoutParams : defaultTabLayoutParams);
			if (v instanceof TextView) {
				TextView tab = (TextView) v;
				tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
			}
		}
		updateTabTextColors();
	}

	// 选中的标签使用选中颜色；开启渐变时，滑动过程中两个相邻标签的颜色按滑动比例渐变
	private void updateTabTextColors() {
		for (int i = 0; i < tabCount; i++) {
			View v = tabsContainer.getChildAt(i);
			if (!(v instanceof TextView)) {
				continue;
			}
			int color;
			// While fading is on and a swipe is in progress, the two tabs around the swipe blend:
			// at offset 0.3 the left tab gets 70% of the selected colour and the right one 30%.
			// Every other tab, including a selected one outside that pair, gets the normal colour
			// until the swipe ends.
			if (fadeEnabled && currentPositionOffset > 0f && currentPosition < tabCount - 1
					&& (i == currentPosition || i == currentPosition + 1)) {
				float ratio = (i == currentPosition) ? currentPositionOffset : 1f - currentPositionOffset;
				color = blendColor(selectedTabTextColor, tabTextColor, ratio);
			} else if (fadeEnabled && currentPositionOffset > 0f) {
				color = tabTextColor;
			} else {
				color = (i == selectedPosition) ? selectedTabTextColor : tabTextColor;
			}
			((TextView) v).setTextColor(color);
		}
	}

	private void scrollToChild(int position, int offset) {
		if (tabCount == 0 || position < 0 || position >= tabCount) {
			return;
		}

		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;

		// Tab 0 at offset 0 stays flush left; any other tab sits scrollOffset px from the left
		// edge. Example: a tab left at 600 px with scrollOffset 52dp at density 2 (104 px) gives
		// scrollX 496.
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}

		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (isInEditMode() || tabCount == 0 || currentPosition >= tabCount) {
			return;
		}

		final int height = getHeight();

		// draw indicator line
		rectPaint.setColor(indicatorColor);

		// default: line below current tab
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();

		// if there is an offset, start interpolating left and right coordinates between current and next tab
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			final float nextTabLeft = nextTab.getLeft();
			final float nextTabRight = nextTab.getRight();

			// Linear blend of both edges: current tab at 0..100 and next at 100..250 with offset
			// 0.4 give 40..160.
			lineLeft = (currentPositionOffset * nextTabLeft + (1f - currentPositionOffset) * lineLeft);
			lineRight = (currentPositionOffset * nextTabRight + (1f - currentPositionOffset) * lineRight);
		}

		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

		// draw underline
		rectPaint.setColor(underlineColor);
		// Painted after the indicator, so it lies over the indicator's bottom underlineHeight
		// pixels across the full row width.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

		// draw divider
		dividerPaint.setColor(dividerColor);
		// One divider at the right edge of each tab except the last, inset dividerPadding from top
		// and bottom.
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
		}
	}

	private class PageListener implements OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (position < 0 || position >= tabCount) {
				return;
			}
			currentPosition = position;
			currentPositionOffset = positionOffset;

			// The pixel offset is that fraction of the current tab's width, so the row scrolls in
			// step with the pages.
			scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));

			// Without fading, label colours change only on page selection.
			if (fadeEnabled) {
				updateTabTextColors();
			}
			invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// Once paging stops, the row snaps to the final page with no offset.
				scrollToChild(pager.getCurrentItem(), 0);
			}
		}

		@Override
		public void onPageSelected(int position) {
			selectedPosition = position;
			updateTabTextColors();
			if (dataListener != null) {
				dataListener.queryData(position);
			}
		}
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	public void setIndicatorHeight(int indicatorLineHeightPx) {
		this.indicatorHeight = indicatorLineHeightPx;
		invalidate();
	}

	public void setDividerColorResource(int resId) {
		this.dividerColor = getResources().getColor(resId, getContext().getTheme());
		invalidate();
	}

	public void setUnderlineHeight(int underlineHeightPx) {
		this.underlineHeight = underlineHeightPx;
		invalidate();
	}

	public void setDividerPadding(int dividerPaddingPx) {
		this.dividerPadding = dividerPaddingPx;
		invalidate();
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		updateTabStyles();
		// The layout params change tab widths, so a new layout pass is needed.
		requestLayout();
	}

	public void setTextSize(int textSizePx) {
		// The size is in pixels and applied with COMPLEX_UNIT_PX; no sp conversion happens here.
		this.tabTextSize = textSizePx;
		updateTabStyles();
	}

	public void setTextColor(int textColor) {
		this.tabTextColor = textColor;
		updateTabTextColors();
	}

	/**
	 * 设置选中标签的文字颜色
	 */
	public void setSelectedTextColor(int textColor) {
		this.selectedTabTextColor = textColor;
		updateTabTextColors();
	}

	/**
	 * 设置滑动时标签文字颜色是否渐变
	 */
	public void setFadeEnabled(boolean fadeEnabled) {
		this.fadeEnabled = fadeEnabled;
		updateTabTextColors();
	}

	public void setTabBackground(int resId) {
		this.tabBackgroundResId = resId;
		updateTabStyles();
	}

	/**
	 * Mixes each ARGB channel linearly with ratio clamped to 0..1; 0 gives from and 1 gives to.
	 * Halfway between 0xFF000000 and 0xFFFFFFFF, each colour channel is 127.
	 */
	private static int blendColor(int from, int to, float ratio) {
		if (ratio < 0) {
			ratio = 0;
		} else if (ratio > 1) {
			ratio = 1;
		}
		float inverse = 1 - ratio;
		int a = (int) (((from >> 24) & 0xFF) * inverse + ((to >> 24) & 0xFF) * ratio);
		int r = (int) (((from >> 16) & 0xFF) * inverse + ((to >> 16) & 0xFF) * ratio);
		int g = (int) (((from >> 8) & 0xFF) * inverse + ((to >> 8) & 0xFF) * ratio);
		int b = (int) ((from & 0xFF) * inverse + (to & 0xFF) * ratio);
		return (a << 24) | (r << 16) | (g << 8) | b;
	}
}
