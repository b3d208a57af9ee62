/*
 * Wraps one SQLite file: checkDataBase tests for it, createDataBase runs each statement of the
 * schema, and every data method gets the shared connection through db(). Categories, ingredient
 * categories, recipe list rows, full recipes stored as JSON, collections with a sync flag, and
 * basket items each map to their own table. Integer keys go into selections as strings through
 * args. createDataBase has to run before the other methods, because openDataBase opens read-write
 * without a create flag and fails when the file is absent.
 */
package ir.jalvetia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ir.jalvetia.Globals;
import ir.jalvetia.board.CategoryItem;
import ir.jalvetia.ingredient.IngredientCategoryItem;
import ir.jalvetia.personal_plans.BasketItem;
import ir.jalvetia.recipe.RecipeItem;
import ir.jalvetia.recipe.RecipeListItem;

/**
 * The offline copy: the file getFilesDir()/Globals.dbNAME, built by createDataBase from
 * assets/schema.sql. Every method opens the database itself when it is not open.
 */
public class DBHelper {

    private final Context context;
    /**
     * Absolute file path, fixed at construction.
     */
    private final String path;
    /**
     * Shared connection, null until first use; closeDatabase leaves it set but closed, and
     * openDataBase then replaces it.
     */
    private SQLiteDatabase database;

    public DBHelper(Context context) {
        this.context = context;
        this.path = context.getFilesDir().getPath() + "/" + Globals.dbNAME;
    }

    /**
     * Only checks that the file exists, so a file left behind by a createDataBase that threw
     * partway still counts as present.
     */
    public boolean checkDataBase() {
        return new File(path).exists();
    }

