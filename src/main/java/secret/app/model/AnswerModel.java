package secret.app.model;

import org.json.JSONObject;

/**
 * One row of the answers list: a question and its comment, which holds the best answer.
 */
public class AnswerModel {

	private String quiz_title;
	private String content;
	private int article_id;
	private JSONObject comment;

	/** Gives null for a null entry. */
	public static AnswerModel fromJsonData(JSONObject json) {
		if (json == null)
			return null;
		AnswerModel item = new AnswerModel();
		item.quiz_title = json.optString("quiz_title");
		item.content = json.optString("content");
		item.article_id = json.optInt("article_id");
		item.comment = json.optJSONObject("comment");
		return item;
	}

	public String getQuiz_title() {
		return quiz_title;
	}

	public String getContent() {
		return content;
	}

	public int getArticle_id() {
		return article_id;
	}

	public JSONObject getComment() {
		return comment;
	}
}
