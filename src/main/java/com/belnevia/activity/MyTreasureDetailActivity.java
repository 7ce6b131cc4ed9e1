/*
 * Shows the details of one financial product, identified by the name, state and productSeq passed
 * in the launching Intent. onCreate binds the views and reads the "unbuy" flag. Without it, it
 * sends a held-product request tagged 46; with it, it sends a public product-detail request tagged
 * 44. Both requests are signed the same way and show a progress dialog. onResponse closes the
 * dialog and fills the rate, countdown, progress and field views from productDetail, choosing the
 * completed or ongoing layout by its stat; code 46 also adds one row per transaction log. The
 * release button passes the values saved from the reply on to WalletFinacingBuyActivity.
 */
package com.belnevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnevia.session.UserSession;
import com.belnevia.util.ActivityManager;
import com.belnevia.view.TimerTextView;
import com.belnevia.net.http.config.ApiConfig;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 理财产品详情页面
 */
public class MyTreasureDetailActivity extends PayBaseActivity implements
		OnClickListener {
	private ImageView backButton;
	private TextView topText;
	


	private RelativeLayout completedLayout;  //已赎回布局
	private TextView rateIntText;  //利率整数部分
	private TextView rateDecimalText;   //利率小数部分
	private TextView timeLimitText;        //期限
	private TextView totalInvestText;    //累计投资金额

	private RelativeLayout ongoingLayout;    //代赎回布局
	private Intent intent;   //上个页面传来的Intent
	private TextView finaNameText;    //融资方名称
	private String productName;  //产品名称
	/**
	 * Compared with "已赎回" in onCreate to pick the layout early, and again in onResponse to choose
	 * between redeemed and ongoing transaction rows.
	 */
	private String productState;  //产品状态
	private TextView remainingIntText;   //产品利率整数位
	private TextView remainingDecimalText;  //产品利率小数位
	private TextView ongoingDaysText;  //进行中产品期限
	private TimerTextView countdownView; //倒计时View
	private TextView productCodeText;    //产品编码
	private TextView orgText;     //机构
	private TextView profitSumText;   //累计产生收益
	private TextView quotaText;
	private TextView restText;        //剩余可投
	private TextView billDetailTitle;   //标题
	/**
	 * Set first from productDetail, then overwritten by each transaction log in a code-46 reply,
	 * so the last log's value is the one sent on.
	 */
	private String mimnAmt;  //起购金额（用于点击释放绑定按钮是跳转到了购买页面）
	private String viewSurplusAmt;    // 剩余可投
	private String productEndDate;     // 产品结束日期
	private String productStartDate;   // 产品起始日期
	private String usrProfitRate;   //收益率
	private String days;   //期限
	private String mimnAmtDesc;   //金额描述
	private String viewSurplusAmtDesc;   //剩余可投描述
	private String shortName;	// 理财产品后缀
	private ProgressBar progressBar;    //卖出进度条
	private TextView progressText;   //进度条百分比
	private TextView startDateText;  //产品开始日期
	private TextView endDateText;    //产品结束日期
	private TextView arrivalDateText;    //到账日期
	private TextView payTypeText;         //付息方式
	private LinearLayout contentLayout; // 内容布局
	private LinearLayout completedItems;  //已赎回产品列表
	private TextView fundUseText;        //资金用途
	private TextView repaySourceText;    //还款来源
	private TextView subStartDateText;    //补购开始日期
	private TextView subEndDateText;      //补购结束日期
	private LinearLayout ongoingItems;       //代赎回产品列表
	private Button releaseButton;  //释放绑定按钮
	/**
	 * Parsed from the reply's productDetail string, and rebuilt on each successful code-44 or
	 * code-46 reply.
	 */
	JSONObject productDetail;
	/**
	 * Filled only by code-46 replies.
	 */
	JSONArray transLogs;
	/**
	 * Read from the Intent in onCreate, then sent in both queries and passed on by the release
	 * button.
	 */
	private String productSeq;   //产品Seq

	// 设置点击监听
	private void setListeners() {
		// Must run after initViews, which binds both views.
		backButton.setOnClickListener(this);
		releaseButton.setOnClickListener(this);
	}

	// 初始化控件
	private void initViews() {
		// Only looks up views; their text and visibility are set later by onCreate and onResponse.
		contentLayout = (LinearLayout) this
				.findViewById(R.id.myTreasureLinearLayoutContent);
		billDetailTitle = (TextView) this.findViewById(R.id.yTreasureDetail_billdetailtitle);
		backButton = (ImageView) findViewById(R.id.myTreasureDetailImageViewBack);
		topText = (TextView) findViewById(R.id.myTreasureDetailTextViewTop);


		completedLayout = (RelativeLayout) this
				.findViewById(R.id.myTreasureDetailRelativeLayoutEd);
		rateIntText = (TextView) this
				.findViewById(R.id.myTreasureDetailTextViewNum1);
		rateDecimalText = (TextView) this
				.findViewById(R.id.myTreasureDetailTextViewNum2);
		timeLimitText = (TextView) this
				.findViewById(R.id.myTreasureDetailTextViewDays);
		totalInvestText = (TextView) this
				.findViewById(R.id.myTreasureDetailTextViewTotal);


		ongoingLayout = (RelativeLayout) this
				.findViewById(R.id.myTreasureDetailRelativeLayoutOn);
		countdownView = (TimerTextView) this
				.findViewById(R.id.myTreasureDetailTextViewCount);
		remainingIntText = (TextView) this
				.findViewById(R.id.myTreasureDetailTextViewNum3);
		remainingDecimalText = (TextView) this
				.findViewById(R.id.myTreasureDetailTextViewNum4);
		ongoingDaysText = (TextView) this
				.findViewById(R.id.myTreasureDetailTextViewDays2);
		progressText = (TextView) this
				.findViewById(R.id.myTreasureDetailTextViewJindu);
		progressBar = (ProgressBar) this
				.findViewById(R.id.myTreasureProgress);
		restText = (TextView) this
				.findViewById(R.id.myTreasureTextViewRest);


		productCodeText = (TextView) this
				.findViewById(R.id.myTreasureDetailTextViewProductCode);
		orgText = (TextView) this
				.findViewById(R.id.myTreasureDetailTextViewMechanism);
		profitSumText = (TextView) this
				.findViewById(R.id.myTreasureDetailTextViewSum);

		quotaText = (TextView) this
				.findViewById(R.id.myTreasureDetailTextViewQuota);
		startDateText = (TextView) this
				.findViewById(R.id.myTreasureDetailTextViewStart);
		endDateText = (TextView) this
				.findViewById(R.id.myTreasureDetailTextViewEnd);
		arrivalDateText = (TextView) this
				.findViewById(R.id.myTreasureDetailTextViewArrival);
		payTypeText = (TextView) this
				.findViewById(R.id.myTreasureDetailTextViewDistribution);
		finaNameText = (TextView) this
				.findViewById(R.id.myTreasureDetailTextViewName);
		fundUseText = (TextView) this
				.findViewById(R.id.myTreasureDetailTextViewUse);
		repaySourceText = (TextView) this
				.findViewById(R.id.myTreasureDetailTextViewSource);
		subStartDateText = (TextView) this
				.findViewById(R.id.myTreasureDetailTextViewStartDate);
		subEndDateText = (TextView) this
				.findViewById(R.id.myTreasureDetailTextViewEndDate);
		ongoingItems = (LinearLayout)  this
				.findViewById(R.id.myTreasureDetailLinearLayoutOn);
		completedItems = (LinearLayout)  this
				.findViewById(R.id.myTreasureDetailLinearLayoutEd);
		releaseButton = (Button) this
				.findViewById(R.id.releaseBoundButton);
	}

	/**
	 * Requests a product's public details with code 44. chkValue is the upper-cased md5 of merId,
	 * mobile, productSeq and the sign key, concatenated in the same order as the parameters. The
	 * progress dialog shown here is closed at the top of onResponse.
	 */
	private void queryCfProductDetail() {
		String[][] lMapParam = new String[4][2];
		lMapParam[0][0] = "merId";
		lMapParam[0][1] = ApiConfig.merId;
		lMapParam[1][0] = "usrMp";
		lMapParam[1][1] = UserSession.getInstance().getMobile();
		lMapParam[2][0] = "productSeq";
		lMapParam[2][1] = productSeq;
		lMapParam[3][0] = "chkValue";
		lMapParam[3][1] = md5(
				"" + lMapParam[0][1] + lMapParam[1][1]  +lMapParam[2][1]+ ApiConfig.signKey).toUpperCase();

		String lStrJson = toJsonString(lMapParam);

		showProgress("正在获取数据，请稍候", false);
		postRequest("queryCfProductDetail", ApiConfig.serverUrl, lStrJson,
				"post", null, 44,
				20000);
	}
	/**
	 * Same parameters and signature as queryCfProductDetail, but a different service name and code
	 * 46, which onResponse handles as a product the user holds.
	 */
	private void queryMyFinProduct() {
		String[][] lMapParam = new String[4][2];
		lMapParam[0][0] = "merId";
		lMapParam[0][1] = ApiConfig.merId;
		lMapParam[1][0] = "usrMp";
		lMapParam[1][1] = UserSession.getInstance().getMobile();
		lMapParam[2][0] = "productSeq";
		lMapParam[2][1] = productSeq;
		lMapParam[3][0] = "chkValue";
		lMapParam[3][1] = md5(
				"" + lMapParam[0][1] + lMapParam[1][1]  +lMapParam[2][1]+ ApiConfig.signKey).toUpperCase();

		String lStrJson = toJsonString(lMapParam);

		showProgress("正在获取数据，请稍候", false);
		postRequest("queryMyFinProduct", ApiConfig.serverUrl, lStrJson,
				"post", null, 46,
				20000);
	}

	/**
	 * 请求响应处理
	 */
	@Override
	public void onResponse(HashMap response, int requestCode) {
		super.onResponse(response, requestCode);
		// Closed before the null check, so the dialog from either query goes away even when the
		// reply is null.
		dismissProgress();
		if (response == null) {
			return;
		}
	//我买过的
		if (requestCode == 46) {
			// Only status "S" fills the page; any other status shows respMsg in an alert.
			if ("S".equals(response.get("transStat"))) {
				contentLayout.setVisibility(View.VISIBLE);
				try {
					// A malformed productDetail throws JSONException, which skips every field
					// update in this block, but the transaction log parsing below still runs.
					productDetail = new JSONObject(
							(String) response.get("productDetail"));
					String usrProfitRateDesc = productDetail
							.optString("usrProfitRateDesc");
					usrProfitRate = productDetail.optString("usrProfitRate");
					mimnAmtDesc = productDetail.optString("mimnAmtDesc");
					shortName = productDetail.optString("shortName", "");
					// The rate text is split at its decimal point: "8.50" gives "8" and "50",
					// shown as "8." and "50". Text without a point gives one part, and the rate
					// views are left unchanged.
					String[] rateTxt =  usrProfitRateDesc.split("[.]");
					days = productDetail.optString("timeLimit");
					// Stat "C" shows the completed layout and hides the release button. "I" shows
					// the ongoing layout without the button. Any other stat shows the ongoing
					// layout with the button.
					if ("C".equals(productDetail.optString("stat", "")) ) {
						if (rateTxt.length >= 2) {
							rateIntText.setText(rateTxt[0]+".");
							rateDecimalText.setText(rateTxt[1]);
						}
						timeLimitText.setText(productDetail
								.optString("timeLimit"));
						totalInvestText.setText("累计投资:"
								+ productDetail.getString("totalPlusAmtDesc"));
						completedLayout.setVisibility(View.VISIBLE);
						ongoingLayout.setVisibility(View.GONE);
						releaseButton.setVisibility(View.GONE);
					} else {
						if ("I".equals(productDetail.optString("stat", "")) ){
							releaseButton.setVisibility(View.GONE);
						}else {
							releaseButton.setVisibility(View.VISIBLE);
						}
						completedLayout.setVisibility(View.GONE);
						ongoingLayout.setVisibility(View.VISIBLE);
						String time = productDetail.optString("time");
						// time holds four colon-separated numbers, e.g. "1:02:03:04" gives
						// setTimes(1, 2, 3, 4) in that order. Fewer than four parts leave the
						// countdown unset.
						String[] countDate = time.split(":");
						if (countDate.length >= 4) {
							countdownView.setTimes(Long.parseLong(countDate[0]),
									Long.parseLong(countDate[1]),
									Long.parseLong(countDate[2]),
									Long.parseLong(countDate[3]));
							countdownView.run();
						}
						viewSurplusAmt = productDetail
								.optString("viewSurplusAmt");
						String profitAmt = productDetail
								.optString("profitAmt");
						if (rateTxt != null && rateTxt.length >= 2) {
							remainingIntText.setText(rateTxt[0]+".");
							remainingDecimalText.setText(rateTxt[1]);
						}
						
						ongoingDaysText.setText(productDetail
								.optString("timeLimit"));
						viewSurplusAmtDesc = productDetail
								.optString("viewSurplusAmtDesc");
						restText.setText("剩余可投："
								+ viewSurplusAmtDesc);
						// Sold share as a whole percent: profitAmt 10000 and viewSurplusAmt 2500
						// give (10000 - 2500) * 100 / 10000 = 75. A failed parse leaves both
						// progress views unchanged.
						try {
							double surplus = Double
									.parseDouble(viewSurplusAmt);
							double profit = Double.parseDouble(profitAmt);
							// 已售出部分占总额的百分比
							int progress = (int) ((profit - surplus) * 100.0 / profit);
							progressText.setText(progress + "%");
							progressBar.setProgress(progress);
						} catch (Exception e) {

						}
					}

					// These fields are set for every stat. The dates, rate, days and descriptions
					// saved in this block are what the release button sends on.
					mimnAmt = productDetail.optString("mimnAmt");
					productCodeText.setText(productDetail
							.optString("productId"));
					orgText.setText(productDetail.optString("orgName"));
					profitSumText.setText(productDetail
							.optString("profitAmtDesc"));
					quotaText.setText(productDetail
							.optString("numberPeople"));
					productStartDate = productDetail.optString("startDate");
					startDateText.setText(productStartDate);
					productEndDate = productDetail.optString("endDate");
					endDateText.setText(productEndDate);
					arrivalDateText.setText(productDetail
							.optString("arrivalDate"));
					payTypeText
							.setText(productDetail.optString("profitPayType"));
					finaNameText.setText(productDetail.optString("finaName"));
					fundUseText.setText(productDetail.optString("fundUse"));
					repaySourceText.setText(productDetail
							.optString("repaySource"));
					subStartDateText.setText(productDetail
							.optString("subStatDate"));
					subEndDateText.setText(productDetail
							.optString("subEndDate"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// 购买详情
				try {
					// Runs even when productDetail failed to parse. Each log becomes one inflated
					// row, added to the redeemed or ongoing container by productState from the
					// Intent, not by the reply's stat.
					transLogs = new JSONArray((String) response.get("productTransLogList"));
					for (int i=0;i<transLogs.length();i++) {
						JSONObject object =  transLogs.optJSONObject(i);
						String amt = object.optString("amt");
						String custProfit = object.optString("custProfit");
						String payWay = object.optString("payWay");
						String transStat = object.optString("transStat");
						String ordId = object.optString("ordId");
						String acctDate = object.optString("acctDate");
						String collectWay = object.optString("collectWay");
						String arriveDate = object.optString("arriveDate");
						// Overwrites the value read from productDetail; optString gives an empty
						// string when a log has no mimnAmt.
						mimnAmt = object.optString("mimnAmt");
						// Redeemed rows show amount, profit, collection way and arrival date.
						// Other rows show amount, profit, pay way, status, order id and accounting
						// date.
						if ("已赎回".equals(productState)) {
							ongoingItems.setVisibility(View.GONE);
							completedItems.setVisibility(View.VISIBLE);
							View itemView = View.inflate(this, R.layout.activity_my_treasure_detail_item_ed, null);
							TextView myTreasureDetailItemAmt = (TextView)itemView.findViewById(R.id.myTreasureDetailItemAmt);
							TextView myTreasureDetailItemcustProfit = (TextView)itemView.findViewById(R.id.myTreasureDetailItemcustProfit);
							TextView myTreasureDetailItemCollectWay = (TextView)itemView.findViewById(R.id.myTreasureDetailItemCollectWay);
							TextView myTreasureDetailItemArriveDate = (TextView)itemView.findViewById(R.id.myTreasureDetailItemArriveDate);
							myTreasureDetailItemAmt.setText(amt);
							myTreasureDetailItemcustProfit.setText(custProfit);
							myTreasureDetailItemCollectWay.setText(collectWay);
							myTreasureDetailItemArriveDate.setText(arriveDate);
							completedItems.addView(itemView);
						} else {
							ongoingItems.setVisibility(View.VISIBLE);
							completedItems.setVisibility(View.GONE);
							View itemView = View.inflate(this, R.layout.activity_my_treasure_detail_item_on, null);
							TextView myTreasureDetailItemAmt = (TextView)itemView.findViewById(R.id.myTreasureDetailItemAmt);
							TextView myTreasureDetailItemcustProfit = (TextView)itemView.findViewById(R.id.myTreasureDetailItemcustProfit);
							TextView myTreasureDetailItemPayWay = (TextView)itemView.findViewById(R.id.myTreasureDetailItemPayWay);
							TextView myTreasureDetailItemTransStat = (TextView)itemView.findViewById(R.id.myTreasureDetailItemTransStat);
							TextView myTreasureDetailItemOrdId = (TextView)itemView.findViewById(R.id.myTreasureDetailItemOrdId);
							TextView myTreasureDetailItemAcctDate = (TextView)itemView.findViewById(R.id.myTreasureDetailItemAcctDate);
							myTreasureDetailItemAmt.setText(amt);
							myTreasureDetailItemcustProfit.setText(custProfit);
							myTreasureDetailItemPayWay.setText(payWay);
							myTreasureDetailItemTransStat.setText(transStat);
							myTreasureDetailItemOrdId.setText(ordId);
							myTreasureDetailItemAcctDate.setText(acctDate);
							ongoingItems.addView(itemView);
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Same failure handling as code 44: respMsg is shown in an alert.
				String errorNotice = (String) response.get("respMsg");
				showAlertDialog(activity, errorNotice,
						"提示", 0, "确认");
			}
		}
	//介绍
		if (requestCode == 44) {
			// Fills the same views in the same way as code 46, except that shortName is not read
			// and no transaction rows are built.
			if ("S".equals(response.get("transStat"))) {
				contentLayout.setVisibility(View.VISIBLE);
				try {
					productDetail = new JSONObject(
							(String) response.get("productDetail"));
					String usrProfitRateDesc = productDetail
							.optString("usrProfitRateDesc");
					usrProfitRate = productDetail.optString("usrProfitRate");
					mimnAmtDesc = productDetail.optString("mimnAmtDesc");
					days = productDetail.optString("timeLimit");
					String[] rateTxt =  usrProfitRateDesc.split("[.]");
					if ("C".equals(productDetail.optString("stat", "")) ) {
						if (rateTxt.length >= 2) {
							rateIntText.setText(rateTxt[0]+".");
							rateDecimalText.setText(rateTxt[1]);
						}
						timeLimitText.setText(productDetail
								.optString("timeLimit"));
						totalInvestText.setText("累计投资:"
								+ productDetail.getString("totalPlusAmtDesc"));
						completedLayout.setVisibility(View.VISIBLE);
						ongoingLayout.setVisibility(View.GONE);
						releaseButton.setVisibility(View.GONE);
					} else {
						if ("I".equals(productDetail.optString("stat", "")) ){
							releaseButton.setVisibility(View.GONE);
						}else {
							releaseButton.setVisibility(View.VISIBLE);
						}
						completedLayout.setVisibility(View.GONE);
						ongoingLayout.setVisibility(View.VISIBLE);
						String time = productDetail.optString("time");
						String[] countDate = time.split(":");
						if (countDate.length >= 4) {
							countdownView.setTimes(Long.parseLong(countDate[0]),
									Long.parseLong(countDate[1]),
									Long.parseLong(countDate[2]),
									Long.parseLong(countDate[3]));
							countdownView.run();
						}
						viewSurplusAmt = productDetail
								.optString("viewSurplusAmt");
						String profitAmt = productDetail
								.optString("profitAmt");
						if (rateTxt != null && rateTxt.length >= 2) {
							remainingIntText.setText(rateTxt[0]+".");
							remainingDecimalText.setText(rateTxt[1]);
						}
						
						ongoingDaysText.setText(productDetail
								.optString("timeLimit"));
						viewSurplusAmtDesc = productDetail
								.optString("viewSurplusAmtDesc");
						restText.setText("剩余可投：" + viewSurplusAmtDesc);
						try {
							double surplus = Double
									.parseDouble(viewSurplusAmt);
							double profit = Double.parseDouble(profitAmt);
							// 已售出部分占总额的百分比
							int progress = (int) ((profit - surplus) * 100.0 / profit);
							progressText.setText(progress + "%");
							progressBar.setProgress(progress);
						} catch (Exception e) {
							
						}
					}
					
					 mimnAmt = productDetail.optString("mimnAmt");
					productCodeText.setText(productDetail
							.optString("productId"));
					orgText.setText(productDetail.optString("orgName"));
					profitSumText.setText(productDetail
							.optString("profitAmtDesc"));
					quotaText.setText(productDetail
							.optString("numberPeople"));
					productStartDate = productDetail.optString("startDate");
					startDateText.setText(productStartDate);
					productEndDate = productDetail.optString("endDate");
					endDateText.setText(productEndDate);
					arrivalDateText.setText(productDetail
							.optString("arrivalDate"));
					payTypeText
					.setText(productDetail.optString("profitPayType"));
					finaNameText.setText(productDetail.optString("finaName"));
					fundUseText.setText(productDetail.optString("fundUse"));
					repaySourceText.setText(productDetail
							.optString("repaySource"));
					subStartDateText.setText(productDetail
							.optString("subStatDate"));
					subEndDateText.setText(productDetail
							.optString("subEndDate"));
				} catch (JSONException ex) {
					// Here parse failures are also written to the ActivityManager log before the
					// stack trace.
					ActivityManager.getInstance().log("ssssssssssssssssssss>>>>>>>:" +ex);
					ex.printStackTrace();
				}
				
			} else {
				String errorNotice = (String) response.get("respMsg");
				showAlertDialog(activity, errorNotice,
						"提示", 0, "确认");
			}
			
		}

		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myTreasureDetailImageViewBack:
			finish();
			break;
		case R.id.releaseBoundButton:
			// When checkRequirements(true, true) returns true, the click ends here and no buy page
			// opens.
			if (checkRequirements(true, true)) {
				return;
			}
			// This local intent hides the field of the same name. The unbuy flag is copied from
			// the launching Intent. Values saved by onResponse stay null until a successful reply
			// has arrived.
			Intent intent = new Intent();
			intent.putExtra("unbuy", getIntent().getBooleanExtra("unbuy", false));
			intent.putExtra("proName", productName);
			intent.putExtra("mimnAmt", mimnAmt);
			intent.putExtra("endDate", productEndDate);
			intent.putExtra("viewSurplusAmt", viewSurplusAmt);
			intent.putExtra("startDate", productStartDate);
			intent.putExtra("usrProfitRate", usrProfitRate);
			intent.putExtra("days", days);
			intent.putExtra("mimnAmtDesc", mimnAmtDesc);
			intent.putExtra("viewSurplusAmtDesc",viewSurplusAmtDesc);
			intent.putExtra("productSeq", productSeq);
			intent.setClass(this, WalletFinacingBuyActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_treasure_detail);
		// initViews must come before the Intent handling below, which sets text and visibility on
		// the views it binds.
		initViews();
		intent = getIntent();
		productName = intent.getStringExtra("name");
		productState = intent.getStringExtra("state");
		productSeq = intent.getStringExtra("productSeq");
		topText.setText(productName);
		// Without "unbuy", the product is treated as held: the layout is picked from the Intent's
		// state before any reply, and the query uses code 46. With "unbuy", the bill-detail title
		// is hidden and the query uses code 44.
		if (!getIntent().getBooleanExtra("unbuy", false)) {
			if (productState != null && "已赎回".equals(productState)) {
				completedLayout.setVisibility(View.VISIBLE);
				ongoingLayout.setVisibility(View.GONE);
				releaseButton.setVisibility(View.GONE);
			} else {
				completedLayout.setVisibility(View.GONE);
				ongoingLayout.setVisibility(View.VISIBLE);
				releaseButton.setVisibility(View.VISIBLE);
			}
			queryMyFinProduct();
		} else {
			billDetailTitle.setVisibility(View.GONE);
			queryCfProductDetail();
		}
		// Listeners are attached after the request is sent; its reply arrives later through
		// onResponse.
		setListeners();
	}
}
