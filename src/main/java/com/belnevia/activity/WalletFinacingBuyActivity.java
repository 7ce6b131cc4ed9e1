/*
 * Runs the purchase flow for one financing product. On creation it reads the product's rate, term
 * and ids from the launching Intent and requests recent purchase records; that reply fills the
 * history list and the minimum and step amounts. Pressing buy checks the amount, queries available
 * account funds, takes the default bound card from that reply and opens a password dialog;
 * choosing another method queries bound cards and lists them. Each request is signed with an
 * uppercase MD5 check value over its parameter values plus the sign key. Every reply returns
 * through onResponse, which stores it in paramMap and dispatches by request code; a successful pay
 * reply opens the result screen.
 */
package com.belnevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.belnevia.adapter.BuyHistoryAdapter;
import com.belnevia.net.http.common.ResponseParser;
import com.belnevia.session.UserSession;
import com.belnevia.util.ActivityManager;
import com.belnevia.util.AmountUtil;
import com.belnevia.net.http.config.ApiConfig;

public class WalletFinacingBuyActivity extends PayBaseActivity implements OnClickListener,OnItemClickListener {
	private ImageView navBackButton ,anonymousImage,agreementImage;
	private LinearLayout contentView;
	private EditText amountInput;
	private TextView proNameView,amountView,leftAmountView,yieldContentText,yieldCalcButton,buyButton,agreementContent;
	private BigDecimal amount;
	private ListView lastBuyListView;
	/**
	 * amountText is the two-decimal amount sent as transAmt and shown in dialogs; addAmount is the
	 * purchase step, taken from the buy-records reply and used as the divisor in validateAmount.
	 */
	private String amountText="0.00",yieldText="0.00",productSeq,payId,payMethod,minAmount,addAmount,surplusAmount,calDateDesc;
	protected String payPassword;
	/**
	 * Both flags start true: anonymous becomes isAnonymous Y/N in the pay request, and agreed
	 * gates the buy button together with amountValid.
	 */
	private boolean anonymous=true,agreed=true;
	boolean amountValid;
	private List<HashMap<String,Object>> lastBuyList=new ArrayList<HashMap<String,Object>>();
	private BuyHistoryAdapter lastBuyAdapter;
	/**
	 * Rebuilt on each bound-card reply, with the add-new-card entry always appended last;
	 * onItemClick relies on that last position.
	 */
	private List<HashMap<String,Object>> payMethodList=new ArrayList<HashMap<String,Object>>();
	private String profitRate,days,proName;
	/**
	 * 金额校验
	 */
	private void validateAmount(){
		try {
			// Always two decimals with at least one integer digit, e.g. 100 becomes "100.00" and
			// 0.5 becomes "0.50".
			DecimalFormat df = new DecimalFormat("#####0.00");
			String amountStr=amountInput.getText().toString();
			// Empty or non-numeric text throws here and ends in the format-error toast below.
			amount=new BigDecimal(amountStr);
			if(amount.compareTo(BigDecimal.ZERO)>0){
				amountText=df.format(amount);
				// signum is used rather than equals so that scale does not matter: with step 100,
				// 300.00 leaves 0.00 and proceeds, while 250 leaves 50 and is rejected.
				if(amount.remainder(new BigDecimal(addAmount)).signum()==0)
					queryAcctCash();
				else 
					showToast(activity,"购买金额需要是"+addAmount+"的整数倍，请重新输入购买金额",2000);
			}else{
				showToast(this, "请输入大于0的金额",3000);
				}
		} catch (Exception e) {
			showToast(this, "金额格式错误",3000);
		}
	}
	/**
	 * 查询购买记录
	 */
	private void queryBuyRecords() {
		final String url = ApiConfig.serverUrl;
		String[][] params = new String[4][2];
		params[0][0] = "merId";
		params[0][1] = ApiConfig.merId;
		params[1][0] = "usrMp";
		params[1][1] = UserSession.getInstance().getMobile();
		params[2][0] = "productSeq";
		params[2][1] = productSeq;
		params[3][0] = "chkValue";
		// The check value concatenates merId, mobile and productSeq in parameter order with no
		// separators, then the sign key.
		params[3][1] = md5(params[0][1]  + params[1][1] +params[2][1] + ApiConfig.signKey).toUpperCase();
		final String postBody = toJsonString(params);
		showProgress("正在获取数据，请稍候", false);
		// Request code 43 routes the reply to handleBuyRecords.
		postRequest("queryCfProBuyRecode", url, postBody,"post", null,43, 20000);
	}
	/**
	 * 查询绑定的银行卡
	 */
	private void queryBindCards() {
		final String url = ApiConfig.serverUrl;
		String[][] params = new String[5][2];
		params[0][0] = "merId";
		params[0][1] = ApiConfig.merId;
		params[1][0] = "usrMp";
		params[1][1] = UserSession.getInstance().getMobile();
		params[2][0] = "cardType";
		params[2][1] = "";
		params[3][0] = "isAcctBalPay";
		params[3][1] = "Y";
		params[4][0] = "chkValue";
		// All four preceding values are hashed in order, including the empty cardType.
		params[4][1] = md5(params[0][1] + params[1][1] +params[2][1]+params[3][1] + ApiConfig.signKey).toUpperCase();
		final String postBody = toJsonString(params);
		showProgress("正在获取数据，请稍候", false);
		// Request code 23 routes the reply to handleBindCards.
		postRequest("queryBindCard", url, postBody,"post", null,23, 20000);
	}
	/**
	 * 查询账户可用资金接口
	 */
	private void queryAcctCash() {
		final String url = ApiConfig.serverUrl;
		String[][] params = new String[3][2];
		params[0][0] = "merId";
		params[0][1] = ApiConfig.merId;
		params[1][0] = "usrMp";
		params[1][1] = UserSession.getInstance().getMobile();
		params[2][0] = "chkValue";
		params[2][1] = md5(params[0][1] + params[1][1] + ApiConfig.signKey).toUpperCase();
		final String postBody = toJsonString(params);
		showProgress("正在发送请求，请稍候", false);
		// Request code 15 routes the reply to handleAcctCash, which continues the buy flow.
		postRequest("queryForAcctCash", url, postBody,"post", null,15, 20000);
	}

