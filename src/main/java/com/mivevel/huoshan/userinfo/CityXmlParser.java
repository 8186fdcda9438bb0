/*
 * Walks the parser once and collects a City for every city start tag whose pid equals provinceId.
 * The parser is closed in finally, so it cannot be reused. On any error, such as a missing or
 * non-numeric attribute, the exception is logged and the cities read so far are returned.
 */
package com.mivevel.huoshan.userinfo;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取 res/xml/cities.xml 中属于某个省的城市：&lt;city id="" name="" pid="省id"/&gt;
 */
public class CityXmlParser {

	public static List<City> parseCities(XmlResourceParser parser, int provinceId) {
		List<City> cities = new ArrayList<City>();
		try {
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// pid is parsed for every city tag, so one tag without a numeric pid ends the
				// whole walk.
				if (event == XmlPullParser.START_TAG && parser.getName().equals("city")
						&& Integer.parseInt(parser.getAttributeValue(null, "pid")) == provinceId) {
					City city = new City();
					city.setId(Integer.parseInt(parser.getAttributeValue(null, "id")));
					city.setProvinceId(provinceId);
					city.setName(parser.getAttributeValue(null, "name"));
					cities.add(city);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			parser.close();
		}
		return cities;
	}
}
