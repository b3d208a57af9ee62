package ir.jalvetia.profile;

/**
 * One category of a user's liked recipes, with how many recipes it holds.
 */
public class FavoriteRecipeListItem {

    private int id = 0;
    private String catName = null;
    private int itemCount = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }
}
