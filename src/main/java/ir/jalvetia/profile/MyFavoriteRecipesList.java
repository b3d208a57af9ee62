/*
 * Shows a paged list of the recipes a user has liked within one food style. The list comes from
 * the server when online and from a local database when offline. onCreate builds the custom action
 * bar and the list, then asks loadRecipes for the first page; onScroll asks for later pages when
 * the last row comes into view. The fields page, isLoading and preLast are shared by both paths so
 * that one request runs at a time and the same list end does not trigger a second load. After each
 * online page, the whole list loaded so far is written to the database, where the offline path
 * reads it.
 */
package ir.jalvetia.profile;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ir.jalvetia.R;
import ir.jalvetia.adapter.RecipeListAdapter;
import ir.jalvetia.database.DBHelper;
import ir.jalvetia.network.AppController;
import ir.jalvetia.network.CustomRequest;
import ir.jalvetia.recipe.RecipeListItem;
import ir.jalvetia.util.ConnectionDetector;
import ir.jalvetia.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFavoriteRecipesList extends ActionBarActivity implements AbsListView.OnScrollListener
{

    /**
     * Tag used both to queue this screen's requests and to cancel them all in onDestroy.
     */
    private static final String TAG = "MyFavoriteRecipesList";

    RecipeListAdapter adapter;
    ArrayList<RecipeListItem> recipeList = new ArrayList<>();
    View loadProgressBar;
    /**
     * page counts loaded pages from 0, and pageCount is the page size, so the offset is page *
     * pageCount; for example, page 2 gives start 10.
     */
    int page = 0, pageCount = 5;
    /**
     * isOnline is read once in onCreate; isLoading makes loadRecipes return at once while a load
     * is under way.
     */
    boolean isLoading = false, isOnline = true;

    int catId, userId;
    /**
     * Holds the lastItem value from the last paging trigger, so reaching the same list end again
     * does not start a second load.
     */
    int preLast;
    ConnectionDetector cd;
    DBHelper db;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recipe_list);

        cd = new ConnectionDetector(this);
        db = new DBHelper(this);

        // load action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View cView = getLayoutInflater().inflate(R.layout.action_bar_with_back_btn, null);
        actionBar.setCustomView(cView);

        // action bar title
        TextView title = (TextView) cView.findViewById(R.id.action_bar_title);
        title.setText(getString(R.string.favorite_recipes));

        // back button action
        cView.findViewById(R.id.action_bar_btn_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
                finish();
            }
        });

        Intent intent = getIntent();
        // Missing extras become 0, and that value is sent to the server as it is.
        catId = intent.getIntExtra("cat_id", 0);
        userId = intent.getIntExtra("user_id", 0);

        loadProgressBar = findViewById(R.id.progressBar);

        // load ListView
        ListView listView = (ListView) findViewById(android.R.id.list);
        adapter = new RecipeListAdapter(this, recipeList);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setOnScrollListener(this);


        // Connectivity is checked only here, so a connection lost or gained later does not switch
        // between the server path and the database path.
        isOnline = cd.isConnectingToInternet();
        loadRecipes(page * pageCount, pageCount);
    }

    /**
     * The start parameter is an offset, not the page index.
     */
    private void loadRecipes(final int start, final int count)
    {
        // exit if a request is in progress
        if (isLoading)
        {
            return;
        }

        // Cleared again in both response branches and at the end of the offline branch.
        isLoading = true;
        if (isOnline)
        {

            Tools.showLoadingDialog(this);
            findViewById(R.id.not_found).setVisibility(View.GONE);
            Map<String, String> params = new HashMap<>();
            // All values are sent as strings; for example, start 5 and count 5 for the second
            // page.
            params.put("user_id", "" + userId);
            params.put("food_style_id", "" + catId);
            params.put("start", "" + start);
            params.put("count", "" + count);
            CustomRequest request = new CustomRequest(this, "user/recipes/food_style", params, new CustomRequest.ResponseAction()
            {

                @Override
                public void onResponseAction(JSONObject response)
                {
                    Tools.hideLoadingDialog();
                    try
                    {
                        if (response.getBoolean("status"))
                        {
                            JSONArray recipe_list = response.getJSONArray("value");
                            for (int i = 0; i < recipe_list.length(); i++)
                            {
                                JSONObject obj = recipe_list.getJSONObject(i);
                                RecipeListItem recipe = new RecipeListItem();

                                recipe.setLike(obj.getInt("like_count"));
                                recipe.setTotalView(obj.getInt("total_view"));
                                recipe.setRecipeId(obj.getInt("id"));
                                recipe.setComments(obj.getInt("comments"));
                                recipe.setOwnerName(obj.getString("full_name"));
                                recipe.setOwnerAvatar(obj.getString("avatar"));
                                recipe.setRecipeImage(obj.getString("pic"));
                                recipe.setRecipeThumb(obj.getString("thumb_pic"));
                                recipe.setRecipeName(obj.getString("name"));
                                // Each item here comes from the user's liked recipes, so it is
                                // marked liked without reading a field.
                                recipe.setLiked(1);
                                // Tagging each item with category and user lets it be stored and
                                // read back per user.
                                recipe.setCatId(catId);
                                recipe.setUserId(userId);
                                recipeList.add(recipe);
                            }
                            // Items are appended, so pages build up in recipeList in the order
                            // they arrive.
                            adapter.notifyDataSetChanged();
                            // save data to DB

                            (new SaveRecipeListItems(recipeList)).execute();

                            isLoading = false;
                            loadProgressBar.setVisibility(View.GONE);
                            // The count is zero only when the first page returned nothing, because
                            // earlier pages stay in the list.
                            if (adapter.getCount() == 0)
                            {
                                findViewById(R.id.not_found).setVisibility(View.VISIBLE);
                            }

                        } else
                        {
                            isLoading = false;
                            loadProgressBar.setVisibility(View.GONE);
                            Tools.makeToast(MyFavoriteRecipesList.this, getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
                        }

                    } catch (JSONException e)
                    {
                        Log.e("Response Error _ " + MyFavoriteRecipesList.this.getClass().getSimpleName(), "----" + e.getMessage());
                    }
                }
            });
            AppController.getInstance().addToRequestQueue(request, MyFavoriteRecipesList.TAG);
        } else
        {
            loadProgressBar.setVisibility(View.GONE);
            // Offline, the list is replaced by everything stored for this user rather than loaded
            // page by page; onScroll never pages offline because it checks isOnline.
            recipeList.clear();
            ArrayList<RecipeListItem> tempList = db.getMyRecipeListItems(userId);
            for (RecipeListItem recipeListItem : tempList)
            {
                recipeList.add(recipeListItem);
            }
            adapter.notifyDataSetChanged();
            if (adapter.getCount() == 0)
            {
                findViewById(R.id.not_found).setVisibility(View.VISIBLE);
            }
            isLoading = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // No paging is tried at the very top, so a list short enough to fit without scrolling
        // never asks for more.
        if (firstVisibleItem == 0)
        {
            return;
        }

        switch (view.getId())
        {

            case android.R.id.list:

                final int lastItem = firstVisibleItem + visibleItemCount;
                // True once the last row is on screen; for example, first 3 plus visible 7 equals
                // total 10.
                if (lastItem == totalItemCount)
                {
                    if (preLast != lastItem && isOnline && !isLoading)
                    { //to avoid multiple calls for last item
                        loadProgressBar.setVisibility(View.VISIBLE);
                        preLast = lastItem;
                        page++;
                        loadRecipes(page * pageCount, pageCount);
                        // This break only leaves the switch.
                        break;
                    }
                }
        }
    }

    @Override
    public void onDestroy()
    {
        // Drops the queued requests tagged for this screen.
        AppController.getInstance().cancelPendingRequests(MyFavoriteRecipesList.TAG);
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
        finish();
    }

    /**
     * Replaces the user's stored favorite list with the items it is given.
     */
    private class SaveRecipeListItems extends AsyncTask<Void, Void, Void>
    {

        ArrayList<RecipeListItem> recipeListItems;

        public SaveRecipeListItems(ArrayList<RecipeListItem> listItems)
        {
            this.recipeListItems = listItems;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Opening and clearing run off the main thread; saving and closing run later in
            // onPostExecute on the main thread, after the delete has finished.
            db.openDataBase();
            db.deleteMyRecipeListItems(userId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            db.saveRecipeListItems(recipeListItems);
            db.closeDatabase();
        }
    }
}
