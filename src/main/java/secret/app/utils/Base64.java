/*
 * Converts between strings and Base64 of their UTF-8 bytes. encode emits a single unwrapped line;
 * decodeString accepts wrapped input and ignores its Context.
 */
package secret.app.utils;

import android.content.Context;

import java.nio.charset.StandardCharsets;

/**
 * The chat protocol's encoding: UTF-8 text in Base64.
 */
public class Base64 {

	public static String encode(String text) {
		return android.util.Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
	}

	public static String decodeString(Context context, String encoded) {
		return new String(android.util.Base64.decode(encoded, android.util.Base64.DEFAULT), StandardCharsets.UTF_8);
	}
}
