/*
 * Holds one comment on a recipe, filled from a JSON object with the keys "id", "user_id",
 * "avatar", "body", "full_name", "date" and "rate", and exposed through plain getters and setters.
 */
package ir.jalvetia.recipe;

import org.json.JSONException;
import org.json.JSONObject;

public class RecipeCommentItem {

	private int commentId;

	private int cOwnerId;

	private String cOwnerName;

	private String cOwnerAvatar;

	private String commentContent;

	private String cDate;

	private int rate;

	public RecipeCommentItem(JSONObject comment) {
		// Fields are read in order; if a key is missing or has the wrong type, parsing stops
		// there, the fields after it keep their defaults (0 or null), and the object is still
		// created.
		try {
			commentId = comment.getInt("id");
			cOwnerId = comment.getInt("user_id");
			cOwnerAvatar = comment.getString("avatar");
			commentContent = comment.getString("body");
			cOwnerName = comment.getString("full_name");
			cDate = comment.getString("date");
			rate = comment.getInt("rate");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public int getCommentId() {
		return commentId;
	}

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}

	public int getcOwnerId() {
		return cOwnerId;
	}

	public void setcOwnerId(int cOwnerId) {
		this.cOwnerId = cOwnerId;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getcOwnerName() {
		return cOwnerName;
	}

	public void setcOwnerName(String cOwnerName) {
		this.cOwnerName = cOwnerName;
	}

	public String getcOwnerAvatar() {
		return cOwnerAvatar;
	}

	public void setcOwnerAvatar(String cOwnerAvatar) {
		this.cOwnerAvatar = cOwnerAvatar;
	}

	public String getcDate() {
		return cDate;
	}

	public void setcDate(String cDate) {
		this.cDate = cDate;
	}
}
