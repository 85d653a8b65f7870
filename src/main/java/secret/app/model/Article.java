/*
 * A list entry: the server id and the text a row shows.
 */
package secret.app.model;

public class Article {
	public int id;
	public String content;
}
