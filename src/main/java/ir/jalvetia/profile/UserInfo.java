/*
 * Holds a user's profile: counts, text fields, avatar, and three lists for own recipes, liked
 * recipe groups and network entries. The JSON constructor fills every field from one server
 * object; the rest of the class is plain getters and setters. MyProfileMyRecipes reads the
 * own-recipes list through the hosting profile activity. Lists are returned as stored, so callers
 * share them with this object and can change them.
 */
package ir.jalvetia.profile;

import android.content.Context;
import android.util.Log;

import ir.jalvetia.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private int recipesCount = 0;
    private int levelNumber = 0;

    private String fullName = null;
    private String rank = null;
    private String aboutMe = null;
    private String experience = null;
    private String avatar = null;

    /**
     * The empty constructor leaves this null until a setter runs. The JSON constructor also leaves
     * it null if parsing stops before the my_recipes array.
     */
    private List<SimpleRecipeItem> myRecipes;
    private List<FavoriteRecipeListItem> likedRecipes;
    private List<MyNetworkListItem> myFollowers;

    public UserInfo() {

    }

    /**
     * Reads keys in order and stops at the first missing or mistyped one. The JSONException is
     * only logged, so every field after that point keeps its default of 0 or null, and the object
     * is still created. For example, without level_number, recipesCount is set but fullName, the
     * text fields and all three lists stay null.
     */
    public UserInfo(JSONObject data, Context context) {
        JSONArray jsonArray;

        try {
            recipesCount = data.getInt("recipes_count");
            levelNumber = data.getInt("level_number");
            fullName = data.getString("full_name");
            rank = data.getString("rank");
            // A value that reads as the string "null" is replaced with the localized
            // nothing_written text. getString is called twice, once for the check and once for the
            // value.
            aboutMe = !data.getString("about_me").equals("null") ? data.getString("about_me") : context.getString(R.string.nothing_written);
            experience = !data.getString("experience").equals("null") ? data.getString("experience") : context.getString(R.string.nothing_written);

            avatar = data.getString("avatar");

            jsonArray = data.getJSONArray("my_recipes");
            myRecipes = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                myRecipes.add(new SimpleRecipeItem(jsonArray.getJSONObject(i)));
            }

            jsonArray = data.getJSONArray("liked_recipes");
            likedRecipes = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                FavoriteRecipeListItem favoriteRecipeListItem = new FavoriteRecipeListItem();
                // Each liked entry is a group keyed by food_style_id, stored with its name and
                // count.
                favoriteRecipeListItem.setId(obj.getInt("food_style_id"));
                favoriteRecipeListItem.setCatName(obj.getString("name"));
                favoriteRecipeListItem.setItemCount(obj.getInt("count"));
                likedRecipes.add(favoriteRecipeListItem);
            }

            // Entries of my_network go into myFollowers, with type and mutual copied exactly as
            // the server sends them.
            jsonArray = data.getJSONArray("my_network");
            myFollowers = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                MyNetworkListItem listItem = new MyNetworkListItem();
                listItem.setId(obj.getInt("id"));
                listItem.setType(obj.getString("type"));
                listItem.setAvatar(obj.getString("avatar"));
                listItem.setlevelNumber(obj.getInt("level_number"));
                listItem.setRank(obj.getString("rank"));
                listItem.setName(obj.getString("name"));
                listItem.setMutual(obj.getBoolean("mutual"));
                listItem.setrecipesCount(obj.getInt("recipes_count"));
                myFollowers.add(listItem);
            }

        } catch (JSONException e) {
            Log.e("UserInfo", "----" + e.getMessage());
        }
    }

    public int getRecipesCount() {
        return recipesCount;
    }

    public void setRecipesCount(int recipesCount) {
        this.recipesCount = recipesCount;
    }

    public int getLevelNumber() {
        return levelNumber;
    }

    public void setLevelNumber(int levelNumber) {
        this.levelNumber = levelNumber;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Returns the stored list itself, so MyProfileMyRecipes' subList view and any change a caller
     * makes act on this object's data.
     */
    public List<SimpleRecipeItem> getMyRecipes() {
        return myRecipes;
    }

    public void setMyRecipes(List<SimpleRecipeItem> myRecipes) {
        this.myRecipes = myRecipes;
    }

    public List<FavoriteRecipeListItem> getLikedRecipes() {
        return likedRecipes;
    }

    public void setLikedRecipes(List<FavoriteRecipeListItem> likedRecipes) {
        this.likedRecipes = likedRecipes;
    }

    public List<MyNetworkListItem> getMyFolowers() {
        return myFollowers;
    }

    public void setMyFolowers(List<MyNetworkListItem> myFolowers) {
        this.myFollowers = myFolowers;
    }
}
