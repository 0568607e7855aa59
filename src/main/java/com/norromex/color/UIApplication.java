/*
 * Application subclass that sets up process-wide services at startup and exposes the running
 * instance through a static accessor. onCreate stores the instance first, because other classes
 * read it through getApp. It then configures the WeChat API on WeixinManager, the push client and
 * its handler, the external cache directory and the image loader. The push registration runs only
 * in the main process, while the topic subscription runs in every process that creates this
 * application.
 */
package com.norromex.color;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.xiaomi.mipush.sdk.Constants;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.norromex.color.wxapi.WeixinManager;

import java.io.File;
import java.util.List;

public class UIApplication extends Application {
	/**
	 * Set in onCreate and null before that, so getApp, getSharedPreferences and isPackageInstalled
	 * must not be called earlier.
	 */
	private static UIApplication app = null;	
	
	static private MiPushReceiver.MiPushHandler handler = null;
	public static MiPushReceiver.MiPushHandler getHandler() {
		return handler;
	}
	
	
	/**
	 * True only when the current pid belongs to the process named after the package, that is the
	 * main process, and false for a secondary process of the same app.
	 */
	private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

	static String APP_ID = "YOUR_MIPUSH_APP_ID";
	static String APP_KEY = "YOUR_MIPUSH_APP_KEY";
	static String TAG = "dev: ";
	
	public static UIApplication getApp() {
		return app;
	}
	
	public static SharedPreferences getSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(getApp().getApplicationContext());
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Assigned before anything else, so code reached from the following calls can use getApp.
		app = this;
		
		WeixinManager.sharedManager().mWeixin = WXAPIFactory.createWXAPI(this, Const.Weixin_AppId);
		WeixinManager.sharedManager().mWeixin.registerApp(Const.Weixin_AppId);
		
		Constants.useOfficial();
		
		// Created once per process; later onCreate calls in the same process keep the existing
		// handler.
		if (handler == null) {
			handler = new MiPushReceiver.MiPushHandler(getApplicationContext());
		}
		// 注册push服务
		if (shouldInit()) {
			MiPushClient.registerPush(this, APP_ID, APP_KEY);
		}
		MiPushClient.subscribe(getApplicationContext(), "ALL", null);
		
		File cacheDir = this.getExternalCacheDir();
		if (cacheDir != null) {
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
		}
		
		// Image loading uses a 2 MB memory cache (2 * 1024 * 1024 = 2097152 bytes), a single
		// worker thread at priority NORM_PRIORITY - 2, one cached size per image, MD5-based disk
		// file names, and last-in-first-out ordering so the most recent requests load first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
        .threadPriority(Thread.NORM_PRIORITY - 2)
        .memoryCacheSize(2 * 1024 * 1024)
        .threadPoolSize(1)
        .denyCacheImageMultipleSizesInMemory()
        .discCacheFileNameGenerator(new Md5FileNameGenerator())
        .tasksProcessingOrder(QueueProcessingType.LIFO)
        .build();
		ImageLoader.getInstance().init(config);		
	}

	/**
	 * Asks the package manager for the package; the lookup throws NameNotFoundException for absent
	 * packages, which yields false.
	 */
	public static boolean isPackageInstalled(String packagename) {
		boolean isInstalled = false;
		PackageManager packageManager = app.getPackageManager();
		try {
			PackageInfo pInfo = packageManager.getPackageInfo(packagename, 0);
			if (pInfo != null) {
				isInstalled = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return isInstalled;
	}
}
