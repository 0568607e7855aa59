/* Stand-in for the Youmi ad SDK's SpotManager: no ad server; it counts and logs the spots it shows. */
package a.b.c.st;

import android.content.Context;
import android.util.Log;

public class SpotManager {
	private static SpotManager instance;
	private boolean loaded;
	public int shown;

	public static synchronized SpotManager getInstance(Context context) {
		if (instance == null) {
			instance = new SpotManager();
		}
		return instance;
	}

	public void loadSpotAds() {
		loaded = true;
		Log.i("SpotManager", "spot ads loaded");
	}

	public void showSpotAds(Context context, SpotDialogListener listener) {
		if (!loaded) {
			Log.i("SpotManager", "no spot ads loaded");
			listener.onShowFailed();
			return;
		}
		shown++;
		Log.i("SpotManager", "spot shown");
		listener.onShowSuccess();
	}
}
