/*
 * Downloads APK files to external storage in the background while showing progress in a
 * notification, then opens the installer. Each start intent supplies the app name, download URL
 * and package name and gets its own DFile record, whose hash code is the notification id. A worker
 * thread writes the file and updates the record's progress, while a timer posts a progress message
 * every second to mHandler on the main thread. The thread then posts a finish or failure message,
 * and the handler updates or cancels the notification, starts the install and stops the service.
 */
package com.norromex.utility.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.norromex.color.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateService extends Service {
	
	private static final int DOWNLOAD = 1;  
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_FAIL = 3;
	
	   
	/**
	 * Per-download state shared by the worker thread, its timer and mHandler. The thread writes
	 * progress and the handler reads it; the handler sets finished so that late timer messages do
	 * not restore the notification.
	 */
	class DFile {
		private int progress;           
		private boolean finished;
		private String appNameString;
		private String downloadUrlString;
		private String packageNameString;
	    private File updateDir = null;  
	    private File updateFile = null;     
	    private NotificationManager updateNotificationManager = null;  
	    private Notification updateNotification = null;  	          
	    private Intent updateIntent = null;  
	    private PendingIntent updatePendingIntent = null;	    
	}
	
	  
	@Override  
	public IBinder onBind(Intent intent) {  
		return null;  
	}  
	  
	@Override  
	public void onCreate() {  
		Log.d("UpdateService", "oncreate");
	}  
	  
	@Override  
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restarted service may be handed a null intent; with nothing to download, it stops at
		// once.
		if(intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		DFile df = new DFile();
		df.appNameString = intent.getStringExtra("appName");  
		df.downloadUrlString = intent.getStringExtra("url");   
		df.packageNameString = intent.getStringExtra("packageName");
		  
	    // When storage is not mounted, the directory and file stay null, and the worker thread
	    // then fails with an IOException before touching them.
	    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {             
	    	df.updateDir = new File(Environment.getExternalStorageDirectory(), "download");   
	    	// The timestamp keeps each name distinct: the app name, then the current millis, then
	    	// ".apk".
	    	df.updateFile = new File(df.updateDir.getPath(), df.appNameString + System.currentTimeMillis() + ".apk");   
	    }	  
		
		df.updateNotificationManager = (NotificationManager)this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);  
		df.updateNotification = new Notification();  	          
	          
		df.updateIntent = new Intent(this, UpdateService.class);  
		df.updatePendingIntent = PendingIntent.getActivity(this, 0, df.updateIntent, 0);   
	  
		df.updateNotification.tickerText = df.appNameString;   
		df.updateNotification.contentIntent = df.updatePendingIntent;  
		df.updateNotification.icon = R.drawable.icon;  	         	
		// The progress layout is looked up in the package named by the intent's packageName extra.
		df.updateNotification.contentView = new RemoteViews(df.packageNameString, R.layout.view_downloading_notify);

		
		// Using the record's hash code as the id lets several downloads show separate
		// notifications.
		df.updateNotificationManager.notify(df.hashCode(), df.updateNotification);  	  
		
		downloadApk(df); 
	          
		// Returns the base class's start mode, under which the service may be restarted with a
		// null intent, which the check at the top handles.
		return super.onStartCommand(intent, flags, startId);
	}  
  
	private void downloadApk(DFile df) {  
		new downloadApkThread(df).start();  
	}  
    
	private class downloadApkThread extends Thread {  	
	    private Timer timer = new Timer();
	    
	    DFile df;
	    
	    public downloadApkThread(DFile _df){
	    	df = _df;
	    }
		
		@Override  
		public void run() {   
            // Progress ticks start immediately and repeat every 1000 ms until the timer is
            // cancelled on finish or failure.
            timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = DOWNLOAD;
					msg.obj = df;
					mHandler.sendMessage(msg);
				}
            }, 0, 1000);
			HttpURLConnection conn = null;
			FileOutputStream fos = null;
			try {
				if (Environment.getExternalStorageState()  
						.equals(Environment.MEDIA_MOUNTED)) {  
					URL url = new URL(df.downloadUrlString);  
					conn = (HttpURLConnection) url.openConnection();    
					conn.connect();   
					// May be -1 when the server sends no length, in which case progress stays 0.
					int length = conn.getContentLength();  
					InputStream is = conn.getInputStream();  
					  
					if(!df.updateDir.exists()){  
						df.updateDir.mkdirs();  
					}  	         	  
					if(!df.updateFile.exists()){  
						df.updateFile.createNewFile();  
					}  	  
					fos = new FileOutputStream(df.updateFile);   	          
					  
					int count = 0;  
					byte[] buf = new byte[1024];  	          
					  
					do{  
						int numread = is.read(buf);  
						// Progress is the fraction of bytes read so far; with a length of 2048,
						// the first 1024-byte read gives 50.
						count +=numread;  
						df.progress = length > 0 ? (int) (((float) (count) / length) * 100) : 0;	                    
						// A read of -1 marks the end of the stream; the finish message goes out
						// before the streams are closed below.
						if(numread <= 0){   
						    timer.cancel();
							Message msg = new Message();
							msg.what = DOWNLOAD_FINISH;
							msg.obj = df;
							mHandler.sendMessage(msg); 
							break;  
						}                      
						fos.write(buf, 0, numread);  
					}while(true);  
					  
					fos.close();
					is.close();
				} else {
					throw new IOException("external storage not mounted");
				}
			} catch (MalformedURLException e) {
				Message msg = new Message();
				msg.what = DOWNLOAD_FAIL;
				msg.obj = df;
			    timer.cancel();
			    mHandler.sendMessage(msg);
				e.printStackTrace();  
			} catch (IOException e) {  
				Message msg = new Message();
				msg.what = DOWNLOAD_FAIL;
				msg.obj = df;
			    timer.cancel();
			    mHandler.sendMessage(msg);
				e.printStackTrace();  
			} finally {
				if(conn != null) {
					conn.disconnect();
				}
				try {
					if(fos != null) {
						fos.close();
					}
				} catch (IOException e) {
				}
			}
		}  
	};
	   
	/**
	 * Created on the main thread along with the service, so all notification updates and the
	 * install start run there.
	 */
	private Handler mHandler = new Handler(){  
		@Override  
		public void handleMessage(Message msg) {  
			DFile df = (DFile)msg.obj;
			switch (msg.what) {
			case DOWNLOAD:
				// Ignores ticks that arrive after the download has finished or failed.
				if(df.finished) {
					break;
				}
				df.updateNotification.contentView.setTextViewText(R.id.content_view_text1, df.appNameString + "：已下载" + df.progress + "%");  
				df.updateNotification.contentView.setProgressBar(R.id.content_view_progress, 100, df.progress, false);  
				// The ongoing flag keeps the user from clearing the notification while the
				// download runs.
				df.updateNotification.flags = Notification.FLAG_ONGOING_EVENT;

				df.updateNotificationManager.notify(df.hashCode(), df.updateNotification);
				break;
			case DOWNLOAD_FINISH:
				df.finished = true;
				df.updateNotificationManager.cancel(df.hashCode());
				installApk(df);

				// 停止掉当前的服务  
				stopService(df.updateIntent);  
				break;
			case DOWNLOAD_FAIL:
				df.finished = true;
				
				df.updateNotification.contentView.setTextViewText(R.id.content_view_text1, df.appNameString + "：下载失败");  
				df.updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
				df.updateNotificationManager.notify(df.hashCode(), df.updateNotification);
				
			// The failure case has no break, so it falls through to here and also stops the
			// service.
			default:
				stopService(df.updateIntent);
			}
		}  
	};  

    /**
     * Opens the package installer for the downloaded file if it exists; FLAG_ACTIVITY_NEW_TASK is
     * needed to start an activity from a service context.
     */
    private void installApk(DFile df) {
		if(df.updateFile.exists()){  
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + df.updateFile.toString()),"application/vnd.android.package-archive");

			startActivity(intent);
		}  		
   }

}
