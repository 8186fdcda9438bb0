/*
 * Drags the thumb of LockSlideView and of LockSlideHandleView and records the what codes they send
 * to a main-thread handler. Each view is measured at 1080 pixels wide with free height, laid out,
 * drawn into a bitmap canvas and redrawn after every touch. Releasing near the right end sends 1,
 * releasing near the left end sends 2, and releasing in between sends nothing. A tap on the thumb
 * right after a swipe sends nothing more.
 */
package com.mivevel.huoshan.diyview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockSlideViewTest {

	private final List<Integer> messages = new ArrayList<Integer>();
	/**
	 * The handler runs on the main looper, so codes land in messages only after dragTo idles it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			messages.add(msg.what);
		}
	};
	private View view;
	private Canvas canvas;

	@Before
	public void setUp() {
		LockSlideView slide = new LockSlideView(RuntimeEnvironment.getApplication());
		slide.setMainHandler(handler);
		show(slide);
	}

	private void show(View slide) {
		view = slide;
		// An UNSPECIFIED height lets the view choose its own height, and the canvas is then sized
		// to match.
		view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		canvas = new Canvas(Bitmap.createBitmap(1080, view.getMeasuredHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
	}

	/** Drags the thumb from the middle to x and lets it go there. */
	private void dragTo(float x) {
		// Every event of a drag uses this y, a twelfth of the height plus 32 pixels; the drag
		// starts at the horizontal middle.
		float y = view.getHeight() / 12f + 32;
		touch(MotionEvent.ACTION_DOWN, view.getWidth() / 2f, y);
		touch(MotionEvent.ACTION_MOVE, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		// Each event is followed by a draw into the canvas, as would happen on screen.
		view.draw(canvas);
	}

	@Test
	public void releaseAtAnIconSendsItsMessageAndInBetweenSendsNone() {
		// Of a width of 1080, x=1000 sends 1, x=640 lies past the middle (540) but sends nothing,
		// and x=60 sends 2.
		dragTo(1000);
		assertEquals(List.of(1), messages);

		dragTo(640);
		assertEquals(List.of(1), messages);

		dragTo(60);
		assertEquals(List.of(1, 2), messages);
	}

	@Test
	public void tappingTheThumbAfterASwipeSendsNoMessage() {
		LockSlideHandleView handle = new LockSlideHandleView(RuntimeEnvironment.getApplication());
		handle.setMainHandler(handler);
		// Both views go through the same steps; show replaces the view field, so every touch
		// reaches the current view.
		for (View slide : List.of(view, handle)) {
			show(slide);
			// Clearing per view means each round checks only its own codes: one 2 from the swipe
			// and nothing from the tap.
			messages.clear();
			dragTo(60);
			float y = view.getHeight() / 12f + 32;
			touch(MotionEvent.ACTION_DOWN, view.getWidth() / 2f, y);
			touch(MotionEvent.ACTION_UP, view.getWidth() / 2f, y);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(List.of(2), messages);
		}
	}
}
