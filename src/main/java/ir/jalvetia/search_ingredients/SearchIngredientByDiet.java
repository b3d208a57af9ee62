/*
 * Search tab with three sliders that launches IngredientSearchResult with search method "3". Each
 * slider's listener copies its current progress into a paired TextView. The search button packs
 * the three progress values into a JSON object and sends it as the postOption extra.
 */
package ir.jalvetia.search_ingredients;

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

public class SearchIngredientByDiet extends Fragment {

  View rootView;
  SearchIngredients searchInstance;
  private SeekBar calery;
  private SeekBar acidity;
  private SeekBar suger;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.search_by_diet, container, false);
    calery = (SeekBar) rootView.findViewById(R.id.calery_percent_seekbar);
    calery.setOnSeekBarChangeListener(new seekBarListener((TextView) rootView.findViewById(R.id.calery_percent_num)));
    acidity = (SeekBar) rootView.findViewById(R.id.acidity_percent_seekbar);
    acidity.setOnSeekBarChangeListener(new seekBarListener((TextView) rootView.findViewById(R.id.acidity_percent_num)));
    suger = (SeekBar) rootView.findViewById(R.id.suger_percent_seekbar);
    suger.setOnSeekBarChangeListener(new seekBarListener((TextView) rootView.findViewById(R.id.suger_percent_num)));
    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    searchInstance = (SearchIngredients) getActivity();
    rootView.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(getActivity(), IngredientSearchResult.class);
        JSONObject searchFilters = new JSONObject();
        try {
          // Slider values map to keys: calery to calorie_den, acidity to parl, suger to glycemic;
          // progress 40, 10 and 75 give an object with calorie_den 40, parl 10 and glycemic 75.
          searchFilters.put("calorie_den", calery.getProgress());
          searchFilters.put("parl", acidity.getProgress());
          searchFilters.put("glycemic", suger.getProgress());
          intent.putExtra("searchMethod", "3");
          intent.putExtra("postOption", searchFilters.toString());
          startActivity(intent);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Each instance is bound to one TextView, so every slider updates its own number label.
   */
  public class seekBarListener implements SeekBar.OnSeekBarChangeListener {

    TextView seekBarNum;

    public seekBarListener(TextView num) {
      seekBarNum = num;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int num, boolean b) {
      // Runs for both user and programmatic changes, since the fromUser flag is ignored.
      seekBarNum.setText("" + num);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
  }
}
