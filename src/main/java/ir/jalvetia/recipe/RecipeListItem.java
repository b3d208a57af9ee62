/*
 * Plain holder for one recipe row: setters fill it and getters hand the values back unchanged,
 * with ints at 0 and strings at null until set.
 */
package ir.jalvetia.recipe;

/**
 * One row of a recipe list, as the lists and DBHelper fill it.
 */
public class RecipeListItem {

    /**
     * recipeId and catId default to 0, so an unset id reads as 0.
     */
    private int recipeId = 0;
    private int catId = 0;
    private String catName = null;
    private int userId = 0;
    /**
     * The counters like, totalView and comments start at 0 and are stored as given.
     */
    private int like = 0;
    private int totalView = 0;
    private int comments = 0;
    private String ownerName = null;
    private String ownerAvatar = null;
    /**
     * The full image and the thumbnail are kept as separate strings, each null until set.
     */
    private String recipeImage = null;
    private String recipeThumb = null;
    private String recipeName = null;
    /**
     * An int flag, not a boolean, so callers compare it against a number.
     */
    private int liked = 0;

    public int getRecipeId() {
        return recipeId;
    }

    public void setRecipeId(int recipeId) {
        this.recipeId = recipeId;
    }

    public int getCatId() {
        return catId;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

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

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerAvatar() {
        return ownerAvatar;
    }

    public void setOwnerAvatar(String ownerAvatar) {
        this.ownerAvatar = ownerAvatar;
    }

    public String getRecipeImage() {
        return recipeImage;
    }

    public void setRecipeImage(String recipeImage) {
        this.recipeImage = recipeImage;
    }

    public String getRecipeThumb() {
        return recipeThumb;
    }

    public void setRecipeThumb(String recipeThumb) {
        this.recipeThumb = recipeThumb;
    }

    /**
     * Spelled as the adapters call it; the setter is setRecipeName.
     */
    public String getRcipeName() {
        return recipeName;
    }

    /**
     * Pairs with getRcipeName; both use the same recipeName field.
     */
    public void setRecipeName(String recipeName) {
        this.recipeName = recipeName;
    }

    /**
     * Returns 1 or 0 rather than a boolean.
     */
    public int isLiked() {
        return liked;
    }

    /**
     * Stores the int as given; isLiked returns that same int.
     */
    public void setLiked(int liked) {
        this.liked = liked;
    }
}
