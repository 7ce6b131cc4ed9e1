/*
 * Shows the user's saved delivery addresses and returns the chosen one to the caller. onResume
 * sends queryUsrAddr with an empty usrAddrSeq (code 62) each time the screen shows, so coming back
 * from the add screen refreshes the list. handleQueryResult turns each entry into a HashMap in
 * addressList and notifies the adapter. After success, deleteAddress (code 65) reloads directly,
 * while setDefaultAddress (code 64) reloads through the confirm dialog's selection code 3. Tapping
 * an item finishes with RESULT_OK and its usrAddrSeq, and the back button or back key finishes
 * with RESULT_CANCELED and an empty usrAddrSeq.
 */
package com.belnevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevia.session.UserSession;
import com.belnevia.net.http.config.ApiConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "rawtypes", "unchecked", "unused" })
public class CommodityAddressListActivity extends PayBaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView listView;
	private ImageView backImage;
	private TextView addButton;
	private AddressListAdapter adapter;
	// Holds one HashMap per returned address, in reply order, with the keys usrProv, usrArea,
	// isDefault, usrAddrSeq, phone, name and address.
	ArrayList addressList;

	private void initViews() {

		backImage = (ImageView) findViewById(R.id.back);
		backImage.setOnClickListener(this);
		addButton = (TextView) findViewById(R.id.commodityAdd);
		addButton.setOnClickListener(this);

		addressList = new ArrayList();
		adapter = new AddressListAdapter(this);

		listView = (ListView) findViewById(R.id.commodityListView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

	}

	/**
	 * 查询地址列表
	 */
	private void queryAddresses() {
		String[][] params = new String[4][2];
		params[0][0] = "merId";
		params[0][1] = ApiConfig.merId;
		params[1][0] = "usrMp";
		params[1][1] = UserSession.getInstance().getMobile();
		params[2][0] = "usrAddrSeq";
		// Sent empty here, and the reply is read as a list of every returned entry.
		params[2][1] = "";
		params[3][0] = "chkValue";

		String a = params[0][1] + params[1][1] + params[2][1]
				+ ApiConfig.signKey;
		a = md5(a).toUpperCase();
		params[3][1] = a;

		String paramStr = toJsonString(params);

		showProgress("正在获取数据，请稍候", false);
		postRequest("queryUsrAddr", ApiConfig.serverUrl, paramStr, "post", null, 62, 20000);
	}

	/**
	 * 处理删除成功之后返回的结果
	 */
	private void handleDeleteResult() {
		if ("S".equals(responseMap.get("transStat"))) {
			// 删除成功之后，重新查询地址列表
			queryAddresses();
		} else {
			showToast(this, (String) responseMap.get("respMsg"), 0);
		}

	}

	/**
	 * 将地址设成默认地址
	 */
	final void setDefaultAddress(String seq) {
		// Reuses modifyUsrAddr with only the sequence and isDefaultAddr Y filled in. Because the
		// other hashed fields are empty, the hashed text is merId + mobile + seq + "Y" + signKey.
		String[][] params = new String[10][2];
		params[0][0] = "merId";
		params[0][1] = ApiConfig.merId;
		params[1][0] = "usrMp";
		params[1][1] = UserSession.getInstance().getMobile();
		params[2][0] = "usrAddrSeq";
		params[2][1] = seq;
		params[3][0] = "usrProv";
		params[3][1] = "";
		params[4][0] = "usrArea";
		params[4][1] = "";
		params[5][0] = "usrAddr";
		params[5][1] = "";
		params[6][0] = "isDefaultAddr";
		params[6][1] = "Y";
		params[7][0] = "receiverName";
		params[7][1] = "";
		params[8][0] = "receiverMp";
		params[8][1] = "";
		params[9][0] = "chkValue";
		String a = params[0][1] + params[1][1] + params[2][1] + params[3][1]
				+ params[4][1] + params[6][1] + params[8][1]
				+ ApiConfig.signKey;
		a = md5(a).toUpperCase();
		params[9][1] = a;
		String paramStr = toJsonString(params);

		postRequest("modifyUsrAddr", ApiConfig.serverUrl, paramStr, "post", null, 64, 20000);
	}

	/**
	 * 处理修改结果
	 */
	private void handleModifyResult() {
		if ("S".equals(responseMap.get("transStat"))) {
			// Code 3 makes onSelected reload the list once the dialog is confirmed.
			showConfirmDialog(this, (String) responseMap.get("respMsg"), "提示", 3, "确定");
		} else {
			showToast(this, (String) responseMap.get("respMsg"), 0);
		}
	}

	// chkValue covers merId, mobile and the sequence, followed by signKey. On success,
	// handleDeleteResult reloads the list.
	final void deleteAddress(String seq) {

		String[][] params = new String[4][2];
		params[0][0] = "merId";
		params[0][1] = ApiConfig.merId;
		params[1][0] = "usrMp";
		params[1][1] = UserSession.getInstance().getMobile();
		params[2][0] = "usrAddrSeq";
		params[2][1] = seq;
		params[3][0] = "chkValue";
		String a = params[0][1] + params[1][1] + params[2][1]
				+ ApiConfig.signKey;
		a = md5(a).toUpperCase();
		params[3][1] = a;
		String paramStr = toJsonString(params);

		postRequest("deleteUsrAddr", ApiConfig.serverUrl, paramStr, "post", null, 65, 20000);

	}

	/**
	 * 处理查询地址返回的结果
	 */
	private void handleQueryResult() {
		if ("S".equals(responseMap.get("transStat"))) {

			// Cleared before parsing, so a reply that cannot be parsed shows an empty list rather
			// than the old one.
			addressList.clear();

			try {
				JSONArray jsonArray = new JSONArray((String) responseMap.get("usrAddrInfoList"));
				if (jsonArray != null && jsonArray.length() > 0) {
					// 循环获取
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject addressInfo = jsonArray.getJSONObject(i);
						String provinceCode = addressInfo.optString("usrProv");
						String provinceName = addressInfo.optString("usrProvDesc");
						String cityCode = addressInfo.optString("usrArea");
						String cityName = addressInfo.optString("usrAreaDesc");
						String address = addressInfo.optString("usrAddr");
						String isDefault = addressInfo.optString("isDefaultAddr");
						String name = addressInfo.optString("receiverName");
						String phone = addressInfo.optString("receiverMp");
						String seq = addressInfo.optString("usrAddrSeq");

						HashMap map = new HashMap();
						map.put("usrProv", provinceCode);
						map.put("usrArea", cityCode);
						map.put("isDefault", isDefault);
						map.put("usrAddrSeq", seq);
						map.put("phone", phone);
						map.put("name", name);
						// For example, province P, city C and detail "No. 1" become "P C No. 1".
						map.put("address", provinceName + " " + cityName + " "
								+ address);
						addressList.add(map);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs even when no entries came back, so the view shows the cleared list.
			adapter.notifyDataSetChanged();

		} else {
			// On failure the previous list stays on screen.
			showToast(this, (String) responseMap.get("respMsg"), 0);
		}
	}

	@Override
	public void onSelected(int code) {
		super.onSelected(code);
		if (code == 3) {
			queryAddresses();
		}
	}

	@Override
	public void onResponse(HashMap map, int requestCode) {
		super.onResponse(map, requestCode);
		dismissProgress();
		responseMap = map;
		// A null reply and an unknown code both end in the generic error toast.
		if (map != null && requestCode == 62) {
			handleQueryResult();
		} else if (map != null && requestCode == 65) {
			handleDeleteResult();
		} else if (map != null && requestCode == 64) {
			handleModifyResult();
		} else {
			showToast(this, "系统或网络异常", 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			Intent intent = getIntent();
			// The launching intent is reused to carry the result.
			intent.putExtra("usrAddrSeq", "");
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
			break;
		case R.id.commodityAdd:
			// 跳转至添加收货地址
			startActivity(new Intent(this, CommodityAddressAddActivity.class));
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_address);
		initViews();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes addressList.
		HashMap map = (HashMap) addressList.get(position);
		String seq = (String) map.get("usrAddrSeq");

		Intent intent = getIntent();
		intent.putExtra("usrAddrSeq", seq);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// The back key returns the same cancelled result as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = getIntent();
			intent.putExtra("usrAddrSeq", "");
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, including the first, since onCreate only sets up the views.
		queryAddresses();
	}

}
