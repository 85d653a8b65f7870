package secret.app.model;

/**
 * One chat message: type 1 is the user's own, 0 the friend's.
 */
public class Chat {
	public String content;
	private String date;
	private int type;
	private String text;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
