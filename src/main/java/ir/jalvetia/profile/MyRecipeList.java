/*
 * Lists one user's recipes a page at a time, fetched from the server while online and read from
 * the local database when offline. onCreate checks connectivity once and requests the first page.
 * After that, onScroll asks for the next page whenever the list is scrolled to its end, and
 * loadRecipes appends the parsed items to recipeList, which the adapter shows. The isLoading flag,
 * shared by both paths, keeps only one load in progress. Each successful page rewrites the user's
 * cached rows with the whole accumulated list through SaveRecipeListItems.
 */
package ir.jalvetia.profile;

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

public class MyRecipeList extends ActionBarActivity implements AbsListView.OnScrollListener {

    private static final String TAG = "MyRecipeList";

    /**
     * The adapter reads this list directly, so changes here show after notifyDataSetChanged.
     */
    ArrayList<RecipeListItem> recipeList = new ArrayList<RecipeListItem>();
    RecipeListAdapter adapter;

    /**
     * Zero-based index of the last requested page; with pageCount 5, page 2 asks for items
     * starting at offset 10.
     */
    int page = 0;
    int pageCount = 5;
    boolean isLoading = false;
    ConnectionDetector cd;
    /**
     * Read once in onCreate and never refreshed, so a screen opened offline stays on cached data
     * and never pages.
     */
    boolean isOnline = true;
    DBHelper db;
    int userId;

    View loadProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recipe_list);

        cd = new ConnectionDetector(this);
        db = new DBHelper(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View cView = getLayoutInflater().inflate(R.layout.action_bar_with_back_btn, null);
        actionBar.setCustomView(cView);

        ((TextView) cView.findViewById(R.id.action_bar_title)).setText(getString(R.string.recipes));

        cView.findViewById(R.id.action_bar_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyRecipeList.this.overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
                MyRecipeList.this.finish();
            }
        });

        // A missing extra gives user id 0.
        userId = getIntent().getIntExtra("user_id", 0);
        loadProgressBar = findViewById(R.id.progressBar);
        ListView listView = (ListView) findViewById(android.R.id.list);
        adapter = new RecipeListAdapter(this, recipeList);
        listView.setAdapter(adapter);

        listView.setDivider(null);
        listView.setDividerHeight(0);

        listView.setOnScrollListener(this);

        isOnline = cd.isConnectingToInternet();

        loadRecipes(page * pageCount, pageCount);
    }

    /**
     * Does nothing while a load is pending. Callers pass page * pageCount as start, so server
     * offsets follow on from what recipeList already holds.
     */
    private void loadRecipes(int start, int count) {
        if (!isLoading) {
            isLoading = true;

            if (isOnline) {
                findViewById(R.id.not_found).setVisibility(View.GONE);

                Map<String, String> params = new HashMap<>();
                params.put("user_id", "" + userId);
                params.put("start", "" + start);
                params.put("count", "" + count);
                CustomRequest request = new CustomRequest(this, "user/recipes", params, new CustomRequest.ResponseAction() {
                    @Override
                    public void onResponseAction(JSONObject data) {
                        try {
                            // A false status shows an error toast and leaves recipeList as it was.
                            if (data.getBoolean("status")) {
                                JSONArray recipe_list = data.getJSONArray("value");
                                for (int i = 0; i < recipe_list.length(); i++) {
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
                                    recipe.setLiked(obj.getBoolean("liked") ? 1 : 0);
                                    recipe.setCatId(obj.getInt("cat_id"));
                                    recipe.setUserId(userId);
                                    // Items are appended, so each page lands after the ones
                                    // already shown.
                                    recipeList.add(recipe);
                                }
                                adapter.notifyDataSetChanged();

                                // Passes the whole accumulated list, not just this page, because
                                // the task first deletes every cached item of this user and then
                                // saves what the list holds.
                                new SaveRecipeListItems(recipeList).execute();

                                // Released only after the page has been added, which lets onScroll
                                // request the next one.
                                isLoading = false;
                                loadProgressBar.setVisibility(View.GONE);
                                if (adapter.getCount() == 0) {
                                    findViewById(R.id.not_found).setVisibility(View.VISIBLE);
                                }
                            } else {
                                isLoading = false;
                                loadProgressBar.setVisibility(View.GONE);
                                Tools.makeToast(MyRecipeList.this, getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
                            }
                        } catch (JSONException e) {
                            Log.e("Response Error _ " + MyRecipeList.this.getClass().getSimpleName(), "----" + e.getMessage());
                        }
                    }
                });
                AppController.getInstance().addToRequestQueue(request, TAG);
            } else {
                // Offline, the cache replaces the list instead of appending to it, since the cache
                // holds the full list saved by the last successful load.
                loadProgressBar.setVisibility(View.GONE);
                recipeList.clear();
                for (RecipeListItem recipeListItem : db.getMyRecipeListItems(userId)) {
                    recipeList.add(recipeListItem);
                }
                adapter.notifyDataSetChanged();
                if (adapter.getCount() == 0) {
                    findViewById(R.id.not_found).setVisibility(View.VISIBLE);
                }
                isLoading = false;
            }
        }
    }

    /**
     * Replaces this user's cached recipe rows. The delete runs off the UI thread in
     * doInBackground, and the save and close run afterwards in onPostExecute on the UI thread.
     * Because it keeps a reference rather than a snapshot, it saves the list as it stands when
     * onPostExecute runs.
     */
    private class SaveRecipeListItems extends AsyncTask<Void, Void, Void> {

        ArrayList<RecipeListItem> recipeListItems;

        public SaveRecipeListItems(ArrayList<RecipeListItem> listItems) {
            recipeListItems = listItems;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            db.openDataBase();
            db.deleteMyRecipeListItems(userId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            db.saveRecipeListItems(recipeListItems);
            db.closeDatabase();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    /**
     * The lastItem value at which the last page request fired; another request needs a different
     * end position, so repeated scroll events at the same end are ignored.
     */
    int preLast;

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Ignores scroll events while the first row is at the top, including the callbacks fired
        // when the list is first laid out.
        if (firstVisibleItem != 0) {
            switch (absListView.getId()) {
                case android.R.id.list:
                    // lastItem equal to totalItemCount means the last row is on screen. For
                    // example, first item 2 with 3 visible and 5 loaded gives 5 == 5, so page
                    // becomes 1 and the request starts at 5.
                    int lastItem = firstVisibleItem + visibleItemCount;
                    // check if we have reached the page end and other stuff
                    if (lastItem == totalItemCount)
                        if (preLast != lastItem && isOnline && !isLoading) { //to avoid multiple events.
                            loadProgressBar.setVisibility(View.VISIBLE);
                            preLast = lastItem;
                            page++;
                            loadRecipes(page * pageCount, pageCount);
                        }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the requests this screen queued under TAG before the activity goes away.
        AppController.getInstance().cancelPendingRequests(TAG);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same slide animation as the action-bar back button.
        this.overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
        this.finish();
    }
}
