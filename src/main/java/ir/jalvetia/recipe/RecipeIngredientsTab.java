/*
 * Shows a recipe's ingredients inside the hosting Recipe activity, scaled to a chosen number of
 * servings, and lets the user copy checked ingredients into the basket stored through DBHelper.
 * onCreateView inflates the layout and takes the activity as a Recipe. onActivityCreated then
 * reads the ingredient rows and the serving count from recipeInfo, builds the rows and wires the
 * buttons. updateIngredients rebuilds every row and gives each row's checkbox its list index as
 * its view id. The check-all and add-to-basket handlers look checkboxes up by those ids, so the
 * ids must stay in step with ingredientArrayList.
 */
package ir.jalvetia.recipe;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.jalvetia.R;
import ir.jalvetia.database.DBHelper;
import ir.jalvetia.ingredient.Ingredient;
import ir.jalvetia.personal_plans.BasketItem;
import ir.jalvetia.util.Tools;

import java.util.ArrayList;

/**
 * Ingredients Tab of Single Recipe
 */

public class RecipeIngredientsTab extends Fragment {

    DBHelper db;
    ViewPager viewpager;
    View rootView;
    /**
     * One ContentValues per ingredient, read by the keys "id", "Long_Desc", "pic", "amount" and
     * "unit_name"; its order matches the checkbox ids.
     */
    ArrayList<ContentValues> ingredientArrayList;
    LinearLayout ingredientList;
    LayoutInflater inflater;
    /**
     * Serving count currently chosen in the dialog; it is the numerator of the scaling factor.
     */
    int suitableFor;
    /**
     * The recipe's own serving count, fixed at setup; amounts in ingredientArrayList are for this
     * many servings.
     */
    int suitableFor_def;
    Recipe recipeInstance;

