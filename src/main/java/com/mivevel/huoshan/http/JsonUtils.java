/*
 * Builds JSON text and objects from parallel key and value arrays or lists, parses a JSON array of
 * strings, and reads the server's reply envelope. parseResponse looks at "Code": on "200" it
 * returns "Param", on the listed error codes it shows a toast and may move the user to
 * registration or login, and in every other case it returns an empty string.
 */
package com.mivevel.huoshan.http;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Log;
import android.widget.Toast;

import com.mivevel.huoshan.diyview.ToastUtils;
import com.mivevel.huoshan.login.LoginActivity;
import com.mivevel.huoshan.login.RegisterActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {

	/**
	 * keys and values are read by the same index, so values must be at least as long as keys; a
	 * shorter values array throws inside the try and the method returns null. A repeated key keeps
	 * its last value.
	 */
	public static JSONObject toJsonObject(final String[] keys,
			final String[] values) {

		JSONObject jsonObject = new JSONObject(); // JSON的大括号封装起来

		try {

			for (int i = 0; i < keys.length; i++) {

				jsonObject.put(keys[i], values[i]);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return jsonObject;
	}

	/**
	 * Entries keep their order, so {"a", "b"} becomes ["a","b"].
	 */
	public static String toJsonArray(final String[] values) {

		JSONArray array = new JSONArray();// JSON的中括号封装起来
		
		for (int i = 0; i < values.length; i++) {

			array.put(values[i]);
		}

		return array.toString();
	}
	public static String packageNamesToJson(final List<PackageInfo> list) {

		JSONArray array = new JSONArray();// JSON的中括号封装起来

		for (int i = 0; i < list.size(); i++) {

			// Only each entry's package name goes into the array.
			array.put(list.get(i).applicationInfo.packageName);
		}

		return array.toString();
	}
	
	
	/**
	 * Same pairing and null-on-failure rule as toJsonObjects, but logs and returns the JSON text
	 * instead of the object.
	 */
	public static String toLogJson(final String[] key , final Object[] value){
		
		JSONObject jsonObject = new JSONObject(); // JSON的大括号封装起来

		try {

			for (int i = 0; i < key.length; i++) {

				jsonObject.put(key[i], value[i]);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		Log.i("上传参数》》》》》》》》》》", jsonObject.toString());
		return jsonObject.toString();
	}
	
	
	

	public static JSONObject toJsonObjects(final String[] key,
			final Object[] value) {

		JSONObject jsonObject = new JSONObject(); // JSON的大括号封装起来

		try {

			for (int i = 0; i < key.length; i++) {

				jsonObject.put(key[i], value[i]);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return jsonObject;
	}
	
	

	public static List<String> parseJsonArray(String jsonData) {

		List<String> receiveValues = new ArrayList<String>();

		try {

			JSONArray jsonArray = new JSONArray(jsonData);

			for (int i = 0; i < jsonArray.length(); i++) {

				// A non-string element throws ClassCastException, which is caught, so the list
				// keeps only the elements read before it.
				receiveValues.add((String) jsonArray.get(i));

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return receiveValues;
	}

	public static String parseResponse(final Activity context,
			String responseData) {

		// Stays empty for every code except "200" and the 401 case below, so callers get an empty
		// string for errors and for replies that fail to parse.
		String msg = "";

		try {

			JSONObject jsonObject = new JSONObject(responseData);

			String code = jsonObject.getString("Code");

			// optString gives an empty string when "FUNC" is absent, so the comparisons below
			// never meet null.
			String func = jsonObject.optString("FUNC");

			if (code.equals("200")) {

				msg = jsonObject.getString("Param");

			} else if (code.equals("300")) {

				ToastUtils.showToast(context, "数据无修改，请确认。",
						Toast.LENGTH_LONG);

			} else if (code.equals("400")) {

				ToastUtils.showToast(context, "参数错误", Toast.LENGTH_LONG);

			} else if (code.equals("401")) {

				// For these two FUNC values a 401 still returns Param, and the toast below is
				// shown as well.
				if (func.equals("101001") || func.equals("101002")) {
					msg = jsonObject.getString("Param");
				}
				
				ToastUtils.showToast(context, "版本过低", Toast.LENGTH_LONG);

			} else if (code.equals("402")) {

				ToastUtils.showToast(context, "IP超出数量限制", Toast.LENGTH_LONG);

			} else if (code.equals("403")) {

				ToastUtils.showToast(context, "IMSI注册手机数超出限制", Toast.LENGTH_LONG);
			} else if (code.equals("404")) {

				ToastUtils.showToast(context, "手机禁止使用", Toast.LENGTH_LONG);

			} else if (code.equals("405")) {

				ToastUtils.showToast(context, "密码错误", Toast.LENGTH_LONG);

			} else if (code.equals("406")) {

				ToastUtils.showToast(context, "手机未注册", Toast.LENGTH_LONG);

			} else if (code.equals("407")) {

				ToastUtils.showToast(context, "广告已停止投放", Toast.LENGTH_LONG);

			} else if (code.equals("408")) {

				ToastUtils.showToast(context, "广告未下载", Toast.LENGTH_LONG);

			} else if (code.equals("409")) {

				ToastUtils.showToast(context, "安装数量已满", Toast.LENGTH_LONG);

			} else if (code.equals("410")) {

				ToastUtils.showToast(context, "登签到数量已满", Toast.LENGTH_LONG);

			} else if (code.equals("411")) {

				ToastUtils.showToast(context, "您的帐号异常，重新登录。", Toast.LENGTH_LONG);

			} else if (code.equals("412")) {

				ToastUtils.showToast(context, "您还没有注册，请先注册", Toast.LENGTH_LONG);

				// Finishing this activity after starting registration means going back does not
				// return to it; the 413 branch does the same for login.
				context.startActivity(new Intent(context, RegisterActivity.class));
				context.finish();
			} else if (code.equals("413")) {

				ToastUtils.showToast(context, "你已经注册过了，可以直接登录。", Toast.LENGTH_LONG);

				context.startActivity(new Intent(context, LoginActivity.class));
				context.finish();

			}

		} catch (Exception e) {

		}

		return msg;
	}

}
