/*
 * One shared LoginInstance tracks the login state. login marks it TRYING, posts the saved
 * credentials through SecretClient, then sets SUCCEED or FAILED from the reply and reports to the
 * listener. On success it stores the server's uid as user_id, which getCachedUserId and
 * SecretApp.getUserId later read.
 */
package secret.app.instruction.login;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import secret.app.utils.SecretClient;
import secret.app.utils.SimpleJSONResponseHandler;

/**
 * Logs in with the saved nick_name and password and keeps the user id that the server gives.
 */
public class LoginInstance {

	public enum LoginStatus {
		TRYING, SUCCEED, FAILED
	}

	private static final LoginInstance instance = new LoginInstance();

	/**
	 * Starts as FAILED, so before the first attempt no login appears to be in progress.
	 */
	private LoginStatus status = LoginStatus.FAILED;

	public static LoginInstance getInstance() {
		return instance;
	}

	public LoginStatus getStatus() {
		return status;
	}

	public int getCachedUserId(Context context) {
		return context.getSharedPreferences("secret_app", Context.MODE_PRIVATE).getInt("user_id", 0);
	}

	public void login(Context context, final OnLoginStatusChangedListener listener) {
		status = LoginStatus.TRYING;
		final SharedPreferences sp = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		// Missing credentials are sent as empty strings, not left out.
		SecretClient.login(context, sp.getString("nick_name", ""), sp.getString("password", ""),
				new SimpleJSONResponseHandler() {

			@Override
			public void success(JSONObject response) {
				int err = response.optInt("err");
				status = err == 0 ? LoginStatus.SUCCEED : LoginStatus.FAILED;
				if (err == 0) {
					sp.edit().putInt("user_id", response.optInt("uid")).commit();
					listener.onSucceed();
				} else if (err == 1) {
					listener.notRegistered();
				} else {
					listener.onFailed();
				}
			}

			@Override
			public void networkFail() {
				status = LoginStatus.FAILED;
				listener.onFailed();
			}

			@Override
			public void logicalFail(int errCode) {
				// An HTTP error status is handled the same way as no reply at all.
				networkFail();
			}
		});
	}
}
