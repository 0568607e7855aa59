/* Stand-in for the MiPush SDK's receiver: messages arrive as the broadcast that deliver sends to the app's manifest receiver. */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";

	@Override
	public final void onReceive(Context context, Intent intent) {
		Serializable message = intent.getSerializableExtra("message");
		if (message instanceof MiPushCommandMessage) {
			onCommandResult(context, (MiPushCommandMessage) message);
		} else if (message instanceof MiPushMessage) {
			onReceivePassThroughMessage(context, (MiPushMessage) message);
		}
	}

	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}

	// the push service's delivery: a run or a test pushes a message the same way
	public static void deliver(Context context, Serializable message) {
		Intent intent = new Intent(ACTION).setPackage(context.getPackageName()).putExtra("message", message);
		context.sendBroadcast(intent, context.getPackageName() + ".permission.MIPUSH_RECEIVE");
	}
}
