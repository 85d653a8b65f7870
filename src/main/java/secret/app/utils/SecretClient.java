/*
 * Wraps one shared AsyncHttpClient. get fetches any URL and get_answer fetches a page of answers,
 * while login and chatSendMessage post form parameters. Each reply goes to the handler the caller
 * passes in.
 */
package secret.app.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import secret.app.SecretApp;

/**
 * The server's HTTP API.
 */
public class SecretClient {

	/**
	 * Shared by every call, so its settings and connection pool apply to the whole app.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void get(Context context, String url, SimpleJSONResponseHandler handler) {
		client.get(context, url, handler);
	}

	public static void get_answer(Context context, int page, SimpleJSONResponseHandler handler) {
		get(context, Contants.BASE_URL + "answer?page=" + page, handler);
	}

	public static void login(Context context, String name, String password, SimpleJSONResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("name", name);
		params.put("password", password);
		client.post(context, Contants.BASE_URL + "login", params, handler);
	}

	public static void chatSendMessage(Context context, int friendId, String content, int type,
			SimpleJSONResponseHandler handler) {
		RequestParams params = new RequestParams();
		// The uid comes from the cached login and is 0 if nobody has logged in yet.
		params.put("uid", SecretApp.getUserId(context));
		params.put("friend_id", friendId);
		params.put("content", content);
		params.put("type", type);
		client.post(context, Contants.BASE_URL + "chat/send", params, handler);
	}
}
