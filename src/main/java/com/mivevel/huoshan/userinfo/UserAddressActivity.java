/*
 * Lets the user pick a province, city and district from three cascading spinners fed by bundled
 * XML, type a street address and submit it. initViews reads the previous choices from the
 * "UserInfo" preferences and starts the cascade with loadProvinces. Each level's selection
 * listener loads the next level. submitAddress validates the text and posts a request on a worker
 * thread, which signals the main-thread handler with 258 on success or 257 on an exception.
 * handleSubmitResult then writes the ids and address back to preferences. provinceId, cityId and
 * countyId are shared between the listeners and the request.
 */
package com.mivevel.huoshan.userinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.mivevel.huoshan.R;
import com.mivevel.huoshan.callback.HttpRequester;
import com.mivevel.huoshan.diyview.DialogUtils;
import com.mivevel.huoshan.diyview.ToastUtils;
import com.mivevel.huoshan.http.HttpPostClient;
import com.mivevel.huoshan.http.JsonUtils;
import com.mivevel.huoshan.util.DeviceInfo;
import com.solsatia.util.Md5Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAddressActivity extends Activity implements
		View.OnClickListener {
	private TextView titleView;
	private EditText addressEdit, provinceEdit, cityEdit;
	private Button submitButton;
	private String addressText;
	private DeviceInfo deviceInfo;
	/**
	 * Written by the worker thread and read by handleSubmitResult once message 258 arrives.
	 */
	private String response;
	private Dialog loadingDialog;

	private HttpRequester api = new HttpPostClient();
	private SharedPreferences prefs = null;
	private SharedPreferences.Editor editor;

	// xml address
	private Spinner citySpinner, provinceSpinner, countySpinner;
	/**
	 * Ids from preferences as strings; each is cleared to "" after its first restoring selection,
	 * so later callbacks count as user choices.
	 */
	private String savedProvince, savedCity, savedCounty;
	private String selectedProvince, selectedCity, selectedCounty;
	private String lastCounty, lastProvince, lastCity;
	private Integer savedProvinceId, savedCityId;
	/**
	 * -1 means nothing chosen yet; it is sent unchanged if the user submits before a level loads.
	 */
	private int provinceId = -1, cityId = -1, countyId = -1;
	/**
	 * Map id strings to names; listeners find the id by scanning for the selected name, so with
	 * duplicate names the first key in iteration order wins.
	 */
	private HashMap<String, String> provinceMap = new HashMap<String, String>();
	private HashMap<String, String> cityMap = new HashMap<String, String>();
	private HashMap<String, String> countyMap = new HashMap<String, String>();
	private ArrayList<String> provinceNames = new ArrayList<String>();
	private ArrayAdapter<String> provinceAdapter = null;
	private ArrayList<String> cityNames = new ArrayList<String>();
	private ArrayAdapter<String> cityAdapter = null;
	private ArrayList<String> countyNames = new ArrayList<String>();
	private ArrayAdapter<String> countyAdapter = null;

	/**
	 * Runs on the main thread; it dismisses the loading dialog for either outcome before
	 * branching.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			switch (msg.what) {
			// 提交成功
			case 258: {
				handleSubmitResult();
				break;
			}
			// 连接失败
			case 257: {
				ToastUtils.showToast(UserAddressActivity.this,
						getResources().getString(R.string.modify_failure),
						Toast.LENGTH_LONG);
				break;
			}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_address);
		initViews();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.text_title);
		titleView.setText(getResources().getString(R.string.address));
		provinceEdit = (EditText) findViewById(R.id.edit_user_province);
		cityEdit = (EditText) findViewById(R.id.edit_user_city);
		addressEdit = (EditText) findViewById(R.id.edit_user_address);
		submitButton = (Button) findViewById(R.id.button_user_address);
		citySpinner = (Spinner) findViewById(R.id.spinner_city_spinner);
		provinceSpinner = (Spinner) findViewById(R.id.spinner_province_spinner);
		countySpinner = (Spinner) findViewById(R.id.spinner_county_spinner);
		submitButton.setOnClickListener(this);
		deviceInfo = new DeviceInfo(this);
		prefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
		editor = prefs.edit();
		addressEdit.setText(prefs.getString("Address", ""));
		savedProvince = prefs.getString("Province", "");
		savedCity = prefs.getString("City", "");
		savedCounty = prefs.getString("County", "");
		// Starts the province, then city, then district cascade.
		loadProvinces("");
	}

	/**
	 * Closes the screen; the public (View) signature fits an XML onClick handler.
	 */
	public void leftClick(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_user_address:
			submitAddress();
			break;
		default:
			break;
		}
	}

	private void submitAddress() {
		addressText = addressEdit.getText().toString().trim();
		// find() needs just one ASCII letter, digit or CJK ideograph anywhere, so "--A" passes
		// while "---" is rejected.
		Pattern p = Pattern.compile("[A-Za-z0-9\u4E00-\u9FA5]");
		Matcher m = p.matcher(addressText);
		String[] keys = { "FUNC", "Token", "PARAM", "Verify" };
		// Checked in order: empty, longer than 30 characters, then no allowed character; each case
		// shows an error and focuses the field.
		if (addressText.length() == 0) {
			addressEdit.setError(getApplicationContext().getText(
					R.string.input_mail_null));
			addressEdit.setFocusableInTouchMode(true);
			addressEdit.requestFocusFromTouch();
		} else if (addressText.length() > 30) {
			addressEdit.setError(getApplicationContext().getText(
					R.string.input_toolong));
			addressEdit.setFocusableInTouchMode(true);
			addressEdit.requestFocusFromTouch();
		} else if (!m.find()) {
			addressEdit.setError(getApplicationContext().getText(
					R.string.input_error));
			addressEdit.setFocusableInTouchMode(true);
			addressEdit.requestFocusFromTouch();
		} else {

			String[] pairs = { "ProvinceId", "CityId", "DistrictId", "Addr" };
			// Ids go as strings, e.g. provinceId 3 becomes "3".
			String[] infos = { provinceId + "", cityId + "", countyId + "",
					addressText };
			final JSONObject param = JsonUtils.toJsonObject(pairs, infos);
			String imei = deviceInfo.getDeviceId();
			String imsi = deviceInfo.getImsi();
			String androidid = deviceInfo.getAndroidId();
			// The Verify value is the MD5 of the concatenated device id, IMSI and Android id; the
			// token comes from preferences.
			String md5 = Md5Util.md5(imei + imsi + androidid);
			Object[] verifys = { "101003", prefs.getString("Token", ""), param,
					md5 };
			final String request = JsonUtils.toLogJson(keys, verifys);
			loadingDialog = DialogUtils.showLoadingDialog(this,
					getResources().getString(R.string.modifying));
			// The network call stays off the main thread and reports back only through handler
			// messages.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						response = api.post("MSG", request);
						handler.sendEmptyMessage(258);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(257);
					}
				}
			}).start();
		}

	}

	private void handleSubmitResult() {
		// A parsed value of "[]" counts as no success, so nothing is saved and no dialog appears.
		String value = JsonUtils.parseResponse(UserAddressActivity.this,
				response);
		if (!value.equals("[]")) {
			// 如果提交返回是任务完成
			try {
				JSONObject jsonObject = new JSONObject(value);
				String money = jsonObject.getString("money");
				if (jsonObject.getString("isFinish").equals("true")) {
					// The "userinfo" flag defaults to true and is set false here, so the reward
					// toast shows at most once.
					if (prefs.getBoolean("userinfo", true)) {
						prefs.edit().putBoolean("userinfo", false).commit();
						Toast.makeText(UserAddressActivity.this,
								"您的个人信息已完成，奖励" + money + "元",
								Toast.LENGTH_LONG).show();
					}

				}
			} catch (JSONException e) {
				// A JSON error is only logged; the address is still saved below.
				e.printStackTrace();
			}

			// 修改省市区id

			editor.putString("Address", addressText);
			// Stored as id strings, which initViews reads back and loadProvinces, loadCities and
			// loadDistricts match against XML ids.
			editor.putString("Province", provinceId + "");
			editor.putString("City", cityId + "");
			editor.putString("County", countyId + "");
			editor.commit();
			// Skips the dialog if the activity is finishing; it is kept in loadingDialog so the
			// next handler message dismisses it.
			if (!isFinishing()) {
				loadingDialog = DialogUtils.showAlertDialog(
						UserAddressActivity.this,
						getResources().getString(R.string.modify_success), true, "",
						0);
			}
		}
	}

	// load provinces data from xml
	public void loadProvinces(String url) {
		System.out.println("省名");
		// Reparses the whole provinces XML on every call.
		List<Province> provinces = ProvinceXmlParser
				.parseProvinces(getResources().getXml(R.xml.provinces));
		for (Province e : provinces) {
			String id = e.getId() + "";
			String name = e.getName() + "";
			provinceMap.put(id, name);
			provinceNames.add(name);
			if (savedProvince.equals(id)) {
				System.out.println(id);
				// Holds the list position, not the id, so the restoring listener can pass it to
				// setSelection.
				provinceId = provinceNames.indexOf(name);
			}
			// Adapter and listener are reset on every pass; after the last pass the spinner is
			// bound to the full list.
			provinceAdapter = new ArrayAdapter<String>(this,
					R.layout.spinner_text, provinceNames);
			provinceAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			provinceSpinner.setAdapter(provinceAdapter);
			provinceSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// User selection: the id is found by name and cities load. Example: saved id
					// "5" at position 4 makes the first callback select 4, which fires again with
					// savedProvince now "" and takes this branch.
					if (savedProvince.equals("")) {
						selectedProvince = provinceAdapter.getItem(position);
						lastProvince = selectedProvince;
						for (Object key : provinceMap.keySet()) {
							if (provinceMap.get(key).equals(selectedProvince)) {
								provinceId = Integer.parseInt(key.toString());
								break;
							}
						}
						System.out.println(selectedProvince);
						loadCities(selectedProvince, provinceId);
					} else {
						provinceSpinner.setSelection(provinceId, true);
						savedProvince = "";
						// Selecting the already-shown position 0 fires no new callback, so cities
						// load here directly with id 1.
						if (provinceId == 0) {
							provinceId = 1;
							loadCities(selectedProvince, provinceId);
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}

			});
		}
	}

	// load cities data from xml
	private void loadCities(String provinceName, int provinceId) {
		System.out.println("市名");
		List<City> cities = CityXmlParser.parseCities(getResources().getXml(
				R.xml.cities), provinceId);
		System.out.println(cities.size());
		System.out.println(savedCity);
		// Cleared first so the spinner lists only this province's cities.
		cityNames.clear();
		cityMap.clear();
		for (City e : cities) {
			String id = e.getId() + "";
			String name = e.getName() + "";
			cityMap.put(id, name);
			cityNames.add(name);
			if (savedCity.equals(id)) {
				selectedCity = name;
				// A saved city keeps its real id, not its position.
				cityId = Integer.valueOf(id);
			}
			cityAdapter = new ArrayAdapter<String>(this,
					R.layout.spinner_text, cityNames);
			cityAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			citySpinner.setAdapter(cityAdapter);
			citySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					if (savedCity.equals("")) {
						selectedCity = cityAdapter.getItem(position);
						lastCity = selectedCity;
						for (Object key : cityMap.keySet()) {
							if (cityMap.get(key).equals(selectedCity)) {
								cityId = Integer.parseInt(key.toString());
								break;
							}
						}
						loadDistricts(selectedCity, cityId);

					} else {
						// Restores the saved city by name, clears savedCity and loads its
						// districts straight away.
						citySpinner.setSelection(cityNames
								.indexOf(selectedCity));
						savedCity = "";
						loadDistricts(selectedCity, cityId);
					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}

			});
		}
	}

	// load districts data from xml
	private void loadDistricts(String cityName, int cityId) {
		System.out.println("区名");
		List<District> districts = DistrictXmlParser.parseDistricts(
				getResources().getXml(R.xml.districts), cityId);
		countyNames.clear();
		countyMap.clear();
		// Reset and notified so stale districts vanish before the reload; a saved county that
		// matches sets it again below.
		countyId = -1;
		if (countyAdapter != null) {
			countyAdapter.notifyDataSetChanged();
		}
		System.out.println(districts.size());
		for (District e : districts) {
			String id = e.getId() + "";
			String name = e.getName() + "";
			countyNames.add(name);
			countyMap.put(id, name);
			if (savedCounty.equals(id)) {
				selectedCounty = name;
				countyId = Integer.valueOf(id);
			}
			countyAdapter = new ArrayAdapter<String>(this,
					R.layout.spinner_text, countyNames);
			countyAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			countySpinner.setAdapter(countyAdapter);
			countySpinner
					.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {

							// Same restore-then-user pattern as the upper levels; selecting a
							// county sets only countyId.
							if (savedCounty.equals("")) {
								selectedCounty = countyAdapter
										.getItem(position);
								System.out.println(selectedCounty);
								lastCounty = selectedCounty;
								for (Object key : countyMap.keySet()) {
									if (countyMap.get(key).equals(
											selectedCounty)) {
										countyId = Integer.parseInt(key
												.toString());
										break;
									}
								}
							} else {
								countySpinner.setSelection(countyNames
										.indexOf(selectedCounty));
								savedCounty = "";
							}

						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session start; onPause ends it.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
