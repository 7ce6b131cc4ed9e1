/*
 * Mutable bean for one entry of the financing product list, filled field by field through setters.
 * Every field is a display string except progress, which is an int. Nothing here parses, checks or
 * converts the values.
 */
package com.belnevia.model;

/**
 * 理财产品列表中的一个产品
 */
public class FinacingItem {

	/** 产品名称 */
	private String productName;
	/** 产品期数 */
	private String shortName;
	/** 产品序号 */
	private String productSeq;
	/** 产品状态，C 为购买已结束 */
	private String status;
	/** 开售倒计时，冒号分隔 */
	private String time;
	/** 已售比例（百分数） */
	private int progress;
	/** 投资期限 */
	private String timeLimit;
	/** 募集金额（万元） */
	private String profitAmt;
	/** 预期年化收益率 */
	private String usrProfitRate;
	/** 剩余可投 */
	private String surplusDesc;
	/** 累计投资 */
	private String totalPlusAmtDesc;

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getProductSeq() {
		return productSeq;
	}

	public void setProductSeq(String productSeq) {
		this.productSeq = productSeq;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTime() {
		return time;
	}

	/**
	 * Stored unparsed; splitting the countdown on its colons is up to whoever reads it.
	 */
	public void setTime(String time) {
		this.time = time;
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * Stored as given with no clamping, so a value below 0 or above 100 passes through unchanged.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getTimeLimit() {
		return timeLimit;
	}

	public void setTimeLimit(String timeLimit) {
		this.timeLimit = timeLimit;
	}

	public String getProfitAmt() {
		return profitAmt;
	}

	/**
	 * Kept as text, so the amount in ten-thousands of yuan is never rounded or converted here.
	 */
	public void setProfitAmt(String profitAmt) {
		this.profitAmt = profitAmt;
	}

	public String getUsrProfitRate() {
		return usrProfitRate;
	}

	public void setUsrProfitRate(String usrProfitRate) {
		this.usrProfitRate = usrProfitRate;
	}

	public String getSurplusDesc() {
		return surplusDesc;
	}

	public void setSurplusDesc(String surplusDesc) {
		this.surplusDesc = surplusDesc;
	}

	public String getTotalPlusAmtDesc() {
		return totalPlusAmtDesc;
	}

	public void setTotalPlusAmtDesc(String totalPlusAmtDesc) {
		this.totalPlusAmtDesc = totalPlusAmtDesc;
	}
}
