/*
 * Checks ScrollLayout's page snapping on vertical drags. Three empty children are measured and
 * laid out in a 400×800 pager, and a listener records each page the pager reports. Each drag
 * starts at y 500 and takes seconds, so only its distance counts. The recorded list shows which
 * drags turned a page and which snapped back.
 */
package com.mivevel.huoshan.diyview;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScrollLayoutTest {

	/**
	 * Every onPageChanged value in call order; an empty list means no page turned.
	 */
	private final List<Integer> pages = new ArrayList<Integer>();
	private ScrollLayout pager;

	/** A slow drag from y 500 to y, so only the distance decides the page. */
	private void drag(float y) {
		long t = SystemClock.uptimeMillis();
		pager.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
		// Two seconds between down and move keeps the drag velocity low, so a fling cannot decide
		// the page.
		pager.onTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, 100, y, 0));
		pager.onTouchEvent(MotionEvent.obtain(t, t + 4000, MotionEvent.ACTION_UP, 100, y, 0));
	}

	@Test
	public void dragPastHalfAPageTurnsItAndLessSnapsBack() {
		pager = new ScrollLayout(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 3; i++) {
			pager.addView(new View(RuntimeEnvironment.getApplication()));
		}
		pager.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		pager.layout(0, 0, 400, 800);
		pager.setPageListener(new ScrollLayout.PageListener() {
			@Override
			public void onPageChanged(int page) {
				pages.add(page);
			}
		});

		// 500 to 300 is 200 px up, a quarter of the 800 px page, so the pager stays on page 0 and
		// reports nothing.
		drag(300);
		assertEquals(List.of(), pages);
		// 500 to -100 is 600 px up, more than half a page, so it turns to page 1.
		drag(-100);
		assertEquals(List.of(1), pages);
		// Children are stacked one page tall each, so the second child starts at y 800.
		assertEquals(800, pager.getChildAt(1).getTop());
		// 500 to 1000 is 500 px down, past half a page, so it goes back to page 0.
		drag(1000);
		assertEquals(List.of(1, 0), pages);
	}
}
