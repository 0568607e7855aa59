package com.norromex.color;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import company.example.ConfigServer;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

// The config service stand-in on loopback, behind the JVM's proxy settings, serving a test's own files;
// the app's AsyncTasks run at once, so each answer lands on the main looper's next idle.
public class LoopbackService extends ExternalResource {
	private final TemporaryFolder folder = new TemporaryFolder();
	private HttpServer server;

	@Override
	protected void before() throws Throwable {
		folder.create();
		server = ConfigServer.start(folder.getRoot(), 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Override
	protected void after() {
		server.stop(0);
		folder.delete();
	}

	// what http://company.example/<path> answers; "f=<function>" names the service's document for the app
	public File file(String path) {
		File file = new File(folder.getRoot(), path.startsWith("f=") ? "com.norromex.color/" + path.substring(2) + ".json" : path);
		file.getParentFile().mkdirs();
		return file;
	}

	public void serve(String path, String text) throws Exception {
		Files.write(file(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	// runs the main looper until the condition holds, while background threads work
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(condition.getAsBoolean());
	}
}
