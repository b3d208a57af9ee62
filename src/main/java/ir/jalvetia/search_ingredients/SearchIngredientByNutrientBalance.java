/*
 * Lets the user build a list of nutrient and amount pairs from two spinners and then search with
 * method "4". The spinner choices come from searchInstance.searchInfo. Each added pair becomes a
 * JSON object with q and id in nutrientsList, plus a row view with a delete button. The host's
 * tab_0_height and params.height grow or shrink by one row height to match the rows. The search
 * button sends the whole list as the nutr array in postOption and the host's searchOptions as
 * fixOptions.
 */
package ir.jalvetia.search_ingredients;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ir.jalvetia.R;
import ir.jalvetia.adapter.MyArrayAdapter;
import ir.jalvetia.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchIngredientByNutrientBalance extends Fragment {

  View rootView;
  Spinner amountSpinner;
  Spinner nutrientSpinner;
  LinearLayout nutrientItemsContainer;
  /**
   * Each entry is {"q": amount id, "id": nutrient id} in the order it was added; addNutrient
   * rejects duplicates.
   */
  List<JSONObject> nutrientsList = new ArrayList<JSONObject>();
  SearchIngredients searchInstance;
  DisplayMetrics metrics;
  LayoutInflater inflater;
  /**
   * Height of one added row in pixels, computed from 32.0f and the display metrics by
   * Tools.getDPI.
   */
  int nutrientItemHeight;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.search_by_nutrient_amount, container, false);
    amountSpinner = (Spinner) rootView.findViewById(R.id.amount);
    nutrientSpinner = (Spinner) rootView.findViewById(R.id.nutrient);
    nutrientItemsContainer = (LinearLayout) rootView.findViewById(R.id.nutrient_items_container);
    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    searchInstance = (SearchIngredients) getActivity();
    metrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    nutrientItemHeight = Tools.getDPI(32.0f, metrics);
    inflater = (LayoutInflater) searchInstance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    setSpinnerData(amountSpinner, searchInstance.searchInfo.amount);
    setSpinnerData(nutrientSpinner, searchInstance.searchInfo.nutrient);
    rootView.findViewById(R.id.add_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        addNutrient();
      }
    });

    rootView.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(getActivity(), IngredientSearchResult.class);
        intent.putExtra("searchMethod", "4");
        intent.putExtra("fixOptions", searchInstance.searchOptions.toString());
        // The list's toString joins each object's JSON inside brackets, so this reads {"nutr":
        // [{"q":..,"id":..}]}; an empty list sends {"nutr":  []}.
        intent.putExtra("postOption", "{\"nutr\":  " + nutrientsList.toString() + "}");
        startActivity(intent);
      }
    });
  }

  /**
   * Spinner items are the value fields of the array's entries, in order, so spinner position i
   * matches entry i, and addNutrient relies on that match; an entry without value is left out and
   * logged.
   */
  private void setSpinnerData(Spinner spinner, JSONArray jsonArray) {
    List<String> dorpDownList = new ArrayList<String>();
    for (int i = 0; i < jsonArray.length(); i++) {
      try {
        dorpDownList.add(jsonArray.getJSONObject(i).getString("value"));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    MyArrayAdapter spinnerArrayAdapter = new MyArrayAdapter(searchInstance, R.layout.spinner_item, dorpDownList);
    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinner.setAdapter(spinnerArrayAdapter);
  }

  private void addNutrient() {
    int amount = amountSpinner.getSelectedItemPosition();
    int nutrient = nutrientSpinner.getSelectedItemPosition();
    // Position 0 counts as no selection, so nothing is added until both spinners are past their
    // first item.
    if (amount == 0 || nutrient == 0) return;
    try {
      final JSONObject obj = new JSONObject();
      // Ids are looked up at the same positions in the source arrays: the amount's id becomes q
      // and the nutrient's id becomes id.
      obj.put("q", searchInstance.searchInfo.amount.getJSONObject(amount).getString("id"));
      obj.put("id", searchInstance.searchInfo.nutrient.getJSONObject(nutrient).getString("id"));
      // JSONObject has no value equality, so compare the serialized form
      boolean exists = false;
      for (JSONObject item : nutrientsList) {
        if (item.toString().equals(obj.toString())) exists = true;
      }
      if (!exists) {
        nutrientsList.add(obj);
        // Labels come from the displayed selected rows, not from the JSON data.
        String nutrientLabel = ((TextView) nutrientSpinner.getSelectedView().findViewById(android.R.id.text1)).getText().toString();
        String amountLabel = ((TextView) amountSpinner.getSelectedView().findViewById(android.R.id.text1)).getText().toString();
        final View nutrientItem = inflater.inflate(R.layout.search_nutrient_amount_list_item, null);
        // The view id is the list index at the time of adding and is not renumbered after later
        // deletions.
        final int viewId = (nutrientsList.indexOf(obj));
        nutrientItem.setId(viewId);
        ((TextView) nutrientItem.findViewById(R.id.nutrient_item_text)).setText(nutrientLabel + "  " + amountLabel);
        nutrientItem.findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            nutrientItemsContainer.removeView(nutrientItem);
            // JSONObject uses identity equality, so removing the captured obj deletes exactly this
            // row's entry.
            nutrientsList.remove(obj);
            // Shrinks the host height by one row, undoing the growth made when the row was added.
            searchInstance.tab_0_height -= nutrientItemHeight;
            searchInstance.params.height = searchInstance.tab_0_height;
          }
        });
        // Each added row grows the host tab by nutrientItemHeight and copies the result into
        // params.height; three rows add three row heights.
        searchInstance.tab_0_height += nutrientItemHeight;
        searchInstance.params.height = searchInstance.tab_0_height;
        nutrientItemsContainer.addView(nutrientItem);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
