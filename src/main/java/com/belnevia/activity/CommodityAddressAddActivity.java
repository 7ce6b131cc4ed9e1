/*
 * Lets the user enter or edit a delivery address (receiver name, phone, province and city, and
 * detail) and sends it to the server. onCreate binds the views, reads the isEdit and usrAddrSeq
 * extras and loads provinces from AddressDao. In edit mode that load triggers queryUsrAddr, and
 * its reply prefills the form. The picker dialog's wheels run updateCities and onChanged, which
 * write the shared provinceName, provinceCode, cityName and areaCode fields later sent as usrProv
 * and usrArea. Requests carry codes 62, 63 and 64, which onResponse uses to route replies, and a
 * success dialog's selection code 1 finishes the activity.
 */
package com.belnevia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnevia.db.AddressDao;
import com.belnevia.db.CityInfo;
import com.belnevia.db.ProvinceInfo;
import com.belnevia.session.UserSession;
import com.belnevia.utils.PhoneNumberValidator;
import com.belnevia.widget.OnWheelChangedListener;
import com.belnevia.widget.WheelView;
import com.belnevia.widget.adapters.ArrayWheelAdapter;
import com.belnevia.net.http.config.ApiConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class CommodityAddressAddActivity extends PayBaseActivity implements
		View.OnClickListener, OnWheelChangedListener, DialogInterface.OnCancelListener {

	private ImageView backImage;

	private TextView titleText;

	private EditText nameEdit;

	private EditText phoneEdit;

	private EditText addressEdit;

	private TextView locationText;

	private RelativeLayout locationLayout;

	private Button addButton;

	/**
	 * ProvinceInfo rows from AddressDao. provinceNames holds their names in the same order, so one
	 * wheel index addresses both lists.
	 */
	private List provinces;

	private List provinceNames;

	private List cityNames;

	/**
	 * CityInfo rows of the province last chosen on the wheel, rebuilt by updateCities. cityNames
	 * matches it index for index.
	 */
	private List cities;

	WheelView provinceWheel;

	WheelView cityWheel;

	/**
	 * The current selection sent with a request. The wheels set it, the edit-mode prefill sets it,
	 * and onCancel restores it.
	 */
	private String provinceName = "";

	private String provinceCode = "";

	private String cityName = "";

	private String areaCode = "";

	/**
	 * One of four validity flags. updateSubmitButton enables submit only when all four are true.
	 */
	boolean nameValid = false;

	boolean phoneValid = false;

	private boolean locationValid = false;

	boolean addressValid = false;

	private boolean isEdit = false;

	/**
	 * Sequence of the address being edited, taken from the usrAddrSeq extra. It stays empty when
	 * adding.
	 */
	private String addressSeq = "";

	// The location shown when the picker opens; its wheels set the fields as they turn, so
	// cancelling it puts these back.
	private String[] shownLocation;

	/**
	 * 修改地址
	 */
	private void submitModifyAddress(String addressSeq) {
		// Fills nine key/value pairs and then chkValue. chkValue is the uppercase MD5 of merId,
		// usrMp, usrAddrSeq, usrProv, usrArea, isDefaultAddr and receiverMp joined in that order,
		// followed by ApiConfig.signKey. usrAddr and receiverName are sent but are not part of
		// that text.
		String[][] params = new String[10][2];
		params[0][0] = "merId";
		params[0][1] = ApiConfig.merId;
		params[1][0] = "usrMp";
		params[1][1] = UserSession.getInstance().getMobile();
		params[2][0] = "usrAddrSeq";
		params[2][1] = addressSeq;
		params[3][0] = "usrProv";
		params[3][1] = provinceCode;
		params[4][0] = "usrArea";
		params[4][1] = areaCode;
		params[5][0] = "usrAddr";
		params[5][1] = addressEdit.getText().toString();
		params[6][0] = "isDefaultAddr";
		// Sent empty here, while a new address is sent with Y.
		params[6][1] = "";
		params[7][0] = "receiverName";
		params[7][1] = nameEdit.getText().toString();
		params[8][0] = "receiverMp";
		params[8][1] = phoneEdit.getText().toString();
		params[9][0] = "chkValue";
		String a = params[0][1] + params[1][1] + params[2][1] + params[3][1]
				+ params[4][1] + params[6][1] + params[8][1]
				+ ApiConfig.signKey;
		a = md5(a).toUpperCase();
		params[9][1] = a;
		String paramStr = toJsonString(params);

		// The reply comes back to onResponse with request code 64.
		postRequest("modifyUsrAddr", ApiConfig.serverUrl, paramStr, "post", null, 64, 20000);
	}

	private void bindViews() {
		backImage = (ImageView) findViewById(R.id.back);
		backImage.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.TextViewTop);
		nameEdit = (EditText) findViewById(R.id.editTextName);
		phoneEdit = (EditText) findViewById(R.id.editTextTelphone);
		addressEdit = (EditText) findViewById(R.id.editTextAddressDetail);
		locationText = (TextView) findViewById(R.id.textViewLocation);
		locationLayout = (RelativeLayout) findViewById(R.id.locationRelativeLayout);
		locationLayout.setOnClickListener(this);
		addButton = (Button) findViewById(R.id.addressAddButton);
		addButton.setOnClickListener(this);
		// Submit starts disabled. Only updateSubmitButton or the edit-mode prefill enables it.
		addButton.setClickable(false);

		nameEdit.addTextChangedListener(new AddressNameWatcher(this));
		phoneEdit.addTextChangedListener(new AddressPhoneWatcher(this));
		addressEdit.addTextChangedListener(new AddressDetailWatcher(this));
	}

	private void loadProvinces() {
		provinces = new AddressDao(this).getProvinces();

		// cityNames is created only here and then cleared and refilled by updateCities, so the
		// picker relies on loadProvinces having run.
		provinceNames = new ArrayList<String>();
		cityNames = new ArrayList<String>();

		provinceNames.clear();
		for (Iterator iterator = provinces.iterator(); iterator.hasNext();) {
			ProvinceInfo provinceInfo = (ProvinceInfo) iterator.next();
			provinceNames.add(provinceInfo.getName());
		}

		// 进入正在编辑地址则执行查询
		if (isEdit) {
			// Runs only after the provinces are loaded and after onCreate has read isEdit.
			queryAddress();
		}
	}

	/**
	 * 查询
	 */
	private void queryAddress() {
		String[][] params = new String[4][2];
		params[0][0] = "merId";
		params[0][1] = ApiConfig.merId;
		params[1][0] = "usrMp";
		params[1][1] = UserSession.getInstance().getMobile();
		params[2][0] = "usrAddrSeq";
		params[2][1] = addressSeq;
		params[3][0] = "chkValue";

		// With merId "A", mobile "B" and sequence "C", the hashed text is "ABC" followed by
		// signKey.
		String a = params[0][1] + params[1][1] + params[2][1]
				+ ApiConfig.signKey;
		a = md5(a).toUpperCase();
		params[3][1] = a;

		String paramStr = toJsonString(params);

		// The progress shown here is dismissed in onResponse.
		showProgress("正在获取数据，请稍候", false);
		postRequest("queryUsrAddr", ApiConfig.serverUrl, paramStr, "post", null, 62, 20000);
	}

	private void submitNewAddress() {
		showProgress("保存中，请稍候", false);

		String[][] params = new String[10][2];
		params[0][0] = "merId";
		params[0][1] = ApiConfig.merId;
		params[1][0] = "usrMp";
		params[1][1] = UserSession.getInstance().getMobile();
		params[2][0] = "custId";
		// 不用，传""
		params[2][1] = "";
		params[3][0] = "usrProv";
		params[3][1] = provinceCode;
		params[4][0] = "usrArea";
		params[4][1] = areaCode;
		params[5][0] = "usrAddr";
		params[5][1] = addressEdit.getText().toString();
		params[6][0] = "isDefaultAddr";
		params[6][1] = "Y";
		params[7][0] = "receiverName";
		params[7][1] = nameEdit.getText().toString();
		params[8][0] = "receiverMp";
		params[8][1] = phoneEdit.getText().toString();
		params[9][0] = "chkValue";

		// Because custId is empty and isDefaultAddr is Y, the hashed text is merId + mobile +
		// provinceCode + areaCode + "Y" + receiverMp + signKey.
		String a = params[0][1] + params[1][1] + params[2][1] + params[3][1]
				+ params[4][1] + params[6][1] + params[8][1]
				+ ApiConfig.signKey;
		a = md5(a).toUpperCase();
		params[9][1] = a;

		String paramStr = toJsonString(params);

		postRequest("addUsrAddr", ApiConfig.serverUrl, paramStr, "post", null, 63, 20000);
	}

	/**
	 * 填充返回的地址信息
	 */
	private void fillAddressFromResponse() {
		if ("S".equals(responseMap.get("transStat"))) {
			try {
				// Only the first entry is used. A JSON error is printed and leaves the form
				// unchanged.
				JSONArray jsonArray = new JSONArray((String) responseMap.get("usrAddrInfoList"));
				if (jsonArray != null && jsonArray.length() > 0) {
					JSONObject addressInfo = jsonArray.getJSONObject(0);

					String provinceCode = addressInfo.optString("usrProv");
					String provinceName = addressInfo.optString("usrProvDesc");
					String cityCode = addressInfo.optString("usrArea");
					String cityName = addressInfo.optString("usrAreaDesc");
					String address = addressInfo.optString("usrAddr");
					String name = addressInfo.optString("receiverName");
					String phone = addressInfo.optString("receiverMp");

					nameEdit.setText(name);
					addressEdit.setText(address);
					phoneEdit.setText(phone);
					locationText.setText(provinceName + " " + cityName);

					// 保存原有的信息，用于获取区域码
					areaCode = cityCode;
					this.cityName = cityName;
					this.provinceCode = provinceCode;
					this.provinceName = provinceName;

					// Prefilled data counts as valid in all four fields, so the button is enabled
					// directly rather than through updateSubmitButton.
					addressValid = true;
					nameValid = true;
					locationValid = true;
					phoneValid = true;

					addButton.setClickable(true);
					addButton.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.dialog_btcolor_cornor));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			showToast(this, (String) responseMap.get("respMsg"), 0);
		}
	}

	private void showAddressDialog() {
		View view = View.inflate(this,
				R.layout.commodity_address_add_dialog_item, null);

		// 创建对话框
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		// 解决EditText无法获取输入焦点
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setContentView(view);
		// Cancelling, by the back key or the cancel text, calls onCancel, which restores
		// shownLocation. Confirming uses dismiss(), which does not.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(this);

		// 设置窗体宽度，对齐屏幕下对齐
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The dialog sits at the bottom and spans the full screen width.
		lp.gravity = Gravity.BOTTOM;
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		window.setAttributes(lp);

		provinceWheel = (WheelView) view.findViewById(R.id.wheelViewProvince);
		cityWheel = (WheelView) view.findViewById(R.id.wheelViewCity);

		// 设置监听
		provinceWheel.addChangingListener(this);
		cityWheel.addChangingListener(this);
		// 显示可见的不同地址
		provinceWheel.setVisibleItems(7);
		cityWheel.setVisibleItems(7);

		// 设置适配器
		provinceWheel.setViewAdapter(new ArrayWheelAdapter(this,
				provinceNames));

		TextView sure = (TextView) view.findViewById(R.id.textViewSure);
		TextView cancle = (TextView) view.findViewById(R.id.textViewCancle);

		sure.setOnClickListener(this);
		cancle.setOnClickListener(this);
	}

	/**
	 * 更新城市显示信息
	 */
	private void updateCities() {

		// For example, index 3 takes the fourth ProvinceInfo, reloads its cities from AddressDao
		// and resets the city fields to the first city of the new list.
		int provinceIndex = provinceWheel.getCurrentItem();
		provinceName = (String) provinceNames.get(provinceIndex);
		provinceCode = ((ProvinceInfo) provinces.get(provinceIndex)).getCode();
		// 获取城市
		cities = new AddressDao(this).getCities(((ProvinceInfo) provinces
				.get(provinceIndex)).getCode());
		Iterator iterator = cities.iterator();
		cityNames.clear();
		while (iterator.hasNext()) {
			CityInfo cityInfo = (CityInfo) iterator.next();
			cityNames.add(cityInfo.getName());
		}

		cityWheel.setViewAdapter(new ArrayWheelAdapter(this, cityNames));
		// Requires the chosen province to have at least one city.
		areaCode = ((CityInfo) cities.get(0)).getCode();
		cityName = ((CityInfo) cities.get(0)).getName();

	}

	@Override
	public void onSelected(int code) {
		super.onSelected(code);
		// Code 1 is the code passed to showConfirmDialog after a successful add or modify.
		if (code == 1) {
			finish();
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// The city index matches cities because updateCities replaces the list and the wheel's
		// adapter together.
		switch (wheel.getId()) {
		case R.id.wheelViewProvince:
			updateCities();
			break;
		case R.id.wheelViewCity:
			int cityIndex = cityWheel.getCurrentItem();

			areaCode = ((CityInfo) cities.get(cityIndex)).getCode();
			cityName = ((CityInfo) cities.get(cityIndex)).getName();

			break;
		}
	}

	@Override
	public void onResponse(HashMap map, int requestCode) {
		super.onResponse(map, requestCode);
		dismissProgress();
		// Stored because fillAddressFromResponse reads responseMap rather than a parameter.
		responseMap = map;
		if (requestCode == 63 && map != null) {// 添加地址
			if ("S".equals(map.get("transStat"))) {
				showConfirmDialog(this, "地址添加成功", "提示", 1, "确定");
			} else {
				showToast(this, (String) map.get("respMsg"), 0);
			}
		} else if (requestCode == 62 && map != null) {// 查询地址
			fillAddressFromResponse();
		} else if (requestCode == 64 && map != null) {
			if ("S".equals(map.get("transStat"))) {
				showConfirmDialog(this, "地址修改成功", "提示", 1, "确定");
			} else {
				showToast(this, (String) map.get("respMsg"), 0);
			}
		} else {
			// Also reached when the map is null, whatever the request code.
			showToast(this, "系统或网络异常", 0);
		}

	}

	/**
	 * 更新提交按钮
	 */
	protected void updateSubmitButton() {
		if (addressValid && nameValid && locationValid && phoneValid) {
			addButton.setClickable(true);
			addButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.dialog_btcolor_cornor));
		} else {
			addButton.setClickable(false);
			addButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.dialog_btcolor_enable_cornor));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.locationRelativeLayout:
			// Saved before updateCities, which overwrites the four fields with the wheel's current
			// province and its first city.
			shownLocation = new String[] { provinceName, provinceCode, cityName, areaCode };
			showAddressDialog();

			// Must follow showAddressDialog, which creates provinceWheel and cityWheel.
			updateCities();
			break;
		case R.id.addressAddButton:

			// The phone format is checked only at submit. The other fields rely on the validity
			// flags.
			if (!PhoneNumberValidator
					.isMobileNumber(phoneEdit.getText().toString())) {
				showToast(this, "请输入正确的手机号码", 0);
				return;
			}

			if (isEdit) {
				submitModifyAddress(addressSeq);
			} else {
				submitNewAddress();
			}

			break;
		case R.id.textViewCancle:
			dialog.cancel();
			break;
		case R.id.textViewSure:
			dialog.dismiss();
			// Uses the names set by wheel changes; cancelling puts back the shown location (onCancel)
			// and leaves the label and validity unchanged.
			locationText.setText(provinceName + " " + cityName);
			locationValid = true;
			updateSubmitButton();
			break;
		}
	}

	@Override
	public void onCancel(DialogInterface d) {
		// shownLocation is always set in onClick before the dialog carrying this listener is
		// created.
		provinceName = shownLocation[0];
		provinceCode = shownLocation[1];
		cityName = shownLocation[2];
		areaCode = shownLocation[3];
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_address_add);

		bindViews();
		// Read after bindViews so that titleText exists, and before loadProvinces, which queries
		// the address when editing.
		isEdit = getIntent().getBooleanExtra("isEdit", false);
		if (isEdit) {
			addressSeq = getIntent().getStringExtra("usrAddrSeq");
			titleText.setText("修改收货地址");
		}

		loadProvinces();
	}

}
