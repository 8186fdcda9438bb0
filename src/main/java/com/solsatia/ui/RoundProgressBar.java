/*
 * Draws a circular progress indicator: a light gray ring, a blue arc that sweeps clockwise from
 * twelve o'clock in proportion to progress over max, and an orange percentage label in the middle.
 * Text and stroke sizes are chosen once at construction from the screen density. setProgress
 * requests a redraw through postInvalidate, so it may be called from a background thread.
 */
package com.solsatia.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.solsatia.util.OfferLog;

public class RoundProgressBar extends View{
	private Paint paint;
	private int max;
	private int roundColor;
	private int progressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	private int progress;
	private boolean showText = true;

	public RoundProgressBar(Context context){
		super(context);
		init(context);
	}
	
	@SuppressLint("NewApi")
	public static int getDensityDpi(Context context) {  
	    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
	    DisplayMetrics outMetrics = new DisplayMetrics();  
	    windowManager.getDefaultDisplay().getMetrics(outMetrics);  
	    return outMetrics.densityDpi;  
	}  

	private void init(Context context){
		paint = new Paint();
		this.roundColor = Color.rgb(221, 220, 220);
		this.progressColor = Color.rgb(0, 176, 232);
		this.textColor = Color.rgb(255, 103, 30);
		this.textSize = 21;
		this.roundWidth = 8 ;
		this.max = 100;
		
		int densityDpi = getDensityDpi(context);
		// Screens above 320 dpi get the larger preset, 41 for text and 18 for stroke, instead of
		// 21 and 8. Paint takes these as raw pixels, not scaled by density.
		if(densityDpi>320) {
			textSize = 41;
			roundWidth = 18 ;
		}
		OfferLog.logDebug("DownloadProgressBar", "densityDpi: " + densityDpi + ", textSize: " + textSize + ", roundWidth: " + roundWidth);
	}
	
	
	public synchronized void setMax(int max){
		if(max < 0) throw new IllegalArgumentException("max not less than 0");
		this.max = max;
	}
	
	/**
	 * Values above max are clamped to max, so with max 100 a call with 150 stores 100.
	 */
	public synchronized void setProgress(int progress){
		if(progress < 0) throw new IllegalArgumentException("progress not less than 0");
		if(progress > max) progress = max;
		if(progress <= max){
			this.progress = progress;
			postInvalidate();
		}
		
	}
	
	@SuppressLint("DrawAllocation") @Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Centre and radius come from the width alone, so the ring fits only if the height is at
		// least the width. The radius is pulled in by half the stroke so the stroke stays inside
		// the bounds.
		int centre = getWidth()/2;
		int radius = (int) (centre - roundWidth/2);
		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setAntiAlias(true);
		canvas.drawCircle(centre, centre, radius, paint);
		
		
		
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		// Integer truncation applies, so 2 of 3 gives 66. With max 0 the stored progress is 0, the
		// float division yields NaN, and the cast turns it into 0.
		int percent = (int)(((float)progress / (float)max) * 100);
		// The label is measured and centred horizontally. Adding half the text size to the
		// baseline roughly centres it vertically.
		float textWidth = paint.measureText(" " + percent + "%");
		
		if(showText){
			canvas.drawText( " " + percent + "%", centre - textWidth / 2, centre + textSize / 2, paint);
		}
		
		paint.setStrokeWidth(roundWidth);
		paint.setColor(progressColor);
		// The arc shares the ring's bounds, so it is drawn on top of the gray circle.
		RectF oval = new RectF(centre- radius,centre- radius,centre+ radius,centre+ radius);
		// The sweep starts at -90 (twelve o'clock) and runs clockwise. For example, 25 of 100
		// gives 90 degrees. Max 0 draws no arc.
		int degrees = max == 0 ? 0 : progress * 360 / max;
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawArc(oval, -90, degrees, false, paint);
	}
}
