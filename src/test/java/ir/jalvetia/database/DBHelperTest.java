/*
 * Exercises the local SQLite helper under Robolectric by saving rows through DBHelper and reading
 * them back through its getters to check that values survive the round trip. Each test starts from
 * a database that setUp has just created. Covered are full recipes and their list rows, the liked
 * flag across both recipe tables, collection membership, archiving and the sync flag, and basket
 * items. The only state the tests share is the db field, which setUp replaces before every test.
 */
package ir.jalvetia.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.jalvetia.personal_plans.BasketItem;
import ir.jalvetia.recipe.RecipeItem;
import ir.jalvetia.recipe.RecipeListItem;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    DBHelper db;

    @Before
    public void setUp() throws Exception {
        // Each test runs in its own Robolectric application, so checkDataBase must report no
        // database until createDataBase runs; the two assertions pin that order.
        db = new DBHelper(RuntimeEnvironment.getApplication());
        assertFalse(db.checkDataBase());
        db.createDataBase();
        assertTrue(db.checkDataBase());
    }

    /**
     * Builds a RecipeItem from one JSON literal that fills every nested part the database stores:
     * ingredients, steps, tags, taste votes, chart, nutrition and notes. Only the id varies
     * between calls.
     */
    static RecipeItem recipe(int id) throws Exception {
        // The same nutrition object n feeds both nutr_val and nutr_percent. It uses decimal
        // strings such as '1.5' and '410.7', which must come back equal.
        String n = "{t_sodium:'1.5',t_scale:'2',t_fiber:'3.25',t_energy:'410.7',t_prot:'5',t_amount:'6',t_iron:'0.7',"
                + "t_carbo:'8',t_cholestrol:'9',t_calsium:'10',t_potas:'11',t_sat_fat:'12',t_vit_c:'13',t_vit_a:'14',t_fat:'15',t_sugar:'16'}";
        return new RecipeItem(new JSONObject("{id:" + id + ",like_count:4,food_style_id:7,total_view:90,user_id:3,"
                + "preparation_time:10,cook_way:'bake',food_style:'stew',cooking_time:45,suitable_for:4,keywords:'k',"
                + "name:'Soup',pic:'p.jpg',avatar:'a.jpg',date:'1394/01/02',username:'sara',vote_before:true,"
                + "rate_before:false,score:7.5,liked:false,"
                + "recipes_materials:[{unit_name:'g',Long_Desc:'Rice',pic:'r.jpg',unit_id:'2',amount:'250.5',id:'fd_12'}],"
                + "recipes_rule:[{step:1,rule:'Boil'},{step:2,rule:'Serve'}],recipes_tags:[{id:5,name:'hot',count:9}],"
                + "vote:{talkh:1,tond:2,shoor:3,torsh:4,lazizi:5,shirin:6},donut_chart:{p:20.5,c:50,f:29.5},"
                + "nutr_val:" + n + ",pors_gm:300,nutr_percent:" + n + ",notes:{positive:['good'],negative:[]}}"));
    }

    @Test
    public void fullRecipeIsReadBackWholeAndSavedOverItself() throws Exception {
        RecipeItem r = recipe(21);
        // A positive return counts as success here; the recipe is then looked up by its JSON id
        // 21, not by that return value.
        assertTrue(db.saveRecipe(r) > 0);
        RecipeItem back = db.getRecipe(21);
        assertEquals(r.getName(), back.getName());
        assertEquals(r.getDate(), back.getDate());
        // The score is compared with zero tolerance, so 7.5 must be stored and read back exactly.
        assertEquals(r.getScore(), back.getScore(), 0);
        assertEquals(r.getCatId(), back.getCatId());
        assertEquals(r.getcookingTime(), back.getcookingTime());
        assertEquals(r.getRecipeIngredients(), back.getRecipeIngredients());
        assertEquals(r.getRecipeRules(), back.getRecipeRules());
        assertEquals(r.getRecipeTags(), back.getRecipeTags());
        assertEquals(r.getRecipeTastes(), back.getRecipeTastes());
        assertEquals(r.getDonutChart(), back.getDonutChart());
        assertEquals(r.getRecipeNutritionalValues(), back.getRecipeNutritionalValues());
        assertEquals(r.getRecipeNutritionalPercents(), back.getRecipeNutritionalPercents());
        // The negative notes list is empty in the fixture, so this also checks that an empty array
        // survives the round trip.
        assertArrayEquals(r.getAdvantages(), back.getAdvantages());
        assertArrayEquals(r.getDisadvantages(), back.getDisadvantages());

        // Saving the same id again must replace the stored recipe rather than fail: the second
        // save still returns a positive value, and liked then reads 1.
        r.setLiked(1);
        assertTrue(db.saveRecipe(r) > 0);
        assertEquals(1, db.getRecipe(21).getLiked());
    }

    @Test
    public void likedReachesBothRecipeTables() throws Exception {
        db.saveRecipe(recipe(21));
        // Saving the full recipe alone is enough for getRecipeListItem to find a row named Soup,
        // before saveRecipeListItem is ever called.
        assertEquals("Soup", db.getRecipeListItem(21).getRcipeName());
        RecipeListItem row = new RecipeListItem();
        row.setRecipeId(21);
        row.setCatId(7);
        db.saveRecipeListItem(row);
        ContentValues cv = new ContentValues();
        cv.put("liked", 1);
        // updateRecipe returns the number of changed rows, which is 1 for recipe 21.
        // updateRecipeListItem gets the same values, because each table keeps its own liked flag.
        assertEquals(1, db.updateRecipe(cv, 21));
        db.updateRecipeListItem(cv, 21);
        assertEquals(1, db.getRecipe(21).getLiked());
        assertEquals(1, db.getRecipeListItem(21).isLiked());
        // Once the list row is liked, the favourites query returns recipe 21 first.
        assertEquals(21, db.getFavoriteRecipeListItems().get(0).getRecipeId());
    }

    @Test
    public void recipeIsAddedToACollectionOnce() {
        // saveCollection returns the new row id as a long, which is narrowed to int for the
        // membership calls.
        int id = (int) db.saveCollection("lunch", "");
        assertEquals(1, db.addRecipeToCollection(21, id));
        // A second add of the same recipe to the same collection returns 0, and recipe_count stays
        // "1". Counts come back as strings in the maps that getCollections returns.
        assertEquals(0, db.addRecipeToCollection(21, id));
        assertEquals("1", db.getCollections().get(0).get("recipe_count"));
    }

    @Test
    public void archivedCollectionsAreHidden() {
        int id = (int) db.saveCollection("lunch", "");
        db.saveCollection("dinner", "");
        // Archiving lunch leaves only dinner in getCollections.
        db.archiveCollection(id);
        assertEquals(1, db.getCollections().size());
        assertEquals("dinner", db.getCollections().get(0).get("coll_name"));
    }

    @Test
    public void collectionsAreUnsyncedUntilSetSyncedAndAfterAChange() {
        // A fresh database starts unsynced, and any saveCollection after setCollectionsSynced
        // clears the flag again.
        assertFalse(db.isCollectionsSynced());
        db.setCollectionsSynced();
        assertTrue(db.isCollectionsSynced());
        db.saveCollection("lunch", "");
        assertFalse(db.isCollectionsSynced());
    }

    @Test
    public void basketItemIsAddedEditedAndDeleted() {
        BasketItem item = new BasketItem();
        item.setName("Rice");
        item.setAmount("2");
        item.setAmountUnit("kg");
        int id = (int) db.saveBasketItem(item);
        ContentValues cv = new ContentValues();
        // The amount is put as the integer 3 but read back from getBasketItems as the string "3".
        cv.put("amount", 3);
        assertEquals(1, db.updateBasketItem(cv, id));
        assertEquals("3", db.getBasketItems().get(0).getAmount());
        // deleteBasketItem returns the number of rows removed, 1, after which the basket is empty.
        assertEquals(1, db.deleteBasketItem(id));
        assertEquals(0, db.getBasketItems().size());
    }
}
