/*
 * Runs a three-step password reset: step 0 takes a mobile number, step 1 takes a new password, its
 * confirmation and an SMS code, and step 2 shows success with a re-login button. The Next and
 * resend buttons call requestSmsCode, and submit calls validateAndSubmit then
 * requestPasswordReset; both post requests whose replies come back through onResponse, where the
 * flag (4 or 5) picks the handler. The step field is the shared state: the handlers raise it, the
 * back arrow and back key lower it, and updateStepView redraws the panels from it. A background
 * CountdownTask drives the resend button's 60-second lockout through countdownHandler.
 */
package com.belnevia.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import com.belnevia.util.ActivityManager;
import com.belnevia.net.http.config.ApiConfig;

/**
 * 忘记密码界面
 */
public class ForgetPasswordActivity extends PayBaseActivity implements View.OnClickListener {

	// 输入手机号码的框
	private EditText mobileInput;
	// 下一步按钮
	TextView nextButton;
	EditText newPasswordInput;
	private EditText confirmPasswordInput;
	private EditText smsCodeInput;
	private TextView submitButton;
	/** 布尔值，判断6-16位密码是否输入正确 */
	boolean lengthOk;
	/** 布尔值，判断两次密码是否一致 */
	boolean matchOk;
	/** 布尔值，判断验证码是否输入正确 */
	boolean codeOk;
	/** 倒计时任务 */
	private CountdownTask countdownTask;
	/** 倒计时按钮 */
	TextView sendCodeButton;
	/** 返回按钮 */
	private ImageView backButton;
	/** 手机号码 */
	private String mobileNumber;
	/** 重置密码成功后的重新登录按钮 */
	private TextView reloginButton;
	/** 记录发起短信验证码请求的按钮id */
	private int pendingAction;
	/** 记录当前步骤的变量 */
	private int step;
	// 各个步骤的按钮和提示信息
	private View verifyView;
	/**
	 * Exactly one of these three panels is visible at a time, chosen by updateStepView from step.
	 */
	private View setPasswordView;
	private View successView;
	private TextView stepLine1;
	private TextView stepLine2;
	private TextView stepLine3;

