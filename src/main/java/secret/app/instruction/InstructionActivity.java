package secret.app.instruction;

import android.content.Context;
import android.content.SharedPreferences;

import secret.app.base.DefaultActivity;

/**
 * The larger program's first screen; here it holds only the login status that the nickname and
 * login screens save.
 */
public class InstructionActivity extends DefaultActivity {

	public static final int STATUS_NOT_REGISTERED = 0;
	public static final int STATUS_NOT_INPUT_PASSWORD = 1;
	public static final int STATUS_REGISTERED = 2;

	public static int getLoginStatus(Context context) {
		SharedPreferences sp = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		if (sp.getString("nick_name", null) == null)
			return STATUS_NOT_REGISTERED;
		if (sp.getString("password", null) == null)
			return STATUS_NOT_INPUT_PASSWORD;
		return STATUS_REGISTERED;
	}
}
