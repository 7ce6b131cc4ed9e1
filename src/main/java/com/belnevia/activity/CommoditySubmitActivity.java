/*
 * Drives a single-product order screen: it shows the goods passed in the launching Intent, lets
 * the user set a quantity, loads the delivery address, and then submits a payment. onCreate builds
 * the views and immediately posts the address query. All server calls go through postRequest with
 * a numeric request code, and onResponse stores the reply in the shared responseMap before routing
 * it to the matching handler by that code. Submitting posts queryPayMethod, whose reply reaches
 * the bank-card handler that opens the password dialog; the change-card button posts
 * queryBindCard, whose reply builds the selectable payment list that onItemClick uses. The
 * goodsPay request finally reads the quantity, amount, payId and usrAddrSeq that these earlier
 * steps stored in fields.
 */
package com.belnevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.belnevia.net.http.common.ResponseParser;
import com.belnevia.session.UserSession;
import com.belnevia.util.AmountUtil;
import com.belnevia.net.http.config.ApiConfig;

/**
 * 商品提交订单界面
 *
 */
public class CommoditySubmitActivity extends PayBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	//返回界面
	private ImageView backImage;
	//加减购买数量按钮
	private Button addButton, subButton;
	//购买数量
	private EditText goodCountEdit;
	//提交购买按钮
	private Button submitButton;

	//名称
	private TextView nameText;
	//当前单价
	private TextView currentPriceText;
	//总金额
	TextView allPriceText;
	//用户手机号码
	private TextView mobileText;

	/**
	 * Image address, original price and sales count are copied from the Intent but are not
	 * displayed or sent anywhere in this class.
	 */
	private String imageAddr;
	private String goodsName;
	private String currentPrice;
	private String originalPrice;
	private String stockNum;
	private String saleNum;
	//剩余购买商品数量
	private String residualBuyNum;
	// 剩余件数的控件
	private TextView residualBuyNumText;
	//购买数量
	int buyCount = 1;
	//当前单价
	double unitPrice;

	//是否为用户新标志
	private String isNewFlag;
	//是否为用户新标志
	private String usrNewFlag;

	//商品编号
	private String goodsSeq;

	//收货人名字、手机、地址
	private TextView commodityNameText, telephoneText, addressText;

	//关联布局区，用于点击布局跳转
	private RelativeLayout locationLayout;

	/**
	 * Holds one HashMap per bound card with keys bankId, payId and payMethod, followed by one last
	 * entry that has only a payMethod label for adding a new card; onItemClick relies on that last
	 * position.
	 */
	private List payMethodList = new ArrayList();
	//总金额
	private String transAmount;
	//支付ID、支付方式、银行ID
	private String payId, payMethod, bankId="";
	/**
	 * Hashed together with ApiConfig.signKey in requestGoodsPay; the raw value never goes into the
	 * request parameters.
	 */
	protected String transPwd;

	//是否为生鲜商品
	private boolean isFreshFruitType;
	//商户号
	private String merchantId;

	/**
	 * 获取商品信息界面、详情界面传来的值，设置界面内容及控件的操作
	 */
	private void initViews() {
		setContentView(R.layout.activity_commodity_submit);

		//是否为生鲜商品
		isFreshFruitType = getIntent().getBooleanExtra("isFreshFruitType",
				false);
		// 根据生鲜商品的flag判断
		if (isFreshFruitType) {
			// merchantId is used only as the merId of goodsPay; the address, pay-method and
			// bind-card queries always send ApiConfig.merId.
			merchantId = ApiConfig.FRESH_FRUIT_MER_ID;
		} else {
			merchantId = ApiConfig.merId;
		}

		backImage = (ImageView) findViewById(R.id.back);

		addButton = (Button) findViewById(R.id.commodity_submit_add);
		subButton = (Button) findViewById(R.id.commodity_submit_sub);
		goodCountEdit = (EditText) findViewById(R.id.commodity_submit_goodCount);

		submitButton = (Button) findViewById(R.id.commodity_submit);

		nameText = (TextView) findViewById(R.id.goodSubmit_name);
		currentPriceText = (TextView) findViewById(R.id.goodSubmit_currentPrice);
		allPriceText = (TextView) findViewById(R.id.goodSubmit_allPrice);
		mobileText = (TextView) findViewById(R.id.goodSubmit_mobile);

		commodityNameText = (TextView) findViewById(R.id.commodityName);
		telephoneText = (TextView) findViewById(R.id.commodityTelphone);
		addressText = (TextView) findViewById(R.id.commodityAddress);

		residualBuyNumText = (TextView) findViewById(R.id.residualBuyNumTextView);

		//用户地址
		locationLayout = (RelativeLayout) findViewById(R.id.locationRelativeLayout);
		locationLayout.setOnClickListener(this);

		//编辑框添加购买数量监听，改变控件状态
		goodCountEdit.addTextChangedListener(new CountTextWatcher(this));

		backImage.setOnClickListener(this);
		addButton.setOnClickListener(this);
		subButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		// Runs before any address has loaded, and hasAddress starts false, so the submit button
		// begins greyed and not clickable.
		updateSubmitButton();

		//获取数据
		Intent intent = getIntent();
		goodsSeq = intent.getStringExtra("goodsSeq");
		imageAddr = intent.getStringExtra("imageAddr");
		goodsName = intent.getStringExtra("goodsName");
		// currentPrice and stockNum are parsed without a guard just below, so a launching Intent
		// must supply both as numeric strings.
		currentPrice = intent.getStringExtra("currentPrice");
		originalPrice = intent.getStringExtra("originalPrice");
		stockNum = intent.getStringExtra("stockNum");
		saleNum = intent.getStringExtra("saleNum");
		residualBuyNum = intent.getStringExtra("residualBuyNum");
		isNewFlag = intent.getStringExtra("isNewFlag");
		usrNewFlag = intent.getStringExtra("usrNewFlag");

		//单价
		unitPrice = Double.parseDouble(currentPrice);
		//库存数量
		stockCount = Integer.parseInt(stockNum);

		//设置控件
		nameText.setText(goodsName);
		currentPriceText.setText("￥"+currentPrice);
		allPriceText.setText("￥"+currentPrice);

		//如果限定购买数量有值，显示限定购买数量
		if(residualBuyNum!=null && residualBuyNum.length()>0){
			residualBuyNumText.setText("本商品限购"+residualBuyNum+"件");
		} else {
			residualBuyNumText.setVisibility(View.GONE);
		}
		// The mobile number is masked only when it has at least 11 characters, keeping characters
		// 0 to 2 and 8 to 10; for example, 12345678901 is shown as 123*****901.
		if (UserSession.getInstance().getMobile() != null
				&& !"".equals(UserSession.getInstance().getMobile())
				&& UserSession.getInstance().getMobile().length() >= 11) {
			mobileText.setText(UserSession.getInstance().getMobile().substring(0,3) + "*****"
					+ UserSession.getInstance().getMobile().substring(8,11));
		}
	}

	/**
	 * 更新提交按钮的背景
	 */
	private void updateSubmitButton() {
		// Submit is clickable only after handleAddressResponse has found at least one address,
		// which guarantees that usrAddrSeq refers to a real address before goodsPay can be sent.
		if (hasAddress) {
			submitButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.dialog_btcolor_cornor));
		} else {
			submitButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.dialog_btcolor_enable_cornor));
		}
		submitButton.setClickable(hasAddress);
	}

	/**
	 * 是否有常用地址，默认没有
	 * */
	private boolean hasAddress = false;

	/**
	 * 传给后台的参数地址的序列号，默认空字符串
	 * */
	private String usrAddrSeq = "";

	/**
	 * 请求地址
	 */
	private void requestAddress() {
		//参数
		String[][] params = new String[4][2];
		params[0][0] = "merId";
		params[0][1] = ApiConfig.merId;

		params[1][0] = "usrMp";
		params[1][1] = UserSession.getInstance().getMobile();

		params[2][0] = "usrAddrSeq";
		params[2][1] = usrAddrSeq;

		params[3][0] = "chkValue";
		// The check value is the md5 helper's digest of merId, mobile, usrAddrSeq and signKey
		// joined in that order, then uppercased; changing parameter order or content without
		// changing this concatenation would produce a mismatched check value.
		params[3][1] = md5(params[0][1] + params[1][1]
				+ params[2][1] + ApiConfig.signKey);
		params[3][1] = params[3][1].toUpperCase();

		//请求json串
		String jsonString = toJsonString(params);

		//执行交易
		showProgress("正在获取数据，请稍候", false);
		// Code 62 routes the reply to handleAddressResponse. The first call sends an empty
		// usrAddrSeq; later calls send the sequence returned from the address list screen.
		postRequest("queryUsrAddr", ApiConfig.serverUrl, jsonString,
				"post", null, 62,20000);
	}

	/**
	 * 请求支付方式
	 */
	private void requestPayMethod(){
		//参数
		String[][] params=new String[4][2];
		params[0][0] = "merId";
		params[0][1] = ApiConfig.merId;
		params[1][0] = "usrMp";
		params[1][1] = UserSession.getInstance().getMobile();
		params[2][0] = "transAmt";
		// transAmount must already be set; the submit branch of onClick computes it just before
		// calling this method.
		params[2][1] = transAmount;
		params[3][0] = "chkValue";
		params[3][1] = md5(params[0][1]+params[1][1]
				+params[2][1]+ ApiConfig.signKey);
		params[3][1] = params[3][1].toUpperCase();
		//请求json串
		String jsonString = toJsonString(params);
		//执行交易
		showProgress("正在发送请求，请稍候", false);
		// Request code 34 makes onResponse hand this reply to handleBindCardStatus, which then
		// reads payFlag and queryBindCardResult from it.
		postRequest("queryPayMethod", ApiConfig.serverUrl, jsonString,
				"post", null, 34, 20000);
	}

	/**
	 * 返回地址处理请求
	 */
	private void handleAddressResponse(){
		// Only the first entry of usrAddrInfoList is shown, and its usrAddrSeq replaces the stored
		// one, so the goods payment is sent with that address.
		if(responseMap!=null){
			if ("S".equals(responseMap.get("transStat"))) {
				try {
					JSONArray jsonArray = new JSONArray((String) responseMap
							.get("usrAddrInfoList"));
					if (jsonArray != null && jsonArray.length() > 0) {
						hasAddress = true;
						JSONObject object = jsonArray.getJSONObject(0);
						String usrProvDesc = object.optString("usrProvDesc"); // 省
						String usrAreaDesc = object.optString("usrAreaDesc"); // 市
						String usrAddr = object.optString("usrAddr"); // 地址
						String receiverName = object.optString("receiverName");//收货人姓名
						String receiverMp = object.optString("receiverMp");//收货人手机号
						//选择常用地址时保存，然后去组装新的请求参数
						usrAddrSeq = object.optString("usrAddrSeq");

						//展现地址数据
						commodityNameText.setText(receiverName);
						telephoneText.setText(receiverMp);
						addressText.setText(usrProvDesc + " " + usrAreaDesc
								+ " " + usrAddr);
					} else {
						hasAddress = false;
						commodityNameText.setText("");
						telephoneText.setText("");
						addressText.setText("");
					}
					// Is skipped when JSONException is thrown, so on a malformed list the button
					// keeps its previous state.
					updateSubmitButton();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				hasAddress = false;
				showToast(this, (String) responseMap.get("respMsg"),
						0);
				updateSubmitButton();
			}
		}else{
			showToast(this, "系统或网络异常",
					0);
		}
	}

	/**
	 * 用于处理提交支付结果
	 */
	private void handlePayResult(){
		// 得到交易状态与应答码描述
		if (responseMap.containsKey("transStat") && responseMap.containsKey("respMsg")) {
			// Both S and P open the results screen and pass transStat on to it; CLEAR_TOP together
			// with finish removes this screen from the back stack.
			if ("S".equals(responseMap.get("transStat"))
					|| "P".equals(responseMap.get("transStat"))) {
				Intent mIntent = new Intent();
				mIntent.setClass(this,
						CommodityPurchaseresultsActivity.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mIntent.putExtra("transStat", (String) responseMap.get("transStat"));
				mIntent.putExtra("isFreshFruitType", isFreshFruitType);
				startActivity(mIntent);
				finish();
			} else if ("T".equals(responseMap.get("transStat"))) {
				// Dialog id 11 carries a forgot-password choice; its buttons come back through the
				// base class using that id.
				showChoiceDialog(
						activity,
						(String) responseMap.get("respMsg"),
						"提示",
						11,
						"确定", "忘记密码", false);
			} else {
				showConfirmDialog(activity, (String) responseMap.get("respMsg"), "提示", 0, "确定");
			}
		} else {
			showConfirmDialog(activity, "网络或系统错误", "提示", 0, "确定");
		}
	}

	/**
	 * 用于处理获取支付方式列表
	 */
	private void handlePayMethodList(){
		if (responseMap.containsKey("transStat") && responseMap.containsKey("respMsg")) {
			if ("S".equals(responseMap.get("transStat"))) {
				// The old list is cleared before parsing, so repeated change-card requests do not
				// pile up duplicate entries.
				payMethodList.clear();
				//余额，借记卡
				try {
					JSONArray jsonArray = new JSONArray(
							(String) responseMap.get("queryBindCardResults"));
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject card = jsonArray.getJSONObject(i);
						HashMap hashMap = new HashMap();
						// A card with an empty bankId is tagged wallet, so a balance entry can be
						// told apart from real bank cards when selected.
						hashMap.put(
								"bankId",
								(card.getString("bankId") != null
										&& card.getString("bankId").length() != 0) ? card
										.getString("bankId") : "wallet");
						hashMap.put("payId", card.getString("payId"));
						hashMap.put("payMethod",
								card.getString("payMethod"));
						payMethodList.add(hashMap);
					}
				} catch (JSONException e) {
					// If any card lacks a field, getString throws, and the whole list is dropped
					// with an error dialog instead of showing a partial list.
					e.printStackTrace();
					showConfirmDialog(activity, "网络或系统错误", "提示", 0, "确定");
					return;
				}

				//添加新卡支付
				HashMap addCardItem = new HashMap();
				addCardItem.put("payMethod", "添加新卡支付");
				payMethodList.add(addCardItem);

				showExchangePayMethodDialog("更换支付方式", payMethodList, this, this);
			} else {
				showConfirmDialog(activity, (String) responseMap.get("respMsg"), "提示", 0, "确定");
			}
		} else {
			showConfirmDialog(activity, "网络或系统错误", "提示", 0, "确定");
		}
	}

	/**
	 * 处理绑卡状态（是否开通金账户支付）
	 */
	private void handleBindCardStatus(){
		if (responseMap.containsKey("transStat") && responseMap.containsKey("respMsg")) {

			if ("S".equals(responseMap.get("transStat"))) {
				// showPayDialog reads payFlag and queryBindCardResult from the same responseMap,
				// so it must run before another reply overwrites it.
				showPayDialog();

			} else {
				showConfirmDialog(activity, (String) responseMap.get("respMsg"), "提示", 0, "确定");
			}
		} else {
			showConfirmDialog(activity, "网络或系统错误", "提示", 0, "确定");
		}
	}

	/**
	 * Opens the password dialog for the default bound card. A missing or non-Y payFlag, a null
	 * parsed map, or any exception leads to the add-card prompt with dialog id 12. When bankId is
	 * empty, it is set to wallet if acctBalPayFlag is Y, otherwise to tb if tbPayFlag is Y;
	 * otherwise it stays empty.
	 */
	private void showPayDialog(){
		if(responseMap==null||!responseMap.containsKey("payFlag")) {
			showChoiceDialog( this, "该操作前必须先添加银行卡！", "提示", 12, "取消", "去添加", false);
			return;
		}
		if (!"Y".equals(responseMap.get("payFlag"))) {
			showChoiceDialog(this, "该操作前必须先添加银行卡！", "提示", 12, "取消",
					"去添加", false);
			return;
		}

		try {
			HashMap json = ResponseParser.parseJsonToMap((String) (responseMap
					.get("queryBindCardResult")));
			if (json != null) {
				String acctBalPayFlag = (String) json.get("acctBalPayFlag");
				String tbPayFlag = (String) json.get("tbPayFlag");
				bankId = (String) json.get("bankId");
				payId = (String) json.get("payId");
				payMethod = (String) json.get("payMethod");

				if (bankId == null || bankId.length() == 0) {
					if ("Y".equals(acctBalPayFlag)) {
						bankId = "wallet";
					} else if ("Y".equals(tbPayFlag)) {
						bankId = "tb";
					}
				}
				showPayPasswordDialog("请输入支付密码",
						"￥" + transAmount, payMethod,
						this, new BankCardPayCallback(this));
			} else {
				showChoiceDialog(this, "该操作前必须先添加银行卡！",
						"提示", 12, "取消", "去添加", false);
			}
		} catch (Exception e) {
			showChoiceDialog(this, "该操作前必须先添加银行卡！", "提示", 12,
					"取消", "去添加", false);
		}
	}

	/**
	 * 请求绑卡状态，是否开通金账户支付，用于更换支付方式时
	 */
	private void requestBindCards(){
		//参数
		String[][] params=new String[5][2];
		params[0][0] = "merId";
		params[0][1] = ApiConfig.merId;
		params[1][0] = "usrMp";
		params[1][1] = UserSession.getInstance().getMobile();
		params[2][0] = "cardType";
		// cardType D and isAcctBalPay Y are both included in the check value, in the same order in
		// which they are placed in the parameter array.
		params[2][1] = "D";
		params[3][0] = "isAcctBalPay";
		params[3][1] = "Y";
		params[4][0] = "chkValue";
		params[4][1] = md5(params[0][1]+params[1][1]
				+params[2][1]+params[3][1]+ ApiConfig.signKey);
		params[4][1] = params[4][1].toUpperCase();
		//请求json串
		String jsonString = toJsonString(params);
		//执行交易
		showProgress("正在获取数据，请稍候", false);
		// Code 23 sends the reply to handlePayMethodList, which builds the choice list shown for
		// changing the card.
		postRequest("queryBindCard", ApiConfig.serverUrl, jsonString,
				"post", null, 23,
				20000);
	}

	/**
	 * Handle the response
	 */
	@Override
	public void onResponse(HashMap map, int requestCode) {
		super.onResponse(map, requestCode);

		// Every handler reads the shared field instead of the argument, so it is assigned before
		// the switch; a reply with an unlisted code only updates the field and closes the progress
		// dialog.
		responseMap=map;
		// 关闭对话框
		dismissProgress();
		switch (requestCode) {
		case 34:// 绑卡状态
			handleBindCardStatus();
			break;
		case 23://支付方式列表
			handlePayMethodList();
			break;
		case 62:// 地址
			handleAddressResponse();
			break;
		case 71:// 提交支付结果
			handlePayResult();
			break;
		}
	}

	/**
	 * 商品支付
	 */
	protected void requestGoodsPay(){
		//生鲜商品需要生鲜商户号
		String[][] params=new String[11][2];
		params[0][0] = "merId";
		params[0][1] = merchantId; //商户Id
		params[1][0] = "ordId";
		// A fresh order id is generated on every call, so each pay attempt counts as a new order.
		params[1][1] = generateSerialNumber();
		params[2][0] = "usrMp";
		params[2][1] = UserSession.getInstance().getMobile();
		params[3][0] = "goodsSeq";
		params[3][1] = goodsSeq;
		params[4][0] = "buyCount";
		params[4][1] = buyCount+"";
		params[5][0] = "transAmt";
		params[5][1] = transAmount+"";
		params[6][0] = "payId";
		params[6][1] = payId;
		params[7][0] = "transPwd";
		params[7][1] = md5(transPwd+ ApiConfig.signKey);
		params[7][1] = params[7][1].toUpperCase();
		params[8][0] = "usrAddrSeq";
		params[8][1] = usrAddrSeq;
		params[9][0] = "usrMerId";
		params[9][1] = ApiConfig.merId;
		params[10][0] = "chkValue";
		// The check value joins the values of parameters 0 to 9 in array order, including the
		// already-hashed password, and then signKey.
		params[10][1] = md5(params[0][1]+params[1][1]
				+params[2][1]+params[3][1]+params[4][1]+params[5][1]
				+params[6][1]+params[7][1]+params[8][1]+params[9][1]+ ApiConfig.signKey);
		params[10][1] = params[10][1].toUpperCase();
		//请求json串
		String jsonString = toJsonString(params);
		//执行交易
		showProgress("正在支付，请稍候", false);
		postRequest("goodsPay", ApiConfig.serverUrl, jsonString,
				"post", null, 71,
				20000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 从地址列表回来的
		if (requestCode == 1) {// 有返回
			if (data != null) {
				usrAddrSeq = data.getStringExtra("usrAddrSeq");
			}
			requestAddress();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.locationRelativeLayout:
			// 去常用地址列表页面
			Intent intent = new Intent(this, CommodityAddressListActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.commodity_submit_add://增加购买物品数量
			// The value is incremented first and rolled back if it passes stock; for example, with
			// stock 3 and buyCount 3 it becomes 4, returns to 3, and the screen is left unchanged.
			buyCount++;
			if(stockCount<buyCount){
				buyCount--;
				return;
			}
			goodCountEdit.setText(buyCount+"");
			updateCountButtons(buyCount+"");
			// With unitPrice 12.5 and buyCount 3, this multiplies the strings 12.5 and 3.0 with
			// BigDecimal to give 37.50 before it is formatted.
			allPriceText.setText("￥"+AmountUtil.formatAmount(multiplyStrings(Double.toString(unitPrice), Double.toString(buyCount))));
			break;
		case R.id.commodity_submit_sub://减少购买物品数量
			buyCount--;
			// The quantity never drops below 1, so pressing minus at 1 keeps 1 and only redraws
			// the same values.
			if(buyCount<=1){
				buyCount=1;
			}
			goodCountEdit.setText(buyCount+"");
			updateCountButtons(buyCount+"");
			allPriceText.setText("￥"+AmountUtil.formatAmount(multiplyStrings(Double.toString(unitPrice), Double.toString(buyCount))));
			break;

		case R.id.commodity_submit:
			//判断购买数量
			String goodCountStr = goodCountEdit.getText().toString();
			// The typed text, not buyCount, is what gets validated; a leading zero such as 0 or 05
			// is refused as no quantity.
			if(goodCountStr==null||goodCountStr.length()==0||goodCountStr.startsWith("0")){
				showToast(activity, "请输入购买数量", 2000);
				return;
			}
			// The purchase is refused when usrNewFlag is Y and isNewFlag is anything other than Y.
			if("Y".equals(usrNewFlag)&&!"Y".equals(isNewFlag)){
				showToast(
						activity,"您不是新人，不能购买此商品", 2000);
				return;
			}
			if(residualBuyNum!=null&&residualBuyNum.length()>0){
				// For example, if 3 is typed and residualBuyNum is 2, a toast shows the limit and
				// nothing is sent.
				if(Integer.parseInt(goodCountStr)>Integer.parseInt(residualBuyNum)){
					showToast(activity, "本商品限购"+residualBuyNum+"件", 2000);
					return;
				}
			}
			if(!isWithinStock(goodCountStr)){
				showToast(
						activity, "购买数量不能超过库存数量", 2000);
				return;
			}
			//最后才设置数量
			buyCount = Integer.parseInt(goodCountStr);
			transAmount = AmountUtil.formatAmount(multiplyStrings(Double.toString(unitPrice), Double.toString(buyCount)));

			// The pay-method query is posted only when checkRequirements returns false.
			if (!checkRequirements(true, true)) {
				requestPayMethod();
			}

			break;
		case R.id.paypassworddialog_exchange://更换银行卡
			dismissDialog();
			requestBindCards();
			break;
		case R.id.yiledcalculatordialog_img:
			dismissDialog();
			break;
		// This listener is also passed to the payment dialogs, so any other click, such as a
		// dialog button, just closes the current dialog.
		default:
			dismissDialog();
		}
	}

	/**
	 * 购买数量达到库存量时更新添加按钮
	 * 购买数量已经是1时更新减少按钮
	 */
	final void updateCountButtons(String newNum){
		try{
			int c = Integer.parseInt(newNum);
			// The branches are exclusive: at or above stock only the add icon changes, at 1 only
			// the minus icon changes, and in between both return to their active look. A
			// non-numeric value is ignored.
			if (stockCount <= c) {//商品达到库存量时布局加按钮的图标
				addButton
				.setBackgroundResource(R.drawable.icon_3_normal);
			}else if(c<=1){//商品数量为1 时布局减按钮图标
				subButton
				.setBackgroundResource(R.drawable.icon_1_normal);
			}
			else {
				addButton
				.setBackgroundResource(R.drawable.commodity_submit_add);
				subButton.setBackgroundResource(R.drawable.icon_1_highled);
			}
		} catch(Exception e){
		}
	}
	/**
	 * Set once from the stockNum extra and used as the upper limit for the plus button and the
	 * submit check.
	 */
	private int stockCount;

	/**
	 * 购买数量不应超出库存
	 * @return 未超出库存时返回true
	 */
	private boolean isWithinStock(String newNum){
		boolean result = false;
		try {
			int c = Integer.parseInt(newNum);
			// Text that does not parse counts as over stock; for example, with stock 5, the input
			// 5 passes while 6 or abc fails.
			if (c <= stockCount) {
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}


	String multiplyStrings(String numbers1,String numbers2){
		// Both arguments come from Double.toString, so the result scale is the sum of their
		// decimal places; for example, 9.9 times 2.0 gives 19.80.
		return new BigDecimal(numbers1).multiply(new BigDecimal(numbers2)).toString();
	}

	private String formatPrice(double price){
		// With grouping off, 1234567.5 is written as 1234567.5 rather than with thousands
		// separators; fraction digits follow the default NumberFormat limit.
		NumberFormat numberFormat = NumberFormat.getInstance();
		// 将分组标志位置设置成false，就不会使用千位分隔符（,）
		numberFormat.setGroupingUsed(false);
		return numberFormat.format(price);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views must exist before the address request, because its handler writes into the
		// receiver fields and the submit button.
		initViews();
		// 请求是否有常用地址
		requestAddress();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dismissDialog();
		// Any row before the last one holds a card's payId, payMethod and bankId, which replace
		// the defaults before the password dialog opens. The last row starts AddBankCardActivity
		// with request code 12.
		if (position != (payMethodList.size() - 1)) {
			payId = (String) ((HashMap) payMethodList.get(position))
					.get("payId");
			payMethod = (String) ((HashMap) payMethodList.get(position))
					.get("payMethod");
			bankId = (String) ((HashMap) payMethodList.get(position))
					.get("bankId");

			showPayPasswordDialog("请输入支付密码",
					"￥" + transAmount, payMethod,
					this, new PayMethodPayCallback(this));
		} else {
			Intent intent = new Intent();
			intent.setClass(this, AddBankCardActivity.class);
			startActivityForResult(intent, 12);
		}
	}
}
