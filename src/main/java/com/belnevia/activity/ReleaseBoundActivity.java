/*
 * Unbinds a bank card. onCreate reads payId, the bank name and the holder name from the launching
 * Intent, and leaves the release button unclickable with no listener. A ReleaseBoundTextWatcher
 * watches the password box, and listenToReleaseButton attaches the click handler. unBindCard sends
 * a signed request tagged 24, and onResponse acts only on that tag: S returns to MyCardActivity, T
 * clears the password and offers a forgot-password choice, and any other status shows respMsg.
 */
package com.belnevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import com.belnevia.session.UserSession;
import com.belnevia.util.ActivityManager;
import com.belnevia.net.http.config.ApiConfig;

/**
 * 解绑银行卡：输入交易密码后解除绑定
 */
public class ReleaseBoundActivity extends PayBaseActivity implements View.OnClickListener {

	private ImageView backImage;
	private TextView cardInfoText;
	private TextView userNameText;
	private EditText passwordEdit;
	Button releaseButton;
	// 要解绑的银行卡的支付ID
	private String payId;

	/**
	 * 密码满6位后才监听解绑按钮
	 */
	void listenToReleaseButton() {
		// This is the only place releaseButton gets a click listener. Android's setOnClickListener
		// also makes the view clickable, undoing setClickable(false) from onCreate.
		releaseButton.setOnClickListener(this);
	}

	/**
	 * 解绑银行卡
	 * 
	 * @Param merId 商户编号
	 * @Param usrMp 移动电话号码
	 * @Param payId 支付ID
	 * @Param transPwd 交易密码，拼接商户密钥后用 MD5 算法得出
	 * @Param chkValue 检验值，由以上元素按顺序拼接商户密钥后用 MD5 算法得出
	 */
	private void unBindCard() {
		String password = passwordEdit.getText().toString().trim();
		if (password.length() != 6) {
			showToast(this, "密码长度不正确", 2000);
			return;
		}
		// The five pairs are signed in the order merId, usrMp, payId and the MD5-hashed password,
		// plus signKey, then uppercased. payId is the value read from the Intent in onCreate.
		String[][] param = new String[5][2];
		param[0][0] = "merId";
		param[0][1] = ApiConfig.merId;
		param[1][0] = "usrMp";
		param[1][1] = UserSession.getInstance().getMobile();
		param[2][0] = "payId";
		param[2][1] = payId;
		param[3][0] = "transPwd";
		param[3][1] = md5(password + ApiConfig.signKey).toUpperCase();
		param[4][0] = "chkValue";
		param[4][1] = md5(param[0][1] + param[1][1] + param[2][1] + param[3][1]
				+ ApiConfig.signKey).toUpperCase();
		String jsonStr = toJsonString(param);
		showProgress("正在解绑，请稍候", false);
		postRequest("unBindCard", ApiConfig.serverUrl, jsonStr, "post", null, 24, 20000);
	}

	@Override
	public void onResponse(HashMap map, int requestCode) {
		super.onResponse(map, requestCode);
		dismissProgress();
		// Responses for any other request tag are ignored once the progress dialog is closed.
		if (requestCode != 24) {
			return;
		}
		if (map != null && map.containsKey("transStat")) {
			if ("S".equals(map.get("transStat"))) {
				showToast(this, "解绑成功", 2000);
				// 回到我的银行卡，关闭限额说明与本界面
				Intent intent = new Intent(this, MyCardActivity.class);
				// CLEAR_TOP together with SINGLE_TOP removes every screen above an existing
				// MyCardActivity and delivers the intent to that instance instead of creating a
				// new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			} else if ("T".equals(map.get("transStat"))) {
				// On a T status the typed password is cleared and choice dialog id 11 is shown
				// with a forgot-password button.
				passwordEdit.setText("");
				showChoiceDialog(activity, (String) map.get("respMsg"), "提示", 11,
						"确定", "忘记密码", false);
			} else {
				showConfirmDialog(activity, (String) map.get("respMsg"), "提示", 0,
						"确定");
			}
		} else {
			showConfirmDialog(activity, "网络或系统错误", "提示", 0, "确定");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.releaseBoundImageViewBack:
			finish();
			break;
		case R.id.releaseBoundButtonRelease:
			unBindCard();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_release_bound);
		backImage = (ImageView) findViewById(R.id.releaseBoundImageViewBack);
		cardInfoText = (TextView) findViewById(R.id.releaseBoundTextViewCardInfo);
		userNameText = (TextView) findViewById(R.id.releaseBoundTextViewUserName);
		passwordEdit = (EditText) findViewById(R.id.releaseBoundEditTextPassword);
		releaseButton = (Button) findViewById(R.id.releaseBoundButtonRelease);

		// 限额说明传来的银行卡信息
		Intent intent = getIntent();
		payId = intent.getStringExtra("payId");
		cardInfoText.setText(intent.getStringExtra("bankName"));
		// The holder line is set only when the userName extra is present, whereas the bank name is
		// set as received.
		if (intent.getStringExtra("userName") != null) {
			userNameText.setText("持卡人：" + intent.getStringExtra("userName"));
		}

		releaseButton.setClickable(false);
		releaseButton.setBackgroundColor(getResources().getColor(R.color.bt_color_enable));
		backImage.setOnClickListener(this);
		passwordEdit.addTextChangedListener(new ReleaseBoundTextWatcher(this));
	}
}