	/**
	 * 根据输入金额计算预期收益
	 * @param s 输入金额
	 */
	final void updateExpectedYield(String s){
		double calResult;
		// Two decimals but no forced integer digit: 0.5 becomes ".50", which Double.valueOf below
		// still parses as 0.5.
		DecimalFormat df = new DecimalFormat("#.00");
		try {
			amount=new BigDecimal(s);
			amountText=df.format(amount);
			ActivityManager.getInstance().log("amount>>>>>>>>>>>:"+Double.valueOf(amountText).doubleValue()*(Double.valueOf(profitRate).doubleValue()/100)*(Double.valueOf(days).doubleValue()/365));
			// Simple interest: amount × rate/100 × days/365; e.g. 10000 at rate "5" for "365" days
			// gives 500.0.
			calResult=Double.valueOf(amountText).doubleValue()*(Double.valueOf(profitRate).doubleValue()/100)*(Double.valueOf(days).doubleValue()/365);
			yieldText=AmountUtil.formatAmount(calResult+"");
			yieldContentText.setText(yieldText);
		} catch (Exception e) {
			// Unparsable text, such as an emptied field, resets amountText to 0.00, so the product
			// below is zero and the shown yield becomes zero.
			amountText="0.00";
			calResult=Double.valueOf(amountText).doubleValue()*(Double.valueOf(profitRate).doubleValue()/100)*(Integer.valueOf(days).intValue()/365);
			yieldText=AmountUtil.formatAmount(calResult + "");
			yieldContentText.setText(yieldText);
		}
	}
	/**
	 * 初始化控件
	 */
	private void initViews() {
		contentView=(LinearLayout) findViewById(R.id.finacingbuy_contentview);
		proNameView=(TextView) findViewById(R.id.walletfinacingbuy_proname);
		amountView=(TextView) findViewById(R.id.walletfinacingbuy_amount);
		leftAmountView=(TextView) findViewById(R.id.walletfinacingbuy_leftofamount);
		yieldContentText=(TextView) findViewById(R.id.walletfinacingbuy_yieldcontent);
		amountInput=(EditText) findViewById(R.id.walletfinacingbuy_amountinput);
		anonymousImage=(ImageView) findViewById(R.id.walletfinacingbuy_anonymousimg);
		agreementImage=(ImageView) findViewById(R.id.walletfinacingbuy_agreementimg);
		buyButton=(TextView) findViewById(R.id.walletfinacingbuy_buybt);
		lastBuyListView=(ListView) findViewById(R.id.walletfinacingbuy_lastbuylistview);
		navBackButton=(ImageView) findViewById(R.id.walletfinacingbuy_navback);
		navBackButton.setOnClickListener(this);
		
		lastBuyAdapter=new BuyHistoryAdapter(this, lastBuyList);
		lastBuyListView.setAdapter(lastBuyAdapter);

		agreementContent=(TextView) findViewById(R.id.walletfinacingbuyensure_agreementcontent);
		agreementContent.setOnClickListener(this);
		anonymousImage.setOnClickListener(this);
		agreementImage.setOnClickListener(this);
		buyButton.setOnClickListener(this);
		// Starts disabled; only updateBuyButton enables it, when both amountValid and agreed are
		// true.
		buyButton.setEnabled(false);
		amountInput.addTextChangedListener(new AmountTextWatcher(this));
		// Rate and term stay strings here and are parsed on each yield calculation.
		profitRate=getIntent().getStringExtra("usrProfitRate");
		days=getIntent().getStringExtra("days");
		
		productSeq=getIntent().getStringExtra("productSeq");

		proName=getIntent().getStringExtra("proName");
		proNameView.setText(proName);
		// These Intent descriptions are placeholders; a successful buy-records reply overwrites
		// both views.
		amountView.setText(getIntent().getStringExtra("mimnAmtDesc"));
		leftAmountView.setText(getIntent().getStringExtra("viewSurplusAmtDesc"));
		yieldCalcButton=(TextView) findViewById(R.id.walletfinacingbuy_yieldcalculationbt);
		yieldCalcButton.setOnClickListener(this);
	}
	
