/*
 * Reuses the whole set-trade-password screen. After the parent's onCreate it only changes the
 * transaction name to forgetTransPwd and retitles the page.
 */
package com.belnevia.activity;

import android.os.Bundle;

/**
 * 忘记交易密码界面：与设置交易密码相同，通过短信验证码重置交易密码
 */
public class forgetTradePassWordActivity extends SetTradePassWordActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		transaction = "forgetTransPwd";
		titleText.setText("重置交易密码");
	}
}
