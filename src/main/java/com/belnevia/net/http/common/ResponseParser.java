/*
 * parseJsonToMap converts only the top level of a JSON object string. A JSON null becomes a Java
 * null, and malformed input throws JSONException.
 */
package com.belnevia.net.http.common;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把服务器返回的 JSON 对象转为 HashMap：字符串、数字等取其文本，嵌套的数组和对象保留为 JSON 文本
 */
public class ResponseParser {

	public static HashMap parseJsonToMap(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		HashMap map = new HashMap();
		Iterator keys = jsonObject.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			Object value = jsonObject.get(key);
			// Nested values stay as JSON text: {"list":[1,2]} maps list to the string [1,2], which
			// callers re-parse with JSONArray.
			map.put(key, value == JSONObject.NULL ? null : value.toString());
		}
		return map;
	}
}
