/*
 * Asks the service for the newest version of this package on a background AsyncTask. Back on the
 * main thread, it offers that version in a dialog only when three things hold: the answer parses
 * as a JSON object, its versionCode is strictly above RemoteManager's version, and the activity,
 * if it reports a running state, is still running. Accepting starts UpdateService with the app
 * name, download url and package name as extras; declining only closes the dialog.
 */
package com.norromex.utility.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.norromex.color.EncodeHelper;
import com.norromex.color.IRunningState;
import com.norromex.color.JsonHelper;
import com.norromex.color.R;
import com.norromex.color.RemoteManager;

import java.net.URL;
import java.util.Map;
import java.util.Scanner;

// 向服务查询最新版本 (f=update)，有新版本时提示用户更新
public class YWQCUpdate {
	private final Activity mActivity;

	public YWQCUpdate(Activity activity) {
		mActivity = activity;
	}

	public void checkUpdate() {
		final String link = "http://company.example/service/redirect/query?p=" + mActivity.getPackageName() + "&pt=android&f=update";
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					// The \A delimiter makes next() return the whole stream as one token; an empty
					// body has no token, hence the hasNext check.
					Scanner scanner = new Scanner(new URL(link).openStream(), "UTF-8").useDelimiter("\\A");
					String text = scanner.hasNext() ? scanner.next() : "";
					scanner.close();
					return text;
				} catch (Exception e) {
					// Any network or read failure yields empty text, which JsonHelper.toMap turns
					// into null, so no dialog follows.
					return "";
				}
			}

			@Override
			protected void onPostExecute(String result) {
				Map<String, Object> json = JsonHelper.toMap(result);
				if (json == null || EncodeHelper.decodeInt(json, "versionCode", 0) <= RemoteManager.sharedManager().getVersion()) {
					return;
				}
				// This is checked after the request returns, because the activity may have paused
				// meanwhile; a paused activity gets no dialog.
				if (mActivity instanceof IRunningState && !((IRunningState) mActivity).isRunning()) {
					return;
				}
				showDialog(EncodeHelper.decodeString(json, "versionName"), EncodeHelper.decodeString(json, "description"),
						EncodeHelper.decodeString(json, "url"));
			}
		}.execute();
	}

	private void showDialog(String versionName, String description, final String url) {
		Log.i("YWQCUpdate", "new version " + versionName + ": " + url);
		new AlertDialog.Builder(mActivity)
			.setTitle("发现新版本 " + versionName)
			.setMessage(description)
			.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent service = new Intent(mActivity, UpdateService.class);
					service.putExtra("appName", mActivity.getString(R.string.app_name));
					service.putExtra("url", url);
					service.putExtra("packageName", mActivity.getPackageName());
					mActivity.startService(service);
				}
			})
			.setNegativeButton("以后再说", null)
			.show();
	}
}
