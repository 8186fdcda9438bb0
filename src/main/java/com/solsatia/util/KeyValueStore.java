/*
 * Wraps SharedPreferences so that each table name maps to its own private preferences file, with
 * static typed getters and setters.
 */
package com.solsatia.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Static key-value store: one SharedPreferences file per table. init(Context) before use. */
public class KeyValueStore
{
	/**
	 * Application context set by init. Every access goes through it, so calling any getter or
	 * setter before init throws a NullPointerException.
	 */
	private static Context context;

	public static void init(Context ctx)
	{
		context = ctx.getApplicationContext();
	}

	private static SharedPreferences table(String table)
	{
		return context.getSharedPreferences(table, Context.MODE_PRIVATE);
	}

	protected static int getInt(String key, String table, int defValue)
	{
		return table(table).getInt(key, defValue);
	}

	protected static void setInt(String key, String table, int value)
	{
		// commit writes synchronously, so the value is on disk when the setter returns; setString
		// and remove behave the same way.
		table(table).edit().putInt(key, value).commit();
	}

	protected static String getString(String key, String table, String defValue)
	{
		return table(table).getString(key, defValue);
	}

	protected static void setString(String key, String table, String value)
	{
		table(table).edit().putString(key, value).commit();
	}

	protected static void remove(String key, String table)
	{
		table(table).edit().remove(key).commit();
	}
}