	final void updateBuyButton(){
		if(amountValid&&agreed){
			buyButton.setEnabled(true);
			buyButton.setBackgroundColor(getResources().getColor(R.color.bt_color));
		}else{
			buyButton.setEnabled(false);
			buyButton.setBackgroundColor(getResources().getColor(R.color.bt_color_enable));
		}
	}
	/**
	 * 显示最近购买列表
	 */
	private void handleBuyRecords() {
		
		// Every reply handler follows this shape: missing transStat or respMsg gives a generic
		// network-error dialog, "S" is success, and any other status shows respMsg.
		if(paramMap.containsKey("transStat")&&paramMap.containsKey("respMsg")){
			if("S".equals(paramMap.get("transStat"))){
				// The purchase content stays hidden unless this reply succeeds.
				contentView.setVisibility(View.VISIBLE);
				amountView.setText((String)paramMap.get("mimnAmtDesc")+","+(String)paramMap.get("addAmtDesc"));
				leftAmountView.setText((String)paramMap.get("viewSurplusAmtDesc"));
				minAmount=(String)paramMap.get("mimnAmt");
				// Buy validation divides by addAmount, so purchasing depends on this reply having
				// arrived.
				addAmount=(String)paramMap.get("addAmt");
				surplusAmount=(String)paramMap.get("viewSurplusAmt");
				calDateDesc=(String) paramMap.get("calDateDesc");
				//列表数据注入
				JSONArray jsonArr;
				try {
					// orderLogs is a JSON array string; each element's purchaseDesc and dateTime
					// become the info and date entries read by BuyHistoryAdapter.
					jsonArr = new JSONArray((String)paramMap.get("orderLogs"));
				
				// Entries are appended without clearing; in this class the records are requested
				// only from onCreate.
				for(int i=0;i<jsonArr.length();i++){
					JSONObject jsonObj=jsonArr.getJSONObject(i);
					HashMap<String,Object> map=new HashMap<String,Object>();
					map.put("info", jsonObj.getString("purchaseDesc"));
					map.put("date", jsonObj.getString("dateTime"));
					lastBuyList.add(map);
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even after a parse error, so entries added before the failing element are
				// still shown.
				lastBuyAdapter.notifyDataSetChanged();
			}else{
				showConfirmDialog(activity,(String)paramMap.get("respMsg"), "提示", 0, "确定");
			}
		}else{
			showConfirmDialog(activity,"网络或系统错误", "提示", 0, "确定");
		}
	}
	
	private void handlePayResult() {
		
		if(paramMap.containsKey("transStat")&&paramMap.containsKey("respMsg")){
			if("S".equals(paramMap.get("transStat"))){
				// The result screen receives the reply's start and arrival dates, the local
				// amountText, and the unbuy flag passed through from this screen's own Intent;
				// finish removes the buy screen.
				Intent intent=new Intent();
				intent.setClass(this, WalletFinacingBuyResultActivity.class);
				intent.putExtra("startDate", (String)paramMap.get("startDate"));
				intent.putExtra("amount", amountText);
				intent.putExtra("arriveDate", (String)paramMap.get("arriveDate"));
				intent.putExtra("unbuy", getIntent().getBooleanExtra("unbuy", false));
				startActivity(intent);
				finish();
			}else if("T".equals(paramMap.get("transStat"))){
				// Status "T" gets a two-button dialog with a forgot-password option instead of the
				// plain confirmation.
				showChoiceDialog(activity,(String)paramMap.get("respMsg"), "提示", 11, "确定","忘记密码",false);
			}else
				showConfirmDialog(activity,(String)paramMap.get("respMsg"), "提示", 0, "确定");
		}else{
			showConfirmDialog(activity,"网络或系统错误", "提示", 0, "确定");
		}
	}
	/**
	 * 查询绑定的银行卡结果处理
	 */
	private void handleBindCards() {
		
		if(paramMap.containsKey("transStat")&&paramMap.containsKey("respMsg")){
			if("S".equals(paramMap.get("transStat"))){
				// Removing the list from itself empties it, so repeated queries do not stack
				// entries.
				payMethodList.removeAll(payMethodList);
				//列表数据注入
				JSONArray jsonArr;
				try {
					jsonArr = new JSONArray((String)paramMap.get("queryBindCardResults"));
				
							for(int i=0;i<jsonArr.length();i++){
								JSONObject jsonObj=jsonArr.getJSONObject(i);
								HashMap<String,Object> map=new HashMap<String,Object>();
								map.put("bankId", jsonObj.getString("bankId"));
								map.put("payId", jsonObj.getString("payId"));
								map.put("payMethod", jsonObj.getString("payMethod"));
								payMethodList.add(map);
							}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Appended even when parsing failed, so the add-card entry is always the last row.
				HashMap<String,Object> map=new HashMap<String,Object>();
				map.put("payMethod","添加新卡支付");
				payMethodList.add(map);
				showExchangePayMethodDialog("更换支付方式", payMethodList,this, this);
				}else{
				showConfirmDialog(activity,(String)paramMap.get("respMsg"), "提示", 0, "确定");
			}
		}else{
			showConfirmDialog(activity,"网络或系统错误", "提示", 0, "确定");
		}
	}
	/**
	 * 查询账户可用资金的结果处理
	 */
	private void handleAcctCash() {
		
		if(paramMap.containsKey("transStat")&&paramMap.containsKey("respMsg")){
			if("S".equals(paramMap.get("transStat"))){
				handleCardCheck();
			}else
				showConfirmDialog(activity,(String)paramMap.get("respMsg"), "提示", 0, "确定");
		}else
			showConfirmDialog(activity,"网络或系统错误", "提示", 0, "确定");
	}
	/**
	 * 是否有可用卡校验，有则输入支付密码，没有就提示添加银行卡
	 */
	private void handleCardCheck() {
		// Requires haveCard "Y"; queryBindCardResult is a single JSON object whose payId and
		// payMethod become the default payment source.
		if(paramMap!=null&&paramMap.containsKey("haveCard")&&"Y".equals(paramMap.get("haveCard"))){
			try {
				HashMap map=ResponseParser.parseJsonToMap((String)paramMap.get("queryBindCardResult"));
				if(map!=null){
					payId=(String)map.get("payId");
					payMethod=(String)map.get("payMethod");
					showPayPasswordDialog("请输入支付密码", "￥"+amountText, payMethod, this, new PayPasswordWatcher(this));
				}else{
					// A null map, a parse exception and a missing card all lead to the same
					// add-card prompt.
					showChoiceDialog(activity,"该操作前必须先添加银行卡！", "提示", 12, "取消","去添加",false);
				}
			} catch (Exception e) {
				showChoiceDialog(activity,"该操作前必须先添加银行卡！", "提示", 12, "取消","去添加",false);
			}
		}else{
			showChoiceDialog(activity,"该操作前必须先添加银行卡！", "提示", 12, "取消","去添加",false);
		}
	}
	/**
	 * 网络请求结果回调，按请求类型分发处理
	 */
	@Override
	public void onResponse(HashMap map, int requestCode) {
		
		super.onResponse(map, requestCode);
		// Handlers read the shared paramMap, so it must be assigned before dispatch;
		// dismissProgress closes the spinner opened by each request method.
		paramMap=map;
		dismissProgress();
		switch (requestCode) {
		case 43:
			handleBuyRecords();
			break;
		case 15:
			handleAcctCash();
			break;
		case 17:
			handlePayResult();
			break;
		case 23:
			handleBindCards();
			break;
		default:
			break;
		}
	}
	/**
	 * 发起理财购买支付请求
	 */
	protected void submitPurchase() {
		String[][] params = new String[9][2];
		params[0][0] = "merId";
		params[0][1] = ApiConfig.merId;
		params[1][0] = "ordId";
		// A new order id is generated on every submission.
		params[1][1] = generateSerialNumber();
		params[2][0] = "usrMp";
		params[2][1] = UserSession.getInstance().getMobile();
		params[3][0] = "transAmt";
		params[3][1] = amountText;
		params[4][0] = "productSeq";
		params[4][1] = productSeq;
		params[5][0] = "payId";
		params[5][1] = payId;
		params[6][0] = "isAnonymous";
		params[6][1] = anonymous?"Y":"N";
		params[7][0] = "transPwd";
		// payPassword must already hold the entered password; it is sent only as the uppercase MD5
		// of itself plus the sign key.
		params[7][1] = md5(payPassword+ ApiConfig.signKey).toUpperCase();
		params[8][0] = "chkValue";
		// Covers the first eight values in parameter order, including the hashed password,
		// followed by the sign key.
		params[8][1] = md5(params[0][1]  + params[1][1] +params[2][1]  +params[3][1]  +params[4][1] +params[5][1] +params[6][1] +params[7][1] + ApiConfig.signKey).toUpperCase();
		final String postBody = toJsonString(params);
		showProgress("正在支付，请稍候", false);
		// Request code 17 routes the reply to handlePayResult.
		postRequest("finPay", ApiConfig.serverUrl, postBody,"post", null,17, 20000);
	}

	/**
	 * 控件点击事件
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		// Closes the password dialog and queries bound cards; that reply reopens the method list.
		case R.id.paypassworddialog_exchange:
			dismissDialog();
			queryBindCards();
			break;
			
		case R.id.yiledcalculatordialog_img:
			dismissDialog();
			break;
		case R.id.walletfinacingbuy_navback:finish();break;
		case R.id.walletfinacingbuy_yieldcalculationbt:{
			// Shows the most recently computed yieldText and amountText, with the rate suffixed by
			// %.
			showYieldDialog("收益计算", yieldText, amountText,profitRate+"%", days,calDateDesc, this);
		};break;
		case R.id.walletfinacingbuy_anonymousimg:{
			// Each tap flips the flag and swaps the image; unlike agreement, this does not affect
			// the buy button.
			if(anonymous){
				anonymousImage.setImageResource(R.drawable.no);
				anonymous=false;
			}else{
				anonymousImage.setImageResource(R.drawable.yes);
				anonymous=true;
			}
		};break;
		case R.id.walletfinacingbuy_agreementimg:{
			if(agreed){
				agreementImage.setImageResource(R.drawable.no);
				agreed=false;
			}else{
				agreementImage.setImageResource(R.drawable.yes);
				agreed=true;
			}
			// The agreement state feeds the buy button, so it is re-evaluated on every toggle.
			updateBuyButton();
		};break;
		
		case R.id.walletfinacingbuyensure_agreementcontent:{
			Intent intent=new Intent();
			intent.putExtra("url", ApiConfig.agreementUrl);
			intent.setClass(this, WebviewActivity.class);
			startActivity(intent);
		};break;
		case R.id.walletfinacingbuy_buybt:
			// validateAmount runs only when checkRequirements(true, true) returns false.
			if(!checkRequirements(true, true))
				validateAmount();
			break;

		default:
			// Any other click, such as a dialog button not listed above, simply closes the open
			// dialog.
			dismissDialog();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		// The layout must be set before initViews looks up views, and initViews must run before
		// queryBuyRecords because the reply handler uses those views and productSeq.
		setContentView(R.layout.activity_walletfinacingbuy);
		initViews();
		queryBuyRecords();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		dismissDialog();
		// The last row is always the add-card entry, which opens AddBankCardActivity for result;
		// any other row becomes the payment source for the password dialog.
		if(position!=payMethodList.size()-1){
			payId=(String) payMethodList.get(position).get("payId");
			payMethod=(String) payMethodList.get(position).get("payMethod");
			showPayPasswordDialog("请输入支付密码", "￥"+amountText, payMethod, this, new PayPasswordWatcher(this));
		}else{
			Intent intent=new Intent();
			intent.setClass(this, AddBankCardActivity.class);
			startActivityForResult(intent, 12);
		}
	}

}
