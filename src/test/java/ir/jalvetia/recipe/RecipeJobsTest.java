/*
 * Drives the recipe screen through Robolectric against the test server and checks what each of its
 * four tabs shows, stores and sends. Most tests go through open, which logs in and waits for the
 * screen's update toast. They then use page to bring a tab into view and find its fragment by
 * class, and use recipe to read back what the server received. Assertions compare three places:
 * views and toasts, the local DBHelper tables and preferences, and the server's JSON. commentTab
 * hosts the comment tab outside the pager, and one test swaps the static Globals.apiUrl and puts
 * it back.
 */
package ir.jalvetia.recipe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import ir.jalvetia.AppJobs;
import ir.jalvetia.Globals;
import ir.jalvetia.R;
import ir.jalvetia.board.SubCategoryList;
import ir.jalvetia.database.DBHelper;
import ir.jalvetia.ingredient.Ingredient;
import ir.jalvetia.personal_plans.BasketItem;
import ir.jalvetia.profile.UserProfile;
import ir.jalvetia.search_recipes.RecipeSearchResult;
import ir.jalvetia.util.Chronometer;
import ir.jalvetia.util.MySharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs R1-R9 of the recipe screen and its four tabs, and issue 9 slip 9. */
public class RecipeJobsTest extends AppJobs {

    /**
     * Logs in and stores a screen width of 600 before the activity is started, so the value is
     * already in preferences when the screen is built. It then waits for the recipe_info_updated
     * toast, which the tests take as the sign that the server copy has arrived, so callers can
     * assert server values straight away.
     */
    private Recipe open(int id) throws Exception {
        logIn();
        new MySharedPreferences(app()).saveToPreferences("ScreenWidth", "600");
        Recipe r = start(Recipe.class, new Intent().putExtra("recipe_id", id));
        waitFor(() -> app().getString(R.string.recipe_info_updated).equals(toast()));
        return r;
    }

