/*
 * Watches a payment password field. Once six or more characters are present, it closes the
 * activity's dialog, keeps the text and submits a "repeatTrans" request. The password is sent only
 * as a hash with the sign key, and a checksum over the request fields plus the key is added as
 * chkValue.
 */
package com.belnevia.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.belnevia.session.UserSession;
import com.belnevia.net.http.config.ApiConfig;

class RepeatPaymentWatcher implements TextWatcher {
	final AccountBookDetailActivity activity;

	RepeatPaymentWatcher(AccountBookDetailActivity activity) {
		this.activity = activity;
	}

	/**
	 * Holds the last submitted text so that submitRepeatTrans can read it.
	 */
	String password;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every change that leaves six or more characters triggers a submission, not only the
		// first one.
		if (s != null && s.length() >= 6) {
			activity.dismissDialog();
			password = s.toString();
			submitRepeatTrans();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	private void submitRepeatTrans() {
		String[][] keyValues = new String[6][2];
		keyValues[0] = new String[] { "merId", ApiConfig.merId };
		keyValues[1] = new String[] { "ordId", activity.ordId };
		keyValues[2] = new String[] { "usrMp",
				UserSession.getInstance().getMobile() };
		keyValues[3] = new String[] { "payId", activity.payId };
		// transPwd is activity.md5 of the password with signKey appended, upper-cased.
		String newPwd = activity.md5(password + ApiConfig.signKey)
				.toUpperCase();
		keyValues[4] = new String[] { "transPwd", newPwd };
		// The checksum input is merId, ordId, usrMp, payId and the hashed transPwd joined in that
		// order, then signKey. Reordering these fields changes chkValue.
		String trans = keyValues[0][1] + keyValues[1][1] + keyValues[2][1]
				+ keyValues[3][1] + keyValues[4][1] + ApiConfig.signKey;
		String chkValue = activity.md5(trans).toUpperCase();
		keyValues[5] = new String[] { "chkValue", chkValue };
		String json = activity.toJsonString(keyValues);
		// The progress dialog is shown before posting, so the user sees it for the whole request.
		activity.showProgress("正在支付，请稍候", false);
		activity.postRequest("repeatTrans", ApiConfig.serverUrl,
				json, "post", null, 18,
				20000);
	}
}
