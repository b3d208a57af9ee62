/*
 * Lets the user set fat, protein and carbohydrate percentages on three linked seek bars and then
 * search recipes by them. Each bar's listener shows its value in a label and, when the user
 * releases the bar, spreads the change in the opposite direction over the other two bars. After
 * the hosting activity is attached, the search button sends the three values as JSON to
 * RecipeSearchResult under search method "3", along with the host Search activity's searchOptions.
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

public class SearchByNutrientPercent extends Fragment {
	
	View rootView;
	
	Search searchInstance;

	private SeekBar fat;
	private SeekBar protein;
	private SeekBar carbo;
	


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The views are looked up and wired here, so onActivityCreated relies on this method
		// having run first.
		rootView = inflater.inflate(R.layout.search_by_nutrientpercent, container, false);
		
		fat = (SeekBar)rootView.findViewById(R.id.fat_percent_seekbar);
		protein = (SeekBar)rootView.findViewById(R.id.protein_percent_seekbar);
		carbo = (SeekBar)rootView.findViewById(R.id.carbo_percent_seekbar);
		
		// Each listener gets its own bar's label and the other two bars, so a change on any one
		// bar is balanced against the remaining two.
		fat.setOnSeekBarChangeListener(new seekBarListener((TextView)rootView.findViewById(R.id.fat_percent_num), protein,carbo));
		protein.setOnSeekBarChangeListener(new seekBarListener((TextView)rootView.findViewById(R.id.protein_percent_num), fat,carbo));
		carbo.setOnSeekBarChangeListener(new seekBarListener((TextView)rootView.findViewById(R.id.carbo_percent_num), fat,protein));
		
		return rootView;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host activity must be a Search, or this cast throws; its searchOptions are read at
		// click time, so later changes to them are included.
		searchInstance = (Search)getActivity();
		
		rootView.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), RecipeSearchResult.class);
				JSONObject searchFilters = new JSONObject();
				try{
					// The raw progress ints go into the filter as they are, for example
					// {"fat":30,"prot":40,"carbo":30}.
					searchFilters.put("fat", fat.getProgress());
					searchFilters.put("prot", protein.getProgress());
					searchFilters.put("carbo", carbo.getProgress());
					
					intent.putExtra("searchMethod", "3");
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
	 * Shows the progress of one seek bar and, when the user releases it,
	 * shifts the change onto the two other seek bars in the opposite direction.
	 */
	public class seekBarListener implements SeekBar.OnSeekBarChangeListener{

		/**
		 * Progress at the start of the current drag; it is updated on release so the next drag is
		 * measured from the last released value.
		 */
		int oldProgress = 0;
		TextView seekBarNum;
		SeekBar s1,s2;
		
		public seekBarListener(TextView num,SeekBar s1, SeekBar s2) {
			this.seekBarNum = num;
			this.s1 = s1;
			this.s2 = s2;
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			// This also runs when another listener calls setProgress on this bar, so the labels of
			// the balanced bars stay in step.
			seekBarNum.setText(progress+"");
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			this.oldProgress = seekBar.getProgress();
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int progress = seekBar.getProgress();
			int diff = progress-oldProgress;
			SeekBar temp;
			// Swaps the fields so s1 is the lower bar; the new order is kept until the next
			// release checks again.
			if (s1.getProgress()>s2.getProgress()){
				temp=s1;s1=s2;s2=temp;
			}

			// An even diff is split equally. Example: diff 4 with s1 10 and s2 30 gives 8 and 28;
			// with s1 1, x is -1, so s1 becomes 0 and s2 becomes 30-1-2 = 27, still 4 in total. A
			// diff of 0 falls to the else branch and leaves both bars unchanged.
			if (diff%2==0){
				if (diff>0){
					int x = s1.getProgress()-(diff/2);
					if (x<0){
							s1.setProgress(0);
							s2.setProgress(s2.getProgress()+x-(diff/2));
					}else {
						s1.setProgress(s1.getProgress()-(diff/2));
						s2.setProgress(s2.getProgress()-(diff/2));
					}
				}else { //diff<0
					// The higher bar gains first; any overflow above 100 moves to s1. Example:
					// diff -4 with s2 99 gives x 101, so s2 becomes 100 and s1 gains 101-100+2 =
					// 3.
					int x = s2.getProgress()-(diff/2);
					if (x>100){
						s1.setProgress(s1.getProgress()+x-100-(diff/2));
						s2.setProgress(100);
					}else {
						s1.setProgress(s1.getProgress()-(diff/2));
						s2.setProgress(s2.getProgress()-(diff/2));						
					}
				}
			}else {
				// For odd diffs, truncating division puts the extra point on s2. Example: diff 5
				// takes 2 from s1 and 3 from s2.
				if (diff>0){
					int x = s1.getProgress()-(diff/2);
					if (x<0){
							s1.setProgress(0);
							s2.setProgress(s2.getProgress()+x-((diff+1)/2));
					}else {
						s1.setProgress(s1.getProgress()-(diff/2));
						s2.setProgress(s2.getProgress()-((diff+1)/2));
					}
				}else { //diff<0 
					// For diff -5, diff/2 is -2 and (diff-1)/2 is -3, so s1 gains 2 and s2 gains
					// 3; if s2 was 99, x is 101, s2 becomes 100 and s1 gains 1+3 = 4.
					int x = s2.getProgress()-(diff/2);						
					if (x>100){								
						s1.setProgress(s1.getProgress()+x-100-((diff-1)/2));
						s2.setProgress(100);
					}else {
						s1.setProgress(s1.getProgress()-(diff/2));
						s2.setProgress(s2.getProgress()-((diff-1)/2));
					}
				}
			}
			this.oldProgress = progress;
		}

	}	
}