    /**
     * Inflates the tab layout and keeps a reference to the hosting recipe activity
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.recipe_ingredients, container,
                false);
        // The cast throws ClassCastException unless the hosting activity is a Recipe.
        recipeInstance = (Recipe) getActivity();

        return rootView;
    }

    /**
     * Sets up the ui once the activity is created
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewpager = (ViewPager) getActivity().findViewById(R.id.viewpager);

        db = new DBHelper(getActivity());
        // Any exception inside this block is only logged, and the rest of the block is skipped.
        // The button listeners below are attached either way.
        try {
            ((TextView) rootView.findViewById(R.id.suitable_for)).setText(recipeInstance.recipeInfo.getsuitableFor() + getActivity().getString(R.string.body));
            ingredientList = (LinearLayout) rootView.findViewById(R.id.ingredient_list);
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ingredientArrayList = recipeInstance.recipeInfo.getRecipeIngredients();
            suitableFor = recipeInstance.recipeInfo.getsuitableFor();
            // Starting both counts equal makes the first build use a factor of 1, so the recipe's
            // own amounts are shown.
            suitableFor_def = suitableFor;
            updateIngredients();
        } catch (Exception e) {
            Log.e("RecipeIngredientsTab", "----" + e.getMessage());
        }

        rootView.findViewById(R.id.set_serve_for).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setServingNumber();
            }
        });

        ((CheckBox) rootView.findViewById(R.id.check_all)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Relies on updateIngredients having given the checkboxes ids 0 to size-1; the
                // search is limited to ingredientList.
                for (int i = 0; i < ingredientArrayList.size(); i++) {
                    CheckBox checkBox = (CheckBox) ingredientList.findViewById(i);
                    checkBox.setChecked(b);
                }
            }
        });

        rootView.findViewById(R.id.add_to_basket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // anySelected records whether anything was selected. allSaved becomes false at the first
                // failed save.
                boolean anySelected = false;
                boolean allSaved = true;
                // Checked rows are saved in list order. After the first failed save the loop
                // stops, so later checked rows are not saved, while those saved earlier stay in
                // the basket.
                for (int i = 0; i < ingredientArrayList.size(); i++) {
                    CheckBox checkBox = (CheckBox) ingredientList.findViewById(i);
                    if (checkBox.isChecked()) {
                        anySelected = true;
                        BasketItem basketItem = new BasketItem();
                        ContentValues values = ingredientArrayList.get(i);
                        basketItem.setName(values.getAsString("Long_Desc"));
                        basketItem.setImage(values.getAsString("pic"));
                        basketItem.setAmount(values.getAsString("amount"));
                        basketItem.setAmountUnit(values.getAsString("unit_name"));
                        long ok = db.saveBasketItem(basketItem);
                        if (ok < 1) {
                            allSaved = false;
                            break;
                        }
                    }
                }
                // A message is chosen from three cases: nothing checked, every checked row saved,
                // or a save failed.
                if (!anySelected) {
                    Tools.makeToast(getActivity(), getActivity().getString(R.string.no_item_selected), Toast.LENGTH_SHORT, 0);
                } else if (allSaved)
                    Tools.makeToast(getActivity(), getString(R.string.added_to_basket), Toast.LENGTH_SHORT, 1);
                else
                    Tools.makeToast(getActivity(), getString(R.string.adding_to_basket_failed), Toast.LENGTH_SHORT, -1);
            }
        });
    }

    /**
     * Update and re-populate ingredient list
     */
    private void updateIngredients() {
        // Ratio of chosen to default servings: for a default of 4 and a choice of 6, the factor is
        // 1.5.
        final double factor = (double) suitableFor / (double) suitableFor_def;
        // Clears the old rows first, so rebuilding after a serving change neither duplicates rows
        // nor reuses checkbox ids.
        ingredientList.removeAllViews();
        for (int i = 0; i < ingredientArrayList.size(); i++) {
            View viewChild = inflater.inflate(R.layout.recipe_ingredient_item, null, false);
            // Rows alternate between two backgrounds by even or odd index.
            if ((i % 2) == 0) {
                viewChild.findViewById(R.id.ingredient_item_container).setBackgroundResource(R.drawable.bg_layout_item_container1);
            } else {
                viewChild.findViewById(R.id.ingredient_item_container).setBackgroundResource(R.drawable.bg_layout_item_container2);
            }

            String productName = ingredientArrayList.get(i).getAsString("Long_Desc");

            ((TextView) viewChild.findViewById(R.id.ingredient_item_name)).setText(Tools.limitString(productName, 20));

            // Set Ingredient Amount, Unit and product Name to TextViews
            final int ingredientId = ingredientArrayList.get(i).getAsInteger("id");
            double ingredientAmount = ingredientArrayList.get(i).getAsDouble("amount");
            // Scales and rounds to one decimal place. For example, 2 × 1.5 = 3.0, and 0.5 × 1.5 =
            // 0.75, which gives round(7.5) = 8 and then 0.8.
            ingredientAmount = Math.round((ingredientAmount * factor) * 10.0) / 10.0;
            String ingredientAmount_str = toMixedFraction(ingredientAmount);
            String ingredientAmountUnit = ingredientArrayList.get(i).getAsString("unit_name");
            ((TextView) viewChild.findViewById(R.id.ingredient_item_amount)).setText(Tools.limitString(ingredientAmount_str + " " + ingredientAmountUnit, 15));

            // set the check_box's id = clickable_linear_layout's id == i
            viewChild.findViewById(R.id.checkBox).setId(i);
            // Tapping a row opens the Ingredient activity for that row's id, captured per row in
            // ingredientId.
            viewChild.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Open Ingredient Info Activity
                    Intent intent = new Intent(getActivity(), Ingredient.class);
                    intent.putExtra("ingredient_id", ingredientId);
                    intent.putExtra("cat_name", "");
                    getActivity().startActivity(intent);
                }
            });

            ingredientList.addView(viewChild);
        }
    }

    /**
     * Formats a number as whole part plus a reduced fraction in 64ths
     */
    public String toMixedFraction(double amount) {
        // For example, 2.375 gives whole 2 and 152 % 64 = 24; 24 & -24 = 8 reduces this to 3/8, so
        // the result is "2", the "and" string, then "3/8". An amount of 0.8 gives 51
        // sixty-fourths, shown as "51/64". An amount of 3.0 gives "3", and 0 gives "".
        int whole = (int) amount;
        int factor = 64;
        // Truncates the amount to whole 64ths and keeps only the part below one.
        int numerator = ((int) (amount * 64.0)) % factor;
        // lowest set bit, i.e. the largest power of two dividing numerator
        int gcd = numerator & -numerator;
        // The denominator 64 is a power of two, so the lowest set bit is the gcd. The numerator == 0
        // branch is taken before any division, which avoids dividing by a zero gcd.
        return whole != 0 ? whole + (numerator == 0 ? "" : getString(R.string.and) + numerator / gcd + "/" + factor / gcd)
                : numerator == 0 ? "" : numerator / gcd + "/" + factor / gcd;
    }

    /**
     * Set number of servings the recipe serves for
     */
    private void setServingNumber() {
        // Opens a dialog, without a title and with a transparent background, that starts at the
        // current serving count.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_set_number_to_serve_for);

        final TextView serveFor = (TextView) dialog.findViewById(R.id.suitable_for);
        serveFor.setText("" + suitableFor);

        dialog.findViewById(R.id.increase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String str = serveFor.getText().toString();
                // Empty text counts as 0, so the first increase shows 1; the count never goes
                // above 30.
                int suitable = str.equals("") ? 0 : Integer.parseInt(str);
                serveFor.setText("" + (suitable < 30 ? ++suitable : 30));
            }
        });

        dialog.findViewById(R.id.decrease).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String str = serveFor.getText().toString();
                int suitable = str.equals("") ? 0 : Integer.parseInt(str);
                // The count never goes below 1.
                serveFor.setText("" + (suitable > 1 ? --suitable : 1));
            }
        });

        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the shown count, rebuilds the rows with the new factor and updates the
                // label before closing.
                suitableFor = Integer.parseInt(serveFor.getText().toString());
                updateIngredients();
                ((TextView) rootView.findViewById(R.id.suitable_for)).setText(suitableFor + getActivity().getString(R.string.body));
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Open add to basket dialog and let user's to fill and check it
     */
    private void addBasketItem(final Activity activity, String prod, String amount, String amountUnit, final int id) {
        // Opens a dialog pre-filled with a product's name, amount and unit. The user can edit them
        // and save them as a basket item, or open that ingredient's info page.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.recipe_ingredient_basket);
        dialog.setCanceledOnTouchOutside(true);
        final EditText et_productName = (EditText) dialog.findViewById(R.id.product_name);
        et_productName.setText(prod);
        final EditText et_amount = (EditText) dialog.findViewById(R.id.amount);
        et_amount.setText(amount);
        final EditText et_amountUnit = (EditText) dialog.findViewById(R.id.amount_unit);
        et_amountUnit.setText(amountUnit);

        // Opens the Ingredient activity for the given id and closes the dialog.
        dialog.findViewById(R.id.open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open Ingredient Info Activity
                Intent intent = new Intent(activity, Ingredient.class);
                intent.putExtra("ingredient_id", id);
                intent.putExtra("cat_name", "");
                activity.startActivity(intent);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strProd = et_productName.getText().toString(), strAmount = et_amount.getText().toString(), strAmountUnit = et_amountUnit.getText().toString();
                // All three fields must be non-empty. No image is set on items added this way.
                if (strProd.equals("") || strAmount.equals("") || strAmountUnit.equals("")) {
                    Tools.makeToast(activity, getString(R.string.fill_all_fileds), Toast.LENGTH_SHORT, 0);
                } else {
                    BasketItem basketItem = new BasketItem();
                    basketItem.setName(strProd);
                    basketItem.setAmount(strAmount);
                    basketItem.setAmountUnit(strAmountUnit);
                    long ok = db.saveBasketItem(basketItem);
                    // The dialog closes only after a successful save, so after a failure the user
                    // can edit and retry.
                    if (ok > 0) {
                        Tools.makeToast(activity, getString(R.string.added_to_basket), Toast.LENGTH_SHORT, 1);
                        dialog.dismiss();
                    } else {
                        Tools.makeToast(activity, getString(R.string.adding_to_basket_failed), Toast.LENGTH_SHORT, -1);
                    }
                }
            }
        });

        dialog.show();
    }
}
