/*
 * Pages a ViewPager forward on a timer by posting delayed messages to a main-looper Handler. Each
 * handled message scrolls once and schedules the next, so the cycle runs until stopAutoScroll
 * removes the pending message.
 */
package com.lanrovia.gxclz.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 自动翻页的 ViewPager：startAutoScroll 后每隔 interval 毫秒翻到下一页，最后一页之后回到第一页；
 * stopAutoScroll 停止。重复调用 startAutoScroll 只会重新计时。
 */
public class AutoScrollViewPager extends ViewPager {

	public static final long DEFAULT_INTERVAL = 1500;
	private static final int MSG_SCROLL = 0;

	private long interval = DEFAULT_INTERVAL;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SCROLL) {
				scrollOnce();
				// The next message is scheduled even when scrollOnce returned early. The timer
				// therefore keeps running while the adapter is missing or has only one page.
				sendScrollMessage();
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void startAutoScroll() {
		sendScrollMessage();
	}

	public void stopAutoScroll() {
		handler.removeMessages(MSG_SCROLL);
	}

	private void sendScrollMessage() {
		// Removing first keeps at most one message pending, so repeated starts only restart the
		// delay and never speed up paging.
		handler.removeMessages(MSG_SCROLL);
		handler.sendEmptyMessageDelayed(MSG_SCROLL, interval);
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		if (count <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		if (next >= count) {
			// The wrap-around jumps without animation. With 3 pages, from index 2 next is 3, so
			// the pager goes to 0.
			setCurrentItem(0, false);
		} else {
			setCurrentItem(next, true);
		}
	}
}
