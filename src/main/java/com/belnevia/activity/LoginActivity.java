/*
 * Login screen that prefills the last successful mobile number from saved preferences. The two
 * validity flags gate the login button through updateLoginButton. attemptLogin checks the lengths,
 * then sends a signed "usrLogin" request with flag 3. A successful reply saves the number, clears
 * the password, fills the UserSession singleton and opens MainActivity; any other reply shows the
 * server's message. An optional "updateInfo" extra shows an upgrade dialog whose choice opens the
 * update link.
 */
package com.belnevia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import com.belnevia.session.UserSession;
import com.belnevia.util.ActivityManager;
import com.belnevia.util.EventLogger;
import com.belnevia.net.http.config.ApiConfig;

/**
 * 登陆界面
 * 
 */
public class LoginActivity extends PayBaseActivity implements View.OnClickListener {
	/// 记录用户登陆后的数据的对象
	public UserSession userInfo;

	/// 输入用户名称
	private EditText userIdInput;
	/// 输入密码
	private EditText passwordInput;
	/// 忘记密码模块
	private TextView forgetPasswordLink;
	/// 注册模块
	private TextView registerLink;
	/// 登陆按钮
	private TextView loginButton;
	/// 判断用户名是否合法
	boolean userIdValid;

	/**
	 * Paired with userIdValid; both must be true before updateLoginButton enables login.
	 */
	boolean passwordValid;
	/// 界面跳转模块
	private Intent navIntent;

	/// 保存上次登陆成功后的手机号码
	private EventLogger prefs;

	private String updateUrl;

	/// 初始化按钮，并注册监听器
	private void initViews() {
			 
			prefs = new EventLogger(activity, "login_user_id");

			userIdInput = (EditText) findViewById(R.id.login_useridEdittext);// 用户名输入框
			passwordInput = (EditText) findViewById(R.id.login_passwordEdittext);// 密码输入框
			forgetPasswordLink = (TextView) findViewById(R.id.login_forgetpassword);// 忘记密码
			registerLink = (TextView) findViewById(R.id.login_registerbt);// 注册
			loginButton = (TextView) findViewById(R.id.login_loginbt);// 登录

			userIdInput.addTextChangedListener(new UserIdTextWatcher(this));

			passwordInput.addTextChangedListener(new LoginPasswordTextWatcher(this));

			forgetPasswordLink.setOnClickListener(this);// 忘记密码
			registerLink.setOnClickListener(this);// 注册
			loginButton.setOnClickListener(this);// 登录

			// An empty string is used when nothing has been saved yet, so the field starts blank.
			userIdInput.setText(prefs.getString("meihao_loginId", ""));// 显示上次保存的输入框中的最后一次登陆成功的手机号码
	}
 
	/// 核查输入框是否正确，用于判断登陆按钮是否可用
	final void updateLoginButton() {
		if (passwordValid && userIdValid) {
			loginButton.setBackgroundColor(getResources().getColor(R.color.bt_color));
			loginButton.setEnabled(true);
		} else {
			loginButton.setBackgroundColor(getResources().getColor(R.color.bt_color_enable));
			loginButton.setEnabled(false);
		}
	}

	/**
	 * 验证登陆的信息及参数
	 * 
	 */
	private void attemptLogin() {
		String userName = userIdInput.getText().toString();// 用户名
		String password = passwordInput.getText().toString().trim();// 密码

		// Only the length is checked, so an 11-character value is accepted whatever its
		// characters.
		if (userName.length() != 11) {
			showToast(this, "无效的手机号码", 0);
			return;

		} else if (password.length() > 16 || password.length() < 6) {
			showToast(this, "密码长度必须在6到16位", 0);
			return;
		}
		String[][] array = new String[4][2];

		array[0][0] = "merId";
		array[0][1] = ApiConfig.merId;

		array[1][0] = "usrMp";
		array[1][1] = userName;

		array[2][0] = "loginPwd";
		// The password travels as the uppercased MD5 of the password and signKey, and chkValue
		// signs merId, mobile and that hash in order.
		array[2][1] = md5(password + ApiConfig.signKey).toUpperCase();

		array[3][0] = "chkValue";
		array[3][1] = md5(array[0][1] + array[1][1] + array[2][1] + ApiConfig.signKey).toUpperCase();

		String REQ = toJsonString(array);

		showProgress("正在登录，请稍候", false);
		// Flag 3 identifies this request's reply in onResponse.
		postRequest("usrLogin", ApiConfig.serverUrl, REQ, "post", null, 3, 20000);
	}

	private void checkUpdate() {
		if ((getIntent().getSerializableExtra("updateInfo")) != null) {
			HashMap updateInfo = (HashMap) (getIntent().getSerializableExtra("updateInfo"));
			showChoiceDialog(this, (String) updateInfo.get("description"), "版本更新", 10, "升级", "取消", false);

			// Stored for onSelected, which builds the browser intent from it when dialog 10 is
			// confirmed.
			updateUrl = (String) updateInfo.get("updateUrl");
		}
	}

	@Override
	public void onSelected(int dialogId) {
		super.onSelected(dialogId);
		// 10 matches the id given to the update dialog in checkUpdate; other dialogs are left to
		// the superclass.
		if (dialogId == 10) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);

			intent.setData(Uri.parse(updateUrl));
			startActivity(intent);
		}
	}

	@Override
	public void onResponse(HashMap paramMap, int requestFlag) {

		super.onResponse(paramMap, requestFlag);
		dismissProgress();
		// Any transStat other than "S", including a missing one, takes the error branch and shows
		// respMsg.
		if ("S".equals(paramMap.get("transStat"))) {
			// 登陆成功后保存手机号码
			prefs.putString("meihao_loginId", userIdInput.getText().toString());
			passwordInput.setText("");
			userInfo = UserSession.getInstance();
			userInfo.setCertId((String) paramMap.get("certId"));
			userInfo.setCustId((String) paramMap.get("custId"));
			userInfo.setUserName((String) paramMap.get("usrName"));
			userInfo.setMobile(userIdInput.getText().toString());
			// Only an exact "Y" sets these flags; any other value or a missing key gives false.
			userInfo.setIdChecked("Y".equals(paramMap.get("haveIdChk")));

			userInfo.setHasTransPwd("Y".equals(paramMap.get("haveTransPwd")));
			// The login screen is not finished, so it stays beneath the main screen.
			startActivity(new Intent(this, MainActivity.class));
		} else {
			showConfirmDialog(this, (String) paramMap.get("respMsg"), "提示", 0, "确定");
		}
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_loginbt://点击登录
                attemptLogin();
                break;
            case R.id.login_forgetpassword://忘记密码
                navIntent = new Intent();
                navIntent.setClass(this, ForgetPasswordActivity.class);
                startActivity(navIntent);
                break;
            case R.id.login_registerbt://点击注册
                navIntent = new Intent();
                navIntent.setClass(this, RegisterActivity.class);
                startActivity(navIntent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_login);

        initViews();
        checkUpdate();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Back here exits through ActivityManager, the shared registry each screen adds itself
            // to in onCreate, instead of just closing this screen.
            ActivityManager.getInstance().exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
