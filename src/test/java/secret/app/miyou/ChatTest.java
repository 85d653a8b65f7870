/*
 * Robolectric tests of the conversation screen: sending text, showing received broadcast lines,
 * closing, and the table the database helper creates. Each chat is built through chat(), which
 * stores user id 1 in preferences before running the activity's lifecycle. The sending test polls
 * a live server over TCP, so it needs Contants.HOST to be reachable. The receiving test also
 * checks that broadcasts stop adding rows once the activity is destroyed.
 */
package secret.app.miyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import secret.app.R;
import secret.app.Screens;
import secret.app.model.Chat;
import secret.app.utils.Contants;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * Returns the activity after chat() has taken it through setup().
	 */
	ConversationMessageActivity open(int friendId) {
		return chat(friendId).get();
	}

	ActivityController<ConversationMessageActivity> chat(int friendId) {
		// The user id must be stored before setup(), which runs the activity's creation; commit()
		// writes synchronously, so the value is there when the activity reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("secret_app", 0).edit().putInt("user_id", 1).commit();
		Intent intent = new Intent().putExtra("friend_id", friendId).putExtra("friend_name", "小红").putExtra("friend_avatar", "");
		return Robolectric.buildActivity(ConversationMessageActivity.class, intent).setup();
	}

	/**
	 * The cast assumes every adapter item is a Chat.
	 */
	Chat row(ConversationMessageActivity activity, int position) {
		return (Chat) activity.list_chat.getAdapter().getItem(position);
	}

	/** Asks the server's TCP port, as ChatService does, for the messages waiting for a user. */
	String messagesWaitingFor(String userId) {
		// Sends the id with no line terminator and returns the first reply line; if the server
		// closes without replying, readLine gives null and the caller's contains throws.
		try (Socket socket = new Socket(Contants.HOST, ChatService.TCP_SERVERPORT)) {
			socket.getOutputStream().write(userId.getBytes());
			return new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Test
	public void sendingPostsTheTextAndShowsItsRow() throws Exception {
		final ConversationMessageActivity activity = open(2);
		assertEquals("小红", activity.text_chat_name.getText().toString());
		assertEquals(R.drawable.bg_day, shadowOf(activity.layout_chat.getBackground()).getCreatedFromResId());
		activity.edit_chat.setText("你好");
		activity.button_send_message.performClick();
		assertEquals("你好", row(activity, 0).getText());
		// Type 1 marks a row this user sent; received rows have type 0 in the receiving test.
		assertEquals(1, row(activity, 0).getType());
		// Four-digit year, then month, day, hours and minutes, with no seconds.
		assertTrue(row(activity, 0).getDate().matches("\\d{4}-\\d+-\\d+ \\d+:\\d+"));
		assertEquals("", activity.edit_chat.getText().toString());
		// Polls until the pending messages for friend 2 hold the sent text in its encoded, quoted
		// form.
		Screens.waitUntil(() -> messagesWaitingFor("2").contains("\"5L2g5aW9\""));

		// The field was cleared by the first send, so this click sends empty content.
		activity.button_send_message.performClick();
		assertEquals("请不要发送空内容", ShadowToast.getTextOfLatestToast());
		activity.layout_back.performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sendingToAnUnknownFriendToastsTheNetworkCheck() throws Exception {
		ConversationMessageActivity activity = open(99);
		activity.edit_chat.setText("你好");
		activity.button_send_message.performClick();
		// The failure toast for friend 99 appears asynchronously, so the test waits for it.
		Screens.waitUntil(() -> "请检查您的网络!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void receivedMessagesAreDecodedAndAppendedTillTheChatCloses() throws Exception {
		ActivityController<ConversationMessageActivity> chat = chat(2);
		final ConversationMessageActivity activity = chat.get();
		// The line carries a sender uid and an array of content objects.
		Intent received = new Intent("tcp_message").putExtra("tcp_line", "{\"uid\":1,\"contents\":[{\"content\":\"5L2g5aW9\"}]}");
		activity.sendBroadcast(received);
		Screens.waitUntil(() -> activity.list_chat.getAdapter().getCount() == 1);
		assertEquals("你好", row(activity, 0).getText());
		assertEquals(0, row(activity, 0).getType());
		// getMessage takes only the contents array, skipping the broadcast path, and appends a row
		// directly.
		activity.getMessage("[{\"content\":\"5YaN6KeB\"}]");
		assertEquals("再见", row(activity, 1).getText());

		chat.destroy();
		// Sent from the application context after destroy; the two idle calls let any queued
		// delivery run, and the count must stay 2.
		RuntimeEnvironment.getApplication().sendBroadcast(received);
		Screens.idle();
		Screens.idle();
		assertEquals(2, activity.list_chat.getAdapter().getCount());
	}

	@Test
	public void dbHelperCreatesItsTableOnFirstOpen() {
		MyDBHelper helper = new MyDBHelper(RuntimeEnvironment.getApplication(), "chat.db", null, 1,
				"CREATE TABLE chat (id INTEGER PRIMARY KEY, content TEXT)");
		// Exactly one sqlite_master entry named chat shows that the first open ran the create
		// statement.
		Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT name FROM sqlite_master WHERE name = 'chat'", null);
		assertEquals(1, cursor.getCount());
		cursor.close();
	}
}
