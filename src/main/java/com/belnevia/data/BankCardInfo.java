/*
 * Bank code and display text of one bound card, both set once in the constructor and only read
 * afterwards.
 */
package com.belnevia.data;

/**
 * 已绑定的一张银行卡
 */
public class BankCardInfo {

	/** 银行编号 */
	private String bankCode;
	/** 卡信息，如“工商银行(1234)” */
	private String cardInfo;

	public BankCardInfo(String bankCode, String cardInfo) {
		this.bankCode = bankCode;
		this.cardInfo = cardInfo;
	}

	public String getBankCode() {
		return bankCode;
	}

	public String getCardInfo() {
		return cardInfo;
	}
}
