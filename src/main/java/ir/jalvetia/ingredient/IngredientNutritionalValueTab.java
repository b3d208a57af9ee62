/*
 * Fills the nutrition tab of an ingredient screen with a pie chart of carbo, protein and fat
 * shares and a list of nutrient amounts with percent bars, all read from the host activity's
 * ingredientInfo. onCreateView inflates the layout and stores the host activity, and
 * onActivityCreated later fills the views from three ContentValues maps. Every lookup and
 * formatting step runs inside a single try block, so a missing or unreadable value stops the fill
 * at that point and leaves the rest of the tab as the layout defines it.
 */
package ir.jalvetia.ingredient;

import android.content.ContentValues;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chart_library.PieGraph;
import com.chart_library.PieSlice;

import ir.jalvetia.R;
import ir.jalvetia.util.Tools;

/**
 * Tab fragment that only reads data; it keeps no state of its own beyond the three references
 * below.
 */
public class IngredientNutritionalValueTab extends Fragment {

    /**
     * Inflated tab layout, set in onCreateView; each view lookup in onActivityCreated goes through
     * it.
     */
    View rootView;
    /**
     * ViewPager found in the host activity's layout, assigned in onActivityCreated.
     */
    ViewPager viewpager;
    /**
     * Host activity cast to Ingredient; it supplies ingredientInfo and the format strings used for
     * the labels.
     */
    Ingredient ingredient;

