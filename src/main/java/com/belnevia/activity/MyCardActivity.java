/*
 * Lists the user's bound bank cards and reloads them from the server every time the screen
 * resumes. queryBindCard posts a signed request with code 23. onResponse stores the reply in
 * paramMap, closes the progress dialog and hands code 23 to handleBindCardResult, which rebuilds
 * cardList and payIdList and refreshes the adapter. The two lists are filled together, so a row
 * position indexes both. Tapping a card row opens the limits screen for that card, and tapping the
 * row after the cards starts adding a card once the account checks pass.
 */
package com.belnevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.belnevia.data.BankCardInfo;
import com.belnevia.session.UserSession;
import com.belnevia.util.ActivityManager;
import com.belnevia.net.http.config.ApiConfig;

/**
 * 我的银行卡：已绑定的银行卡列表，最后一行添加银行卡
 */
public class MyCardActivity extends PayBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView backImage;
	private ListView cardListView;
	private MyCardAdapter cardAdapter;
	// 已绑定的银行卡
	List cardList = new ArrayList();
	// 与 cardList 一一对应的支付ID
	private List payIdList = new ArrayList();

	/**
	 * 查询已绑定的银行卡
	 * 
	 * @Param merId 商户编号
	 * @Param usrMp 移动电话号码
	 * @Param cardType 卡类型
	 * @Param isAcctBalPay 是否余额支付
	 * @Param chkValue 检验值，由以上元素按顺序拼接商户密钥后用 MD5 算法得出
	 */
	private void queryBindCard() {
		String[][] param = new String[5][2];
		param[0][0] = "merId";
		param[0][1] = ApiConfig.merId;
		param[1][0] = "usrMp";
		param[1][1] = UserSession.getInstance().getMobile();
		param[2][0] = "cardType";
		param[2][1] = "";
		param[3][0] = "isAcctBalPay";
		param[3][1] = "N";
		param[4][0] = "chkValue";
		// The empty cardType adds nothing to the signed string, and the lowercase hex from md5 is
		// uppercased before it is sent.
		param[4][1] = md5(param[0][1] + param[1][1] + param[2][1]
				+ param[3][1] + ApiConfig.signKey).toUpperCase();
		String jsonStr = toJsonString(param);
		// 显示提示框
		showProgress("正在获取数据，请稍候", false);
		postRequest("queryBindCard", ApiConfig.serverUrl, jsonStr, "post", null,
				23, 20000);
	}

	private void handleBindCardResult() {
		// A reply without transStat or respMsg is reported as a network or system error. This
		// includes the map that send builds when the request itself fails.
		if (paramMap != null && paramMap.containsKey("transStat")
				&& paramMap.containsKey("respMsg")) {
			if ("S".equals(paramMap.get("transStat"))) {
				// Both lists are emptied before parsing, so a new reply replaces the previous
				// contents instead of adding to them.
				cardList.clear();
				payIdList.clear();
				try {
					JSONArray array = new JSONArray((String) paramMap
							.get("queryBindCardResults"));
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						cardList.add(new BankCardInfo(obj.getString("bankId"), obj
								.getString("payMethod")));
						payIdList.add(obj.getString("payId"));
					}
				} catch (JSONException e) {
					ActivityManager.getInstance().log(e.toString());
				}
				// The session's bound-card flag follows the count parsed here, even if parsing
				// stopped early on a JSON error.
				UserSession.getInstance().setBankCardBound(cardList.size() > 0);
				cardAdapter.notifyDataSetChanged();
			} else {
				showConfirmDialog(activity, (String) paramMap.get("respMsg"),
						"提示", 0, "确定");
			}
		} else {
			showConfirmDialog(activity, "网络或系统错误", "提示",
					0, "确定");
		}
	}

	@Override
	public void onResponse(HashMap map, int requestCode) {
		super.onResponse(map, requestCode);
		this.paramMap = map;
		dismissProgress();
		if (requestCode == 23) {
			handleBindCardResult();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.myCardImageViewBack) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Positions 0 to cardList.size()-1 are cards, and any later position is the add-card row;
		// with two cards, position 2 takes the add-card branch. checkRequirements returns false
		// only when the user is verified and has a trade password; otherwise it has already shown
		// a prompt and nothing is started.
		if (position < cardList.size()) {
			// 打开限额说明，可从那里解绑
			BankCardInfo card = (BankCardInfo) cardList.get(position);
			Intent intent = new Intent(this, LimitsExplainActivity.class);
			intent.putExtra("bankId", card.getBankCode());
			intent.putExtra("bankName", card.getCardInfo());
			intent.putExtra("userName", UserSession.getInstance().getUserName());
			intent.putExtra("payId", (String) payIdList.get(position));
			startActivity(intent);
		} else if (!checkRequirements(true, true)) {
			// 最后一行：添加银行卡
			startActivity(new Intent(this, AddBankCardActivity.class));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_mycard);
		backImage = (ImageView) findViewById(R.id.myCardImageViewBack);
		cardListView = (ListView) findViewById(R.id.myCardListView);
		cardAdapter = new MyCardAdapter(this);
		cardListView.setAdapter(cardAdapter);
		cardListView.setOnItemClickListener(this);
		backImage.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到本界面（添加或解绑银行卡之后）都重新查询
		queryBindCard();
	}
}
