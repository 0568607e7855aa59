/*
 * Checks that the receiver's results reach the UI. At app start, the registration result logged as
 * "register 成功：" shows that a command result went through the handler. A message delivered through
 * the stub's PushMessageReceiver.deliver ends up as the latest toast once the main looper is
 * idled.
 */
package com.norromex.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MiPushReceiverTest {

	@Test
	public void pushedMessagesAndCommandResultsReachTheHandler() {
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowLog.getLogsForTag(UIApplication.TAG).stream().anyMatch(log -> log.msg.startsWith("register 成功：")));

		PushMessageReceiver.deliver(RuntimeEnvironment.getApplication(), new MiPushMessage("今日新关卡"));
		ShadowLooper.idleMainLooper();
		assertEquals("收到消息：今日新关卡", ShadowToast.getTextOfLatestToast());
	}
}
