/*
 * Loads the province list once, in the constructor, by parsing the asset province_data.xml with a
 * SAX parser and the ProCityParser handler. Lookups are then answered from that list in memory.
 */
package com.lorredor.util;

import android.app.Activity;
import android.content.res.AssetManager;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class ProCityUtil {
    private Activity mActivity;
    
    private List<ProvinceModel> provinceList;
    
    public ProCityUtil(Activity activity) {
        mActivity = activity;
        initProvinceDatas();
    }
    
    public List<ProvinceModel> getProvinces() {
        return provinceList;
    }
    
    public ProvinceModel getProvince(String province) {
        // If parsing failed, the list stays null and every lookup returns null; otherwise this is
        // a linear, case-sensitive scan that returns the first exact name match.
        if (provinceList != null) {
            for(ProvinceModel provinceModel : provinceList) {
                if (provinceModel.getName().equals(province)) {
                    return provinceModel;
                }
            }
        }
        
        return null;
    }

    protected void initProvinceDatas() {
	    AssetManager asset = mActivity.getAssets();
	    try {
		    InputStream input = asset.open("province_data.xml");
		    SAXParserFactory spf = SAXParserFactory.newInstance();
		    SAXParser parser = spf.newSAXParser();
		    ProCityParser handler = new ProCityParser();
		    parser.parse(input, handler);
		    input.close();
		    provinceList = handler.getDataList();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
    }
}
