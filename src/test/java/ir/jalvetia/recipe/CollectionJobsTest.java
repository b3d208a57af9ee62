/*
 * Robolectric tests for the FavoriteRecipes screen's two tabs, user-made collections on tab 0 and
 * favourites grouped by category on tab 1, and for CollectionRecipeList. Tests either seed the
 * local DBHelper directly or pull from the fake server. They act through name dialogs, confirm
 * dialogs and the sync button, then check rows, toasts, next-screen intents, the database and the
 * server's JSON. The helpers take a tab's fragment view from the pager adapter and find list rows
 * by their text. Because row returns null instead of failing, hasRow can poll it inside waitFor.
 * Globals.apiUrl is a static setting that some tests point at a local port to make requests fail.
 */
package ir.jalvetia.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import ir.jalvetia.AppJobs;
import ir.jalvetia.Globals;
import ir.jalvetia.R;
import ir.jalvetia.database.DBHelper;
import ir.jalvetia.profile.MyFavoriteRecipesList;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CollectionJobsTest extends AppJobs {

    private static View tab(FavoriteRecipes screen, int index) {
        // The fragment is taken from the adapter by index, whichever page is showing, and its root
        // view holds that tab's list and buttons.
        return ((ir.jalvetia.adapter.PagerAdapter) screen.mViewPager.getAdapter()).getItem(index).getView();
    }

    /** The list row showing this text. */
    private static View row(View tab, String text) {
        ListView list = (ListView) tab.findViewById(android.R.id.list);
        // Idling first lets pending adapter changes be laid out, so the children reflect the
        // latest data.
        idle();
        for (int i = 0; i < list.getChildCount(); i++)
            if (shows(list.getChildAt(i), text))
                return list.getChildAt(i);
        // Null means no visible row shows the text, which lets callers assert a row is gone.
        return null;
    }

    private static Callable<Boolean> hasRow(final View tab, final String text) {
        // The lookup is wrapped as a Callable so waitFor can poll it until an asynchronous load
        // adds the row.
        return new Callable<Boolean>() {
            public Boolean call() {
                return row(tab, text) != null;
            }
        };
    }

    /** Types into the latest dialog's name field and submits it. */
    private static void submitName(String name) {
        // This must follow a tap that opens the name dialog, because it acts on the most recent
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.collection_name)).setText(name);
        dialog.findViewById(R.id.submit).performClick();
        // Idling lets the submit's work and any list refresh run before the caller looks for rows.
        idle();
    }

    @Test
    public void c1_opensNamedTab() {
        FavoriteRecipes screen = start(FavoriteRecipes.class, new Intent().putExtra("tab_index", 1));
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem());
        // One tab_index extra must select both the pager page and the tab host's tab.
        assertEquals(1, screen.mTabHost.getCurrentTab());
    }

    @Test
    public void c2_pullFillsEmptyDatabaseAndOpens() throws Exception {
        logIn();
        // This is the first collection of the first user in the server data, which the pull is
        // expected to bring in.
        JSONObject held = server.data().getJSONArray("users").getJSONObject(0).getJSONArray("collections").getJSONObject(0);
        String name = held.getString("coll_name");
        FavoriteRecipes screen = start(FavoriteRecipes.class, new Intent().putExtra("tab_index", 0));
        View tab = tab(screen, 0);
        // The sync button runs while the local database has no collections, which fills it from
        // the server.
        tab.findViewById(R.id.sync).performClick();
        waitFor(hasRow(tab, name));
        // The local id is read back from the database, because the screen passes this id rather
        // than the server's.
        int id = Integer.parseInt(screen.db.getCollections().get(0).get("id"));
        // Comparing the JSONArray strings checks that the recipe ids were stored in the server's
        // order.
        assertEquals(held.getJSONArray("recipe_ids").toString(), new JSONArray(screen.db.getCollectionRecipeIds(id)).toString());
        // The row's count text uses the R.string.item format; for example, a collection of three
        // ids must show that format with 3.
        assertTrue(shows(row(tab, name), String.format(screen.getString(R.string.item), held.getJSONArray("recipe_ids").length())));
        // Once pulled, the data counts as synced, so the sync button is hidden.
        assertEquals(View.GONE, tab.findViewById(R.id.sync).getVisibility());
        row(tab, name).performClick();
        Intent next = nextScreen();
        assertEquals(CollectionRecipeList.class.getName(), next.getComponent().getClassName());
        assertEquals(name, next.getStringExtra("coll_name"));
        assertEquals(id, next.getIntExtra("coll_id", 0));
    }

    @Test
    public void c2_addRenameDeletePush() throws Exception {
        logIn();
        DBHelper db = new DBHelper(app());
        // A collection holding recipe 3 is saved before the screen starts, so it is shown from the
        // database and has not yet been pushed.
        int dinners = (int) db.saveCollection("Dinners", "");
        db.addRecipeToCollection(3, dinners);
        FavoriteRecipes screen = start(FavoriteRecipes.class, new Intent().putExtra("tab_index", 0));
        final View tab = tab(screen, 0);
        tab.findViewById(R.id.add_new_collection).performClick();
        // An empty name is refused with a toast.
        submitName("");
        assertEquals(screen.getString(R.string.enter_collection_name), toast());
        submitName("Soups");
        assertTrue(row(tab, "Soups") != null);
        row(tab, "Dinners").findViewById(R.id.edit_btn).performClick();
        submitName("Winter dinners");
        assertTrue(row(tab, "Winter dinners") != null);
        row(tab, "Soups").findViewById(R.id.delete_btn).performClick();
        // Deleting needs the confirm dialog's exit button before the row disappears.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        idle();
        assertEquals(null, row(tab, "Soups"));
        // After the add, rename and delete, only the renamed collection is left in the database.
        assertEquals(1, db.getCollections().size());
        assertEquals("Winter dinners", db.getCollections().get(0).get("coll_name"));
        tab.findViewById(R.id.sync).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The push is finished only when both the sync button and the progress view are
                // gone.
                return tab.findViewById(R.id.sync).getVisibility() == View.GONE && tab.findViewById(R.id.progress).getVisibility() == View.GONE;
            }
        });
        assertEquals(screen.getString(R.string.synced), toast());
        JSONObject pushed = server.data().getJSONArray("users").getJSONObject(0).getJSONArray("collections").getJSONObject(0);
        assertEquals("Winter dinners", pushed.getString("coll_name"));
        // The server's first collection must now carry the new name and the single recipe id 3.
        assertEquals("[3]", pushed.getJSONArray("recipe_ids").toString());
        assertTrue(db.isCollectionsSynced());
    }

    @Test
    public void issue15_rejectedEmptyRenameKeepsTheSyncedName() throws Exception {
        logIn();
        DBHelper db = new DBHelper(app());
        db.addRecipeToCollection(3, (int) db.saveCollection("Dinners", ""));
        final FavoriteRecipes screen = start(FavoriteRecipes.class, new Intent().putExtra("tab_index", 0));
        View tab = tab(screen, 0);
        row(tab, "Dinners").findViewById(R.id.edit_btn).performClick();
        // An empty rename is refused, so the stored name must stay "Dinners".
        submitName("");
        assertEquals(screen.getString(R.string.enter_collection_name), toast());
        tab.findViewById(R.id.sync).performClick();
        waitFor(() -> screen.getString(R.string.synced).equals(toast()));
        // The sync pushes the database, so the server name shows whether the refused rename
        // changed what was stored.
        assertEquals("Dinners", server.data().getJSONArray("users").getJSONObject(0)
                .getJSONArray("collections").getJSONObject(0).getString("coll_name"));
    }

    @Test
    public void c3_collectionRecipesFetchedStoredRemoved() throws Exception {
        DBHelper db = new DBHelper(app());
        int id = (int) db.saveCollection("Mine", "");
        db.addRecipeToCollection(1, id);
        // Recipe 1 and the id 999 are stored; the wait below requires both recipe 1's name and the
        // error toast, so one id loads and the other fails.
        db.addRecipeToCollection(999, id);
        Intent intent = new Intent().putExtra("coll_id", id).putExtra("coll_name", "Mine");
        final CollectionRecipeList fetched = start(CollectionRecipeList.class, intent);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shows(fetched.findViewById(android.R.id.list), "Chicken with saffron rice")
                        && fetched.getString(R.string.error_occured).equals(toast());
            }
        });
        // The collection name from the intent must appear somewhere on the screen.
        assertTrue(shows(fetched.getWindow().getDecorView(), "Mine"));
        // With the API pointed at a closed local port, the second screen can only show what the
        // first one stored.
        Globals.apiUrl = "http://127.0.0.1:1/";
        CollectionRecipeList stored = start(CollectionRecipeList.class, intent);
        assertTrue(shows(stored.findViewById(android.R.id.list), "Chicken with saffron rice"));
        stored.findViewById(R.id.remove_from_collection).performClick();
        // Removal needs the confirm dialog, and afterwards only 999 is left in the collection.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        idle();
        assertFalse(shows(stored.findViewById(android.R.id.list), "Chicken with saffron rice"));
        assertEquals(Arrays.asList(999), db.getCollectionRecipeIds(id));
    }

    @Test
    public void issue23_failedFavouritesSyncCanBeTriedAgain() throws Exception {
        logIn();
        final FavoriteRecipes screen = start(FavoriteRecipes.class, new Intent().putExtra("tab_index", 1));
        View tab = tab(screen, 1);
        // The first sync tap goes to an unreachable address and must end in the connection error
        // toast.
        Globals.apiUrl = "http://127.0.0.1:1/";
        tab.findViewById(R.id.sync).performClick();
        waitFor(() -> screen.getString(R.string.connection_error).equals(toast()));
        Globals.apiUrl = server.url();
        // After the address is restored, a second tap must still start a sync, so the failure must
        // not leave the tab stuck.
        tab.findViewById(R.id.sync).performClick();
        waitFor(hasRow(tab, "Salads"));
    }

    @Test
    public void c4_favouritesByCategorySynced() throws Exception {
        logIn();
        FavoriteRecipes screen = start(FavoriteRecipes.class, new Intent().putExtra("tab_index", 1));
        View tab = tab(screen, 1);
        // With no favourites stored, the tab shows its not_found view until a sync.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.not_found).getVisibility());
        tab.findViewById(R.id.sync).performClick();
        waitFor(hasRow(tab, "Salads"));
        assertTrue(shows(row(tab, "Stews"), String.format(screen.getString(R.string.item), 1)));
        // The sync stores one database row per category, which is two here.
        assertEquals(2, screen.db.getFavoriteRecipeListItems().size());
        row(tab, "Stews").performClick();
        Intent next = nextScreen();
        assertEquals(MyFavoriteRecipesList.class.getName(), next.getComponent().getClassName());
        // A category row opens the favourites list with that category's id and the logged-in
        // user's id.
        assertEquals(12, next.getIntExtra("cat_id", 0));
        assertEquals(1, next.getIntExtra("user_id", 0));
    }
}