    /**
     * Selects the pager page and lets the looper run. It then looks for an added fragment with a
     * view whose class is the one TABS lists for that index. When several match, reduce keeps the
     * last one in the manager's list. When none match, get throws NoSuchElementException, so the
     * test fails at this call.
     */
    private static View page(Recipe r, int index) {
        r.mViewPager.setCurrentItem(index);
        idle();
        return r.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.isAdded() && f.getView() != null && f.getClass() == TABS[index])
                .reduce((a, b) -> b).get().getView();
    }

    /**
     * Tab fragment classes by pager index: 0 cook steps, 1 ingredients, 2 nutrition, 3 general
     * info. page depends on this order.
     */
    private static final Class<?>[] TABS = {RecipeTab.class, RecipeIngredientsTab.class,
            RecipeNutritionalValueTab.class, RecipeGeneralInfoTab.class};

    /**
     * Linear scan of the server's recipes array by id. It returns null when no recipe has that id,
     * so a caller that chains getJSONArray would throw NullPointerException.
     */
    private static JSONObject recipe(int id) throws Exception {
        JSONArray all = server.data().getJSONArray("recipes");
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getInt("id") == id)
                return all.getJSONObject(i);
        return null;
    }

    /**
     * The recipe is absent from the local database before the screen opens and present afterwards,
     * so opening it both fetches and caches it. Tab4 and current item 3 show that the screen
     * starts on the last of its four pages.
     */
    @Test
    public void r1_viewRecipe() throws Exception {
        DBHelper db = new DBHelper(app());
        assertFalse(db.recipeExists(1));
        Recipe r = open(1);
        View v = r.getWindow().getDecorView();
        assertEquals("Chicken with saffron rice", db.getRecipe(1).getName());
        assertEquals("Chicken with saffron rice", text(v, R.id.recipe_food_name));
        assertEquals("Reza Karimi", text(v, R.id.recipe_owner_name));
        assertEquals("Tab4", ((TabHost) r.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        assertEquals(4, r.mViewPager.getAdapter().getCount());
        assertEquals(3, r.mViewPager.getCurrentItem());
        // Tapping the name toasts the full name, and the owner link opens UserProfile with the
        // owner's id 2.
        click(r, R.id.recipe_food_name);
        assertEquals("Chicken with saffron rice", toast());
        click(r, R.id.user_info);
        Intent next = nextScreen();
        assertEquals(UserProfile.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("user_id", 0));

        // The cached row is renamed locally, and a new screen built with only create shows that
        // cached name first. The server copy then replaces it on screen and overwrites the
        // database row.
        RecipeItem cached = db.getRecipe(1);
        cached.setName("Cached copy");
        db.saveRecipe(cached);
        Recipe again = Robolectric.buildActivity(Recipe.class,
                new Intent(app(), Recipe.class).putExtra("recipe_id", 1)).create().get();
        View shown = again.getWindow().getDecorView();
        assertEquals("Cached copy", text(shown, R.id.recipe_food_name));
        waitFor(() -> text(shown, R.id.recipe_food_name).startsWith("Chicken"));
        assertEquals("Chicken with saffron rice", db.getRecipe(1).getName());
    }

    /**
     * Looks only at the first user in the server's users array and reports whether its
     * liked_recipes holds the id.
     */
    private static boolean likedOnServer(int id) throws Exception {
        JSONArray liked = server.data().getJSONArray("users").getJSONObject(0).getJSONArray("liked_recipes");
        for (int i = 0; i < liked.length(); i++)
            if (liked.getInt(i) == id)
                return true;
        return false;
    }

    /**
     * Recipe 3 starts with one like. Liking raises the count to 2, swaps the like button for
     * dislike, and sets the flag on the server and in the local row; unliking reverses all three.
     * Waiting on the button visibility is what lets the server reply land before the counts are
     * read.
     */
    @Test
    public void r2_likeAndUnlike() throws Exception {
        Recipe r = open(3);
        TextView count = (TextView) r.findViewById(R.id.like_count);
        assertEquals("1", count.getText().toString());
        click(r, R.id.like);
        waitFor(() -> r.findViewById(R.id.dislike).getVisibility() == View.VISIBLE);
        assertEquals("2", count.getText().toString());
        assertTrue(likedOnServer(3));
        assertEquals(1, new DBHelper(app()).getRecipe(3).getLiked());
        click(r, R.id.dislike);
        waitFor(() -> r.findViewById(R.id.like).getVisibility() == View.VISIBLE);
        assertEquals("1", count.getText().toString());
        assertFalse(likedOnServer(3));
        assertEquals(0, new DBHelper(app()).getRecipe(3).getLiked());
    }

    /**
     * Adding with an empty name only toasts enter_collection_name. After a name is typed, the new
     * collection is the last in getCollections, so the test picks the last index. Picking it adds
     * recipe 2, toasts and closes the dialog, and picking the same collection again toasts
     * already_added_to_collection.
     */
    @Test
    public void r3_addToCollection() throws Exception {
        Recipe r = open(2);
        click(r, R.id.add_to_collection);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.add_new_collection).performClick();
        assertEquals(app().getString(R.string.enter_collection_name), toast());
        ((EditText) d.findViewById(R.id.new_collection)).setText("Stews");
        d.findViewById(R.id.add_new_collection).performClick();
        DBHelper db = new DBHelper(app());
        Map<String, String> stews = db.getCollections().get(db.getCollections().size() - 1);
        assertEquals("Stews", stews.get("coll_name"));
        pick(d, db.getCollections().size() - 1);
        assertEquals(app().getString(R.string.added_to_collection), toast());
        assertFalse(d.isShowing());
        assertTrue(db.getCollectionRecipeIds(Integer.parseInt(stews.get("id"))).contains(2));
        click(r, R.id.add_to_collection);
        pick(ShadowDialog.getLatestDialog(), db.getCollections().size() - 1);
        assertEquals(app().getString(R.string.already_added_to_collection), toast());
    }

    /**
     * Saving with only a day chosen toasts choose_meal. Meal index 2 is stored on the server as m
     * 3, and one press of increase yields suitable_for "2".
     */
    @Test
    public void r4_addToMealPlan() throws Exception {
        Recipe r = open(4);
        click(r, R.id.add_to_schedule);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.sat).performClick();
        d.findViewById(R.id.save).performClick();
        assertEquals(app().getString(R.string.choose_meal), toast());
        d.findViewById(R.id.filter).performClick();
        pick(ShadowDialog.getLatestDialog(), 2);
        d.findViewById(R.id.increase).performClick();
        d.findViewById(R.id.save).performClick();
        waitFor(() -> app().getString(R.string.added_to_meal_plan).equals(toast()));
        JSONObject plan = server.data().getJSONArray("users").getJSONObject(0).getJSONObject("meal_plan");
        // The server keys the meal plan by date. The date is the key whose serialized day array
        // contains the id 4 followed by a comma.
        String date = null;
        for (java.util.Iterator<String> k = plan.keys(); k.hasNext(); ) {
            String key = k.next();
            if (plan.getJSONArray(key).toString().contains("\"id\":4,"))
                date = key;
        }
        JSONArray day = plan.getJSONArray(date);
        // The just-added meal is read as the last element of that day.
        JSONObject meal = day.getJSONObject(day.length() - 1);
        assertEquals(3, meal.getInt("m"));
        assertEquals("2", meal.getString("suitable_for"));
        // The same date is also a key in default shared preferences, and its stored text must
        // contain Spinach.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getString(date, "").contains("Spinach"));

        // With the check box ticked and Friday chosen, the entry goes into preferences under
        // FRIDAY as a JSON array. Meal index 0 is stored as m 1, and no server result is checked
        // in this pass.
        click(r, R.id.add_to_schedule);
        d = ShadowDialog.getLatestDialog();
        ((CheckBox) d.findViewById(R.id.check_box)).setChecked(true);
        d.findViewById(R.id.fri).performClick();
        d.findViewById(R.id.filter).performClick();
        pick(ShadowDialog.getLatestDialog(), 0);
        d.findViewById(R.id.save).performClick();
        JSONObject weekly = new JSONArray(PreferenceManager.getDefaultSharedPreferences(app()).getString("FRIDAY", "")).getJSONObject(0);
        assertEquals(4, weekly.getInt("id"));
        assertEquals(1, weekly.getInt("m"));
    }

    /**
     * Recipe 1 has three cook steps. The timer button opens Chronometer with a duration of 3600
     * and the recipe's name as extras.
     */
    @Test
    public void r5_stepsAndTimer() throws Exception {
        Recipe r = open(1);
        View steps = page(r, 0);
        assertEquals(3, ((LinearLayout) steps.findViewById(R.id.cook_steps)).getChildCount());
        assertTrue(shows(steps, "Fry the onion and brown the chicken."));
        steps.findViewById(R.id.start_timer).performClick();
        Intent next = nextScreen();
        assertEquals(Chronometer.class.getName(), next.getComponent().getClassName());
        assertEquals(3600, next.getIntExtra("duration", 0));
        assertEquals("Chicken with saffron rice", next.getStringExtra("recipe_name"));
    }

    @Test
    public void r6_ingredients() throws Exception {
        Recipe r = open(1);
        View tab = page(r, 1);
        LinearLayout rows = tab.findViewById(R.id.ingredient_list);
        assertEquals("400 g", text(rows.getChildAt(0), R.id.ingredient_item_amount));
        // Two increases move the serving count to 6 and scale every row: 400 g becomes 600 g, a
        // factor of 1.5, and the second row reads 3 cup.
        tab.findViewById(R.id.set_serve_for).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.increase).performClick();
        d.findViewById(R.id.increase).performClick();
        d.findViewById(R.id.confirm).performClick();
        assertEquals("6" + app().getString(R.string.body), text(tab, R.id.suitable_for));
        assertEquals("600 g", text(rows.getChildAt(0), R.id.ingredient_item_amount));
        assertEquals("3 cup", text(rows.getChildAt(1), R.id.ingredient_item_amount));

        // The first row opens the Ingredient screen for ingredient id 11.
        rows.getChildAt(0).performClick();
        Intent next = nextScreen();
        assertEquals(Ingredient.class.getName(), next.getComponent().getClassName());
        assertEquals(11, next.getIntExtra("ingredient_id", 0));

        // With nothing ticked, the basket button only toasts no_item_selected. The first row's
        // check box has view id 0 inside the list.
        tab.findViewById(R.id.add_to_basket).performClick();
        assertEquals(app().getString(R.string.no_item_selected), toast());
        ((CheckBox) rows.findViewById(0)).setChecked(true);
        tab.findViewById(R.id.add_to_basket).performClick();
        assertEquals(app().getString(R.string.added_to_basket), toast());
        // The new basket item is the last one. Its amount is "400" g, the unscaled figure, even
        // though the rows now show 600 g.
        BasketItem item = new DBHelper(app()).getBasketItems().get(new DBHelper(app()).getBasketItems().size() - 1);
        assertEquals("Chicken breast", item.getName());
        assertEquals("400", item.getAmount());
        assertEquals("g", item.getAmountUnit());
    }

    /**
     * The energy line starts as t_energy with the kilocalorie suffix. Picking option 1 switches to
     * the meal figure, t_energy times pors_gram over 100: 200 kcal with a 250 g portion shows
     * 500.0. An empty amount confirmed with Done toasts wrong_input_value.
     */
    @Test
    public void r7_nutrition() throws Exception {
        Recipe r = open(1);
        View tab = page(r, 2);
        float energy = r.recipeInfo.getRecipeNutritionalValues().getAsFloat("t_energy");
        int pors = r.recipeInfo.getRecipeNutritionalValues().getAsInteger("pors_gram");
        assertTrue(text(tab, R.id.carbo_slice).startsWith("Carbs"));
        assertEquals(energy + app().getString(R.string.kilo_calorie), text(tab, R.id.nut_energy));
        tab.findViewById(R.id.filter).performClick();
        pick(ShadowDialog.getLatestDialog(), 1);
        assertEquals(app().getString(R.string.meal), text(tab, R.id.selected_item));
        assertEquals(energy * (pors / 100f) + app().getString(R.string.kilo_calorie), text(tab, R.id.nut_energy));
        EditText amount = tab.findViewById(R.id.amount);
        amount.setText("");
        amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(app().getString(R.string.wrong_input_value), toast());

        // Height 175, weight 70 and age 30, with the first gender and first activity, give a need
        // of 1978, and the weight is saved to preferences as "70".
        tab.findViewById(R.id.calculate_personal_calorie_need).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.tall)).setText("175");
        ((EditText) d.findViewById(R.id.weight)).setText("70");
        ((EditText) d.findViewById(R.id.age)).setText("30");
        d.findViewById(R.id.filter_gender).performClick();
        pick(ShadowDialog.getLatestDialog(), 0);
        d.findViewById(R.id.filter_activity).performClick();
        pick(ShadowDialog.getLatestDialog(), 0);
        d.findViewById(R.id.calculate).performClick();
        assertEquals(String.format(app().getString(R.string.your_calorie_need), 1978), text(tab, R.id.needed_calorie));
        assertEquals("70", new MySharedPreferences(app()).getFromPreferences("weight"));
    }

    /**
     * Calculate refuses both an empty form and a form that has the three numbers but no gender or
     * activity picked. Both times it toasts fill_all_fileds and the dialog stays open.
     */
    @Test
    public void issue23_calorieNeedWaitsForEveryValue() throws Exception {
        Recipe r = open(3);
        page(r, 2).findViewById(R.id.calculate_personal_calorie_need).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.calculate).performClick();
        assertEquals(app().getString(R.string.fill_all_fileds), toast());
        ((EditText) d.findViewById(R.id.tall)).setText("175");
        ((EditText) d.findViewById(R.id.weight)).setText("70");
        ((EditText) d.findViewById(R.id.age)).setText("30");
        // Clears the first toast so the next assertion can only pass on a new one.
        ShadowToast.reset();
        d.findViewById(R.id.calculate).performClick();
        assertEquals(app().getString(R.string.fill_all_fileds), toast());
        assertTrue(d.isShowing());
    }

    /**
     * Typing 2 and confirming with Done must on its own change the energy text.
     */
    @Test
    public void issue13_typedAmountRecalculatesOnDone() throws Exception {
        Recipe r = open(8);
        View tab = page(r, 2);
        String before = text(tab, R.id.nut_energy);
        EditText amount = tab.findViewById(R.id.amount);
        amount.requestFocus();
        amount.setText("2");
        amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertNotEquals(before, text(tab, R.id.nut_energy));
    }

    /**
     * Logs in as a different user and starts the screen without open, so it neither sets the
     * screen width nor waits for the update toast. The dialog comes preset to male for this user,
     * so only the activity is picked. The result matches the 1978 that r7 reaches with the first
     * gender choice, and "m" is stored as the gender.
     */
    @Test
    public void issue13_loggedInManGetsTheMansCalorieNeed() throws Exception {
        logIn("chef@example.com", "chef1234");
        Recipe r = start(Recipe.class, new Intent().putExtra("recipe_id", 8));
        View tab = page(r, 2);
        tab.findViewById(R.id.calculate_personal_calorie_need).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.male), text(d.findViewById(R.id.container), R.id.gender));
        ((EditText) d.findViewById(R.id.tall)).setText("175");
        ((EditText) d.findViewById(R.id.weight)).setText("70");
        ((EditText) d.findViewById(R.id.age)).setText("30");
        d.findViewById(R.id.filter_activity).performClick();
        pick(ShadowDialog.getLatestDialog(), 0);
        d.findViewById(R.id.calculate).performClick();
        assertEquals(String.format(app().getString(R.string.your_calorie_need), 1978), text(tab, R.id.needed_calorie));
        assertEquals("m", new MySharedPreferences(app()).getFromPreferences("gender"));
    }

    /**
     * The first open caches recipe 8, and then the name is changed in the cache only. The fragment
     * list is copied while the server is held, so it holds the pages drawn from the cached copy.
     * After the server's name and general info text arrive, each of those first pages must still
     * be attached to an activity, and one of them must be the general info tab.
     */
    @Test
    public void issue13_secondDrawKeepsTheFirstPagesActivity() throws Exception {
        open(8);
        DBHelper db = new DBHelper(app());
        RecipeItem cached = db.getRecipe(8);
        cached.setName("Cached copy");
        db.saveRecipe(cached);
        Recipe r;
        List<Fragment> firstPages;
        // The server answers nothing while its lock is held: the cached copy's pages are drawn and
        // send for their comments before the server copy arrives.
        synchronized (server) {
            r = Robolectric.buildActivity(Recipe.class,
                    new Intent(app(), Recipe.class).putExtra("recipe_id", 8)).setup().get();
            firstPages = new ArrayList<>(r.getSupportFragmentManager().getFragments());
            assertEquals("Cached copy", text(r, R.id.recipe_food_name));
        }
        waitFor(() -> text(r, R.id.recipe_food_name).equals("Chicken soup")
                && shows(page(r, 3), "Good when you have a cold."));
        assertTrue(firstPages.stream().anyMatch(f -> f instanceof RecipeGeneralInfoTab));
        for (Fragment f : firstPages)
            assertNotNull(f.getActivity());
    }

    /**
     * The expected walking time is t_energy divided by 3.8 × 3.5 × 70 / 200 = 4.655, cut to whole
     * minutes: 500 kcal gives 107.
     */
    @Test
    public void slip9_walkingMinutesUseMetTimes35() throws Exception {
        Recipe r = open(2);
        View tab = page(r, 2);
        float energy = r.recipeInfo.getRecipeNutritionalValues().getAsFloat("t_energy");
        int minutes = (int) (energy / (3.8f * 3.5f * 70 / 200f));
        assertEquals(minutes + " " + app().getString(R.string.minutes), text(tab, R.id.walking_duration));
    }

    /** The comment and photo tab, in the recipe screen it is written for. */
    private static View commentTab(Recipe r) {
        // commitNow attaches the tab to the recipe screen right away, over android.R.id.content
        // rather than inside the pager. Its view is returned after the looper runs.
        RecipeCommentTab tab = new RecipeCommentTab();
        r.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        idle();
        return tab.getView();
    }

    /**
     * The first send goes to port 1 on the loopback address, where nothing answers, and must end
     * in connection_error. apiUrl is static, so it is pointed back at the server before the next
     * sends. Both comments, including the text that failed before, must then reach the server,
     * each becoming the last comment of recipe 6 in turn.
     */
    @Test
    public void issue23_commentTabSendsEveryComment() throws Exception {
        Recipe r = open(6);
        View tab = commentTab(r);
        Globals.apiUrl = "http://127.0.0.1:1/";
        ((TextView) tab.findViewById(R.id.recipe_comment)).setText("Cold and thick");
        tab.findViewById(R.id.send_comment).performClick();
        waitFor(() -> app().getString(R.string.connection_error).equals(toast()));
        Globals.apiUrl = server.url();
        for (String body : new String[]{"Cold and thick", "Better with honey"}) {
            ((TextView) tab.findViewById(R.id.recipe_comment)).setText(body);
            ShadowToast.reset();
            tab.findViewById(R.id.send_comment).performClick();
            waitFor(() -> app().getString(R.string.your_comment_sent).equals(toast()));
            JSONArray comments = recipe(6).getJSONArray("comments");
            assertEquals(body, comments.getJSONObject(comments.length() - 1).getString("body"));
        }
    }

    /**
     * A cancelled gallery pick with no data, and each OK result from galleryItemsWithoutAFile,
     * must leave no image chosen, so send_image toasts image_not_choosen every time. The reset
     * before each send keeps an earlier toast from satisfying the check.
     */
    @Test
    public void issue23_commentTabPicksThatBringNoFileLeaveNoImage() throws Exception {
        Recipe r = open(6);
        View tab = commentTab(r);
        shadowOf(r).receiveResult(picker(tab, R.id.pick_from_gallery), Activity.RESULT_CANCELED, null);
        tab.findViewById(R.id.send_image).performClick();
        assertEquals(app().getString(R.string.image_not_choosen), toast());
        for (Intent item : galleryItemsWithoutAFile(r)) {
            shadowOf(r).receiveResult(picker(tab, R.id.pick_from_gallery), Activity.RESULT_OK, item);
            ShadowToast.reset();
            tab.findViewById(R.id.send_image).performClick();
            assertEquals(app().getString(R.string.image_not_choosen), toast());
        }
    }

    /**
     * The wait covers the second image container and the comments list, both of which fill after
     * the tab appears. The category opens SubCategoryList with parent 11, and see_all opens
     * RecipeComments on tab index 2 for this recipe.
     */
    @Test
    public void r8_generalInfo() throws Exception {
        Recipe r = open(1);
        View tab = page(r, 3);
        waitFor(() -> tab.findViewById(R.id.image_2_container).getVisibility() == View.VISIBLE
                && ((ListView) tab.findViewById(R.id.list)).getAdapter() != null);
        assertEquals("9", text(tab, R.id.recipe_taste_delicious_num));
        assertTrue(shows(tab, "Very tasty, my family loved it."));
        tab.findViewById(R.id.recipe_category).performClick();
        Intent next = nextScreen();
        assertEquals(SubCategoryList.class.getName(), next.getComponent().getClassName());
        assertEquals(11, next.getIntExtra("parent_id", 0));
        tab.findViewById(R.id.see_all).performClick();
        next = nextScreen();
        assertEquals(RecipeComments.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("tab_index", 0));
        assertEquals(1, next.getIntExtra("recipe_id", 0));
        GridView tags = tab.findViewById(R.id.tag_list);
        // The first tag cell is inflated straight from the adapter rather than read from the
        // grid's children. Tapping it starts a search with method "6" and tag id 3 in postOption.
        View cell = tags.getAdapter().getView(0, null, tags);
        assertEquals("high protein", text(cell, R.id.tag_name));
        cell.findViewById(R.id.container).performClick();
        next = nextScreen();
        assertEquals(RecipeSearchResult.class.getName(), next.getComponent().getClassName());
        assertEquals("6", next.getStringExtra("searchMethod"));
        assertEquals(3, new JSONObject(next.getStringExtra("postOption")).getInt("tag_id"));
    }

    /**
     * Sending with an empty body toasts fill_comment_body. With rating 4 and text, the dialog
     * closes after the sent toast. The server's last comment on recipe 5 then carries the body,
     * the rate and user id 1.
     */
    @Test
    public void r9_commentWithRate() throws Exception {
        Recipe r = open(5);
        View tab = page(r, 3);
        tab.findViewById(R.id.send_comment).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.send_comment).performClick();
        assertEquals(app().getString(R.string.fill_comment_body), toast());
        ((RatingBar) d.findViewById(R.id.rating_bar)).setRating(4);
        ((TextView) d.findViewById(R.id.comment)).setText("Fresh and crisp");
        d.findViewById(R.id.send_comment).performClick();
        waitFor(() -> app().getString(R.string.your_comment_sent).equals(toast()));
        assertFalse(d.isShowing());
        JSONArray comments = recipe(5).getJSONArray("comments");
        JSONObject sent = comments.getJSONObject(comments.length() - 1);
        assertEquals("Fresh and crisp", sent.getString("body"));
        assertEquals(4, sent.getInt("rate"));
        assertEquals(1, sent.getInt("user_id"));
    }
}
