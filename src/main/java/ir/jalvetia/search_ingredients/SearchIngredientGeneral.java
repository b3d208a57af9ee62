/*
 * Free-text ingredient search that launches IngredientSearchResult with search method "1". An
 * empty entry shows a toast instead. Otherwise the text is JSON-quoted into {"val": ...}, so
 * quotes or backslashes in it still leave the option as valid JSON.
 */
package ir.jalvetia.search_ingredients;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import ir.jalvetia.R;
import ir.jalvetia.util.Tools;

import org.json.JSONObject;

public class SearchIngredientGeneral extends Fragment {

  View rootView;
  SearchIngredients searchInstance;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.search_general, container, false);
    searchInstance = (SearchIngredients) getActivity();
    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    final EditText ingredientName = (EditText) rootView.findViewById(R.id.recipe_name);
    ingredientName.setHint(getString(R.string.enter_ingredient_name));
    rootView.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String t = ingredientName.getText().toString();
        // Only a fully empty field is rejected; text made only of spaces is still sent.
        if (t.equals("")) {
          Tools.makeToast(getActivity(), getString(R.string.empty_input), Toast.LENGTH_SHORT, -1);
        } else {
          Intent intent = new Intent(getActivity(), IngredientSearchResult.class);
          intent.putExtra("searchMethod", "1");
          // For example, typing tomato "red" yields {"val": "tomato \"red\""}.
          intent.putExtra("postOption", String.format("{\"val\": %s}", JSONObject.quote(t)));
          startActivity(intent);
        }
      }
    });
  }
}
