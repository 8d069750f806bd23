/*
 * Tests ApiProxy's REST calls end to end against a CommunityServer that each test starts fresh:
 * accounts and login, posts and feeds, polls, private messages, photo posts, friendships, and a
 * server that cannot be reached. register stores each new user's token, so later calls act as the
 * user registered last, and useToken switches to another user partway through a test. ApiProxy
 * calls return their ApiResponse directly; runOperation instead runs a task and polls the main
 * looper until the task's handler gets its message.
 */
package com.midevan.community.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.midevan.babybump.community.model.GlobalConfig;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.model.Friendship;
import com.midevan.community.model.Group;
import com.midevan.community.model.PhotoPost;
import com.midevan.community.model.Poll;
import com.midevan.community.model.Post;
import com.midevan.community.model.PrivateMessage;
import com.midevan.community.model.User;
import com.midevan.community.model.response.CategorizedGroupsResponse;
import com.midevan.community.model.response.GeneralFeedResponse;
import com.midevan.community.model.response.LoginResponse;
import com.midevan.community.model.response.MyMessagesResponse;
import com.midevan.community.task.GenericRESTStatusAsyncTask;
import com.midevan.server.CommunityServer;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Needed for the cast to List<Friendship> in the friendship test.
 */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
public class ApiProxyTest {

