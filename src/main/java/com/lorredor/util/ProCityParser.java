/*
 * Builds the province list while a SAX parser walks the XML: a province start tag appends a new
 * ProvinceModel and makes it current, each city tag adds a CityModel to the current province, and
 * the province end tag clears it.
 */
package com.lorredor.util;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析 province_data.xml：
 * &lt;root&gt;&lt;province name="..."&gt;&lt;city name="..."/&gt;...&lt;/province&gt;...&lt;/root&gt;
 */
public class ProCityParser extends DefaultHandler {
	private List<ProvinceModel> dataList = new ArrayList<ProvinceModel>();
	private ProvinceModel currentProvince;

	public List<ProvinceModel> getDataList() {
		return dataList;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// A city tag outside any province finds currentProvince null and is dropped; a missing
		// name attribute gives a null name.
		if (qName.equals("province")) {
			currentProvince = new ProvinceModel(attributes.getValue("name"));
			dataList.add(currentProvince);
		} else if (qName.equals("city") && currentProvince != null) {
			currentProvince.getCityList().add(new CityModel(attributes.getValue("name")));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (qName.equals("province")) {
			currentProvince = null;
		}
	}
}
