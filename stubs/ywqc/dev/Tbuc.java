/* Stand-in for the Daoyoudao spot ad SDK: no ad server; it keeps what it is told and logs the spots it shows. */
package ywqc.dev;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class Tbuc {
	public final String id;
	public boolean loaded;
	public List<Object> config1, config2;
	public int shown;

	private Tbuc(String id) {
		this.id = id;
	}

	public static Tbuc get(Context context, String id) {
		return new Tbuc(id);
	}

	public void l(Context context) {
		loaded = true;
	}

	public void c1(Context context, int type, int mode, boolean b1, boolean b2, boolean b3) {
		config1 = Arrays.<Object>asList(type, mode, b1, b2, b3);
	}

	public void c2(Context context, boolean b1, boolean b2, int count) {
		config2 = Arrays.<Object>asList(b1, b2, count);
	}

	public void s(Activity activity) {
		shown++;
		Log.i("Tbuc", "spot shown " + id + (loaded ? "" : " (not loaded)") + " " + config1 + " " + config2);
	}
}
