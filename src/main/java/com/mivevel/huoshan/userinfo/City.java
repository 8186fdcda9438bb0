/*
 * Mutable holder for a city's id, its province's id and its name, filled by CityXmlParser.
 */
package com.mivevel.huoshan.userinfo;

public class City {

	int id;

	int provinceId;

	String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
