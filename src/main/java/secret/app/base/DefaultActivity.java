/*
 * Base for the app's screens. onCreate prepares a preferences editor and a ProgressDialog for
 * subclasses, and isNightMode reads the night flag fresh from the same secret_app file on each
 * call.
 */
package secret.app.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * The app's activities: the secret_app preferences, a waiting dialog and the day/night setting.
 */
public class DefaultActivity extends Activity {

	protected SharedPreferences.Editor editor;
	protected ProgressDialog waitingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The editor holds pending edits until a subclass commits or applies them.
		editor = getSharedPreferences("secret_app", Context.MODE_PRIVATE).edit();
		waitingDialog = new ProgressDialog(this);
	}

	public boolean isNightMode() {
		return getSharedPreferences("secret_app", Context.MODE_PRIVATE).getBoolean("tag_is_night_mode", false);
	}

	public Context getContext() {
		return this;
	}
}
