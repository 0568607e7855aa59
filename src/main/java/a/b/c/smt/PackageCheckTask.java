/*
 * Gathers the ResolveInfo list that SmartBannerManager.access$1800 returns for the package
 * manager, records each package the store does not yet hold, sends those names to a server in one
 * request, and writes the white and black lists from the reply back into the same store. run holds
 * the whole flow on whatever thread executes the task, using the store and context fixed at
 * construction. Any Throwable while reading the reply ends the task without changes beyond those
 * already written.
 */
package a.b.c.smt;

import a.b.c.smt.a.b;

import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// Registers unknown launcher packages, sends them to the server and stores the returned white and black lists.
final class PackageCheckTask implements Runnable {
	final b store;
	final Context context;

	PackageCheckTask(Context context, b store) {
		this.context = context;
		this.store = store;
	}

	public void run() {
		// Names are joined as name plus "|", so unknown packages x and y give "x|y|"; with none
		// the string is empty and the request is still sent.
		StringBuffer notInStore = new StringBuffer();

		final List<ResolveInfo> list = SmartBannerManager.access$1800(context.getPackageManager());
		for (ResolveInfo resolve : list) {
			ComponentInfo componentInfo = resolve.activityInfo;
			// A lookup result of zero or less marks the package as new; it is passed to b with
			// all-zero values before being queued for the server.
			if (store.a_4.a(componentInfo.packageName) <= 0) {
				store.a_4.b(componentInfo.packageName, 0, 0, 0L, 0, 0L);
				notInStore.append(componentInfo.packageName).append("|");
			}

		}
		
		String response = a.b.c.g.a.a_2.a(context, notInStore.toString(), 0L);
		try {
			if (response != null && !response.equals("")) {
				JSONObject jsonObject = a.b.c.c.b.b.a(response);
				// A nonzero "c" ends the task before either list touches the store.
				if (jsonObject.getInt("c") != 0) {
					return;
				}
				// the white list arrives as an object whose keys are the package names
				JSONObject whiteListObject = a.b.c.c.b.b.a(jsonObject, "wl", (JSONObject) null);
				JSONArray whiteList;
				if (whiteListObject != null) {
					// names() returns the object's keys as an array, or null when the object has
					// none.
					whiteList = whiteListObject.names();
				} else {
					whiteList = null;
				}
				if (whiteList != null && whiteList.length() > 0) {
					for (int j = 0; j < whiteList.length(); j++) {
						String packageName = a.b.c.c.b.b.a(whiteList, j, "");
						if (!packageName.equals("")) {
							// White-listed names go through a with 1 as the second argument;
							// black-listed names below use 1 as the third, and empty names from
							// the helper's default are skipped.
							store.a_4.a(packageName, 1, 0, 0L, 0, 0L);
						}
					}
				}

				JSONArray blackList = a.b.c.c.b.b.a(jsonObject, "bl", (JSONArray) null);
				if (blackList != null && blackList.length() > 0) {
					for (int j = 0; j < blackList.length(); j++) {
						String packageName = a.b.c.c.b.b.a(blackList, j, "");
						if (!packageName.equals("")) {
							store.a_4.a(packageName, 0, 1, 0L, 0, 0L);
						}
					}
				}

				try {
					// If "lpc" is missing, the helper's default of 5 is passed on.
					int count = a.b.c.c.b.b.a(jsonObject, "lpc", 5);
					SmartBannerManager.a(context, count);
				} catch (Throwable e) {
					return;
				}
			}
		} catch (Throwable t) {
			return;
		}
	}
}
