/*
 * Turns pushed pass-through messages and command results into text. The text goes, as the obj of a
 * Message with what 0, to the handler that UIApplication keeps. That handler logs it under
 * UIApplication.TAG and shows it as a long toast on the handler's own thread.
 */
package com.norromex.color;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

// 接收推送消息和命令结果，交给 UIApplication 的 handler 显示
public class MiPushReceiver extends PushMessageReceiver {

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		post("收到消息：" + message.getContent());
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		// Only result code 0 counts as success; any other code reads as failure, and the command's
		// arguments follow either way.
		post(message.getCommand() + (message.getResultCode() == 0 ? " 成功：" : " 失败：") + message.getCommandArguments());
	}

	private void post(String text) {
		MiPushHandler handler = UIApplication.getHandler();
		// When getHandler returns null, the text is dropped, not queued.
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(0, text));
		}
	}

	public static class MiPushHandler extends Handler {
		private final Context context;

		public MiPushHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			String text = (String) msg.obj;
			Log.i(UIApplication.TAG, text);
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
		}
	}
}
