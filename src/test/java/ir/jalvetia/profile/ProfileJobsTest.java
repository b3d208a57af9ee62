/*
 * Robolectric tests that drive the profile screens against the shared fake server from AppJobs and
 * check both the UI and the server's JSON data. A class-level setup first adds nine extra recipes
 * for user 1, which gives her recipe grid a "show more" link and fills two pages in her lists.
 * Each test logs in, either directly or through myProfile, then starts a screen and taps views. It
 * waits for the background work to finish and asserts on views, toasts, next-screen intents,
 * SharedPreferences or the local DBHelper cache. Several tests clear the active network through
 * the ConnectivityManager shadow, to show that cached rows appear offline or that failed taps
 * leave the controls usable.
 */
package ir.jalvetia.profile;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TabHost;

import ir.jalvetia.AppJobs;
import ir.jalvetia.R;
import ir.jalvetia.database.DBHelper;
import ir.jalvetia.recipe.Recipe;
import ir.jalvetia.search_recipes.RecipeSearchResult;
import ir.jalvetia.util.DatePicker;
import ir.jalvetia.util.MySharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Profile jobs P1-P6, the mended slip 6, issue 15's favourites cache, issue 20's offline follow taps and issue 22's finds 10, 27 and 44. Native graphics: EditProfile previews the cropped PNG. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest extends AppJobs {

    /** Nine more recipes of Sara's in Stews, all liked by her: her grid gets "show more", both lists two pages. */
    @BeforeClass
    public static void moreRecipes() throws Exception {
        // The server's recipes array is changed in place. Because this runs once before the class,
        // every test sees the nine added recipes.
        JSONArray recipes = server.data().getJSONArray("recipes");
        for (int i = 1; i <= 9; i++) {
            // Each clone is a fresh parse of the third recipe's JSON, so changing its id, name,
            // category and date leaves the original untouched. For example, i = 3 gives id 203,
            // name "Stew 3" and category 12. The date literal only pads days 1 to 9.
            recipes.put(new JSONObject(recipes.getJSONObject(2).toString()).put("id", 200 + i)
                    .put("name", "Stew " + i).put("cat", 12).put("date", "1402/01/0" + i));
            // Liking each new id puts all nine into user 1's favourites in category 12, which the
            // favourites tests page through.
            user(1).getJSONArray("liked_recipes").put(200 + i);
        }
    }

    @Test
    public void p1_myProfileWithAboutMe() throws Exception {
        final MyProfile p = myProfile();
        // With no tab requested, the profile opens on the tab tagged "Tab4", which holds the
        // about-me page.
        assertEquals("Tab4", ((TabHost) p.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        View about = page(p, MyProfileAboutMe.class);
        assertTrue(shows(about, "I cook for my family every day."));
        // The same page must show both the written text and the nothing_written placeholder.
        assertTrue(shows(about, p.getString(R.string.nothing_written)));
        assertTrue(shows(p.findViewById(R.id.user_level), "Level 3"));

        // The rank changes on the server only after the screen has loaded, so it can appear only
        // if the action bar's right button fetches the profile again. The waitFor covers that
        // asynchronous reload.
        user(1).put("rank", "master cook");
        p.getSupportActionBar().getCustomView().findViewById(R.id.right_btn).performClick();
        waitFor(() -> shows(p.findViewById(R.id.user_rank), "master cook"));

        // Tapping the avatar opens a dialog; the latest dialog is the one checked for the full
        // name.
        click(p, R.id.profile_image);
        assertTrue(shows(ShadowDialog.getLatestDialog().findViewById(R.id.full_name), "Sara"));
    }

    @Test
    public void p2_editProfile() throws Exception {
        logIn();
        EditProfile e = start(EditProfile.class);
        // An empty last name must be rejected with a toast before any password dialog appears.
        type(e, R.id.reg_l_name, "");
        click(e, R.id.confirm);
        assertEquals(e.getString(R.string.wrong_last_name), toast());

        type(e, R.id.reg_l_name, "Ahmadi Nia");
        click(e, R.id.birth_date);
        // The birth date field opens DatePicker for a result and passes the field's label as its
        // "title" extra.
        Intent date = nextScreen();
        assertEquals(DatePicker.class.getName(), date.getComponent().getClassName());
        assertEquals(e.getString(R.string.birth_date), date.getStringExtra("title"));
        // The reply 1371, 6, 2 is expected to be saved as "1371/6/2", with no zero padding.
        shadowOf(e).receiveResult(date, RESULT_OK, new Intent().putExtra("year", 1371).putExtra("month", 6).putExtra("day", 2));
        // Confirm asks for the current password in a dialog. A wrong one gives a toast, and the
        // correct one lets the save go ahead.
        click(e, R.id.confirm);
        enterOldPassword("wrong");
        assertEquals(e.getString(R.string.wrong_password), toast());
        enterOldPassword("demo1234");
        // Saving is asynchronous, so the test waits for the screen to finish before reading the
        // result code and the stored data.
        waitFor(e::isFinishing);

        assertEquals(RESULT_OK, shadowOf(e).getResultCode());
        assertEquals("Ahmadi Nia", user(1).getString("l_name"));
        assertEquals("1371/6/2", user(1).getString("birthdate"));
        // The new values must reach both the server record and the local preferences.
        MySharedPreferences sp = new MySharedPreferences(e);
        assertEquals("Ahmadi Nia", sp.getFromPreferences("l_name"));
        assertEquals("1371/6/2", sp.getFromPreferences("birthdate"));
    }

    @Test
    public void p3_networkFollowUnfollowAndOpenUser() throws Exception {
        MyProfile p = myProfile();
        // Tab 0 is the network page, which lists the people around user 1 with a follow or
        // unfollow button on each row.
        tab(p, 0);
        ViewGroup list = (ViewGroup) page(p, MyProfileMyNetwork.class).findViewById(android.R.id.list);
        // Rows are found by the text they show. User 3's row starts with follow available and user
        // 2's row with unfollow available.
        final View nima = row(list, "Nima"), reza = row(list, "Reza");
        nima.findViewById(R.id.follow).performClick();
        // A follow tap is complete once its row swaps to the unfollow button, and only then is the
        // server's follows list checked.
        waitFor(() -> nima.findViewById(R.id.unfollow).getVisibility() == View.VISIBLE);
        assertTrue(follows(1, 3));
        reza.findViewById(R.id.unfollow).performClick();
        waitFor(() -> reza.findViewById(R.id.follow).getVisibility() == View.VISIBLE);
        assertFalse(follows(1, 2));

        nima.performClick();
        // Tapping the row itself, not a button, opens that user's profile with user_id 3.
        assertEquals(3, assertScreen(UserProfile.class, nextScreen()).getIntExtra("user_id", 0));
    }

    @Test
    public void issue20_followTapsOfflineLeaveTheButtonsUsable() throws Exception {
        MyProfile p = myProfile();
        tab(p, 0);
        ViewGroup list = (ViewGroup) page(p, MyProfileMyNetwork.class).findViewById(android.R.id.list);
        View follow = row(list, "Nima").findViewById(R.id.follow), unfollow = row(list, "Reza").findViewById(R.id.unfollow);
        // Clearing the active network makes the app's connectivity check fail before any request
        // is sent.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        follow.performClick();
        unfollow.performClick();
        assertEquals(p.getString(R.string.connection_error), toast());
        // After the failed taps, both buttons must still be enabled so the user can try again.
        assertTrue(follow.isEnabled());
        assertTrue(unfollow.isEnabled());
    }

    @Test
    public void p4_favoritesOpenListPagedCachedAndSearch() throws Exception {
        MyProfile p = myProfile();
        // Tab 1 is the favourites page, grouped by category.
        tab(p, 1);
        View page = page(p, MyProfileFavoriteRecipes.class);
        ((EditText) page.findViewById(R.id.search_value)).setText("stew");
        // The search box does not filter in place. It opens RecipeSearchResult with the query and
        // the profile's user id.
        page.findViewById(R.id.search_btn).performClick();
        Intent search = assertScreen(RecipeSearchResult.class, nextScreen());
        assertEquals(1, search.getIntExtra("user_id", 0));
        assertEquals("stew", search.getStringExtra("value"));

        row((ViewGroup) page.findViewById(android.R.id.list), "Stews").performClick();
        Intent open = assertScreen(MyFavoriteRecipesList.class, nextScreen());
        // The category row opens a list of user 1's favourites in category 12, the category given
        // to the nine added recipes.
        assertEquals(12, open.getIntExtra("cat_id", 0));
        assertEquals(1, open.getIntExtra("user_id", 0));
        // The first page is expected to put 5 rows in the cache, and "Stew 1" must still be shown
        // after the offline reopen.
        pagedAndCached(MyFavoriteRecipesList.class, open, 5, "Stew 1");
    }

    @Test
    public void p5_myRecipesOpenRecipeAndShowMore() throws Exception {
        MyProfile p = myProfile();
        tab(p, 2);
        View page = page(p, MyProfileMyRecipes.class);
        ViewGroup grid = (ViewGroup) page.findViewById(R.id.grid_view);
        // The grid shows 10 of user 1's recipes, and the remaining ones are reached through "show
        // more".
        assertEquals(10, ((AbsListView) grid).getAdapter().getCount());
        // The click goes to the item's inner container, which carries the listener that opens the
        // recipe.
        row(grid, "Lentil soup").findViewById(R.id.recipe_item_container).performClick();
        assertEquals(3, assertScreen(Recipe.class, nextScreen()).getIntExtra("recipe_id", 0));

        page.findViewById(R.id.show_more).performClick();
        Intent more = assertScreen(MyRecipeList.class, nextScreen());
        assertEquals(1, more.getIntExtra("user_id", 0));
        // The full list pages and caches just as the favourites list does, and "Carrot rice" is
        // one of the recipes shown offline.
        pagedAndCached(MyRecipeList.class, more, 5, "Carrot rice");
    }

    @Test
    public void p6_userProfileTabsFollowUnfollow() throws Exception {
        logIn();
        final UserProfile u = start(UserProfile.class, new Intent().putExtra("user_id", 2));
        // The profile loads asynchronously, so the name is awaited before the tabs are read.
        waitFor(() -> shows(u.findViewById(R.id.profile_name), "Reza Karimi"));
        View about = page(u, AboutUser.class);
        assertTrue(shows(about, "Chef at a small restaurant."));
        assertTrue(shows(about, "Ten years in kitchens."));
        tab(u, 0);
        assertTrue(shows(page(u, UserRecipes.class), "Garden salad"));

        // Both buttons are looked up once and reused, because the screen only toggles their
        // visibility.
        final View follow = u.findViewById(R.id.follow), unfollow = u.findViewById(R.id.unfollow);
        follow.performClick();
        // Each tap is awaited before the next one, so the three requests never overlap and the
        // server state is read after each round trip.
        waitFor(() -> unfollow.getVisibility() == View.VISIBLE);
        unfollow.performClick();
        waitFor(() -> follow.getVisibility() == View.VISIBLE);
        assertFalse(follows(1, 2));
        follow.performClick();
        waitFor(() -> unfollow.getVisibility() == View.VISIBLE);
        assertTrue(follows(1, 2));
    }

    @Test
    public void slip6_newAvatarStoredInPreferences() throws Exception {
        ResolveInfo crop = new ResolveInfo();
        crop.activityInfo = new ActivityInfo();
        crop.activityInfo.packageName = "crop.app";
        crop.activityInfo.name = "crop.app.Crop";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.camera.action.CROP").setType("image/*"), crop);
        logIn();
        EditProfile e = start(EditProfile.class);
        click(e, R.id.pick_profile_image);
        ShadowDialog.getLatestDialog().findViewById(R.id.pick_from_gallery).performClick();
        // The first pending intent is the gallery pick, answered with a content uri.
        shadowOf(e).receiveResult(nextScreen(), RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        // The next pending intent is the crop request, answered with a 300x300 bitmap under
        // "data". This needs the class's native graphics mode.
        shadowOf(e).receiveResult(nextScreen(), RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        click(e, R.id.confirm);
        enterOldPassword("demo1234");
        waitFor(e::isFinishing);

        String avatar = user(1).getString("avatar");
        // The server stores the uploaded avatar under an "uploads/" path, and that same string
        // must be kept in preferences under profile_image.
        assertTrue(avatar, avatar.contains("uploads/"));
        assertEquals(avatar, new MySharedPreferences(e).getFromPreferences("profile_image"));
    }

    @Test
    public void issue15_otherCooksFavoritesShowAgainOffline() throws Exception {
        logIn();
        Intent open = new Intent().putExtra("cat_id", 12).putExtra("user_id", 1);
        final AbsListView list = (AbsListView) start(MyFavoriteRecipesList.class, open).findViewById(android.R.id.list);
        final DBHelper db = new DBHelper(app());
        // The cache is counted across user keys 1 and 2 together, so the check passes whichever
        // key the 5 rows are stored under.
        waitFor(() -> shows(list, "Beef and potato stew")
                && db.getMyRecipeListItems(1).size() + db.getMyRecipeListItems(2).size() == 5);
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With the network gone, a fresh start of the same list must show the recipe again from
        // the cache.
        assertTrue(shows(start(MyFavoriteRecipesList.class, open).findViewById(android.R.id.list), "Beef and potato stew"));
    }

    @Test
    public void issue22_27_newPasswordMustMatchItsRepeat() throws Exception {
        logIn();
        EditProfile e = start(EditProfile.class);
        type(e, R.id.reg_password, "newpass12");
        type(e, R.id.reg_password_repeat, "newpass21");
        click(e, R.id.confirm);
        // Mismatched new passwords are rejected with a toast before the old-password dialog
        // appears, so no password is entered here.
        assertEquals(e.getString(R.string.wrong_password_repeat), toast());
    }

    @Test
    public void issue22_44_birthDateKeptAcrossRotation() throws Exception {
        logIn();
        // The controller is kept so the activity can be recreated later, which start would not
        // allow.
        ActivityController<EditProfile> c = Robolectric.buildActivity(EditProfile.class).setup();
        idle();
        click(c.get(), R.id.birth_date);
        shadowOf(c.get()).receiveResult(nextScreen(), RESULT_OK,
                new Intent().putExtra("year", 1369).putExtra("month", 3).putExtra("day", 4));
        // Recreating the activity mimics a configuration change, so the date picked before it must
        // survive in the new instance.
        final EditProfile e = c.recreate().get();
        idle();
        click(e, R.id.confirm);
        enterOldPassword("demo1234");
        waitFor(e::isFinishing);
        assertEquals("1369/3/4", user(1).getString("birthdate"));
    }

    @Test
    public void issue22_10_failedPageHidesTheSpinner() throws Exception {
        logIn();
        final MyFavoriteRecipesList s = start(MyFavoriteRecipesList.class,
                new Intent().putExtra("cat_id", 12).putExtra("user_id", 1));
        final AbsListView list = (AbsListView) s.findViewById(android.R.id.list);
        // Waiting for exactly 5 rows ensures the first page is in before the failing request.
        waitFor(() -> list.getAdapter().getCount() == 5);
        JSONObject sara = user(1);
        // With user 1's id changed to 0 in the server data, the next page request for user_id 1 no
        // longer matches her record.
        sara.put("id", 0);
        try {
            // Selecting the last row, index 4, asks the list to load its next page.
            list.setSelection(4);
            waitFor(() -> app().getString(R.string.error_occured).equals(toast()));
        } finally {
            // The id is restored even if the wait fails, because user(1) looks records up by id
            // and later code needs it.
            sara.put("id", 1);
        }
        // After the failed page, the loading spinner must be hidden.
        assertEquals(View.GONE, s.findViewById(R.id.progressBar).getVisibility());
    }

    /** Opens the list, scrolls to its end for the second page, then reopens it offline from the cache. */
    private static <T extends Activity> void pagedAndCached(Class<T> screen, Intent open, final int cached, String shown)
            throws Exception {
        // Each start uses the same intent, so the offline reopen asks for exactly the list that
        // was cached.
        final AbsListView list = (AbsListView) start(screen, open).findViewById(android.R.id.list);
        // Both the adapter and the cache are awaited, so the scroll happens only after page one is
        // stored.
        waitFor(() -> list.getAdapter().getCount() == 5 && cachedRows() == cached);
        // Selecting index 4, the last row of page one, asks the list to load page two.
        list.setSelection(4);
        waitFor(() -> list.getAdapter().getCount() == 10 && cachedRows() == cached + 5);
        // Clearing the network forces the second start to read only from the cache.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AbsListView offline = (AbsListView) start(screen, open).findViewById(android.R.id.list);
        // For example, with cached = 5 the offline list must hold 10 rows: both pages, read back
        // from storage.
        assertEquals(cached + 5, offline.getAdapter().getCount());
        assertTrue(shows(offline, shown));
    }

    private static int cachedRows() {
        // A new DBHelper is made on each call, so every poll reads the current rows stored under
        // user key 1.
        return new DBHelper(app()).getMyRecipeListItems(1).size();
    }

    private static MyProfile myProfile() throws Exception {
        logIn();
        // The profile id comes from the "userid" preference that logging in is expected to set,
        // and it falls back to 0 if that is missing.
        final MyProfile p = start(MyProfile.class, new Intent().putExtra("user_id",
                new MySharedPreferences(app()).sharedPreferences.getInt("userid", 0)));
        waitFor(() -> shows(p.findViewById(R.id.profile_name), "Sara"));
        return p;
    }

    private static View row(ViewGroup list, String text) {
        // Only attached children are scanned, so a row scrolled out of the list is not found.
        for (int i = 0; i < list.getChildCount(); i++)
            if (shows(list.getChildAt(i), text))
                return list.getChildAt(i);
        // Throwing here fails the test with the missing text rather than returning null.
        throw new AssertionError("no row " + text);
    }

    private static void enterOldPassword(String password) {
        // This must run after a confirm tap has opened the password dialog, because it acts on the
        // most recent dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.password)).setText(password);
        d.findViewById(R.id.confirm).performClick();
        // Idling lets the posted work that the confirm tap starts run before the caller checks
        // toasts or waits.
        idle();
    }

    private static Intent assertScreen(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Returning the intent lets callers check it and read its extras in one expression.
        return intent;
    }

    private static boolean follows(int user, int other) throws Exception {
        JSONArray f = user(user).getJSONArray("follows");
        // This is a linear scan of the user's "follows" id array in the server data.
        for (int i = 0; i < f.length(); i++)
            if (f.getInt(i) == other)
                return true;
        return false;
    }

    private static JSONObject user(int id) throws Exception {
        JSONArray users = server.data().getJSONArray("users");
        for (int i = 0; i < users.length(); i++)
            if (users.getJSONObject(i).getInt("id") == id)
                return users.getJSONObject(i);
        // The result is null when no user record has this id.
        return null;
    }
}
