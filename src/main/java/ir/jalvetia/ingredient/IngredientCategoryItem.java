/*
 * Holds one ingredient category as DBHelper keeps it in food_categories; its fields stay 0 or null
 * until they are set.
 */
package ir.jalvetia.ingredient;

/**
 * One ingredient category; a parent id of -1 marks a top-level one.
 */
public class IngredientCategoryItem {

    private int id = 0;
    private String name = null;
    private String image = null;
    /**
     * getFoodCategories sets this from its argument rather than reading the column.
     */
    private int parentId = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }
}
