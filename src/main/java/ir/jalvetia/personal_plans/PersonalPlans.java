package ir.jalvetia.personal_plans;

import android.widget.TextView;

import ir.jalvetia.R;
import ir.jalvetia.network.AppController;
import ir.jalvetia.recipe.FavoriteRecipes;

/**
 * The shopping basket (tab 0) and the meal plan (tab 1), chosen by the tab_index extra, in the
 * tab host of FavoriteRecipes.
 */
public class PersonalPlans extends FavoriteRecipes {

    @Override
    protected void addTabs(TextView title) {
        title.setText(getString(R.string.meal_plan));
        setupTabs(getString(R.string.basket), BasketTab.class, getString(R.string.meal_plan), MealPlanTab.class);
    }

    @Override
    protected void onDestroy() {
        AppController.getInstance().cancelPendingRequests("PersonalPlans");
        super.onDestroy();
    }
}
