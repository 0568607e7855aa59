/* Stand-in for the Youmi ad SDK's AdManager: no ad server; init starts the SDK's package check, as the SDK does. */
package a.b.c;

import a.b.c.smt.SmartBannerManager;

import android.content.Context;
import android.util.Log;

public class AdManager {
	private final Context context;

	private AdManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static AdManager getInstance(Context context) {
		return new AdManager(context);
	}

	public void init(String appId, String appSecret, boolean testMode) {
		Log.i("AdManager", "init " + appId);
		SmartBannerManager.checkPackages(context);
	}
}
