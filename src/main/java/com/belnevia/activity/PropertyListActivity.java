/*
 * Lists the user's fee bills page by page and lets them pay an unpaid one. Each request is built
 * as name/value pairs with an uppercased MD5 chkValue over selected values plus ApiConfig.signKey.
 * It is posted through postRequest with a serial number, and onResponse routes the reply by that
 * serial: 53 fills the bill list, 15 checks the account for a bound card, 23 lists bound cards for
 * switching method, and 54 reports the payment result. Tapping a bill records selectedIndex,
 * transAmount and billId, which the payment request and the success screen read later. A result
 * code of 100 from the payment screen reloads from page one.
 */
package com.belnevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevia.R;
import com.belnevia.adapter.PropertyListAdapter;
import com.belnevia.model.PropertyItem;
import com.belnevia.session.UserSession;
import com.belnevia.util.ActivityManager;
import com.belnevia.view.OnRefreshListener;
import com.belnevia.view.RefreshListView;
import com.belnevia.net.http.config.ApiConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyListActivity extends PayBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView backImage;
	private RefreshListView listView;

	/**
	 * PropertyItem rows shared with the adapter; the list only redraws after notifyDataSetChanged.
	 */
	private List bills = new ArrayList();

	protected int listCount;

	private String transAmount;
	private String billId;
	private String feeType;
	private TextView titleText;
	private TextView noInfoText;

	/**
	 * Index into bills, taken as list position minus one; the serial 54 reply reads the bill at
	 * this index to fill the success screen.
	 */
	private int selectedIndex;
	JSONArray bindCardArray;
	PropertyListAdapter listAdapter;

	/**
	 * Next page to request. It starts at 1, rises after each parsed page and is reset to 1 for a
	 * reload, which also clears bills.
	 */
	int pageNum = 1;
	
	/**
	 * Maps for each bound card, followed by one add-new-card entry; onItemClick treats the last
	 * index as that entry.
	 */
	private List payMethods = new ArrayList();

	void payFeeBill(String paypassword, String payId) {

		// Any length other than six is rejected with a toast and no request is sent.
		if (paypassword.length() != 6) {
			showToast(this, "密码长度不正确", 0);
		} else {
			showProgress("正在支付账单，请稍候", false);

			String params[][] = new String[9][2];
			params[0][0] = "merId";
			params[0][1] = ApiConfig.merId;

			params[1][0] = "ordId";
			params[1][1] = generateSerialNumber();

			params[2][0] = "usrMp";
			params[2][1] = UserSession.getInstance().getMobile();

			params[3][0] = "billId";
			params[3][1] = billId;

			params[4][0] = "feeType";
			params[4][1] = feeType;

			params[5][0] = "transAmt";
			params[5][1] = transAmount;

			params[6][0] = "payId";
			params[6][1] = payId;

			params[7][0] = "transPwd";
			// The password is sent as the uppercased MD5 of the password followed by signKey.
			params[7][1] = md5(paypassword + ApiConfig.signKey).toUpperCase();

			params[8][0] = "chkValue";
			// Covers the eight values above in array order, then signKey:
			// merId+ordId+usrMp+billId+feeType+transAmt+payId+hashed transPwd+signKey.
			params[8][1] = md5(
					params[0][1] + params[1][1] + params[2][1] + params[3][1]
							+ params[4][1] + params[5][1] + params[6][1]
							+ params[7][1] + ApiConfig.signKey).toUpperCase();

			String json = toJsonString(params);

			ActivityManager.getInstance().log("req:feeBillPay");

			// Serial 54 routes the reply to the payment-result branch of onResponse.
			postRequest("feeBillPay", ApiConfig.serverUrl, json, "post", null, 54,
					20000);
		}

	}

	void queryFeeBills(boolean showloading) {

		String params[][] = new String[6][2];

		params[0][0] = "merId";
		params[0][1] = ApiConfig.merId;

		params[1][0] = "usrMp";
		params[1][1] = UserSession.getInstance().getMobile();

		params[2][0] = "pageNum";
		params[2][1] = pageNum + "";

		params[3][0] = "houseId";
		params[3][1] = "";

		params[4][0] = "feeType";
		params[4][1] = feeType;

		params[5][0] = "chkValue";
		// The checksum covers only merId, usrMp and pageNum; houseId and feeType are sent but left
		// out of it.
		params[5][1] = md5(params[0][1] + params[1][1] + params[2][1]
				+ ApiConfig.signKey).toUpperCase();

		String json = toJsonString(params);

		if (showloading) {
			showProgress("正在努力加载，请稍候", false);
		}

		postRequest("queryFeeBillPage", ApiConfig.serverUrl, json, "post", null, 53,
				20000);
	}

	private void initViews() {
		feeType = getIntent().getStringExtra("feeType");

		backImage = (ImageView) this.findViewById(R.id.propertylist_navback);

		titleText = (TextView) this.findViewById(R.id.propertylist_title);

		noInfoText = (TextView) this
				.findViewById(R.id.propertylist_listviewnoinfo);

		backImage.setOnClickListener(this);

		// Only feeType "02" changes the title; any other value keeps the layout's title.
		if ("02".equals(feeType)) {
			titleText.setText("缴停车费");
		}

		listView = (RefreshListView) this.findViewById(R.id.propertylist_listview);
		
		// The adapter is given the same bills list that handleFeeBillPage fills.
		listAdapter = new PropertyListAdapter(this, bills);
		listView.setOnRefreshListener(refreshListener);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);

	}



	private void queryAcctCash() {
		String params[][] = new String[3][2];
		params[0][0] = "merId";
		params[0][1] = ApiConfig.merId;
		
		params[1][0] = "usrMp";
		params[1][1] = UserSession.getInstance().getMobile();

		params[2][0] = "chkValue";
		// Checksum over merId and usrMp only; the serial 15 reply decides between the password
		// dialog and the add-card prompt.
		params[2][1] = md5(params[0][1] + params[1][1] + ApiConfig.signKey).toUpperCase();

		String jsonString = toJsonString(params);
		showProgress("正在发送请求，请稍候", false);
		postRequest("queryForAcctCash", ApiConfig.serverUrl, jsonString, "post", null, 15,
				20000);
	}

	private void queryBindCards() {
		showProgress("查询中，请稍候", false);
		
		String[][] params = new String[5][2];

		params[0][0] = "merId";
		params[0][1] = ApiConfig.merId;

		params[1][0] = "usrMp";
		params[1][1] = UserSession.getInstance().getMobile();
		
		params[2][0] = "isAcctBalPay";
		params[2][1] = "Y";
		
		params[3][0] = "cardType";
		params[3][1] = "D";

		params[4][0] = "chkValue";
		// The checksum order differs from the array order, with cardType placed before
		// isAcctBalPay.
		params[4][1] = md5(params[0][1] + params[1][1] + params[3][1] + params[2][1] + ApiConfig.signKey).toUpperCase();

		String jsonString = toJsonString(params);
		
		ActivityManager.getInstance().log("req:" + jsonString);

		postRequest("queryBindCard", ApiConfig.serverUrl, jsonString, "post", null, 23,
				20000);
	
	}

	/**
	 * A field initializer runs before onCreate, so the listener already exists when initViews
	 * attaches it.
	 */
	OnRefreshListener refreshListener = new PropertyListScrollListener(this);

	private void handleFeeBillPage() {
		// Stops the refresh indicator first, so it also ends on error replies.
		listView.onRefreshComplete();
		// Both keys are required; if either is missing, the reply is shown as a network or system
		// error.
		if (paramMap.containsKey("transStat") && paramMap.containsKey("respMsg")) {
			if ("S".equals(paramMap.get("transStat"))) {

				// Page one replaces the list; later pages are appended.
				if (pageNum == 1) {
					bills.clear();
				}

				try {
					JSONArray array = new JSONArray(
							(String) paramMap.get("queryFeeBillPageResults"));
					// Advances once the array parses, even if it is empty. With pages 1 and 2
					// loaded, pageNum is 3; an empty page 3 shows the done toast and leaves
					// pageNum at 4.
					pageNum++;
					if (array.length() == 0) {
						showToast(activity, "加载完毕", 2000);
					} else {

						// The empty hint is hidden once rows arrive; nothing here shows it again.
						noInfoText.setVisibility(View.GONE);
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = array.getJSONObject(i);
							PropertyItem item = new PropertyItem();

							// optString with an empty default turns missing fields into empty
							// strings instead of exceptions.
							item.setHouseAddr(jsonObject
									.optString("houseAddr", ""));

							item.setBillAmt(
									jsonObject
											.optString("billAmt", ""));

							item.setMerAddr(jsonObject
									.optString("merAddr", ""));

							item.setBillScope(
									jsonObject
											.optString("billScope", ""));

							item.setOwnerName(jsonObject
									.optString("ownerName", ""));

							item.setMerName(
									jsonObject
											.optString("merName", ""));

							item.setFeeTypeDesc(jsonObject
									.optString("feeTypeDesc", ""));

							item.setBillStat(jsonObject
									.optString("billStat", ""));

							item.setFeeType(jsonObject
									.optString("feeType", ""));

							item.setComAddr(jsonObject
									.optString("comAddr", ""));

							item.setBillId(jsonObject.optString("billId", ""));

							item.setComName(jsonObject
									.optString("comName", ""));

							bills.add(item);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after a parse failure too, so rows added before the bad entry still appear.
				listAdapter.notifyDataSetChanged();
			} else {
				showConfirmDialog(activity, (String) paramMap.get("respMsg"), "提示", 0, "确定");
			}
		} else {
			showConfirmDialog(activity, "网络或系统错误", "提示", 0, "确定");
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResponse(HashMap map, int serial) {
		super.onResponse(map, serial);

		// Stored so handleFeeBillPage, which takes no parameters, can read this reply.
		this.paramMap = map;

		dismissProgress();

		if (map != null && serial == 23) {
			// Cleared on every reply so repeated method switches do not stack entries.
			payMethods.clear();
			if ("S".equals(map.get("transStat"))) {
				try {
					bindCardArray = new JSONArray((String) map.get("queryBindCardResults"));
					
					if (bindCardArray.length() != 0) {
						
						for (int i = 0; i < bindCardArray.length(); i++) {
							JSONObject bankAccount = bindCardArray
									.optJSONObject(i);
							HashMap method = new HashMap();
							
							String bankId = bankAccount.optString("bankId");
							String payId = bankAccount.optString("payId");
							String payMethod = bankAccount.optString("payMethod");
							method.put("bankId", bankId);
							method.put("payId", payId);
							method.put("payMethod", payMethod);
							payMethods.add(method);
						}
						
						// This entry carries only payMethod; onItemClick recognises it by its last
						// position, not by its content.
						HashMap addCard = new HashMap();
						addCard.put("payMethod", "添加新卡支付");
						payMethods.add(addCard);
						
						showExchangePayMethodDialog("更换支付方式", payMethods, this, this);
						
						
					} else {
						// Dialog id 12 with cancel and add-card buttons; a parse failure shows the
						// same prompt.
						showChoiceDialog(activity, "该操作前必须先添加银行卡！", "提示", 12, "取消", "去添加", false);
					}
					
				} catch (JSONException e) {
					showChoiceDialog(activity, "该操作前必须先添加银行卡！", "提示", 12, "取消", "去添加", false);
				}
				
			} else {
				showConfirmDialog(this, (String) map.get("respMsg"), "提示", 0,
						"确定");
			}

		}
		if (map != null && serial == 54) {
			if ("S".equals(map.get("transStat"))) {

				Intent intent = new Intent();
				// Every extra comes from the bill recorded at tap time through selectedIndex.
				intent.putExtra("billId",
						((PropertyItem) bills.get(selectedIndex)).getBillId());
				intent.putExtra("houseAddr",
						((PropertyItem) bills.get(selectedIndex)).getHouseAddr());
				intent.putExtra("billAmt",
						((PropertyItem) bills.get(selectedIndex)).getBillAmt());
				intent.putExtra("comAddr",
						((PropertyItem) bills.get(selectedIndex)).getComAddr());
				intent.putExtra("billScope",
						((PropertyItem) bills.get(selectedIndex)).getBillScope());
				intent.putExtra("feeType",
						((PropertyItem) bills.get(selectedIndex)).getFeeType());
				intent.putExtra("ownerName",
						((PropertyItem) bills.get(selectedIndex)).getOwnerName());
				intent.putExtra("merName",
						((PropertyItem) bills.get(selectedIndex)).getMerName());
				intent.putExtra("feeTypeDesc",
						((PropertyItem) bills.get(selectedIndex)).getFeeTypeDesc());
				intent.putExtra("billStat",
						((PropertyItem) bills.get(selectedIndex)).getBillStat());
				intent.putExtra("merAddr",
						((PropertyItem) bills.get(selectedIndex)).getMerAddr());
				intent.putExtra("comName",
						((PropertyItem) bills.get(selectedIndex)).getComName());
				intent.putExtra("houseAddr",
						((PropertyItem) bills.get(selectedIndex)).getHouseAddr());
				intent.putExtra("isPaySuccess", true);

				intent.setClass(this, PropertyPaymentActivity.class);
				// Request code 100; onActivityResult reacts to a result code of 100.
				startActivityForResult(intent, 100);

			} else if ("T".equals(map.get("transStat"))) {

				// State "T" shows dialog id 11 with a forgot-password button; other failures get a
				// plain confirm dialog.
				showChoiceDialog(activity, (String) map.get("respMsg"), "提示", 11,
						"确定", "忘记密码", false);

			} else {
				showConfirmDialog(this, (String) map.get("respMsg"), "提示", 0,
						"确定");
			}
		}
		// Bill page replies go to handleFeeBillPage, which checks transStat itself.
		if (serial == 53) {
			handleFeeBillPage();
		}
		if(map != null && serial == 15) {
			if ("S".equals(map.get("transStat"))) {
				// Only an explicit "Y" counts as having a card; a missing key or any other value
				// falls through to the add-card prompt.
				if(map.containsKey("haveCard") && "Y".equals(map.get("haveCard"))) {
					JSONObject bankAccount;
					try {
						bankAccount = new JSONObject((String) map.get("queryBindCardResult"));
						
						String payId = bankAccount.optString("payId");
						String payMethod = bankAccount.optString("payMethod");
						
						// The bound card's payId is handed to the watcher together with the
						// dialog, and the amount is shown with a currency sign.
						showPayPasswordDialog("请输入支付密码", "￥" + transAmount, payMethod, this, new PropertyListExactWatcher(this, payId));
						
					} catch (JSONException e) {
						showChoiceDialog(activity, "该操作前必须先添加银行卡！", "提示", 12, "取消", "去添加", false);
					}
					
				} else {
					showChoiceDialog(activity, "该操作前必须先添加银行卡！", "提示", 12, "取消", "去添加", false);
				}
			
			} else {
				showChoiceDialog(activity, "该操作前必须先添加银行卡！", "提示", 12, "取消", "去添加", false);
			}
		}

	}

	@Override
	protected void onRequestFinished() {
		super.onRequestFinished();
		// Also stops the refresh indicator when a request finishes without reaching
		// handleFeeBillPage.
		listView.onRefreshComplete();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The check is on resultCode, not requestCode.
		if (resultCode == 100) {
			pageNum = 1;
			queryFeeBills(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.propertylist_navback:
			finish();
			break;
		case R.id.paypassworddialog_exchange:
			
			dismissDialog();
			
			// Fetches the bound cards so the user can pick another method; the reply comes back at
			// serial 23.
			queryBindCards();
		default:
			dismissDialog();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_property_list);
		initViews();
		queryFeeBills(true);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (parent.getId() == R.id.propertylist_listview) {

			ActivityManager.getInstance()
					.log("sssssssssssssssssssssssssssssssssssss");
			// List positions are offset by one from bills: position 1 maps to bills[0].
			selectedIndex = position - 1;
			
			transAmount = ((PropertyItem) bills.get(selectedIndex)).getBillAmt();
			billId = ((PropertyItem) bills.get(selectedIndex)).getBillId();
			
			// Only bills in state "I" or "P" start payment, and only when checkRequirements
			// returns false; other taps just record the selection.
			if ("I".equals(((PropertyItem) bills.get(this.selectedIndex)).getBillStat()) || "P".equals(((PropertyItem) bills.get(this.selectedIndex)).getBillStat())) {
				if(!checkRequirements(true, true)){
					queryAcctCash();
				}
			}
			
			
		} else {
			dismissDialog();
			// Handles taps in the pay-method dialog. With two cards, payMethods has size 3:
			// positions 0 and 1 open the password dialog and position 2 opens AddBankCardActivity.
			if(position != payMethods.size() - 1){
				String payId = (String) ((HashMap) payMethods.get(position)).get("payId");
				String payMethod = (String) ((HashMap) payMethods.get(position)).get("payMethod");
				showPayPasswordDialog("请输入支付密码", "￥"+transAmount, payMethod, this, new PropertyListInputWatcher(this, payId));
					
			}else {
				Intent intent = new Intent();
				intent.setClass(this, AddBankCardActivity.class);
				startActivity(intent);
			}
		}
		
		
		
		
	}

}
