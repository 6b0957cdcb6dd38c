/*
 * Draws a vertical wheel of adapter strings and moves it by touch. Drags, flings and the snap
 * animation all feed pixel deltas into doScroll. doScroll folds whole item heights of offset into
 * currentItem and keeps the remainder as offset, and onDraw paints the rows around currentItem
 * shifted by offset. scrollTask steps the Scroller once per frame; when it stops, a leftover
 * offset triggers justify, and a zero offset ends the scroll.
 */
package com.dialog.timeView.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖向滚轮：显示visibleItems行，中间一行为当前项。只绘制可见的条目，条目数可为Integer.MAX_VALUE。
 * 拖动、快速滑动改变当前项，停下后对齐到最近的一项；通知OnWheelChangedListener和OnWheelScrollListener
 */
public class WheelView extends View {
	private static final int PADDING_DP = 8;
	private static final int FRAME_DELAY = 16;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	/* 当前项相对中心的像素偏移，向下为正 */
	private int offset = 0;
	/**
	 * Number of text lines per item, taken from the first item and used for every item's height.
	 */
	private int lines = 1;
	/**
	 * Gates startScrolling and finishScrolling, so each started notification is paired with
	 * exactly one finished notification.
	 */
	private boolean scrolling;
	/**
	 * The Scroller's y at the previous frame. It must be reset to 0 whenever a Scroller run that
	 * starts at 0 begins, because scrollTask passes only the difference.
	 */
	private int lastScrollY;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Scroller scroller;
	private GestureDetector detector;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				doScroll(y - lastScrollY);
				lastScrollY = y;
			}
			if (!scroller.isFinished()) {
				postDelayed(this, FRAME_DELAY);
			} else if (offset != 0) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
		scroller = new Scroller(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops any fling or snap animation along with its pending frame, so the
				// finger takes over from the current position.
				scroller.forceFinished(true);
				removeCallbacks(scrollTask);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				startScrolling();
				// distanceY is the previous y minus the current y, so it is negated to make a
				// downward drag positive, like offset.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				lastScrollY = 0;
				// Starts at 0 with bounds of half the int range in both directions, so it is
				// effectively unbounded. doScroll stops it at the first or last item.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				post(scrollTask);
				return true;
			}
		});
		detector.setIsLongpressEnabled(false);
	}

	public void setViewAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		String first = getItemsCount() > 0 ? adapter.getItem(0) : null;
		// A split limit of -1 keeps trailing empty parts, so "a\n" counts as two lines.
		lines = first == null ? 1 : first.split("\n", -1).length;
		offset = 0;
		requestLayout();
		invalidate();
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (index < 0 || index >= getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
		invalidate();
	}

	/**
	 * 当前项的文字
	 */
	public String getCurrentValue() {
		return getItemsCount() > 0 ? adapter.getItem(currentItem) : null;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemHeight() {
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		int padding = (int) (PADDING_DP * getResources().getDisplayMetrics().density);
		// With lines = 2, descent - ascent = 20 and density 2 (padding 16), the height is 20 * 2 +
		// 16 * 2 = 72 pixels.
		return (metrics.descent - metrics.ascent) * lines + padding * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		String value = getCurrentValue();
		if (value != null) {
			for (String line : value.split("\n")) {
				width = Math.max(width, (int) paint.measureText(line));
			}
		}
		int padding = (int) (PADDING_DP * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(width + padding * 4 + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		offset += delta;
		// Division truncates toward zero, so offset keeps its sign and stays within one item
		// height. With itemHeight 60, currentItem 5 and offset 0, a delta of +130 gives steps 2,
		// item 3 and offset 10. A delta of -70 gives steps -1, item 6 and offset -10.
		int steps = offset / itemHeight;
		// Uses long so currentItem - steps cannot wrap past the int range before the clamps below.
		long item = (long) currentItem - steps;
		int count = getItemsCount();
		offset -= steps * itemHeight;
		// 到两端后不再移动，快速滑动也停止
		if (item < 0 || item == 0 && offset > 0) {
			item = 0;
			offset = 0;
			scroller.forceFinished(true);
		} else if (item > count - 1 || item == count - 1 && offset < 0) {
			item = count - 1;
			offset = 0;
			scroller.forceFinished(true);
		}
		setCurrentItem((int) item);
		invalidate();
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/* 对齐到最近的一项 */
	private void justify() {
		int itemHeight = getItemHeight();
		// Past half an item, the scroll completes the move to the neighbouring item; otherwise it
		// returns to the current one. With itemHeight 60, offset 40 scrolls 20 more, which
		// doScroll turns into the previous item at offset 0. Offset 20 scrolls back by 20.
		int distance = -offset;
		if (offset > itemHeight / 2) {
			distance = itemHeight - offset;
		} else if (offset < -itemHeight / 2) {
			distance = -itemHeight - offset;
		}
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, 200);
		post(scrollTask);
	}

	private void finishScrolling() {
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getItemsCount() == 0) {
			return true;
		}
		// Only an ACTION_UP that the detector did not handle as a fling, with no animation
		// running, snaps or ends the scroll here; after a fling, scrollTask does it. Returning
		// true keeps the rest of the gesture coming to this view.
		if (!detector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP && scroller.isFinished()) {
			if (offset != 0) {
				justify();
			} else {
				finishScrolling();
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		int centerY = getHeight() / 2;
		int centerX = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2;
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		int lineHeight = metrics.descent - metrics.ascent;

		paint.setColor(Color.LTGRAY);
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);

		// Covers the rows that reach the center in each direction, plus one more so partly visible
		// edge rows are drawn. Height 300 and itemHeight 60 give centerY 150 and half 3, so rows
		// -3 to 3 are drawn.
		int half = centerY / itemHeight + 1;
		for (int i = -half; i <= half; i++) {
			long index = (long) currentItem + i;
			if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem((int) index);
			if (text == null) {
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			String[] textLines = text.split("\n");
			// Centers the text block on the row center shifted by offset. Each baseline is the
			// line top minus the negative ascent.
			int top = centerY + i * itemHeight + offset - lineHeight * textLines.length / 2;
			for (int l = 0; l < textLines.length; l++) {
				canvas.drawText(textLines[l], centerX, top + l * lineHeight - metrics.ascent, paint);
			}
		}
	}
}
