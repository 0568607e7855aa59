/*
 * Feeds config documents to RemoteManager through LoopbackService and checks what the shared
 * manager then reports for this build's channel. update writes the answer, requests the config and
 * idles the main looper so the stored result is visible. The tests cover a full document, an
 * answer that is not JSON leaving the earlier config in place, and EncodeHelper.decodeDate
 * treating an absent value and a null value alike.
 */
package com.norromex.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RemoteManagerTest {
	@Rule
	public LoopbackService service = new LoopbackService();

	private final RemoteManager remote = RemoteManager.sharedManager();

	private void update(String answer) throws Exception {
		service.serve("f=config", answer);
		remote.updateConfig(RuntimeEnvironment.getApplication());
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void updateConfigStoresWhatTheDocumentSaysForThisChannel() throws Exception {
		update("{\"specialMarket\":[\"official\"],\"verifying_1\":[\"official\"],\"spotMode\":2,\"onlyYoumi\":[\"official\"],"
				+ "\"dydMode\":3,\"recommendMode\":2,\"recommendID\":\"r7\",\"recommends\":[{\"appName\":\"A\",\"sizes\":[1.5,{\"mb\":2}]}]}");
		assertTrue(remote.specialMarket());
		assertFalse(remote.marketOK());
		assertFalse(remote.showSpot());
		// With the channel listed in verifying_1, spotMode 2 reads back as 1 and recommendMode 2
		// as 0, while dydMode 3 and recommendID r7 pass through unchanged.
		assertEquals(1, remote.spotMode());
		assertEquals(3, remote.dydMode());
		assertEquals("r7", remote.recommendID());
		assertEquals(0, remote.recommendMode());
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("appName", "A");
		item.put("sizes", Arrays.asList(1.5, Collections.singletonMap("mb", 2)));
		// Nested arrays and objects in recommends come back as Lists and Maps, as JsonHelper
		// converts them, so plain collections compare equal.
		assertEquals(Arrays.asList(item), remote.recommendList());
	}

	@Test
	public void anAnswerThatIsNotJsonKeepsTheStoredConfig() throws Exception {
		update("{\"specialMarket\":[\"official\"],\"verifying_1\":[\"other\"],\"spotMode\":2,\"onlyYoumi\":[\"other\"],"
				+ "\"recommendMode\":1,\"recommendID\":\"r1\"}");
		// A body that does not parse as a JSON object must not reset the values stored from the
		// first answer.
		update("<html>busy</html>");
		assertTrue(remote.marketOK());
		assertTrue(remote.showSpot());
		assertEquals(2, remote.spotMode());
		assertEquals(1, remote.recommendMode());
		assertEquals("r1", remote.recommendID());
	}

	@Test
	public void aDateThatIsAbsentOrNullDecodesToNull() {
		Map<String, Object> json = new HashMap<String, Object>();
		json.put("checked", null);
		assertNull(EncodeHelper.decodeDate(json, "checked"));
		assertNull(EncodeHelper.decodeDate(json, "updated"));
	}
}
