/*
 * Shows the signed-in user's account balance and opens the balance-detail, recharge and withdrawal
 * screens. onCreate finds the views, makes this activity their click listener, then posts a signed
 * balance query. The reply comes back through onResponse with request code 1, which either writes
 * the balance into the text view or shows the server's message in a dialog. Recharge and
 * withdrawal open the same activity and are told apart by the "flag" extra.
 */
package com.belnevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnevia.session.UserSession;
import com.belnevia.net.http.config.ApiConfig;

import java.util.HashMap;

//帐户资金
public class AccountRestActivity extends PayBaseActivity implements View.OnClickListener{

	private ImageView accountRestImageView;   //返回按钮
	private RelativeLayout accountRestRel,accountRechargeRel,accountOutRel;   //余额查询 充值 提现
	private TextView accountRestTextView;    //余额查询 text
	
	/**
	 * Set only by a successful code-1 response; it stays null until one arrives.
	 */
	String 	accountBalance;           
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_rest);
		
		initViews();      //初始化控件
		bindListeners();
		// Runs after initViews because onResponse writes into accountRestTextView.
		queryAccount();
	}
	
	
	//=================================================
	// OVERRIDDEN PUBLIC METHODS
	//=================================================
	
	@Override
	public void onResponse(HashMap map ,int requestCode) {
		super.onResponse(map,requestCode);
		dismissProgress();
		switch (requestCode) {
		// Code 1 is the request code that queryAccount passes to postRequest.
		case 1:                              // 获取用户账户信息
			
			// On a null map nothing is shown; the progress dialog has already been dismissed
			// above.
			if (map != null) {
				// Only status "S" counts as success; any other status shows the server's respMsg
				// in a dialog.
				if ("S".equals(map.get("transStat"))) {   //获取成功
					
					accountBalance = (String) map.get("acctBal");   //获取账户余额
					// The balance string is shown exactly as sent, with 元 appended.
					accountRestTextView.setText(	accountBalance+"元");   
				}else {
					showChoiceDialog(AccountRestActivity.this, (String) map.get("respMsg"),"提示", 0, "确定", null, true);
				}
			}
			
			
			break;

		default:
			break;
		}
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.accountRestImageViewBack:        //返回按钮
			finish();
			break;
		case R.id.accountRestRelativeLayoutRest:   //余额详情
			
			startActivity(new Intent(AccountRestActivity.this, AccountRestDetailActivity.class));
			
			break;
		case R.id.accountRestRelativeLayoutReCharge:   //充值

			Intent rechargeIntent = new Intent(AccountRestActivity.this, AccountRechargeActivity.class);
			// Flag 0 opens the shared screen for recharge; the withdrawal branch below sends flag
			// 1 to the same activity.
			rechargeIntent.putExtra("flag", 0);
			startActivity(rechargeIntent);			

			break;
		case R.id.accountRestRelativeLayoutOut:    //提现 跳到AccountRechargeActivity页面
			
			Intent cashIntent = new Intent(AccountRestActivity.this, AccountRechargeActivity.class);
			cashIntent.putExtra("flag", 1);
			startActivity(cashIntent);

			break;
			
		default:
			break;
		}
	}
	
	
	//=================================================
	// PRIVATE METHODS
	//=================================================
	
	//初始化控件
	private void initViews(){
		accountRestImageView = (ImageView) findViewById(R.id.accountRestImageViewBack);
		accountRestRel = (RelativeLayout) findViewById(R.id.accountRestRelativeLayoutRest);
		accountRechargeRel = (RelativeLayout) findViewById(R.id.accountRestRelativeLayoutReCharge);
		accountOutRel = (RelativeLayout) findViewById(R.id.accountRestRelativeLayoutOut);
		accountRestTextView = (TextView) findViewById(R.id.accountRestTextViewRest);
		
		
		
	}
	
	private void bindListeners() {
		accountRestImageView.setOnClickListener(this);
		accountRestRel.setOnClickListener(this);
		accountRechargeRel.setOnClickListener(this);
		accountOutRel.setOnClickListener(this);
	}
	
	
	//请求查询用户账户信息
	private void queryAccount(){
		// Each row is a key/value pair that toJsonString turns into the request body.
		String[][] str = new String[3][2];

		str[0][0] = "merId";
		str[0][1] = ApiConfig.merId;
		str[1][0] = "usrMp";
		str[1][1] = UserSession.getInstance().getMobile();
		str[2][0] = "chkValue";
		// chkValue is the uppercased MD5 of the merId and mobile values followed by signKey,
		// joined with no separator, so any change to those fields must also change this digest.
		str[2][1] = md5(str[0][1] + str[1][1]+ApiConfig.signKey).toUpperCase();
		
		showProgress("正在获取数据，请稍候", false);
		String 		 reqStr = toJsonString(str);
		// Request code 1 routes the reply to the matching case in onResponse; the timeout argument
		// is 20*1000 = 20000.
		postRequest("queryAccount", ApiConfig.serverUrl, reqStr, "post", null, 1, 20*1000);
		
	}

}
