/*
 * Read-only account-book transaction record whose ten strings all come through one constructor.
 * Date, status and amount each come twice: as raw values and as display text whose field names end
 * in Desc.
 */
package com.belnevia.model;

/**
 * 账本中的一条交易记录
 */
public class TransactionLog {

	/** 交易描述 */
	private String tradeDesc;
	/** 记账日期（显示用） */
	private String acctDateDesc;
	/** 交易状态（显示用） */
	private String transStatDesc;
	/** 交易金额（显示用） */
	private String transAmtDesc;
	/** 订单号 */
	private String ordId;
	/** 流水号 */
	private String sysSeqId;
	/** 交易类型 */
	private String transType;
	/** 记账日期 */
	private String acctDate;
	/** 交易状态 */
	private String transStat;
	/** 交易金额 */
	private String transAmt;

	/**
	 * Arguments must follow this exact order: the four display strings, then order id, serial
	 * number and type, then the three raw values. Because all are Strings, swapped arguments still
	 * compile.
	 */
	public TransactionLog(String tradeDesc, String acctDateDesc,
			String transStatDesc, String transAmtDesc, String ordId,
			String sysSeqId, String transType, String acctDate,
			String transStat, String transAmt) {
		this.tradeDesc = tradeDesc;
		this.acctDateDesc = acctDateDesc;
		this.transStatDesc = transStatDesc;
		this.transAmtDesc = transAmtDesc;
		this.ordId = ordId;
		this.sysSeqId = sysSeqId;
		this.transType = transType;
		this.acctDate = acctDate;
		this.transStat = transStat;
		this.transAmt = transAmt;
	}

	public String getTradeDesc() {
		return tradeDesc;
	}

	public String getAcctDateDesc() {
		return acctDateDesc;
	}

	public String getTransStatDesc() {
		return transStatDesc;
	}

	public String getTransAmtDesc() {
		return transAmtDesc;
	}

	public String getOrdId() {
		return ordId;
	}

	public String getSysSeqId() {
		return sysSeqId;
	}

	public String getTransType() {
		return transType;
	}

	public String getAcctDate() {
		return acctDate;
	}

	public String getTransStat() {
		return transStat;
	}

	public String getTransAmt() {
		return transAmt;
	}
}
