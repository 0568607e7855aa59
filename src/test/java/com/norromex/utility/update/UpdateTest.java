/*
 * Covers both halves of the update flow: YWQCUpdate's offer when MainActivity starts with an
 * f=update document on LoopbackService, and UpdateService's download. An offer appears only for a
 * versionCode above the installed one and only while the activity runs; accepting it starts
 * UpdateService with the url, package and app name. On success the service writes the file under
 * the external download folder and starts the package installer. A missing link or unmounted
 * storage instead ends in a "下载失败" notification, no installer and the service stopped, and a
 * restart without an intent stops the service at once.
 */
package com.norromex.utility.update;

import static android.os.Looper.getMainLooper;
import static com.norromex.color.LoopbackService.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norromex.color.LoopbackService;
import com.norromex.color.MainActivity;
import com.norromex.color.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	@Rule
	public LoopbackService service = new LoopbackService();

	private final Application app = RuntimeEnvironment.getApplication();

	private ActivityController<MainActivity> resumeWithUpdate(int versionCode) throws Exception {
		service.serve("f=update", "{\"versionCode\":" + versionCode + ",\"versionName\":\"1.1\","
				+ "\"url\":\"http://company.example/color/c.apk\",\"description\":\"新增关卡\"}");
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	@Test
	public void aNewerVersionIsOfferedAndAcceptedStartsTheDownload() throws Exception {
		MainActivity activity = resumeWithUpdate(2).get();
		// The activity's start checks for updates after a delay, so one second of fake time runs
		// the check before the dialog is looked up.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		Intent download = shadowOf(activity).getNextStartedService();
		assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
		assertEquals("http://company.example/color/c.apk", download.getStringExtra("url"));
		assertEquals("com.norromex.color", download.getStringExtra("packageName"));
		assertEquals(activity.getString(R.string.app_name), download.getStringExtra("appName"));
	}

	@Test
	public void noOfferForTheSameVersionNorForAnActivityNoLongerRunning() throws Exception {
		// versionCode 1 is not strictly above the installed version, so no dialog appears, while 2
		// in the other tests gets one; the installed version therefore sits at 1.
		resumeWithUpdate(1);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(ShadowAlertDialog.getLatestDialog());

		ActivityController<MainActivity> controller = resumeWithUpdate(2);
		// checkUpdate runs here, and the activity is paused before the looper delivers the answer,
		// so the running-state check drops the offer.
		new YWQCUpdate(controller.get()).checkUpdate();
		controller.pause();
		shadowOf(getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestDialog());
	}

	private void download(String url, String storage) {
		ShadowEnvironment.setExternalStorageState(storage);
		Intent intent = new Intent(app, UpdateService.class).putExtra("appName", "泡泡龙").putExtra("url", url)
				.putExtra("packageName", app.getPackageName());
		// startCommand(0, 1) delivers the intent with no flags and start id 1, after the storage
		// state chosen by the caller has been set.
		Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void theDownloadIsWrittenAndHandedToTheInstaller() throws Exception {
		service.serve("color/c.apk", "PK apk body");
		download("http://company.example/color/c.apk", Environment.MEDIA_MOUNTED);
		// The download finishes off the main thread, so await keeps idling the main looper until
		// the installer intent appears.
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The file goes into a download folder under external storage, and its name starts with
		// the appName extra.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "download"), apk.getParentFile());
		assertTrue(apk.getName().startsWith("泡泡龙"));
		assertEquals("PK apk body", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}

	private void assertTheDownloadFails(String url, String storage) throws Exception {
		download(url, storage);
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		// Waits until the first notification carries FLAG_AUTO_CANCEL, which the test takes as the
		// finished failure notice.
		await(() -> (shadowOf(manager).getAllNotifications().get(0).flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Notification failed = shadowOf(manager).getAllNotifications().get(0);
		// The text sits in a RemoteViews layout, so it is inflated into a throwaway FrameLayout to
		// read content_view_text1.
		TextView text = (TextView) failed.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.content_view_text1);
		assertEquals("泡泡龙：下载失败", text.getText().toString());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void aLinkThatFailsGivesTheFailureNotification() throws Exception {
		// No file is written for missing.apk, so the service has nothing to download.
		assertTheDownloadFails("http://company.example/color/missing.apk", Environment.MEDIA_MOUNTED);
	}

	@Test
	public void withoutExternalStorageTheDownloadFailsAndStops() throws Exception {
		// The apk is served here, so the unmounted storage is the only cause of the failure.
		service.serve("color/c.apk", "PK apk body");
		assertTheDownloadFails("http://company.example/color/c.apk", Environment.MEDIA_UNMOUNTED);
	}

	@Test
	public void aRestartWithoutAnIntentStopsTheService() {
		UpdateService update = Robolectric.buildService(UpdateService.class).create().get();
		// A null intent, as Android can pass when it restarts a service, makes the service stop
		// itself instead of downloading.
		update.onStartCommand(null, Service.START_FLAG_RETRY, 2);
		assertTrue(shadowOf(update).isStoppedBySelf());
	}
}
