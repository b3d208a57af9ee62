/*
 * Fragment that lists a recipe's cooking steps and starts a timer for its cooking time.
 * onCreateView only inflates the layout. onActivityCreated then reads the recipe data from the
 * host activity, which must be a Recipe, fills the step list, and wires the timer button.
 */
package ir.jalvetia.recipe;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.jalvetia.R;
import ir.jalvetia.util.Chronometer;
import ir.jalvetia.util.Tools;

import java.util.ArrayList;

public class RecipeTab extends Fragment {
	View rootView;
	Recipe recipeInstance;
	DisplayMetrics metrics;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.recipe_tab, container, false);
		return rootView;
	}




	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This cast sits outside the try, so placing this fragment in any other activity throws
		// here.
		recipeInstance = (Recipe) getActivity();
		metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);


		try {
			LinearLayout cookSteps = (LinearLayout) rootView.findViewById(R.id.cook_steps);
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View step;
			// Each ContentValues row supplies a "step" label and a "rule" text. One recipe_step
			// view is added per row, in list order.
			ArrayList<ContentValues> cookStepsArrayList = recipeInstance.recipeInfo.getRecipeRules();
			for(ContentValues cookStep:cookStepsArrayList) {
				step = inflater.inflate(R.layout.recipe_step, null, false);
				((TextView) step.findViewById(R.id.cook_step_number)).setText(cookStep.getAsString("step"));
				((TextView) step.findViewById(R.id.cook_step_content)).setText(cookStep.getAsString("rule"));
				cookSteps.addView(step);
			}

			rootView.findViewById(R.id.start_timer).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The Chronometer screen opens only on Honeycomb or later; older devices get a
					// toast instead.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						Intent i = new Intent(getActivity(), Chronometer.class);
						// The cooking time is multiplied by 60 before it is sent as the duration,
						// so a value of 45 is sent as 2700.
						i.putExtra("duration", recipeInstance.recipeInfo.getcookingTime() * 60);
						i.putExtra("recipe_name", recipeInstance.recipeInfo.getName());
						startActivity(i);
					}
					else
						Tools.makeToast(getActivity(), getString(R.string.low_api), Toast.LENGTH_LONG, -1);
				}
			});

		} catch (Exception e) {
			// A failure while adding steps ends the loop at that point and also skips wiring the
			// timer button; the only trace is this log line.
			Log.e("GeneralInfo", "----" + e.getMessage());
		}


	}
}
