/*
 * Hosts a web-based colour game loaded from app assets, bridges its share and game-over calls to
 * native code, and shows interstitial ads and a slide-in app recommendation driven by remote
 * configuration. onResume refreshes the config and a second later preloads ads, checks for updates
 * and, for returning users, calls showRecommendApp. That method gates on mode, ID and a two-hour
 * cooldown; loadRecommandApp then picks an entry, and recommendIn and recommendOut animate the
 * banner. mRecommending tracks whether the banner is on screen so Back can dismiss it.
 */
package com.norromex.color;

import a.b.c.AdManager;
import a.b.c.st.SpotDialogListener;
import a.b.c.st.SpotManager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.norromex.color.wxapi.WeixinManager;
import com.norromex.utility.update.UpdateService;
import com.norromex.utility.update.YWQCUpdate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ywqc.dev.Tbuc;

public class MainActivity extends Activity implements IRunningState {
	
	WebView webView;
	View adroot = null;
    private boolean isRunning = false;
    /**
     * Created by the delayed onResume task in the matching spot mode, and by showSpot if it is
     * still null.
     */
    Tbuc daoyoudao = null;
    /**
     * True while the banner is shown; onKeyDown turns Back into dismissal, and the scheduled check
     * skips showing a second banner.
     */
    boolean mRecommending = false;
    /**
     * Set by loadRecommandApp; null when no entry qualifies or reading the list failed.
     */
    private RecommendInfo recommendInfo = null;
    class RecommendInfo {
    	String packageName;
    	String name;
    	String link;
    	String imageURL;
    }
    ImageLoader mLoader = ImageLoader.getInstance();
    /**
     * Images are cached in memory and on disc, so a recommendation image fetched once is reused.
     */
    DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		adroot = findViewById(R.id.ad_root);
		webView = (WebView) findViewById(R.id.webView);
		init();
		AdManager.getInstance(this).init("YOUR_YOUMI_APP_ID","YOUR_YOUMI_APP_SECRET", false);		
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mRecommending) {
			recommendOut();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}	

    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);
        isRunning = true;
        webView.resumeTimers();
        // The delayed task below reads the config values again a second after this refresh is
        // requested.
        RemoteManager.sharedManager().updateConfig(this);
        Handler handler=new Handler();    
        Runnable r=new Runnable() {    
            
            @Override  
            public void run() {
                if (RemoteManager.sharedManager().showSpot()) {
                    if (RemoteManager.sharedManager().spotMode() == RemoteManager.SPOT_DYD) {
                        daoyoudao = Tbuc.get(getApplicationContext(), Const.DAOYOUDAO_ID);
                        daoyoudao.l(getApplicationContext());
                    } else {
                        SpotManager.getInstance(MainActivity.this).loadSpotAds();
                    }                    
                }
                if (RemoteManager.sharedManager().marketOK()) {
                	YWQCUpdate update = new YWQCUpdate(MainActivity.this);
                	update.checkUpdate();
            	}
                showIntroduction();                    
                
            }    
        };
        // Each onResume posts a fresh task, so two resumes within a second run it twice.
        handler.postDelayed(r, 1000);                                                //当 postDelayed(Runnable action, long delayMillis) 的 delayMillis 为 0时，效果相当于handler.post(Runnable r)
    }
    
    public void onPause() {
    	super.onPause();
        MobclickAgent.onPause(this);
        isRunning = false;
        // pauseTimers is process-wide, so it stops JavaScript timers in every WebView of the app
        // while paused.
        webView.pauseTimers();    	
    }
    
	/**
	 * Exposed to the page's JavaScript as JSInterface by init.
	 */
	public class JavaScriptInterface{
		public void shareAtGameover(String shareWords){
		    if(shareWords!=null){
		        WeixinManager.sharedManager().sendWebReqToSquare(shareWords);              										
			}
		}
		
		public void shareAtPause() {
			String shareWords = "找出所有色块中颜色不同的一块。分享朋友圈，找到身边的色魔";
			WeixinManager.sharedManager().sendWebReqToSquare(shareWords);
		}
		
		public void gameover(String desc) {
			showSpot();
            Map<String,String> map=new HashMap<String,String>();
            // A null description is reported as "wrong".
            map.put("result", desc == null ? "wrong": desc);  
            MobclickAgent.onEvent(UIApplication.getApp(), "game_report", map); 
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	public void init(){
		JavaScriptInterface jsInterface= new JavaScriptInterface();
		
		WebSettings webSettings = webView.getSettings(); 
		webSettings.setJavaScriptEnabled(true);

		// Registered before loadUrl so the page's first scripts can already reach JSInterface.
		webView.addJavascriptInterface(jsInterface,"JSInterface");
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.loadUrl("file:///android_asset/117Color/index.html");
	}

    public boolean isRunning(){
        return isRunning;
    }
    
    public void showSpot() {
        if (RemoteManager.sharedManager().showSpot()) {
            if (RemoteManager.sharedManager().spotMode() == RemoteManager.SPOT_DYD) {
                // Reuses the instance from onResume; creates it and calls l only if that task has
                // not done so.
                if (daoyoudao == null) {
                    daoyoudao = Tbuc.get(getApplicationContext(), Const.DAOYOUDAO_ID);
                    daoyoudao.l(getApplicationContext());
                }
                daoyoudao.c1(getApplicationContext(), 4, RemoteManager.sharedManager().dydMode(), true, false, false);
                daoyoudao.c2(getApplicationContext(), false, false, 3);
                daoyoudao.s(this);
                Map<String,String> map=new HashMap<String,String>();
                map.put("C_Daoyoudao", "succ");
                MobclickAgent.onEvent(UIApplication.getApp(), "spot_show", map); 
            } else {
                SpotManager.getInstance(this).showSpotAds(this, new SpotDialogListener() {
                    @Override
                    public void onShowSuccess() {
                        Map<String,String> map=new HashMap<String,String>();
                        map.put("B_Youmi", "succ");
                        MobclickAgent.onEvent(UIApplication.getApp(), "spot_show", map); 
                    }

                    @Override
                    public void onShowFailed() {
                        Map<String,String> map=new HashMap<String,String>();
                        map.put("B_Youmi", "fail");
                        MobclickAgent.onEvent(UIApplication.getApp(), "spot_show", map); 
                    }
                });
            }
        }
    }

	/**
	 * The first call only marks the user as old, so recommendations start on a later resume, and
	 * only in modes 1 and 2.
	 */
	private void showIntroduction(){
		if (Const.isOldUser()) {
	        if (RemoteManager.sharedManager().recommendMode() == 1
					|| RemoteManager.sharedManager().recommendMode() == 2) {
				showRecommendApp();
			}
		} else {
			Const.markOldUser();
		}
	}
    
    private void loadRecommandApp() {
        try {
        	Log.i("Recommend", "Recommend: try loadRecommandApp");
			recommendInfo = null;
	        String recommendID = RemoteManager.sharedManager().recommendID();
        	
	        List<?> recommends = RemoteManager.sharedManager().recommendList();
        	
	        // Takes the first entry with all four keys that is not yet shown under the current ID
	        // and not installed; with ID "r1" and app "Foo", a true "r1-Foo" preference skips it.
	        for (int i = 0; i < recommends.size(); ++i) {
	        	// A null list or a non-map entry throws, caught below, leaving recommendInfo null.
	        	Map<?,?> recommendItem = (Map<?,?>)recommends.get(i);
	        	if (!(recommendItem.containsKey("packageName")
	        			&& recommendItem.containsKey("appName")
	        			&& recommendItem.containsKey("appLink")
	        			&& recommendItem.containsKey("imageURL"))) {
	                continue;
	            }
		    	
	        	String packageName = (String)recommendItem.get("packageName");
	        	String name = (String)recommendItem.get("appName");
	        	
		    	String tag = String.format("%s-%s", recommendID, name);
		    	if (UIApplication.getSharedPreferences().getBoolean(tag, false)) {
		    		Log.i("Recommend", "Recommend: " + name + " is already showed");
		    		continue;
		    	}
	        	
	        	if (UIApplication.isPackageInstalled(packageName)) {
	        		Log.i("Recommend", "Recommend: " + name + " is already installed");
	        		continue;
	        	}
	        	
				recommendInfo = new RecommendInfo();
				recommendInfo.packageName = (String)recommendItem.get("packageName");
				recommendInfo.name = (String)recommendItem.get("appName");
				recommendInfo.link = (String)recommendItem.get("appLink");
				recommendInfo.imageURL = (String)recommendItem.get("imageURL");
				Log.i("Recommend", "Recommend: APP: " + recommendInfo.name);
				return;
	        }
		} catch (Exception e) {
			recommendInfo = null;
			Log.i("Recommend", "Recommend: loadRecommandApp fail");
		}
    }

    public void showRecommendApp() {
        // Mode 0 disables recommendations; mode 1 shows each recommendID once, while other modes
        // may repeat an ID, limited only by the cooldown.
        if (RemoteManager.sharedManager().recommendMode() == 0) {
            return;
        }

    	String recommendID = RemoteManager.sharedManager().recommendID();
    	String lastID = UIApplication.getSharedPreferences().getString("last_recommend_app", "");
        Log.i("Recommend", "Recommend: lastID: " + lastID);

    	if (recommendID.length() == 0) {
    		Log.i("Recommend", "Recommend: recommendID missing");
            return;
    	}

    	if ((RemoteManager.sharedManager().recommendMode() == 1) && recommendID.equals(lastID)) {
    		Log.i("Recommend", "Recommend: recommendID already showed");
    		return;
    	}
    	
    	long curTime = System.currentTimeMillis();
    	
    	long lastTime = UIApplication.getSharedPreferences().getLong("last_recommend_time", 0);
    	
    	// The cooldown is 2 * 3600 * 1000 = 7,200,000 ms. The time is stamped before any app is
    	// chosen, so a run that finds nothing still restarts the cooldown.
    	if (lastTime != 0) {
    		if ((curTime - lastTime) < (2 * 3600 * 1000)) {
        		Log.i("Recommend", "Recommend: time cooling");
    			return;
    		} else {
    			UIApplication.getSharedPreferences().edit().putLong("last_recommend_time", curTime).commit();
    		}
    	} else {
    		UIApplication.getSharedPreferences().edit().putLong("last_recommend_time", curTime).commit();
    	}
    	// The Handler is bound to the calling thread's looper, so the selection and view work run
    	// there 1.5 s later.
    	Handler handler=new Handler();
    	Runnable r=new Runnable() {    
    		
    		@Override  
    		public void run() {
    			MainActivity.this.loadRecommandApp();
    			// mRecommending is checked again because several delayed tasks can be pending at
    			// once.
    			if (MainActivity.this.recommendInfo != null && adroot != null && !mRecommending) {
    				final ImageView image = (ImageView) findViewById(R.id.ad_image);
    				ImageLoader.getInstance().displayImage(recommendInfo.imageURL, image, mOptions, new SimpleImageLoadingListener() {
    					@Override
    					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    						// The banner slides in only after the image has loaded; a failed load
    						// leaves it hidden.
    						if (loadedImage != null) {
    							image.setImageBitmap(loadedImage);
    							recommendIn();
    						}
    					}});
    			} else {
    				Log.i("Recommend", "Recommend: no recommend app");
    			}
    		}    

    	};
    	handler.postDelayed(r, 1500); 
    }
    
    public void recommendIn() {
        mRecommending = true;
        adroot.setVisibility(View.VISIBLE);
        adroot.setClickable(true);
        // Moves from one banner height above its place down to its place over 300 ms; fill-after
        // keeps it in the end position.
        TranslateAnimation animation = new TranslateAnimation(
        		Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
        		Animation.ABSOLUTE, -adroot.getHeight(), Animation.ABSOLUTE, 0);
        animation.setFillEnabled(true);
		animation.setFillAfter(true);
		animation.setDuration(300);
		adroot.startAnimation(animation);
		// Listeners are set again on each show, so they always use the current recommendInfo.
		ImageButton install_btn = (ImageButton)findViewById(R.id.btn_install);
		install_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recommendOut();
				Intent service = new Intent(MainActivity.this, UpdateService.class);
				service.putExtra("appName", recommendInfo.name);
				service.putExtra("url", recommendInfo.link);
				// The packageName extra carries this app's own package name, not the recommended
				// one.
				service.putExtra("packageName", getPackageName());
				startService(service);
		        Map<String,String> map=new HashMap<String,String>();
		        map.put(recommendInfo.name, "install");
		    	MobclickAgent.onEvent(UIApplication.getApp(), "recommends", map); 
				}
			});
		ImageButton skip_btn = (ImageButton)findViewById(R.id.btn_skip);
		skip_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recommendOut();
		        Map<String,String> map=new HashMap<String,String>();
		        map.put(recommendInfo.name, "skip");
		    	MobclickAgent.onEvent(UIApplication.getApp(), "recommends", map); 
			}
		});
		
		// The ID and app are marked as shown only once the banner is displayed, so an app whose
		// image failed can be chosen again.
		String recommendID = RemoteManager.sharedManager().recommendID();
    	String tag = String.format("%s-%s", recommendID, recommendInfo.name);
    	UIApplication.getSharedPreferences().edit()
    		.putString("last_recommend_app", recommendID)
    		.putBoolean(tag, true).commit();
    }
    
    public void recommendOut() {
		mRecommending = false;
		TranslateAnimation animation = new TranslateAnimation(
        		Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
        		Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -adroot.getHeight());
        animation.setFillEnabled(true);
		animation.setFillAfter(true);
		animation.setDuration(300);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				MainActivity.this.adroot.setAnimation(null);
				MainActivity.this.adroot.setVisibility(View.GONE);						
			}
		});
		adroot.startAnimation(animation);
    }
}
