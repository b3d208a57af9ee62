/*
 * Suggests a recipe when the phone is shaken. A shake vibrates the phone, checks the connection
 * and then posts a search request with method "5" and empty option objects. A successful,
 * non-empty reply opens the Recipe screen for the first recipe returned. Requests carry TAG so
 * onDestroy can cancel them, and the shake listener follows the activity's resume and pause.
 */
package ir.jalvetia.search_recipes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import ir.jalvetia.R;
import ir.jalvetia.network.AppController;
import ir.jalvetia.network.CustomRequest;
import ir.jalvetia.recipe.Recipe;
import ir.jalvetia.util.ConnectionDetector;
import ir.jalvetia.util.ShakeListener;
import ir.jalvetia.util.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestRecipe extends ActionBarActivity {
	
	/**
	 * Also serves as the request tag, so queuing and cancelling refer to the same requests.
	 */
	private static final String TAG = "SuggestRecipe";
	private ConnectionDetector cd;
	
	private ShakeListener mShaker;  //shake to get a suggestion
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggest_recipe);

		cd = new ConnectionDetector(this);

		/*
		 * ActionBar set up 
		 */
		ActionBar actionBar = getSupportActionBar();
		// Only the custom view is shown, which replaces the default title with the layout inflated
		// below.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		View cView = getLayoutInflater().inflate(R.layout.action_bar_with_back_btn, null);
		actionBar.setCustomView(cView);
		((TextView)cView.findViewById(R.id.action_bar_title)).setText(getString(R.string.recipe_suggest));
		cView.findViewById(R.id.action_bar_btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
				finish();
			}
		});	
		
		//shake to get a suggestion
		mShaker = new ShakeListener(this);
		mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
			@Override
			public void onShake() {
				// Feedback comes first, so the user feels the shake even when offline.
				Tools.vibrate(SuggestRecipe.this, 100, true);
				if (!cd.isConnectingToInternet()) {
					Tools.makeToast(SuggestRecipe.this, getString(R.string.connection_error),
							Toast.LENGTH_SHORT, -1);
				} 
				else
					sendSearchRequest();
			}
		});	
	}
	

	/**
	 * request for one recipe result
	 */
	private void sendSearchRequest() {
		// The dialog is hidden first thing in the response handler, so it closes even if parsing
		// the reply then throws.
		Tools.showLoadingDialog(SuggestRecipe.this);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "5");
		// Both option objects are empty, as this request carries no filters.
		params.put("fix_option", "{}");
		params.put("post_option", "{}");
		
		//request
		CustomRequest request = new CustomRequest(SuggestRecipe.this,
				"recipes_search", params,
				new CustomRequest.ResponseAction() {
					@Override
					public void onResponseAction(JSONObject data) {
						try {
							Tools.hideLoadingDialog();

							if (data.getBoolean("status")) {
								JSONArray recipe_list = data.getJSONArray("value");

								// An empty result list is treated the same as a failed status.
								if(recipe_list.length() == 0) {
									Tools.makeToast(SuggestRecipe.this, getString(R.string.error_occured),
											Toast.LENGTH_SHORT, -1);
								}else {
									Intent intent = new Intent(SuggestRecipe.this, Recipe.class);
									// Only the first recipe in the list is used; its id and
									// user_id are passed to Recipe.
									intent.putExtra("recipe_id", recipe_list.getJSONObject(0).getInt("id"));
									intent.putExtra("user_id", recipe_list.getJSONObject(0).getInt("user_id"));
									startActivity(intent);
								}
								 
							} else {
								Tools.makeToast(SuggestRecipe.this, getString(R.string.error_occured),
										Toast.LENGTH_SHORT, -1);
							}
						} catch (JSONException e) {
							// JSON errors are only logged, so the user sees no message for a
							// malformed reply.
							Log.e("Response Error _ " + SuggestRecipe.this.getClass().getSimpleName(), "----" + e.getMessage());
						}
					}
		});
		
		AppController.getInstance().addToRequestQueue(request, TAG);
	}
	
	
	@Override
	public void onResume() {
		// Shake detection runs only while the activity is in the foreground; onPause below stops
		// it again.
		mShaker.resume();
		super.onResume();
	}

	@Override
	public void onPause() {
		mShaker.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Drops requests still queued under TAG, so no response handler runs after the activity is
		// gone.
		AppController.getInstance().cancelPendingRequests(TAG); 		
		super.onDestroy();
	}
}
