/*
 * Fetches a remote configuration each time updateConfig is called, and answers feature queries
 * from the stored result. updateConfig binds the default shared preferences and downloads text
 * from SERVICE_URL_PREFIX on a background thread. Back on the main thread it parses the text into
 * a map, matches lists in it against this build's channel and version code, and writes the derived
 * flags into the preferences. The getters read those preferences with fixed defaults, so until
 * updateConfig has run in the current process they return only the defaults, even if an earlier
 * run stored values. The recommend list is kept in memory only.
 */
package com.norromex.color;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class RemoteManager {
	
	/**
	 * Built when the class is first loaded, so UIApplication.onCreate must already have set the
	 * application instance or the getPackageName call fails.
	 */
	final static String SERVICE_URL_PREFIX = 
			"http://company.example/service/redirect/query?p="+UIApplication.getApp().getPackageName()+"&pt=android&f=config";
	
	// 特殊市场处理
	final static String KEY_SPECIAL_MARKET = "specialMarket";
	
	// 审核中的渠道列表
	static public String VERIFYING_CHANNELS(int version) {
		return "verifying_"+version;
	}
	
	// 当前渠道版本是否审核完成
	final static String KEY_MARKET_OK = "marketOK";
	
	/**
	 * Values stored under KEY_SPOT_MODE and KEY_DYD_MODE.
	 */
	final static int SPOT_ADMOB = 0;
	final static int SPOT_YOUMI = 1;
	final static int SPOT_DYD = 2;
	// 全屏插屏
	final static String KEY_SPOT_MODE = "spotMode";
	// 只使用有米
	final static String KEY_ONLY_YOUMI = "onlyYoumi";
	// 多益多插屏类型
	final static String KEY_DYD_MODE = "dydMode";	
	
	final static String KEY_RECOMMEND_ID = "recommendID";
	final static String KEY_RECOMMEND_MODE = "recommendMode";
	
	final static String KEY_RECOMMENDS = "recommends";
	
	/**
	 * Stays null until updateConfig runs; every getter checks it and falls back to its default.
	 */
	SharedPreferences mPreferences = null;
	
	static RemoteManager instance = null;
	
	/**
	 * Holds the last parsed recommends list; it is not written to preferences, so it is null until
	 * a response has been processed in this process.
	 */
	private List<?> mRecommends = null;
	
	private RemoteManager() {
		
	}
	
	/**
	 * Lazily creates the single instance on first call.
	 */
	static public RemoteManager sharedManager() {
		if (instance == null) {
			instance = new RemoteManager();
		}
		return instance;
	}
	
	public boolean specialMarket() {		
		if (mPreferences != null) {
			return mPreferences.getBoolean(KEY_SPECIAL_MARKET, false);
		}
		return false;
	}
	
	/**
	 * True only when this channel is flagged special and the current version is not yet cleared;
	 * for example specialMarket true and marketOK false give true, which makes showSpot return
	 * false.
	 */
	public boolean specialMarketVerifying() {
		return specialMarket() && !marketOK();
	}
	
	/**
	 * Defaults to true, so before any config has been stored the build counts as cleared.
	 */
	public boolean marketOK() {
		if (mPreferences != null) {
			return mPreferences.getBoolean(KEY_MARKET_OK, true);
		}
		return true;
	}
	
	public int spotMode() {		
		if (mPreferences != null) {
			return mPreferences.getInt(KEY_SPOT_MODE, SPOT_YOUMI);
		}
		return SPOT_YOUMI;
	}
	
	public int dydMode() {		
		if (mPreferences != null) {
			return mPreferences.getInt(KEY_DYD_MODE, SPOT_ADMOB);
		}
		return SPOT_ADMOB;
	}
	
	public boolean showSpot() {
		return !specialMarketVerifying();
	}
	
	public String recommendID() {
		if (mPreferences != null) {
			return mPreferences.getString(KEY_RECOMMEND_ID, "");
		}
		return "";
	}
	
	/**
	 * Returns 0 while the current version is under review, whatever mode the server sent.
	 */
	public int recommendMode() {
		if (marketOK() && mPreferences != null) {
			return mPreferences.getInt(KEY_RECOMMEND_MODE, 0);
		}
		return 0;
	}
	
	public List<?> recommendList() {
		return mRecommends;
	}
	
	/**
	 * The preference binding happens synchronously and the fetch asynchronously, so the getters
	 * can see stored values as soon as this returns, while fresh values arrive later.
	 */
	public void updateConfig(Context context) {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... arg0) {
				String result = "";
				HttpURLConnection conn = null;
				try {
					URL url = new URL(SERVICE_URL_PREFIX);
					conn = (HttpURLConnection) url.openConnection();
					// Only a read timeout is set; five seconds without data ends the read with an
					// exception that is caught below.
					conn.setReadTimeout(5000);
					conn.setRequestMethod("GET");
					InputStream inStream = conn.getInputStream();

					BufferedReader in = new BufferedReader(new InputStreamReader(inStream));
					String inputLine;
					StringBuffer sb = new StringBuffer();

					while ((inputLine = in.readLine()) != null)
						sb.append(inputLine).append("\n");

					result = sb.toString();
				} catch (Exception e) {
				} finally {
					if (conn != null)
						conn.disconnect();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String getStr) {				
				if (getStr != null) {
					Map<String, Object> json = JsonHelper.toMap(getStr);			
					if (json != null) {
						boolean specialMarket = false;						
						// A channel counts as special only if it appears in this list; a missing
						// list leaves it false.
						List<?> markets = EncodeHelper.decodeList(json, KEY_SPECIAL_MARKET);
						if (markets != null) {
							specialMarket = markets.contains(getChannel());
						}
						
						boolean marketOK = true;
						// The verifying list is looked up per version code, so clearing one
						// version does not affect another.
						List<?> verifyingChannels = EncodeHelper.decodeList(json, VERIFYING_CHANNELS(getVersion()));
						if (verifyingChannels != null) {
							marketOK = !verifyingChannels.contains(getChannel());
						}
									
						int spotMode = EncodeHelper.decodeInt(json, KEY_SPOT_MODE, SPOT_YOUMI);							
						int dydMode = EncodeHelper.decodeInt(json, KEY_DYD_MODE, SPOT_ADMOB);	
												
						List<?> onlyYoumiers = EncodeHelper.decodeList(json, KEY_ONLY_YOUMI);
						boolean onlyYoumi = false;
						if (onlyYoumiers != null) {
							onlyYoumi = onlyYoumiers.contains(getChannel());
						}
						// A channel in the onlyYoumi list overrides the server's spot mode with
						// SPOT_YOUMI; for example, a sent spotMode of 2 is stored as 1.
						if (onlyYoumi) {
							spotMode = SPOT_YOUMI;
						}	
						
						int recommendMode = EncodeHelper.decodeInt(json, KEY_RECOMMEND_MODE, 0);
						String recommendID = EncodeHelper.decodeString(json, KEY_RECOMMEND_ID);						
						if (recommendID == null) {
							recommendID = "";
						}
						
						List<?> recommends = EncodeHelper.decodeList(json, KEY_RECOMMENDS);
						mRecommends = recommends;
						
						// All values go out in one commit. The onlyYoumi flag itself is not
						// stored, only its effect on spotMode.
						mPreferences.edit()
							.putBoolean(KEY_SPECIAL_MARKET, specialMarket)
							.putBoolean(KEY_MARKET_OK, marketOK)
							.putInt(KEY_SPOT_MODE, spotMode)
							.putInt(KEY_DYD_MODE, dydMode)
							.putInt(KEY_RECOMMEND_MODE, recommendMode)
							.putString(KEY_RECOMMEND_ID, recommendID)
							.commit();
					}
				}
			}
		};
		task.execute();
	}
	
	
	/**
	 * Reads the channel from the application's manifest meta-data. Returns "NONE_CHANNEL" if the
	 * lookup throws, and null if the key is absent from existing meta-data.
	 */
	public String getChannel() {
		String channel = "NONE_CHANNEL";
		try {
			UIApplication app = UIApplication.getApp();
			PackageManager pm = app.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
			channel = appInfo.metaData.getString("UMENG_CHANNEL");
			Log.i("UMENG_CHANNEL", "UMENG_CHANNEL: " + channel);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channel;
	}
	
	/**
	 * Returns the installed version code, or 0 if the lookup throws.
	 */
	public int getVersion() {
		int versionCode = 0;
		try {
			UIApplication app = UIApplication.getApp();
			PackageManager pm = app.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(app.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}
}
