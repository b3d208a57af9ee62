/*
 * Shows six seek bars for rating a recipe's tastes and posts the chosen values to the server.
 * onCreate reads the recipe id from the launching intent and pairs each bar with a seekBarListener
 * that copies its progress into a TextView. It then binds the cancel and send buttons. Sending
 * packs the six progress values into one JSON object, adds it as a single form parameter, and
 * queues a CustomRequest whose callback closes the activity when the reply reports success.
 */
package ir.jalvetia.recipe;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import ir.jalvetia.R;
import ir.jalvetia.network.AppController;
import ir.jalvetia.network.CustomRequest;
import ir.jalvetia.util.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecipeSendTastesActivity extends Activity {
	
	
	int recipeId;
	SeekBar bitter, delicious, salty, spicy, sour, sweet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_send_taste);
		
		// This is 0 when the launching intent has no "recipe_id" extra, and that 0 is sent to the
		// server unchanged.
		recipeId = getIntent().getIntExtra("recipe_id", 0);
		
		spicy = (SeekBar) findViewById(R.id.recipe_taste_spicy_seekbar);
		spicy.setOnSeekBarChangeListener(new seekBarListener((TextView) findViewById(R.id.recipe_taste_spicy_num)));

		sour = (SeekBar) findViewById(R.id.recipe_taste_sour_seekbar);
		sour.setOnSeekBarChangeListener(new seekBarListener((TextView) findViewById(R.id.recipe_taste_sour_num)));

		salty = (SeekBar) findViewById(R.id.recipe_taste_salty_seekbar);
		salty.setOnSeekBarChangeListener(new seekBarListener((TextView) findViewById(R.id.recipe_taste_salty_num)));

		sweet = (SeekBar) findViewById(R.id.recipe_taste_sweet_seekbar);
		sweet.setOnSeekBarChangeListener(new seekBarListener((TextView) findViewById(R.id.recipe_taste_sweet_num)));

		bitter = (SeekBar) findViewById(R.id.recipe_taste_pity_seekbar);
		bitter.setOnSeekBarChangeListener(new seekBarListener((TextView) findViewById(R.id.recipe_taste_pity_num)));

		delicious = (SeekBar) findViewById(R.id.recipe_taste_delicious_seekbar);
		delicious.setOnSeekBarChangeListener(new seekBarListener((TextView) findViewById(R.id.recipe_taste_delicious_num)));
		
		spicy.requestFocus();
		
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		findViewById(R.id.send_taste).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Tools.showLoadingDialog(RecipeSendTastesActivity.this);
				// Each key below takes the integer progress of one bar. The whole object then
				// travels as one string parameter, e.g. {"tond":3,"torsh":0,...}, not as six
				// separate parameters.
				JSONObject tastes = new JSONObject();
				try {
					tastes.put("tond", spicy.getProgress());
					tastes.put("torsh", sour.getProgress());
					tastes.put("shoor", salty.getProgress());
					tastes.put("shirin", sweet.getProgress());
					tastes.put("talkh", bitter.getProgress());
					tastes.put("lazizi", delicious.getProgress());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				Map<String, String> params = new HashMap<String, String>();
				// The request takes a String-to-String map, so the id is turned into text; a
				// recipeId of 12 is sent as "12".
				params.put("recipes_id", recipeId + "");
				params.put("tastes", tastes.toString());
				
				
				CustomRequest request = new CustomRequest(RecipeSendTastesActivity.this, "send_recipes_taste", params, new CustomRequest.ResponseAction() {
					@Override
					public void onResponseAction(JSONObject response) {
						try {
							// Only a true "status" shows the success toast and closes the screen.
							// A false one shows an error toast and leaves the bars as they are so
							// the user can send again. A missing "status" throws, and the catch
							// below only logs it.
							if(response.getBoolean("status")) {
								Tools.makeToast(RecipeSendTastesActivity.this, getString(R.string.taste_sent), Toast.LENGTH_LONG, 1);
								finish();
							}
							else
								Tools.makeToast(RecipeSendTastesActivity.this, getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
								
						} catch (JSONException e) {
							Log.e("Response Error _ " + RecipeSendTastesActivity.this.getClass().getSimpleName(), "----" + e.getMessage());
						}
					}
				});
				// The request is queued under the tag "Recipe"; the callback above runs later,
				// when the reply arrives.
				AppController.getInstance().addToRequestQueue(request, "Recipe");
			}
		});
	}
	

	/**
	 * Keeps one TextView in step with one bar. Only onProgressChanged acts, so the number updates
	 * both when the user drags the bar and when the progress is set in code.
	 */
	public class seekBarListener implements SeekBar.OnSeekBarChangeListener {
		TextView seekBarNum;
		public seekBarListener(TextView txt) {
			seekBarNum = txt;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			seekBarNum.setText(progress + "");
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	}

}
