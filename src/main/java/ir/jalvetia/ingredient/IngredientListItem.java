/*
 * Holds the data of one row in the ingredient list, filled from one entry of the nutrient-value
 * response; numeric fields start at 0 and object fields at null until set.
 */
package ir.jalvetia.ingredient;

import org.json.JSONArray;

public class IngredientListItem {

    private int catId = 0;
    private int comments = 0;
    private int ingredientId = 0;
    private int totalView = 0;
    /**
     * like holds a count and liked holds the liked flag of the row.
     */
    private int like = 0;
    private String ingredientImage = null;
    private String ingredientName = null;
    /**
     * Stored as an int flag, 1 or 0 as set by the list, and returned as an int by isLiked.
     */
    private int liked = 0;
    /**
     * The raw "values" array of the entry, stored by reference without parsing.
     */
    private JSONArray nutrients = null;

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getTotalView() {
        return totalView;
    }

    public void setTotalView(int totalView) {
        this.totalView = totalView;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public int isLiked() {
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

    public String getIngredientName() {
        return ingredientName;
    }

    public void setIngredientName(String ingredienName) {
        this.ingredientName = ingredienName;
    }

    public String getIngredientImage() {
        return ingredientImage;
    }

    public void setIngredientImage(String ingredienImage) {
        this.ingredientImage = ingredienImage;
    }

    public int getIngredientId() {
        return ingredientId;
    }

    public void setIngredientId(int ingredientId) {
        this.ingredientId = ingredientId;
    }

    public JSONArray getNutrients() {
        return nutrients;
    }

    public void setNutrients(JSONArray nutrients) {
        this.nutrients = nutrients;
    }
}
