/*
 * A two-state switch drawn from three bitmaps: on and off backgrounds and a thumb that slides
 * across them. The view sizes itself to the on background; onTouch follows a press that starts
 * inside it, and onDraw puts the thumb under the finger during a drag or at the end matching
 * checked otherwise. On release a tap flips the state, while a drag sets it by which half the
 * finger was lifted in. Only changes made by touch reach the listener; setChecked neither notifies
 * nor requests a redraw.
 */
package com.mivevel.huoshan.diyview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.mivevel.huoshan.R;

/**
 * 一个切换开关的控件，拖动或点击滑块切换开关状态。<br>
 * 可以使用<tt>setChecked()</tt>方法设置开关的选定状态，<br>
 * 使用<tt>setOnToggleListener()</tt>监听开关状态的切换。
 */
public class ToggleSwitchView extends View implements View.OnTouchListener {

	private Bitmap onBitmap;
	private Bitmap offBitmap;
	private Bitmap thumb;

	private boolean checked = false; // 是否已经被切换为开
	private boolean dragging = false; // 是否正在拖动滑块
	/**
	 * Finger x during the current gesture; downX keeps the press x for the tap test.
	 */
	private float touchX;
	private float downX;
	private Rect leftThumbRect;
	private Rect rightThumbRect;
	private OnToggleListener listener;
	/**
	 * True exactly when a non-null listener is set, so onTouch can skip the callback otherwise.
	 */
	private boolean listenerRegistered = false;

	public ToggleSwitchView(Context context) {
		super(context);
		init();
	}

	public ToggleSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		onBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sild_bg_on);
		offBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sild_bg_off);
		thumb = BitmapFactory.decodeResource(getResources(), R.drawable.sild_bg_btn);

		// A checked switch draws the thumb at the right end of the background, an unchecked one at the left.
		leftThumbRect = new Rect(0, 0, thumb.getWidth(), thumb.getHeight());
		rightThumbRect = new Rect(offBitmap.getWidth() - thumb.getWidth(), 0, offBitmap.getWidth(), thumb.getHeight());

		setOnTouchListener(this);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		float offsetx = 0;

		// While a drag is in the right half the on background is drawn; otherwise the background
		// follows checked.
		if (!dragging || touchX < onBitmap.getWidth() / 2) {
			if (checked)
				canvas.drawBitmap(onBitmap, matrix, paint);
			else
				canvas.drawBitmap(offBitmap, matrix, paint);

		} else {
			canvas.drawBitmap(onBitmap, matrix, paint);
		}

		// Thumb centred on the finger: with a 100-wide background and a 40-wide thumb, touch 70
		// gives 50; touch 120 gives 100 - 20 = 80, clamped below to 60.
		if (dragging) {
			if (touchX >= onBitmap.getWidth()) {
				offsetx = onBitmap.getWidth() - thumb.getWidth() / 2;
			} else {
				offsetx = touchX - thumb.getWidth() / 2;
			}

		} else {
			if (checked) {
				offsetx = rightThumbRect.left;
			} else {
				offsetx = leftThumbRect.left;
			}
		}

		// Keeps the thumb's left edge between 0 and background width minus thumb width.
		if (offsetx < 0) {
			offsetx = 0;
		} else if (offsetx > onBitmap.getWidth() - thumb.getWidth()) {
			offsetx = onBitmap.getWidth() - thumb.getWidth();
		}

		canvas.drawBitmap(thumb, offsetx, 0, paint);

	}

	/**
	 * Takes effect on the next redraw; no listener call is made.
	 */
	public void setChecked(boolean flag) {
		this.checked = flag;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press outside the background returns false at once, so no drag starts and no
			// redraw is requested.
			if (event.getX() > onBitmap.getWidth() || event.getY() > onBitmap.getHeight()) {
				return false;
			}
			dragging = true;
			touchX = downX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			touchX = event.getX();
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		case MotionEvent.ACTION_UP:
			dragging = false;
			// Kept so the listener fires only when the state actually changes.
			boolean preChecked = checked;
			// A tap (a release within the touch slop of the press) toggles; after a drag the
			// release position decides the state: at or right of the middle means on.
			if (Math.abs(event.getX() - downX) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				checked = !checked;
			} else if (event.getX() >= (onBitmap.getWidth() / 2)) {
				checked = true;
			} else {
				checked = false;
			}
			if (listenerRegistered && preChecked != checked) {
				listener.onToggled(v.getId(), checked);
			}
			break;
		}
		// Every handled event redraws, so the thumb follows each move.
		invalidate();
		return true;
	}

	/**
	 * 设置开关状态切换的监听器
	 * 
	 * @param listener
	 *            开关状态改变时的回调
	 */
	public void setOnToggleListener(OnToggleListener listener) {
		// Passing null turns the callback off.
		listenerRegistered = listener != null;
		this.listener = listener;
	}

	/**
	 * 按背景图片的大小测量
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure specs are ignored; the view is exactly the on background's size.
		setMeasuredDimension(onBitmap.getWidth(), onBitmap.getHeight());
	}

	/**
	 * 开关状态切换时的回调
	 */
	public interface OnToggleListener {
		/**
		 * Receives the id of the touched view and the new checked value.
		 */
		void onToggled(int viewId, boolean state);
	}
}
