/* Stand-in for the Youmi ad server's package check: no network; it answers from lists that a run or a test fills. */
package a.b.c.g.a;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

public class a_2 {
	public static final Set<String> whiteList = new HashSet<String>();
	public static final Set<String> blackList = new HashSet<String>();
	public static Integer lpc = null;

	public static String a(Context context, String packages, long time) {
		Log.i("a_2", "package check: " + packages);
		try {
			JSONObject white = new JSONObject();
			JSONArray black = new JSONArray();
			for (String packageName : packages.split("\\|")) {
				if (whiteList.contains(packageName)) {
					white.put(packageName, 1);
				}
				if (blackList.contains(packageName)) {
					black.put(packageName);
				}
			}
			JSONObject answer = new JSONObject().put("c", 0).put("wl", white).put("bl", black);
			if (lpc != null) {
				answer.put("lpc", lpc);
			}
			return answer.toString();
		} catch (JSONException e) {
			return null;
		}
	}
}
