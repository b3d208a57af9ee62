/*
 * End-to-end screen tests for ingredients, driven through helpers inherited from AppJobs, with
 * results read back from the server object's data. They open the ingredient detail screen, the
 * category list, the search tabs and the search result list, then drive views by id. They assert
 * on shown text, list contents, toasts and the next started intent. Paging is checked by selecting
 * the last loaded row and waiting for the row count to grow, for example from 7 to 8. The static
 * latest field hands the result screen that results() last opened back to the calling test.
 */
package ir.jalvetia.ingredient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import ir.jalvetia.AppJobs;
import ir.jalvetia.R;
import ir.jalvetia.search_ingredients.IngredientSearchResult;
import ir.jalvetia.search_ingredients.SearchIngredientByDiet;
import ir.jalvetia.search_ingredients.SearchIngredientByNutrientBalance;
import ir.jalvetia.search_ingredients.SearchIngredientGeneral;
import ir.jalvetia.search_ingredients.SearchIngredients;
import ir.jalvetia.util.MySharedPreferences;
import ir.jalvetia.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class IngredientJobsTest extends AppJobs {
    /**
     * Opens the list for category 1 with its name and image extras; two tests start from this same
     * screen.
     */
    private static IngredientList vegetables() {
        return start(IngredientList.class, new Intent().putExtra("cat_id", 1)
                .putExtra("cat_name", "Vegetables").putExtra("cat_image", "img/fcat1.png"));
    }

    @Test
    public void i1_viewIngredientLikeAndPlan() throws Exception {
        logIn();
        new MySharedPreferences(app()).saveToPreferences("ScreenWidth", "325");
        final Ingredient a = start(Ingredient.class, new Intent().putExtra("ingredient_id", 1).putExtra("cat_name", "Leafy vegetables"));
        // The ingredient name appearing is the signal that the data has arrived; the nutrient
        // texts are read only after that and after idle.
        waitFor(() -> text(a, R.id.ingredient_name).equals("Spinach"));
        idle();
        // Energy is shown with one decimal, followed directly by the calorie string resource with
        // no space between them.
        assertEquals("23.0" + a.getString(R.string.calorie), text(a, R.id.nut_energy));
        assertEquals("3.3 %", text(a, R.id.sodium_percent_num));
        // The category and the taste counts are on the first tab, so the tab is switched before
        // reading them.
        tab(a, 0);
        assertEquals("Leafy vegetables", text(a, R.id.ingredient_category));
        assertEquals("5", text(a, R.id.taste_delicious_num));
        assertEquals("3", text(a, R.id.taste_pity_num));

        // A like is confirmed in two places: the count on screen and liked_foods of the first user
        // on the server. The dislike button must then be visible, and clicking it brings the count
        // back to 0 and removes id 1.
        click(a, R.id.like);
        waitFor(() -> text(a, R.id.like_count).equals("1"));
        assertTrue(likedFoods().contains(1));
        assertEquals(View.VISIBLE, a.findViewById(R.id.dislike).getVisibility());
        click(a, R.id.dislike);
        waitFor(() -> text(a, R.id.like_count).equals("0"));
        assertFalse(likedFoods().contains(1));

        // The plan dialog refuses to save until a meal is picked, showing the choose_meal toast.
        // Picking entry 2 in the filter dialog then lets save go through.
        click(a, R.id.add_to_schedule);
        Dialog plan = ShadowDialog.getLatestDialog();
        plan.findViewById(R.id.save).performClick();
        assertEquals(a.getString(R.string.choose_meal), toast());
        plan.findViewById(R.id.filter).performClick();
        pick(ShadowDialog.getLatestDialog(), 2);
        plan.findViewById(R.id.save).performClick();
        waitFor(() -> a.getString(R.string.added_to_meal_plan).equals(toast()));
        // Entry 2 of the meal picker arrives in the first user's meal_plan as m 3, together with
        // the food id and type.
        assertTrue(server.data().getJSONArray("users").getJSONObject(0).getJSONObject("meal_plan").toString()
                .contains("\"m\":3,\"id\":1,\"type\":\"food\""));
    }

    @Test
    public void i2_ingredientListRankedByNutrient() throws Exception {
        final IngredientList a = vegetables();
        final ListView list = (ListView) a.findViewById(android.R.id.list);
        // The first page holds 7 rows. Selecting the last one, index 6, loads one more row, making
        // 8, and that row is Lettuce.
        waitFor(() -> list.getCount() == 7);
        assertEquals("Vegetables", text(a, R.id.category_name));
        assertEquals("Garlic", name(list, 0));
        assertTrue(shows(list, "Garlic"));
        list.setSelection(6);
        waitFor(() -> list.getCount() == 8);
        assertEquals("Lettuce", name(list, 7));

        // The order switch reloads from the first page, so the count falls back to 7 and Lettuce
        // leads.
        click(a, R.id.switch_container);
        waitFor(() -> list.getCount() == 7 && name(list, 0).equals("Lettuce"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.status_2).getVisibility());

        // The filter is clicked only once it has a listener, which the screen attaches after
        // loading.
        waitFor(() -> a.findViewById(R.id.filter).hasOnClickListeners());
        click(a, R.id.filter);
        // Entry 2 of the filter dialog ranks by Protein, which puts Carrot first; rows then show
        // the value followed by the nutrient name.
        pick(ShadowDialog.getLatestDialog(), 2);
        waitFor(() -> list.getCount() == 7 && name(list, 0).equals("Carrot"));
        assertEquals("Protein", text(a, R.id.selected_item));
        idle();
        assertTrue(shows(list, "0.9 Protein"));

        // With no active network, refresh shows the connection error toast and keeps the 7 rows
        // already shown.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        a.actionBarView.findViewById(R.id.refresh).performClick();
        assertEquals(a.getString(R.string.connection_error), toast());
        assertEquals(7, list.getCount());
    }

    @Test
    public void i3_searchIngredientsByNameDietAndNutrients() throws Exception {
        final SearchIngredients s = start(SearchIngredients.class);
        waitFor(() -> ((ViewPager) s.findViewById(R.id.viewpager)).getAdapter() != null);
        View byName = page(s, SearchIngredientGeneral.class);
        // Searching with an empty name field is refused with the empty_input toast.
        byName.findViewById(R.id.search_btn).performClick();
        assertEquals(s.getString(R.string.empty_input), toast());
        ((TextView) byName.findViewById(R.id.recipe_name)).setText("carrot");
        byName.findViewById(R.id.search_btn).performClick();
        // The name search starts the result screen with searchMethod "1". results() opens that
        // screen and lists its row names.
        Intent found = nextScreen();
        assertEquals("1", found.getStringExtra("searchMethod"));
        assertEquals(List.of("Carrot"), results(found));
        // latest is the result screen that results() just opened; clicking its first row opens
        // Ingredient for id 3.
        ListView list = (ListView) latest.findViewById(android.R.id.list);
        list.getChildAt(0).findViewById(R.id.ingredient_container).performClick();
        Intent ingredient = nextScreen();
        assertEquals(Ingredient.class.getName(), ingredient.getComponent().getClassName());
        assertEquals(3, ingredient.getIntExtra("ingredient_id", 0));

        // Diet search lives on tab 1, and each seek bar mirrors its progress in the text beside
        // it.
        tab(s, 1);
        View diet = page(s, SearchIngredientByDiet.class);
        ((SeekBar) diet.findViewById(R.id.calery_percent_seekbar)).setProgress(5);
        ((SeekBar) diet.findViewById(R.id.acidity_percent_seekbar)).setProgress(3);
        ((SeekBar) diet.findViewById(R.id.suger_percent_seekbar)).setProgress(40);
        assertEquals("40", ((TextView) diet.findViewById(R.id.suger_percent_num)).getText().toString());
        diet.findViewById(R.id.search_btn).performClick();
        found = nextScreen();
        // The diet search uses method "3" and returns five rows in this fixed order.
        assertEquals("3", found.getStringExtra("searchMethod"));
        assertEquals(List.of("Spinach", "Lettuce", "Carrot", "Onion", "Cabbage"), results(found));

        tab(s, 0);
        // addNutrient with 2 and 3 adds a row labelled "Protein  High" (with two spaces), and the
        // balance search then uses method "4".
        View balance = addNutrient(s, SearchIngredientByNutrientBalance.class, 2, 3);
        assertTrue(shows(balance, "Protein  High"));
        balance.findViewById(R.id.search_btn).performClick();
        found = nextScreen();
        assertEquals("4", found.getStringExtra("searchMethod"));
        assertEquals(List.of("Lentils", "Beef", "Chicken breast"), results(found));
    }

    @Test
    public void issue14_listPagesAgainAfterRefreshAndOrderSwitch() throws Exception {
        // Paging must keep working after a refresh and after the order switch. Each reload resets
        // the list to 7 rows, and selecting index 6 must again bring the count to 8.
        final IngredientList a = vegetables();
        final ListView list = (ListView) a.findViewById(android.R.id.list);
        waitFor(() -> list.getCount() == 7);
        list.setSelection(6);
        waitFor(() -> list.getCount() == 8);
        a.actionBarView.findViewById(R.id.refresh).performClick();
        waitFor(() -> list.getCount() == 7);
        list.setSelection(6);
        waitFor(() -> list.getCount() == 8);
        click(a, R.id.switch_container);
        waitFor(() -> list.getCount() == 7 && name(list, 0).equals("Lettuce"));
        list.setSelection(6);
        waitFor(() -> list.getCount() == 8);
    }

    @Test
    public void issue9_7_searchResultsLoadTheNextPageOnScroll() throws Exception {
        // Opens the result screen directly with diet method "3" and every option set to 0. Its
        // first page holds 10 rows, and selecting index 9 grows the list to 16.
        IngredientSearchResult a = start(IngredientSearchResult.class, new Intent().putExtra("searchMethod", "3")
                .putExtra("postOption", "{\"calorie_den\":0,\"parl\":0,\"glycemic\":0}"));
        final ListView list = (ListView) a.findViewById(android.R.id.list);
        waitFor(() -> list.getCount() == 10);
        list.setSelection(9);
        waitFor(() -> list.getCount() == 16);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void issue9_10_addingANutrientRowGrowsThePagerByOneRow() throws Exception {
        final SearchIngredients s = start(SearchIngredients.class);
        waitFor(() -> ((ViewPager) s.findViewById(R.id.viewpager)).getAdapter() != null);
        tab(s, 0);
        addNutrient(s, SearchIngredientByNutrientBalance.class, 2, 3);
        assertEquals(Tools.getDPI(350 + 32, s.getResources().getDisplayMetrics()),
                s.findViewById(R.id.viewpager).getLayoutParams().height);
    }

    @Test
    public void issue21_15_recreatedIngredientSearchBuildsItsPagesAgain() throws Exception {
        // The test waits for the pager adapter before switching tab, because the pages are built
        // only once the adapter is set.
        ActivityController<SearchIngredients> c = Robolectric.buildActivity(SearchIngredients.class).setup();
        waitFor(() -> ((ViewPager) c.get().findViewById(R.id.viewpager)).getAdapter() != null);
        tab(c.get(), 0);
        // recreate rebuilds the activity, so the wait and the page lookup that follow use the new
        // instance from c.get().
        c.recreate();
        final SearchIngredients s = c.get();
        waitFor(() -> ((ViewPager) s.findViewById(R.id.viewpager)).getAdapter() != null);
        assertNotNull(page(s, SearchIngredientGeneral.class));
    }

    /**
     * Set by results() so that a test can click rows on the result screen it opened.
     */
    private static Activity latest;

    /** Opens the result screen with the intent a search tab started; the names of its rows. */
    private static List<String> results(Intent intent) throws Exception {
        // Starts the result screen with the intent that the search tab produced; the intent itself
        // is read with nextScreen().
        final IngredientSearchResult r = start(IngredientSearchResult.class, intent);
        latest = r;
        final ListView list = (ListView) r.findViewById(android.R.id.list);
        // The wait also ends when not_found becomes visible, so a search with no matches returns
        // an empty list.
        waitFor(() -> list.getCount() > 0 || r.findViewById(R.id.not_found).getVisibility() == View.VISIBLE);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            names.add(name(list, i));
        return names;
    }

    private static String name(ListView list, int i) {
        // Names come from the adapter items rather than from child views, so rows that are off
        // screen are still included.
        return ((IngredientListItem) list.getItemAtPosition(i)).getIngredientName();
    }

    private static List<Integer> likedFoods() throws Exception {
        // Reads the liked ids of the first user from the server data as Integers, so contains(1)
        // compares them by value.
        JSONArray liked = server.data().getJSONArray("users").getJSONObject(0).getJSONArray("liked_foods");
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < liked.length(); i++)
            ids.add(liked.getInt(i));
        return ids;
    }
}
