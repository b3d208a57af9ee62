/*
 * Exercises the browsing screens against the local server's mutable JSON data. grow pads a server
 * list with copies of its first entry so paging can be seen, and each test that changes the data
 * puts the original back in a finally block so later tests see it unchanged. rows waits for a list
 * to hold an exact number of rows. scrollTo and scrollToEnd move the selection and let the main
 * thread react, which is how later pages are requested. row builds a fresh row view for a position
 * so its text can be checked without depending on what is on screen.
 */
package ir.jalvetia.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ir.jalvetia.AppJobs;
import ir.jalvetia.Globals;
import ir.jalvetia.R;
import ir.jalvetia.database.DBHelper;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** H4-H8: SubCategoryList, RecipeSuggestionList, TipsList, TipsActivity and CompetitionActivity. */
public class BrowsingJobsTest extends AppJobs {

    /**
     * Waits until the screen's standard list holds exactly count rows and returns it for chaining;
     * a list that grows past count never matches.
     */
    static ListView rows(Activity screen, final int count) throws Exception {
        final ListView list = (ListView) screen.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() == count);
        return list;
    }

    static void scrollTo(ListView list, int position) {
        list.setSelection(position);
        // One hundred simulated milliseconds let the callbacks posted by the selection change run
        // on the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Scrolls the list to its last row, as a person would to see more. */
    static void scrollToEnd(ListView list) {
        // For five rows this selects position 4; an empty list gives position -1.
        scrollTo(list, list.getAdapter().getCount() - 1);
    }

    static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row, unaffected by recycled on-screen
        // views.
        return list.getAdapter().getView(position, null, list);
    }

    /** Adds copies of the first entry of a server list, with other values, until it holds size entries. */
    static JSONArray grow(String name, int size, String key, int id) throws Exception {
        // grown is a separate copy made through toString and parse, and seed, the untouched array,
        // is returned so the caller can restore it.
        JSONArray seed = server.data().getJSONArray(name), grown = new JSONArray(seed.toString());
        for (int i = seed.length(); i < size; i++)
            grown.put(new JSONObject(seed.getJSONObject(0).toString()).put(key, "Extra " + i).put("id", id + i));
        server.data().put(name, grown);
        return seed;
    }

    @Test
    public void h4_leafCategoryRecipesPagedCachedRefreshed() throws Exception {
        // Grows recipes from 8 to 12 and keeps the original array for the finally block.
        JSONArray recipes = grow("recipes", 12, "name", 100);
        try {
            // Moving the four grown recipes into category 2 gives Soups six recipes in all, five
            // on the first page and one on the second.
            for (int i = 8; i < 12; i++)
                server.data().getJSONArray("recipes").getJSONObject(i).put("cat", 2);
            Intent soups = new Intent().putExtra("parent_id", 2).putExtra("parent_name", "Soups");
            SubCategoryList screen = start(SubCategoryList.class, soups);
            ListView list = rows(screen, 5);
            assertTrue(shows(row(list, 0), "Lentil soup"));
            scrollToEnd(list);
            // The scroll to the end asked for the second page, which adds the sixth row.
            rows(screen, 6);
            final View progress = screen.findViewById(R.id.progressBar);
            scrollTo(list, 0);
            // Back at the top, the page load must have finished and hidden its progress bar.
            waitFor(() -> progress.getVisibility() == View.GONE);
            // The local database now caches all six of category 2's recipes.
            waitFor(() -> new DBHelper(app()).getRecipeListItems(2).size() == 6);

            click(screen, R.id.refresh);
            // Refresh goes back to the first page only, and the cache shrinks to match it.
            rows(screen, 5);
            waitFor(() -> new DBHelper(app()).getRecipeListItems(2).size() == 5);

            // Without a network, refresh only shows the connection error.
            HomeJobsTest.offline();
            click(screen, R.id.refresh);
            assertEquals(app().getString(R.string.connection_error), toast());
            // A newly opened Soups screen still lists five rows from the cache while offline.
            assertTrue(shows(row(rows(start(SubCategoryList.class, soups), 5), 1), "Chicken soup"));
        } finally {
            server.data().put("recipes", recipes);
        }
    }

    /** Moves the five grown recipes into Soups, seven in all, and opens it. */
    private static SubCategoryList sevenSoups() throws Exception {
        // Indices 8 to 12 are the five grown entries; with Soups' own two, that makes seven, or
        // pages of five and two.
        for (int i = 8; i < 13; i++)
            server.data().getJSONArray("recipes").getJSONObject(i).put("cat", 2);
        return start(SubCategoryList.class, new Intent().putExtra("parent_id", 2));
    }

    @Test
    public void issue14_refreshedCategoryStillPages() throws Exception {
        JSONArray recipes = grow("recipes", 13, "name", 100);
        try {
            SubCategoryList screen = sevenSoups();
            ListView list = rows(screen, 5);
            scrollToEnd(list);
            rows(screen, 7);
            click(screen, R.id.refresh);
            rows(screen, 5);
            scrollToEnd(list);
            // After a refresh, scrolling to the end still loads the second page, so paging was
            // reset and not stopped.
            rows(screen, 7);
        } finally {
            server.data().put("recipes", recipes);
        }
    }

    @Test
    public void issue21_21_categoryLoadsAgainAfterAFailedReply() throws Exception {
        JSONArray categories = server.data().getJSONArray("recipe_categories");
        // An empty category list makes the server reply unusable, which the screen reports with
        // error_occured.
        server.data().put("recipe_categories", new JSONArray());
        try {
            SubCategoryList screen = start(SubCategoryList.class, new Intent().putExtra("parent_id", 2));
            waitFor(() -> app().getString(R.string.error_occured).equals(toast()));
            server.data().put("recipe_categories", categories);
            click(screen, R.id.refresh);
            // With the data back, refresh loads the category, and its two rows appear.
            assertTrue(shows(row(rows(screen, 2), 0), "Lentil soup"));
        } finally {
            server.data().put("recipe_categories", categories);
        }
    }

    @Test
    public void issue21_42_refreshDuringAPageLoadShowsTheFirstPage() throws Exception {
        JSONArray recipes = grow("recipes", 13, "name", 100);
        try {
            SubCategoryList screen = sevenSoups();
            ListView list = rows(screen, 5);
            // The server answers under its own lock, so holding it keeps the second page in flight.
            synchronized (server) {
                scrollToEnd(list);
                // Refresh is pressed while the second page's reply is held back by the lock.
                click(screen, R.id.refresh);
            }
            // Once the lock is released, the list shows the first five rows and not the late
            // second page added on top.
            assertTrue(shows(row(rows(screen, 5), 0), "Lentil soup"));
        } finally {
            server.data().put("recipes", recipes);
        }
    }

    @Test
    public void h5_collectionShowMorePages() throws Exception {
        RecipeSuggestionList screen = start(RecipeSuggestionList.class, new Intent().putExtra("url", "recipes/top/new"));
        // A collection opened by url has no refresh button.
        assertEquals(View.GONE, screen.findViewById(R.id.refresh).getVisibility());
        ListView list = rows(screen, 5);
        assertTrue(shows(row(list, 0), "Chicken soup"));
        scrollToEnd(list);
        // The collection holds eight recipes, so the second page adds three and the last row is
        // position 7.
        assertTrue(shows(row(rows(screen, 8), 7), "Chicken with saffron rice"));
    }

    @Test
    public void issue21_4_failedSuggestionPageHidesItsProgress() throws Exception {
        JSONArray recipes = server.data().getJSONArray("recipes");
        try {
            RecipeSuggestionList screen = start(RecipeSuggestionList.class, new Intent().putExtra("url", "recipes/top/new"));
            ListView list = rows(screen, 5);
            // Removing the list makes the next page's reply fail with error_occured.
            server.data().remove("recipes");
            scrollToEnd(list);
            waitFor(() -> app().getString(R.string.error_occured).equals(toast()));
            // The failed page must not leave its progress bar showing.
            assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
            server.data().put("recipes", recipes);

            screen = start(RecipeSuggestionList.class, new Intent().putExtra("url", "recipes/top/new"));
            list = rows(screen, 5);
            // Points requests at an address on the loopback host where the screen gets a
            // connection error instead of a reply.
            Globals.apiUrl = "http://127.0.0.1:1/";
            scrollToEnd(list);
            waitFor(() -> app().getString(R.string.connection_error).equals(toast()));
            assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        } finally {
            server.data().put("recipes", recipes);
        }
    }

    @Test
    public void h6_tipsPagedAndRowOpensTip() throws Exception {
        // Grows the tips to eleven, one more than the first page of ten.
        JSONArray tips = grow("cooking_tips", 11, "title", 0);
        try {
            TipsList screen = start(TipsList.class, new Intent().putExtra("type", 0));
            // Type 0 titles the screen with the cooking_tips string.
            assertTrue(shows(screen.getWindow().getDecorView(), app().getString(R.string.cooking_tips)));
            ListView list = rows(screen, 10);
            scrollToEnd(list);
            rows(screen, 11);
            View first = row(list, 0);
            assertTrue(shows(first, "Rice") && shows(first, "Fluffy rice"));
            // Tapping a row passes the tip's fields on as extras to TipsActivity.
            first.performClick();
            Intent tip = nextScreen();
            assertEquals(TipsActivity.class.getName(), tip.getComponent().getClassName());
            assertEquals("Fluffy rice", tip.getStringExtra("title"));
            assertEquals("Soak the rice for an hour before cooking.", tip.getStringExtra("content"));
            assertEquals("Rice", tip.getStringExtra("category"));
            // The image extra is a full address ending in the tip's relative picture path.
            assertTrue(tip.getStringExtra("image").endsWith("img/tip1.png"));
        } finally {
            server.data().put("cooking_tips", tips);
        }
    }

    @Test
    public void h7_tipScreenShowsTheTip() throws Exception {
        // The image address points at the local server, so the picture can be loaded in the test.
        TipsActivity screen = start(TipsActivity.class, new Intent().putExtra("title", "Drink water")
                .putExtra("content", "Drink eight glasses of water a day.").putExtra("image", server.url() + "img/tip4.png")
                .putExtra("category", "Habits"));
        View shown = screen.getWindow().getDecorView();
        assertTrue(shows(shown, "Drink water") && shows(shown, "Drink eight glasses") && shows(shown, "Habits"));
        // The action bar's back button finishes the screen.
        click(screen, R.id.action_bar_btn_back);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void h8_competitionDetailsCountdownSponsors() throws Exception {
        // The extras come from the server's first competition, so the checks compare against its
        // data.
        JSONObject contest = server.data().getJSONArray("competitions").getJSONObject(0);
        CompetitionActivity screen = start(CompetitionActivity.class, new Intent()
                .putExtra("title", contest.getString("competition_name")).putExtra("host", contest.getString("c_name"))
                .putExtra("content", contest.getString("description")).putExtra("link", contest.getString("site_link"))
                .putExtra("image", server.url() + contest.getString("pic")).putExtra("sponsors", contest.getJSONArray("sponsor").toString())
                .putExtra("rewards", contest.getJSONArray("reward").toString()).putExtra("days", 10).putExtra("hours", 9).putExtra("minutes", 59));
        View shown = screen.getWindow().getDecorView();
        // The host line is the hosted_by string followed directly by the host name.
        assertTrue(shows(shown, "Spring cooking contest") && shows(shown, app().getString(R.string.hosted_by) + "Green Kitchen")
                && shows(shown, "Send your best spring recipe."));
        // The countdown fields show the numbers passed as extras.
        assertEquals("59", ((TextView) screen.findViewById(R.id.minutes)).getText().toString());
        assertEquals("10", ((TextView) screen.findViewById(R.id.days)).getText().toString());
        ViewGroup sponsors = (ViewGroup) screen.findViewById(R.id.flipper);
        // Each of the two sponsors becomes one child of the flipper.
        assertEquals(2, sponsors.getChildCount());
        assertTrue(shows(sponsors.getChildAt(0), "Green Kitchen"));
        Intent join = tap(screen, R.id.take_part);
        assertEquals(Intent.ACTION_VIEW, join.getAction());
        // Taking part opens the competition's site link with ACTION_VIEW.
        assertEquals("http://www.example.com/contest", join.getDataString());
    }

    /**
     * Clicks the view and returns the intent it started, or null when it started nothing.
     */
    static Intent tap(Activity screen, int id) {
        click(screen, id);
        return nextScreen();
    }
}
