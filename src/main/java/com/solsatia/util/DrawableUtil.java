/*
 * Builds button backgrounds, rounded fills and a chevron bitmap entirely in code from framework
 * colours and shapes.
 */
package com.solsatia.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/** Drawables built in code (the SDK carries no resources). */
public class DrawableUtil
{
	/**
	 * Normal and pressed fills; the pressed one is a darker shade of the same blue.
	 */
	private static final int BUTTON_COLOR = Color.rgb(0, 176, 232);
	private static final int BUTTON_PRESSED_COLOR = Color.rgb(0, 140, 190);

	/** Rounded blue button, darker while pressed. */
	public static Drawable createButtonDrawable(int width, int height)
	{
		StateListDrawable drawable = new StateListDrawable();
		// StateListDrawable picks the first entry that matches, and an empty state set matches
		// every state, so pressed must be added first. A radius of half the height gives
		// semicircular ends: height 80 gives radius 40. Stroke width 0 leaves no border.
		drawable.addState(new int[] { android.R.attr.state_pressed }, createRoundedDrawable(0, height / 2, BUTTON_PRESSED_COLOR));
		drawable.addState(new int[0], createRoundedDrawable(0, height / 2, BUTTON_COLOR));
		drawable.setBounds(0, 0, width, height);
		return drawable;
	}

	/** Filled rounded rectangle with a faint border strokeWidth wide. */
	public static Drawable createRoundedDrawable(int strokeWidth, int radius, int color)
	{
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(radius);
		// The border is black at alpha 40 of 255, so it only darkens the edge slightly.
		drawable.setStroke(strokeWidth, Color.argb(40, 0, 0, 0));
		return drawable;
	}

	/** The "&gt;" arrow at the end of a settings row. */
	public static Bitmap getIndicatorBitmap()
	{
		// Two 5 px round-capped grey strokes on a transparent 48 x 48 bitmap meet at (30, 24), the
		// vertical centre. Together they form a right-pointing chevron from y 12 to y 36.
		Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(5);
		paint.setStrokeCap(Paint.Cap.ROUND);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawLine(18, 12, 30, 24, paint);
		canvas.drawLine(30, 24, 18, 36, paint);
		return bitmap;
	}
}
