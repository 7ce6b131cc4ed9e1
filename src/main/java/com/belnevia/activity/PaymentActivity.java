/*
 * Runs a two-tab utility payment screen: a form for a new payment and a paged history of past
 * payments. On create it builds the views and requests the bill, city and community option lists.
 * Replies arrive in onResponse and are told apart by request code, 89 for the options and 31 for a
 * history page; both parsers read the inherited responseMap into list fields. Picker dialogs feed
 * those lists into the form, and the pay button checks the form before passing it to
 * PaymentSubmitTask. The history grows one page at a time through pageNum, and tapping a row opens
 * PaymentDetail with that record's keys.
 */
package com.belnevia.activity;

import com.belnevia.util.ActivityManager;
import com.belnevia.net.http.config.ApiConfig;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belnevia.adapter.TransLogAdapter;
import com.belnevia.session.UserSession;
import com.belnevia.task.PaymentSubmitTask;
import com.belnevia.utils.AmountTextWatcher;
import com.belnevia.utils.DateUtils;
import com.belnevia.view.XListView;
import com.belnevia.view.XListViewListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* 缴费页面，有两个子页面，一个是缴费，一个是查询*/
public class PaymentActivity extends PayBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, XListViewListener {
	private ImageView backButton;//返回按钮
	private TextView paymentTab;//我要缴费
	private TextView searchTab;//查询缴费结果
	private LinearLayout segmentLayout;//两个页面切换后，下面的背景变更
			private ScrollView paymentScrollView;// 我要缴费页面
			private XListView searchListView;// 查询缴费结果list
	private Button payButton;//缴费页面的缴费按钮
	private RelativeLayout noDataView;// 没有数据时的页面
	private EditText amountInput;// 输入金额输入框
	private EditText addressInput;// 详细地址输入框
	private EditText remarkInput;//备注输入框
	
	TextView billView;// 物业缴费收费选择器
	TextView cityView;// 城市选择选择器
	TextView villageView;//小区选择选择器
	TextView propertyCompanyView;// 物业选择选择器
	String cityCode;//城市编码
	String communityCode;//小区编码
	String propertyName;//物业名称
	String billName;//费用名称
	String ownerNumber;//个人在该物业下的编号
	String propertyPhone;//物业电话
	String billCode;//费用编码
	private TransLogAdapter transLogAdapter;//缴费数据循环适配器
	/**
	 * Each entry is a map with the keys parseTransLogs fills in. Pages are appended here, and only
	 * resetTransLogs clears the list, so it holds every page loaded since the last reset.
	 */
	private List transLogs = new ArrayList();//查询数据集
	/**
	 * Starts at 1 and goes back to 1 in resetTransLogs. updateList raises it only after a full
	 * page of 20 records.
	 */
	private int pageNum = 1;//查询时的页号
	private boolean isLoading;//是否正在更新数据
	/**
	 * Holds only the most recent page. updateList reads its length to decide whether another page
	 * may exist.
	 */
	private JSONArray transLogArray;//查询回来的json数组
	List billList;// 缴费类型列表
	List cityList;// 缴费城市列表
	/**
	 * Each entry has the keys city, cityDesc, community, communityDesc and propertyCompany, built
	 * by parseBillLists.
	 */
	List communityList;//缴费小区及物业公司列表
	List villageList;//缴费小区列表

