/*
 * Lists the properties held under the user's mobile number, with an empty-state text when there
 * are none. onCreate wires up the list, adapter and item listener, then sends one signed
 * queryUsrHouse request with code 55; the list is not reloaded on resume. onResponse saves the
 * reply, closes the progress dialog and, for code 55, rebuilds propertyList from
 * queryUsrHouseResults before refreshing the adapter. A server failure shows respMsg, and a reply
 * missing transStat or respMsg shows a generic network error.
 */
package com.belnevia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.belnevia.session.UserSession;
import com.belnevia.util.ActivityManager;
import com.belnevia.net.http.config.ApiConfig;

/**
 * 我的物业：用户名下的房产列表，点击查看该房产的账单
 */
public class MyPropertyActivity extends PayBaseActivity implements View.OnClickListener {

	private ImageView backImage;
	private ListView propertyListView;
	private TextView noInfoText;
	private MyPropertyAdapter propertyAdapter;
	// 房产列表，每项含 houseId、comAddr、comName、houseAddr
	List propertyList = new ArrayList();

	/**
	 * 查询用户的房产
	 * 
	 * @Param merId 商户编号
	 * @Param usrMp 移动电话号码
	 * @Param chkValue 检验值，由以上元素按顺序拼接商户密钥后用 MD5 算法得出
	 */
	private void queryUsrHouse() {
		String[][] params = new String[3][2];
		params[0][0] = "merId";
		params[0][1] = ApiConfig.merId;
		params[1][0] = "usrMp";
		params[1][1] = UserSession.getInstance().getMobile();
		params[2][0] = "chkValue";
		params[2][1] = md5(params[0][1] + params[1][1] + ApiConfig.signKey).toUpperCase();
		String json = toJsonString(params);
		showProgress("正在努力加载，请稍候", false);
		postRequest("queryUsrHouse", ApiConfig.serverUrl, json, "post", null, 55, 20000);
	}

	@Override
	public void onResponse(HashMap map, int requestCode) {
		super.onResponse(map, requestCode);
		this.paramMap = map;
		dismissProgress();
		// Replies for any other request code are ignored once the progress dialog is closed.
		if (requestCode != 55) {
			return;
		}
		if (map != null && map.containsKey("transStat") && map.containsKey("respMsg")) {
			if ("S".equals(map.get("transStat"))) {
				// Cleared before parsing so a reply replaces the old list. A JSON error part way
				// through keeps the houses parsed up to that point.
				propertyList.clear();
				try {
					JSONArray array = new JSONArray((String) map.get("queryUsrHouseResults"));
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						HashMap house = new HashMap();
						// optString with an empty default means a house missing a field still gets
						// all four keys, with "" as the value.
						house.put("houseId", obj.optString("houseId", ""));
						house.put("comAddr", obj.optString("comAddr", ""));
						house.put("comName", obj.optString("comName", ""));
						house.put("houseAddr", obj.optString("houseAddr", ""));
						propertyList.add(house);
					}
				} catch (JSONException e) {
					ActivityManager.getInstance().log(e.toString());
				}
				// The empty-state text follows the final list size, so a failed parse that yields
				// no houses shows it too.
				noInfoText.setVisibility(propertyList.size() == 0 ? View.VISIBLE : View.GONE);
				propertyAdapter.notifyDataSetChanged();
			} else {
				showConfirmDialog(activity, (String) map.get("respMsg"), "提示", 0, "确定");
			}
		} else {
			showConfirmDialog(activity, "网络或系统错误", "提示", 0, "确定");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.myPropertyImageViewBack) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_myproperty);
		backImage = (ImageView) findViewById(R.id.myPropertyImageViewBack);
		propertyListView = (ListView) findViewById(R.id.myPropertyListView);
		noInfoText = (TextView) findViewById(R.id.myPropertyTextViewNoInfo);
		propertyAdapter = new MyPropertyAdapter(this);
		propertyListView.setAdapter(propertyAdapter);
		// Item clicks go to a separate listener constructed with this activity.
		propertyListView.setOnItemClickListener(new PropertyItemClickListener(this));
		backImage.setOnClickListener(this);
		queryUsrHouse();
	}
}
