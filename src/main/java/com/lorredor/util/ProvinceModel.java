/*
 * Holds one province's name, a selected flag read by ProvinceAdapter, and its own city list;
 * getCityList returns that live list, which ProCityParser appends to.
 */
package com.lorredor.util;

import java.util.ArrayList;
import java.util.List;

public class ProvinceModel {
	private String name;
	private boolean selected;
	private List<CityModel> cityList = new ArrayList<CityModel>();

	public ProvinceModel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public List<CityModel> getCityList() {
		return cityList;
	}
}
