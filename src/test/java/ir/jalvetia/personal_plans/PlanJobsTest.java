/*
 * Screen tests for PersonalPlans. Tab 0 holds the shopping basket and tab 1 the meal plan, shown
 * either by date from the server or every week from lists kept in default preferences. Helpers
 * open the screen on a tab and return that tab's fragment view, find meal sections by index, and
 * read the week row. Other helpers page the calendar to a given Saturday and build a collection so
 * that a recipe row's meal plan dialog can be opened. Basket tests seed rows through DBHelper and
 * read them back from the same database after editing in the UI. By-date plans are keyed by the
 * solar date as year/month/day.
 */
package ir.jalvetia.personal_plans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ir.jalvetia.AppJobs;
import ir.jalvetia.R;
import ir.jalvetia.adapter.PagerAdapter;
import ir.jalvetia.database.DBHelper;
import ir.jalvetia.ingredient.Ingredient;
import ir.jalvetia.recipe.CollectionRecipeList;
import ir.jalvetia.recipe.FavoriteRecipes;
import ir.jalvetia.recipe.Recipe;
import ir.jalvetia.util.MySharedPreferences;
import ir.jalvetia.util.SolarCalendar;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PlanJobsTest extends AppJobs {
    /**
     * Day ids in the order the week row shows them, with Saturday first.
     */
    private static final int[] DAYS = {R.id.sat, R.id.sun, R.id.mon, R.id.tus, R.id.wed, R.id.thu, R.id.fri};
    /**
     * Month names indexed from 0, so solar month m is MONTHS[m - 1].
     */
    private static final int[] MONTHS = {R.string.farvardin, R.string.ordibehesht, R.string.khordad, R.string.tir,
            R.string.mordad, R.string.shahrivar, R.string.mehr, R.string.abaan, R.string.azar, R.string.dey,
            R.string.bahman, R.string.esfand};

    private static String today() {
        SolarCalendar s = new SolarCalendar(new Date());
        // Zero-pads month and day, so month 3 day 7 becomes .../03/07. Locale.US keeps the digits
        // Western whatever the default locale is.
        return String.format(Locale.US, "%d/%02d/%02d", s.year, s.month, s.date);
    }

    /** Opens PersonalPlans on a tab and waits until the meal plan's first load has come back. */
    private static View open(int tabIndex, final Callable<Boolean> loaded) throws Exception {
        PersonalPlans screen = start(PersonalPlans.class, new Intent().putExtra("tab_index", tabIndex));
        waitFor(loaded);
        // The view comes from the fragment that the pager adapter holds at the requested tab
        // index.
        return ((PagerAdapter) ((ViewPager) screen.findViewById(R.id.viewpager)).getAdapter()).getItem(tabIndex).getView();
    }

    private static Callable<Boolean> failed() {
        return new Callable<Boolean>() {
            public Boolean call() {
                // A load signal for tests that never log in: their meal plan load is expected to
                // end in the error_occured toast.
                return app().getString(R.string.error_occured).equals(toast());
            }
        };
    }

    /** Today's plan on the server: lunch, recipe 1, item 50; breakfast, food 6 (Apple), item 51; then the screen. */
    private static View planToday() throws Exception {
        logIn();
        // Puts both items under today's key in the first user's meal_plan before the screen opens.
        server.data().getJSONArray("users").getJSONObject(0).getJSONObject("meal_plan").put(today(), new JSONArray(
                "[{item_id:50,m:3,id:1,type:recipes,suitable_for:'2'},{item_id:51,m:1,id:6,type:food,suitable_for:'1'}]"));
        return open(1, new Callable<Boolean>() {
            public Boolean call() {
                // Loading counts as done once the screen has cached today's plan in default
                // preferences under the date key.
                return !PreferenceManager.getDefaultSharedPreferences(app()).getString(today(), "").isEmpty();
            }
        });
    }

    private static View section(View tab, int meal) {
        // Sections sit in the tab's container by index, with index m - 1 for meal code m: m 1
        // lands in section 0 and m 3 in section 2. Each section has its own inner container for
        // items.
        return ((ViewGroup) tab.findViewById(R.id.container)).getChildAt(meal);
    }

    private static ViewGroup items(View tab, int meal) {
        return (ViewGroup) section(tab, meal).findViewById(R.id.container);
    }

    private static String week(View tab) {
        // Joins the seven day numbers with spaces, so two different weeks give different strings.
        String row = "";
        for (int id : DAYS)
            row += ((TextView) tab.findViewById(id)).getText() + " ";
        return row;
    }

    /** Pages week by week, as a person would, until the row starts on this Saturday. */
    private static void goTo(View root, Calendar saturday) {
        SolarCalendar s = new SolarCalendar(saturday.getTime());
        // Steps forward when the target lies after now and backward otherwise. It clicks until the
        // Saturday cell shows the target solar day and the header shows that month name and year;
        // the 5000 cap ends the loop if that never happens.
        int step = saturday.after(Calendar.getInstance()) ? R.id.next_week : R.id.prev_week;
        for (int i = 0; i < 5000 && !(text(root, R.id.sat).equals(s.date + "")
                && text(root, R.id.year_month).equals(app().getString(MONTHS[s.month - 1]) + " " + s.year)); i++)
            root.findViewById(step).performClick();
    }

    /** The meal plan dialog of a collection's recipe row. */
    private static Dialog mealPlanDialog() throws Exception {
        // Saves the screen width, then creates collection Mine holding recipe 1, which the list
        // shows as Chicken with saffron rice. The first row's add_to_schedule opens the dialog.
        new MySharedPreferences(app()).saveToPreferences("ScreenWidth", "600");
        DBHelper db = new DBHelper(app());
        int id = (int) db.saveCollection("Mine", "");
        db.addRecipeToCollection(1, id);
        final ListView rows = (ListView) start(CollectionRecipeList.class, new Intent().putExtra("coll_id", id)
                .putExtra("coll_name", "Mine")).findViewById(android.R.id.list);
        waitFor(() -> shows(rows, "Chicken with saffron rice"));
        rows.getChildAt(0).findViewById(R.id.add_to_schedule).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static ViewGroup basketRows(View tab) {
        return (ViewGroup) tab.findViewById(R.id.basket_list_container);
    }

    private static void fillBasketDialog(String name, String amount, String unit) {
        // Fills the three fields of the latest dialog and submits; idle then lets the basket list
        // redraw.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.product_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.amount)).setText(amount);
        ((EditText) dialog.findViewById(R.id.amount_unit)).setText(unit);
        dialog.findViewById(R.id.submit).performClick();
        idle();
    }

    private static BasketItem stored(String name, String amount, String unit) {
        BasketItem item = new BasketItem();
        item.setName(name);
        item.setAmount(amount);
        item.setAmountUnit(unit);
        // Writes the item straight to the database, so it is present before the basket tab loads.
        new DBHelper(app()).saveBasketItem(item);
        return item;
    }

    @Test
    public void c5_opensNamedTab() {
        // tab_index chooses the pager page that is current when the screen opens.
        PersonalPlans screen = start(PersonalPlans.class, new Intent().putExtra("tab_index", 1));
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void c6_basketListAddNameDelete() throws Exception {
        stored("Rice", "2", "cup");
        View tab = open(0, failed());
        assertTrue(shows(basketRows(tab), "Rice"));
        tab.findViewById(R.id.add_item).performClick();
        // An empty amount is refused with the fill_all_fileds toast, and only the second, complete
        // submit adds row 2.
        fillBasketDialog("Saffron threads from Ghaenat", "", "g");
        assertEquals(app().getString(R.string.fill_all_fileds), toast());
        fillBasketDialog("Saffron threads from Ghaenat", "1", "g");
        assertEquals(2, basketRows(tab).getChildCount());
        // A long name is cut on screen, here to its first 20 characters followed by "...".
        // Clicking the row shows the full name in a toast.
        assertTrue(shows(basketRows(tab).getChildAt(1), "Saffron threads from..."));
        basketRows(tab).getChildAt(1).performClick();
        assertEquals("Saffron threads from Ghaenat", toast());
        // Deleting row 0 removes Rice both from the screen and from the database, leaving only the
        // new item.
        basketRows(tab).getChildAt(0).findViewById(R.id.delete_btn).performClick();
        assertFalse(shows(basketRows(tab), "Rice"));
        assertEquals(1, new DBHelper(app()).getBasketItems().size());
        assertEquals("Saffron threads from Ghaenat", new DBHelper(app()).getBasketItems().get(0).getName());
    }

    @Test
    public void slip5_basketEditToFraction() throws Exception {
        stored("Onion", "1", "piece");
        View tab = open(0, failed());
        basketRows(tab).getChildAt(0).findViewById(R.id.edit_btn).performClick();
        // Editing to a fractional amount must show and store exactly "0.5".
        fillBasketDialog("Onion", "0.5", "piece");
        assertTrue(shows(basketRows(tab), "0.5"));
        assertEquals("0.5", new DBHelper(app()).getBasketItems().get(0).getAmount());
    }

    @Test
    public void c7_mealPlanByDateCachedSectionsNavigationAddMeal() throws Exception {
        View tab = planToday();
        assertTrue(shows(items(tab, 2), "Chicken with saffron rice"));
        assertTrue(shows(items(tab, 0), "Apple"));
        assertTrue(shows(section(tab, 2).findViewById(R.id.suitable_for), "2"));
        View child = section(tab, 2).findViewById(R.id.child);
        // Section details start collapsed, and clicking the parent header expands them.
        assertEquals(View.GONE, child.getVisibility());
        section(tab, 2).findViewById(R.id.parent).performClick();
        assertEquals(View.VISIBLE, child.getVisibility());

        // Next week and then previous week returns the same row. Next month changes the row, and
        // previous month after that changes it again.
        String row = week(tab);
        tab.findViewById(R.id.next_week).performClick();
        assertNotEquals(row, week(tab));
        tab.findViewById(R.id.prev_week).performClick();
        assertEquals(row, week(tab));
        tab.findViewById(R.id.next_month).performClick();
        String later = week(tab);
        assertNotEquals(row, later);
        tab.findViewById(R.id.prev_month).performClick();
        assertNotEquals(later, week(tab));

        // Entry 0 of the add-meal dialog starts FavoriteRecipes on its tab 1.
        section(tab, 2).findViewById(R.id.add_meal).performClick();
        pick(ShadowDialog.getLatestDialog(), 0);
        Intent next = nextScreen();
        assertEquals(FavoriteRecipes.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("tab_index", -1));

        // With no network, a fresh screen still shows the lunch recipe from the copy cached under
        // today's key during the earlier load.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PersonalPlans offline = start(PersonalPlans.class, new Intent().putExtra("tab_index", 1));
        View cached = ((PagerAdapter) ((ViewPager) offline.findViewById(R.id.viewpager)).getAdapter()).getItem(1).getView();
        assertTrue(shows(items(cached, 2), "Chicken with saffron rice"));
    }

    @Test
    public void slip3_removeByDatePostsMealCode() throws Exception {
        final View tab = planToday();
        // Confirming the removal empties the lunch section and leaves only item 51 for today on
        // the server.
        items(tab, 2).getChildAt(0).findViewById(R.id.remove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return items(tab, 2).getChildCount() == 0;
            }
        });
        JSONArray left = server.data().getJSONArray("users").getJSONObject(0).getJSONObject("meal_plan").getJSONArray(today());
        assertEquals(1, left.length());
        assertEquals(51, left.getJSONObject(0).getInt("item_id"));
    }

    @Test
    public void slip4_byDateItemOpensItsScreen() throws Exception {
        View tab = planToday();
        // A food item opens Ingredient with its id, and a recipe item opens Recipe with its id.
        items(tab, 0).getChildAt(0).findViewById(R.id.recipe_food_image).performClick();
        Intent next = nextScreen();
        assertEquals(Ingredient.class.getName(), next.getComponent().getClassName());
        assertEquals(6, next.getIntExtra("ingredient_id", 0));
        items(tab, 2).getChildAt(0).findViewById(R.id.recipe_food_image).performClick();
        next = nextScreen();
        assertEquals(Recipe.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("recipe_id", 0));
    }

    @Test
    public void c7_everyWeekLocalOpenRemove() throws Exception {
        // SATURDAY holds that day's weekly list as JSON; m 2 places this recipe in section 1.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("SATURDAY", "[{m:2,suitable_for:'3',id:4,"
                + "name:'Spinach and yogurt dip',img:'" + server.url() + "img/recipe4.png',type:'recipes'}]").commit();
        View tab = open(1, failed());
        tab.findViewById(R.id.every_week).performClick();
        // Every-week mode hides the date navigation, and clicking sat shows Saturday's local list.
        assertEquals(View.GONE, tab.findViewById(R.id.date_navigate).getVisibility());
        tab.findViewById(R.id.sat).performClick();
        assertTrue(shows(items(tab, 1), "Spinach and yogurt dip"));
        assertTrue(shows(section(tab, 1).findViewById(R.id.suitable_for), "3"));
        items(tab, 1).getChildAt(0).findViewById(R.id.recipe_food_image).performClick();
        assertEquals(4, nextScreen().getIntExtra("recipe_id", 0));
        items(tab, 1).getChildAt(0).findViewById(R.id.remove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        assertEquals(0, items(tab, 1).getChildCount());
        // In every-week mode, removal writes the emptied list back to SATURDAY as "[]".
        assertEquals("[]", PreferenceManager.getDefaultSharedPreferences(app()).getString("SATURDAY", ""));
    }

    @Test
    public void issue15_collectionRecipeJoinsTheWeeklyPlan() throws Exception {
        // The check box switches the dialog to weekly, thu picks Thursday, and filter entry 0
        // picks the meal shown in section 0; save then writes THURSDAY.
        Dialog d = mealPlanDialog();
        ((CheckBox) d.findViewById(R.id.check_box)).setChecked(true);
        d.findViewById(R.id.thu).performClick();
        d.findViewById(R.id.filter).performClick();
        pick(ShadowDialog.getLatestDialog(), 0);
        d.findViewById(R.id.save).performClick();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app());
        // A second recipe is appended to the saved THURSDAY list, so both entries must show in the
        // same section.
        sp.edit().putString("THURSDAY", new JSONArray(sp.getString("THURSDAY", "")).put(new JSONObject(
                "{m:1,suitable_for:'2',id:4,name:'Spinach and yogurt dip',img:'',type:'recipes'}")).toString()).commit();
        View tab = open(1, failed());
        tab.findViewById(R.id.every_week).performClick();
        tab.findViewById(R.id.thu).performClick();
        assertTrue(shows(items(tab, 0), "Chicken with saffron rice"));
        assertTrue(shows(items(tab, 0), "Spinach and yogurt dip"));
    }

    @Test
    public void issue22_26_rowOpenedOnSaturdayHoldsToday() {
        // Only create runs here, so the calendar fields can be moved to a Saturday before start
        // and resume draw the week row.
        ActivityController<PersonalPlans> c = Robolectric.buildActivity(PersonalPlans.class,
                new Intent(app(), PersonalPlans.class).putExtra("tab_index", 1)).create();
        MealPlanTab plan = (MealPlanTab) ((PagerAdapter) ((ViewPager) c.get().findViewById(R.id.viewpager)).getAdapter()).getItem(1);
        // Steps cal back one day at a time to the nearest Saturday, at most six steps, then copies
        // its day, month and year into the current fields.
        while (plan.cal.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY)
            plan.cal.add(Calendar.DAY_OF_MONTH, -1);
        plan.currentDay = plan.cal.get(Calendar.DAY_OF_MONTH);
        plan.currentMonth = plan.cal.get(Calendar.MONTH);
        plan.currentYear = plan.cal.get(Calendar.YEAR);
        String today = new SolarCalendar(plan.cal.getTime()).date + "";
        c.start().resume().visible();
        idle();
        TextView sat = (TextView) plan.getView().findViewById(R.id.sat);
        assertEquals(today, sat.getText().toString());
        assertEquals(Color.WHITE, sat.getCurrentTextColor());
    }

    @Test
    public void issue22_35_modeSwitchesKeepTheShownWeek() throws Exception {
        View tab = open(1, failed());
        String row = week(tab);
        tab.findViewById(R.id.every_week).performClick();
        // The toast count is taken before switching back to by-date; a new toast marks the reload,
        // after which the week row must be unchanged.
        final int toasts = ShadowToast.shownToastCount();
        tab.findViewById(R.id.by_date).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(row, week(tab));
    }

    @Test
    public void issue22_25_previousMonthShowsTheMonthBefore() throws Exception {
        // Dey 5, 1405: the previous month is Azar, and the month before that, Aban, ends on a Saturday.
        Calendar saturday = new GregorianCalendar(2026, Calendar.DECEMBER, 26);
        // The expected header is the azar string followed by the solar year, the same form that
        // goTo matches.
        String azar = app().getString(R.string.azar) + " 1405";
        Dialog d = mealPlanDialog();
        View dialog = d.getWindow().getDecorView();
        // The same previous-month check is made first on the dialog's calendar and then on the
        // tab's calendar.
        goTo(dialog, saturday);
        dialog.findViewById(R.id.prev_month).performClick();
        assertEquals(azar, text(dialog, R.id.year_month));
        d.dismiss();
        View tab = open(1, failed());
        goTo(tab, saturday);
        tab.findViewById(R.id.prev_month).performClick();
        assertEquals(azar, text(tab, R.id.year_month));
    }
}
