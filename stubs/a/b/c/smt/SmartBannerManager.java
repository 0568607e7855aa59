/* Stand-in for the parts of the Youmi ad SDK's smart banner that PackageCheckTask calls. */
package a.b.c.smt;

import a.b.c.smt.a.b;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class SmartBannerManager {
	static final b store = new b();

	public static void checkPackages(Context context) {
		new Thread(new PackageCheckTask(context, store)).start();
	}

	static List<ResolveInfo> access$1800(PackageManager packageManager) {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return packageManager.queryIntentActivities(launcher, 0);
	}

	static void a(Context context, int count) {
		context.getSharedPreferences("smt", Context.MODE_PRIVATE).edit().putInt("lpc", count).commit();
	}
}
