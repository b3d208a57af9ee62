/*
 * Exercises the search screen's pages, the result list they open, the shake suggestion screen, and
 * two layout rules of the nutrient pages. search starts the screen and waits until its pager has
 * an adapter; tabs and pages are then reached by index and by page class. results starts
 * RecipeSearchResult with an intent and waits for rows or the not_found view. It keeps that screen
 * in the static latest so a test can inspect it afterwards. shake sends one accelerometer reading
 * with only the x axis set.
 */
package ir.jalvetia.search_recipes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import ir.jalvetia.AppJobs;
import ir.jalvetia.R;
import ir.jalvetia.recipe.Recipe;
import ir.jalvetia.recipe.RecipeListItem;
import ir.jalvetia.util.Tools;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class SearchJobsTest extends AppJobs {

    /**
     * A meal choice of 3 travels as fixOptions meal "3". Each page reports its own searchMethod:
     * name 1, taste 2, nutrient percent 3, nutrient balance 4. An empty name first toasts
     * empty_input.
     */
    @Test
    public void q1_searchRecipesWithOptionsAndAMethod() throws Exception {
        Search s = search();
        ((Spinner) s.findViewById(R.id.meal_spinner)).setSelection(3);
        idle();
        View byName = page(s, SearchGeneral.class);
        byName.findViewById(R.id.search_btn).performClick();
        assertEquals(s.getString(R.string.empty_input), toast());
        ((TextView) byName.findViewById(R.id.recipe_name)).setText("chicken");
        byName.findViewById(R.id.search_btn).performClick();
        Intent found = nextScreen();
        assertEquals("1", found.getStringExtra("searchMethod"));
        assertEquals("3", new JSONObject(found.getStringExtra("fixOptions")).getString("meal"));
        assertEquals(List.of("Chicken with saffron rice", "Chicken soup"), results(found));

        tab(s, 2);
        View byTaste = page(s, SearchByTaste.class);
        ((SeekBar) byTaste.findViewById(R.id.recipe_taste_salty_seekbar)).setProgress(3);
        ((SeekBar) byTaste.findViewById(R.id.recipe_taste_delicious_seekbar)).setProgress(8);
        // The delicious bar's progress is echoed in its number label.
        assertEquals("8", ((TextView) byTaste.findViewById(R.id.recipe_taste_delicious_num)).getText().toString());
        byTaste.findViewById(R.id.search_btn).performClick();
        found = nextScreen();
        assertEquals("2", found.getStringExtra("searchMethod"));
        assertEquals(List.of("Chicken with saffron rice", "Beef and potato stew", "Garden salad"), results(found));

        tab(s, 1);
        page(s, SearchByNutrientPercent.class).findViewById(R.id.search_btn).performClick();
        assertEquals("3", nextScreen().getStringExtra("searchMethod"));
        tab(s, 0);
        // The nutrient row added with 2 and 3 is sent as quantity "3" and id "21".
        addNutrient(s, SearchByNutrientBalance.class, 2, 3).findViewById(R.id.search_btn).performClick();
        found = nextScreen();
        assertEquals("4", found.getStringExtra("searchMethod"));
        assertEquals("[{\"q\":\"3\",\"id\":\"21\"}]", new JSONObject(found.getStringExtra("postOption")).getString("nutr"));
    }

    /**
     * user_id and value limit results to one user's recipes. A query with no match leaves the list
     * empty and shows not_found, which is read through latest.
     */
    @Test
    public void q2_searchInsideAUsersRecipes() throws Exception {
        assertEquals(List.of("Beef and potato stew"),
                results(new Intent().putExtra("user_id", 1).putExtra("value", "stew")));
        assertTrue(results(new Intent().putExtra("user_id", 1).putExtra("value", "pizza")).isEmpty());
        assertEquals(View.VISIBLE, latest.findViewById(R.id.not_found).getVisibility());
    }

    @Test
    public void q3_shakeSuggestsARecipe() throws Exception {
        // The accelerometer is added to the shadow sensor manager after create but before start
        // and resume. A reading of 9.8 on one axis starts nothing, while 30 opens Recipe with a
        // positive id.
        ActivityController<SuggestRecipe> c = Robolectric.buildActivity(SuggestRecipe.class).create();
        SensorManager sensors = (SensorManager) c.get().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        c.start().resume().visible();
        idle();
        shake(sensors, accelerometer, 9.8f);
        assertNull(nextScreen());
        shake(sensors, accelerometer, 30f);
        // One-element holder so the lambda can store the intent it finds.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextScreen()) != null);
        assertEquals(Recipe.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getIntExtra("recipe_id", 0) > 0);

        // Two seconds of main looper time pass before the next shake. With no active network, that
        // shake only toasts connection_error.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shake(sensors, accelerometer, 30f);
        assertEquals(c.get().getString(R.string.connection_error), toast());
    }

    @Test
    public void issue9_8_loweringOneShareRaisesTheOthersFromTheirOwnValues() throws Exception {
        Search s = search();
        tab(s, 1);
        View p = page(s, SearchByNutrientPercent.class);
        SeekBar fat = (SeekBar) p.findViewById(R.id.fat_percent_seekbar),
                protein = (SeekBar) p.findViewById(R.id.protein_percent_seekbar),
                carbo = (SeekBar) p.findViewById(R.id.carbo_percent_seekbar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(fat).getOnSeekBarChangeListener();
        // An even fall and an odd one (issue 21 find 32) take the two branches of the rule.
        for (int fall = 10; fall <= 11; fall++) {
            fat.setProgress(50);
            protein.setProgress(20);
            carbo.setProgress(98);
            drag.onStartTrackingTouch(fat);
            fat.setProgress(50 - fall);
            drag.onStopTrackingTouch(fat);
            assertEquals(18 + fall, protein.getProgress());
            assertEquals(100, carbo.getProgress());
        }
    }

    @Test
    public void issue21_15_recreatedSearchBuildsItsPagesAgain() throws Exception {
        // After recreate, the controller hands back the new activity. Its pager must get an
        // adapter again and the general page must be found once more.
        ActivityController<Search> c = Robolectric.buildActivity(Search.class).setup();
        waitFor(() -> ((ViewPager) c.get().findViewById(R.id.viewpager)).getAdapter() != null);
        tab(c.get(), 0);
        c.recreate();
        final Search s = c.get();
        waitFor(() -> ((ViewPager) s.findViewById(R.id.viewpager)).getAdapter() != null);
        assertNotNull(page(s, SearchGeneral.class));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void issue9_10_addingANutrientRowGrowsThePagerByOneRow() throws Exception {
        Search s = search();
        tab(s, 0);
        addNutrient(s, SearchByNutrientBalance.class, 2, 3);
        assertEquals(Tools.getDPI(350 + 32, s.getResources().getDisplayMetrics()),
                s.findViewById(R.id.viewpager).getLayoutParams().height);
    }

    /**
     * Set by results to the last result screen it started, and shared across tests.
     */
    private static Activity latest;

    private static Search search() throws Exception {
        final Search s = start(Search.class);
        waitFor(() -> ((ViewPager) s.findViewById(R.id.viewpager)).getAdapter() != null);
        return s;
    }

    /** Opens the result screen with the intent a search started; the names of its rows. */
    private static List<String> results(Intent intent) throws Exception {
        // The wait ends on either rows or a visible not_found, so both outcomes return. The names
        // come from getRcipeName of each row in list order.
        final RecipeSearchResult r = start(RecipeSearchResult.class, intent);
        latest = r;
        final ListView list = (ListView) r.findViewById(android.R.id.list);
        waitFor(() -> list.getCount() > 0 || r.findViewById(R.id.not_found).getVisibility() == View.VISIBLE);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            names.add(((RecipeListItem) list.getItemAtPosition(i)).getRcipeName());
        return names;
    }

    /**
     * Only x carries the value, with y and z at 0. The looper then runs so the screen handles the
     * reading before the caller checks.
     */
    private static void shake(SensorManager sensors, Sensor accelerometer, float x) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{x, 0, 0}).build());
        idle();
    }
}
