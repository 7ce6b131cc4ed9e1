package com.belnevia.net.http.config;

/**
 * 服务器地址、商户号与签名密钥等配置
 */
public class ApiConfig {

	/** 商户号 */
	public static final String merId = "880001";

	/** 生鲜水果商户号 */
	public static final String FRESH_FRUIT_MER_ID = "880002";

	/** 签名密钥，参与每个请求 chkValue 的 MD5 计算 */
	public static final String signKey = "BELNEVIA2015KEY";

	/**
	 * 服务器地址，交易名接在其后；取自系统属性 belnevia.server，默认指向本机的服务器。
	 */
	public static String serverUrl = System.getProperty("belnevia.server",
			"http://127.0.0.1:8090/wallet/");

	/** 用户服务协议页面 */
	public static String protocolUrl = serverUrl + "page/protocol.html";

	/** 理财产品购买协议页面 */
	public static String agreementUrl = serverUrl + "page/agreement.html";
}
