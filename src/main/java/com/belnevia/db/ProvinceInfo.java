/*
 * Holds one province's code and name, created within the db package and never changed after
 * construction.
 */
package com.belnevia.db;

/**
 * 省份：行政区划代码和名称
 */
public class ProvinceInfo {

	/** 行政区划代码 */
	private String code;
	/** 名称 */
	private String name;

	ProvinceInfo(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
