package ir.jalvetia.recipe;

import org.json.JSONException;
import org.json.JSONObject;

public class RecipeTasteItem {

	private int tasteId, cOwnerId;
	private String tasteBitter, tasteSpicy, tasteSweet, tasteSalty, tasteSour, tasteDelicious;
	private String cOwnerName, cOwnerAvatar;
	private String tDate;

	/**
	 * The fields are read in order inside one try. If a key is missing, parsing stops there.
	 * Fields already read keep their values, and later ones stay null or 0.
	 */
	public RecipeTasteItem(JSONObject comment) {
		try {
			tasteId = comment.getInt("id");
			cOwnerId = comment.getInt("user_id");
			cOwnerAvatar = comment.getString("avatar");
			// Taste values are kept as strings even though the send screen posts integers. The
			// getters hand back whatever text the server returned.
			tasteBitter = comment.getString("talkh");
			tasteSpicy = comment.getString("tond");
			tasteSweet = comment.getString("shirin");
			tasteSalty = comment.getString("shoor");
			tasteSour = comment.getString("torsh");
			tasteDelicious = comment.getString("lazizi");
			cOwnerName = comment.getString("full_name");
			tDate = comment.getString("date");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int gettasteId() {
		return tasteId;
	}

	public void settasteId(int cID) {
		this.tasteId = cID;
	}

	public int getcOwnerId() {
		return cOwnerId;
	}

	public void setcOwnerId(int cOwnerId) {
		this.cOwnerId = cOwnerId;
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

	public String gettDate() {
		return tDate;
	}

	public void settDate(String cDate) {
		this.tDate = cDate;
	}

	public String getTasteSpicy() {
		return tasteSpicy;
	}

	public void setTasteSpicy(String tasteSpicy) {
		this.tasteSpicy = tasteSpicy;
	}

	public String getTasteSour() {
		return tasteSour;
	}

	public void setTasteSour(String tasteSour) {
		this.tasteSour = tasteSour;
	}

	public String getTasteSalty() {
		return tasteSalty;
	}

	public void setTasteSalty(String tasteSalty) {
		this.tasteSalty = tasteSalty;
	}

	public String getTasteSweet() {
		return tasteSweet;
	}

	public void setTasteSweet(String tasteSweet) {
		this.tasteSweet = tasteSweet;
	}

	public String getTasteBitter() {
		return tasteBitter;
	}

	public void setTasteBitter(String tasteBitter) {
		this.tasteBitter = tasteBitter;
	}

	public String getTasteDelicious() {
		return tasteDelicious;
	}

	public void setTasteDelicious(String tasteDelicious) {
		this.tasteDelicious = tasteDelicious;
	}
}
