/*
 * Walks the parser once and collects a Province for every province start tag, in document order.
 * The parser is closed in finally. A missing or non-numeric id is logged, and the provinces read
 * before it are returned.
 */
package com.mivevel.huoshan.userinfo;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取 res/xml/provinces.xml：&lt;province id="" name=""/&gt;
 */
public class ProvinceXmlParser {

	public static List<Province> parseProvinces(XmlResourceParser parser) {
		List<Province> provinces = new ArrayList<Province>();
		try {
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && parser.getName().equals("province")) {
					Province province = new Province();
					province.setId(Integer.parseInt(parser.getAttributeValue(null, "id")));
					province.setName(parser.getAttributeValue(null, "name"));
					provinces.add(province);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			parser.close();
		}
		return provinces;
	}
}
