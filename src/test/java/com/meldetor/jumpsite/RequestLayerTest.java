package com.meldetor.jumpsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.helpers.URLRequestParser;
import com.meldetor.groupjump.models.social.groups.Post;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.jumpsite.helpers.AppAtlas;
import com.meldetor.jumpsite.helpers.AppNetworkManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class RequestLayerTest extends ServerTestCase {
	private static final String PREMIUM_ID = (String) AppAtlas.PREMIUM_ID.getValue();

	private static String post(String message) {
		Result result = new Result();
		com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.sendPost(result, message,
				new ArrayList<String>(Arrays.asList(PREMIUM_ID)), null, AppNetworkManager.INSTANCE.getAccessToken());
		return (String) result.await();
	}

	@Test
	public void feedPagesGoNewestFirstAndThePreviousPageIsOlder() throws Exception {
		register("Ana", "Cruz", "ana@example.org", "secret1");
		signIn("ana@example.org", "secret1");
		for (int i = 1; i <= 12; i++) {
			post("post " + i);
		}

		Result latest = new Result();
		AppNetworkManager.INSTANCE.getHomeFeedsInPremium(latest, PREMIUM_ID);
		ArrayList<?> page = (ArrayList<?>) latest.await();
		assertSame(ArrayList.class, page.getClass());
		assertEquals(10, page.size());
		assertSame(Post.class, page.get(0).getClass());
		assertEquals("post 12", ((Post) page.get(0)).getMessage());
		assertEquals("post 3", ((Post) page.get(9)).getMessage());

		Result previous = new Result();
		AppNetworkManager.INSTANCE.getPreviousHomeFeedsInPremium(previous, PREMIUM_ID, ((Post) page.get(9)).getPageId());
		ArrayList<?> older = (ArrayList<?>) previous.await();
		assertEquals(2, older.size());
		assertEquals("post 2", ((Post) older.get(0)).getMessage());
		assertEquals("Ana Cruz", ((Post) older.get(1)).getAuthor().getFullName());
	}

	@Test
	public void refusedTokenFailsWithInvalidAuthentication() {
		AppNetworkManager.INSTANCE.setAccessToken("no-such-token");
		Result result = new Result();
		AppNetworkManager.INSTANCE.getHomeFeedsInPremium(result, PREMIUM_ID);
		assertSame(URLRequest.URLRequestStatus.INVALID_AUTHENTICATION, result.await());
		assertTrue(result.failed);
	}

	@Test
	public void postReplyParsesAsComposerActivityReadsIt() throws Exception {
		register("Ben", "Reyes", "ben@example.org", "secret2");
		signIn("ben@example.org", "secret2");

		Object results = new Gson().fromJson(post("Flood on Main St."), Object.class);
		ArrayList<?> data = (ArrayList<?>) ((StringMap<?>) results).get("data");
		StringMap<?> postInfo = (StringMap<?>) ((StringMap<?>) data.get(0)).get("0");
		Post post = new Post();
		URLRequestParser.sharedInstance.parsePostInfo(postInfo, post);

		assertEquals("Flood on Main St.", post.getMessage());
		assertEquals("Ben Reyes", post.getAuthor().getFullName());
		assertTrue(server.hasPost(post.getId()));
	}
}
