/*
 * Reads a workbook from the app's assets with the jxl library and appends one map per row of its
 * first sheet to the caller's list, with column 0 as bankId and column 1 as bankName.
 */
package com.belnevia.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

/**
 * 读取随应用发布的银行列表（assets 中的 Excel 文件，第一列银行编号，第二列银行名称）
 */
public class BankListLoader {

	/**
	 * 把表中每一行作为 {"bankId", "bankName"} 加入 list
	 */
	public static void load(List list, Context context, String fileName) {
		InputStream in = null;
		Workbook workbook = null;
		try {
			in = context.getAssets().open(fileName);
			workbook = Workbook.getWorkbook(in);
			Sheet sheet = workbook.getSheet(0);
			// Every row from index 0 is added, so a header row would become an entry; the list is
			// appended to and never cleared.
			for (int i = 0; i < sheet.getRows(); i++) {
				HashMap bank = new HashMap();
				bank.put("bankId", sheet.getCell(0, i).getContents());
				bank.put("bankName", sheet.getCell(1, i).getContents());
				list.add(bank);
			}
		} catch (IOException e) {
			// Read errors are only printed; the list keeps any rows added before the failure.
			e.printStackTrace();
		} catch (BiffException e) {
			e.printStackTrace();
		} finally {
			if (workbook != null) {
				workbook.close();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
