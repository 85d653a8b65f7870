package secret.app.utils;

/**
 * The server's addresses. The system property secret.host, read here alone, points the app at
 * another server.
 */
public class Contants {

	public static final String HOST = System.getProperty("secret.host", "203.0.113.10");
	public static final String BASE_URL = "http://" + HOST + ":8080/";

	public static String getMyArticleUrl(int uid, int page) {
		return BASE_URL + "article/mine?uid=" + uid + "&page=" + page;
	}
}
