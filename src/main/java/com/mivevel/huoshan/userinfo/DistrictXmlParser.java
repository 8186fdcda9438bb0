/*
 * Walks the parser once and collects a District for every district start tag whose cid equals
 * cityId. The parser is always closed in finally. A missing or non-numeric attribute is logged and
 * ends the walk, returning the districts read so far.
 */
package com.mivevel.huoshan.userinfo;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取 res/xml/districts.xml 中属于某个城市的区县：&lt;district id="" name="" cid="城市id"/&gt;
 */
public class DistrictXmlParser {

	public static List<District> parseDistricts(XmlResourceParser parser, int cityId) {
		List<District> districts = new ArrayList<District>();
		try {
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// cid is parsed for each district tag, so one bad value stops parsing for every
				// city.
				if (event == XmlPullParser.START_TAG && parser.getName().equals("district")
						&& Integer.parseInt(parser.getAttributeValue(null, "cid")) == cityId) {
					District district = new District();
					district.setId(Integer.parseInt(parser.getAttributeValue(null, "id")));
					district.setName(parser.getAttributeValue(null, "name"));
					districts.add(district);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			parser.close();
		}
		return districts;
	}
}
