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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchViewTest {

	@Test
	public void afterTheFingerLiftsTheCardAndTheStrokeWhereItWentStayDrawn() {
		ScratchView view = new ScratchView(RuntimeEnvironment.getApplication());
		Bitmap card = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		card.eraseColor(Color.BLACK);
		view.addBitmaps(List.of(card));
		view.layout(0, 0, 200, 200);
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[][] points = { { 50, 50 }, { 150, 50 }, { 150, 150 }, { 150, 150 } };
		for (int i = 0; i < actions.length; i++) {
			long now = SystemClock.uptimeMillis();
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], points[i][0], points[i][1], 0));
		}
		Bitmap shown = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shown));
		// the stroke (filled by the view's paint) from (50,50) right and down to (150,150), on the card
		assertEquals(Color.WHITE, shown.getPixel(130, 70));
		assertEquals(Color.BLACK, shown.getPixel(60, 140));
	}
}
