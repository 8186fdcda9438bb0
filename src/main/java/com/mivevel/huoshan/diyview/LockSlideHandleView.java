/*
 * Draws a horizontal slider: a white circle thumb rests at the view's horizontal centre, with an
 * ad-type icon at the left end, a fixed icon at the right end and optional money labels under
 * them. onTouchEvent copies the finger x into thumbX, sets mode (1 press, 2 move, 3 release) and
 * invalidates. onDraw recomputes the whole layout from the current size, clamps the thumb between
 * the two icon centres and, on release, sends what=2 (left end) or what=1 (right end) to the
 * handler given to setMainHandler. refreshAds loads the labels and the icon choice from the
 * "AdInfo" preferences.
 */
package com.mivevel.huoshan.diyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.mivevel.huoshan.R;

public class LockSlideHandleView extends View {

	/**
	 * 画笔样式和参数
	 */
	private Paint strokePaint;
	/**
	 * Filled white paint for the resting thumb; onDraw gives it the emboss filter in mode 0.
	 */
	private Paint glowPaint;
	/**
	 * White label text with a black drop shadow, used for the reward and price strings.
	 */
	private Paint textPaint;
	private Paint borderPaint;
	private Paint iconPaint;

	/**
	 * 画笔发光效果和文字阴影
	 */
	private EmbossMaskFilter embossFilter;
	/**
	 * Solid blur put on the ring only while the thumb is pinned at an icon centre; it is removed
	 * again as soon as the thumb is between the ends.
	 */
	private BlurMaskFilter blurFilter;

	/**
	 * 左右边的资源图标
	 */
	private Bitmap lockLeftIcon;
	/**
	 * Its width and height set the geometry of both ends (icon centres, centerY, label x), so the
	 * left bitmaps are placed as if they had its size.
	 */
	private Bitmap rightIcon;

	/**
	 * onDraw draws one of these four, or lockLeftIcon, at the left end, chosen by adsType.
	 */
	private Bitmap downloadIcon;
	private Bitmap wechatIcon;
	private Bitmap shareIcon;
	private Bitmap signIcon;
	/**
	 * 圆点移动轨迹
	 */
	private float leftIconX;
	/**
	 * Top edge shared by both icons: a twelfth of the view height, recomputed on every draw.
	 */
	private float topY;

	private float rightIconX;
	/**
	 * Left and right limits of the thumb during a drag, recomputed in every onDraw.
	 */
	private float leftIconCenterX;
	private float rightIconCenterX;

	private float leftLabelX;
	private float rightLabelX;

	/**
	 * Text baseline for both labels, set in onDraw.
	 */
	private float labelY;

	/**
	 * Vertical centre of the thumb, also used as the centre of the hit test in onTouchEvent.
	 */
	private float centerY;

	/**
	 * 圆点移动点
	 */
	float touchX;
	float touchY;
	/**
	 * Horizontal centre of the thumb: onTouchEvent writes the raw touch x here and onDraw
	 * overwrites it with the view centre or a clamped value.
	 */
	private float thumbX;
	private float spare;
	/**
	 * 圆点轨迹和半径
	 */
	private float strokeWidth = 18;
	/**
	 * width / 14, set in onDraw; onTouchEvent reads the value left by the most recent draw.
	 */
	private float circleRadius;
	private float activeStrokeWidth = 16;
	/**
	 * Set to an icon centre while the thumb is pinned at that end and to thumbX otherwise; on
	 * release onDraw compares it with the same centre value, so the exact float comparison matches
	 * only after a pin.
	 */
	float rightSnap;
	float leftSnap;
	private float pad;

	/**
	 * 文字内容
	 */
	private String rightReward = "";
	private String price = "";

	/**
	 * 文字大小
	 */
	private int textSize = 40;
	private int shadowStroke = 8;

