package com.mivevel.huoshan.diyview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片刮开特效的view
 */
public class ScratchView extends View {

    /**
     * 笔触实现画笔
     */
    private Paint paint;
    /**
     * 笔触路径
     */
    private Path path;
    /**
     * 上一个触摸点的坐标
     */
    private float lastX;
    private float lastY;
    /**
     * 背景图片
     */
    private List<Bitmap> bitmaps = new ArrayList<>();
    private int offset = 0;
    /**
     * 当前的绘画状态
     */
    private int state = 0;
    private int gestureState;
    private Bitmap cachedBitmap = null;

    public ScratchView(Context context) {
        super(context);
        initPaint();
    }

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ScratchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // State 0 means untouched, 1 pressed, 2 moving and 3 released. State 3 matches no branch
        // in onDraw, so after release only the default view drawing runs and what lies under the
        // card shows.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                beginStroke(x, y);
                state = 1;
                break;
            case MotionEvent.ACTION_MOVE:
                extendStroke(x, y);
                state = 2;
                break;
            case MotionEvent.ACTION_UP:
                state = 3;
                break;
            default:
                break;
        }

        invalidate();
        // Returning true claims the gesture, so the MOVE and UP events of the same touch keep
        // arriving here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state == 0) {
            // Requires at least one bitmap from addBitmaps before the first draw; only the first
            // bitmap is drawn, stretched to fill the whole view.
            canvas.drawBitmap(bitmaps.get(0), null, new RectF(0, 0, getWidth(), getHeight()), paint);
        } else if (state == 1) {
            canvas.drawBitmap(bitmaps.get(0), null, new RectF(0, 0, getWidth(), getHeight()), paint);
            canvas.drawPath(path, paint);
        } else if (state == 2) {
            canvas.drawBitmap(bitmaps.get(0), null, new RectF(0, 0, getWidth(), getHeight()), paint);
            canvas.drawPath(path, paint);
        }
        super.onDraw(canvas);
    }

    /**
     * 开始绘画路径
     *
     * @param x
     * @param y
     */
    private void beginStroke(float x, float y) {
        path.reset();
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    /**
     * 延续绘画路径
     *
     * @param x
     * @param y
     */
    private void extendStroke(float x, float y) {
        // The last touch point is the control point and the new touch point the end point.
        path.quadTo(lastX, lastY, x, y);
        lastX = x;
        lastY = y;
    }

    private void clearState() {}

    /**
     * 触摸路径画笔
     */
    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(0.0f);
        paint.setAntiAlias(true);
        path = new Path();
    }

    /**
     * 添加背景图片
     */
    public void addBitmaps(List<Bitmap> bitmaps) {
        // Bitmaps are appended, so earlier ones stay at the front and keep being the one drawn.
        this.bitmaps.addAll(bitmaps);
        invalidate();
    }
}