	/*
	 * 设置两个子页面共用的dialog 
	 * 	adapterContext 调用本方法的上下文
	 * 	type 
	 * 		dialog现实的类型
	 * 		0 选择缴费项目的dialog
	 * 		1 选择城市的dialog
	 * 		2 选择小区的dialog
	 * 	title 
	 * 		dialog title
	 * 	data数据源 
	 * 	closeListener关闭按钮点击事件
	 * 	itemListener列表项点击事件
	 */
	private void showPickerDialog(Context adapterContext, int type, String title,
			List data, View.OnClickListener closeListener, AdapterView.OnItemClickListener itemListener) {
		// The layout is inflated again on every call. The dialog is stored in the inherited dialog
		// field, so the close case in onClick dismisses whichever picker was shown last.
		LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.exchangepaymethoddialog, null);
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window take the soft keyboard. The
		// content view is set after show() so it replaces the AlertDialog's default layout.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setContentView(dialogLayout);
		ImageView closeImage = (ImageView) dialogLayout
				.findViewById(R.id.exchangepaymetholddialog_closeimg);
		((TextView)dialogLayout.findViewById(R.id.exchangepaymetholddialog_Title))
				.setText(title);
		closeImage.setOnClickListener(closeListener);
		ListView listView = (ListView) dialogLayout
				.findViewById(R.id.exchangepaymetholddialog_listview);
		// type and adapterContext go straight to PickerAdapter along with the data list, so one
		// layout serves every picker.
		listView.setAdapter(new PickerAdapter(this, adapterContext, data,
				type));
		listView.setOnItemClickListener(itemListener);
	}

	/**
	 * Must run before anything that touches the views, which is why onCreate calls it before the
	 * first request.
	 */
	private void initViews() {//页面控件初始化
		setContentView(R.layout.activity_payment);
		backButton = ((ImageView) findViewById(R.id.back));
		paymentTab = ((TextView) findViewById(R.id.payment_paymentBtn));
		searchTab = ((TextView) findViewById(R.id.payment_searchBtn));
		payButton = ((Button) findViewById(R.id.payment_payBtn));
		amountInput = ((EditText) findViewById(R.id.myAmtView));
		segmentLayout = ((LinearLayout) findViewById(R.id.payment_segmentLayout));
		paymentScrollView = ((ScrollView) findViewById(R.id.payment_payment));
		searchListView = ((XListView) findViewById(R.id.payment_searchList));
		billView = ((TextView) findViewById(R.id.merBillListView));
		propertyCompanyView = ((TextView) findViewById(R.id.propertyCompany));
		noDataView = ((RelativeLayout) findViewById(R.id.noDataView));
		addressInput = ((EditText) findViewById(R.id.usrAddr));
		remarkInput = ((EditText) findViewById(R.id.remark));
		// Load-more stays off until updateList sees a full page.
		searchListView.setPullLoadEnable(false);
		searchListView.setOnItemClickListener(this);
		searchListView.setXListViewListener(this);
		cityView = ((TextView) findViewById(R.id.city));
		villageView = ((TextView) findViewById(R.id.village));
		paymentTab.setOnClickListener(this);
		searchTab.setOnClickListener(this);
		backButton.setOnClickListener(this);
		payButton.setOnClickListener(this);
		cityView.setOnClickListener(this);
		villageView.setOnClickListener(this);
		billView.setOnClickListener(this);
		// The adapter wraps the same transLogs list that the parsers append to, so a notify call
		// is enough to show new rows.
		transLogAdapter = new TransLogAdapter(this, transLogs);
		searchListView.setAdapter(transLogAdapter);
		searchListView.setOnItemClickListener(this);
		amountInput.addTextChangedListener(new AmountTextWatcher());
	}

	private void queryBillList() {//查询生活缴费项目
		showProgress("加载中，请稍候", true);
		// Each row is a key/value pair for toJsonString. The signed fields must stay in the order
		// the checksum concatenates them.
		String[][] params = new String[3][2];
		params[0][0] = "merId";
		params[0][1] = ApiConfig.merId;
		params[1][0] = "usrMp";
		params[1][1] = UserSession.getInstance().getMobile();
		params[2][0] = "chkValue";
		// The checksum is the uppercased MD5 of merId, then the mobile number, then
		// ApiConfig.signKey, joined with no separator.
		params[2][1] = md5(params[0][1] + params[1][1] + ApiConfig.signKey)
				.toUpperCase();
		String req = toJsonString(params);
		ActivityManager.getInstance().log("req:" + req);
		// Request code 89 routes the reply to parseBillLists through onResponse.
		postRequest("queryMerBillList", ApiConfig.serverUrl, req, "post", null, 89,
				20000);
	}

	private void queryTransLogPage() {// 查询缴费列表
		showProgress("加载中，请稍候", true);
		String[][] params = new String[7][2];
		params[0][0] = "merId";
		params[0][1] = ApiConfig.merId;
		params[1][0] = "usrMp";
		params[1][1] = UserSession.getInstance().getMobile();
		params[2][0] = "pageNum";
		params[2][1] = pageNum + "";
		params[3][0] = "transType";
		params[3][1] = "18";
		params[4][0] = "transStat";
		params[4][1] = "";
		params[5][0] = "isBillPayFlag";
		params[5][1] = "Y";
		params[6][0] = "chkValue";
		// Only merId, the mobile number and pageNum are signed. transType, transStat and
		// isBillPayFlag are sent but not covered by the checksum.
		params[6][1] = md5(params[0][1] + params[1][1]
				+ params[2][1] + ApiConfig.signKey).toUpperCase();
		String req = toJsonString(params);
		ActivityManager.getInstance().log("req:" + req);
		// Request code 31 routes the reply to parseTransLogs through onResponse.
		postRequest("queryTransLogPage", ApiConfig.serverUrl, req, "post", null,
				31, 20000);
	}

	private void parseTransLogs() {//解析缴费记录
		// Reads the inherited responseMap, not the result argument given to onResponse.
		if ("S".equals(responseMap.get("transStat"))) {
			try {
				// transEntryLogs arrives as a JSON array string. Its records are appended to
				// transLogs, not swapped in.
				transLogArray = new JSONArray((String) responseMap
						.get("transEntryLogs"));
				// The loop only exits when i reaches the array length, and only then does the view
				// refresh. An empty page goes straight to updateList, which shows the no-data view
				// if transLogs is also empty.
				for (int i = 0;; i++) {
					if (i >= transLogArray.length()) {
						updateList();
						finishRefresh();
						break;
					}
					JSONObject json = transLogArray.getJSONObject(i);
					// optString returns an empty string for a missing key, so a sparse record
					// still becomes a row.
					String tradeDesc = json.optString("tradeDesc");//缴费简介
					String acctDateDesc = json.optString("acctDateDesc");//缴费时间描述
					String acctDate = json.optString("acctDate");//缴费日期
					String transStatDesc = json.optString("transStatDesc");//订单状态，待缴费，处理中，交易成功
					String transAmtDesc = json.optString("transAmtDesc");// 价格
					String transAmt = json.optString("transAmt");// 订单用到的价格
					String sysSeqId = json.optString("sysSeqId");// 订单号
					String transStat = json.optString("transStat");// 订单状态码
					String payType = json.optString("payType");// 交易类型，02为缴费
					Map logMap = new HashMap();
					logMap.put("tradeDesc", tradeDesc);
					logMap.put("acctDateDesc", acctDateDesc);
					logMap.put("transAmtDesc", transAmtDesc);
					logMap.put("transAmt", transAmt);
					logMap.put("transStatDesc", transStatDesc);
					logMap.put("acctDate", acctDate);
					logMap.put("sysSeqId", sysSeqId);
					logMap.put("transStat", transStat);
					logMap.put("payType", payType);
					transLogs.add(logMap);
				}
			} catch (JSONException e) {
				// If parsing fails partway, records read before the error stay in transLogs, and
				// updateList and finishRefresh are not reached.
				e.printStackTrace();
			}
		} else {
			// Any status other than "S" shows the server's respMsg in a dialog.
			showAlertDialog(activity, (String) responseMap.get("respMsg"), "提示", 0,
					"确定");
		}
	}

	private void parseBillLists() {//解析缴费项目、城市和小区列表
		// Parses three arrays one after another: merBillList into billList, then merCityList into
		// cityList, then merCommonityList into communityList. Each inner loop starts only when the
		// outer index reaches the end of its array, and each break unwinds one level.
		if ("S".equals(responseMap.get("transStat"))) {
			try {
				JSONArray jsonArray = new JSONArray(
						(String) responseMap.get("merBillList"));
				// Only billDesc is kept for each bill item.
				billList = new ArrayList();
				for (int i = 0;; i++) {
					if (i >= jsonArray.length()) {
						jsonArray = new JSONArray(
								(String) responseMap.get("merCityList"));
						cityList = new ArrayList();
						for (int j = 0;; j++) {
							if (j >= jsonArray.length()) {
								jsonArray = new JSONArray(
										(String) responseMap.get("merCommonityList"));
								communityList = new ArrayList();
								for (int k = 0;; k++) {
									if (k >= jsonArray.length()) {
										break;
									}
									// getString throws JSONException when a key is missing. That
									// stops parsing, so any list not yet rebuilt keeps its
									// previous value, which is null on the first load.
									JSONObject jsonObject = jsonArray
											.getJSONObject(k);
									Map itemMap = new HashMap();
									itemMap.put("city",
											jsonObject.getString("city"));
									itemMap.put(
											"cityDesc",
											jsonObject.getString("cityDesc"));
									itemMap.put(
											"community",
											jsonObject
													.getString("community"));
									itemMap.put(
											"communityDesc",
											jsonObject
													.getString("communityDesc"));
									itemMap.put(
											"propertyCompany",
											jsonObject
													.getString("propertyCompany"));
									communityList.add(itemMap);
								}
								break;
							}
							JSONObject jsonObject = jsonArray
									.getJSONObject(j);
							Map itemMap = new HashMap();
							itemMap.put("city",
									jsonObject.getString("city"));
							itemMap.put("cityDesc",
									jsonObject.getString("cityDesc"));
							cityList.add(itemMap);
						}
						break;
					}
					JSONObject jsonObject = jsonArray
							.getJSONObject(i);
					Map itemMap = new HashMap();
					itemMap.put("billDesc",
							jsonObject.getString("billDesc"));
					billList.add(itemMap);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			showAlertDialog(activity, (String) responseMap.get("respMsg"), "提示", 0,
					"确定");
		}
	}

	private boolean validateForm() {//检测数据合法性
		// Fields are checked in a fixed order. The first empty one shows its own toast and the
		// method returns false.
		boolean valid = false;
		if (TextUtils.isEmpty(billView.getText())) {
			showToast(this, "请选择项目", 200);
		} else if (TextUtils.isEmpty(amountInput.getText())) {
			showToast(this, "请填写金额", 200);
		} else if (TextUtils.isEmpty(cityView.getText())) {
			showToast(this, "请选择城市", 200);
		} else if (TextUtils.isEmpty(this.villageView.getText())) {
			showToast(this, "请选择小区", 200);
		} else if (TextUtils.isEmpty(addressInput.getText())) {
			showToast(this, "请填写详细地址", 200);
		} else if (("其他".equals(billView.getText()))
				&& (TextUtils.isEmpty(this.remarkInput.getText()))) {
			showToast(this, "请填写备注", 200);
		} else {
			valid = true;
		}
		return valid;
	}

	private void finishRefresh() {//结束刷新并设置刷新时间
		searchListView.onRefreshComplete();
		searchListView.stopLoadMore();
		// Stops both the pull-refresh and the load-more indicators, then stamps the current time
		// as yyyy-MM-dd HH:mm:ss.
		searchListView.setRefreshTime(DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
	}

	private void resetTransLogs() {//重置查询子页面并重新查询缴费数据
		// The list is cleared before querying so that page 1 replaces the old rows instead of
		// being appended to them.
		pageNum = 1;
		transLogs.clear();
		transLogAdapter.notifyDataSetChanged();
		searchListView.setPullLoadEnable(false);
		queryTransLogPage();
	}

	/**
	 * Empties the visible fields and the stored selection strings so the next payment starts from
	 * a blank form.
	 */
	private void clearForm() {

		this.billView.setText("");
		this.propertyCompanyView.setText("");
		this.cityView.setText("");
		this.amountInput.setText("");
		this.villageView.setText("");
		this.addressInput.setText("");
		this.remarkInput.setText("");
		this.propertyName = "";
		this.billName = "";
		this.cityCode = "";
		this.communityCode = "";
		this.ownerNumber = "";
		this.propertyPhone = "";
	}

	@Override
	public void onResponse(HashMap result, int requestCode) {
		// The base handler runs first. The parsers rely on the responseMap it leaves behind.
		super.onResponse(result, requestCode);
		dismissProgress();
		ActivityManager.getInstance().log(result.toString());
		// Any other request code is only logged.
		switch (requestCode) {
			case 31:
				parseTransLogs();
				break;
			case 89:
				parseBillLists();
		}
	}

	@Override
	public void onRefresh() {//下拉刷新
		resetTransLogs();
	}

	@Override
	public void onLoadMore() {//上拉加载更多
		// Requests whatever page number updateList last left in pageNum.
		if (!isLoading)
			queryTransLogPage();
	}

	public void updateList() {//更新列表数据
		// On page 1 a new adapter replaces the old one. Later pages only notify the existing
		// adapter about the appended rows.
		if (pageNum == 1) {
			transLogAdapter = new TransLogAdapter(this, transLogs);
			searchListView.setAdapter(transLogAdapter);
		} else {
			transLogAdapter.notifyDataSetChanged();
		}
		if (transLogs.size() == 0) {
			noDataView.setVisibility(View.VISIBLE);
			searchListView.setVisibility(View.GONE);
		} else {
			noDataView.setVisibility(View.GONE);
			searchListView.setVisibility(View.VISIBLE);
		}
		// Exactly 20 records count as a full page. For example, 20 rows on page 1 turn on
		// load-more and move pageNum to 2, while 7 rows turn it off and leave pageNum unchanged.
		if (transLogArray.length() == 20) {
			searchListView.setPullLoadEnable(true);
			pageNum++;
		} else {
			searchListView.setPullLoadEnable(false);
		}
		isLoading = false;
		searchListView.stopLoadMore();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result with request code 1, whatever its resultCode, clears the form, switches to
		// the history tab and reloads page 1.
		if (requestCode == 1) {
			clearForm();
			paymentScrollView.setVisibility(View.GONE);
			searchListView.setVisibility(View.VISIBLE);
			paymentTab.setTextColor(Color.WHITE);
			searchTab.setTextColor(getResources().getColor(
					R.color.nav_color_bg));
			segmentLayout.setBackgroundResource(R.drawable.fragment_financing_family);
			resetTransLogs();
		}
	}

	@Override
	public void onClick(View view) {//点击事件
		switch (view.getId()) {
		case R.id.back://返回上一页
			finish();
			break;
		case R.id.payment_paymentBtn: //点击我要缴费
			// Showing the form also hides the no-data view, which belongs only to the history tab.
			paymentScrollView.setVisibility(View.VISIBLE);
			searchListView.setVisibility(View.GONE);
			noDataView.setVisibility(View.GONE);
			paymentTab.setTextColor(getResources().getColor(
					R.color.nav_color_bg));
			searchTab.setTextColor(Color.WHITE);
			segmentLayout.setBackgroundResource(R.drawable.fragment_financing_optionnal);
			break;
		case R.id.payment_searchBtn://点击查询
			// Every switch to the history tab reloads from page 1.
			resetTransLogs();
			this.paymentScrollView.setVisibility(View.GONE);
			this.searchListView.setVisibility(View.VISIBLE);
			this.paymentTab.setTextColor(Color.WHITE);
			this.searchTab.setTextColor(getResources().getColor(R.color.nav_color_bg));
			this.segmentLayout.setBackgroundResource(R.drawable.fragment_financing_family);
			break;
		case R.id.merBillListView://点击我要缴费页面的选择项目
			// This activity is the close listener for every picker, so the close image lands in
			// the exchangepaymetholddialog_closeimg case below.
			showPickerDialog(this, 0, "请选择项目", billList, this, new BillPickListener(this));
			break;
		case R.id.city://点击我要缴费页面的选择城市
			showPickerDialog(this, 1, "请选择城市", cityList, this, new CityPickListener(this));
			break;
		case R.id.village://点击我要缴费页面的选择小区
			// The village picker opens only after a city has been chosen.
			if (!TextUtils.isEmpty(cityView.getText()))
				showPickerDialog(this, 2, "请选择小区", villageList, this, new VillagePickListener(
						this));
			else {
				showToast(this, "请先选择城市", 0);
			}
			break;
		case R.id.payment_payBtn://点击缴费按钮
			// validateForm runs first. The payment task is created only when
			// checkRequirements(true, true) returns false.
			if ((validateForm()) && (!checkRequirements(true, true))) {
				new PaymentSubmitTask(this, this.amountInput.getText().toString(), communityCode,
						propertyName, ownerNumber, this.addressInput.getText().toString(),
						billCode, this.remarkInput.getText().toString())
						.submit();
			}
			break;
		case R.id.exchangepaymetholddialog_closeimg://点击选择框关闭按钮
			// Dismisses the dialog most recently opened by showPickerDialog.
			dialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {//对页面初始化
		super.onCreate(savedInstanceState);
		initViews();
		queryBillList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the list header, which is why records are read at position - 1. Taps are
		// ignored while a pull refresh is running.
		if ((position != 0) && (!searchListView.isRefreshing())) {
    		// A tap at position transLogs.size() - 1 is skipped while load-more is in progress.
    		if ((position != transLogs.size() - 1) || (!searchListView.isLoadingMore())) {
    			Intent intent=new Intent(PaymentActivity.this,PaymentDetail.class);
    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			// These three extras are the ones PaymentDetail reads in getReqInfo to build its
    			// query.
    			intent.putExtra("acctDate", (String)((Map) transLogs.get(position - 1)).get("acctDate"));
    			intent.putExtra("sysSeqId", (String)((Map) transLogs.get(position - 1)).get("sysSeqId"));
    			intent.putExtra("transAmt", (String)((Map) transLogs.get(position - 1)).get("transAmt"));
    			startActivity(intent);
    		}
    	}
	}
}
