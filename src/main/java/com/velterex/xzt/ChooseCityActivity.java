/*
 * Lets the user pick a province and then a city from two linked lists built from ProCityUtil data,
 * and saves the pair as "prov" and "city" through UserManager.updateUserInfo. provinceStr and
 * cityStr hold the current choice. The list listeners write them, submit reads them, and on
 * success mCallback copies them into the cached user data. Each province tap resets cityStr, so a
 * city must be chosen again after any province change, and submit is refused while no city is
 * chosen.
 */
package com.velterex.xzt;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorredor.ui.CityAdapter;
import com.lorredor.ui.ProvinceAdapter;
import com.lorredor.util.CityModel;
import com.lorredor.util.ProCityUtil;
import com.lorredor.util.ProvinceModel;
import com.lorredor.util.TextUtil;
import com.lorredor.util.UserManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseCityActivity extends BaseActivity implements View.OnClickListener {
	public static final String KEY_CITY = "city";
	private ProvinceAdapter provinceAdapter;
	private CityAdapter cityAdapter;
	private ProCityUtil proCityUtil;
	/**
	 * provinceStr always names a selected province, starting with the first one from initData.
	 * cityStr stays empty until a city row is tapped.
	 */
	private String provinceStr = "",cityStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_city);
		init();
		mUserManager.setCallback(mCallback);
	}

	@Override
	protected void init() {
		initBack();
		ListView provinceList = (ListView) findViewById(R.id.province_list);
		ListView cityList = (ListView) findViewById(R.id.city_list);
		TextView submitBtn = (TextView) findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(this);
		provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ProvinceModel province = (ProvinceModel) provinceAdapter.getItem(position);
				// Clearing every row before flagging the tapped one keeps a single province
				// marked; notifyDataSetChanged repaints the list with the new flags.
				provinceAdapter.clearSelection();
				province.setSelected(true);
				provinceAdapter.notifyDataSetChanged();
				List<CityModel> cities = province.getCityList();
				provinceStr = province.getName();
				// The city choice is cleared because it belonged to the previous province's list.
				cityStr = "";
				cityAdapter.setData(cities);
			}
		});
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CityModel model = (CityModel) cityAdapter.getItem(position);
				// Gives the city list the same single-selection handling as the province list.
				cityAdapter.clearSelection();
				model.setSelected(true);
				cityAdapter.notifyDataSetChanged();
				cityStr = model.getName();
			}
		});
		// The adapters are created after the listeners that use them. This works because the
		// listeners only read these fields when a row is tapped, which happens after init has
		// returned.
		provinceAdapter = new ProvinceAdapter(this);
		cityAdapter = new CityAdapter(this);
		proCityUtil = new ProCityUtil(this);
		provinceList.setAdapter(provinceAdapter);
		cityList.setAdapter(cityAdapter);
		initData();
	}

	// Preselects the first province and shows its cities
	private void initData() {
		List<ProvinceModel> provinceList = proCityUtil.getProvinces();
		// Requires at least one province, since get(0) throws IndexOutOfBoundsException on an
		// empty list.
		ProvinceModel proModel = provinceList.get(0);
		proModel.setSelected(true);
		// The first province is preselected but no city is, so cityStr stays empty and submit is
		// blocked until a city is tapped.
		provinceStr = proModel.getName();
		provinceAdapter.setData(provinceList);
		List<CityModel> cityList = proModel.getCityList();
		cityAdapter.setData(cityList);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			if (validateData()) {
				updateUserInfo();
			}
			break;

		default:
			break;
		}
	}
	private boolean validateData() {
		boolean flag = false;
		// Only the city is checked, because initData and the province listener always leave
		// provinceStr set.
		if (TextUtil.isEmpty(cityStr)) {
			Toast.makeText(getApplicationContext(), "请选择城市", Toast.LENGTH_SHORT)
					.show();
		} else {
			flag = true;
		}
		return flag;
	}
	private void updateUserInfo() {
		Map<String,String> params = new HashMap<String,String>();
		params.put("prov", provinceStr);
		params.put("city", cityStr);
		mUserManager.updateUserInfo(params);
		showProgress();
	}

	private UserManager.Callback mCallback = new UserManager.Callback() {

		@Override
		public void onUpdateSuccess() {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The cached province and city are updated only after the server confirms the
					// change, then the screen closes.
					mUserManager.getUserData().province = provinceStr;
					mUserManager.getUserData().city = cityStr;
					dismissProgress();
					Toast.makeText(getApplicationContext(), "更新城市成功", Toast.LENGTH_SHORT).show();
					finish();
				}
			});
			
		}
		
		@Override
		public void onSuccess() {
		}
		
		@Override
		public void onRegisterSuccess() {
		}
		
		@Override
		public void onLoginSuccess() {
		}
		
		@Override
		public void onGetVerifyCode() {
		}
		
		@Override
		public void onFailed(String erroMsg) {
			// On failure the selection in both lists is kept, so the user can submit again without
			// choosing again.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					dismissProgress();
					Toast.makeText(getApplicationContext(), "更新城市失败", Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onChangePWSuccess() {
		}
		
	};
}
