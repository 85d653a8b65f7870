/*
 * Sets secret.host so that every request in this JVM fails to reach a server. The tests check
 * three outcomes: an unanswered chat poll ends and frees its port, a failed pull-up leaves page at
 * 1, and a failed send toasts the network message.
 */
package secret.app.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import java.net.DatagramSocket;

import org.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import secret.app.Screens;
import secret.app.model.AnswerModel;
import secret.app.miyou.ChatService;
import secret.app.miyou.ConversationMessageActivity;

/** The server down: a class of its own, so a JVM of its own, pointed at 10.211.0.3 (stubs/start). */
@RunWith(RobolectricTestRunner.class)
public class ServerDownTest {

	@BeforeClass
	public static void serverDown() {
		// Contants.HOST is fixed when Contants first loads, so the property has to be set before
		// any test touches it.
		System.setProperty("secret.host", "10.211.0.3");
	}

	@Test
	public void anUnansweredPollEndsAndFreesItsPort() throws Exception {
		final ChatService service = Robolectric.buildService(ChatService.class).get();
		Thread poll = new Thread(() -> service.UDPmessage("1"));
		poll.start();
		poll.join(5000);
		assertFalse(poll.isAlive());
		// Binding UDP_SERVERPORT throws if the finished poll still holds the port.
		new DatagramSocket(ChatService.UDP_SERVERPORT).close();
	}

	@Test
	public void aFailedPullUpKeepsThePage() throws Exception {
		final AnswerActivity activity = Robolectric.buildActivity(AnswerActivity.class).setup().get();
		for (int i = 0; i < 20; i++) // a full page that came before the server went down
			activity.data.add(AnswerModel.fromJsonData(new JSONObject("{\"comment\":{}}")));
		activity.adapter.notifyDataSetChanged();
		activity.refresh_count = 20;
		Screens.pullUp(activity.list_view);
		for (int i = 0; i < 10; i++)
			Screens.idle();
		// page stays 1 because the failed request does not advance it.
		assertEquals(1, activity.page);
	}

	@Test
	public void aFailedSendToastsTheNetworkCheck() throws Exception {
		Intent intent = new Intent().putExtra("friend_id", 2);
		Robolectric.buildActivity(ConversationMessageActivity.class, intent).setup().get().send_message("5L2g5aW9");
		Screens.waitUntil(() -> "请检查您的网络!".equals(ShadowToast.getTextOfLatestToast()));
	}
}
