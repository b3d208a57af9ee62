/*
 * Lets the user rate six tastes on independent seek bars and search recipes by them. Each bar only
 * mirrors its value into its own label. Once the host Search activity is attached, the search
 * button puts the six values into a JSON object and starts RecipeSearchResult with search method
 * "2", the activity's searchOptions and that JSON.
 */
package ir.jalvetia.search_recipes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import ir.jalvetia.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchByTaste extends Fragment {
	
	View rootView;
	
	Search searchInstance;

	private SeekBar spicy ;
	private SeekBar sour;
	private SeekBar salty;
	private SeekBar sweet;
	private SeekBar pity;
	private SeekBar delicious   ;
	


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.search_by_taste, container, false);
		
		spicy = (SeekBar)rootView.findViewById(R.id.recipe_taste_spicy_seekbar);
		// Each bar gets its own listener, which holds only the label that shows its number.
		spicy.setOnSeekBarChangeListener(new seekBarListener((TextView)rootView.findViewById(R.id.recipe_taste_spicy_num)));
		
		sour = (SeekBar)rootView.findViewById(R.id.recipe_taste_sour_seekbar);
		sour.setOnSeekBarChangeListener(new seekBarListener((TextView)rootView.findViewById(R.id.recipe_taste_sour_num)));
		
		salty = (SeekBar)rootView.findViewById(R.id.recipe_taste_salty_seekbar);
		salty.setOnSeekBarChangeListener(new seekBarListener((TextView)rootView.findViewById(R.id.recipe_taste_salty_num)));
		
		sweet = (SeekBar)rootView.findViewById(R.id.recipe_taste_sweet_seekbar);
		sweet.setOnSeekBarChangeListener(new seekBarListener((TextView)rootView.findViewById(R.id.recipe_taste_sweet_num)));

		pity = (SeekBar)rootView.findViewById(R.id.recipe_taste_pity_seekbar);
		pity.setOnSeekBarChangeListener(new seekBarListener((TextView)rootView.findViewById(R.id.recipe_taste_pity_num)));

		delicious = (SeekBar)rootView.findViewById(R.id.recipe_taste_delicious_seekbar);
		delicious.setOnSeekBarChangeListener(new seekBarListener((TextView)rootView.findViewById(R.id.recipe_taste_delicious_num)));

		return rootView;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host activity must be a Search; the cast throws otherwise.
		searchInstance = (Search)getActivity();
		
		rootView.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), RecipeSearchResult.class);
				JSONObject searchFilters = new JSONObject();
				try{
					// The six keys are sent as they stand, each with the bar's raw progress value.
					searchFilters.put("tondi", spicy.getProgress());
					searchFilters.put("torshi", sour.getProgress());
					searchFilters.put("shoori", salty.getProgress());
					searchFilters.put("shirini", sweet.getProgress());
					searchFilters.put("talkhi", pity.getProgress());
					searchFilters.put("lazizi", delicious.getProgress());
					
					// "2" marks this as a taste search; the nutrient and name fragments send "3"
					// and "1" through the same three extras.
					intent.putExtra("searchMethod", "2");
					intent.putExtra("fixOptions", searchInstance.searchOptions.toString());
					intent.putExtra("postOption", searchFilters.toString());
					
					startActivity(intent);
					
				}catch(JSONException e){
					e.printStackTrace();
				}				
			}
		});
		
	}
	
	
	/**
	 * Unlike the nutrient listener, this one never touches other bars, so each taste value is set
	 * on its own.
	 */
	public class seekBarListener implements SeekBar.OnSeekBarChangeListener{

		TextView seekBarNum;
		
		public seekBarListener(TextView num) {
			this.seekBarNum = num;
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			seekBarNum.setText(progress+"");
		}

		/**
		 * No work is needed at the start or end of a drag, because only the label is updated.
		 */
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}
	
}
