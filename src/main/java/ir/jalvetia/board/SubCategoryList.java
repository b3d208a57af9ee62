/*
 * Shows one category screen: a grid of its subcategories read from the local database or, when it
 * has none, a paged list of its recipes fetched from the server. The activity supplies
 * CategoryFragment as its page, animates back navigation and cancels its tagged requests when it
 * ends. The fragment reads parent_id from the launching intent, and addCategories then picks the
 * grid or the list. loadRecipes, onScroll and the refresh button share page, preLast and
 * isLoading, so only one page request is under way at a time. Each successful reply also rewrites
 * the category's saved recipe copy, which loadRecipes shows instead when there is no connection.
 */
package ir.jalvetia.board;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import ir.jalvetia.R;
import ir.jalvetia.SideBarActivity;
import ir.jalvetia.adapter.CategoryListAdapter;
import ir.jalvetia.adapter.RecipeListAdapter;
import ir.jalvetia.database.DBHelper;
import ir.jalvetia.network.AppController;
import ir.jalvetia.network.CustomRequest;
import ir.jalvetia.recipe.RecipeListItem;
import ir.jalvetia.util.ConnectionDetector;
import ir.jalvetia.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCategoryList extends SideBarActivity {
	
	private static final String TAG = SubCategoryList.class.getSimpleName();
	
	public SubCategoryList(){
		Page = new CategoryFragment();
	}
	
	@Override
	public void onDestroy() {
		// Every recipe request is queued under this tag, so replies still pending are dropped
		// rather than delivered after the activity is gone.
		AppController.getInstance().cancelPendingRequests("SubCategoryList");
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The slide animation must be set right after the back navigation starts so that it
		// applies to this screen's exit.
		overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
		finish();
	}
	
	public static class CategoryFragment extends Fragment implements AbsListView.OnScrollListener {
		
		ConnectionDetector cd;
		
		/**
		 * Category whose subcategories or recipes are shown; it is -2 when the intent carries no
		 * parent_id.
		 */
		int parentId;
		
		LayoutInflater inflater;
		
		SideBarActivity parent;
		
		View rootView;
		
		View loadProgressBar;
		
		ListView listView;
		
		GridView gridView;
		
		int columnWidth;
		
		ArrayList<RecipeListItem> recipeList = new ArrayList<>();
		
		RecipeListAdapter adapter;
		
		DBHelper db;
		
		/**
		 * Recipe count above which the rating prompt is shown; it grows by 25 each time the prompt
		 * fires.
		 */
		int rateHit = 25;
		
		// variables for pagination
		int page = 0;
		/**
		 * Recipes per page; the request offset is page * pageCount, so page 2 asks for start 10,
		 * count 5.
		 */
		int pageCount = 5;
		/**
		 * lastItem value that last triggered a page load, so the same end-of-list position does
		 * not load twice.
		 */
		int preLast;
		/**
		 * True while a page request is under way; loadRecipes returns at once while it is set.
		 */
		boolean isLoading = false;
		
		public CategoryFragment(){
		}
		
		@Override
		public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.sub_category, container, false);
			return rootView;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			parent = (SideBarActivity)getActivity();
			
			cd = new ConnectionDetector(parent);
			
			db = new DBHelper(parent);
			
			inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			Intent intent = parent.getIntent();
			// A missing extra falls back to -2, which is then used as the category id for both the
			// database and the server.
			parentId = intent.getIntExtra("parent_id", -2);
			String cat_name = intent.getStringExtra("parent_name");
			
			loadProgressBar = rootView.findViewById(R.id.progressBar);
			
			View refresh = parent.actionBarView.findViewById(R.id.refresh);

	        refresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(cd.isConnectingToInternet()){
						// A page still in flight is dropped, so it cannot land in the emptied list.
						// The flag is released here for it, and for a page whose reply failed.
						AppController.getInstance().cancelPendingRequests("SubCategoryList");
						isLoading = false;
						recipeList.clear();
						adapter.notifyDataSetChanged();
						// Resetting preLast as well as page lets the next scroll to the end load
						// page 1 again instead of being taken as a position already handled.
						page = preLast = 0;
						loadRecipes(page * pageCount, pageCount);
					}else{
						Tools.makeToast(parent, getString(R.string.connection_error), Toast.LENGTH_SHORT, -1);
					}
				}
			});
			
			// list view use for recipes
			listView = (ListView)rootView.findViewById(android.R.id.list);
			
			adapter = new RecipeListAdapter(parent, recipeList);
			listView.setAdapter(adapter);
			listView.setDivider(null);
			listView.setDividerHeight(0);
			listView.setOnScrollListener(this);
			
			// grid view use for categories
			gridView = (GridView)rootView.findViewById(R.id.grid_view);
			String screenWidthStr = parent.sp.getFromPreferences("ScreenWidth");
			// A stored width of 720 gives (720 / 2) - 15 = 345 per column; otherwise the column
			// width stays 150.
			int screenWidth = 150;
			if (!screenWidthStr.equals("")) {
				screenWidth = Integer.parseInt(screenWidthStr);
				screenWidth = (screenWidth / 2) - 15;
			}
			columnWidth = screenWidth;
			gridView.setColumnWidth(columnWidth);
			
			addCategories(db.getCategories(parentId));
		}
    
    	/**
    	 * A non-empty list means this category has children, so the grid is shown and no recipes
    	 * are loaded; only an empty list leads to the recipe list and its first page.
    	 */
    	private void addCategories(ArrayList<CategoryItem> items){
    		if(items.size() > 0){
        		
        		gridView.setVisibility(View.VISIBLE);
        		listView.setVisibility(View.GONE);
        		
        		CategoryListAdapter adapter = new CategoryListAdapter(parent, items, columnWidth);
        		gridView.setAdapter(adapter);
        	}else{
        		
        		// no subcategories: this is a leaf category,
        		// so a list of its recipes is shown instead
        		
        		gridView.setVisibility(View.GONE);
        		listView.setVisibility(View.VISIBLE);
        		
        		// load the first page of recipes
        		
        		loadRecipes(page * pageCount, pageCount);
        		
        	}
    	}
    	
    	/**
    	 * Both paths end with isLoading cleared: online the reply appends a page of recipes,
    	 * offline the list is replaced by the category's saved copy.
    	 */
    	private void loadRecipes(int start, int count){
    		
    		if(!isLoading){
    			
    			isLoading = true;
    			
    			loadProgressBar.setVisibility(View.VISIBLE);
    			
    			if(cd.isConnectingToInternet()){
    				
    				rootView.findViewById(R.id.not_found).setVisibility(View.GONE);
    				
    				// get recipes of this category from server
    				HashMap<String, String> params = new HashMap<String, String>();
	    			params.put("cat_id", "" + parentId);
	    			params.put("start", "" + start);
	    			params.put("count", "" + count);
	    			CustomRequest request = new CustomRequest(parent, "get_recipes_cat", params, new CustomRequest.ResponseAction() {
						@Override
						public void onResponseAction(JSONObject response) {
				        	try {
				        		boolean status = response.getBoolean("status");
				        		if(status){
				        			
				        			JSONArray recipe_list = response.getJSONArray("value");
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
				                    	recipe.setLiked(obj.getBoolean("liked")?1:0);
				                    	// Items are tagged with the category that was requested as
				                    	// cat_id.
				                    	recipe.setCatId(parentId);
				                    	
				                    	recipeList.add(recipe);
				                    	
									}
				                    
				                    // With 30 recipes after a reply the prompt shows and the
				                    // threshold moves from 25 to 50.
				                    if(recipeList.size() > rateHit){
				                    	Tools.alertRate(parent, false);
				                    	rateHit += 25;
				                    }
									
									adapter.notifyDataSetChanged();
									
				                    // save current recipes in DB
				                    SaveRecipeListItems saveItems = new SaveRecipeListItems(recipeList);
				                    // The task is handed recipeList itself, so it saves what the
				                    // list holds when its onPostExecute runs, replacing the
				                    // category's earlier saved rows.
				                    saveItems.execute();
									
				                    isLoading = false;
				                    
				                    // Only a list that is empty as a whole shows the not-found
				                    // view, not just an empty later page.
				                    if(adapter.getCount() == 0){
				                    	rootView.findViewById(R.id.not_found).setVisibility(View.VISIBLE);
				                    }
				                    
								}else{
									Tools.makeToast(parent, getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
								}
				        	}catch(JSONException e){
				        		// Recipes parsed before the failing entry stay in the list, so the
				        		// adapter is told to redraw them.
				        		adapter.notifyDataSetChanged();
				        		Log.e("Response Error _ " + parent.getClass().getSimpleName(), "----" + e.getMessage());
				        	}
				        	
				        	// Runs after every reply, success or not, to hide the spinner.
				        	loadProgressBar.setVisibility(View.GONE);
						}
					});
					AppController.getInstance().addToRequestQueue(request, "SubCategoryList");
    				
    			}else{
    				
    				loadProgressBar.setVisibility(View.GONE);
    				
    				// Offline data replaces, not extends, what is shown, so pages already loaded
    				// are dropped.
    				recipeList.clear();
					
					// if there isn't any connection, load saved recipes from DB
					for (RecipeListItem recipeListItem : db.getRecipeListItems(parentId)) {
						recipeList.add(recipeListItem);
					}
					
					adapter.notifyDataSetChanged();
					
					if(adapter.getCount() == 0){
                    	rootView.findViewById(R.id.not_found).setVisibility(View.VISIBLE);
                    }
					
					isLoading = false;
    				
    			}
    			
    		}
    		
    	}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
			// Nothing loads while the first row is at the top, such as right after the list is
			// first filled.
			if(firstVisibleItem != 0){

				switch (view.getId()) {
				case android.R.id.list:
					
					final int lastItem = firstVisibleItem + visibleItemCount;

					// here we are trying to lazy load items
					if (lastItem == totalItemCount && preLast != lastItem && cd.isConnectingToInternet() && !isLoading) {
						preLast = lastItem;

						page++;
						loadRecipes(page * pageCount, pageCount);
					}

					break;
				default:
					break;
				}
				
			}
			
		}
		
		/**
		 * Deletes the category's saved recipes on a background thread, then writes the given list
		 * and closes the database on the main thread in onPostExecute.
		 */
		private class SaveRecipeListItems extends AsyncTask<Void, Void, Void>{
			
			ArrayList<RecipeListItem> recipeListItems;
			
			public SaveRecipeListItems(ArrayList<RecipeListItem> items) {
				recipeListItems = items;
			}

			@Override
			protected Void doInBackground(Void... params) {
				db.openDataBase();
				// remove previously saved items of this category
				db.deleteRecipeListItems(parentId);
				return null;
			}
			
			@Override
            protected void onPostExecute(Void unused) {
				super.onPostExecute(unused);
				db.saveRecipeListItems(recipeListItems);
				db.closeDatabase();
			}
			
		}
    
    }
}
