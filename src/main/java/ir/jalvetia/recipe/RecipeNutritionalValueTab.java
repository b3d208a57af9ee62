/*
 * Fragment for a recipe's nutrition tab. It stacks four sections into one container: a donut of
 * carbohydrate, protein and fat shares, a table of nutrient amounts with percent bars, exercise
 * times that burn the recipe's energy, and lists of advantages and disadvantages. Values come from
 * the host Recipe activity's recipeInfo and are read as amounts per 100 g. calculateValues scales
 * them by the shared amount field, which the amount box and the gram/meal picker both set before a
 * recalculation. A separate dialog saves height, weight, age, gender and activity level to the
 * host's preferences, and calculateBMR turns those saved values into a daily calorie need shown in
 * the table section.
 */
package ir.jalvetia.recipe;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chart_library.PieGraph;
import com.chart_library.PieSlice;

import ir.jalvetia.R;
import ir.jalvetia.adapter.MyArrayAdapter;
import ir.jalvetia.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Views are inflated in onCreateView, and all wiring and data loading waits for onActivityCreated,
 * because that step needs the host activity cast to Recipe.
 */
public class RecipeNutritionalValueTab extends Fragment {

    /**
     * Inflated tab layout returned to the fragment manager. Its tab_2_container child receives all
     * four sections.
     */
    View rootView;
    ViewGroup mainContainer;
    ViewPager viewpager;
    DisplayMetrics metrics;
    EditText amount_et;
    View exercise;
    View nutritionalValues;
    View donut;
    View properties;
    LayoutInflater inflater;
    TextView selectedItem;
    View filter;
    /**
     * Grams the displayed values are scaled to. calculateValues divides it by 100, so the default
     * of 100 shows the stored figures unchanged. In meal mode it holds portions times pors_gram.
     */
    int amount = 100;
    /**
     * Body weight in kilograms used by the MET formula for the exercise durations. The personal
     * weight dialog does not change it.
     */
    int bodyWeight = 70;
    Resources resources;
    /**
     * MET factors for the four exercises. A higher factor burns energy faster, so it gives a
     * shorter duration for the same kcal.
     */
    static final float MET_WALKING = 3.8f;
    static final float MET_RUNNING = 7.5f;
    static final float MET_SWIMMING = 5.22f;
    static final float MET_BIKING = 8.0f;
    /**
     * Maps each activity-level label, as shown in the UI, to the multiplier applied to BMR. The
     * labels double as keys, so the text stored under "activity" must match one exactly.
     */
    Map<String, Float> activities;
    TextView neededCalorie;
    /**
     * Host activity cast to Recipe. It supplies recipeInfo, the preference helper sp and
     * screenWidth.
     */
    Recipe recipeInstance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for loadProperties, which inflates one row per advantage and disadvantage later in
        // the lifecycle.
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.recipe_nutritional_value_tab, container, false);
        mainContainer = (ViewGroup) rootView.findViewById(R.id.tab_2_container);

        // Each inflate call with a non-null root attaches its layout to mainContainer, in this
        // order, and returns mainContainer itself rather than the new layout. All four fields
        // therefore reference the same container, and any findViewById through them searches every
        // section, so view ids must stay unique across these four layouts.
        exercise = inflater.inflate(R.layout.recipe_nutritional_value_exercise, mainContainer);
        donut = inflater.inflate(R.layout.recipe_nutritional_value_donut, mainContainer);
        nutritionalValues = inflater.inflate(R.layout.recipe_nutritional_values, mainContainer);
        properties = inflater.inflate(R.layout.recipe_nutritional_value_adv, mainContainer);

        // Amount box, unit label and unit picker. The editor listener reads the label's text to
        // decide whether the typed number is grams or portions.
        amount_et = (EditText) nutritionalValues.findViewById(R.id.amount);
        selectedItem = (TextView) nutritionalValues.findViewById(R.id.selected_item);
        filter = nutritionalValues.findViewById(R.id.filter);

        neededCalorie = (TextView) nutritionalValues.findViewById(R.id.needed_calorie);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host is cast to Recipe here, so this fragment only works inside that activity.
        viewpager = (ViewPager) getActivity().findViewById(R.id.viewpager);
        recipeInstance = (Recipe) getActivity();

        // Display metrics are captured once and passed to Tools.getDPI for every bar width in
        // calculateValues.
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        resources = getResources();

        // Factors run from 1.2 to 1.9 for the five activity labels. The same labels fill the
        // activity picker in personalizeCalorieNeed, so a chosen label always finds its factor
        // here.
        activities = new HashMap<>();
        activities.put(getString(R.string.activity_1), 1.2f);
        activities.put(getString(R.string.activity_2), 1.375f);
        activities.put(getString(R.string.activity_3), 1.55f);
        activities.put(getString(R.string.activity_4), 1.725f);
        activities.put(getString(R.string.activity_5), 1.9f);

        // Grams in one portion, unboxed from the stored Integer, so the recipe data must contain
        // pors_gram. It fills the portion-size caption and converts portions to grams when the
        // meal unit is active.
        int porsGram = recipeInstance.recipeInfo.getRecipeNutritionalValues().getAsInteger("pors_gram");
        ((TextView) rootView.findViewById(R.id.pors_gram)).setText(String.format(getString(R.string.pors_gram), porsGram));

        // Handles only the Done action. Empty text shows a toast and returns false. Otherwise the
        // number goes into amount and focus is cleared, and that focus loss is what triggers the
        // recalculation in the listener below.
        amount_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                String t = amount_et.getText().toString();
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (t.equals("")) {
                        Tools.makeToast(getActivity(), getActivity().getString(R.string.wrong_input_value), Toast.LENGTH_SHORT,
                                -1);
                    } else {
                        // In meal mode the typed value counts portions. For example, 2 portions
                        // with pors_gram 300 give amount 600, so calculateValues uses a scale of
                        // 6.
                        amount = Integer.parseInt(t);
                        if (selectedItem.getText().toString().equals(getActivity().getString(R.string.meal))) {
                            amount *= porsGram;
                        }
                        // Clearing focus is the step that leads to calculateValues. Without it, a
                        // new amount would be stored but not shown until focus left the box some
                        // other way.
                        amount_et.clearFocus();
                        result = true;
                    }
                }
                return result;
            }
        });

        final InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        amount_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Runs when the box loses focus, whether from Done or from tapping elsewhere. It
                // hides the keyboard and redraws every value with the current amount.
                if (b == false) {
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    calculateValues();
                }
            }
        });

        nutritionalValues.findViewById(R.id.calculate_personal_calorie_need).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                personalizeCalorieNeed();
            }
        });

        // Initial build: picker wiring, then the donut, then the table at the default 100 g, then
        // the advantage lists. The donut and lists are built once and do not depend on amount.
        initializeSpinner();
        createDonutChart();
        calculateValues();
        loadProperties();

        // The calorie need is computed on start only when a height has been saved. The calculate
        // dialog saves tall together with weight, age, gender and activity, so calculateBMR finds
        // all of them.
        if(!recipeInstance.sp.getFromPreferences("tall").equals("")){
            calculateBMR();
        }

    }

    /**
     * Adds three slices in a fixed order (carbo green, protein in the theme color, fat yellow)
     * with values from getDonutChart. Each value also goes into its caption through a format
     * string. The graph gets a new set of slices each time this runs, so it is meant to be called
     * once.
     */
    private void createDonutChart(){
        ContentValues donutChart = recipeInstance.recipeInfo.getDonutChart();
        PieGraph pg = (PieGraph) donut.findViewById(R.id.piegraph);
        float value = donutChart.getAsFloat("carbo");
        PieSlice slice = new PieSlice();
        slice.setColor(resources.getColor(R.color.green));
        slice.setValue(value);
        ((TextView) donut.findViewById(R.id.carbo_slice)).setText(String.format(recipeInstance.getString(R.string.carbo_slice), value));
        pg.addSlice(slice);

        value = donutChart.getAsFloat("protein");
        slice = new PieSlice();
        slice.setColor(resources.getColor(R.color.main_theme_color));
        slice.setValue(value);
        ((TextView) donut.findViewById(R.id.protein_slice)).setText(String.format(recipeInstance.getString(R.string.protein_slice), value));
        pg.addSlice(slice);

        value = donutChart.getAsFloat("fat");
        slice = new PieSlice();
        slice.setColor(resources.getColor(R.color.yellow));
        slice.setValue(value);
        ((TextView) donut.findViewById(R.id.fat_slice)).setText(String.format(recipeInstance.getString(R.string.fat_slice), value));
        pg.addSlice(slice);
    }

    /**
     * Rescales every displayed figure by amount / 100. Any exception, such as a missing key whose
     * null getAsFloat result fails to unbox, is logged, and every update after the failing line is
     * skipped for that pass.
     */
    private void calculateValues() {
        try {
            // For example, amount 250 gives a scale of 2.5, so a stored 12 g of fat shows as 30.0
            // g.
            float scale = (float) amount / 100.0f;
            ContentValues nutr_val_list = recipeInstance.recipeInfo.getRecipeNutritionalValues();
            ContentValues nutr_percent_list = recipeInstance.recipeInfo.getRecipeNutritionalPercents();

            float totalEnergy = nutr_val_list.getAsFloat("t_energy") * scale;
            // The energy is concatenated with an empty string, so the exercise text gets the
            // float's default string form.
            String exercise_text = String.format(getString(R.string.exercise_text), "" + totalEnergy);
            ((TextView) exercise.findViewById(R.id.produced_calorie)).setText(exercise_text);

            // Minutes = kcal / (MET × 3.5 × bodyWeight / 200), truncated by the int cast. Example:
            // 500 kcal walking at 70 kg gives 500 / (3.8 × 3.5 × 70 / 200) = 500 / 4.655 ≈ 107 minutes.
            int walking_duration = (int) (totalEnergy / (MET_WALKING * 3.5f * (float) bodyWeight / 200.0f));
            ((TextView) exercise.findViewById(R.id.walking_duration)).setText(walking_duration + " " + getString(R.string.minutes));

            // The same formula with the running MET. For example, 500 kcal at 70 kg gives 500 /
            // 9.1875 ≈ 54.4, shown as 54 minutes.
            int running_duration = (int) (totalEnergy / (MET_RUNNING * 3.5f * (float) bodyWeight / 200.0f));
            ((TextView) exercise.findViewById(R.id.running_duration)).setText(running_duration + " " + getString(R.string.minutes));

            int swimming_duration = (int) (totalEnergy / (MET_SWIMMING * 3.5f * (float) bodyWeight / 200.0f));
            ((TextView) exercise.findViewById(R.id.swimming_duration)).setText(swimming_duration + " " + getString(R.string.minutes));

            int biking_duration = (int) (totalEnergy / (MET_BIKING * 3.5f * (float) bodyWeight / 200.0f));
            ((TextView) exercise.findViewById(R.id.biking_duration)).setText(biking_duration + " " + getString(R.string.minutes));

            ((TextView) nutritionalValues.findViewById(R.id.nut_energy)).setText((nutr_val_list.getAsFloat("t_energy") * scale) + getString(R.string.kilo_calorie));
            ((TextView) nutritionalValues.findViewById(R.id.fat)).setText((nutr_val_list.getAsFloat("t_fat") * scale) + " g");
            ((TextView) nutritionalValues.findViewById(R.id.sat_fat)).setText((nutr_val_list.getAsFloat("t_sat_fat") * scale) + " g");
            ((TextView) nutritionalValues.findViewById(R.id.cholestrol)).setText((nutr_val_list.getAsFloat("t_cholestrol") * scale) + " mg");
            ((TextView) nutritionalValues.findViewById(R.id.sodium)).setText((nutr_val_list.getAsFloat("t_sodium") * scale) + " mg");
            ((TextView) nutritionalValues.findViewById(R.id.potas)).setText((nutr_val_list.getAsFloat("t_potas") * scale) + " mg");
            ((TextView) nutritionalValues.findViewById(R.id.carbo)).setText((nutr_val_list.getAsFloat("t_carbo") * scale) + " g");
            ((TextView) nutritionalValues.findViewById(R.id.fiber)).setText((nutr_val_list.getAsFloat("t_fiber") * scale) + " g");
            ((TextView) nutritionalValues.findViewById(R.id.sugar)).setText((nutr_val_list.getAsFloat("t_sugar") * scale) + " g");
            ((TextView) nutritionalValues.findViewById(R.id.prot)).setText((nutr_val_list.getAsFloat("t_prot") * scale) + " g");
            ((TextView) nutritionalValues.findViewById(R.id.vit_a)).setText((nutr_val_list.getAsFloat("t_vit_a") * scale) + " mg");
            ((TextView) nutritionalValues.findViewById(R.id.vit_c)).setText((nutr_val_list.getAsFloat("t_vit_c") * scale) + " mg");
            ((TextView) nutritionalValues.findViewById(R.id.calcium)).setText((nutr_val_list.getAsFloat("t_calsium") * scale) + " mg");
            ((TextView) nutritionalValues.findViewById(R.id.iron)).setText((nutr_val_list.getAsFloat("t_iron") * scale) + " mg");

            // Every background bar gets the full width derived from 110, which stands for 100 % in
            // the percent bars below.
            int width = Tools.getDPI(110.0f, metrics);
            nutritionalValues.findViewById(R.id.fat_progress).getLayoutParams().width = width;
            nutritionalValues.findViewById(R.id.sat_fat_progress).getLayoutParams().width = width;
            nutritionalValues.findViewById(R.id.cholestrol_progress).getLayoutParams().width = width;
            nutritionalValues.findViewById(R.id.sodium_progress).getLayoutParams().width = width;
            nutritionalValues.findViewById(R.id.potas_progress).getLayoutParams().width = width;
            nutritionalValues.findViewById(R.id.carbo_progress).getLayoutParams().width = width;
            nutritionalValues.findViewById(R.id.fiber_progress).getLayoutParams().width = width;
            nutritionalValues.findViewById(R.id.sugar_progress).getLayoutParams().width = width;
            nutritionalValues.findViewById(R.id.prot_progress).getLayoutParams().width = width;
            nutritionalValues.findViewById(R.id.vit_a_progress).getLayoutParams().width = width;
            nutritionalValues.findViewById(R.id.vit_c_progress).getLayoutParams().width = width;
            nutritionalValues.findViewById(R.id.calcium_progress).getLayoutParams().width = width;
            nutritionalValues.findViewById(R.id.iron_progress).getLayoutParams().width = width;

            // Each percent bar is the scaled percentage times 110 / 100. For example, 20 % fat at
            // amount 150 becomes 30 %, and the bar gets 33 of the 110 full-width units. Values
            // above 100 % make the bar wider than its background.
            width = Tools.getDPI((nutr_percent_list.getAsFloat("t_fat") * scale) * 110.0f / 100.0f, metrics);
            nutritionalValues.findViewById(R.id.fat_percent_progress).getLayoutParams().width = width;
            ((TextView) nutritionalValues.findViewById(R.id.fat_percent_num)).setText((nutr_percent_list.getAsFloat("t_fat") * scale) + " %");

            width = Tools.getDPI((nutr_percent_list.getAsFloat("t_sat_fat") * scale) * 110.0f / 100.0f, metrics);
            nutritionalValues.findViewById(R.id.sat_fat_percent_progress).getLayoutParams().width = width;
            ((TextView) nutritionalValues.findViewById(R.id.sat_fat_percent_num)).setText((nutr_percent_list.getAsFloat("t_sat_fat") * scale) + " %");

            width = Tools.getDPI((nutr_percent_list.getAsFloat("t_cholestrol") * scale) * 110.0f / 100.0f, metrics);
            nutritionalValues.findViewById(R.id.cholestrol_percent_progress).getLayoutParams().width = width;
            ((TextView) nutritionalValues.findViewById(R.id.cholestrol_percent_num)).setText((nutr_percent_list.getAsFloat("t_cholestrol") * scale) + " %");

            width = Tools.getDPI((nutr_percent_list.getAsFloat("t_sodium") * scale) * 110.0f / 100.0f, metrics);
            nutritionalValues.findViewById(R.id.sodium_percent_progress).getLayoutParams().width = width;
            ((TextView) nutritionalValues.findViewById(R.id.sodium_percent_num)).setText((nutr_percent_list.getAsFloat("t_sodium") * scale) + " %");

            width = Tools.getDPI((nutr_percent_list.getAsFloat("t_potas") * scale) * 110.0f / 100.0f, metrics);
            nutritionalValues.findViewById(R.id.potas_percent_progress).getLayoutParams().width = width;
            ((TextView) nutritionalValues.findViewById(R.id.potas_percent_num)).setText((nutr_percent_list.getAsFloat("t_potas") * scale) + " %");

            width = Tools.getDPI((nutr_percent_list.getAsFloat("t_carbo") * scale) * 110.0f / 100.0f, metrics);
            nutritionalValues.findViewById(R.id.carbo_percent_progress).getLayoutParams().width = width;
            ((TextView) nutritionalValues.findViewById(R.id.carbo_percent_num)).setText((nutr_percent_list.getAsFloat("t_carbo") * scale) + " %");

            width = Tools.getDPI((nutr_percent_list.getAsFloat("t_fiber") * scale) * 110.0f / 100.0f, metrics);
            nutritionalValues.findViewById(R.id.fiber_percent_progress).getLayoutParams().width = width;
            ((TextView) nutritionalValues.findViewById(R.id.fiber_percent_num)).setText((nutr_percent_list.getAsFloat("t_fiber") * scale) + " %");

            width = Tools.getDPI((nutr_percent_list.getAsFloat("t_sugar") * scale) * 110.0f / 100.0f, metrics);
            nutritionalValues.findViewById(R.id.sugar_percent_progress).getLayoutParams().width = width;
            ((TextView) nutritionalValues.findViewById(R.id.sugar_percent_num)).setText((nutr_percent_list.getAsFloat("t_sugar") * scale) + " %");

            width = Tools.getDPI((nutr_percent_list.getAsFloat("t_prot") * scale) * 110.0f / 100.0f, metrics);
            nutritionalValues.findViewById(R.id.prot_percent_progress).getLayoutParams().width = width;
            ((TextView) nutritionalValues.findViewById(R.id.prot_percent_num)).setText((nutr_percent_list.getAsFloat("t_prot") * scale) + " %");

            width = Tools.getDPI((nutr_percent_list.getAsFloat("t_vit_a") * scale) * 110.0f / 100.0f, metrics);
            nutritionalValues.findViewById(R.id.vit_a_percent_progress).getLayoutParams().width = width;
            ((TextView) nutritionalValues.findViewById(R.id.vit_a_percent_num)).setText((nutr_percent_list.getAsFloat("t_vit_a") * scale) + " %");

            width = Tools.getDPI((nutr_percent_list.getAsFloat("t_vit_c") * scale) * 110.0f / 100.0f, metrics);
            nutritionalValues.findViewById(R.id.vit_c_percent_progress).getLayoutParams().width = width;
            ((TextView) nutritionalValues.findViewById(R.id.vit_c_percent_num)).setText((nutr_percent_list.getAsFloat("t_vit_c") * scale) + " %");

            width = Tools.getDPI((nutr_percent_list.getAsFloat("t_calsium") * scale) * 110.0f / 100.0f, metrics);
            nutritionalValues.findViewById(R.id.calcium_percent_progress).getLayoutParams().width = width;
            ((TextView) nutritionalValues.findViewById(R.id.calcium_percent_num)).setText((nutr_percent_list.getAsFloat("t_calsium") * scale) + " %");

            width = Tools.getDPI((nutr_percent_list.getAsFloat("t_iron") * scale) * 110.0f / 100.0f, metrics);
            nutritionalValues.findViewById(R.id.iron_percent_progress).getLayoutParams().width = width;
            ((TextView) nutritionalValues.findViewById(R.id.iron_percent_num)).setText((nutr_percent_list.getAsFloat("t_iron") * scale) + " %");

        } catch (Exception e) {
            // The message is logged without rethrowing, so a failed recalculation leaves the views
            // partly updated instead of stopping the fragment.
            Log.e("NutritionalValue", "----" + e.getMessage());
        }
    }

    /**
     * Wires the unit picker. Each tap builds a new borderless, transparent dialog listing the gram
     * and meal labels, and the chosen label resets the amount to a default for that unit.
     */
    private void initializeSpinner() {
        final List<String> dropDownList = new ArrayList<>();
        dropDownList.add(getActivity().getString(R.string.gram));
        dropDownList.add(getActivity().getString(R.string.meal));

        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.context_menu);

                ((TextView) dialog.findViewById(R.id.title)).setText(getActivity().getString(R.string.filter_by));
                ListView listView = (ListView) dialog.findViewById(android.R.id.list);
                MyArrayAdapter adapter = new MyArrayAdapter(getActivity(), R.layout.spinner_item, dropDownList);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        // The label set here is the text the editor listener compares against the
                        // meal string when it decides whether to multiply by pors_gram.
                        selectedItem.setText(dropDownList.get(position));

                        // Choosing meal shows 1 in the box and sets amount to one portion in
                        // grams. Choosing gram shows 100 and sets amount to 100. Either way the
                        // box and amount agree before the table is redrawn.
                        if (dropDownList.get(position).equals(getString(R.string.meal))) {
                            amount_et.setText("1");
                            amount = recipeInstance.recipeInfo.getRecipeNutritionalValues().getAsInteger("pors_gram");
                        } else {
                            amount_et.setText("100");
                            amount = 100;
                        }
                        calculateValues();

                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
    }

    /**
     * Fills the advantages and disadvantages lists with one inflated row each, using a happy or an
     * unhappy icon. Rows are appended, so calling this again would duplicate them.
     */
    private void loadProperties() {
        ViewGroup advantagesView = (ViewGroup) properties.findViewById(R.id.advantages);
        ViewGroup disadvantagesView = (ViewGroup) properties.findViewById(R.id.disadvantages);

        String[] advantages = recipeInstance.recipeInfo.getAdvantages();
        String[] disadvantages = recipeInstance.recipeInfo.getDisadvantages();
        // Both arrays must be present. If either is null, neither list gets any rows.
        if (advantages != null && disadvantages != null) {
            for (String item : advantages) {
                View p = inflater.inflate(R.layout.recipe_nutritional_value_adv_item, null);
                p.findViewById(R.id.icon).setBackgroundResource(R.drawable.icon_happy);
                ((TextView) p.findViewById(R.id.text)).setText(item);
                advantagesView.addView(p);
            }
            for (String item : disadvantages) {
                View p = inflater.inflate(R.layout.recipe_nutritional_value_adv_item, null);
                p.findViewById(R.id.icon).setBackgroundResource(R.drawable.icon_unhappy);
                ((TextView) p.findViewById(R.id.text)).setText(item);
                disadvantagesView.addView(p);
            }
        }
    }

    /**
     * Opens the personal calorie dialog, filled with whatever is already saved. Height, weight and
     * age are typed directly, while gender and activity come from nested picker dialogs that only
     * set the text views. Nothing is saved until the calculate button passes its checks.
     */
    private void personalizeCalorieNeed() {
        final List<String> gender = new ArrayList<>();
        final List<String> activity = new ArrayList<>();

        gender.add(getString(R.string.male));
        gender.add(getString(R.string.female));
        activity.add(getString(R.string.activity_1));
        activity.add(getString(R.string.activity_2));
        activity.add(getString(R.string.activity_3));
        activity.add(getString(R.string.activity_4));
        activity.add(getString(R.string.activity_5));

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_calculate_personal_calorie_need);

        View container = dialog.findViewById(R.id.container);
        LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) container.getLayoutParams();
        // The dialog content is sized to the host's screen width minus 30.
        l.width = recipeInstance.screenWidth - 30;

        final EditText tall = (EditText) dialog.findViewById(R.id.tall);
        tall.setText(recipeInstance.sp.getFromPreferences("tall"));

        final EditText weight = (EditText) dialog.findViewById(R.id.weight);
        weight.setText(recipeInstance.sp.getFromPreferences("weight"));

        final EditText age = (EditText) dialog.findViewById(R.id.age);
        age.setText(recipeInstance.sp.getFromPreferences("age"));

        final TextView gen = (TextView) dialog.findViewById(R.id.gender);
        // A saved "m" shows the male label. Anything else, including nothing saved, shows female,
        // so the calculate button saves "f" unless the user picks male.
        gen.setText(getString(recipeInstance.sp.getFromPreferences("gender").equals("m") ? R.string.male : R.string.female));

        final TextView act = (TextView) dialog.findViewById(R.id.activity);
        // With no saved activity this is empty, which matches no key in activities, so calculate
        // refuses until a level is picked.
        act.setText(recipeInstance.sp.getFromPreferences("activity"));

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.calculate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are stored exactly as typed, but gender as the profile's code m/f.
                // calculateBMR expects tall, weight and age to parse as int and activity to match
                // a label, so nothing is stored while one of them is empty or unchosen.
                if (tall.getText().toString().equals("") || weight.getText().toString().equals("")
                        || age.getText().toString().equals("") || !activities.containsKey(act.getText().toString())) {
                    Tools.makeToast(getActivity(), getString(R.string.fill_all_fileds), Toast.LENGTH_SHORT, 0);
                    return;
                }
                // All five values are written before calculateBMR, because that method reads them
                // back from the preferences rather than from the fields.
                recipeInstance.sp.saveToPreferences("tall", tall.getText().toString());
                recipeInstance.sp.saveToPreferences("weight", weight.getText().toString());
                recipeInstance.sp.saveToPreferences("age", age.getText().toString());
                recipeInstance.sp.saveToPreferences("gender", gen.getText().toString().equals(getString(R.string.male)) ? "m" : "f");
                recipeInstance.sp.saveToPreferences("activity", act.getText().toString());

                calculateBMR();

                // The dialog closes only after a successful save and calculation. The early return
                // above keeps it open so the user can fill in the missing field.
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.filter_gender).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This picker dialog shadows the outer dialog variable, so dismiss in its item
                // listener closes only the picker and leaves the calorie dialog open.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.context_menu);

                ((TextView) dialog.findViewById(R.id.title)).setText(getString(R.string.select_gender));
                ListView listView = (ListView) dialog.findViewById(android.R.id.list);
                MyArrayAdapter adapter = new MyArrayAdapter(getActivity(), R.layout.spinner_item, gender);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        // Only the label text changes. It becomes the stored "m" or "f" code when
                        // calculate is pressed.
                        gen.setText(gender.get(position));
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        dialog.findViewById(R.id.filter_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same picker pattern as the gender one, listing the five activity labels whose
                // text is later looked up in activities.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.context_menu);

                ((TextView) dialog.findViewById(R.id.title)).setText(getString(R.string.select_activity_level));
                ListView listView = (ListView) dialog.findViewById(android.R.id.list);
                MyArrayAdapter adapter = new MyArrayAdapter(getActivity(), R.layout.spinner_item, activity);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        act.setText(activity.get(position));
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        dialog.show();
    }

    /**
     * Reads the saved profile back from the preferences, applies the sex-specific formula and
     * shows the truncated result. The height, weight and age values must parse as int, and the
     * activity must be a key of activities, because a missing key would unbox null.
     */
    private void calculateBMR() {
        int tall = Integer.parseInt(recipeInstance.sp.getFromPreferences("tall"));
        int weight = Integer.parseInt(recipeInstance.sp.getFromPreferences("weight"));
        int age = Integer.parseInt(recipeInstance.sp.getFromPreferences("age"));
        float activityFactor = activities.get(recipeInstance.sp.getFromPreferences("activity"));

        int BMR;
        String gender = recipeInstance.sp.getFromPreferences("gender");

        // Mifflin-St Jeor BMR, scaled by the activity factor
        if (gender.equals("m")) {
            // Male case with weight 70, tall 175, age 30 and factor 1.55: 700 + 1093.75 − 150 + 5
            // = 1648.75, times 1.55 = 2555.56, cast down to 2555. The 6.25 makes the sum a double
            // before the float factor is applied.
            BMR = (int) (((10 * weight) + (6.25 * tall) - (5 * age) + 5) * activityFactor);

        } else {
            // Any stored gender other than "m", including an empty one, uses this branch.
            // Example with weight 70, tall 175, age 30 and factor 1.55: 1482.75 × 1.55 = 2298.26,
            // cast down to 2298.
            BMR = (int) (((10 * weight) + (6.25 * tall) - (5 * age) - 161) * activityFactor);
        }
        // Only this text view is updated. The nutrient figures and exercise times do not depend on
        // the profile.
        neededCalorie.setText(String.format(getString(R.string.your_calorie_need), BMR ));
    }
}
