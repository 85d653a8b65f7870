/*
 * Process-wide setup and shared state: onCreate starts Fresco and the chat service once per
 * process, currentSecret hands the tapped article to the article screen, and getUserId reads the
 * cached login id.
 */
package secret.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;

import secret.app.instruction.login.LoginInstance;
import secret.app.miyou.ChatService;
import secret.app.model.Article;

public class SecretApp extends Application {

	/** The article that the article screen opens. */
	public static Article currentSecret;

	@Override
	public void onCreate() {
		super.onCreate();
		Fresco.initialize(this);
		startService(new Intent(this, ChatService.class));
	}

	public static int getUserId(Context context) {
		// Gives 0 until a login has stored a user_id.
		return LoginInstance.getInstance().getCachedUserId(context);
	}
}