	/**
	 * Left icon key: "1" download, "2" wechat, "3" share, "4" sign, "5" lockLeftIcon; any other
	 * value leaves the left end empty.
	 */
	private String adsType = "1";

	/**
	 * 各个状态
	 */
	boolean enabled = true;
	private boolean flag;
	/**
	 * 0:静止的样式 1:按下的动态 2:滑动的动态 3:松开的动态
	 */
	private int mode;
	/**
	 * Receives what=1 for a completed right swipe and what=2 for a left swipe.
	 */
	private Handler mainHandler = null;
	/**
	 * The "AdInfo" preferences, opened in initPaints and read by refreshAds.
	 */
	private SharedPreferences prefs;
	private Context context;

	/**
	 * 收到消息时重绘
	 */
	public Handler uiHandler = new Handler() {
		// 重写消息处理函数
		@Override
		public void handleMessage(Message msg) {
			// Any message, whatever its what, only triggers a redraw on the thread whose looper
			// the handler was created on.
			super.handleMessage(msg);

			invalidate();
		}
	};

	/**
	 * Each constructor stores the context before calling initPaints, because initPaints opens the
	 * preferences through it.
	 */
	public LockSlideHandleView(Context context) {
		super(context);
		this.context = context;
		initPaints();
	}

	public LockSlideHandleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaints();
	}

	public LockSlideHandleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initPaints();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Example for a 1080-wide view and a 120-pixel right icon: leftIconX 108, rightIconX 1080
		// - 120 - 108 = 852, icon centres 168 and 912, thumb radius 1080 / 14 = 77 after integer
		// division.
		leftIconX = getWidth() / 10;
		rightIconX = getWidth() - rightIcon.getWidth() - getWidth() / 10;

		topY = getHeight() / 12;

		centerY = topY + rightIcon.getHeight() / 2;

		// The thumb is clamped between the centres of the two icons.
		leftIconCenterX = leftIconX + rightIcon.getWidth() / 2;
		rightIconCenterX = rightIconX + rightIcon.getWidth() / 2;

		circleRadius = getWidth() / 14;

		// Resting: an embossed filled disc 15 pixels larger than the radius, always at the centre.
		if (mode == 0) {
			glowPaint.setMaskFilter(embossFilter);
			thumbX = getWidth() / 2;
			canvas.drawCircle(thumbX, centerY, circleRadius + 15, glowPaint);

		} else if (mode == 1) {
			// Pressed: the thumb stays centred but is drawn as a thinner outline ring.
			strokePaint.setStrokeWidth(activeStrokeWidth);
			thumbX = getWidth() / 2;
			canvas.drawCircle(thumbX, centerY, circleRadius, strokePaint);
		} else if (mode == 2) {
			// Dragging with centres 168 and 912: a touch at x=100 pins the thumb at 168 and sets
			// leftSnap to 168; x=500 draws it at 500 and sets both snaps to 500, so dragging back
			// off an end cancels that end.
			if (thumbX <= leftIconCenterX) {
				strokePaint.setMaskFilter(blurFilter);
				thumbX = leftIconCenterX;
				leftSnap = leftIconCenterX;
			} else if (thumbX >= rightIconCenterX) {
				strokePaint.setMaskFilter(blurFilter);
				thumbX = rightIconCenterX;
				rightSnap = rightIconCenterX;
			} else {
				strokePaint.setMaskFilter(null);
				leftSnap = thumbX;
				rightSnap = thumbX;
			}

			strokePaint.setStrokeWidth(activeStrokeWidth);
			canvas.drawCircle(thumbX, centerY, circleRadius, strokePaint);
		} else if (mode == 3) {
			// Mode returns to 0 first so the next redraw shows the resting disc; the left snap is
			// tested before the right, and if neither end was reached the disc is drawn at the
			// centre right away.
			mode = 0;
			if (leftSnap == leftIconCenterX) {
				notifyLeftSwipe();
			} else if (rightSnap == rightIconCenterX) {
				notifyRightSwipe();
			} else {
				thumbX = getWidth() / 2;
				canvas.drawCircle(thumbX, centerY, circleRadius + 15, glowPaint);
			}
		}

		// The left icon is drawn after the thumb, so it paints over the ring when the thumb is
		// pinned at its centre.
		if (adsType.equals("1")) {
			canvas.drawBitmap(downloadIcon, leftIconX, topY, iconPaint);
		} else if (adsType.equals("2")) {
			canvas.drawBitmap(wechatIcon, leftIconX, topY, iconPaint);
		} else if (adsType.equals("3")) {
			canvas.drawBitmap(shareIcon, leftIconX, topY, iconPaint);
		} else if (adsType.equals("4")) {
			canvas.drawBitmap(signIcon, leftIconX, topY, iconPaint);
		} else if (adsType.equals("5")) {
			canvas.drawBitmap(lockLeftIcon, leftIconX, topY, iconPaint);
		}

		canvas.drawBitmap(rightIcon, rightIconX, topY, iconPaint);

		// Each label starts one textSize left of its icon centre and is drawn 15 pixels further
		// left; with the numbers above, the right label begins at 912 - 40 - 15 = 857.
		leftLabelX = leftIconX + rightIcon.getWidth() / 2 - textSize;
		rightLabelX = rightIconX + rightIcon.getWidth() / 2 - textSize;

		// The baseline sits below the thumb: topY + radius + half of lockLeftIcon's height + 40
		// pixels.
		labelY = topY + circleRadius + lockLeftIcon.getHeight() / 2 + 40;

		// A label is shown only when its stored value is neither empty nor "0", and it is prefixed
		// with a currency sign.
		if (!rightReward.equals("") && !rightReward.equals("0") && rightReward != null) {
			canvas.drawText("￥" + rightReward, rightLabelX - 15, labelY, textPaint);
		}
		if (!price.equals("") && price != null && !price.equals("0")) {
			canvas.drawText("￥" + price, leftLabelX - 15, labelY, textPaint);
		}
		pad = getHeight() / 6;

	}

	/**
	 * Builds every paint and filter and decodes all six bitmaps once per view; onDraw and
	 * onMeasure read these bitmaps without checks.
	 */
	private void initPaints() {
		// circle stroke paint
		strokePaint = new Paint();
		strokePaint.setColor(Color.WHITE);
		strokePaint.setAntiAlias(true);
		strokePaint.setStrokeWidth(0);
		strokePaint.setStyle(Paint.Style.STROKE);
		// The 18-pixel width also feeds the hit radius in onTouchEvent; once pressed or dragged
		// the ring is drawn at activeStrokeWidth instead.
		strokePaint.setStrokeWidth(strokeWidth);

		blurFilter = new BlurMaskFilter(10, BlurMaskFilter.Blur.SOLID);

		// circle "highlighted" glow
		glowPaint = new Paint();
		glowPaint.setColor(Color.WHITE);
		glowPaint.setAntiAlias(true);
		glowPaint.setStrokeWidth(10);

		// border paint
		borderPaint = new Paint();
		borderPaint.setColor(Color.parseColor("#464746"));
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);

		// the filter to use when "highlighted" glow
		float direction[] = new float[] { 2, 2, 2 };
		float ambient = 0.3f;
		float specular = 6;
		float blurRadius = 10;
		// Emboss for the resting disc: light from direction (2, 2, 2), ambient 0.3, specular 6,
		// blur radius 10.
		embossFilter = new EmbossMaskFilter(direction, ambient, specular, blurRadius);

		// Text highlight
		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
		textPaint.setStrokeWidth(shadowStroke);
		textPaint.setTextSize(textSize);
		// Shadow with radius 3 offset 2 pixels right and down, in black.
		textPaint.setShadowLayer(3, 2, 2, Color.BLACK);

		// bitmap stroke paint
		iconPaint = new Paint();
		iconPaint.setColor(Color.WHITE);
		iconPaint.setStrokeWidth(0);
		iconPaint.setAntiAlias(true);

		lockLeftIcon = BitmapFactory.decodeResource(getResources(), R.drawable.lock_left_icon);
		downloadIcon = BitmapFactory.decodeResource(getResources(), R.drawable.lock_left_download_icon);
		shareIcon = BitmapFactory.decodeResource(getResources(), R.drawable.lock_left_share_icon_normal);
		rightIcon = BitmapFactory.decodeResource(getResources(), R.drawable.lock_right_icon);
		signIcon = BitmapFactory.decodeResource(getResources(), R.drawable.lock_left_sign);

		wechatIcon = BitmapFactory.decodeResource(getResources(), R.drawable.lock_left_wechat);

		// Private preferences file shared with whatever writes the ad info; refreshAds is the only
		// reader here.
		prefs = context.getSharedPreferences("AdInfo", Context.MODE_PRIVATE);

	}

	/**
	 * Missing keys give empty labels and the download icon ("1"); values take effect on the redraw
	 * requested below.
	 */
	public void refreshAds() {
		price = prefs.getString("Price", "");
		adsType = prefs.getString("AdsType", "1");
		rightReward = prefs.getString("RightSwipReward", "");
		// 必须是在UI线程中才能使用
		invalidate();
	}

	/**
	 * 在圆点上按下后生效：按下为状态1，滑动为状态2，松开为状态3
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event moves thumbX to the touch x, cut to whole pixels, before the hit test, so
		// mode 2 in onDraw clamps from the finger position.
		thumbX = (int) event.getX();
		touchY = (int) event.getY();
		touchX = thumbX;

		// With radius 77 the hit circle has radius 18 + 77 = 95 around (width / 2, centerY), both
		// taken from the last draw.
		int hitRadius = (int) (strokeWidth + circleRadius);
		float distance = (float) Math.sqrt(Math.abs(touchX - getWidth() / 2) * Math.abs(touchX - getWidth() / 2)
				+ Math.abs(touchY - centerY) * Math.abs(touchY - centerY));

		// Only a touch inside the circle captures the gesture; after that, moves outside it still
		// drive the thumb until ACTION_UP.
		if (enabled && (hitRadius > distance)) {
			enabled = false;
		}

		if (!enabled) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A new gesture starts with no snap, so a tap does not repeat the last swipe.
				leftSnap = 0;
				rightSnap = 0;
				mode = 1;
				Log.v("test", "ACTION_DOWN");
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				mode = 2;
				Log.v("test", "ACTION_MOVE");
				invalidate();
				break;
			// Release re-arms the hit test and leaves the left/right decision to the mode 3 branch
			// of the next onDraw.
			case MotionEvent.ACTION_UP:
				enabled = true;
				mode = 3;
				Log.v("test", "ACTION_UP");
				invalidate();
				break;
			}
		}
		// Always consumes the event, so the view keeps getting the moves and the up of any gesture
		// that starts on it, even one outside the thumb.
		return true;
	}

	/**
	 * Called from onDraw's release branch; what=1 marks the right end, and notifyLeftSwipe below
	 * sends what=2.
	 */
	public void notifyRightSwipe() {
		mainHandler.obtainMessage(1).sendToTarget();
	}

	public void notifyLeftSwipe() {
		mainHandler.obtainMessage(2).sendToTarget();
	}

	/**
	 * Needs to be called before a drag can end at an icon, since both notify methods send through
	 * this handler.
	 */
	public void setMainHandler(Handler handler) {
		this.mainHandler = handler;
	}

	/**
	 * Takes the full width offered but a fixed height: 40 + 60 + 8 + lockLeftIcon's height, e.g.
	 * 228 pixels for a 120-pixel icon.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = textSize + 60 + shadowStroke + lockLeftIcon.getHeight();
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, height);
	}
}
