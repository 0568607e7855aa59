/* Stand-in for the Youmi ad SDK's package store: records kept in memory. */
package a.b.c.smt.a;

import java.util.HashMap;
import java.util.Map;

public class b {
	public final Records a_4 = new Records();

	public static class Records {
		// package name -> {inWhiteList, inBlackList, time, times, lastTime}
		public final Map<String, long[]> records = new HashMap<String, long[]>();

		public synchronized int a(String packageName) {
			return records.containsKey(packageName) ? 1 : 0;
		}

		public synchronized void b(String packageName, int inWhiteList, int inBlackList, long time, int times, long lastTime) {
			records.put(packageName, new long[] {inWhiteList, inBlackList, time, times, lastTime});
		}

		// sets the values of a package's record
		public void a(String packageName, int inWhiteList, int inBlackList, long time, int times, long lastTime) {
			b(packageName, inWhiteList, inBlackList, time, times, lastTime);
		}
	}
}
