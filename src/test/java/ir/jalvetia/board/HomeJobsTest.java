/*
 * Exercises TopBoard's home page against the local server. The vitrin's nine sections are checked
 * for order, links and refresh, along with the recipe category grid with its database cache and
 * offline fallback, and the ingredient categories, where a parent opens a dialog and a leaf opens
 * its list. Other tests check that recreating the board reloads its content, that the vitrin's
 * requests go out one section at a time with the progress bar kept until the last section is
 * shown, and that empty competitions or tips do not stop the later sections from loading. offline
 * and vitrinLoaded are also used by the other board tests.
 */
package ir.jalvetia.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ir.jalvetia.AppJobs;
import ir.jalvetia.R;
import ir.jalvetia.database.DBHelper;
import ir.jalvetia.ingredient.IngredientList;
import ir.jalvetia.network.AppController;
import ir.jalvetia.recipe.Recipe;
import ir.jalvetia.search_recipes.SuggestRecipe;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** H1-H3: TopBoard's vitrin, recipe category and ingredient category pages; issue 9 slips 1 and 2. */
public class HomeJobsTest extends AppJobs {

    /**
     * A null active network makes the connectivity service report no connection to every screen
     * opened later in the same test.
     */
    static void offline() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Waits until the vitrin's last section, the ads, is shown and its progress bar hidden. */
    static ViewGroup vitrinLoaded(final TopBoard board) throws Exception {
        final ViewGroup main = (ViewGroup) board.findViewById(R.id.main_container);
        // Index 8 is the ads section; all nine children, the last one visible and the progress bar
        // gone together mark a complete load.
        waitFor(() -> main.getChildCount() == 9 && main.getChildAt(8).getVisibility() == View.VISIBLE
                && board.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return main;
    }

    /** Taps the first view with this id inside root and returns the screen it started. */
    static Intent tap(View root, int id) {
        // findViewById returns the first match under root, so passing a section limits the tap to
        // that section.
        root.findViewById(id).performClick();
        idle();
        return nextScreen();
    }

    static View cell(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void h1_vitrinSectionsInOrderAndRefresh() throws Exception {
        TopBoard board = start(TopBoard.class);
        ViewGroup main = vitrinLoaded(board);
        // The expected text for sections 0 to 7; null skips the text check for section 1, whose
        // button is checked below, and the ads in section 8 are checked by count.
        String[] texts = {"Chicken with saffron rice", null, "Newest recipes", "Spring cooking contest",
                "Most liked recipes", "Fluffy rice", "Random recipes", "Drink water"};
        for (int i = 0; i < texts.length; i++)
            assertTrue("section " + i, texts[i] == null || shows(main.getChildAt(i), texts[i]));
        main.getChildAt(0).performClick();
        Intent recipe = nextScreen();
        assertEquals(Recipe.class.getName(), recipe.getComponent().getClassName());
        // The top section opens the first recipe by id.
        assertEquals(1, recipe.getIntExtra("recipe_id", 0));
        assertEquals(SuggestRecipe.class.getName(), tap(main.getChildAt(1), R.id.cooking_suggestion).getComponent().getClassName());
        assertEquals("recipes/top/new", tap(main.getChildAt(2), R.id.show_more).getStringExtra("url"));
        Intent competition = tap(main.getChildAt(3), R.id.read_rest);
        assertEquals(CompetitionActivity.class.getName(), competition.getComponent().getClassName());
        assertEquals("Green Kitchen", competition.getStringExtra("host"));
        // The days shown in the section match the days extra it passes on.
        assertEquals("" + competition.getIntExtra("days", -1), ((TextView) main.getChildAt(3).findViewById(R.id.days)).getText());
        ViewFlipper tips = (ViewFlipper) main.getChildAt(5).findViewById(R.id.flipper);
        assertEquals(3, tips.getChildCount());
        assertEquals("Soak the rice for an hour before cooking.", tap(main.getChildAt(5), R.id.read_rest).getStringExtra("content"));
        // right_scroll advances the tips flipper from child 0 to child 1.
        tap(main.getChildAt(5), R.id.right_scroll);
        assertEquals(1, tips.getDisplayedChild());
        assertEquals(2, ((ViewFlipper) main.getChildAt(8).findViewById(R.id.flipper)).getChildCount());
        // get_last_version appears once the update request has answered.
        waitFor(() -> board.findViewById(R.id.get_last_version).getVisibility() == View.VISIBLE);

        JSONObject tip = server.data().getJSONArray("cooking_tips").getJSONObject(0);
        // Changing a tip on the server shows whether refresh fetches again instead of reusing what
        // it has; the finally block puts the title back.
        tip.put("title", "Rinsed rice");
        try {
            // The refresh button is reached through the board's actionBarView field.
            board.actionBarView.findViewById(R.id.refresh).performClick();
            main = vitrinLoaded(board);
            assertTrue(shows(main.getChildAt(5), "Rinsed rice"));
        } finally {
            tip.put("title", "Fluffy rice");
        }
    }

    @Test
    public void h2_recipeCategoryGridOnlineCachedAndOffline() throws Exception {
        TopBoard board = start(TopBoard.class);
        click(board, R.id.recipe_category);
        final AdapterView<?> grid = (AdapterView<?>) board.findViewById(R.id.grid_view);
        waitFor(() -> grid.getAdapter() != null);
        // Four top-level recipe categories fill the grid.
        assertEquals(4, grid.getAdapter().getCount());
        assertTrue(shows(cell(grid, 0), "Main dishes"));
        // Waits until the two children of category 1 are cached in the database.
        waitFor(() -> new DBHelper(app()).getCategories(1).size() == 2);
        Intent sub = tap(cell(grid, 0), R.id.category_item_container);
        assertEquals(SubCategoryList.class.getName(), sub.getComponent().getClassName());
        assertEquals(1, sub.getIntExtra("parent_id", 0));
        assertEquals("Main dishes", sub.getStringExtra("parent_name"));
        SubCategoryList subList = start(SubCategoryList.class, sub);
        AdapterView<?> subGrid = (AdapterView<?>) subList.findViewById(R.id.grid_view);
        // Checked without waiting, so the subcategory grid is already filled when start returns.
        assertEquals(2, subGrid.getAdapter().getCount());
        assertTrue(shows(cell(subGrid, 1), "Stews"));

        offline();
        TopBoard offlineBoard = start(TopBoard.class);
        // Offline, the board reports the connection error but still fills the grid with the four
        // cached categories.
        assertEquals(app().getString(R.string.connection_error), toast());
        AdapterView<?> cached = (AdapterView<?>) offlineBoard.findViewById(R.id.grid_view);
        assertEquals(4, cached.getAdapter().getCount());
        assertTrue(shows(cell(cached, 3), "Desserts and drinks"));
    }

    @Test
    public void h3_ingredientCategoriesParentDialogAndLeaf() throws Exception {
        TopBoard board = start(TopBoard.class);
        click(board, R.id.ingredient_category);
        final ListView list = (ListView) board.findViewById(android.R.id.list);
        // Waits for the list and for the two cached children of food category 1.
        waitFor(() -> list.getAdapter() != null && new DBHelper(app()).getFoodCategories(1).size() == 2);
        assertEquals(5, list.getAdapter().getCount());
        assertTrue(shows(cell(list, 1), "Fruits"));
        // A leaf category opens IngredientList with its own id.
        Intent leaf = tap(cell(list, 1), R.id.category_item_container);
        assertEquals(IngredientList.class.getName(), leaf.getComponent().getClassName());
        assertEquals(2, leaf.getIntExtra("cat_id", 0));

        // A parent category starts nothing; it opens a dialog of its subcategories instead.
        assertNull(tap(cell(list, 0), R.id.category_item_container));
        ListView subs = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        assertEquals(2, subs.getAdapter().getCount());
        subs.performItemClick(cell(subs, 0), 0, 0);
        Intent sub = nextScreen();
        assertEquals(11, sub.getIntExtra("cat_id", 0));
        // The chosen subcategory's name is joined to its parent's with " > ".
        assertEquals("Vegetables > Leafy vegetables", sub.getStringExtra("cat_name"));
    }

    @Test
    public void issue21_43_recreatedHomeShowsItsCompetitionsAgain() throws Exception {
        ActivityController<TopBoard> controller = Robolectric.buildActivity(TopBoard.class).setup();
        vitrinLoaded(controller.get());
        // After recreate, the new instance must load the vitrin again, competitions included.
        controller.recreate();
        assertTrue(shows(vitrinLoaded(controller.get()).getChildAt(3), "Spring cooking contest"));
    }

    @Test
    public void issue9Slip1_vitrinLoadsOneSectionAtATime() throws Exception {
        // Built but not set up, so the listener is registered before the board sends any request.
        ActivityController<TopBoard> controller = Robolectric.buildActivity(TopBoard.class);
        final TopBoard board = controller.get();
        final int[] most = {0};
        final boolean[] progressHiddenEarly = {false};
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(request -> {
            final int[] sections = {0};
            // The predicate always returns false, so cancelAll cancels nothing and serves only to
            // count the queued vitrin section requests, leaving out the update check.
            AppController.getInstance().getRequestQueue().cancelAll(r -> {
                if ("vitrin".equals(r.getTag()) && !r.getUrl().endsWith("update"))
                    sections[0]++;
                return false;
            });
            // Keeps the largest count seen when any request finished.
            most[0] = Math.max(most[0], sections[0]);
            ViewGroup main = (ViewGroup) board.findViewById(R.id.main_container);
            // Flags the progress bar as hidden too early if it is gone before the ads section is
            // shown.
            if (board.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE
                    && (main.getChildCount() < 9 || main.getChildAt(8).getVisibility() != View.VISIBLE))
                progressHiddenEarly[0] = true;
        });
        controller.setup();
        vitrinLoaded(board);
        // A largest count of one means the section requests never piled up beyond a single queued
        // one.
        assertEquals(1, most[0]);
        assertFalse(progressHiddenEarly[0]);
    }

    @Test
    public void issue9Slip2_noCompetitionsOrCookingTipsStillLoadsTheRest() throws Exception {
        JSONArray competitions = server.data().getJSONArray("competitions"), tips = server.data().getJSONArray("cooking_tips");
        // JSONObject.put returns the object itself, so both lists are emptied in one chain.
        server.data().put("competitions", new JSONArray()).put("cooking_tips", new JSONArray());
        try {
            ViewGroup main = vitrinLoaded(start(TopBoard.class));
            // With no competitions, that section's inner container is hidden; with no tips, the
            // tips section itself is hidden.
            assertEquals(View.GONE, main.getChildAt(3).findViewById(R.id.main_container).getVisibility());
            assertEquals(View.GONE, main.getChildAt(5).getVisibility());
            assertTrue(shows(main.getChildAt(6), "Random recipes"));
            assertTrue(shows(main.getChildAt(7), "Drink water"));
        } finally {
            server.data().put("competitions", competitions).put("cooking_tips", tips);
        }
    }
}
