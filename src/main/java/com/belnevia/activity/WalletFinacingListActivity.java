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
	private List productList = new ArrayList();
	private ImageView backButton;
	private TextView noInfoView;
	
	/**
	 * 下拉刷新
	 */
	OnRefreshListener refreshListener = new WalletFinacingListScrollListener(
			this);

	private int calcRate(String yu, String zonger) {
		double rate = 0;
		String su = "";
		rate = (Double.valueOf(zonger) - Double.valueOf(yu)) * 100 / Double.valueOf(zonger);
		su = rate + "";
		int i = Integer.valueOf(AmountUtil.getIntPart(su));
		return i;
	}

	void loadProducts(boolean param) {
		String[][] keyValues = new String[3][];
		keyValues[0] = new String[] { "merId", ApiConfig.merId };
		keyValues[1] = new String[] { "usrMp", UserSession.getInstance().getMobile() };
		String trans = keyValues[0][1] + keyValues[1][1];
		keyValues[2] = new String[] { "chkValue",
				md5(trans + ApiConfig.signKey).toUpperCase() };
		String json = toJsonString(keyValues);
		if (param)
			showProgress("正在努力加载，请稍候", false);
		postRequest("queryCfProduct", ApiConfig.serverUrl, json, "post", null,
				42, 20000);
	}

	private void registerReceivers() {
		listView = (RefreshListView) findViewById(R.id.walletfinacinglist_listview);
		adapter = new WalletFinacingAdapter(activity, productList);
		backButton = (ImageView) findViewById(R.id.walletfinacinglist_navback);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		noInfoView = (TextView) findViewById(R.id.walletfinacinglist_listviewnoinfo);

		/**
		 * 下拉刷新
		 */
		listView.setonRefreshListener(refreshListener);

		backButton.setOnClickListener(new WalletFinacingListCloseListener(this));

	}

	private void lockIfTimedOut() {
		if (paramMap.containsKey("transStat")
				&& paramMap.containsKey("respMsg")) {
			if ("S".equals(paramMap.get("transStat"))) {
				productList.clear();
				try {
					JSONArray jsonArray = new JSONArray(
							(String) paramMap.get("productInfos"));
					if (jsonArray.length() == 0) {
						showToast(activity, "加载完毕", 2000);
					} else {
						noInfoView.setVisibility(View.GONE);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray
									.getJSONObject(i);
							FinacingItem item = new FinacingItem();
							item.setProductName(obj.optString("productName", ""));
							item.setTime(obj.optString("time", ""));
							item.setShortName(obj.optString("shortName", ""));
							item.setProgress(calcRate(
									obj.getString("viewSurplusAmt"),
									obj.getString("profitAmt")));
							item.setStatus(obj.optString("stat", ""));
							item.setTimeLimit(obj.optString("timeLimit", ""));
							item.setProfitAmt(AmountUtil.formatAmount(Double.valueOf(obj.optString(
									"profitAmt", "")) / 10000 + ""));
							item.setProductSeq(obj.optString("productSeq", ""));
							item.setTotalPlusAmtDesc(obj.optString("totalPlusAmtDesc", ""));
							item.setSurplusDesc("剩余可投: "
									+ obj.optString("viewSurplusAmtDesc", ""));
							item.setUsrProfitRate(obj.optString("usrProfitRate", ""));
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
		super.onResponse(paramMap, requestCode);
		listView.onRefreshComplete();
		this.paramMap = paramMap;
		dismissProgress();
		lockIfTimedOut();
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
		registerReceivers();
		loadProducts(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent detail = new Intent();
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
