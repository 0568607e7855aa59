/*
 * Holds the shared WeChat API handle and posts a web page link to the timeline, with the app icon
 * as thumbnail. UIApplication.onCreate assigns mWeixin, so both methods rely on it having run.
 */
package com.norromex.color.wxapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.norromex.color.R;
import com.norromex.color.UIApplication;

public class WeixinManager {
	
	private static WeixinManager instance = null;
	public IWXAPI mWeixin;

	/**
	 * Double-checked creation inside a class lock, so only one instance is built.
	 */
	public static WeixinManager sharedManager() {
		if (instance == null) {
			synchronized (WeixinManager.class) {
				if (instance == null) {
					instance = new WeixinManager();
				}
			}
		}
		return instance;
	}
	
	private WeixinManager() {
		
	}
	
	/**
	 * Returns false while mWeixin is unset.
	 */
	public boolean isWeixinInstalled() {
		boolean isWeixinInstalled = false;
		if (mWeixin != null) {
			isWeixinInstalled = mWeixin.isWXAppInstalled();
		}
		return isWeixinInstalled;
	}
	
	public void sendWebReqToSquare(String shareWords) {
		boolean isSquare=true;
		WXMediaMessage msg = new WXMediaMessage();

		Bitmap resImage = BitmapFactory.decodeResource(UIApplication.getApp().getResources(),
				R.drawable.icon);
		
        int width = resImage.getWidth();
        int height = resImage.getHeight();
        
        // The icon is drawn onto a white bitmap of the same size, so transparent areas of the
        // thumbnail show white.
        Bitmap thumbImage = Bitmap.createBitmap(width, height, resImage.getConfig());
        thumbImage.eraseColor(Color.WHITE);
        
        Canvas canvas = new Canvas(thumbImage);
        canvas.drawBitmap(resImage, 0, 0, null);

        msg.setThumbImage(thumbImage);
	
        msg.title = shareWords;
        msg.description = shareWords;
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://www.company.example/color/";
		msg.mediaObject = webpage;
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		// isSquare is always true here, so the request always targets the timeline scene.
		req.scene = isSquare ? SendMessageToWX.Req.WXSceneTimeline: SendMessageToWX.Req.WXSceneSession;
		// The current time in milliseconds serves as the transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		mWeixin.sendReq(req);		
	}
}
