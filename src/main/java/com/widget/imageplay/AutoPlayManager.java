/*
 * Turns the pages of an ImageIndicatorView on the main thread. loop() registers this manager on
 * the view and posts task, which turns one page and reposts itself every intervalTime until
 * stop(). The view restarts or stops the registered manager when it is attached to or detached
 * from its window.
 */
package com.widget.imageplay;

import android.os.Handler;
import android.os.Looper;

/**
 * 自动轮播：startTime后每隔intervalTime翻一页，到两端后反向；用户2秒内触摸过则跳过这一次
 */
public class AutoPlayManager {
	private static final long TOUCH_PAUSE = 2000;

	private ImageIndicatorView view;
	private boolean enable = false;
	private long startTime = 3000;
	private long intervalTime = 3000;
	private int direction = 1;
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable task = new Runnable() {
		@Override
		public void run() {
			int total = view.getTotalCount();
			if (total > 1 && System.currentTimeMillis() - view.lastTouchTime >= TOUCH_PAUSE) {
				int next = view.getCurrentIndex() + direction;
				// Bounces at the ends: with 3 pages, index 2 and direction 1, next is 3, so
				// direction flips and next becomes 1.
				if (next < 0 || next >= total) {
					direction = -direction;
					next = view.getCurrentIndex() + direction;
				}
				view.setCurrentItem(next);
			}
			// Reposts even when no page turned, so a single page or a recent touch only skips this
			// tick.
			handler.postDelayed(this, intervalTime);
		}
	};

	public AutoPlayManager(ImageIndicatorView view) {
		this.view = view;
	}

	public void setBroadcastEnable(boolean enable) {
		this.enable = enable;
	}

	public void setBroadcastTimeIntevel(long startTime, long intervalTime) {
		this.startTime = startTime;
		this.intervalTime = intervalTime;
	}

	/**
	 * 开始轮播；同一个View上之前的轮播会停止
	 */
	public void loop() {
		if (view.autoPlayManager != null && view.autoPlayManager != this) {
			view.autoPlayManager.stop();
		}
		view.autoPlayManager = this;
		// Removing first keeps repeated loop() calls from stacking two task chains; with enable
		// false, loop() only registers the manager.
		handler.removeCallbacks(task);
		if (enable) {
			handler.postDelayed(task, startTime);
		}
	}

	public void stop() {
		handler.removeCallbacks(task);
	}
}
