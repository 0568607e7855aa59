/* Stand-in for the MiPush SDK's settings: there is no push server to choose. */
package com.xiaomi.mipush.sdk;

public class Constants {
	public static void useOfficial() {
	}
}
