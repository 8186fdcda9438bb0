/*
 * Returns its argument unchanged, null included.
 */
package com.sydedor.AdPublisher;

/**
 * 本包把自己的字符串藏了起来，调用处都传 ""：这里不解码，原样返回所给的值。
 */
public class StringResolver
{
	public static String decode(String text)
	{
		return text;
	}
}
