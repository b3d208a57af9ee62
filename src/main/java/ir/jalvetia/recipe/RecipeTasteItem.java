/*
 * Holds one user's taste rating for a recipe, read from a JSON object sent by the server. It keeps
 * six taste values as strings, plus the rater's id, name and avatar and the date of the rating.
 * The constructor fills the fields once; after that, plain getters and setters read and replace
 * them.
 */
package ir.jalvetia.recipe;

import org.json.JSONException;
import org.json.JSONObject;

public class RecipeTasteItem {

	private int tasteId, cOwnerId;
	/**
	 * Each taste is read with getString, so a numeric JSON value is stored as its text form, e.g.
	 * 3 becomes "3".
	 */
	private String tasteBitter, tasteSpicy, tasteSweet, tasteSalty, tasteSour, tasteDelicious;
	private String cOwnerName, cOwnerAvatar;
	private String tDate;

	public RecipeTasteItem(JSONObject taste) {
		// Keys are read in order inside one try, and the first missing or mistyped key ends
		// parsing. That field and every later one keep their default of 0 or null. For example, a
		// missing "talkh" leaves all six tastes, the name and the date null, while the id, user id
		// and avatar are kept.
		try {
			// "id" and "user_id" are read with getInt, so a non-numeric value here throws before
			// anything else is set.
			tasteId = taste.getInt("id");
			cOwnerId = taste.getInt("user_id");
			cOwnerAvatar = taste.getString("avatar");
			tasteBitter = taste.getString("talkh");
			tasteSpicy = taste.getString("tond");
			tasteSweet = taste.getString("shirin");
			tasteSalty = taste.getString("shoor");
			tasteSour = taste.getString("torsh");
			tasteDelicious = taste.getString("lazizi");
			cOwnerName = taste.getString("full_name");
			tDate = taste.getString("date");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int gettasteId() {
		return tasteId;
	}

	/**
	 * The setters only replace the stored field; they do no checks and send nothing back to the
	 * server.
	 */
	public void settasteId(int tasteId) {
		this.tasteId = tasteId;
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

	public void settDate(String tDate) {
		this.tDate = tDate;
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
