/*
 * Shows the investment totals and product list for the user held in UserSession. onCreate binds
 * the views and sends a signed request tagged 45. It also sets up items and the adapter. When the
 * inherited callback delivers a code-45 reply with status "S", onResponse fills the three totals
 * and stores the reply in productResponse. It then calls showProducts, which rebuilds items from
 * two JSON arrays and notifies the adapter. Any other status shows the server's respMsg in an
 * alert.
 */
package com.belnevia.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevia.model.ProductInfo;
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
 * 我的理财页面
 */
public class MyTreasureActivity extends PayBaseActivity implements
		OnClickListener {
	private ImageView backButton;   //返回按钮
	private TextView totalInvestText;  //累计投资，总金额
	private TextView totalGainText;
	private TextView totalGainedText;
	private ListView projectList;
	/**
	 * Rebuilt by showProducts before each adapter refresh, with holding products first and then
	 * redeemed ones.
	 */
	List<ProductInfo> items;  //项目列表
	/**
	 * Set only from a successful code-45 reply, just before showProducts reads its two list
	 * strings.
	 */
	private Map productResponse;    //返回结果
	private LinearLayout bottomLayout;
	private MyTreasureAdapter adapter;
	JSONArray holdingProducts = null;   //持有子产品列表(正在收益的产品)
	JSONArray holdedProducts = null;  //历史子产品列表(已赎回的产品)

	/**
	 * 解析返回的产品列表并刷新列表，无数据时显示提示
	 */
	private void showProducts() {
		// Cleared first so a repeated reply replaces the previous rows instead of adding to them.
		items.clear();
		try {
			// Both values must be JSON array text; a malformed one throws JSONException, which
			// skips both loops and leaves items empty.
			holdingProducts = new JSONArray((String) productResponse
					.get("holdingProdInfoList"));
			holdedProducts = new JSONArray((String) productResponse
					.get("holdedProdInfoList"));
			// The empty state needs both arrays to be empty: it hides the list, adds a red message
			// to the bottom area and returns before the adapter is notified.
			if ((holdingProducts == null || holdingProducts.length() == 0)
					&& (holdedProducts == null || holdedProducts.length() == 0)) {
				bottomLayout.setVisibility(View.VISIBLE);
				projectList.setVisibility(View.GONE);
				TextView emptyText = new TextView(this);
				emptyText.setText("暂无数据！");
				emptyText.setTextColor(Color.parseColor("#FF0000"));
				emptyText.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				bottomLayout.addView(emptyText);
				return;
			}
			for (int i = 0; i < holdingProducts.length(); i++) {
				JSONObject object = holdingProducts.optJSONObject(i);
				String endDate = object.optString("endDate");
				String prodCurrenProfit = object
						.optString("prodCurrenProfit");
				String productAmt = object.optString("productAmt");
				String productName = object.optString("productName");
				String productSeq = object.optString("productSeq");
				String productStat = object.optString("productStat");
				String shortName = object.optString("shortName");
				// Holding rows join product name and short name with a space, e.g. "Alpha" and
				// "A1" give "Alpha A1".
				ProductInfo product = new ProductInfo(productName + " "
						+ shortName, productStat, productAmt,
						prodCurrenProfit, endDate, productSeq);
				items.add(product);
			}
			for (int i = 0; i < holdedProducts.length(); i++) {
				JSONObject object = holdedProducts.optJSONObject(i);
				String endDate = object.optString("endDate");
				String prodCurrenProfit = object
						.optString("prodCurrenProfit");
				String productAmt = object.optString("productAmt");
				String productName = object.optString("productName");
				String productSeq = object.optString("productSeq");
				String productStat = object.optString("productStat");
				String shortName = object.optString("shortName");
				// Redeemed rows join the two names with no space, so "Alpha" and "A1" give
				// "AlphaA1".
				ProductInfo product = new ProductInfo(productName + shortName,
						productStat, productAmt, prodCurrenProfit, endDate,
						productSeq);
				items.add(product);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached after parsing or after a JSONException, so the list redraws with whatever rows
		// were added.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 请求我的理财产品数据
	 */
	private void queryMyProducts() {
		// Key/value pairs for toJsonString. chkValue is the upper-cased md5 of merId, then mobile,
		// then the sign key, concatenated in that order.
		String[][] lMapParam = new String[3][2];
		lMapParam[0][0] = "merId";
		lMapParam[0][1] = ApiConfig.merId;
		lMapParam[1][0] = "usrMp";
		lMapParam[1][1] = UserSession.getInstance().getMobile();
		lMapParam[2][0] = "chkValue";
		lMapParam[2][1] = md5(
				new StringBuilder("").append(lMapParam[0][1])
						.append(lMapParam[1][1]).append(ApiConfig.signKey).toString())
				.toUpperCase();
		String lStrJson = toJsonString(lMapParam);
		ActivityManager.getInstance().log("req:" + lStrJson);
		// Request code 45 routes the reply to the matching branch in onResponse.
		postRequest("queryMyFinProductPage", ApiConfig.serverUrl, lStrJson,
				"post", null, 45,
				20000);
	}

	@Override
	public void onResponse(HashMap response, int requestCode) {
		// Base handling runs first, and a null reply then ends the callback.
		super.onResponse(response, requestCode);
		if (response == null) {
			return;
		}

		if (requestCode == 45) {
			if ("S".equals(response.get("transStat"))) {
				this.productResponse = response;
				// The casts expect the three totals to arrive as strings.
				totalInvestText.setText((CharSequence) response.get("currenAmt"));
				totalGainText.setText((CharSequence) response.get("currenProfit"));
				totalGainedText
						.setText((CharSequence) response.get("historyProfit"));
				showProducts();
			} else {
				// Any status other than "S" shows the server's respMsg in an alert.
				String errorNotice = (String) response.get("respMsg");
				showAlertDialog(this, errorNotice, "提示",
						0, "确定");
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myTreasureImageViewBack:
			this.finish();
			break;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytreasure);
		projectList = (ListView) this
				.findViewById(R.id.myTreasureListViewProject);
		totalInvestText = (TextView) this
				.findViewById(R.id.myTreasureTextViewTotalInvest);
		totalGainText = (TextView) this
				.findViewById(R.id.myTreasureTextViewTotalGain);
		totalGainedText = (TextView) this
				.findViewById(R.id.myTreasureTextViewTotalGained);
		bottomLayout = (LinearLayout) this
				.findViewById(R.id.myTreasureLinearLayoutBottm);
		// items and the adapter are created just below, and showProducts uses both when the
		// code-45 reply is handled.
		queryMyProducts();
		items = new ArrayList();
		adapter = new MyTreasureAdapter(this);
		projectList.setAdapter(adapter);
		// 点击列表，跳转列表详情页
		projectList.setOnItemClickListener(new MyTreasureClickListener(
				MyTreasureActivity.this));
		backButton = (ImageView) this
				.findViewById(R.id.myTreasureImageViewBack);
		// The back image is handled in onClick, which closes the page.
		backButton.setOnClickListener(this);
	}
}
