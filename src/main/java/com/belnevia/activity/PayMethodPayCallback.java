/*
 * Payment-password callback for a changed payment method, adding nothing to BankCardPayCallback.
 */
package com.belnevia.activity;

/**
 * 商品订单更换后支付方式的支付密码监听器，与默认支付方式的相同
 */
class PayMethodPayCallback extends BankCardPayCallback {

	PayMethodPayCallback(CommoditySubmitActivity activity) {
		super(activity);
	}
}
