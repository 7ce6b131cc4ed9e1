/*
 * Runs a two-step identity check. Step 0 collects a name and an 18-character ID number and sends
 * them as "idCheck". A successful reply records the ID state in UserSession and moves to step 1,
 * which shows a notice and hides the back arrow. The step counter is shared by the back arrow, the
 * back key and the next button: moving below 0 or past 1 makes updateStepUi finish the activity.
 * The next button is enabled only when the protocol box is ticked and both validity flags are
 * true.
 */
package com.belnevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import com.belnevia.session.UserSession;
import com.belnevia.util.IdCardUtil;
import com.belnevia.net.http.config.ApiConfig;

/**
 * 实名认证
 */
public class RealNameActivity extends PayBaseActivity implements View.OnClickListener {

	/**
	 * Both flags start true and are read only by updateNextButton.
	 */
	boolean nameValid = true;
	boolean cardValid = true;
	private boolean protocolChecked = true;
	private ImageView backImageView;
	private ImageView step1ImageView, step2ImageView;
	private EditText nameEdit, cardEdit;
	private ImageView checkImageView;
	private TextView protocolTextView;
	private Button nextButton;
	private int step;
	private LinearLayout idCheckLayout;
	private LinearLayout attentionLayout;

	/**
	 * 获取控件
	 */
	private void initViews() {
		backImageView = (ImageView) findViewById(R.id.realNameImageViewBack);
		step1ImageView = (ImageView) findViewById(R.id.realNameImageViewStep1);
		step2ImageView = (ImageView) findViewById(R.id.realNameImageViewStep2);
		nameEdit = (EditText) findViewById(R.id.realNameEditTextName);
		cardEdit = (EditText) findViewById(R.id.realNameEditTextCard);
		cardEdit.addTextChangedListener(new CardNumberWatcher(
				RealNameActivity.this));
		nameEdit.addTextChangedListener(new NameTextWatcher(RealNameActivity.this));
		checkImageView = (ImageView) findViewById(R.id.realNameImageViewCheck);
		protocolTextView = (TextView) findViewById(R.id.realNameTextViewProtocol);
		nextButton = (Button) findViewById(R.id.realNameButtonNext);
		// 引入的两个页面的相关控件
		idCheckLayout = (LinearLayout) findViewById(R.id.realNameIdCheck);
		attentionLayout = (LinearLayout) findViewById(R.id.realNameLinearLayoutAttention);

		protocolTextView.setOnClickListener(this);
		backImageView.setOnClickListener(this);
		checkImageView.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		// Disabled at start even though every flag is true. It is first enabled when
		// updateNextButton runs.
		nextButton.setEnabled(false);
	}

	/**
	 * 检测信息的有效性
	 */
	private void checkInput() {
		// The trimmed name needs at least 2 characters. The ID must be exactly 18 characters and
		// must pass IdCardUtil.isValid after upper-casing, so a trailing lower-case "x" is
		// accepted.
		if (nameEdit.getText().toString().trim().length() < 2) {
			showToast(activity, "姓名格式错误", 2000);
			return;
		} else if (cardEdit.getText().toString().length() != 18) {
			showToast(activity, "请输入18位有效身份证号码", 2000);
			return;
		} else if (!IdCardUtil.isValid(cardEdit.getText().toString().toUpperCase())) {
			showToast(activity, "请输入18位有效身份证号码", 2000);
			return;
		}
		submitIdCheck();
	}

	/**
	 * 提交身份验证
	 */
	private void submitIdCheck() {
		String[][] idCheckParams = { { "merId", ApiConfig.merId },
				{ "usrMp", UserSession.getInstance().getMobile() },
				{ "usrName", nameEdit.getText().toString() },
				{ "certId", cardEdit.getText().toString().toUpperCase() },
				{ "chkValue", null } };
		// The signature covers merId, usrMp and the upper-cased certId plus signKey. usrName is
		// sent but not signed.
		idCheckParams[4][1] = md5(idCheckParams[0][1] + idCheckParams[1][1]
				+ idCheckParams[3][1] + ApiConfig.signKey).toUpperCase();
		String json = toJsonString(idCheckParams);

		showProgress("正在实名认证，请稍候", false);
		postRequest("idCheck", ApiConfig.serverUrl, json, "post", null, 7, 20000);
	}

