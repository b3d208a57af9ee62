/*
 * Searches recipes by a typed name. When the search button is pressed, a non-empty name is sent to
 * RecipeSearchResult as method "1" with the host Search activity's searchOptions; an empty field
 * shows a short toast instead.
 */
package ir.jalvetia.search_recipes;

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

public class SearchGeneral extends Fragment {
	
	View rootView;

	Search searchInstance;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.search_general, container, false);
		// The host is cast here, earlier than in the other search fragments; it throws if the
		// activity is not a Search.
		searchInstance = (Search)getActivity();
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
				
		// Declared final so the click listener below can read the field's current text on each
		// press.
		final EditText recipeName = (EditText)rootView.findViewById(R.id.recipe_name);
		rootView.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only a completely empty field is rejected; a name made only of spaces is still
				// sent.
				if(!recipeName.getText().toString().equals("")) {
					Intent intent = new Intent(getActivity(), RecipeSearchResult.class);
					
					intent.putExtra("searchMethod", "1");
					intent.putExtra("fixOptions", searchInstance.searchOptions.toString());
					// the typed name is quoted so that it always stays a valid JSON string
					intent.putExtra("postOption", String.format("{\"val\": %s}", JSONObject.quote(recipeName.getText().toString())));
					
					startActivity(intent);
				}else {
					Tools.makeToast(getActivity(), getString(R.string.empty_input), Toast.LENGTH_SHORT, -1);
				}
				
			}
		});
	}
}
