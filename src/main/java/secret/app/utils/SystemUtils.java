/*
 * Gives one shared Gson rather than building one per use.
 */
package secret.app.utils;

import com.google.gson.Gson;

public class SystemUtils {

	private static final Gson gson = new Gson();

	public static Gson getGson() {
		return gson;
	}
}
