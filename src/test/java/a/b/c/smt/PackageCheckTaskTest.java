/*
 * Checks PackageCheckTask against the server stub a_2. Four launcher apps are registered with
 * Robolectric's package manager, the stub's white and black lists name two of them, and the store
 * already holds a record for a third. After a run, each new package gets a record flagged from
 * those lists while the known record keeps its values. The stored lpc preference is 5 after the
 * first run and follows the answer's lpc of 8 on the second.
 */
package a.b.c.smt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import a.b.c.g.a.a_2;
import a.b.c.smt.a.b;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageCheckTaskTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Each call adds one more ResolveInfo for the MAIN/LAUNCHER intent, which is the query
	 * SmartBannerManager.access$1800 runs, so the package shows up as installed.
	 */
	private void installLauncher(String packageName) {
		ResolveInfo resolve = new ResolveInfo();
		resolve.activityInfo = new ActivityInfo();
		resolve.activityInfo.packageName = packageName;
		resolve.activityInfo.name = packageName + ".Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolve);
	}

	/**
	 * a_2's lists and lpc are static, so they are reset after each test; otherwise later tests
	 * would see these packages and this lpc.
	 */
	@After
	public void clearServerLists() {
		a_2.whiteList.clear();
		a_2.blackList.clear();
		a_2.lpc = null;
	}

	@Test
	public void unknownPackagesAreStoredWithTheServersListsAndCount() {
		for (String name : new String[] {"white", "black", "plain", "known"}) {
			installLauncher("com.example." + name);
		}
		a_2.whiteList.add("com.example.white");
		a_2.blackList.add("com.example.black");
		b store = new b();
		store.a_4.b("com.example.known", 1, 1, 7L, 2, 9L);

		new PackageCheckTask(app, store).run();
		// Records read {inWhiteList, inBlackList, time, times, lastTime}; a new record starts at
		// zero apart from the two list flags.
		assertArrayEquals(new long[] {1, 0, 0, 0, 0}, store.a_4.records.get("com.example.white"));
		assertArrayEquals(new long[] {0, 1, 0, 0, 0}, store.a_4.records.get("com.example.black"));
		assertArrayEquals(new long[] {0, 0, 0, 0, 0}, store.a_4.records.get("com.example.plain"));
		// The record stored before the run is unchanged, so a package the store already knows is
		// not rewritten.
		assertArrayEquals(new long[] {1, 1, 7, 2, 9}, store.a_4.records.get("com.example.known"));
		assertEquals(5, app.getSharedPreferences("smt", 0).getInt("lpc", 0));

		a_2.lpc = 8;
		new PackageCheckTask(app, store).run();
		assertEquals(8, app.getSharedPreferences("smt", 0).getInt("lpc", 0));
	}
}