	private CommunityServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		server = CommunityServer.start();
		// baseURL is set only after the server has started, so every ApiProxy call in the test
		// goes to this instance.
		GlobalConfig.baseURL = server.url();
		context = RuntimeEnvironment.getApplication();
		CommunityHttpUtils.setContextParams(context, true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Registers a user and sends the following calls with its token. */
	private User register(String aUsername) {
		User user = new User();
		user.setUsername(aUsername);
		user.setPassword("secret");
		user.setEmail(aUsername + "@example.org");
		// If registration yields no LoginResponse, the next line throws and the test fails at
		// once.
		LoginResponse login = (LoginResponse) ApiProxy.RESTAccount.create(null, user).getObj();
		useToken(login.getToken());
		return login.getUser();
	}

	/**
	 * The token is stored before setContextParams is called again; useToken relies on this order
	 * to make later requests carry the new token.
	 */
	private void useToken(String aToken) {
		CommunitySharedPreferences.setToken(context, aToken);
		CommunityHttpUtils.setContextParams(context, true);
	}

	private Group firstGroup() {
		// Relies on the server having at least one group before any post or poll is made.
		return ((CategorizedGroupsResponse) ApiProxy.getCategorizedGroups(null).getObj()).getGroups().get(0);
	}

	@Test
	public void registerThenLogIn_wrongPasswordMessageReachesApiResponse() {
		assertEquals("ann", register("ann").getUsername());

		ApiResponse login = ApiProxy.RESTAccount.login("ann", "secret");
		assertTrue(login.isStatusSuccess());
		assertEquals("ann", ((LoginResponse) login.getObj()).getUser().getUsername());

		// "Secret" differs from the real password only in case, so the password check must be
		// case-sensitive. The failure comes back as a server answer with a message, not as an HTTP
		// error.
		ApiResponse wrong = ApiProxy.RESTAccount.login("ann", "Secret");
		assertFalse(wrong.isStatusSuccess());
		assertFalse(wrong.isHttpError());
		assertEquals("Invalid username or password.", wrong.getErrorMessage());
	}

	@Test
	public void postInGroup_readInGroupFeedAndMyPosts() {
		register("ann");
		Group group = firstGroup();
		Post post = new Post();
		post.setTitle("Heartburn");
		post.setBody("Any tips?");
		post.setForumId(group.getForumId());
		assertTrue(ApiProxy.RESTPost.create(post).isStatusSuccess());

		// Only one post exists, so item 0 of the first page of the "all" feed is that post.
		Post inGroup = (Post) ((GeneralFeedResponse) ApiProxy.getGroupFeed(group.getId(), 1, "all").getObj()).getFeedItems().get(0);
		assertEquals("Heartburn", inGroup.getTitle());
		List<Object> mine = ((GeneralFeedResponse) ApiProxy.getMyPosts(1).getObj()).getFeedItems();
		assertEquals(Arrays.asList(inGroup), mine);
	}

	@Test
	public void voteInPollOnce_thenSeeResult() {
		register("ann");
		Poll poll = new Poll();
		poll.setName("Boy or girl?");
		poll.setOptions(Arrays.asList("Boy", "Girl"));
		poll.setGroupId(firstGroup().getId());
		// The poll is replaced with the server's copy, which has the id that vote and results
		// need.
		poll = (Poll) ApiProxy.RESTPoll.create(poll).getObj();

		// Index 1 is "Girl" in the options order set above. A second vote, even for another
		// option, is refused.
		assertTrue(ApiProxy.RESTPoll.vote(poll, 1).isStatusSuccess());
		assertEquals("You have already voted in this poll.", ApiProxy.RESTPoll.vote(poll, 0).getErrorMessage());

		Poll results = (Poll) ApiProxy.RESTPoll.results(poll).getObj();
		// After one vote, all for Girl, Girl's entry is 100 and 1 and Boy's is 0 and 0.
		assertEquals(Arrays.asList(100.0, 1.0), results.getResults().get("Girl"));
		assertEquals(Arrays.asList(0.0, 0.0), results.getResults().get("Boy"));
		assertEquals("Girl", ((Poll) ApiProxy.RESTPoll.get(poll.getGroupId(), poll.getId(), 1).getObj()).getSelectedOption());
	}

	@Test
	public void privateMessage_readByTheOtherUser() {
		User bob = register("bob");
		// ann registers last, so her token sends the message and she is the sender that bob sees.
		register("ann");
		assertTrue(ApiProxy.createPrivateMessage(context, bob.getId(), "Hello", "Due in May too?").isStatusSuccess());

		useToken(((LoginResponse) ApiProxy.RESTAccount.login("bob", "secret").getObj()).getToken());
		PrivateMessage message = ((MyMessagesResponse) ApiProxy.RESTMessage.getPrivate(1).getObj()).getMessages().get(0);
		assertEquals("ann", message.getSenderUsername());
		// Listing the inbox does not mark the message read; fetching it by id returns its body.
		assertFalse(message.hasBeenRead());
		PrivateMessage read = (PrivateMessage) ApiProxy.RESTMessage.getPrivateMessage("" + message.getId()).getObj();
		assertEquals("Due in May too?", read.getBody());
	}

	@Test
	public void photoPost_comesBackAsPhotoPost() {
		register("ann");
		PhotoPost photoPost = new PhotoPost();
		photoPost.setBody("Week 20");
		photoPost.setForumId(firstGroup().getForumId());
		photoPost.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		photoPost.setImageFilename("/sdcard/bump.jpg");
		PhotoPost created = (PhotoPost) ApiProxy.RESTPost.createMedia(context, photoPost).getObj();

		Post read = (Post) ApiProxy.RESTPost.get(created.getId()).getObj();
		// Reading the post back through plain get still gives the PhotoPost type, with a photo URL
		// on this server.
		assertTrue(read instanceof PhotoPost);
		assertTrue(((PhotoPost) read).getPhotoUrl().startsWith(server.url()));
	}

	@Test
	public void friendshipAskedAndAccepted_throughTheOperationCodes() throws Exception {
		User bob = register("bob");
		User ann = register("ann");
		// ann's token is current, so code 16 with her id and bob's asks for the friendship; bob
		// then accepts it with code 14 and the friendship's id.
		assertTrue(runOperation(16, ann.getId(), bob.getId()).isStatusSuccess());

		useToken(((LoginResponse) ApiProxy.RESTAccount.login("bob", "secret").getObj()).getToken());
		Friendship friendship = ((User) ApiProxy.RESTUser.getInfo(ann.getId()).getObj()).getFriendship();
		assertEquals("requested", friendship.getState());
		assertTrue(runOperation(14, friendship.getId()).isStatusSuccess());
		assertEquals("accepted", ((List<Friendship>) ApiProxy.getFriendships("" + bob.getId()).getObj()).get(0).getState());
	}

	/** Runs a GenericRESTStatusAsyncTask and waits for the answer its handler gets. */
	private ApiResponse runOperation(Object... aParams) throws Exception {
		// A one-element array lets the anonymous handler hand its answer back to this method.
		final ApiResponse[] answer = new ApiResponse[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message aMsg) {
				// Only a message whose what matches the 7 passed to the task is taken; any other
				// message resets the answer to null.
				answer[0] = aMsg.what == 7 ? (ApiResponse) aMsg.obj : null;
			}
		};
		new GenericRESTStatusAsyncTask(context, handler, 7).execute(aParams);
		// Waits at most 500 × 10 ms, about 5 s. On timeout the method returns null, and the
		// caller's isStatusSuccess call throws.
		for (int i = 0; i < 500 && answer[0] == null; i++) {
			Thread.sleep(10);
			// The handler's message is delivered only when the main looper is idled here.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return answer[0];
	}

	@Test
	public void serverOutOfReach_isHttpError() {
		// With the server stopped, the connection fails and ApiProxy reports an HTTP error rather
		// than a failed status.
		server.stop();
		ApiResponse response = ApiProxy.getMine(1);
		assertFalse(response.isStatusSuccess());
		assertTrue(response.isHttpError());
	}
}