    public void createDataBase() throws IOException {
        InputStream in = context.getAssets().open("schema.sql");
        // The \\A delimiter matches only at the start of input, so next() returns the whole stream
        // as one token; an empty asset makes next() throw NoSuchElementException.
        String schema = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        // Uses its own connection, closed in finally, separate from the shared field.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        try {
            // Each piece between semicolons runs as one statement, so the schema's statements must
            // not contain semicolons of their own; blank pieces, such as whitespace after the last
            // semicolon, are skipped.
            for (String statement : schema.split(";"))
                if (statement.trim().length() > 0)
                    db.execSQL(statement);
        } catch (Exception e) {
            // Any SQL failure surfaces as an IOException carrying only the message; statements
            // that ran before it stay applied, since there is no transaction.
            throw new IOException(e.getMessage());
        } finally {
            db.close();
        }
    }

    /**
     * Synchronized with closeDatabase so two threads can't each open a connection into the same
     * field.
     */
    public synchronized void openDataBase() {
        if (database == null || !database.isOpen())
            database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
    }

    public synchronized void closeDatabase() {
        // The field is not cleared, so the next db() call sees isOpen false and reopens.
        if (database != null)
            database.close();
    }

    public void close() {
        closeDatabase();
    }

    /**
     * Entry point for every table method: it ensures the connection is open, then returns it.
     */
    private SQLiteDatabase db() {
        openDataBase();
        return database;
    }

    /**
     * Turns each value into its String.valueOf text for selectionArgs; args(5) gives {"5"}, and a
     * null value becomes "null".
     */
    private static String[] args(Object... values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++)
            result[i] = String.valueOf(values[i]);
        return result;
    }

    // Categories

    public void saveCategories(ArrayList<CategoryItem> items) {
        // Inserts each item on its own, outside any transaction; insert returns -1 instead of
        // throwing when the table rejects a row, so a rejected item is skipped and the rest still
        // go in.
        for (CategoryItem item : items) {
            ContentValues cv = new ContentValues();
            cv.put("id", item.getId());
            cv.put("name", item.getName());
            cv.put("image", item.getImage());
            cv.put("child_count", item.getChildCount());
            cv.put("parent_id", item.getParentId());
            db().insert("categories", null, cv);
        }
    }

    public ArrayList<CategoryItem> getCategories(int parentId) {
        ArrayList<CategoryItem> list = new ArrayList<>();
        // Returns only the direct children of parentId, with -1 giving the top level; with no
        // ORDER BY, row order is whatever SQLite returns.
        Cursor c = db().query("categories", null, "parent_id = ?", args(parentId), null, null, null);
        while (c.moveToNext()) {
            CategoryItem item = new CategoryItem();
            item.setId(c.getInt(c.getColumnIndex("id")));
            item.setName(c.getString(c.getColumnIndex("name")));
            item.setImage(c.getString(c.getColumnIndex("image")));
            item.setChildCount(c.getInt(c.getColumnIndex("child_count")));
            // Taken from the argument, since it equals the column for every matched row.
            item.setParentId(parentId);
            list.add(item);
        }
        c.close();
        return list;
    }

    /**
     * The null where clause removes every category row.
     */
    public int deleteCategories() {
        return db().delete("categories", null, null);
    }

    /**
     * Same pattern as saveCategories for food_categories, with no child_count column in this
     * mapping.
     */
    public void saveFoodCategories(ArrayList<IngredientCategoryItem> items) {
        for (IngredientCategoryItem item : items) {
            ContentValues cv = new ContentValues();
            cv.put("id", item.getId());
            cv.put("name", item.getName());
            cv.put("image", item.getImage());
            cv.put("parent_id", item.getParentId());
            db().insert("food_categories", null, cv);
        }
    }

    public ArrayList<IngredientCategoryItem> getFoodCategories(int parentId) {
        ArrayList<IngredientCategoryItem> list = new ArrayList<>();
        Cursor c = db().query("food_categories", null, "parent_id = ?", args(parentId), null, null, null);
        while (c.moveToNext()) {
            IngredientCategoryItem item = new IngredientCategoryItem();
            item.setId(c.getInt(c.getColumnIndex("id")));
            item.setName(c.getString(c.getColumnIndex("name")));
            item.setImage(c.getString(c.getColumnIndex("image")));
            item.setParentId(parentId);
            list.add(item);
        }
        c.close();
        return list;
    }

    public int deleteFoodCategories() {
        return db().delete("food_categories", null, null);
    }

    // Recipe list rows

    public long saveRecipeListItem(RecipeListItem item) {
        // Maps each RecipeListItem field to its column, with like going to like_count; the result
        // is the new rowid, or -1 when the insert fails.
        ContentValues cv = new ContentValues();
        cv.put("recipe_id", item.getRecipeId());
        cv.put("cat_id", item.getCatId());
        cv.put("cat_name", item.getCatName());
        cv.put("user_id", item.getUserId());
        cv.put("like_count", item.getLike());
        cv.put("total_view", item.getTotalView());
        cv.put("comments", item.getComments());
        cv.put("owner_name", item.getOwnerName());
        cv.put("owner_avatar", item.getOwnerAvatar());
        cv.put("recipe_image", item.getRecipeImage());
        cv.put("recipe_thumb", item.getRecipeThumb());
        cv.put("recipe_name", item.getRcipeName());
        cv.put("liked", item.isLiked());
        return db().insert("recipe_list_items", null, cv);
    }

    /**
     * Rows for the same recipe_id are not merged here; getRecipeListItem later returns the
     * earliest one.
     */
    public void saveRecipeListItems(ArrayList<RecipeListItem> items) {
        for (RecipeListItem item : items)
            saveRecipeListItem(item);
    }

    private ArrayList<RecipeListItem> getRecipeListItems(String selection, String[] selectionArgs) {
        ArrayList<RecipeListItem> list = new ArrayList<>();
        // Ordering by rowid returns rows in insertion order, the order in which a list was saved.
        Cursor c = db().query("recipe_list_items", null, selection, selectionArgs, null, null, "rowid");
        while (c.moveToNext()) {
            RecipeListItem item = new RecipeListItem();
            item.setRecipeId(c.getInt(c.getColumnIndex("recipe_id")));
            item.setCatId(c.getInt(c.getColumnIndex("cat_id")));
            item.setCatName(c.getString(c.getColumnIndex("cat_name")));
            item.setUserId(c.getInt(c.getColumnIndex("user_id")));
            item.setLike(c.getInt(c.getColumnIndex("like_count")));
            item.setTotalView(c.getInt(c.getColumnIndex("total_view")));
            item.setComments(c.getInt(c.getColumnIndex("comments")));
            item.setOwnerName(c.getString(c.getColumnIndex("owner_name")));
            item.setOwnerAvatar(c.getString(c.getColumnIndex("owner_avatar")));
            item.setRecipeImage(c.getString(c.getColumnIndex("recipe_image")));
            item.setRecipeThumb(c.getString(c.getColumnIndex("recipe_thumb")));
            item.setRecipeName(c.getString(c.getColumnIndex("recipe_name")));
            item.setLiked(c.getInt(c.getColumnIndex("liked")));
            list.add(item);
        }
        c.close();
        return list;
    }

    public ArrayList<RecipeListItem> getRecipeListItems(int catId) {
        return getRecipeListItems("cat_id = ?", args(catId));
    }

    public ArrayList<RecipeListItem> getMyRecipeListItems(int userId) {
        return getRecipeListItems("user_id = ?", args(userId));
    }

    public ArrayList<RecipeListItem> getFavoriteRecipeListItems() {
        // Matches rows whose liked column holds 1; rows holding 0 or null are left out.
        return getRecipeListItems("liked = 1", null);
    }

    /**
     * The first stored row of that recipe; a recipe stored only through saveRecipe gives a row
     * built from it as CollectionRecipeList builds one, or null when neither is stored.
     */
    public RecipeListItem getRecipeListItem(int recipeId) {
        ArrayList<RecipeListItem> list = getRecipeListItems("recipe_id = ?", args(recipeId));
        if (list.size() > 0)
            return list.get(0);
        // Guards the getRecipe call below so a missing id gives null here.
        if (!recipeExists(recipeId))
            return null;
        RecipeItem recipe = getRecipe(recipeId);
        RecipeListItem item = new RecipeListItem();
        item.setLike(recipe.getLike());
        item.setTotalView(recipe.gettotalView());
        item.setUserId(recipe.getuserId());
        item.setRecipeId(recipeId);
        item.setCatId(recipe.getCatId());
        item.setOwnerName(recipe.getUsername());
        item.setOwnerAvatar(recipe.getownerAvatar());
        item.setRecipeImage(recipe.getImage());
        // A full recipe holds one image, so it fills both image and thumbnail; category name and
        // comment count keep their RecipeListItem defaults.
        item.setRecipeThumb(recipe.getImage());
        item.setRecipeName(recipe.getName());
        item.setLiked(recipe.getLiked());
        return item;
    }

    public int deleteRecipeListItem(int recipeId) {
        return db().delete("recipe_list_items", "recipe_id = ?", args(recipeId));
    }

    public int deleteRecipeListItems(int catId) {
        return db().delete("recipe_list_items", "cat_id = ?", args(catId));
    }

    public int deleteMyRecipeListItems(int userId) {
        return db().delete("recipe_list_items", "user_id = ?", args(userId));
    }

    /**
     * Updates every list row of that recipe, so duplicates stay in step, and returns the number of
     * rows changed.
     */
    public int updateRecipeListItem(ContentValues values, int recipeId) {
        return db().update("recipe_list_items", values, "recipe_id = ?", args(recipeId));
    }

    // Full recipes, kept as the JSON that RecipeItem(JSONObject) reads back

    public boolean recipeExists(int recipeId) {
        return DatabaseUtils.queryNumEntries(db(), "recipes", "id = ?", args(recipeId)) > 0;
    }

    /**
     * With CONFLICT_REPLACE, a row that clashes on a unique id is replaced, so saving again
     * refreshes both data and liked; a JSON error is logged and gives -1.
     */
    public long saveRecipe(RecipeItem recipe) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("id", recipe.getId());
            cv.put("liked", recipe.getLiked());
            cv.put("data", toJson(recipe).toString());
            return db().insertWithOnConflict("recipes", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (JSONException e) {
            Log.e("Response Error _ saveRecipe", "----" + e.getMessage());
            return -1;
        }
    }

    public RecipeItem getRecipe(int recipeId) {
        Cursor c = db().query("recipes", null, "id = ?", args(recipeId), null, null, null);
        RecipeItem recipe = null;
        try {
            if (c.moveToFirst()) {
                recipe = new RecipeItem(new JSONObject(c.getString(c.getColumnIndex("data"))));
                // The column overrides the liked value inside the JSON, so an updateRecipe on
                // liked takes effect without rewriting data.
                recipe.setLiked(c.getInt(c.getColumnIndex("liked")));
            }
        } catch (JSONException e) {
            Log.e("Response Error _ getRecipe", "----" + e.getMessage());
        }
        // Null when no row matches or the stored JSON fails to parse.
        c.close();
        return recipe;
    }

    public int updateRecipe(ContentValues values, int recipeId) {
        return db().update("recipes", values, "id = ?", args(recipeId));
    }

    /**
     * Copies each key with its stored value; null input gives null.
     */
    private static JSONObject toJson(ContentValues cv) throws JSONException {
        if (cv == null)
            return null;
        JSONObject o = new JSONObject();
        for (String key : cv.keySet())
            o.put(key, cv.get(key));
        return o;
    }

    private static JSONArray toJson(List<ContentValues> list) throws JSONException {
        if (list == null)
            return null;
        JSONArray a = new JSONArray();
        for (ContentValues cv : list)
            a.put(toJson(cv));
        return a;
    }

    private static JSONArray toJson(String[] list) {
        return list == null ? null : new JSONArray(Arrays.asList(list));
    }

    /**
     * The reply keys RecipeItem(JSONObject) reads. A part the item lacks is left out, so reading
     * it back stops where the first parse stopped.
     */
    private static JSONObject toJson(RecipeItem r) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", r.getId());
        o.put("like_count", r.getLike());
        o.put("food_style_id", r.getCatId());
        o.put("total_view", r.gettotalView());
        o.put("user_id", r.getuserId());
        o.put("preparation_time", r.getpreparationTime());
        o.put("cook_way", r.getCookWay());
        o.put("food_style", r.getFoodStyle());
        o.put("cooking_time", r.getcookingTime());
        o.put("suitable_for", r.getsuitableFor());
        o.put("keywords", r.getKeywords());
        o.put("name", r.getName());
        o.put("pic", r.getImage());
        o.put("avatar", r.getownerAvatar());
        o.put("date", r.getDate());
        o.put("username", r.getUsername());
        o.put("vote_before", r.isVoteBefore());
        o.put("rate_before", r.isRated());
        o.put("score", r.getScore());
        // Written as a boolean that is true only when getLiked returns 1.
        o.put("liked", r.getLiked() == 1);
        // JSONObject.put with a null value removes the key, so a missing ingredient, rule, tag or
        // taste list is simply absent.
        o.put("recipes_materials", toJson(r.getRecipeIngredients()));
        o.put("recipes_rule", toJson(r.getRecipeRules()));
        o.put("recipes_tags", toJson(r.getRecipeTags()));
        o.put("vote", toJson(r.getRecipeTastes()));
        // The chart's protein, carbo and fat values go back under the short keys p, c and f; with
        // no chart the key is omitted.
        ContentValues donut = r.getDonutChart();
        if (donut != null)
            o.put("donut_chart", new JSONObject().put("p", donut.get("protein"))
                    .put("c", donut.get("carbo")).put("f", donut.get("fat")));
        o.put("nutr_val", toJson(r.getRecipeNutritionalValues()));
        // pors_gm comes from the pors_gram entry of the nutritional values, so it is written only
        // when those values exist.
        if (r.getRecipeNutritionalValues() != null)
            o.put("pors_gm", r.getRecipeNutritionalValues().get("pors_gram"));
        o.put("nutr_percent", toJson(r.getRecipeNutritionalPercents()));
        // notes is written only when both lists exist; if either is missing, both are dropped.
        if (r.getAdvantages() != null && r.getDisadvantages() != null)
            o.put("notes", new JSONObject().put("positive", toJson(r.getAdvantages()))
                    .put("negative", toJson(r.getDisadvantages())));
        return o;
    }

    // Collections: status 1 marks an archived one; sync_state holds whether they are synced

    private void setCollectionsSynced(int synced) {
        // Writes the single collections row of sync_state with CONFLICT_REPLACE: 0 marks local
        // changes not yet sent, 1 marks synced.
        ContentValues cv = new ContentValues();
        cv.put("name", "collections");
        cv.put("synced", synced);
        db().insertWithOnConflict("sync_state", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void setCollectionsSynced() {
        setCollectionsSynced(1);
    }

    public boolean isCollectionsSynced() {
        // True only when a collections row with synced = 1 exists; before any call it is false.
        return DatabaseUtils.queryNumEntries(db(), "sync_state", "name = ? AND synced = 1", args("collections")) > 0;
    }

    public List<Map<String, String>> getCollections() {
        List<Map<String, String>> list = new ArrayList<>();
        // The LEFT JOIN keeps empty collections with recipe_count 0, and status 0 excludes
        // archived ones. Each row becomes a map from column name to string, e.g. recipe_count "2"
        // for a collection holding two recipes.
        Cursor c = db().rawQuery("SELECT c.id, c.coll_name, c.coll_image, COUNT(r.recipe_id) AS recipe_count"
                + " FROM collections c LEFT JOIN collection_recipes r ON r.coll_id = c.id"
                + " WHERE c.status = ? GROUP BY c.id ORDER BY c.id", args(0));
        while (c.moveToNext()) {
            Map<String, String> item = new HashMap<>();
            for (int i = 0; i < c.getColumnCount(); i++)
                item.put(c.getColumnName(i), c.getString(i));
            list.add(item);
        }
        c.close();
        return list;
    }

    public long saveCollection(String name, String image) {
        ContentValues cv = new ContentValues();
        cv.put("coll_name", name);
        cv.put("coll_image", image);
        // New collections start active (status 0), and the flag is set to unsynced before the
        // insert.
        cv.put("status", 0);
        setCollectionsSynced(0);
        return db().insert("collections", null, cv);
    }

    public int updateCollection(ContentValues values, int id) {
        // Every change to a collection, archiving included, clears the synced flag first.
        setCollectionsSynced(0);
        return db().update("collections", values, "id = ?", args(id));
    }

    public int archiveCollection(int id) {
        ContentValues cv = new ContentValues();
        cv.put("status", 1);
        return updateCollection(cv, id);
    }

    public void deleteArchivedCollections() {
        // Member rows go first, while the subquery can still find the archived collections; the
        // other order would leave their recipe rows behind.
        db().delete("collection_recipes", "coll_id IN (SELECT id FROM collections WHERE status = ?)", args(1));
        db().delete("collections", "status = ?", args(1));
    }

    /**
     * 1 when added, 0 when the recipe is already in that collection, -1 on error.
     */
    public int addRecipeToCollection(int recipeId, int collId) {
        String[] ids = args(recipeId, collId);
        // A duplicate pair is refused before anything is written, so the sync flag is untouched
        // and 0 is returned.
        if (DatabaseUtils.queryNumEntries(db(), "collection_recipes", "recipe_id = ? AND coll_id = ?", ids) > 0)
            return 0;
        ContentValues cv = new ContentValues();
        cv.put("recipe_id", recipeId);
        cv.put("coll_id", collId);
        setCollectionsSynced(0);
        // insert returns the new rowid or -1, so any positive rowid counts as added.
        return db().insert("collection_recipes", null, cv) > 0 ? 1 : -1;
    }

    public int removeRecipeFromCollection(int recipeId, int collId) {
        setCollectionsSynced(0);
        // The flag is cleared even when no row matched; the result is the number of rows removed.
        return db().delete("collection_recipes", "recipe_id = ? AND coll_id = ?", args(recipeId, collId));
    }

    public ArrayList<Integer> getCollectionRecipeIds(int collId) {
        ArrayList<Integer> ids = new ArrayList<>();
        // rowid order returns recipes in the order they were added.
        Cursor c = db().query("collection_recipes", new String[]{"recipe_id"}, "coll_id = ?", args(collId), null, null, "rowid");
        while (c.moveToNext())
            ids.add(c.getInt(0));
        c.close();
        return ids;
    }

    // Basket

    public ArrayList<BasketItem> getBasketItems() {
        ArrayList<BasketItem> list = new ArrayList<>();
        // Ordered by id, which saveBasketItem never sets, so the schema assigns it.
        Cursor c = db().query("basket", null, null, null, null, null, "id");
        while (c.moveToNext()) {
            BasketItem item = new BasketItem();
            item.setId(c.getInt(c.getColumnIndex("id")));
            item.setName(c.getString(c.getColumnIndex("name")));
            item.setAmount(c.getString(c.getColumnIndex("amount")));
            item.setAmountUnit(c.getString(c.getColumnIndex("amount_unit")));
            item.setImage(c.getString(c.getColumnIndex("image")));
            list.add(item);
        }
        c.close();
        return list;
    }

    public long saveBasketItem(BasketItem item) {
        ContentValues cv = new ContentValues();
        cv.put("name", item.getName());
        cv.put("amount", item.getAmount());
        cv.put("amount_unit", item.getAmountUnit());
        cv.put("image", item.getImage());
        // No id is put, so the stored row gets whatever id the schema assigns; the return is the
        // new rowid or -1.
        return db().insert("basket", null, cv);
    }

    public int updateBasketItem(ContentValues values, int id) {
        // Changes only the columns present in values and returns the rows changed, 0 for an
        // unknown id.
        return db().update("basket", values, "id = ?", args(id));
    }

    public int deleteBasketItem(int id) {
        return db().delete("basket", "id = ?", args(id));
    }
}
