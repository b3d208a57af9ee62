/*
 * Wraps a JSON object and pulls six arrays out of it, one per public field, to serve as the lists
 * of search choices.
 */
package ir.jalvetia.search_recipes;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchInfo {
	
	//Data
	public JSONArray meal;
	public JSONArray foodStyle;
	public JSONArray cookWay;
	public JSONArray cookDuration;
	public JSONArray amount;
	public JSONArray nutrient;
	
	/**
	 * Keys are read in order, so if one is missing or not an array, the JSONException is logged,
	 * the fields already read are kept and the rest stay null.
	 */
	public SearchInfo(JSONObject data) {
		try {
			meal = data.getJSONArray("meal");
			foodStyle = data.getJSONArray("rec_style");
			cookWay = data.getJSONArray("cook_way");
			cookDuration = data.getJSONArray("making_time");
			amount = data.getJSONArray("m4_dropdonw1");
			nutrient = data.getJSONArray("m4_dropdown2");
			
		}catch(JSONException e) {
			Log.e("SearchInfo", "----" + e.getMessage());
		}
	}
}