	@Override
	public void onResponse(HashMap map, int requestCode) {
		super.onResponse(map, requestCode);
		// Every response is handled as the id-check result, whatever its requestCode.
		paramMap = map;
		dismissProgress();
		handleIdCheckResult();
	}

	/**
	 * 处理实名认证结果
	 */
	private void handleIdCheckResult() {
		// A reply without transStat or respMsg is reported as a network or system error, and the
		// step does not change.
		if (!paramMap.containsKey("transStat") || !paramMap.containsKey("respMsg")) {
			showConfirmDialog(activity, "网络或系统错误", "提示", 0, "确定");
			return;
		}

		if ("S".equals(paramMap.get("transStat"))) {
			UserSession.getInstance().setIdChecked(true);
			UserSession.getInstance().setCertId(cardEdit.getText().toString());
			UserSession.getInstance().setUserName(nameEdit.getText().toString()); // 更新用户名
			// Moves from step 0 to 1 and redraws, so the form is replaced by the attention notice.
			step++;
			updateStepUi(); // 更改页面
		} else {
			showConfirmDialog(activity, (String) paramMap.get("respMsg"), "提示", 0,
					"确定");
		}
	}

	/**
	 * 页面处理
	 */
	private void updateStepUi() {
		// A step of -1 (back pressed at step 0) or 2 falls into the last branch and closes the
		// activity.
		if (step == 0) {
			step1ImageView.setBackgroundColor(getResources().getColor(
					R.color.bt_color));
			step2ImageView.setBackgroundColor(getResources().getColor(
					R.color.linedefault));
			idCheckLayout.setVisibility(View.VISIBLE);
			attentionLayout.setVisibility(View.GONE);
			nextButton.setText(getResources().getString(
					R.string.string_suresubmit));
			backImageView.setVisibility(View.VISIBLE);
		} else if (step == 1) {
			step2ImageView.setBackgroundColor(getResources().getColor(
					R.color.bt_color));
			step1ImageView.setBackgroundColor(getResources().getColor(
					R.color.linedefault));
			idCheckLayout.setVisibility(View.GONE);
			attentionLayout.setVisibility(View.VISIBLE);
			nextButton.setText(getResources().getString(
					R.string.string_realname_okBt));
			backImageView.setVisibility(View.GONE);
		} else {
			finish();
		}
	}

	/**
	 * 根据协议勾选和输入有效性更新实名认证按钮的状态
	 */
	final void updateNextButton() {
		// All three conditions are required. Unticking the protocol disables the button and
		// switches it to the disabled colour.
		if (protocolChecked && cardValid && nameValid) {
			nextButton.setBackgroundColor(getResources().getColor(
					R.color.bt_color));
			nextButton.setEnabled(true);
		} else {
			nextButton.setEnabled(false);
			nextButton.setBackgroundColor(getResources().getColor(
					R.color.bt_color_enable));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_realname);
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.realNameImageViewBack:
			// The arrow is visible only at step 0, so this takes step to -1 and updateStepUi
			// closes the page.
			step--;
			updateStepUi();
			break;
		case R.id.realNameImageViewCheck:
			if (protocolChecked) {
				protocolChecked = false;
				checkImageView.setBackgroundResource(R.drawable.iconunchecked);
			} else {
				protocolChecked = true;
				checkImageView.setBackgroundResource(R.drawable.iconchecked);
			}
			updateNextButton();
			break;
		case R.id.realNameButtonNext:
			// At step 0 the button validates and submits. At step 1 it only closes the page.
			if (step == 0) {
				checkInput();
			} else if (step == 1) {
				finish();
			}
			break;
		case R.id.realNameTextViewProtocol:
			Intent intent = new Intent();
			intent.putExtra("url", ApiConfig.protocolUrl);
			intent.setClass(RealNameActivity.this, WebviewActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// At step 1 back is consumed so the user stays on the result page. At step 0 the
			// decrement finishes the activity and the key still reaches super.
			if (step == 1) {
				return true;
			}
			step--;
			updateStepUi();
		}
		return super.onKeyDown(keyCode, event);
	}
}
