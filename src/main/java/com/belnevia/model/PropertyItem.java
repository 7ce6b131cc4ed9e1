/*
 * Mutable bean for one property or parking bill, filled through setters. It holds every value,
 * including the amount, as a string.
 */
package com.belnevia.model;

/**
 * 物业/停车费账单列表中的一条账单
 */
public class PropertyItem {

	/** 账单编号 */
	private String billId;
	/** 账单金额 */
	private String billAmt;
	/** 账单周期 */
	private String billScope;
	/** 账单状态：I、P 待支付，S、O 已支付，C 已关闭 */
	private String billStat;
	/** 费用类型 */
	private String feeType;
	/** 费用名称 */
	private String feeTypeDesc;
	/** 业主姓名 */
	private String ownerName;
	/** 房屋地址 */
	private String houseAddr;
	/** 小区名称 */
	private String comName;
	/** 小区地址 */
	private String comAddr;
	/** 物业公司 */
	private String merName;
	/** 物业公司地址 */
	private String merAddr;

	public String getBillId() {
		return billId;
	}

	public void setBillId(String billId) {
		this.billId = billId;
	}

	public String getBillAmt() {
		return billAmt;
	}

	/**
	 * The amount stays a string, so any arithmetic or comparison must parse it first.
	 */
	public void setBillAmt(String billAmt) {
		this.billAmt = billAmt;
	}

	public String getBillScope() {
		return billScope;
	}

	public void setBillScope(String billScope) {
		this.billScope = billScope;
	}

	public String getBillStat() {
		return billStat;
	}

	public void setBillStat(String billStat) {
		this.billStat = billStat;
	}

	public String getFeeType() {
		return feeType;
	}

	public void setFeeType(String feeType) {
		this.feeType = feeType;
	}

	/**
	 * feeType holds the code and feeTypeDesc its display name. They are set separately, so nothing
	 * here keeps the two in step.
	 */
	public String getFeeTypeDesc() {
		return feeTypeDesc;
	}

	public void setFeeTypeDesc(String feeTypeDesc) {
		this.feeTypeDesc = feeTypeDesc;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getHouseAddr() {
		return houseAddr;
	}

	public void setHouseAddr(String houseAddr) {
		this.houseAddr = houseAddr;
	}

	public String getComName() {
		return comName;
	}

	public void setComName(String comName) {
		this.comName = comName;
	}

	public String getComAddr() {
		return comAddr;
	}

	public void setComAddr(String comAddr) {
		this.comAddr = comAddr;
	}

	public String getMerName() {
		return merName;
	}

	public void setMerName(String merName) {
		this.merName = merName;
	}

	public String getMerAddr() {
		return merAddr;
	}

	public void setMerAddr(String merAddr) {
		this.merAddr = merAddr;
	}
}
