/*
 * Read-only record of one product in the user's holdings. All six values are strings given once to
 * the constructor, in the order name, state, total invested, gain, arrival date and sequence, and
 * are exposed only through getters.
 */
package com.belnevia.model;

/**
 * 我的理财中的一个产品
 */
public class ProductInfo {

	/** 产品名称 */
	private String name;
	/** 产品状态 */
	private String state;
	/** 累计投资 */
	private String totalInvest;
	/** 当前收益 */
	private String gain;
	/** 汇入账户日期 */
	private String arrivalDate;
	/** 产品序号 */
	private String productSeq;

	public ProductInfo(String name, String state, String totalInvest,
			String gain, String arrivalDate, String productSeq) {
		this.name = name;
		this.state = state;
		this.totalInvest = totalInvest;
		this.gain = gain;
		this.arrivalDate = arrivalDate;
		this.productSeq = productSeq;
	}

	public String getName() {
		return name;
	}

	public String getState() {
		return state;
	}

	public String getTotalInvest() {
		return totalInvest;
	}

	public String getGain() {
		return gain;
	}

	public String getArrivalDate() {
		return arrivalDate;
	}

	public String getProductSeq() {
		return productSeq;
	}
}
