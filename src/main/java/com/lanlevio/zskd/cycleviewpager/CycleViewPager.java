/*
 * Builds a banner fragment in code: a ViewPager over caller-supplied ImageViews, with a row of dot
 * indicators along the bottom. setData stores the views; if the fragment has no view yet,
 * hasPendingData makes onCreateView show them later. In cycle mode (isCycle with more than two
 * views) the list is read as [copy of last, real pages..., copy of first]. onPageSelected maps the
 * two copy pages to the real ones, and onPageScrollStateChanged jumps there without animation once
 * the pager is idle. Auto-play runs as a loop: runnable, posted every time ms, sends WHEEL or
 * WHEEL_WAIT to handler, and both messages repost runnable until setWheel(false), the activity
 * finishing, or onDestroyView.
 */
package com.lanlevio.zskd.cycleviewpager;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 实现可循环、可轮播的viewpager(banner).
 * 循环时传入的views为[最后一张, 全部图片..., 第一张]，位置0和最后一个位置用于首尾衔接.
 */
public class CycleViewPager extends Fragment implements OnPageChangeListener {

	/**
	 * The fragment's own list; setData replaces its contents, and the adapter reads it directly
	 * for count and pages.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	/**
	 * One dot per real page, so cycle mode has two fewer dots than imageViews.
	 */
	private ImageView[] indicators;
	private RelativeLayout viewPagerFragmentLayout;
	private LinearLayout indicatorLayout; // 指示器
	private ViewPager viewPager;
	private ViewPagerAdapter adapter;
	private CycleViewPagerHandler handler;
	private int time = 5000; // 默认轮播时间
	/**
	 * Pager index of the last selected page, remapped away from the copy pages in cycle mode; the
	 * auto-play handler and the page click listener both read it.
	 */
	private int currentPosition = 0; // 轮播当前位置
	/**
	 * True only while the user drags; auto-play skips advancing while it is set.
	 */
	private boolean isScrolling = false; // 滚动框是否滚动着
	private boolean isCycle = false; // 是否循环
	private boolean isWheel = false; // 是否轮播
	private boolean isIndicatorCenter = false;
	private long releaseTime = 0; // 手指松开、页面不滚动时间，防止手机松开后短时间进行切换
	/**
	 * Message codes sent by runnable to handler: WHEEL advances a page, WHEEL_WAIT only
	 * reschedules.
	 */
	private final int WHEEL = 100; // 转动
	private final int WHEEL_WAIT = 101; // 等待
	private ImageCycleViewListener mImageCycleViewListener;
	private List<ADInfo> infos;
	/**
	 * Set when setData runs before the view exists, so onCreateView knows to call showData.
	 */
	private boolean hasPendingData = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		float density = inflater.getContext().getResources().getDisplayMetrics().density;

		viewPagerFragmentLayout = new RelativeLayout(inflater.getContext());

