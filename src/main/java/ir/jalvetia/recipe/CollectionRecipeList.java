/*
 * Lists the recipes of one collection, identified by the coll_id extra, using the local DBHelper.
 * Recipes already stored locally are added to the list at once. Each missing recipe is fetched
 * with its own "show_recipes" request, saved as both a full recipe and a list item, and appended
 * when its response arrives. Pending requests share the TAG and are cancelled in onDestroy.
 */
package ir.jalvetia.recipe;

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
import ir.jalvetia.database.DBHelper;
import ir.jalvetia.network.AppController;
import ir.jalvetia.network.CustomRequest;
import ir.jalvetia.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionRecipeList extends ActionBarActivity {

  final static String TAG = "CollectionRecipeList";

  ArrayList<RecipeListItem> recipeList = new ArrayList<>();
  DBHelper db;
  int collectionId;
  RecipeListAdapter adapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.recipe_list);

    db = new DBHelper(CollectionRecipeList.this);

    Intent intent = getIntent();
    // Defaults to 0 when the extra is missing.
    collectionId = intent.getIntExtra("coll_id", 0);

    //Set action-bar view
    ActionBar actionBar = getSupportActionBar();
    // Only the custom view is displayed in the action bar, so the inflated back button and title
    // replace the default ones.
    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

    View cView = getLayoutInflater().inflate(R.layout.action_bar_with_back_btn, null);
    actionBar.setCustomView(cView);

    ((TextView) cView.findViewById(R.id.action_bar_title)).setText(intent.getStringExtra("coll_name"));

    cView.findViewById(R.id.action_bar_btn_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
        finish();
      }
    });

    ListView listView = (ListView) findViewById(android.R.id.list);

    //set adapter
    adapter = new RecipeListAdapter(CollectionRecipeList.this, recipeList, collectionId);
    listView.setAdapter(adapter);

    listView.setDivider(null);
    listView.setDividerHeight(0);

    //load recipes
    loadRecipes();
  }

  private void loadRecipes() {

    ArrayList<Integer> recipeIds = db.getCollectionRecipeIds(collectionId);
    // The not-found view appears only when the collection has no recipe ids. If every recipe must
    // be downloaded, the list stays empty until responses arrive.
    if (recipeIds.size() == 0) {
      findViewById(R.id.not_found).setVisibility(View.VISIBLE);
    } else {
      for (Integer recipeId : recipeIds) {
        if (db.recipeExists(recipeId))
          recipeList.add(db.getRecipeListItem(recipeId));
        else {
          // Issues one request per missing recipe. Downloaded recipes are appended in the order
          // their responses arrive, not in collection order.
          downloadRecipe(recipeId);
        }
      }
    }

    // Shows the recipes that were added synchronously from the database.
    adapter.notifyDataSetChanged();
  }

  private void downloadRecipe(Integer recipeId) {

    Map<String, String> params = new HashMap<>();
    params.put("recipes_id", ""+ recipeId);

    //Send request to fetch the recipe
    CustomRequest request = new CustomRequest(this, "show_recipes", params, new CustomRequest.ResponseAction() {
      @Override
      public void onResponseAction(JSONObject data) {
        try {
          if (data.getBoolean("status")) {

            RecipeItem recipeItem = new RecipeItem(data.getJSONObject("value"));

            //Store recipe item in database
            long result = db.saveRecipe(recipeItem);
            if (result > 0) {

              RecipeListItem recipeListItem = new RecipeListItem();
              recipeListItem.setLike(recipeItem.getLike());
              recipeListItem.setTotalView(recipeItem.gettotalView());
              recipeListItem.setUserId(recipeItem.getuserId());
              recipeListItem.setRecipeId(recipeItem.getId());
              // The comment count starts at 0, and the thumbnail and full image both use the
              // recipe's single image.
              recipeListItem.setComments(0);
              recipeListItem.setOwnerName(recipeItem.getUsername());
              recipeListItem.setOwnerAvatar(recipeItem.getownerAvatar());
              recipeListItem.setRecipeThumb(recipeItem.getImage());
              recipeListItem.setRecipeImage(recipeItem.getImage());
              recipeListItem.setRecipeName(recipeItem.getName());
              recipeListItem.setLiked(recipeItem.getLiked());

              //Store recipe list item
              if (db.saveRecipeListItem(recipeListItem) > 0) {
                recipeList.add(recipeListItem);
                adapter.notifyDataSetChanged();
              }
            } else {
              Tools.makeToast(CollectionRecipeList.this, getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
            }
          } else {
            Tools.makeToast(CollectionRecipeList.this, getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
          }
        } catch (JSONException e) {
          Log.e("Response Error _ fetch recipe", "----" + e.getMessage());
        }
      }
    });

    AppController.getInstance().addToRequestQueue(request, TAG);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // The slide animation is applied after the default back handling, and finish closes the
    // screen.
    overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
    finish();
  }

  @Override
  protected void onDestroy() {
    // Cancels any recipe downloads still queued under this screen's tag.
    AppController.getInstance().cancelPendingRequests(TAG);
    super.onDestroy();
  }
}