	// 处理消息
	@SuppressLint("HandlerLeak")
	Handler countdownHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 0x2222 is the finish signal and cannot collide with the countdown values 0 to 59,
			// which land in the else branch and show msg.obj as the seconds left.
			if (msg.what == 0x2222) {
				// 给倒计时按钮从新设置回来
				sendCodeButton.setText("重新发送");
				sendCodeButton.setBackgroundColor(getResources().getColor(R.color.bt_color));
				sendCodeButton.setEnabled(true);
				sendCodeButton.setClickable(true);
			} else {
				// For example msg.obj = 59 gives "59秒后重新发送", with the button disabled so no second
				// request can start.
				sendCodeButton.setText(msg.obj + "秒后重新发送");
				sendCodeButton.setBackgroundColor(getResources().getColor(R.color.limitsreleaseboundcoldcolor));
				sendCodeButton.setEnabled(false);
				sendCodeButton.setClickable(false);
			}
		};
	};

	/** 显示倒计时 */
	class CountdownTask extends AsyncTask<Void, Object, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Sends 60 ticks, 59 down to 0, one per second; the handler runs on the main thread,
			// so this background loop never touches views directly.
			for (int i = 59; i >= 0; i--) {
				Message m = new Message();
				m.what = i;
				m.obj = i;
				countdownHandler.sendMessage(m);
				// cancel(true) interrupts this sleep, and the early return skips the finish
				// message below, so the button text is not restored.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// 倒计时取消
					return null;
				}
			}

			// Sent only after the full loop, to turn the button back into "重新发送".
			Message m = new Message();
			m.what = 0x2222;
			countdownHandler.sendMessage(m);
			return null;
		}
	}

	// 处理短信验证获取消息
	void postMessage(int index, String showmsg) {
		// Any index other than 0x2222 is shown by countdownHandler as "<showmsg>秒后重新发送" with the
		// button disabled.
		Message m = new Message();
		m.what = index;
		m.obj = showmsg;
		countdownHandler.sendMessage(m);
	}

	/** 申请短信验证码 */
	@SuppressLint("DefaultLocale") private void requestSmsCode(int id) {
		// Remembered so handleSmsResult can tell a first send from a resend when the reply
		// arrives.
		pendingAction = id;
		// A send from Next does not start the countdown; that waits for a successful reply. A
		// resend goes ahead only while sendCodeButton is clickable, meaning no countdown is
		// running, and starts the countdown at once.
		if (R.id.forgetpassword_mobileverify_nextbt == id) {
			String[][] array = new String[4][2];

			array[0][0] = "merId";
			array[0][1] = ApiConfig.merId;

			array[1][0] = "usrMp";
			array[1][1] = mobileNumber;

			array[2][0] = "operType";
			array[2][1] = "01";

			array[3][0] = "chkValue";
			// The check value is the uppercased MD5 of merId, mobile, "01" and signKey joined in
			// that order, so changing any field or the order changes the signature.
			array[3][1] = md5(array[0][1] + array[1][1] + array[2][1] + ApiConfig.signKey).toUpperCase();

			String REQ = toJsonString(array);

			showProgress("正在发送短信验证码，请稍候", false);
			// Flag 4 sends the reply to handleSmsResult.
			postRequest("checkStatAndCode", ApiConfig.serverUrl, REQ, "post", null, 4, 20000);
		} else if (sendCodeButton.isClickable()) {
			String[][] array = new String[4][2];

			array[0][0] = "merId";
			array[0][1] = ApiConfig.merId;

			array[1][0] = "usrMp";
			array[1][1] = mobileNumber;

			array[2][0] = "operType";
			array[2][1] = "01";

			array[3][0] = "chkValue";
			array[3][1] = md5(array[0][1] + array[1][1] + array[2][1] + ApiConfig.signKey).toUpperCase();

			String REQ = toJsonString(array);

			showProgress("正在发送短信验证码，请稍候", false);
			postRequest("checkStatAndCode", ApiConfig.serverUrl, REQ, "post", null, 4, 20000);

			countdownTask = new CountdownTask();
			countdownTask.execute();
		}
	}

	/** 初始化控件和注册监听器 */
	private void initViews() {
		// 各个步骤的按钮和提示信息
		verifyView = findViewById(R.id.forgetpassword_mobileverifyview);
		setPasswordView = findViewById(R.id.forgetpassword_setpasswordview);
		successView = findViewById(R.id.forgetpassword_setpasswordsuccess);
		// 步骤栏的提示和返回栏的初始化
		stepLine1 = (TextView) findViewById(R.id.forgetpassword_line01);
		stepLine2 = (TextView) findViewById(R.id.forgetpassword_line02);
		stepLine3 = (TextView) findViewById(R.id.forgetpassword_line03);
		backButton = (ImageView) findViewById(R.id.forgetpassword_navback);
		backButton.setOnClickListener(this);
		// 获取验证码的按钮
		mobileInput = (EditText) findViewById(R.id.forgetpassword_mobileverify_mobileinput);
		nextButton = (TextView) findViewById(R.id.forgetpassword_mobileverify_nextbt);
		nextButton.setOnClickListener(this);
		nextButton.setEnabled(false);

		mobileInput.addTextChangedListener(new PhoneNumberWatcher(this));

		// 输入密码框的初始化和监听器
		newPasswordInput = (EditText) findViewById(R.id.forgetpassword_setpassword__mobileinput);
		confirmPasswordInput = (EditText) findViewById(R.id.forgetpassword_setpassword__mobileinputsecond);
		smsCodeInput = (EditText) findViewById(R.id.forgetpassword_setpassword_smgcode);
		submitButton = (TextView) findViewById(R.id.forgetpassword_setpassword_submit);
		sendCodeButton = (TextView) findViewById(R.id.forgetpassword_setpassword_sendcode);

		smsCodeInput.addTextChangedListener(new SmsCodeTextWatcher(this));

		confirmPasswordInput.addTextChangedListener(new ConfirmPasswordTextWatcher(this));

		newPasswordInput.addTextChangedListener(new NewPasswordTextWatcher(this));

		submitButton.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
		// Submit stays disabled until updateSubmitButton sees all three checks pass.
		submitButton.setEnabled(false);

		reloginButton = (TextView) findViewById(R.id.forgetpassword_reloginbt);
		reloginButton.setOnClickListener(this);
	}

	/** 检查按钮是否可用 */
	final void updateSubmitButton() {
		// All three flags must be true to enable submit; any one false greys it out again.
		if (lengthOk && matchOk && codeOk) {
			submitButton.setBackgroundColor(getResources().getColor(R.color.bt_color));
			submitButton.setEnabled(true);
		} else {
			submitButton.setEnabled(false);
			submitButton.setBackgroundColor(getResources().getColor(R.color.bt_color_enable));
		}
	}

	/** 根据步骤状态切换提示信息和操作按钮 */
	private void updateStepView() {
		if (step == 0) {
			stepLine1.setBackgroundColor(getResources().getColor(R.color.bt_color));
			stepLine2.setBackgroundColor(getResources().getColor(R.color.linedefault));
			stepLine3.setBackgroundColor(getResources().getColor(R.color.linedefault));
			verifyView.setVisibility(View.VISIBLE);
			setPasswordView.setVisibility(View.GONE);
			successView.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);

			// Step 0 is reached only by going back from step 1, and step 1 is reached only after
			// handleSmsResult has created countdownTask, so the field is set here; cancelling
			// stops the lockout.
			countdownTask.cancel(true);

		} else if (step == 1) {
			stepLine2.setBackgroundColor(getResources().getColor(R.color.bt_color));
			stepLine1.setBackgroundColor(getResources().getColor(R.color.linedefault));
			stepLine3.setBackgroundColor(getResources().getColor(R.color.linedefault));
			setPasswordView.setVisibility(View.VISIBLE);
			verifyView.setVisibility(View.GONE);
			successView.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);
		} else if (step == 2) {
			stepLine3.setBackgroundColor(getResources().getColor(R.color.bt_color));
			stepLine1.setBackgroundColor(getResources().getColor(R.color.linedefault));
			stepLine2.setBackgroundColor(getResources().getColor(R.color.linedefault));
			successView.setVisibility(View.VISIBLE);
			verifyView.setVisibility(View.GONE);
			setPasswordView.setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);
		} else {
			// Any other step value, such as -1 from going back at step 0, closes the screen.
			finish();
		}
	}

	/** 重置密码时验证输入信息 */
	private void validateAndSubmit() {
		// 验证输入是否正确
		if (newPasswordInput.getText().toString().trim().length() < 6) {
			showToast(activity, "密码至少为6位", 2000);
			return;
		} else if (!newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
			showToast(activity, "密码不一致", 2000);
			return;
		} else if (smsCodeInput.getText().length() != 6) {
			showToast(activity, "验证码错误", 2000);
			return;
		}
		requestPasswordReset();
	}

	/** 申请重置密码 */
	private void requestPasswordReset() {
		String[][] array = new String[5][2];

		array[0][0] = "merId";
		array[0][1] = ApiConfig.merId;

		array[1][0] = "usrMp";
		array[1][1] = mobileNumber;

		array[2][0] = "loginPwd";
		// The password is sent as the uppercased MD5 of the trimmed text plus signKey, and
		// chkValue then signs merId, mobile, that hash and the code, in that order.
		array[2][1] = md5(newPasswordInput.getText().toString().trim() + ApiConfig.signKey).toUpperCase();

		array[3][0] = "authCode";
		array[3][1] = smsCodeInput.getText().toString();

		array[4][0] = "chkValue";
		array[4][1] = md5(array[0][1] + array[1][1] + array[2][1] + array[3][1] + ApiConfig.signKey).toUpperCase();

		String REQ = toJsonString(array);

		showProgress("正在申请重置密码，请稍候", false);
		// Flag 5 sends the reply to handleResetResult.
		postRequest("forgetLoginPwd", ApiConfig.serverUrl, REQ, "post", null, 5, 20000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The task exists only after a successful first send or a resend, so it can still be null
		// here.
		if (countdownTask != null) {
			countdownTask.cancel(true);
		}
	}

	/** 获取验证码或点击重新发送时的相应处理 */
	private void handleSmsResult() {
		// A reply without both keys is treated as a network or system error.
		if (paramMap.containsKey("transStat") && paramMap.containsKey("respMsg")) {
			if ("S".equals(paramMap.get("transStat"))) {
				// Only a first send moves to step 1 and starts the countdown, because a resend
				// already started its own countdown in requestSmsCode.
				if (R.id.forgetpassword_mobileverify_nextbt == pendingAction) {
					step++;
					updateStepView();
					countdownTask = new CountdownTask();
					countdownTask.execute();
				}

				showToast(activity, "短信验证码发送成功，请注意查收", 2000);
			} else {
				showConfirmDialog(activity, (String) paramMap.get("respMsg"), "提示", 0, "确定");
			}
		} else {
			showConfirmDialog(activity, "网络或系统错误", "提示", 0, "确定");
		}
	}

	/** 申请重置密码返回后的相应处理 */
	private void handleResetResult() {
		if (paramMap.containsKey("transStat") && paramMap.containsKey("respMsg")) {
			if ("S".equals(paramMap.get("transStat"))) {
				step++;
				updateStepView();
				backButton.setVisibility(View.GONE);
			} else {
				showConfirmDialog(activity, (String) paramMap.get("respMsg"), "提示", 0, "确定");
			}
		} else {
			showConfirmDialog(activity, "网络或系统错误", "提示", 0, "确定");
		}
	}

	@Override
	public void onResponse(HashMap paramMap, int requestFlag) {
		super.onResponse(paramMap, requestFlag);
		// Kept in a field because handleSmsResult and handleResetResult read the reply from it.
		this.paramMap = paramMap;
		dismissProgress();

		switch (requestFlag) {
		case 4:
			// 短信验证码
			handleSmsResult();
			break;
		case 5:
			// 重置密码
			handleResetResult();
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forgetpassword_navback:
			// At step 0 this gives -1, and updateStepView then finishes the activity.
			step--;
			updateStepView();
			break;
		case R.id.forgetpassword_mobileverify_nextbt:
			mobileNumber = mobileInput.getText().toString();
			requestSmsCode(R.id.forgetpassword_mobileverify_nextbt);
			break;
		case R.id.forgetpassword_reloginbt:
			finish();
			break;
		case R.id.forgetpassword_setpassword_sendcode:
			requestSmsCode(R.id.forgetpassword_setpassword_sendcode);
			break;
		case R.id.forgetpassword_setpassword_submit:
			validateAndSubmit();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_forgetpassword);
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// At the success step the back key is swallowed, so only the re-login button leaves.
			if (step == 2) {
				return true;
			} else {
				// When the decrement goes below 0, the key falls through to the superclass
				// handler.
				step--;
				if (step >= 0) {
					updateStepView();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
