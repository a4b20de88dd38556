/*
 * Holds one city's name and a mutable selected flag, which starts false.
 */
package com.lorredor.util;

public class CityModel {
	private String name;
	private boolean selected;

	public CityModel(String name) {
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
}
