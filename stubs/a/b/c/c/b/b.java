/* Stand-in for the Youmi ad SDK's JSON helpers, as PackageCheckTask calls them. */
package a.b.c.c.b;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class b {
	public static JSONObject a(String text) throws JSONException {
		return new JSONObject(text);
	}

	public static JSONObject a(JSONObject object, String key, JSONObject defaultValue) {
		Object value = object.opt(key);
		return value instanceof JSONObject ? (JSONObject) value : defaultValue;
	}

	public static JSONArray a(JSONObject object, String key, JSONArray defaultValue) {
		Object value = object.opt(key);
		return value instanceof JSONArray ? (JSONArray) value : defaultValue;
	}

	public static int a(JSONObject object, String key, int defaultValue) {
		Object value = object.opt(key);
		return value instanceof Integer ? (Integer) value : defaultValue;
	}

	public static String a(JSONArray array, int index, String defaultValue) {
		Object value = array.opt(index);
		return value instanceof String ? (String) value : defaultValue;
	}
}
