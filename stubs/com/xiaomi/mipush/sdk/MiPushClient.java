/* Stand-in for the MiPush SDK's client: no push server; like the service, it delivers each command's result to the app's receiver. */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.Arrays;
import java.util.UUID;

public class MiPushClient {
	public static void registerPush(Context context, String appId, String appKey) {
		PushMessageReceiver.deliver(context, new MiPushCommandMessage("register", 0, Arrays.asList(UUID.randomUUID().toString())));
	}

	public static void subscribe(Context context, String topic, String category) {
		PushMessageReceiver.deliver(context, new MiPushCommandMessage("subscribe-topic", 0, Arrays.asList(topic)));
	}
}
