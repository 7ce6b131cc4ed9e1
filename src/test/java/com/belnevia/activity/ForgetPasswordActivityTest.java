package com.belnevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.belnevia.AppHost;
import com.belnevia.stub.WalletServer;

/** Job 4: resetting the login password with an SMS code, then logging in with the new one. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

	private WalletServer server;

	@Before
	public void server() {
		server = AppHost.server();
	}

	@Test
	public void resetPasswordThenLogInWithNewOne() {
		Activity login = AppHost.start(LoginActivity.class, new Intent());
		AppHost.click(login, R.id.login_forgetpassword);
		Activity reset = AppHost.follow(login);
		AppHost.type(reset, R.id.forgetpassword_mobileverify_mobileinput, "13711111111");
		AppHost.click(reset, R.id.forgetpassword_mobileverify_nextbt);
		AppHost.await(() -> "该手机号尚未注册".equals(AppHost.alertMessage()));

		AppHost.type(reset, R.id.forgetpassword_mobileverify_mobileinput, AppHost.MOBILE);
		AppHost.click(reset, R.id.forgetpassword_mobileverify_nextbt);
		AppHost.await(() -> reset.findViewById(R.id.forgetpassword_setpasswordview).isShown());
		AppHost.type(reset, R.id.forgetpassword_setpassword__mobileinput, "newpass1");
		AppHost.type(reset, R.id.forgetpassword_setpassword__mobileinputsecond, "newpass1");
		AppHost.type(reset, R.id.forgetpassword_setpassword_smgcode, server.lastSmsCode(AppHost.MOBILE));
		assertTrue(reset.findViewById(R.id.forgetpassword_setpassword_submit).isEnabled());
		AppHost.click(reset, R.id.forgetpassword_setpassword_submit);
		AppHost.await(() -> reset.findViewById(R.id.forgetpassword_setpasswordsuccess).isShown());
		assertEquals(View.GONE, reset.findViewById(R.id.forgetpassword_setpasswordview).getVisibility());
		AppHost.click(reset, R.id.forgetpassword_reloginbt);
		assertTrue(reset.isFinishing());

		AppHost.type(login, R.id.login_useridEdittext, AppHost.MOBILE);
		AppHost.type(login, R.id.login_passwordEdittext, AppHost.PASSWORD);
		AppHost.click(login, R.id.login_loginbt);
		AppHost.await(() -> "登录密码错误".equals(AppHost.alertMessage()));
		assertTrue(AppHost.login(AppHost.MOBILE, "newpass1") instanceof MainActivity);
	}
}
