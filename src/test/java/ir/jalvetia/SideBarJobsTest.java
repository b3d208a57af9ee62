/*
 * Robolectric tests of the screens that share the side bar, mostly the top board: the drawer
 * header for a guest and a user, quick recipe search from the action bar, the options popup, each
 * drawer menu entry, push registration, and the messages list. The small helpers tap action-bar
 * views, assert the class of the next started screen, open a choice dialog and pick a row, and
 * read preferences. Logged-in tests first sign in through the login screen via AppJobs, so header,
 * message and device data come from the local backend.
 */
package ir.jalvetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;

import ir.jalvetia.about_us.AboutUs;
import ir.jalvetia.board.TipsList;
import ir.jalvetia.board.TopBoard;
import ir.jalvetia.message.Message;
import ir.jalvetia.personal_plans.PersonalPlans;
import ir.jalvetia.recipe.FavoriteRecipes;
import ir.jalvetia.search_ingredients.SearchIngredients;
import ir.jalvetia.search_recipes.RecipeSearchResult;
import ir.jalvetia.search_recipes.SuggestRecipe;
import ir.jalvetia.util.Chronometer;
import ir.jalvetia.util.MySharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SideBarJobsTest extends AppJobs {

    private static void bar(SideBarActivity screen, int id) {
        // Action-bar buttons live in the screen's own bar view, not its content, so they are
        // looked up there.
        screen.actionBarView.findViewById(id).performClick();
        idle();
    }

    private static Intent next(Class<?> screen) {
        Intent intent = nextScreen();
        // Fails when the next screen is of another class; a missing screen makes getComponent
        // throw.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void choose(View item, int position) {
        item.performClick();
        idle();
        // These drawer items open a dialog of choices, and the row at the given position is then
        // tapped.
        pick(ShadowDialog.getLatestDialog(), position);
    }

    private static String pref(String key) {
        // A new preferences wrapper per read, so each call sees the latest saved value.
        return new MySharedPreferences(app()).getFromPreferences(key);
    }

    @Test
    public void b1_drawerHeaderForGuestAndUser() throws Exception {
        Login login = start(Login.class);
        click(login, R.id.login_as_guest);
        TopBoard guest = start(TopBoard.class, next(TopBoard.class));
        // The guest header's login button opens Login with login=1 and finishes the board.
        guest.headerContainer.findViewById(R.id.login).performClick();
        assertEquals(1, next(Login.class).getIntExtra("login", 0));
        assertTrue(guest.isFinishing());

        logIn();
        View header = start(TopBoard.class).headerContainer;
        assertEquals("Sara Ahmadi", text(header, R.id.profile_name));
        // Level, credit, award and progress as the server reports them for the demo user, joined
        // with spaces.
        assertEquals("3 120 15 120/200", text(header, R.id.user_level) + " " + text(header, R.id.user_credit) + " "
                + text(header, R.id.user_award) + " " + text(header, R.id.user_progress_text));
        // The progress bar's width is set from the 120/200 progress.
        assertEquals(60, header.findViewById(R.id.user_progress).getLayoutParams().width);
    }

    @Test
    public void b2_quickRecipeSearch() throws Exception {
        TopBoard top = start(TopBoard.class);
        bar(top, R.id.search);
        assertEquals(View.VISIBLE, top.actionBarView.findViewById(R.id.search_box).getVisibility());
        EditText name = (EditText) top.actionBarView.findViewById(R.id.recipe_name);
        // A search action on an empty name only shows the empty_input toast.
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(top.getString(R.string.empty_input), toast());
        name.setText("soup");
        bar(top, R.id.search_recipe);
        Intent search = next(RecipeSearchResult.class);
        // A quick search is method "1", with the typed text as the value and cook_way "0" in the
        // fixed options.
        assertEquals("1", search.getStringExtra("searchMethod"));
        assertEquals("soup", new JSONObject(search.getStringExtra("postOption")).getString("val"));
        assertEquals("0", new JSONObject(search.getStringExtra("fixOptions")).getString("cook_way"));
    }

    @Test
    public void b3_optionsPopup() throws Exception {
        logIn();
        TopBoard top = start(TopBoard.class);
        bar(top, R.id.options_menu);
        // The popup's rows, in the order added: messages, share, then log out.
        ViewGroup items = (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView();
        items.getChildAt(0).performClick();
        next(Message.class);

        items.getChildAt(1).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.share_by_telegram).performClick();
        // Sharing to an app that is not installed shows a toast. After WhatsApp is installed in
        // the shadow package manager, the send intent targets its package.
        assertEquals("This app is not installed", toast());
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(app().getPackageManager()).installPackage(whatsapp);
        share.findViewById(R.id.share_by_whatsapp).performClick();
        Intent send = nextScreen();
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(top.getString(R.string.invitation), send.getStringExtra(Intent.EXTRA_TEXT));

        items.getChildAt(2).performClick();
        // Logging out turns the account back into a guest, returns to Login and finishes the
        // board.
        assertEquals("guest", pref("type"));
        next(Login.class);
        assertTrue(top.isFinishing());
    }

    @Test
    public void b4_drawerMenu() throws Exception {
        logIn();
        TopBoard top = start(TopBoard.class);
        ViewGroup menu = top.menuItems;
        // Menu children by index: 0 ingredient search, 1 favourites, 2 and 3 personal plans on
        // tabs 1 and 0, 4 suggest, 5 tips, 6 timer, 7 report, 8 about.
        choose(menu.getChildAt(0), 1);
        next(SearchIngredients.class);
        choose(menu.getChildAt(1), 0);
        assertEquals(1, next(FavoriteRecipes.class).getIntExtra("tab_index", -1));
        menu.getChildAt(2).performClick();
        assertEquals(1, next(PersonalPlans.class).getIntExtra("tab_index", -1));
        menu.getChildAt(3).performClick();
        assertEquals(0, next(PersonalPlans.class).getIntExtra("tab_index", -1));
        menu.getChildAt(4).performClick();
        next(SuggestRecipe.class);
        choose(menu.getChildAt(5), 1);
        assertEquals(1, next(TipsList.class).getIntExtra("type", -1));
        menu.getChildAt(6).performClick();
        assertEquals(0, next(Chronometer.class).getIntExtra("duration", -1));
        menu.getChildAt(8).performClick();
        next(AboutUs.class);
        top.findViewById(R.id.visit_website).performClick();
        assertEquals(Globals.siteUrl, nextScreen().getDataString());
        bar(top, R.id.rate);
        // The rate button in the bar starts an ACTION_EDIT intent.
        assertEquals(Intent.ACTION_EDIT, nextScreen().getAction());

        // As a guest, favourites refuse with login_first, while the report entry opens Login with
        // the bug extra.
        new MySharedPreferences(app()).saveToPreferences("type", "guest");
        menu.getChildAt(1).performClick();
        assertEquals(top.getString(R.string.login_first), toast());
        menu.getChildAt(7).performClick();
        assertTrue(next(Login.class).hasExtra("bug"));
        assertTrue(top.isFinishing());
    }

    @Test
    public void b5_pushRegistration() throws Exception {
        logIn();
        // A controller keeps the board's lifecycle in reach, so pause and resume can be driven by
        // hand.
        ActivityController<TopBoard> top = Robolectric.buildActivity(TopBoard.class).setup();
        final String regId = GCMRegistrar.getRegistrationId(app());
        assertFalse(regId.isEmpty());
        // Nothing is saved under gcm before the first resume.
        assertEquals("", pref("gcm"));
        top.pause().resume();
        // The first resume saves the registration id; the second sends the update information.
        waitFor(() -> pref("gcm").equals(regId));
        top.pause().resume();
        waitFor(() -> !pref("gcm_update_info").equals(""));
        JSONArray devices = server.data().getJSONArray("devices");
        int owner = 0;
        for (int i = 0; i < devices.length(); i++)
            if (devices.getJSONObject(i).getString("reg_id").equals(regId))
                owner = devices.getJSONObject(i).getInt("user_id");
        // The server's device list must tie this registration id to user 1.
        assertEquals(1, owner);
    }

    @Test
    public void t6_messages() throws Exception {
        Message guest = start(Message.class);
        final ListView none = (ListView) guest.findViewById(android.R.id.list);
        waitFor(() -> none.getAdapter() != null);
        // A guest gets an empty list and the no_messages text in the empty view.
        assertTrue(shows(guest.findViewById(android.R.id.empty), guest.getString(R.string.no_messages)));

        logIn();
        Message user = start(Message.class);
        final ListView list = (ListView) user.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null);
        // The demo user has two messages, the first of which greets her by name.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().contains("Welcome to the app, Sara."));
    }
}
