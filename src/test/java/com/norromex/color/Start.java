package com.norromex.color;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import company.example.ConfigServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;

// Starts the app as Android does from its manifest, against the config service stand-in and its sample data,
// and prints the app's log: mvn -q test -Dtest=Start (not in the default test set).
@RunWith(RobolectricTestRunner.class)
public class Start {
	@BeforeClass
	public static void printLog() {
		ShadowLog.stream = System.out;
	}

	private static void run(int seconds) throws InterruptedException {
		for (int i = 0; i < seconds * 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	@Test
	public void start() throws Exception {
		HttpServer server = ConfigServer.start(new File("stubs/company/example/data"), 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		run(5);
		System.out.println("Start: the user leaves and comes back");
		main.pause().resume();
		run(5);
		System.out.println("Start: recommended app banner " + (main.get().mRecommending ? "shown" : "hidden"));
		server.stop(0);
	}
}
