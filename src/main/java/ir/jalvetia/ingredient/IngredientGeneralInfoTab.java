/*
 * The first pager page: it shows the ingredient's category and a bar chart of six taste values.
 * The values come from the host Ingredient activity's ingredientInfo, which is loaded before the
 * pager exists. Each bar is one tenth of a container as wide as 90% of the screen's shorter side,
 * in density-independent units. Each bar's height is 25 plus ten times its taste value. Any
 * exception is logged, and views not yet set keep their layout values.
 */
package ir.jalvetia.ingredient;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.jalvetia.R;
import ir.jalvetia.util.Tools;

public class IngredientGeneralInfoTab extends Fragment {
    View rootView;
    ViewPager viewpager;
    Ingredient ingredient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.ingredient_general_info, container, false);
        // The cast works only when the host is Ingredient, which supplies catName and
        // ingredientInfo.
        ingredient = (Ingredient) getActivity();
        return rootView;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewpager = (ViewPager) getActivity().findViewById(R.id.viewpager);
        // Catches, for example, a missing taste key: getAsInteger then returns null and unboxing
        // it throws.
        try {
            ((TextView) rootView.findViewById(R.id.ingredient_category)).setText(ingredient.catName);
            DisplayMetrics metrics = new DisplayMetrics();
            ingredient.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float scale = getResources().getDisplayMetrics().density;

            // The shorter side divided by density stays the same in both orientations. For
            // example, 1080x1920 px at density 3 gives 360.
            float mContainerWidth = (metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels) / scale;
            // Continuing the example, 360 * 0.9 = 324.
            mContainerWidth = mContainerWidth * 90f / 100f;//taste chart width is 90%
            // Each bar gets a tenth of the container, 32.4 in the example.
            float mChartWidth = mContainerWidth / 10f;

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rootView.findViewById(R.id.taste_chart_container).getLayoutParams();
            // Layout params are changed in place before the first layout, so no extra request is
            // made.
            lp.width = Tools.getDPI(mContainerWidth, metrics);
            ContentValues tastes = ingredient.ingredientInfo.ingredientTastes;

            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) rootView.findViewById(R.id.taste_spicy_percent).getLayoutParams();
            lp2.width = Tools.getDPI(mChartWidth, metrics);
            // Height grows by 10 per taste point from a base of 25; a value of 3 gives 55 before
            // getDPI. The "tond" value drives the taste_spicy views.
            lp2.height = Tools.getDPI(25 + (tastes.getAsInteger("tond") * 10), metrics);
            ((TextView) rootView.findViewById(R.id.taste_spicy_num)).setText(tastes.getAsString("tond"));

            LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) rootView.findViewById(R.id.taste_sour_percent).getLayoutParams();
            lp3.width = Tools.getDPI(mChartWidth, metrics);
            lp3.height = Tools.getDPI(25 + (tastes.getAsInteger("torsh") * 10), metrics);
            ((TextView) rootView.findViewById(R.id.taste_sour_num)).setText(tastes.getAsString("torsh"));

            LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) rootView.findViewById(R.id.taste_salty_percent).getLayoutParams();
            lp4.width = Tools.getDPI(mChartWidth, metrics);
            lp4.height = Tools.getDPI(25 + (tastes.getAsInteger("shoor") * 10), metrics);
            ((TextView) rootView.findViewById(R.id.taste_salty_num)).setText(tastes.getAsString("shoor"));

            LinearLayout.LayoutParams lp5 = (LinearLayout.LayoutParams) rootView.findViewById(R.id.taste_sweet_percent).getLayoutParams();
            lp5.width = Tools.getDPI(mChartWidth, metrics);
            lp5.height = Tools.getDPI(25 + (tastes.getAsInteger("shirin") * 10), metrics);
            ((TextView) rootView.findViewById(R.id.taste_sweet_num)).setText(tastes.getAsString("shirin"));

            LinearLayout.LayoutParams lp6 = (LinearLayout.LayoutParams) rootView.findViewById(R.id.taste_pity_percent).getLayoutParams();
            lp6.width = Tools.getDPI(mChartWidth, metrics);
            lp6.height = Tools.getDPI(25 + (tastes.getAsInteger("talkh") * 10), metrics);
            ((TextView) rootView.findViewById(R.id.taste_pity_num)).setText(tastes.getAsString("talkh"));

            LinearLayout.LayoutParams lp7 = (LinearLayout.LayoutParams) rootView.findViewById(R.id.taste_delicious_percent).getLayoutParams();
            lp7.width = Tools.getDPI(mChartWidth, metrics);
            lp7.height = Tools.getDPI(25 + (tastes.getAsInteger("lazizi") * 10), metrics);
            ((TextView) rootView.findViewById(R.id.taste_delicious_num)).setText(tastes.getAsString("lazizi"));

        } catch (Exception e) {
            Log.e("GeneralInfo", "----" + e.getMessage());
        }
    }
}
