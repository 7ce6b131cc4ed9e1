/*
 * getProvinces and getCities both go through readLines, which re-reads and re-splits the whole
 * asset on every call, so nothing is cached. If the file cannot be opened or read, the lines read
 * so far are kept, so a missing file gives empty lists instead of an error.
 */
package com.belnevia.db;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取随应用发布的省市列表（assets/address.txt，每行“代码 名称”，代码为 GB/T 2260 行政区划代码；
 * 代码以 0000 结尾的是省，其余是代码前两位所属省的城市）
 */
public class AddressDao {

	private Context context;

	public AddressDao(Context context) {
		this.context = context;
	}

	/**
	 * 全部省份
	 */
	public List getProvinces() {
		List provinces = new ArrayList();
		for (String[] line : readLines()) {
			if (line[0].endsWith("0000")) {
				provinces.add(new ProvinceInfo(line[0], line[1]));
			}
		}
		return provinces;
	}

	/**
	 * 某省的城市
	 */
	public List getCities(String provinceCode) {
		List cities = new ArrayList();
		// Only the first two characters are compared. For 370000 the prefix is 37, so 370100
		// matches, while 370000 itself is excluded by the 0000 test. A code shorter than two
		// characters throws.
		String prefix = provinceCode.substring(0, 2);
		for (String[] line : readLines()) {
			if (line[0].startsWith(prefix) && !line[0].endsWith("0000")) {
				cities.add(new CityInfo(line[0], line[1]));
			}
		}
		return cities;
	}

	private List<String[]> readLines() {
		List<String[]> lines = new ArrayList<String[]>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(context
					.getAssets().open("address.txt"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Splits at the first run of whitespace into at most two parts, so a name
				// containing spaces stays whole. A line without any whitespace, including a blank
				// line, yields one part and is dropped.
				String[] parts = line.trim().split("\\s+", 2);
				if (parts.length == 2) {
					lines.add(parts);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return lines;
	}
}
