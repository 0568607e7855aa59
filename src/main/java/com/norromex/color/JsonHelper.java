/*
 * Converts org.json text into plain Java values. toMap(String) parses an object, and
 * toMap(JSONObject) walks its keys through toValue. toValue recurses so that nested objects become
 * HashMaps, arrays become ArrayLists and JSONObject.NULL becomes null, while other values pass
 * through as org.json gives them.
 */
package com.norromex.color;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonHelper {
	// JSON 对象文本转为 Map，不是 JSON 对象时返回 null
	public static Map<String, Object> toMap(String text) {
		try {
			return toMap(new JSONObject(text));
		} catch (JSONException e) {
			// Errors thrown while walking nested values are caught here too, because
			// toMap(JSONObject) and toValue pass JSONException up instead of handling it.
			return null;
		}
	}

	static Map<String, Object> toMap(JSONObject object) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// The value is read with get, not opt, so a key holding JSON null still gets a map
			// entry, whose value is null after toValue.
			map.put(key, toValue(object.get(key)));
		}
		return map;
	}

	static Object toValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toValue(array.get(i)));
			}
			return list;
		}
		return value == JSONObject.NULL ? null : value;
	}
}
