package com.sydedor.AdPublisher.b;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * @ClassName: SwipeGestureListener
 * @Description: 默认swipe事件监听器
 */
public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener
{
    /**
     * 滑动事件监听器
     */
    private SwipeListener listener;

    /**
     * 设置swipe监听
     * 
     * @param listener
     */
    public void setListener(SwipeListener listener)
    {
        this.listener = listener;
    }

    @Override
    public final boolean onFling(MotionEvent eStart, MotionEvent eEnd, float velocityX, float velocityY)
    {
        if (listener == null)
        {
            return super.onFling(eStart, eEnd, velocityX, velocityY);
        }

        final float xBeginning = eStart.getX();
        final float xEnding = eEnd.getX();
        final float yBeginning = eStart.getY();
        final float yEnding = eEnd.getY();
        boolean result = false;

        if (Math.abs(xBeginning - xEnding) > 100 && Math.abs(velocityX) > 100)
        {
            if (Math.abs(xBeginning - xEnding) >= Math.abs(yBeginning - yEnding))
            {
                if (xBeginning > xEnding)
                {
                    this.listener.onSwipeLeft();
                }
                else
                {
                    this.listener.onSwipeRight();
                }
            }
            result = true;
        }

        return result;

    }

    /**
     * @ClassName: SwipeListener
     * @Description: 滑动事件监听器
     */
    public interface SwipeListener
    {
        /**
         * 左滑动
         */
        void onSwipeLeft();

        /**
         * 右滑动
         */
        void onSwipeRight();
    }
}
