/*
 * Fetches every taste rating for the recipe whose id the host RecipeComments activity holds, and
 * shows them in a list. onActivityCreated binds an adapter to the tasteItems list and then sends
 * the request. When the reply arrives, the callback refills that same list and tells the adapter
 * to redraw. If the server returns no ratings, it shows a not-found view instead.
 */
package ir.jalvetia.recipe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import ir.jalvetia.R;
import ir.jalvetia.adapter.RecipeTastesAdapter;
import ir.jalvetia.network.AppController;
import ir.jalvetia.network.CustomRequest;
import ir.jalvetia.util.CustomListView;
import ir.jalvetia.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TastesTabFragment extends Fragment {
	View rootView;
	RecipeComments parentInstance;
	CustomListView listView;
	/**
	 * The adapter is given this exact list, so updates must change its contents rather than assign
	 * a new list.
	 */
	List<RecipeTasteItem> tasteItems = new ArrayList<>();
	RecipeTastesAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.recipe_comment_list, container, false);
		return rootView;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a RecipeComments; its recipeId field decides which ratings are fetched.
		parentInstance = (RecipeComments) getActivity();

		listView = (CustomListView) rootView.findViewById(R.id.list);
		adapter = new RecipeTastesAdapter(getActivity(), tasteItems);
		listView.setAdapter(adapter);
		// Setting the divider to null and its height to 0 removes the gap between rows.
		listView.setDivider(null);
		listView.setDividerHeight(0);

		getTastes();

	}


	private void getTastes() {
		Map<String, String> params = new HashMap<>();
		params.put("recipes_id", parentInstance.recipeId + "");
		CustomRequest request = new CustomRequest(getActivity(), "get_recipes_tastes", params, new CustomRequest.ResponseAction() {
			@Override
			public void onResponseAction(JSONObject response) {
				try {
					if (response.getBoolean("status")) {
						// The ratings sit under value.taste_list; if either key is missing, the
						// code throws and the catch below only logs it.
						JSONArray tasteList = response.getJSONObject("value").getJSONArray("taste_list");
						if (tasteList.length() == 0)
							rootView.findViewById(R.id.not_found).setVisibility(View.VISIBLE);
						else {
							// Clearing first makes a repeat fetch replace the rows instead of
							// adding to them.
							tasteItems.clear();

							for (int i = 0; i < tasteList.length(); i++) {
								// This hides a not-found view that an earlier empty reply may have
								// shown, now that ratings exist.
								rootView.findViewById(R.id.not_found).setVisibility(View.GONE);
								tasteItems.add(new RecipeTasteItem(tasteList.getJSONObject(i)));
							}
							adapter.notifyDataSetChanged();
						}

					} else
						Tools.makeToast(getActivity(), getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);

				} catch (JSONException e) {
					Log.e("Response Error _ " + getActivity().getClass().getSimpleName(), "----" + e.getMessage());
				}
			}
		});

		// The request is queued under the tag "RecipeComments"; the callback runs later, after
		// onActivityCreated has returned.
		AppController.getInstance().addToRequestQueue(request, "RecipeComments");
	}

}
