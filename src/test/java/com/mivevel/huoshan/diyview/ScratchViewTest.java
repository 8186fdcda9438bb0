/*
 * Checks that ScratchView paints a stroke on its card while a finger moves, then clears the card
 * on lift. A grey 200×200 card is added, and the view is laid out at the card's size. Down, move,
 * move and up are dispatched in order. After the second move the view is drawn over green, and it
 * must show the white stroke with grey card elsewhere. After the up, both sampled points must show
 * the green underneath.
 */
package com.mivevel.huoshan.diyview;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes draw write real pixels, so getPixel can read back what the view
 * painted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchViewTest {

	@Test
	public void theStrokeFollowsTheFingerOnTheCardAndLiftingItShowsWhatLiesUnder() {
		ScratchView view = new ScratchView(RuntimeEnvironment.getApplication());
		Bitmap card = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		card.eraseColor(Color.GRAY);
		view.addBitmaps(List.of(card));
		// Layout without measure still gives the view the 200×200 bounds that the touch points and
		// pixel reads assume.
		view.layout(0, 0, 200, 200);
		// actions and points are parallel arrays, so event i is actions[i] at points[i]; the up
		// repeats the last move's point.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[][] points = { { 60, 50 }, { 100, 40 }, { 140, 60 }, { 140, 60 } };
		// what lies under the card: a green prize
		Bitmap shown = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < actions.length; i++) {
			// Each event gets the same down and event time, so only position and action vary
			// between events.
			long now = SystemClock.uptimeMillis();
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], points[i][0], points[i][1], 0));
			// Index 2 is the second move, the last event before the up, so this draw shows the
			// stroke while the finger is still down.
			if (i == 2) {
				shown.eraseColor(Color.GREEN);
				view.draw(new Canvas(shown));
				// the stroke (filled by the view's paint) through (60,50), (100,40) and (140,60), on the card
				assertEquals(Color.WHITE, shown.getPixel(100, 48));
				// A point far from the stroke's path must still show the card's grey, proving that
				// only the stroke area was changed.
				assertEquals(Color.GRAY, shown.getPixel(30, 150));
			}
		}
		// The background is reset to green so that anything left uncovered after the up reads as
		// green.
		shown.eraseColor(Color.GREEN);
		view.draw(new Canvas(shown));
		assertEquals(Color.GREEN, shown.getPixel(100, 48));
		assertEquals(Color.GREEN, shown.getPixel(30, 150));
	}
}
