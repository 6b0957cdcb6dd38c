/*
 * An image carousel built from an inflated layout: a ViewPager over viewList, a row of dots,
 * optional left and right arrows, and a title line. Callers fill viewList, set the style, dot
 * visibility and titles, and then call show(). show() binds the clicks, builds the dots and sets
 * the pager adapter. Every page change runs refreshIndicator(), which brings the dots, arrows and
 * title in line with the current index. An AutoPlayManager registers itself in autoPlayManager and
 * reads lastTouchTime to pause after touches.
 */
package com.widget.imageplay;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.myapi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播：ViewPager加圆点指示器，样式0带左右箭头，样式1（引导页）不带
 */
public class ImageIndicatorView extends RelativeLayout {
	public static final int INDICATE_ARROW_ROUND_STYLE = 0;
	public static final int INDICATE_USERGUIDE_STYLE = 1;

	private ViewPager viewPager;
	private ImageView leftButton, rightButton;
	protected TextView titleView;
	private LinearLayout indicateLayout;
	/**
	 * Holds the page views themselves; each is added to the pager while its page is live and
	 * removed when the page is destroyed.
	 */
	protected List<View> viewList = new ArrayList<View>();
	private List<String> titles;
	private int indicateStyle = INDICATE_ARROW_ROUND_STYLE;
	private boolean ringsqShow = true;
	private OnItemClickListener onItemClickListener;
	private OnItemChangeListener onItemChangeListener;
	/* 用户最后一次触摸的时间，自动播放据此暂停 */
	long lastTouchTime = 0;
	/**
	 * Set by AutoPlayManager.loop(); the window attach and detach hooks below restart or stop it.
	 */
	AutoPlayManager autoPlayManager;

	public interface OnItemClickListener {
		void OnItemClick(View view, int position);
	}

	public interface OnItemChangeListener {
		void onPosition(int index, int total);
	}

	public ImageIndicatorView(Context context) {
		this(context, null);
	}

	public ImageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.custom_imageplay_indicator_layout, this);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		leftButton = (ImageView) findViewById(R.id.left_button);
		rightButton = (ImageView) findViewById(R.id.right_button);
		titleView = (TextView) findViewById(R.id.titleView);
		indicateLayout = (LinearLayout) findViewById(R.id.indicater_layout);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// setCurrentItem ignores out-of-range indexes, so the arrows cannot move past
				// either end.
				setCurrentItem(getCurrentIndex() - 1);
			}
		});
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentItem(getCurrentIndex() + 1);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				refreshIndicator();
				if (onItemChangeListener != null) {
					onItemChangeListener.onPosition(position, getTotalCount());
				}
			}
		});
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	public void setOnItemChangeListener(OnItemChangeListener listener) {
		this.onItemChangeListener = listener;
	}

	public void setIndicateStyle(int style) {
		this.indicateStyle = style;
	}

	/** 是否显示圆点指示器 */
	public void setRingsqShow(boolean show) {
		this.ringsqShow = show;
	}

	public void setupLayoutByDrawable(Integer[] resIds) {
		// Replaces any earlier pages; show() must run again for the pager and dots to match them.
		viewList.clear();
		for (Integer resId : resIds) {
			ImageView imageView = newImageView();
			imageView.setImageResource(resId);
			viewList.add(imageView);
		}
	}

	protected ImageView newImageView() {
		ImageView imageView = new ImageView(getContext());
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return imageView;
	}

	protected void setTitles(List<String> titles) {
		this.titles = titles;
	}

	/**
	 * 按已设置的图片显示第一页
	 */
	public void show() {
		// Each listener captures its own position, so a click reports the index the view had when
		// show() ran.
		for (int i = 0; i < viewList.size(); i++) {
			final int position = i;
			viewList.get(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.OnItemClick(v, position);
					}
				}
			});
		}
		indicateLayout.removeAllViews();
		// Makes 8dp dots with 4dp margins on each side; at density 3 that is 24px dots spaced 24px
		// apart.
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < viewList.size(); i++) {
			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(size / 2, 0, size / 2, 0);
			indicateLayout.addView(dot, params);
		}
		indicateLayout.setVisibility(ringsqShow ? View.VISIBLE : View.GONE);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return viewList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The stored view is both the page and its key, which isViewFromObject compares by
				// identity; destroyItem detaches it so it can be added again later.
				View view = viewList.get(position);
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setCurrentItem(0);
		// Called directly so the dots, arrows and title are set even if selecting page 0 fires no
		// page-change callback.
		refreshIndicator();
	}

	private void refreshIndicator() {
		int current = getCurrentIndex();
		for (int i = 0; i < indicateLayout.getChildCount(); i++) {
			((ImageView) indicateLayout.getChildAt(i)).setBackgroundResource(
					i == current ? R.drawable.imageplay_indicator_focus : R.drawable.imageplay_indicator);
		}
		boolean arrows = indicateStyle == INDICATE_ARROW_ROUND_STYLE;
		// Arrows show only in style 0, and each hides at its own end: the left one at index 0, the
		// right one on the last page.
		leftButton.setVisibility(arrows && current > 0 ? View.VISIBLE : View.GONE);
		rightButton.setVisibility(arrows && current < getTotalCount() - 1 ? View.VISIBLE : View.GONE);
		// No titles, or fewer titles than pages, leave the title empty.
		titleView.setText(titles != null && current < titles.size() ? titles.get(current) : "");
	}

	public int getCurrentIndex() {
		return viewPager.getCurrentItem();
	}

	public int getTotalCount() {
		return viewList.size();
	}

	public void setCurrentItem(int index) {
		if (index >= 0 && index < getTotalCount()) {
			// true asks the pager for a smooth scroll to the page.
			viewPager.setCurrentItem(index, true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event, including moves, refreshes the time, so auto-play skips turns for 2 seconds
		// after the last touch.
		lastTouchTime = System.currentTimeMillis();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoPlayManager != null) {
			autoPlayManager.loop();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (autoPlayManager != null) {
			autoPlayManager.stop();
		}
	}
}
