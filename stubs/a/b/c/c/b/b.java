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
		return typed(object.opt(key), JSONObject.class, defaultValue);
	}

	public static JSONArray a(JSONObject object, String key, JSONArray defaultValue) {
		return typed(object.opt(key), JSONArray.class, defaultValue);
	}

	public static int a(JSONObject object, String key, int defaultValue) {
		return typed(object.opt(key), Integer.class, defaultValue);
	}

	public static String a(JSONArray array, int index, String defaultValue) {
		return typed(array.opt(index), String.class, defaultValue);
	}

	// the value where it is of the type, else the default
	private static <T> T typed(Object value, Class<T> type, T defaultValue) {
		return type.isInstance(value) ? type.cast(value) : defaultValue;
	}
}
