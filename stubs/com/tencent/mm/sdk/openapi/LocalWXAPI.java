/* Stand-in for the WeChat app behind the SDK: it keeps and logs each request it is handed, so a run or test sees what would be shared. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocalWXAPI implements IWXAPI {
	private final Context context;
	public final List<SendMessageToWX.Req> sent = new ArrayList<SendMessageToWX.Req>();

	LocalWXAPI(Context context) {
		this.context = context;
	}

	@Override
	public boolean registerApp(String appId) {
		Log.i("WXAPI", "registerApp " + appId);
		return true;
	}

	@Override
	public boolean isWXAppInstalled() {
		try {
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public boolean sendReq(SendMessageToWX.Req req) {
		sent.add(req);
		Log.i("WXAPI", "sendReq scene " + req.scene + ": " + req.message.title);
		return true;
	}
}
