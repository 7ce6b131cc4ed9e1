/*
 * Drives a four-step wizard that adds a bank card: check the trade password, collect and check the
 * card details, confirm an SMS code, then show success. Which step is active is never stored in a
 * field; it is read from which of the four step layouts is visible, and each step's success
 * response hides one layout and shows the next. Each server call is a signed JSON post whose
 * request code (9, 20, 21, or 19 for the card lookup) routes its reply to a branch of onResponse.
 * Values from the step-2 reply (acctDate, sysSeqId, gateId, smsSeq) and the cardId and bankPhone
 * read in step 2 are kept in fields and sent again in the step-3 bind request, so step 3 only
 * works after step 2 has succeeded.
 */
package com.belnevia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnevia.session.UserSession;
import com.belnevia.util.ActivityManager;
import com.belnevia.util.IdCardUtil;
import com.belnevia.view.CardNumFormatWatcher;
import com.belnevia.view.PasswordInputView;
import com.belnevia.net.http.config.ApiConfig;

import java.util.HashMap;

/**
 * Handles its own clicks and focus changes; network replies arrive through onResponse and dialog
 * choices through onDeselected, both inherited hooks of PayBaseActivity.
 */
public class AddBankCardActivity extends PayBaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    private ImageView backImage;
    private ImageView step1Image;
    private ImageView step2Image;
    private ImageView step3Image;
    private ImageView step4Image;
    private PasswordInputView passwordInput;
    private LinearLayout step1Layout;
    private LinearLayout step2Layout;
    private LinearLayout step3Layout;
    private LinearLayout step4Layout;
    // step2
    private EditText cardHolderEdit;
    private EditText cardHolderIdEdit;
    private EditText cardNumEdit;
    private EditText cardTypeEdit;
    private EditText telEdit;
    private ImageView cardHolderImage;
    private ImageView cardHolderIdImage;
    private ImageView cardNumImage;
    private ImageView cardTypeImage;
    private ImageView telImage;
    private ImageView agreeCheckImage;
    private TextView protocolText;
    private TextView messageText;
    EditText verificationCodeEdit;
    TextView sendCodeText;
    // step4
    private ImageView successImage;
    private TextView successText;
    private TextView successText1;
    private TextView successText2;
    /**
     * Holds the raw six-character password only as long as it takes to build the checkTransPwd
     * request; the request itself carries a hash of it.
     */
    private String transPwd;
    Button submitButton;
    String cardHolderName;
    String cardHolderId;
    String cardId;
    String bankPhone;
    String authCode;
    /**
     * These four start empty, are overwritten by a successful checkCardIsBind reply, and are
     * echoed unchanged in the bindCard request.
     */
    String acctDate = "";
    String sysSeqId = "";
    String smsSeq = "";
    String gateId = "";
    /**
     * Read when the agreement box is ticked again: the submit button is re-enabled only if both
     * flags are true at that moment.
     */
    boolean cardNumValid = false;
    boolean phoneValid = false;
    /**
     * Starts true, so the agreement counts as accepted until the user unticks the box.
     */
    boolean protocolAgreed = true;
    Handler messageHandler = new MessageHandler(this);
    /**
     * Replaced by a new task on every successful checkCardIsBind reply, including replies to a
     * resend.
     */
    private CountDownTask countDownTask;
    /**
     * Static, so it outlives this instance; onCreate reads it once to skip step 1 and then clears
     * it.
     */
    public static boolean resumeFromProtocol = false;

    /**
     * Wraps a request code and a string in a Message and queues it on messageHandler.
     */
    void postMessage(int what, String str) {
	Message msg = new Message();
	msg.what = what;
	msg.obj = str;
	messageHandler.sendMessage(msg);
    }

    /** 提交按钮可点击时为 bt_color，否则为 bt_color_enable */
    void setSubmitEnabled(boolean enabled) {
	submitButton.setClickable(enabled);
	submitButton.setBackgroundColor(getResources().getColor(enabled ? R.color.bt_color : R.color.bt_color_enable));
    }

    /**
     * Looks up the bank for the typed card number (request code 19); the reply only fills the
     * card-type field or shows a dialog and never changes the step.
     */
    private void queryCardBin(String usrMp) {
	showProgress("处理中，请稍候", false);
	String[][] parse = new String[4][2];
	parse[0][0] = "merId";
	parse[0][1] = ApiConfig.merId;
	parse[1][0] = "usrMp";
	parse[1][1] = usrMp;
	parse[2][0] = "cardId";
	// Spaces are removed so only the digits are sent, e.g. "6222 0212 3456" becomes
	// "622202123456".
	parse[2][1] = cardNumEdit.getText().toString().trim().replace(" ", "");
	parse[3][0] = "chkValue";
	// The signature is the MD5 of the other field values concatenated in order with signKey, then
	// uppercased; the server side is expected to rebuild the same string.
	parse[3][1] = md5(parse[0][1] + parse[1][1] + parse[2][1] + ApiConfig.signKey).toUpperCase();
	String str = toJsonString(parse);
	ActivityManager.getInstance().log("req:" + str);
	postRequest("queryCardBin", ApiConfig.serverUrl, str, "post", null, 19, 20000);
    }

    /**
     * Both card-number watchers are attached to the same field, so each edit passes through both
     * of them.
     */
    private void bindListeners() {
	backImage.setOnClickListener(this);
	cardNumEdit.setOnFocusChangeListener(this);
	sendCodeText.setOnClickListener(this);
	cardNumEdit.addTextChangedListener(new CardNumTextWatcher(this));
	cardNumEdit.addTextChangedListener(new CardNumFormatWatcher(cardNumEdit));
	telEdit.addTextChangedListener(new TelTextWatcher(this));
	verificationCodeEdit.addTextChangedListener(new VerificationCodeWatcher(this));
	passwordInput.addTextChangedListener(new PasswordTextWatcher(this));
    }

    /**
     * The button starts unclickable; the step transitions and the agreement toggle switch it on
     * and off through setSubmitEnabled.
     */
    private void initViews() {
	backImage = (ImageView) findViewById(R.id.addBankCardImageViewBack);
	step1Image = (ImageView) findViewById(R.id.addBankCardImageViewStep1);
	step2Image = (ImageView) findViewById(R.id.addBankCardImageViewStep2);
	step3Image = (ImageView) findViewById(R.id.addBankCardImageViewStep3);
	step4Image = (ImageView) findViewById(R.id.addBankCardImageViewStep4);
	passwordInput = (PasswordInputView) findViewById(R.id.addBankCardPassWordInputView);
	step1Layout = (LinearLayout) findViewById(R.id.addBankCardLinearLayoutStep1);
	step2Layout = (LinearLayout) findViewById(R.id.addBankCardLinearLayoutStep2);
	step3Layout = (LinearLayout) findViewById(R.id.addBankCardLinearLayoutStep3);
	step4Layout = (LinearLayout) findViewById(R.id.addBankCardLinearLayoutStep4);
	cardHolderEdit = (EditText) findViewById(R.id.addBankCardEditTextCardHolder);
	cardHolderImage = (ImageView) findViewById(R.id.addBankCardImageViewCardHolder);
	cardHolderIdEdit = (EditText) findViewById(R.id.addBankCardEditTextCardHolderId);
	cardHolderIdImage = (ImageView) findViewById(R.id.addBankCardImageViewCardHolderId);
	cardNumEdit = (EditText) findViewById(R.id.addBankCardEditTextCardNum);
	cardNumImage = (ImageView) findViewById(R.id.addBankCardImageViewCardNum);
	cardTypeEdit = (EditText) findViewById(R.id.addBankCardEditTextCarType);
	cardTypeImage = (ImageView) findViewById(R.id.addBankCardImageViewCardType);
	telEdit = (EditText) findViewById(R.id.addBankCardEditTextTel);
	telImage = (ImageView) findViewById(R.id.addBankCardImageViewTel);
	agreeCheckImage = (ImageView) findViewById(R.id.addBankCardImageViewCheck);
	protocolText = (TextView) findViewById(R.id.addBankCardTextViewProtocol);
	messageText = (TextView) findViewById(R.id.addBankCardTextViewMessage);
	verificationCodeEdit = (EditText) findViewById(R.id.addBankCardEditTextVerificationCode);
	sendCodeText = (TextView) findViewById(R.id.addBankCardTextViewSend);
	successImage = (ImageView) findViewById(R.id.addBankCardImageViewSuccess);
	successText = (TextView) findViewById(R.id.addBankCardTextViewSuccess);
	successText1 = (TextView) findViewById(R.id.addBankCardTextViewSuccess1);
	successText2 = (TextView) findViewById(R.id.addBankCardTextViewSuccess2);
	submitButton = (Button) findViewById(R.id.addBankCardButton);
	submitButton.setOnClickListener(this);
	submitButton.setClickable(false);

    }

    /**
     * Step 3: sends the SMS code with the card and the session values saved from the step-2 reply
     * (request code 21).
     */
    private void submitSmsCode() {

	authCode = verificationCodeEdit.getText().toString().trim();

	// A code of any length other than six only shows a toast, and no request is made.
	if (authCode.length() != 6) {
	    showToast(AddBankCardActivity.this, "验证码长度不正确", Toast.LENGTH_SHORT);
	}
	else {

	    showProgress("加载中，请稍候", false);

	    String[][] parse = new String[10][2];
	    parse[0][0] = "merId";
	    parse[0][1] = ApiConfig.merId;

	    parse[1][0] = "usrMp";
	    parse[1][1] = UserSession.getInstance().getMobile();

	    parse[2][0] = "cardId";
	    parse[2][1] = cardId;

	    parse[3][0] = "bankPhone";
	    parse[3][1] = bankPhone;

	    parse[4][0] = "authCode";
	    parse[4][1] = authCode;

	    parse[5][0] = "acctDate";
	    parse[5][1] = acctDate;

	    parse[6][0] = "sysSeqId";
	    parse[6][1] = sysSeqId;

	    parse[7][0] = "gateId";
	    parse[7][1] = gateId;
	    parse[8][0] = "smsSeq";
	    parse[8][1] = smsSeq;

	    parse[9][0] = "chkValue";
	    // Only merId, usrMp, cardId, bankPhone and authCode go into the signature; acctDate,
	    // sysSeqId, gateId and smsSeq are sent but not signed.
	    parse[9][1] = md5(parse[0][1] + parse[1][1] + parse[2][1] + parse[3][1] + parse[4][1] + ApiConfig.signKey).toUpperCase();

	    String str = toJsonString(parse);
	    ActivityManager.getInstance().log("req:" + str);
	    postRequest("bindCard", ApiConfig.serverUrl, str, "post", null, 21, 20000);
	}

    }

    /**
     * Step 1: checks the trade password with the server (request code 9); a wrong length stops
     * here with a toast.
     */
    final void submitTransPwd() {
	transPwd = passwordInput.getText().toString().trim();
	if (transPwd.length() != 6) {
	    showToast(AddBankCardActivity.this, "密码长度不正确", Toast.LENGTH_SHORT);
	}
	else {
	    showProgress("交易密码验证中，请稍候", false);

	    String[][] parse = new String[4][2];
	    parse[0][0] = "merId";
	    parse[0][1] = ApiConfig.merId;
	    parse[1][0] = "usrMp";
	    parse[1][1] = UserSession.getInstance().getMobile();
	    parse[2][0] = "transPwd";
	    // The password is hashed together with signKey, and that hash is then part of the chkValue
	    // string, so it is hashed twice over in total.
	    parse[2][1] = md5(transPwd + ApiConfig.signKey).toUpperCase();
	    parse[3][0] = "chkValue";
	    parse[3][1] = md5(parse[0][1] + parse[1][1] + parse[2][1] + ApiConfig.signKey).toUpperCase();
	    String str = toJsonString(parse);
	    ActivityManager.getInstance().log("req:" + str);
	    postRequest("checkTransPwd", ApiConfig.serverUrl, str, "post", null, 9, 20000);
	}
    }

    /**
     * Step 2, also used by the resend link: reads all four fields first, then validates them in a
     * fixed order, so only the first problem is reported.
     */
    private void submitCardInfo() {
	cardHolderName = cardHolderEdit.getText().toString().trim();
	cardHolderId = cardHolderIdEdit.getText().toString().trim();
	cardId = cardNumEdit.getText().toString().trim().replace(" ", "");
	bankPhone = telEdit.getText().toString().trim();
	// The agreement is checked before any field, so an unticked box hides every other error.
	if(!protocolAgreed){
	    showToast(AddBankCardActivity.this, "请先阅读并同意服务协议", Toast.LENGTH_SHORT);	    
	}
	else if (cardHolderName == null || "".equals(cardHolderName)) {
	    showToast(AddBankCardActivity.this, "请输入姓名", Toast.LENGTH_SHORT);
	}
	else if (cardHolderId == null || "".equals(cardHolderId)) {
	    showToast(AddBankCardActivity.this, "请输入身份证号", Toast.LENGTH_SHORT);
	}
	else {
	    System.out.println("userid:" + cardHolderId);
	    // Uppercased before validation so that a lowercase check letter in the ID number is
	    // accepted.
	    if (!IdCardUtil.isValid(cardHolderId.toUpperCase())) {
		showToast(AddBankCardActivity.this, "身份证号码不正确，请重新输入", Toast.LENGTH_SHORT);
	    }
	    else if (cardId == null || "".equals(cardId)) {
		showToast(AddBankCardActivity.this, "请输入银行卡号", Toast.LENGTH_SHORT);
	    }
	    else if (bankPhone == null || "".equals(bankPhone)) {
		showToast(AddBankCardActivity.this, "请输入银行预留手机号", Toast.LENGTH_SHORT);
	    }
	    else if (bankPhone.length() != 11) {
		showToast(AddBankCardActivity.this, "手机号码长度不正确", Toast.LENGTH_SHORT);
	    }
	    else {
		showProgress("处理中，请稍候", false);

		String[][] parse = new String[5][2];
		parse[0][0] = "merId";
		parse[0][1] = ApiConfig.merId;
		parse[1][0] = "usrMp";
		parse[1][1] = UserSession.getInstance().getMobile();
		parse[2][0] = "cardId";
		// The card number is uppercased here, but the cardId field kept for step 3 is left as
		// typed with spaces removed.
		parse[2][1] = cardId.toUpperCase();
		parse[3][0] = "bankPhone";
		parse[3][1] = bankPhone;

		parse[4][0] = "chkValue";
		parse[4][1] = md5(parse[0][1] + parse[1][1] + parse[2][1] + parse[3][1] + ApiConfig.signKey).toUpperCase();

		String str = toJsonString(parse);
		ActivityManager.getInstance().log("req:" + str);
		postRequest("checkCardIsBind", ApiConfig.serverUrl, str, "post", null, 20, 20000);
	    }

	}
    }

    @Override
    public void onResponse(HashMap map, int requestCode) {
	super.onResponse(map, requestCode);
	dismissProgress();
	// Password accepted: move from step 1 to step 2 and prefill the name and ID from the session
	// when it has them.
	if (map != null && requestCode == 9) {
	    if (!"S".equals(map.get("transStat"))) {
		// Action 1 is passed to the dialog; onDeselected maps that action to the forgot-password
		// screen.
		showChoiceDialog(this, (String) map.get("respMsg"), "提示", 1, "确定", "忘记密码", false);
		return;
	    }
	    step1Layout.setVisibility(View.GONE);

	    // Disabled on every step change, so the new step starts with a button that cannot be
	    // clicked.
	    setSubmitEnabled(false);

	    step2Layout.setVisibility(View.VISIBLE);

	    step1Image.setBackgroundColor(Color.parseColor("#E9E9E9"));

	    step2Image.setBackgroundColor(Color.parseColor("#E34D18"));
	    agreeCheckImage.setOnClickListener(this);
	    protocolText.setOnClickListener(this);
	    

	    SpannableString spanString = new SpannableString("我已阅读并同意《银行卡添加服务协议》");
	    // The colour span starts at index 7, after the seven characters before 《, so only the
	    // bracketed agreement title is coloured.
	    spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#D62400")), 7, "我已阅读并同意《银行卡添加服务协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    protocolText.setText(spanString);
	    if (UserSession.getInstance().getUserName() != null) {
		cardHolderEdit.setText(UserSession.getInstance().getUserName());
	    }
	    // 身份证
	    if (UserSession.getInstance().getCertId() != null) {
		cardHolderIdEdit.setText(UserSession.getInstance().getCertId());
	    }

	}

	// Card details accepted: move to step 3, keep the session values the bind call needs, and
	// start the resend countdown.
	if (map != null && requestCode == 20) {
	    if (!"S".equals(map.get("transStat"))) {
		showConfirmDialog(this, (String) map.get("respMsg"), "提示", 0, "确定");
		return;
	    }
	    // When the server says no further code may be sent, the send link is hidden, but the rest
	    // of the step still runs.
	    if ("N".equals(map.get("isSendAuthCodeAgain"))) {
		sendCodeText.setVisibility(View.INVISIBLE);
	    }

	    setSubmitEnabled(false);
	    step2Layout.setVisibility(View.GONE);
	    step2Image.setBackgroundColor(Color.parseColor("#E9E9E9"));
	    step3Layout.setVisibility(View.VISIBLE);
	    step3Image.setBackgroundColor(Color.parseColor("#E34D18"));

	    acctDate = (String) map.get("acctDate");
	    sysSeqId = (String) map.get("sysSeqId");
	    gateId = (String) map.get("gateId");
	    smsSeq = (String) map.get("smsSeq");
	    countDownTask = new CountDownTask(this);
	    countDownTask.execute();
	}
	// Card bound: flags the session, shows step 4 and hides the back arrow so that only the finish
	// button leaves.
	if (map != null && requestCode == 21) {
	    if (!"S".equals(map.get("transStat"))) {
		showConfirmDialog(this, (String) map.get("respMsg"), "提示", 0, "确定");
		return;
	    }
	    UserSession.getInstance().setBankCardBound(true);
	    step3Layout.setVisibility(View.GONE);
	    step4Layout.setVisibility(View.VISIBLE);
	    step3Image.setBackgroundColor(Color.parseColor("#E9E9E9"));
	    step4Image.setBackgroundColor(Color.parseColor("#E34D18"));
	    submitButton.setText(R.string.string_finish_);
	    successText.setText(R.string.string_add_success);
	    backImage.setVisibility(View.GONE);
	    successText1.setText(R.string.string_check_finish);
	    successText2.setText(R.string.string_do_something);
	}
	// Card lookup reply: on failure a fixed message is shown rather than the server's respMsg.
	if (map != null && requestCode == 19) {
	    if ("S".equals(map.get("transStat"))) {
		cardTypeEdit.setText((String) map.get("bankName"));
	    }
	    else {
		showConfirmDialog(this, "暂不支持该卡号", "提示", 0, "确定");
	    }

	}

    }

    @Override
    public void onDeselected(int action) {
	super.onDeselected(action);
	switch (action) {
	case 1:
	    // 跳转到 忘记密码页面 重置密码
	    Intent intent = new Intent(this, forgetTradePassWordActivity.class);
	    startActivity(intent);
	    break;
	default:
	    break;
	}
    }

    /**
     * The back arrow finishes at once from steps 1 to 3; on step 4 it is hidden.
     */
    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.addBankCardImageViewBack:
	    this.finish();
	    break;
	case R.id.addBankCardImageViewCheck: 
	    if(protocolAgreed){
		protocolAgreed = false;
		agreeCheckImage.setBackgroundResource(R.drawable.no);
		setSubmitEnabled(false);
	    }
	    else{
	    // Ticking the box again re-enables submit only when both input flags are true; otherwise
	    // the button stays disabled until something else turns it on.
	    if(cardNumValid && phoneValid){
		setSubmitEnabled(true);
	    }
	    agreeCheckImage.setBackgroundResource(R.drawable.yes);
	    protocolAgreed = true;}
	    
	    break;
	case R.id.addBankCardTextViewProtocol:
	    Intent intent = new Intent();
	    intent.putExtra("url", ApiConfig.protocolUrl);
	    intent.setClass(this, WebviewActivity.class);
	    startActivity(intent);
	    break;
	// Resending the code runs the whole step-2 submit again, so the fields are validated again and
	// a new checkCardIsBind request is sent.
	case R.id.addBankCardTextViewSend:
	    submitCardInfo();
	    break;
	// One button serves all four steps; the visible layout, checked in step order, decides the
	// action.
	case R.id.addBankCardButton: // submit
	    if (step1Layout.getVisibility() == View.VISIBLE) {
		submitTransPwd();
	    }
	    else if (step2Layout.getVisibility() == View.VISIBLE) {
		submitCardInfo();
	    }
	    else if (step3Layout.getVisibility() == View.VISIBLE) {
		submitSmsCode();
	    }
	    else if (step4Layout.getVisibility() == View.VISIBLE) {
		// Result code 13 is set only on this path, after a successful bind.
		setResult(13);
		finish();
	    }

	    break;
	default:

	    break;
	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_add_bank_card);
	initViews();
	bindListeners();
	// Enters step 2 directly and repeats the step-2 setup done in onResponse for code 9, then
	// clears the flag so that the next launch starts at step 1.
	if (resumeFromProtocol) {
	    step1Layout.setVisibility(View.GONE);
	    // Only the disabled colour is applied here; the button is already unclickable from
	    // initViews.
	    submitButton.setBackgroundColor(getResources().getColor(R.color.bt_color_enable));

	    submitButton.setOnClickListener(this);
	    step2Layout.setVisibility(View.VISIBLE);

	    step1Image.setBackgroundColor(Color.parseColor("#E9E9E9"));

	    step2Image.setBackgroundColor(Color.parseColor("#E34D18"));
	    agreeCheckImage.setOnClickListener(this);
	    protocolText.setOnClickListener(this);
	    
	    SpannableString spanString = new SpannableString("我已阅读并同意《银行卡添加服务协议》");
	    spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#D62400")), 7, "我已阅读并同意《银行卡添加服务协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    protocolText.setText(spanString);
	    if (UserSession.getInstance().getUserName() != null) {
		cardHolderEdit.setText(UserSession.getInstance().getUserName());
	    }

	    if (UserSession.getInstance().getCertId() != null) {
		cardHolderIdEdit.setText(UserSession.getInstance().getCertId());
	    }
	    resumeFromProtocol = false;

	}
	else {
	    // Normal start at step 1: focus goes to the password view.
	    passwordInput.setFocusable(true);
	    passwordInput.setFocusableInTouchMode(true);
	    passwordInput.requestFocus();
	}
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
	switch (v.getId()) {
	case R.id.addBankCardEditTextCardNum:
	    if (!hasFocus) {

		queryCardBin(UserSession.getInstance().getMobile());

	    }
	    break;

	default:
	    break;
	}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    // Returning false without calling super skips the default back handling, so on step 4 the
	    // user leaves only through the finish button and its result code.
	    if (step4Layout.getVisibility() == View.VISIBLE) {
		// 禁用返回事件
		return false;
	    }

	}
	return super.onKeyDown(keyCode, e);
    }
}
