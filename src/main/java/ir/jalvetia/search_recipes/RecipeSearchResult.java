/*
 * Shows a list of recipes found by a server search: either the recipes of one user profile or a
 * general search described by the caller. onCreate sets up the action bar and the list, picks the
 * mode from the Intent extras and sends one request. The reply handler parses each recipe into
 * recipeList, which the adapter reads, and then refreshes the list. onDestroy cancels requests
 * still queued under TAG.
 */
package ir.jalvetia.search_recipes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ir.jalvetia.R;
import ir.jalvetia.adapter.RecipeListAdapter;
import ir.jalvetia.network.AppController;
import ir.jalvetia.network.CustomRequest;
import ir.jalvetia.recipe.RecipeListItem;
import ir.jalvetia.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipeSearchResult extends ActionBarActivity {

    private static final String TAG = "RecipeSearchResult";
    /**
     * Shared with the adapter: rows are appended here, and the list only redraws after
     * notifyDataSetChanged.
     */
    private List<RecipeListItem> recipeList = new ArrayList<RecipeListItem>();
    private RecipeListAdapter adapter;
    /**
     * Stays 0 in the general-search mode, yet is still sent.
     */
    private int userId;
    private String searchMethod;
    private String value;
    private String fixOptions;
    private String postOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recipe_list);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View cView = getLayoutInflater().inflate(R.layout.action_bar_with_back_btn, null);
        actionBar.setCustomView(cView);

        ((TextView) cView.findViewById(R.id.action_bar_title))
                .setText(getString(R.string.founded_recipes));

        cView.findViewById(R.id.action_bar_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
                finish();
            }
        });

        ListView listView = (ListView) findViewById(android.R.id.list);
        adapter = new RecipeListAdapter(this, recipeList);
        listView.setAdapter(adapter);
        // Removing the divider and its height leaves no gap between rows.
        listView.setDivider(null);
        listView.setDividerHeight(0);

        Intent intent = getIntent();
        // Only the presence of user_id picks the profile search.
        if(intent.hasExtra("user_id"))
        {
            userId = intent.getIntExtra("user_id", 0);
            value = intent.getStringExtra("value");
            // Profile search uses method "0" and empty JSON options, and searches by the given
            // value.
            searchMethod = "0";
            fixOptions = "{}";
            postOption = "{}";
            sendSearchRequest(true);
        }
        else
        {
            // General search sends an empty value; the method and option strings come from the
            // caller as given.
            value = "";
            searchMethod = intent.getStringExtra("searchMethod");
            fixOptions = intent.getStringExtra("fixOptions");
            postOption = intent.getStringExtra("postOption");
            sendSearchRequest(false);
        }
    }

    private void sendSearchRequest(boolean userRecipes) {
        Tools.showLoadingDialog(this);

        // The flag only picks the endpoint; the same five parameters go to either one.
        String url = userRecipes ? "get_userprofile_recipes_search" : "recipes_search";
        Map<String, String> params = new HashMap<String, String>();
        // Concatenating with "" turns a null string into the text "null", so a missing extra is
        // still sent.
        params.put("user_id", userId+"");
        params.put("value", value + "");
        params.put("method", searchMethod + "");
        params.put("fix_option", fixOptions + "");
        params.put("post_option", postOption + "");

        // Hidden before every request, so it appears only after a reply with an empty value array.
        findViewById(R.id.not_found).setVisibility(View.GONE);

        final CustomRequest request = new CustomRequest(this, url,
                params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {
                try {
                    Tools.hideLoadingDialog();

                    if(response.getBoolean("status"))
                    {
                        JSONArray recipe_list = response.getJSONArray("value");

                        // An empty array shows not_found and leaves the adapter untouched.
                        if(recipe_list.length() == 0)
                            findViewById(R.id.not_found).setVisibility(View.VISIBLE);
                        else {
                            // Any missing or mistyped key throws, ends the loop and is only
                            // logged; the rows read before it are still shown.
                            for (int i = 0; i < recipe_list.length(); i++) {
                                JSONObject obj = recipe_list.getJSONObject(i);
                                RecipeListItem recipe = new RecipeListItem();
                                recipe.setLike(obj.getInt("like_count"));
                                recipe.setTotalView(obj.getInt("total_view"));
                                recipe.setUserId(obj.getInt("user_id"));
                                recipe.setRecipeId(obj.getInt("id"));
                                recipe.setComments(obj.getInt("comments"));
                                recipe.setOwnerName(obj.getString("full_name"));
                                recipe.setOwnerAvatar(obj.getString("avatar"));
                                recipe.setRecipeImage(obj.getString("pic"));
                                recipe.setRecipeThumb(obj.getString("thumb_pic"));
                                recipe.setRecipeName(obj.getString("name"));
                                // The boolean liked is stored as 1 or 0.
                                recipe.setLiked(obj.getBoolean("liked") ? 1 : 0);

                                recipeList.add(recipe);
                            }

                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                        Tools.makeToast(RecipeSearchResult.this, getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
                } catch (JSONException error) {
                    // Needed because the exception skipped the refresh after the loop.
                    adapter.notifyDataSetChanged();
                    Log.e("Response Error _ " + RecipeSearchResult.this.getClass().getSimpleName(), "----" + error.getMessage());
                }
            }
        });

        AppController.getInstance().addToRequestQueue(request, TAG);
    }

    @Override
    protected void onDestroy() {
        // Cancels requests still queued under TAG before the activity is torn down.
        AppController.getInstance().cancelPendingRequests(TAG);
        super.onDestroy();
    }
}