    /**
     * Runs before onActivityCreated, so rootView and ingredient are already set when that method
     * reads them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.ingredient_nutritional_value, container, false);
        // The cast requires the fragment to be hosted by an Ingredient activity; any other host
        // throws ClassCastException here, outside the try block of onActivityCreated.
        ingredient = (Ingredient) getActivity() ;

        return rootView;
    }

    /**
     * Fills every view from ingredientInfo once the host activity has finished creating, which is
     * when its own view hierarchy can be searched.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Looked up in the activity's views, not in rootView, because the pager belongs to the
        // host layout.
        viewpager = (ViewPager)getActivity().findViewById(R.id.viewpager);

        // Display metrics are passed to each Tools.getDPI call below when bar widths are computed.
        DisplayMetrics metrics = new DisplayMetrics();
        // Reads the default display's metrics into the object just created.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Held once so the three slice colours below are all resolved through the same Resources
        // object.
        Resources resources=getResources();

        // One handler covers the whole fill, so the first failure ends it; slices and labels
        // already set stay as they are.
        try {
            //----- pieGraph data
            ContentValues donutChart = ingredient.ingredientInfo.donutChart;

            // The PieGraph view from the inflated layout; each macronutrient slice is added to it
            // below.
            com.chart_library.PieGraph pg = (PieGraph) rootView.findViewById(R.id.piegraph);
            // Reused for carbo, protein and fat in turn; each value sets both a slice and its
            // legend text.
            float percent ;

            // getAsFloat returns a Float that is unboxed here, so a missing "carbo" entry gives
            // null and a NullPointerException that the catch below logs.
            percent = donutChart.getAsFloat("carbo") ;
            // New slice object for the carbo share.
            PieSlice slice = new PieSlice();
            // Carbo is drawn in the green colour resource.
            slice.setColor(resources.getColor(R.color.green));
            // The slice gets the raw value; the legend text below formats the same number with the
            // carbo_slice string, which must take one floating-point argument.
            slice.setValue(percent);
            ((TextView)rootView.findViewById(R.id.carbo_slice)).setText(
                    String.format(ingredient.getString(R.string.carbo_slice), percent)
            );
            // Added only after its legend text is set, so a failure in formatting leaves the graph
            // without this slice.
            pg.addSlice(slice);

            // Same unboxing rule as carbo: a missing "protein" entry throws and ends the fill with
            // only the carbo slice added.
            percent = donutChart.getAsFloat("protein") ;
            // New slice object for the protein share.
            PieSlice slice1 = new PieSlice();
            // Protein uses main_theme_color rather than a fixed named colour.
            slice1.setColor(resources.getColor(R.color.main_theme_color));
            // Raw protein value; its legend below uses the protein_slice format string.
            slice1.setValue(percent);
            ((TextView)rootView.findViewById(R.id.protein_slice)).setText(
                    String.format(ingredient.getString(R.string.protein_slice), percent)
            );
            // Second slice added to the graph.
            pg.addSlice(slice1);

            // Third and last pie value; a missing "fat" entry leaves only carbo and protein in the
            // chart.
            percent = donutChart.getAsFloat("fat") ;
            // New slice object for the fat share.
            PieSlice slice2 = new PieSlice();
            // Fat is drawn in the yellow colour resource.
            slice2.setColor(resources.getColor(R.color.yellow));
            // Raw fat value; its legend below uses the fat_slice format string.
            slice2.setValue( percent );
            ((TextView)rootView.findViewById(R.id.fat_slice)).setText(
                    String.format(ingredient.getString(R.string.fat_slice), percent)
            );
            // Third slice added to the graph.
            pg.addSlice(slice2);


            // Absolute amounts keyed t_energy, t_fat and so on; each is shown as text with a unit
            // suffix, energy using the calorie string resource.
            ContentValues nutr_val_list = ingredient.ingredientInfo.ingredientNutritionalValues ;
            // Percent values read with the same keys as the amounts, including the spelling
            // "t_calsium", which the keys here must match exactly.
            ContentValues nutr_percent_list = ingredient.ingredientInfo.ingredientNutritionalPercents ;

            ((TextView)rootView.findViewById(R.id.nut_energy))
                    .setText(nutr_val_list.getAsString("t_energy")+ingredient.getString(R.string.calorie)) ;
            ((TextView)rootView.findViewById(R.id.fat))
                    .setText(nutr_val_list.getAsString("t_fat")+" g") ;
            ((TextView)rootView.findViewById(R.id.sat_fat))
                    .setText(nutr_val_list.getAsString("t_sat_fat")+" g") ;
            ((TextView)rootView.findViewById(R.id.cholestrol))
                    .setText(nutr_val_list.getAsString("t_cholestrol")+" mg") ;
            ((TextView)rootView.findViewById(R.id.sodium))
                    .setText(nutr_val_list.getAsString("t_sodium")+" mg") ;
            ((TextView)rootView.findViewById(R.id.potas))
                    .setText(nutr_val_list.getAsString("t_potas")+" mg") ;
            ((TextView)rootView.findViewById(R.id.carbo))
                    .setText(nutr_val_list.getAsString("t_carbo")+" g") ;
            ((TextView)rootView.findViewById(R.id.fiber))
                    .setText(nutr_val_list.getAsString("t_fiber")+" g") ;
            ((TextView)rootView.findViewById(R.id.sugar))
                    .setText(nutr_val_list.getAsString("t_sugar")+" g") ;
            ((TextView)rootView.findViewById(R.id.prot))
                    .setText(nutr_val_list.getAsString("t_prot")+" g") ;
            ((TextView)rootView.findViewById(R.id.vit_a))
                    .setText(nutr_val_list.getAsString("t_vit_a")+" mg") ;
            ((TextView)rootView.findViewById(R.id.vit_c))
                    .setText(nutr_val_list.getAsString("t_vit_c")+" mg") ;
            ((TextView)rootView.findViewById(R.id.calcium))
                    .setText(nutr_val_list.getAsString("t_calsium")+" mg") ;
            ((TextView)rootView.findViewById(R.id.iron))
                    .setText(nutr_val_list.getAsString("t_iron")+" mg") ;


            // Full bar width of 110 converted with the display metrics; each percent bar further
            // on gets percent*110/100 through the same call, so 50 gives 55 and 100 matches this
            // full width.
            int progressWidth = Tools.getDPI(110f,metrics) ;
            // Each full-width bar view takes the same converted width, so every percent bar is
            // measured against the same length.
            rootView.findViewById(R.id.fat_progress).getLayoutParams().width = progressWidth ;
            rootView.findViewById(R.id.sat_fat_progress).getLayoutParams().width = progressWidth ;
            rootView.findViewById(R.id.cholestrol_progress).getLayoutParams().width = progressWidth ;
            rootView.findViewById(R.id.sodium_progress).getLayoutParams().width = progressWidth ;
            rootView.findViewById(R.id.potas_progress).getLayoutParams().width = progressWidth ;
            rootView.findViewById(R.id.carbo_progress).getLayoutParams().width = progressWidth ;
            rootView.findViewById(R.id.fiber_progress).getLayoutParams().width = progressWidth ;
            rootView.findViewById(R.id.sugar_progress).getLayoutParams().width = progressWidth ;
            rootView.findViewById(R.id.prot_progress).getLayoutParams().width = progressWidth ;
            rootView.findViewById(R.id.vit_a_progress).getLayoutParams().width = progressWidth ;
            rootView.findViewById(R.id.vit_c_progress).getLayoutParams().width = progressWidth ;
            rootView.findViewById(R.id.calcium_progress).getLayoutParams().width = progressWidth ;
            rootView.findViewById(R.id.iron_progress).getLayoutParams().width = progressWidth ;

            //----- fat percent progress
            rootView.findViewById(R.id.fat_percent_progress).getLayoutParams().width =
                    Tools.getDPI(nutr_percent_list.getAsFloat("t_fat")*110f/100,metrics) ;
            ((TextView)rootView.findViewById(R.id.fat_percent_num))
                    .setText(nutr_percent_list.getAsString("t_fat")+" %") ;

            //----- sat fat percent progress
            rootView.findViewById(R.id.sat_fat_percent_progress).getLayoutParams().width =
                    Tools.getDPI(nutr_percent_list.getAsFloat("t_sat_fat")*110f/100,metrics) ;
            ((TextView)rootView.findViewById(R.id.sat_fat_percent_num))
                    .setText(nutr_percent_list.getAsString("t_sat_fat")+" %") ;

            //----- cholestrol percent progress
            rootView.findViewById(R.id.cholestrol_percent_progress).getLayoutParams().width =
                    Tools.getDPI(nutr_percent_list.getAsFloat("t_cholestrol")*110f/100,metrics) ;
            ((TextView)rootView.findViewById(R.id.cholestrol_percent_num))
                    .setText(nutr_percent_list.getAsString("t_cholestrol")+" %") ;

            //----- sodium percent progress
            rootView.findViewById(R.id.sodium_percent_progress).getLayoutParams().width =
                    Tools.getDPI(nutr_percent_list.getAsFloat("t_sodium")*110f/100,metrics) ;
            ((TextView)rootView.findViewById(R.id.sodium_percent_num))
                    .setText(nutr_percent_list.getAsString("t_sodium")+" %") ;

            //----- potas percent progress
            rootView.findViewById(R.id.potas_percent_progress).getLayoutParams().width =
                    Tools.getDPI(nutr_percent_list.getAsFloat("t_potas")*110f/100,metrics) ;
            ((TextView)rootView.findViewById(R.id.potas_percent_num))
                    .setText(nutr_percent_list.getAsString("t_potas")+" %") ;

            //----- carbo percent progress
            rootView.findViewById(R.id.carbo_percent_progress).getLayoutParams().width =
                    Tools.getDPI(nutr_percent_list.getAsFloat("t_carbo")*110f/100,metrics) ;
            ((TextView)rootView.findViewById(R.id.carbo_percent_num))
                    .setText(nutr_percent_list.getAsString("t_carbo")+" %") ;

            //----- fiber percent progress
            rootView.findViewById(R.id.fiber_percent_progress).getLayoutParams().width =
                    Tools.getDPI(nutr_percent_list.getAsFloat("t_fiber")*110f/100,metrics) ;
            ((TextView)rootView.findViewById(R.id.fiber_percent_num))
                    .setText(nutr_percent_list.getAsString("t_fiber")+" %") ;

            //----- sugar percent progress
            rootView.findViewById(R.id.sugar_percent_progress).getLayoutParams().width =
                    Tools.getDPI(nutr_percent_list.getAsFloat("t_sugar")*110f/100,metrics) ;
            ((TextView)rootView.findViewById(R.id.sugar_percent_num))
                    .setText(nutr_percent_list.getAsString("t_sugar")+" %") ;

            //----- prot percent progress
            rootView.findViewById(R.id.prot_percent_progress).getLayoutParams().width =
                    Tools.getDPI(nutr_percent_list.getAsFloat("t_prot")*110f/100,metrics) ;
            ((TextView)rootView.findViewById(R.id.prot_percent_num))
                    .setText(nutr_percent_list.getAsString("t_prot")+" %") ;

            //----- vit a percent progress
            rootView.findViewById(R.id.vit_a_percent_progress).getLayoutParams().width =
                    Tools.getDPI(nutr_percent_list.getAsFloat("t_vit_a")*110f/100,metrics) ;
            ((TextView)rootView.findViewById(R.id.vit_a_percent_num))
                    .setText(nutr_percent_list.getAsString("t_vit_a")+" %") ;

            //----- vit c percent progress
            rootView.findViewById(R.id.vit_c_percent_progress).getLayoutParams().width =
                    Tools.getDPI(nutr_percent_list.getAsFloat("t_vit_c")*110f/100,metrics) ;
            ((TextView)rootView.findViewById(R.id.vit_c_percent_num))
                    .setText(nutr_percent_list.getAsString("t_vit_c")+" %") ;

            //----- calcium percent progress
            rootView.findViewById(R.id.calcium_percent_progress).getLayoutParams().width =
                    Tools.getDPI(nutr_percent_list.getAsFloat("t_calsium")*110f/100,metrics) ;
            ((TextView)rootView.findViewById(R.id.calcium_percent_num))
                    .setText(nutr_percent_list.getAsString("t_calsium")+" %") ;

            //----- iron percent progress
            rootView.findViewById(R.id.iron_percent_progress).getLayoutParams().width =
                    Tools.getDPI(nutr_percent_list.getAsFloat("t_iron")*110f/100,metrics) ;
            ((TextView)rootView.findViewById(R.id.iron_percent_num))
                    .setText(nutr_percent_list.getAsString("t_iron")+" %") ;


        }catch (Exception e){
            // e.getMessage() can be null, and the log line then ends in "null"; the tab stays
            // partly filled without any other notice to the user.
            Log.e("NutritionalValue", "----" + e.getMessage() );
        }




    }


}
