/*
 * Shows a pull-to-refresh list of financing products. On creation it builds the views and posts a
 * "queryCfProduct" request signed over merId, the user's mobile and the sign key. onResponse ends
 * the refresh state, stores the response map and rebuilds productList from its "productInfos" JSON
 * before notifying the adapter. A tapped row opens MyTreasureDetailActivity with that product's
 * name, status and sequence.
 */
package com.belnevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevia.R;
import com.belnevia.adapter.WalletFinacingAdapter;
import com.belnevia.model.FinacingItem;
import com.belnevia.session.UserSession;
import com.belnevia.util.ActivityManager;
import com.belnevia.util.AmountUtil;
import com.belnevia.view.OnRefreshListener;
import com.belnevia.view.RefreshListView;
import com.belnevia.net.http.config.ApiConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletFinacingListActivity extends PayBaseActivity implements
		OnItemClickListener {

	private RefreshListView listView;
	private WalletFinacingAdapter adapter;
	/**
	 * The same list instance is handed to the adapter and is cleared and refilled in place, never
	 * replaced.
	 */
	private List productList = new ArrayList();
	private ImageView backButton;
	private TextView noInfoView;
	
	/**
	 * 下拉刷新
	 */
	OnRefreshListener refreshListener = new WalletFinacingListScrollListener(
			this);

	/**
	 * Returns the share of the total already taken, as a whole percent. For example, total "10000"
	 * and surplus "2500" give (10000-2500)*100/10000 = 75.0, whose integer part is 75.
	 */
	private int calcRate(String surplus, String total) {
		double rate = (Double.valueOf(total) - Double.valueOf(surplus)) * 100 / Double.valueOf(total);
		return Integer.valueOf(AmountUtil.getIntPart(rate + ""));
	}

	void loadProducts(boolean showLoading) {
		// chkValue is the upper-cased MD5 of merId and mobile concatenated with signKey.
		String[][] keyValues = new String[3][];
		keyValues[0] = new String[] { "merId", ApiConfig.merId };
		keyValues[1] = new String[] { "usrMp", UserSession.getInstance().getMobile() };
		String trans = keyValues[0][1] + keyValues[1][1];
		keyValues[2] = new String[] { "chkValue",
				md5(trans + ApiConfig.signKey).toUpperCase() };
		String json = toJsonString(keyValues);
		// With false, the request is sent without a progress dialog.
		if (showLoading)
			showProgress("正在努力加载，请稍候", false);
		postRequest("queryCfProduct", ApiConfig.serverUrl, json, "post", null,
				42, 20000);
	}

	private void initViews() {
		listView = (RefreshListView) findViewById(R.id.walletfinacinglist_listview);
		adapter = new WalletFinacingAdapter(activity, productList);
		backButton = (ImageView) findViewById(R.id.walletfinacinglist_navback);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		noInfoView = (TextView) findViewById(R.id.walletfinacinglist_listviewnoinfo);

		/**
		 * 下拉刷新
		 */
		listView.setOnRefreshListener(refreshListener);

		backButton.setOnClickListener(new WalletFinacingListCloseListener(this));

	}

	private void showProducts() {
		// A response lacking either transStat or respMsg is reported as a network or system error.
		if (paramMap.containsKey("transStat")
				&& paramMap.containsKey("respMsg")) {
			// Only "S" counts as success; any other status shows the server's respMsg in a dialog.
			if ("S".equals(paramMap.get("transStat"))) {
				// Cleared before parsing, so a refresh replaces the list rather than appending to
				// it. If a JSON error stops parsing partway, the items parsed so far stay, and the
				// adapter is still notified.
				productList.clear();
				try {
					JSONArray jsonArray = new JSONArray(
							(String) paramMap.get("productInfos"));
					// For an empty array the toast is shown and the list stays empty; noInfoView
					// keeps whatever visibility it had.
					if (jsonArray.length() == 0) {
						showToast(activity, "加载完毕", 2000);
					} else {
						noInfoView.setVisibility(View.GONE);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject product = jsonArray
									.getJSONObject(i);
							FinacingItem item = new FinacingItem();
							item.setProductName(product.optString("productName", ""));
							item.setTime(product.optString("time", ""));
							item.setShortName(product.optString("shortName", ""));
							// Progress reads both amounts with getString, so a missing amount
							// throws JSONException and ends the loop. The other fields fall back
							// to "".
							item.setProgress(calcRate(
									product.getString("viewSurplusAmt"),
									product.getString("profitAmt")));
							item.setStatus(product.optString("stat", ""));
							item.setTimeLimit(product.optString("timeLimit", ""));
							// profitAmt is divided by 10000 before formatting; for example,
							// "50000" becomes "5.0".
							item.setProfitAmt(AmountUtil.formatAmount(Double.valueOf(product.optString(
									"profitAmt", "")) / 10000 + ""));
							item.setProductSeq(product.optString("productSeq", ""));
							item.setTotalPlusAmtDesc(product.optString("totalPlusAmtDesc", ""));
							item.setSurplusDesc("剩余可投: "
									+ product.optString("viewSurplusAmtDesc", ""));
							item.setUsrProfitRate(product.optString("usrProfitRate", ""));
							productList.add(item);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
			} else {
				showAlertDialog(activity, (String) paramMap.get("respMsg"),
						"提示", 0, "确定");
			}
		} else {
			showAlertDialog(activity, "网络或系统错误", "提示", 0, "确定");
		}
	}

	@Override
	public void onResponse(HashMap paramMap, int requestCode) {
		// Order matters: the refresh state ends first, then the map is stored, so that
		// showProducts parses the response just received.
		super.onResponse(paramMap, requestCode);
		listView.onRefreshComplete();
		this.paramMap = paramMap;
		dismissProgress();
		showProducts();
	}

	@Override
	protected void onRequestFinished() {
		super.onRequestFinished();
		listView.onRefreshComplete();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_wallet_finacing_list);
		initViews();
		loadProducts(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent detail = new Intent();
		// The click position is shifted by one, so row 1 maps to productList index 0. The name
		// extra joins productName and shortName with a space.
		detail.putExtra("name",((FinacingItem) productList.get(position - 1))
				.getProductName() + " " +  ((FinacingItem) productList.get(position - 1)).getShortName());
		detail.putExtra("state",((FinacingItem) productList.get(position - 1))
				.getStatus());

		detail.putExtra("productSeq",((FinacingItem) productList.get(position - 1))
				.getProductSeq());
		detail.putExtra("unbuy", true);
		detail.setClass(this, MyTreasureDetailActivity.class);
		startActivity(detail);
	}

}
