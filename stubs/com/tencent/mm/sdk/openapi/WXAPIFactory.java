/* Stand-in for the WeChat SDK's API factory: the WeChat app is not rebuilt, see LocalWXAPI. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new LocalWXAPI(context);
	}
}
