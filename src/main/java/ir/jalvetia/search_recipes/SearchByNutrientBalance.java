/*
 * Lets the user build a list of nutrient and amount pairs and sends it, together with the
 * activity's spinner filters, to RecipeSearchResult. onCreateView finds the views, and
 * onActivityCreated fills the two spinners from the activity's searchInfo and sets up the add and
 * search buttons. Each added pair becomes a JSON object in nutrientsList and a row in the
 * container. Each add or delete raises or lowers the activity's tab_0_height and pager params by
 * one row height.
 */
package ir.jalvetia.search_recipes;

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

public class SearchByNutrientBalance extends Fragment{
	Search searchInstance;
	Spinner amountSpinner, nutrientSpinner;
	View rootView;
	/**
	 * The chosen pairs, each {"q": amount id, "id": nutrient id}, kept in the order they were
	 * added.
	 */
	List<JSONObject> nutrientsList = new ArrayList<JSONObject>();
	LayoutInflater inflater;
	LinearLayout nutrientItemsContainer;
	/**
	 * Row height in pixels (32 passed through Tools.getDPI); the pager height changes by this much
	 * for each row.
	 */
	int nutrientItemHeight;
	DisplayMetrics metrics;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.search_by_nutrient_amount, container, false);
		amountSpinner = (Spinner)rootView.findViewById(R.id.amount);
		nutrientSpinner = (Spinner)rootView.findViewById(R.id.nutrient);
		nutrientItemsContainer = (LinearLayout)rootView.findViewById(R.id.nutrient_items_container);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		searchInstance = (Search)getActivity();
		
		metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		nutrientItemHeight = Tools.getDPI(32, metrics);
		
		inflater = (LayoutInflater) searchInstance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Needs searchInfo to be set; Search creates this fragment only in updateInfo, after a
		// successful reply.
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
				Intent intent = new Intent(getActivity(),RecipeSearchResult.class);
				// fixOptions carries the activity's spinner filters, and postOption wraps the list
				// under "nutr", so one row gives text such as {"nutr":  [{"q":"a","id":"b"}]}.
				intent.putExtra("searchMethod", "4");
				intent.putExtra("fixOptions", searchInstance.searchOptions.toString());
				intent.putExtra("postOption", "{\"nutr\":  "+nutrientsList.toString()+"}");
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Each label is the element's "value"; spinner positions match array indexes unless an element
	 * fails to parse and is skipped.
	 */
	private void setSpinnerData(Spinner spinner, JSONArray jsonArray){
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
	
	private void addNutrient(){
		int amount = amountSpinner.getSelectedItemPosition();
		int nutrient = nutrientSpinner.getSelectedItemPosition();
		// Position 0 on either spinner counts as no choice, so nothing is added.
		if(amount == 0 || nutrient == 0)
			return;
		
		 try {
			final JSONObject obj = new JSONObject();
			obj.put("q", searchInstance.searchInfo.amount.getJSONObject(amount).getString("id"));
			obj.put("id", searchInstance.searchInfo.nutrient.getJSONObject(nutrient).getString("id"));
			// JSONObject has no value equality, so compare the serialized form
			for (JSONObject added : nutrientsList) {
				if (added.toString().equals(obj.toString()))
					return;
			}
			
			nutrientsList.add(obj);
			// The labels are read from the text1 view inside each spinner's selected item view.
			String nutrientLabel = ((TextView)nutrientSpinner.getSelectedView().findViewById(android.R.id.text1)).getText().toString();
			String amountLabel = ((TextView)amountSpinner.getSelectedView().findViewById(android.R.id.text1)).getText().toString();
			
			final View nutrientItem = inflater.inflate(R.layout.search_nutrient_amount_list_item, null);
			// The object's index in the list at the time of adding, used as the row's view id.
			final int viewId = nutrientsList.indexOf(obj);
			nutrientItem.setId(viewId);
			((TextView)nutrientItem.findViewById(R.id.nutrient_item_text)).setText(nutrientLabel+"  "+amountLabel);				 
			nutrientItem.findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					nutrientItemsContainer.removeView(nutrientItem);
					// List.remove(Object) matches by equals, which for JSONObject is identity, so
					// exactly this row's object is removed before the pager shrinks by one row.
					nutrientsList.remove(obj);
					searchInstance.tab_0_height -= nutrientItemHeight;
					searchInstance.params.height = searchInstance.tab_0_height;
				}
			});
			// Raises the tab height by one row and applies it to the shared params so the pager
			// fits the new row; the delete handler reverses this.
			searchInstance.tab_0_height += nutrientItemHeight;
			searchInstance.params.height = searchInstance.tab_0_height;
			nutrientItemsContainer.addView(nutrientItem);
		 } catch (JSONException e) {
			 e.printStackTrace();
		 }
	}
}
