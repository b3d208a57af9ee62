/*
 * Holds one recipe as plain fields and builds it either empty or from a server JSON object. The
 * JSON constructor copies the scalar values and turns the ingredient, step and tag arrays into
 * lists of ContentValues. It maps the vote, chart and nutrition objects into ContentValues under
 * the keys used here, and copies the two note arrays into String arrays. After construction,
 * fields are read and replaced through the getters and setters, which store and return the same
 * references they get. No ranges or nulls are checked, so callers see whatever the JSON or the
 * setters supplied.
 */
package ir.jalvetia.recipe;

import android.content.ContentValues;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipeItem {

    private int id;
    /**
     * Total count read from like_count; it is separate from liked, which holds only a 0 or 1 flag.
     */
    private int like;
    private int totalView;
    private int userId;
    private int preparationTime;
    private int cookingTime;
    private int suitableFor;
    private String keywords;
    /**
     * Not read from JSON: the JSON constructor sets 0, so only setAccept gives it another value.
     */
    private int accept;
    private String name;
    private String image;
    private String ownerAvatar;
    private String date;
    /**
     * Null after the default constructor, but the empty string after the JSON constructor,
     * whatever the JSON holds.
     */
    private String lastUpdate;
    private String username;
    private String cookWay;
    private String foodStyle;
    /**
     * Stored as an int: the JSON constructor turns the boolean liked into 1 or 0.
     */
    private int liked;
    /**
     * Filled from food_style_id, read from the same object that gives the foodStyle text.
     */
    private int catId;
    /**
     * One entry per step with an int "step" and a String "rule", kept in the JSON array's order,
     * not sorted by step.
     */
    private ArrayList<ContentValues> recipeRules;
    /**
     * Each entry has an int "id", a String "name" and an int "count".
     */
    private ArrayList<ContentValues> recipeTags;
    /**
     * Every value in these entries is a String, including "amount" and "unit_id", and "id" has its
     * fd_ prefix removed.
     */
    private ArrayList<ContentValues> recipeIngredients;
    /**
     * Filled from notes.positive; disadvantages is filled the same way from notes.negative.
     */
    private String[] advantages;
    private String[] disadvantages;
    /**
     * Sixteen Float nutrient values under t_ keys, plus an int under "pors_gram".
     */
    private ContentValues recipeNutritionalValues;
    /**
     * The same sixteen t_ keys as recipeNutritionalValues, but with no "pors_gram" entry.
     */
    private ContentValues recipeNutritionalPercents;
    /**
     * Six int counts from the JSON "vote" object, stored under the same keys.
     */
    private ContentValues recipeTastes;
    /**
     * Doubles under "protein", "carbo" and "fat", renamed from the JSON keys p, c and f.
     */
    private ContentValues donutChart;
    /**
     * Read from vote_before, while rated comes from rate_before.
     */
    private boolean voteBefore;
    private boolean rated;
    private double score;

    // constructors
    public RecipeItem() {

        // Each field gets the value Java would give it anyway, so an item built this way returns
        // null from every list, array and ContentValues getter until a setter fills it.
        this.id = 0 ;
        this.like = 0 ;
        this.totalView = 0 ;
        this.userId = 0 ;
        this.preparationTime = 0 ;
        this.cookingTime = 0 ;
        this.suitableFor = 0 ;
        this.keywords = null ;
        this.accept = 0 ;
        this.name = null ;
        this.image = null ;
        this.ownerAvatar = null ;
        this.date = null ;
        this.lastUpdate = null ;
        this.username = null ;
        this.cookWay = null ;
        this.foodStyle = null ;
        this.liked = 0;
        this.catId = 0 ;
        this.recipeRules = null ;
        this.recipeTags = null ;
        this.recipeIngredients = null ;
        this.advantages = null;
        this.disadvantages = null;
        this.recipeNutritionalValues = null ;
        this.recipeNutritionalPercents = null ;
        this.recipeTastes = null ;
        this.donutChart = null ;
        this.voteBefore = false ;
        this.rated = false;
        this.score = 0.0 ;
    }

    public RecipeItem(JSONObject jsonObject){

        // These ints are locals and reach the fields only after the try, so a failure keeps the
        // ones read so far. Example: if total_view is missing, id, like and catId keep their
        // values while totalView and every int read after it stay 0.
        int id = 0, like=0, totalView=0, userId=0, preparationTime=0, cookingTime=0, suitableFor=0,
                accept=0, liked=0, catId=0;

        JSONArray tmpArray;
        JSONObject tmpJson ;
        ContentValues tmpContentValues ;

        try {
            id = jsonObject.getInt("id");
            like = jsonObject.getInt("like_count");
            catId = jsonObject.getInt("food_style_id");
            totalView = jsonObject.getInt("total_view");
            userId = jsonObject.getInt("user_id");
            preparationTime = jsonObject.getInt("preparation_time");
            // From here on, String and object fields are set directly, so after a JSONException
            // they keep the values read before the failing key and the rest stay null.
            cookWay = jsonObject.getString("cook_way");
            foodStyle = jsonObject.getString("food_style");
            cookingTime = jsonObject.getInt("cooking_time");
            suitableFor = jsonObject.getInt("suitable_for");
            keywords = jsonObject.getString("keywords");
            // Set to 0 whatever the JSON holds, as lastUpdate is set to the empty string below.
            accept = 0;
            name = jsonObject.getString("name");
            image = jsonObject.getString("pic");
            ownerAvatar = jsonObject.getString("avatar");
            date = jsonObject.getString("date");
            lastUpdate = "";
            username = jsonObject.getString("username");

            // A missing or non-boolean key here throws and ends parsing, leaving the ingredients,
            // steps, tags and charts unset.
            voteBefore = jsonObject.getBoolean("vote_before");
            rated = jsonObject.getBoolean("rate_before");
            score = jsonObject.getDouble("score");

            // The JSON boolean becomes an int: true gives 1, false gives 0.
            liked = jsonObject.getBoolean("liked")?1:0 ;

            // The array is fetched before the list is created, so a missing recipes_materials key
            // leaves recipeIngredients null; an empty array gives an empty list.
            tmpArray = jsonObject.getJSONArray("recipes_materials");
            recipeIngredients = new ArrayList<>();
            for (int i=0; i<tmpArray.length();i++){
                tmpJson = tmpArray.getJSONObject(i);
                tmpContentValues = new ContentValues();

                tmpContentValues.put("unit_name", tmpJson.getString("unit_name"));
                tmpContentValues.put("Long_Desc", tmpJson.getString("Long_Desc"));
                tmpContentValues.put("pic", tmpJson.getString("pic"));
                tmpContentValues.put("unit_id", tmpJson.getString("unit_id"));
                tmpContentValues.put("amount", tmpJson.getString("amount"));
                // String.replace removes every occurrence of fd_, so "fd_123" is stored as "123".
                tmpContentValues.put("id", tmpJson.getString("id").replace("fd_",""));

                recipeIngredients.add(tmpContentValues);
            }

            // Unlike the ingredients, this list is created before its array is fetched, so a
            // missing recipes_rule key leaves an empty list rather than null.
            recipeRules = new ArrayList<>();
            tmpArray = jsonObject.getJSONArray("recipes_rule");
            for (int i=0; i<tmpArray.length();i++){
                tmpJson = tmpArray.getJSONObject(i);

                tmpContentValues = new ContentValues();
                tmpContentValues.put("step", tmpJson.getInt("step"));
                tmpContentValues.put("rule", tmpJson.getString("rule"));
                recipeRules.add(tmpContentValues);
            }

            // The list is created before the fetch, as for the steps, so a missing recipes_tags
            // key leaves an empty list.
            recipeTags = new ArrayList<>();
            tmpArray = jsonObject.getJSONArray("recipes_tags");
            for (int i=0; i<tmpArray.length();i++){
                tmpJson = tmpArray.getJSONObject(i);
                tmpContentValues = new ContentValues();

                tmpContentValues.put("id", tmpJson.getInt("id"));
                tmpContentValues.put("name", tmpJson.getString("name"));
                tmpContentValues.put("count", tmpJson.getInt("count"));

                recipeTags.add(tmpContentValues);
            }

            // The six counts are copied under their JSON names; a missing key throws and leaves
            // recipeTastes partly filled.
            tmpJson = jsonObject.getJSONObject("vote");
            recipeTastes = new ContentValues();
            recipeTastes.put("talkh", tmpJson.getInt("talkh"));
            recipeTastes.put("tond", tmpJson.getInt("tond"));
            recipeTastes.put("shoor", tmpJson.getInt("shoor"));
            recipeTastes.put("torsh", tmpJson.getInt("torsh"));
            recipeTastes.put("lazizi", tmpJson.getInt("lazizi"));
            recipeTastes.put("shirin", tmpJson.getInt("shirin"));

            // The JSON uses one-letter keys, which are stored under full names so readers of
            // donutChart ask for "protein", "carbo" and "fat".
            tmpJson = jsonObject.getJSONObject("donut_chart");
            donutChart = new ContentValues();
            donutChart.put("protein", tmpJson.getDouble("p"));
            donutChart.put("carbo", tmpJson.getDouble("c"));
            donutChart.put("fat", tmpJson.getDouble("f"));

            tmpJson = jsonObject.getJSONObject("nutr_val");
            recipeNutritionalValues = new ContentValues();
            // Each value is read as text and parsed with Float.parseFloat. A value that is not a
            // number throws NumberFormatException, which the JSONException catch below does not
            // handle, so it leaves the constructor.
            recipeNutritionalValues.put("t_sodium", Float.parseFloat(tmpJson.getString("t_sodium")));
            recipeNutritionalValues.put("t_scale", Float.parseFloat(tmpJson.getString("t_scale")));
            recipeNutritionalValues.put("t_fiber", Float.parseFloat(tmpJson.getString("t_fiber")));
            recipeNutritionalValues.put("t_energy", Float.parseFloat(tmpJson.getString("t_energy")));
            recipeNutritionalValues.put("t_prot", Float.parseFloat(tmpJson.getString("t_prot")));
            recipeNutritionalValues.put("t_amount", Float.parseFloat(tmpJson.getString("t_amount")));
            recipeNutritionalValues.put("t_iron", Float.parseFloat(tmpJson.getString("t_iron")));
            recipeNutritionalValues.put("t_carbo", Float.parseFloat(tmpJson.getString("t_carbo")));
            recipeNutritionalValues.put("t_cholestrol", Float.parseFloat(tmpJson.getString("t_cholestrol")));
            recipeNutritionalValues.put("t_calsium", Float.parseFloat(tmpJson.getString("t_calsium")));
            recipeNutritionalValues.put("t_potas", Float.parseFloat(tmpJson.getString("t_potas")));
            recipeNutritionalValues.put("t_sat_fat", Float.parseFloat(tmpJson.getString("t_sat_fat")));
            recipeNutritionalValues.put("t_vit_c", Float.parseFloat(tmpJson.getString("t_vit_c")));
            recipeNutritionalValues.put("t_vit_a", Float.parseFloat(tmpJson.getString("t_vit_a")));
            recipeNutritionalValues.put("t_fat", Float.parseFloat(tmpJson.getString("t_fat")));
            recipeNutritionalValues.put("t_sugar", Float.parseFloat(tmpJson.getString("t_sugar")));
            // The portion weight comes from the top-level pors_gm key, not from nutr_val, and is
            // stored as an int under "pors_gram".
            recipeNutritionalValues.put("pors_gram", jsonObject.getInt("pors_gm"));

            // Parsed the same way as nutr_val into the same sixteen keys, with no portion entry.
            tmpJson = jsonObject.getJSONObject("nutr_percent");
            recipeNutritionalPercents = new ContentValues();
            recipeNutritionalPercents.put("t_sodium", Float.parseFloat(tmpJson.getString("t_sodium")));
            recipeNutritionalPercents.put("t_scale", Float.parseFloat(tmpJson.getString("t_scale")));
            recipeNutritionalPercents.put("t_fiber", Float.parseFloat(tmpJson.getString("t_fiber")));
            recipeNutritionalPercents.put("t_energy", Float.parseFloat(tmpJson.getString("t_energy")));
            recipeNutritionalPercents.put("t_prot", Float.parseFloat(tmpJson.getString("t_prot")));
            recipeNutritionalPercents.put("t_amount", Float.parseFloat(tmpJson.getString("t_amount")));
            recipeNutritionalPercents.put("t_iron", Float.parseFloat(tmpJson.getString("t_iron")));
            recipeNutritionalPercents.put("t_carbo", Float.parseFloat(tmpJson.getString("t_carbo")));
            recipeNutritionalPercents.put("t_cholestrol", Float.parseFloat(tmpJson.getString("t_cholestrol")));
            recipeNutritionalPercents.put("t_calsium", Float.parseFloat(tmpJson.getString("t_calsium")));
            recipeNutritionalPercents.put("t_potas", Float.parseFloat(tmpJson.getString("t_potas")));
            recipeNutritionalPercents.put("t_sat_fat", Float.parseFloat(tmpJson.getString("t_sat_fat")));
            recipeNutritionalPercents.put("t_vit_c", Float.parseFloat(tmpJson.getString("t_vit_c")));
            recipeNutritionalPercents.put("t_vit_a", Float.parseFloat(tmpJson.getString("t_vit_a")));
            recipeNutritionalPercents.put("t_fat", Float.parseFloat(tmpJson.getString("t_fat")));
            recipeNutritionalPercents.put("t_sugar", Float.parseFloat(tmpJson.getString("t_sugar")));

            // Each array is sized to its JSON length, so an empty positive or negative list gives
            // a zero-length array, not null.
            tmpArray = jsonObject.getJSONObject("notes").getJSONArray("positive");
            advantages = new String[tmpArray.length()];
            for (int i=0; i<advantages.length; i++)
                advantages[i] = tmpArray.getString(i);

            tmpArray = jsonObject.getJSONObject("notes").getJSONArray("negative");
            disadvantages = new String[tmpArray.length()];
            for (int i=0; i<disadvantages.length; i++)
                disadvantages[i] = tmpArray.getString(i);

        } catch (JSONException e) {
            // The error is only logged and the constructor returns normally, so the caller gets a
            // partly filled item.
            Log.e("RecipeItem", "----"+e.getMessage());
        }
        // Copies the locals read in the try; every int not reached before a failure stays 0.
        this.id = id ;
        this.like = like ;
        this.totalView = totalView ;
        this.userId = userId ;
        this.preparationTime = preparationTime ;
        this.cookingTime = cookingTime ;
        this.suitableFor = suitableFor ;
        this.accept = accept ;
        this.liked = liked;
        this.catId = catId ;
    }

    // get-set methods
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    public int getLike() {
        return like;
    }
    public void setLike(int like) {
        this.like = like;
    }

    public int gettotalView() {
        return totalView;
    }
    public void settotalView(int totalView) {
        this.totalView = totalView;
    }

    public int getuserId() {
        return userId;
    }
    public void setuserId(int userId) {
        this.userId = userId;
    }

    public int getpreparationTime() {
        return preparationTime;
    }
    public void setpreparationTime(int preparationTime) {
        this.preparationTime = preparationTime;
    }

    public int getcookingTime() {
        return cookingTime;
    }
    public void setcookingTime(int cookingTime) {
        this.cookingTime = cookingTime;
    }

    public int getsuitableFor() {
        return suitableFor;
    }
    public void setsuitableFor(int suitableFor) {
        this.suitableFor = suitableFor;
    }

    public String getKeywords() {
        return keywords;
    }
    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public int getAccept() {
        return accept;
    }
    public void setAccept(int accept) {
        this.accept = accept;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
    }

    public String getownerAvatar() {
        return ownerAvatar;
    }
    public void setownerAvatar(String ownerAvatar) {
        this.ownerAvatar = ownerAvatar;
    }

    public String getDate() {
        return date;
    }
    public void setDate(String date) {
        this.date = date;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }
    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public boolean isVoteBefore() {
        return voteBefore;
    }

    public void setVoteBefore(boolean voteBefore) {
        this.voteBefore = voteBefore;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCookWay() {
        return cookWay;
    }

    public void setCookWay(String cookWay) {
        this.cookWay = cookWay;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this item.
     */
    public ArrayList<ContentValues> getRecipeRules() {
        return recipeRules;
    }

    /**
     * Stores the given reference without copying, and null is accepted.
     */
    public void setRecipeRules(ArrayList<ContentValues> recipeRules) {
        this.recipeRules = recipeRules;
    }

    public ContentValues getRecipeNutritionalValues() {
        return recipeNutritionalValues;
    }

    public void setRecipeNutritionalValues(ContentValues recipeNutritionalValues) {
        this.recipeNutritionalValues = recipeNutritionalValues;
    }

    public ContentValues getRecipeNutritionalPercents() {
        return recipeNutritionalPercents;
    }

    public void setRecipeNutritionalPercents(ContentValues recipeNutritionalPercents) {
        this.recipeNutritionalPercents = recipeNutritionalPercents;
    }

    public ContentValues getRecipeTastes() {
        return recipeTastes;
    }

    public void setRecipeTastes(ContentValues recipeTastes) {
        this.recipeTastes = recipeTastes;
    }

    public String getFoodStyle() {
        return foodStyle;
    }

    public void setFoodStyle(String foodStyle) {
        this.foodStyle = foodStyle;
    }

    /**
     * 0 or 1 when built from JSON, but setLiked accepts any int.
     */
    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public int getCatId() {
        return catId;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public ContentValues getDonutChart() {
        return donutChart;
    }

    public void setDonutChart(ContentValues donutChart) {
        this.donutChart = donutChart;
    }

    public ArrayList<ContentValues> getRecipeTags() {
        return recipeTags;
    }

    public void setRecipeTags(ArrayList<ContentValues> recipeTags) {
        this.recipeTags = recipeTags;
    }

    public boolean isRated() {
        return rated;
    }

    public void setRated(boolean rated) {
        this.rated = rated;
    }

    /**
     * Returns the stored array itself; writes into it change this item.
     */
    public String[] getAdvantages() {
        return advantages;
    }

    public void setAdvantages(String[] advantages) {
        this.advantages = advantages;
    }

    public String[] getDisadvantages() {
        return disadvantages;
    }

    public void setDisadvantages(String[] disadvantages) {
        this.disadvantages = disadvantages;
    }

    public ArrayList<ContentValues> getRecipeIngredients() {
        return recipeIngredients;
    }

    public void setRecipeIngredients(ArrayList<ContentValues> recipeIngredients) {
        this.recipeIngredients = recipeIngredients;
    }
}