		viewPager = new ViewPager(inflater.getContext());
		// Returns false so the ViewPager still handles every event; it only stops the parent from
		// intercepting on DOWN and MOVE, and allows it again on UP or CANCEL.
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 拖动banner时不让外层的ViewPager/ScrollView拦截
				ViewParent parent = viewPagerFragmentLayout.getParent();
				if (parent != null) {
					int action = event.getActionMasked();
					parent.requestDisallowInterceptTouchEvent(action == MotionEvent.ACTION_DOWN
							|| action == MotionEvent.ACTION_MOVE);
				}
				return false;
			}
		});
		viewPagerFragmentLayout.addView(viewPager, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		indicatorLayout = new LinearLayout(inflater.getContext());
		indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
		int padding = (int) (8 * density + 0.5f);
		indicatorLayout.setPadding(padding, padding, padding, padding);
		viewPagerFragmentLayout.addView(indicatorLayout, createIndicatorLayoutParams());

		ensureHandler();

		// adapter != null covers a view rebuilt after showData already ran once; the pages are
		// then rebuilt into the new ViewPager.
		if (hasPendingData || adapter != null) {
			showData();
		}
		// Restarts the timer with the current setting for the new view.
		setWheel(isWheel);
		return viewPagerFragmentLayout;
	}

	/**
	 * Created once; later calls return the same handler, which both setWheel and onCreateView
	 * need.
	 */
	private void ensureHandler() {
		if (handler != null) {
			return;
		}
		handler = new CycleViewPagerHandler(getActivity()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == WHEEL && imageViews.size() != 0 && viewPager != null) {
					if (!isScrolling) {
						// If the pager was left on a copy page, it first jumps without animation
						// to the matching real page.
						if (viewPager.getCurrentItem() != currentPosition) {
							// 上一次停在首尾衔接页上，先跳回对应的真实页
							viewPager.setCurrentItem(currentPosition, false);
						}
						int next = currentPosition + 1;
						if (!isCycling()) {
							// Without cycling, the next page wraps by modulo: with 3 pages at
							// position 2 the next is 0. In cycle mode it slides onto a copy page,
							// which onPageSelected maps back.
							next = next % imageViews.size();
						}
						viewPager.setCurrentItem(next, true);
					}
					// Resetting releaseTime makes the next run wait a full period before
					// advancing.
					releaseTime = SystemClock.uptimeMillis();
					handler.removeCallbacks(runnable);
					handler.postDelayed(runnable, time);
					return;
				}
				// WHEEL_WAIT only reposts runnable, giving the user a full period after the last
				// touch.
				if (msg.what == WHEEL_WAIT && imageViews.size() != 0) {
					handler.removeCallbacks(runnable);
					handler.postDelayed(runnable, time);
				}
			}
		};
	}

	/**
	 * Pinned to the bottom, centred or against the right edge depending on isIndicatorCenter.
	 */
	private RelativeLayout.LayoutParams createIndicatorLayoutParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		if (isIndicatorCenter) {
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		} else {
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		return params;
	}

	/**
	 * 初始化viewpager
	 *
	 * @param views    要显示的views
	 * @param list     每张图片对应的信息
	 * @param listener 图片点击的监听
	 */
	public void setData(List<ImageView> views, List<ADInfo> list, ImageCycleViewListener listener) {
		// Listener and info list are kept as given; the views are copied into imageViews.
		mImageCycleViewListener = listener;
		infos = list;
		imageViews.clear();
		if (views != null) {
			imageViews.addAll(views);
		}
		// Set before the viewPager check so data given before onCreateView is shown there.
		hasPendingData = true;
		if (viewPager != null) {
			showData();
		}
	}

	/**
	 * Needs viewPagerFragmentLayout, so it is only called once the view exists; an empty list
	 * hides the whole banner.
	 */
	private void showData() {
		hasPendingData = false;
		if (imageViews.size() == 0) {
			viewPagerFragmentLayout.setVisibility(View.GONE);
			return;
		}
		viewPagerFragmentLayout.setVisibility(View.VISIBLE);

		// 设置指示器
		int count = imageViews.size();
		if (isCycling()) {
			// The two copy pages get no dot: 5 views give 3 dots.
			count = count - 2;
		}
		indicators = new ImageView[count];
		indicatorLayout.removeAllViews();
		float density = viewPagerFragmentLayout.getResources().getDisplayMetrics().density;
		int size = (int) (7 * density + 0.5f);
		int margin = (int) (3 * density + 0.5f);
		for (int i = 0; i < indicators.length; i++) {
			ImageView indicator = new ImageView(viewPagerFragmentLayout.getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.leftMargin = margin;
			lp.rightMargin = margin;
			indicators[i] = indicator;
			indicatorLayout.addView(indicator, lp);
		}
		// A single dot is hidden.
		indicatorLayout.setVisibility(indicators.length > 1 ? View.VISIBLE : View.GONE);

		// A fresh adapter on every call; combined with POSITION_NONE it drops all old pages.
		adapter = new ViewPagerAdapter();

		// 默认指向第一项，下方viewPager.setCurrentItem将触发重新计算指示器指向
		setIndicator(0);

		// Keeps up to three pages on each side alive.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(adapter);

		// Cycle mode starts on index 1, the first real page, because index 0 is the copy of the
		// last.
		currentPosition = isCycling() ? 1 : 0;
		viewPager.setCurrentItem(currentPosition, false);
	}

	/**
	 * 设置指示器
	 *
	 * @param selectedPosition 默认指示器位置
	 */
	private void setIndicator(int selectedPosition) {
		// Builds a new oval per dot: opaque white when selected, half-transparent white otherwise;
		// a position outside the range leaves every dot unselected.
		if (indicators == null) {
			return;
		}
		for (int i = 0; i < indicators.length; i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == selectedPosition ? 0xFFFFFFFF : 0x80FFFFFF);
			indicators[i].setImageDrawable(dot);
		}
	}

	/**
	 * 页面适配器 返回对应的view
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Each page is the caller's own ImageView; it is removed from any earlier parent
			// before being added, so it can be attached again after the adapter is rebuilt.
			ImageView v = imageViews.get(position);
			if (mImageCycleViewListener != null) {
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Subtracts 1 whenever isCycle is set, even below the three-view threshold
						// of isCycling; an index outside infos passes null info, while position is
						// the raw currentPosition.
						int index = isCycle ? currentPosition - 1 : currentPosition;
						ADInfo info = null;
						if (infos != null && index >= 0 && index < infos.size()) {
							info = infos.get(index);
						}
						mImageCycleViewListener.onImageClick(info, currentPosition, v);
					}
				});
			}
			if (v.getParent() instanceof ViewGroup) {
				((ViewGroup) v.getParent()).removeView(v);
			}
			container.addView(v);
			return v;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager recreate every page whenever it re-checks positions.
			return POSITION_NONE;
		}
	}

	// 首尾各有一张衔接页时才按循环处理
	private boolean isCycling() {
		// Fewer than three views cannot hold two copy pages, so the list is then treated as plain.
		return isCycle && imageViews.size() > 2;
	}

	/**
	 * 设置是否循环
	 */
	public void setCycle(boolean isCycle) {
		// Takes effect at the next showData, which computes the dot count and start page.
		this.isCycle = isCycle;
	}

	/**
	 * 是否处于循环状态
	 */
	public boolean isCycle() {
		return isCycle;
	}

	/**
	 * 设置是否轮播，默认不轮播
	 */
	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		ensureHandler();
		// Any pending run is removed first, so repeated calls never stack timers.
		handler.removeCallbacks(runnable);
		if (isWheel) {
			releaseTime = SystemClock.uptimeMillis();
			handler.postDelayed(runnable, time);
		}
	}

	final Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Not reposting here is what ends the loop once the activity is gone or finishing, or
			// wheel is off.
			FragmentActivity activity = getActivity();
			if (activity != null && !activity.isFinishing() && isWheel) {
				long now = SystemClock.uptimeMillis();
				// 检测上一次滑动时间与本次之间是否有触击(手滑动)操作，有的话等待下次轮播
				if (now - releaseTime > time - 500) {
					handler.sendEmptyMessage(WHEEL);
				} else {
					handler.sendEmptyMessage(WHEEL_WAIT);
				}
			}
		}
	};

	/**
	 * 设置轮播暂停时间，单位毫秒，默认5000
	 */
	public void setTime(int time) {
		// The new period is applied at once by reposting; without auto-play it is only stored.
		this.time = time;
		if (isWheel && handler != null) {
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, time);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		// Only dragging sets the flag; settling and idle both fall through and clear it.
		if (arg0 == ViewPager.SCROLL_STATE_DRAGGING) {
			isScrolling = true;
			return;
		} else if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
			// Idle counts as a release for auto-play timing.
			releaseTime = SystemClock.uptimeMillis();
			// 停在首尾衔接页时跳到对应的真实页
			if (viewPager.getCurrentItem() != currentPosition) {
				viewPager.setCurrentItem(currentPosition, false);
			}
		}
		isScrolling = false;
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// In cycle mode with 5 views, max is 4: selecting 0 sets currentPosition 3, the last real
		// page; selecting 4 sets 1; the dot index is currentPosition - 1. Otherwise the dot index
		// equals the page.
		int max = imageViews.size() - 1;
		int position = arg0;
		currentPosition = arg0;
		if (isCycling()) {
			if (arg0 == 0) {
				currentPosition = max - 1;
			} else if (arg0 == max) {
				currentPosition = 1;
			}
			position = currentPosition - 1;
		}
		setIndicator(position);
	}

	/**
	 * 设置指示器居中，默认指示器在右方
	 */
	public void setIndicatorCenter() {
		// If the layout is not built yet, the flag is used when onCreateView creates it.
		isIndicatorCenter = true;
		if (indicatorLayout != null) {
			indicatorLayout.setLayoutParams(createIndicatorLayoutParams());
		}
	}

	@Override
	public void onDestroyView() {
		// Removes the runnable and both message types, so no timer touches the old ViewPager after
		// its view is gone.
		if (handler != null) {
			handler.removeCallbacks(runnable);
			handler.removeMessages(WHEEL);
			handler.removeMessages(WHEEL_WAIT);
		}
		super.onDestroyView();
	}

	/**
	 * 轮播控件的监听事件
	 */
	public static interface ImageCycleViewListener {

		/**
		 * 单击图片事件
		 *
		 * @param info      图片信息
		 * @param position  当前位置(循环时从1开始)
		 * @param imageView 被点击的图片
		 */
		public void onImageClick(ADInfo info, int position, View imageView);
	}
}
