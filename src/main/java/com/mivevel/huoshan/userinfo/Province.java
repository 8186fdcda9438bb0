/*
 * Mutable id-and-name holder for a province, produced by ProvinceXmlParser.
 */
package com.mivevel.huoshan.userinfo;

public class Province {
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
