/*
 * Holds one ingredient as parsed from the "value" object of a "food/show" response. The
 * constructor copies the scalar fields, then turns four nested objects into ContentValues maps
 * whose keys the tabs read. A JSONException is caught and logged inside the constructor, so every
 * field after the failing key keeps its default of 0, false or null. A bad number string makes
 * Float.parseFloat throw NumberFormatException, which is not caught here and leaves the
 * constructor.
 */
package ir.jalvetia.ingredient;

import android.content.ContentValues;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class IngredientItem {
	/**
	 * Set to 1 or 0 from the boolean "liked" field.
	 */
	public int liked = 0;
	public int like = 0;
	/**
	 * Not read from the JSON; the caller assigns it.
	 */
	public int id = 0;
	public String category = null;
	public String image = null;
	public String name = null;
	public boolean voteBefore = false;
	/**
	 * Not set by the JSON constructor, so it stays 0 unless assigned elsewhere; Ingredient uses it
	 * for the rank bar width.
	 */
	public double score = 0;
	public long density = 0;
	public long acidity = 0;
	/**
	 * Holds Double values under "protein", "carbo" and "fat", taken from JSON keys "p", "c" and
	 * "f".
	 */
	public ContentValues donutChart = null;
	/**
	 * Holds six Integer values, keyed by the same names as in the JSON.
	 */
	public ContentValues ingredientTastes = null;
	/**
	 * Holds 13 Float values; unlike the nutritional values map it has no "t_energy".
	 */
	public ContentValues ingredientNutritionalPercents = null;
	/**
	 * Holds 14 Float values parsed from strings.
	 */
	public ContentValues ingredientNutritionalValues = null;



	public IngredientItem(JSONObject data) {
		try {
			this.like = data.getInt("like_count");
			this.category = data.getString("category");
			this.name = data.getString("name");
			this.image = data.getString("pic");
			this.voteBefore = data.getBoolean("vote_before");
			// getBoolean throws JSONException if "liked" is absent or not a boolean, which ends
			// parsing here.
			this.liked = data.getBoolean("liked")?1:0;
			this.acidity = data.getLong("acidity");
			this.density = data.getLong("density");

			// Each map is created just before it is filled, so a failure in an earlier object
			// leaves later maps null.
			JSONObject obj = data.getJSONObject("donut_chart");
			donutChart = new ContentValues();
			donutChart.put("protein", obj.getDouble("p"));
			donutChart.put("carbo", obj.getDouble("c"));
			donutChart.put("fat", obj.getDouble("f"));

			obj = data.getJSONObject("tastes");
			ingredientTastes = new ContentValues();
			ingredientTastes.put("talkh", obj.getInt("talkh"));
			ingredientTastes.put("tond", obj.getInt("tond"));
			ingredientTastes.put("shoor", obj.getInt("shoor"));
			ingredientTastes.put("torsh", obj.getInt("torsh"));
			ingredientTastes.put("lazizi", obj.getInt("lazizi"));
			ingredientTastes.put("shirin", obj.getInt("shirin"));

			obj = data.getJSONObject("nutr_val");
			ingredientNutritionalValues = new ContentValues();
			// The server sends these numbers as strings; "12.5" becomes 12.5f.
			ingredientNutritionalValues.put("t_sodium", Float.parseFloat(obj.getString("t_sodium")));
			ingredientNutritionalValues.put("t_fiber", Float.parseFloat(obj.getString("t_fiber")));
			ingredientNutritionalValues.put("t_energy", Float.parseFloat(obj.getString("t_energy")));
			ingredientNutritionalValues.put("t_prot", Float.parseFloat(obj.getString("t_prot")));
			ingredientNutritionalValues.put("t_iron", Float.parseFloat(obj.getString("t_iron")));
			ingredientNutritionalValues.put("t_carbo", Float.parseFloat(obj.getString("t_carbo")));
			ingredientNutritionalValues.put("t_calsium", Float.parseFloat(obj.getString("t_calsium")));
			ingredientNutritionalValues.put("t_potas", Float.parseFloat(obj.getString("t_potas")));
			ingredientNutritionalValues.put("t_sat_fat", Float.parseFloat(obj.getString("t_sat_fat")));
			ingredientNutritionalValues.put("t_vit_c", Float.parseFloat(obj.getString("t_vit_c")));
			ingredientNutritionalValues.put("t_vit_a", Float.parseFloat(obj.getString("t_vit_a")));
			ingredientNutritionalValues.put("t_fat", Float.parseFloat(obj.getString("t_fat")));
			ingredientNutritionalValues.put("t_sugar", Float.parseFloat(obj.getString("t_sugar")));
			ingredientNutritionalValues.put("t_cholestrol", Float.parseFloat(obj.getString("t_cholestrol")));

			// Same keys as the values map except "t_energy".
			obj = data.getJSONObject("nutr_percent");
			ingredientNutritionalPercents = new ContentValues();
			ingredientNutritionalPercents.put("t_sodium", Float.parseFloat(obj.getString("t_sodium")));
			ingredientNutritionalPercents.put("t_fiber", Float.parseFloat(obj.getString("t_fiber")));
			ingredientNutritionalPercents.put("t_prot", Float.parseFloat(obj.getString("t_prot")));
			ingredientNutritionalPercents.put("t_iron", Float.parseFloat(obj.getString("t_iron")));
			ingredientNutritionalPercents.put("t_carbo", Float.parseFloat(obj.getString("t_carbo")));
			ingredientNutritionalPercents.put("t_cholestrol", Float.parseFloat(obj.getString("t_cholestrol")));
			ingredientNutritionalPercents.put("t_calsium", Float.parseFloat(obj.getString("t_calsium")));
			ingredientNutritionalPercents.put("t_potas", Float.parseFloat(obj.getString("t_potas")));
			ingredientNutritionalPercents.put("t_sat_fat", Float.parseFloat(obj.getString("t_sat_fat")));
			ingredientNutritionalPercents.put("t_vit_c", Float.parseFloat(obj.getString("t_vit_c")));
			ingredientNutritionalPercents.put("t_vit_a", Float.parseFloat(obj.getString("t_vit_a")));
			ingredientNutritionalPercents.put("t_fat", Float.parseFloat(obj.getString("t_fat")));
			ingredientNutritionalPercents.put("t_sugar", Float.parseFloat(obj.getString("t_sugar")));
		} catch (JSONException e) {
			Log.e("IngredientItem", "----" + e.getMessage());
		}
	}

	/**
	 * Leaves every field at its declared default.
	 */
	public IngredientItem() {

	}
}
