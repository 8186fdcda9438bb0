/*
 * Converts between screen units and reads screen, device and network facts. encodeUrl escapes a
 * URL's non-printable and non-ASCII characters while leaving its reserved characters alone.
 */
package com.sydedor.AdPublisher.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;

/**
 * 屏幕尺寸换算、设备与网络信息
 */
public class DisplayUtils
{
	public static int getScreenWidth(Resources res)
	{
		return res.getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Resources res)
	{
		return res.getDisplayMetrics().heightPixels;
	}

	public static float dpToPx(float dp, Resources res)
	{
		// Multiplies by the display density: 16 dp at density 2.0 gives 32 px. pxToDp divides by
		// the same density, and spToPx also applies the user's font scale.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
	}

	public static float pxToDp(float px, Resources res)
	{
		return px / res.getDisplayMetrics().density;
	}

	public static float spToPx(float sp, Resources res)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, res.getDisplayMetrics());
	}

	public static boolean isLargeScreen(Context context)
	{
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// The masked bits hold an ordered size class, so this is true for large and extra-large
		// screens.
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 设备广告标识：ANDROID_ID，取不到时随机生成
	 */
	public static String getAdId(Context context)
	{
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The fallback is a new random 32-character hex string on every call; nothing here stores
		// it.
		return TextUtils.isEmpty(id) ? UUID.randomUUID().toString().replace("-", "") : id;
	}

	/**
	 * 地址中的非ASCII字符按UTF-8转义，其余原样保留
	 */
	public static String encodeUrl(String url)
	{
		StringBuilder sb = new StringBuilder();
		// Steps by code point, so a surrogate pair is escaped as one character.
		for (int i = 0; i < url.length(); i += Character.charCount(url.codePointAt(i)))
		{
			int c = url.codePointAt(i);
			// Printable ASCII from 0x21 to 0x7E is kept, so '?', '&' and '=' survive. Spaces,
			// control characters and all other characters are encoded as UTF-8 bytes: é becomes
			// %C3%A9 and a space becomes a plus sign.
			if (c > 0x20 && c < 0x7f)
			{
				sb.append((char) c);
				continue;
			}
			try
			{
				sb.append(URLEncoder.encode(new String(Character.toChars(c)), "UTF-8"));
			}
			catch (UnsupportedEncodingException e)
			{
				// Every Java runtime must support UTF-8, so this line is not expected to run.
				throw new IllegalStateException(e);
			}
		}
		return sb.toString();
	}
}
