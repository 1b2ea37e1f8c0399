package com.youku.pgc.qssk.domain;

/**
 * A district of the address picker; cityId names the CityInfo it belongs to.
 */
public class ProviceInfo {
	private String id;
	private String cityId;
	private String proName;

	public void setId(String id) {
		this.id = id;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public void setProName(String proName) {
		this.proName = proName;
	}
}
