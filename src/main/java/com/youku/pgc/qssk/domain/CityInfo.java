/*
 * A plain bean with a city's id and name, whose setters accept any value, null included.
 */
package com.youku.pgc.qssk.domain;

/**
 * A city of the address picker.
 */
public class CityInfo {
	private String id;
	private String cityName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
}
