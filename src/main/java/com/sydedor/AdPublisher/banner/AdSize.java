package com.sydedor.AdPublisher.banner;

import android.content.Context;
import android.view.ViewGroup.LayoutParams;

import com.sydedor.AdPublisher.utils.DisplayUtils;

/**
 * 手机广告展示条尺寸
 */
public class AdSize
{
	/** 预定义尺寸：50像素高的广告条 */
	public final static int SIZE_H_SMALL = 50;

	/** 预定义尺寸：60像素高的广告条 */
	public final static int SIZE_H_MIDDLE = 60;

	/** 预定义尺寸：90像素高的广告条 */
	public final static int SIZE_H_LARGE = 90;

	/** 预定义尺寸：适应屏幕 */
	public static final AdSize SIZE_FIT_SCREEN = new AdSize(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	/** 预定义尺寸：50像素高的广告条 */
	public static final AdSize SIZE_H_50 = new AdSize(LayoutParams.MATCH_PARENT, SIZE_H_SMALL);

	/** 预定义尺寸：60像素高的广告条 */
	public static final AdSize SIZE_H_60 = new AdSize(LayoutParams.MATCH_PARENT, SIZE_H_MIDDLE);

	/** 预定义尺寸：90像素高的广告条 */
	public static final AdSize SIZE_H_90 = new AdSize(LayoutParams.MATCH_PARENT, SIZE_H_LARGE);

	private int width = 100;
	private int height = 20;

	/**
	 * 构造方法
	 * 
	 * @param width
	 *            指定宽 <br/>
	 * @param height
	 *            指定高 <br/>
	 */
	public AdSize(int width, int height)
	{
		if (width < 0 || width >= 100)
		{
			this.width = width;
		}

		if (height < 0 || height >= 20)
		{
			this.height = height;
		}
	}

	/**
	 * 获取横向尺寸数值，像素无关
	 * @return 返回横向尺寸
	 */
	public int getWidth()
	{
		return width;
	}
	
	/**
	 * 获取横向尺寸数值
	 * @param context
	 * @return
	 */
	public int getPixelWidth(Context context)
	{
		if (width <= 0)
		{
			return DisplayUtils.getScreenWidth(context.getResources());
		}
		
		return (int)DisplayUtils.dpToPx(width, context.getResources());
	}

	/**
	 * 获取竖向尺寸数值
	 * @return 返回竖向尺寸
	 */
	public int getHeight()
	{
		return height;
	}
	
	/**
	 * 获取竖向尺寸数值
	 * @param context
	 * @return
	 */
	public int getPixelHeight(Context context)
	{
		if (this.isFitScreen())
		{
			// 大屏幕使用60高度，否则使用50
			if (!DisplayUtils.isLargeScreen(context))
			{
				return (int)DisplayUtils.dpToPx(SIZE_H_50.getHeight(), context.getResources());
			}
			else
			{
				return (int)DisplayUtils.dpToPx(SIZE_H_60.getHeight(), context.getResources());
			}
		}
		
		if (height < 0)
		{
			return DisplayUtils.getScreenHeight(context.getResources());
		}
		
		return (int)DisplayUtils.dpToPx(height, context.getResources());
	}
	
	public boolean isFitScreen()
	{
		if (height == LayoutParams.WRAP_CONTENT && width == LayoutParams.WRAP_CONTENT)
		{
			return true;
		}
		
		return false;
	}
}
