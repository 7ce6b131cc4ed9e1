/*
 * Process-wide holder of the logged-in user's profile and status flags, created by getInstance on
 * first use. clear swaps in a new empty instance instead of resetting fields.
 */
package com.belnevia.session;

/**
 * 当前登录用户的信息
 */
public class UserSession {

	private static UserSession instance;

	/** 手机号 */
	private String mobile;
	/** 客户号 */
	private String custId;
	/** 用户姓名 */
	private String userName;
	/** 证件号 */
	private String certId;
	/** 是否已实名认证 */
	private boolean idChecked;
	/** 是否已设置交易密码 */
	private boolean hasTransPwd;
	/** 是否已绑定银行卡 */
	private boolean bankCardBound;
	/** 是否已查询过账户信息 */
	private boolean accountQueried;

	public static UserSession getInstance() {
		if (instance == null) {
			instance = new UserSession();
		}
		return instance;
	}

	/** 退出登录时清除用户信息 */
	public void clear() {
		// Code still holding the old instance keeps seeing the old values; fetch the session
		// through getInstance after clear to get the empty one.
		instance = new UserSession();
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCertId() {
		return certId;
	}

	public void setCertId(String certId) {
		this.certId = certId;
	}

	public boolean isIdChecked() {
		return idChecked;
	}

	public void setIdChecked(boolean idChecked) {
		this.idChecked = idChecked;
	}

	public boolean isHasTransPwd() {
		return hasTransPwd;
	}

	public void setHasTransPwd(boolean hasTransPwd) {
		this.hasTransPwd = hasTransPwd;
	}

	public void setBankCardBound(boolean bankCardBound) {
		this.bankCardBound = bankCardBound;
	}

	/**
	 * A fresh session starts with this false, so after clear the account counts as not yet
	 * queried.
	 */
	public boolean isAccountQueried() {
		return accountQueried;
	}

	public void setAccountQueried(boolean accountQueried) {
		this.accountQueried = accountQueried;
	}
}
