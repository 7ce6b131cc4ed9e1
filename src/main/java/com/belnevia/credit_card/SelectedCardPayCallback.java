/*
 * Same six-character pay-password handling as BindCardPayCallback, used for a chosen payment
 * method.
 */
package com.belnevia.credit_card;

/**
 * 信用卡还款选中支付方式的支付密码监听器，与默认支付方式的相同
 */
class SelectedCardPayCallback extends BindCardPayCallback {

	SelectedCardPayCallback(CreditCardDetail activity) {
		super(activity);
	}
}
