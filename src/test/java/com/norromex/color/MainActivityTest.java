/*
 * Drives MainActivity under Robolectric against LoopbackService, which answers the config document
 * (f=config) and other paths from files each test writes. The tests cover the startup layout and
 * game page, and which spot ad a gameover shows for each spotMode and under channel verification.
 * They also cover sharing to the WeChat timeline through the LocalWXAPI stub, and the
 * recommended-app banner shown once per recommendID. page fetches the object the web view exposes
 * as JSInterface, so the tests call the same methods the game's page calls.
 */
package com.norromex.color;

import static android.os.Looper.getMainLooper;
import static com.norromex.color.LoopbackService.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import a.b.c.st.SpotManager;

import android.content.Intent;
import android.view.View;

import com.norromex.color.wxapi.WeixinManager;
import com.norromex.utility.update.UpdateService;
import com.tencent.mm.sdk.openapi.LocalWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public LoopbackService service = new LoopbackService();

	// resumes MainActivity with this config and runs its delayed start (spots preloaded, update checked, introduction)
	private ActivityController<MainActivity> resumeWith(String config) throws Exception {
		service.serve("f=config", config);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		return controller;
	}

	private static MainActivity.JavaScriptInterface page(MainActivity activity) {
		return (MainActivity.JavaScriptInterface) shadowOf(activity.webView).getJavascriptInterface("JSInterface");
	}

	@Test
	public void startsFromManifestAndLoadsTheGame() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof UIApplication);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(R.id.rootView, shadowOf(activity).getContentView().getId());
		assertSame(activity.webView, activity.findViewById(R.id.webView));
		assertEquals("file:///android_asset/117Color/index.html", shadowOf(activity.webView).getLastLoadedUrl());
		assertNotNull(page(activity));
	}

	@Test
	public void gameoverShowsTheSpotOfTheSpotMode() throws Exception {
		MainActivity activity = resumeWith("{\"spotMode\":1}").get();
		// The stub SpotManager instance outlives a single activity, so the test compares against
		// the count before gameover rather than against zero.
		int shown = SpotManager.getInstance(activity).shown;
		page(activity).gameover("得分3");
		assertEquals(shown + 1, SpotManager.getInstance(activity).shown);

		// A second activity in spotMode 2 shows the daoyoudao spot once instead, and the
		// SpotManager count stays where the first gameover left it.
		activity = resumeWith("{\"spotMode\":2}").get();
		page(activity).gameover("得分3");
		assertEquals(1, activity.daoyoudao.shown);
		assertEquals(shown + 1, SpotManager.getInstance(activity).shown);
	}

	@Test
	public void gameoverShowsNoSpotWhileTheChannelIsVerifying() throws Exception {
		// With the channel listed in both specialMarket and verifying_1, the market is not OK and
		// no spot is shown, whatever spotMode says.
		MainActivity activity = resumeWith("{\"specialMarket\":[\"official\"],\"verifying_1\":[\"official\"],\"spotMode\":2}").get();
		int shown = SpotManager.getInstance(activity).shown;
		page(activity).gameover(null);
		// daoyoudao stays null, so the spot object is not even created in this case.
		assertNull(activity.daoyoudao);
		assertEquals(shown, SpotManager.getInstance(activity).shown);
	}

	@Test
	public void shareAtGameoverSendsTheWebPageToTheTimeline() throws Exception {
		MainActivity activity = resumeWith("{}").get();
		page(activity).shareAtGameover("我找出了5个");
		// sent keeps every request in order, so the last entry is the share just made.
		LocalWXAPI weixin = (LocalWXAPI) WeixinManager.sharedManager().mWeixin;
		SendMessageToWX.Req req = weixin.sent.get(weixin.sent.size() - 1);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("我找出了5个", req.message.title);
		assertEquals("我找出了5个", req.message.description);
		assertTrue(req.message.thumbData.length > 0);
		assertEquals("http://www.company.example/color/", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
	}

	@Test
	public void returningUserSeesTheRecommendedAppOncePerRecommendId() throws Exception {
		String item = "{\"packageName\":\"com.example.%1$s\",\"appName\":\"%1$s\",\"appLink\":\"http://company.example/apps/%1$s.apk\","
				+ "\"imageURL\":\"http://company.example/apps/banner.png\"}";
		// The banner image is served from a sample file so that the banner's image request has a
		// real body.
		Files.copy(Paths.get("stubs/company/example/data/apps/bubble.png"), service.file("apps/banner.png").toPath());
		Const.markOldUser();
		ActivityController<MainActivity> controller = resumeWith("{\"recommendMode\":1,\"recommendID\":\"r1\",\"recommends\":["
				+ String.format(item, "bubble") + "]}");
		MainActivity activity = controller.get();
		// Another 1.5 seconds of fake time pass first; await then idles the looper with real
		// sleeps while background work such as the image fetch finishes.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
		await(() -> activity.mRecommending);
		assertEquals(View.VISIBLE, activity.adroot.getVisibility());

		activity.findViewById(R.id.btn_install).performClick();
		Intent download = shadowOf(activity).getNextStartedService();
		assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
		assertEquals("http://company.example/apps/bubble.apk", download.getStringExtra("url"));
		assertEquals("bubble", download.getStringExtra("appName"));
		// Clicking install both starts the download and hides the banner, which mRecommending
		// tracks.
		assertFalse(activity.mRecommending);

		// past the 2-hour cooling, another app under the same recommend id stays hidden in mode 1
		shadowOf(getMainLooper()).idleFor(Duration.ofHours(3));
		service.serve("f=config", "{\"recommendMode\":1,\"recommendID\":\"r1\",\"recommends\":["
				+ String.format(item, "jump") + "]}");
		// pause then resume runs the activity's resume path again, against the new config that
		// names a different app under the same recommendID r1.
		controller.pause().resume();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The Recommend log line is the only visible sign that the banner was skipped because r1
		// had already been shown.
		assertTrue(ShadowLog.getLogsForTag("Recommend").stream().anyMatch(log -> log.msg.endsWith("recommendID already showed")));
		assertFalse(activity.mRecommending);
	}
}
