package com.sydedor.AdPublisher.b;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

/**
 * @ClassName: FlipperView
 * @Description: 轮播广告触屏控制
 */
public class FlipperView extends ViewFlipper implements SwipeGestureListener.SwipeListener
{
    /**
     * 触屏监听器
     */
    private GestureDetector gestureDetector = null;

    /**
     * 事件监听器
     */
    private FlipperSource listener = null;

    /**
     * 构造函数
     */
    public FlipperView(Context context)
    {
        super(context);
    }

    @Override
    public void onSwipeLeft()
    {
        if(listener!=null)
        {
            int count = this.getChildCount();
            if(count == 2)
            {
                this.removeViewAt(1);
            }
            View nextView = listener.getNextView();
            
            this.addView(nextView, 0);
            if(count!=0)
            {
                Animation rInAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f);
                rInAnim.setDuration(200);
                Animation rOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f);
                rOutAnim.setDuration(200);
                this.setInAnimation(rInAnim);
                this.setOutAnimation(rOutAnim);
                this.setDisplayedChild(0);
            }
            
        }

    }

    @Override
    public void onSwipeRight()
    {
        if(listener!=null)
        {
            int count = this.getChildCount();
            if(count == 2)
            {
                this.removeViewAt(1);
            }
            View previousView = listener.getPreviousView();
            
            this.addView(previousView, 0);
            if(count!=0)
            {
                Animation lInAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f);
                lInAnim.setDuration(200);
                Animation lOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f);
                lOutAnim.setDuration(200);
                this.setInAnimation(lInAnim);
                this.setOutAnimation(lOutAnim);
                this.setDisplayedChild(0);
            }
            
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (gestureDetector != null)
        {
            return gestureDetector.onTouchEvent(ev);
        }
        else
        {
            return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * 设置轮播事件监听
     */
    public void setOnViewFlipperListener(FlipperSource listener)
    {
        this.listener = listener;

        // 支持动画效果
        SwipeGestureListener swipeListener = new SwipeGestureListener();
        swipeListener.setListener(this);

        gestureDetector = new GestureDetector(swipeListener);
    }

    /**
     * @ClassName: FlipperSource
     * @Description: 轮播控制事件
     */
    public interface FlipperSource
    {
        /**
         * 向左滑
         * 
         * @return
         */
        View getNextView();

        /**
         * 向右滑
         * 
         * @return
         */
        View getPreviousView();
    }
}
