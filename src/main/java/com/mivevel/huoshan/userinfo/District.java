/*
 * Mutable id-and-name holder for a district, produced by DistrictXmlParser.
 */
package com.mivevel.huoshan.userinfo;

public class District {
	int id;
	String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
