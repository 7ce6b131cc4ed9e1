/*
 * onCreate builds the list, bound to redHistory, and posts queryRedHistory with request code 82.
 * When a reply arrives, onResponse closes the progress dialog. For code 82 it then rebuilds
 * redHistory from responseMap, toggles the no-data text and refreshes the list. The back arrow
 * closes the screen.
 */
package com.belnevia.red_packets;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belnevia.activity.PayBaseActivity;
import com.belnevia.activity.R;
import com.belnevia.session.UserSession;
import com.belnevia.util.ActivityManager;
import com.belnevia.net.http.config.ApiConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的红包：领取过的红包记录
 */
public class MyRedpackets extends PayBaseActivity implements View.OnClickListener {

	private ImageView backButton;  //返回按钮
	private ListView listView;  //红包记录列表
	private TextView noDataText;  //无记录提示
	/**
	 * The adapter holds this same list, so handleRedHistory clears and refills it in place instead
	 * of replacing it.
	 */
	private List redHistory = new ArrayList();  //红包记录数据
	private SimpleAdapter adapter;

	private void initViews() {
		setContentView(R.layout.my_redpackets);

		backButton = (ImageView) findViewById(R.id.back);
		listView = (ListView) findViewById(R.id.my_redpackets_listView);
		noDataText = (TextView) findViewById(R.id.my_redpackets_nodata);

		// Each record map's issuerName, redTransAmt and redTransDate fill the row's issuer, amount
		// and date texts in that order.
		adapter = new SimpleAdapter(this, redHistory, R.layout.my_redpackets_item,
				new String[] { "issuerName", "redTransAmt", "redTransDate" },
				new int[] { R.id.my_redpackets_item_issuer, R.id.my_redpackets_item_amount,
						R.id.my_redpackets_item_date });
		listView.setAdapter(adapter);
		backButton.setOnClickListener(this);
	}

	/**
	 * 查询红包领取记录<br>
	 */
	private void queryRedHistory() {
		String[][] param = new String[3][2];
		param[0][0] = "merId";
		param[0][1] = ApiConfig.merId;
		param[1][0] = "usrMp";
		param[1][1] = UserSession.getInstance().getMobile();
		param[2][0] = "chkValue";
		// chkValue is md5 of merId, then the mobile number, then the sign key, concatenated in
		// that order and uppercased.
		param[2][1] = md5(param[0][1] + param[1][1] + ApiConfig.signKey).toUpperCase();
		String json = toJsonString(param);
		showProgress("正在加载，请稍候", false);
		// Request code 82 is what onResponse matches to route the reply to handleRedHistory.
		postRequest("queryRedHistory", ApiConfig.serverUrl, json, "post", null, 82, 20000);
	}

	/**
	 * 显示红包记录
	 */
	private void handleRedHistory() {
		redHistory.clear();
		// Only transStat S fills the list. Any other status shows respMsg as a toast and leaves
		// the list empty, which makes the no-data text visible.
		if ("S".equals(responseMap.get("transStat"))) {
			try {
				JSONArray jsonArr = new JSONArray((String) responseMap.get("redHistoryList"));
				for (int i = 0; i < jsonArr.length(); i++) {
					JSONObject record = jsonArr.optJSONObject(i);
					Map map = new HashMap();
					map.put("issuerName", record.optString("issuerName", ""));
					// The 元 suffix is added even when redTransAmt is absent, so such a row shows
					// just 元.
					map.put("redTransAmt", record.optString("redTransAmt", "") + "元");
					map.put("redTransDate", record.optString("redTransDate", ""));
					redHistory.add(map);
				}
			} catch (JSONException e) {
				// A parse error is only logged, and records added before it stay in the list.
				ActivityManager.getInstance().log(e.toString());
			}
		} else {
			showToast(this, (String) responseMap.get("respMsg"), 2000);
		}
		noDataText.setVisibility(redHistory.size() == 0 ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResponse(HashMap result, int requestCode) {
		super.onResponse(result, requestCode);
		dismissProgress();
		// Replies with any other request code are ignored here.
		if (requestCode == 82) {
			handleRedHistory();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		initViews();
		queryRedHistory();
	}
}
