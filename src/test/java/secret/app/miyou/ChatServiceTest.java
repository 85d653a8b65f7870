/*
 * Tests ChatService against the server. A message sent to user 3 reaches a service running as user
 * 3 in a tcp_line broadcast. Destroying a service that was started twice stops its periodic
 * output. TcpMessage prints a reply with an empty contents list.
 */
package secret.app.miyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import secret.app.Screens;
import secret.app.utils.Base64;
import secret.app.utils.SecretClient;
import secret.app.utils.SimpleJSONResponseHandler;

/** A class of its own, so a JVM of its own: ChatService's timer keeps binding UDP port 9876. */
@RunWith(RobolectricTestRunner.class)
public class ChatServiceTest {

	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by the send callback and polled by waitUntil.
	 */
	boolean sent;

	@Test
	public void bringsTheSignedInUserAMessageSentToThem() throws Exception {
		// The sender is user 2, since chatSendMessage takes its uid from this cached value.
		app.getSharedPreferences("secret_app", 0).edit().putInt("user_id", 2).commit();
		// The content is sent Base64-encoded, as the chat protocol expects.
		SecretClient.chatSendMessage(app, 3, Base64.encode("晚上好"), 0, new SimpleJSONResponseHandler() {

			@Override
			public void success(JSONObject response) {
				sent = response.optInt("err") == 0;
			}

			@Override
			public void networkFail() {
			}

			@Override
			public void logicalFail(int errCode) {
			}
		});
		Screens.waitUntil(() -> sent);

		// Switching to user 3 before creating the service makes it run as the recipient.
		app.getSharedPreferences("secret_app", 0).edit().putInt("user_id", 3).commit();
		// This is the start request SecretApp.onCreate recorded, which Robolectric does not run by
		// itself.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ChatService.class.getName(), started.getComponent().getClassName());
		ServiceController<ChatService> service = Robolectric.buildService(ChatService.class, started).create().startCommand(0, 1);
		// The message is expected back in a broadcast whose tcp_line extra contains the same
		// Base64 text.
		Screens.waitUntil(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(
				(Intent intent) -> intent.getStringExtra("tcp_line").contains(Base64.encode("晚上好"))));
		service.destroy();
	}

	@Test
	public void pollsStopWithTheServiceStartedTwice() throws Exception {
		PrintStream out = System.out;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is captured because the service's polls are observed only through what they
		// print.
		System.setOut(new PrintStream(printed));
		ServiceController<ChatService> service = Robolectric.buildService(ChatService.class).create().startCommand(0, 1).startCommand(0, 2);
		// "amount" in the output shows that polling has begun.
		Screens.waitUntil(() -> printed.toString().contains("amount"));
		service.destroy();
		// The first 1.5 s lets any poll in flight finish, and the 2.5 s after the reset must print
		// nothing.
		Thread.sleep(1500);
		printed.reset();
		Thread.sleep(2500);
		System.setOut(out);
		assertEquals("", printed.toString());
	}

	@Test
	public void tcpMessagePrintsOneLine() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		// Called without a service; the server's reply is expected to hold an empty contents
		// array.
		ChatService.TcpMessage();
		System.setOut(out);
		assertTrue(printed.toString().contains("\"contents\":[]"));
	}
}
