package com.sydedor.AdPublisher.b;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.sydedor.AdPublisher.utils.DisplayUtils;

/**
 * @ClassName: TextProgressBar
 * @Description: 内置文本进度条
 */
public class TextProgressBar extends ProgressBar
{
    /** 文本画笔 */
    private Paint paint;

    /** 显示的文本 */
    private String text;

    /** 文本边界 */
    private Rect textBounds = new Rect();

    /**
     * 构造函数
     */
    public TextProgressBar(Context context)
    {
        super(context);

        initPaint();
    }

    /**
     * 初始化文本画笔
     */
    private void initPaint()
    {
        paint = new TextPaint();
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(DisplayUtils.spToPx(12, getResources()));
    }

    /**
     * 设置显示的文本
     * 
     * @param progress
     */
    private void setText(int progress)
    {
        text = String.valueOf(progress * 100 / getMax()) + "%";
    }

    /**
     * 进度绘制
     */
    @Override
    protected synchronized void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (!TextUtils.isEmpty(text))
        {
            paint.getTextBounds(text, 0, text.length(), textBounds);
            float x = getWidth() / 2f;
            float y = (getHeight() + textBounds.height()) / 2f;
            canvas.drawText(text, x, y, paint);
        }
    }

    /**
     * 进度更新
     */
    @Override
    public synchronized void setProgress(int progress)
    {
        setText(progress);
        super.setProgress(progress);
    }
}
