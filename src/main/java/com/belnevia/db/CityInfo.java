/*
 * Holds one city's code and name; the package-private constructor leaves creation to the db
 * package.
 */
package com.belnevia.db;

/**
 * 城市：行政区划代码和名称
 */
public class CityInfo {

	/** 行政区划代码 */
	private String code;
	/** 名称 */
	private String name;

	CityInfo(String code, String name) {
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
