/*
 * Lists the user's favourite recipes grouped by category, with a count per category, built from
 * the local database. The sync button fetches the user's recipe list from the server. Each fetched
 * item replaces the stored row with its recipe id, and the grouping is rebuilt. categoryList is
 * shared by loadCategories, the reply handler and the adapter. The adapter reads the map through a
 * key snapshot that it renews only in its notifyDataSetChanged. isLoading together with the
 * progress and sync views marks a request in flight, and every path that ends a sync resets all
 * three.
 */
package ir.jalvetia.recipe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import ir.jalvetia.R;
import ir.jalvetia.database.DBHelper;
import ir.jalvetia.network.AppController;
import ir.jalvetia.network.CustomRequest;
import ir.jalvetia.profile.MyFavoriteRecipesList;
import ir.jalvetia.util.MySharedPreferences;
import ir.jalvetia.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteRecipeCategoryListTab extends Fragment {
    /**
     * One list row: recipeCount is the number of stored favourites whose category id equals id.
     */
    private class Category{
        public int id;
        public int recipeCount;
        public String name;
    }

    /**
     * Keyed by category id, so the rows appear in HashMap iteration order rather than database
     * order.
     */
    Map<Integer,Category> categoryList = new HashMap<Integer, Category>();
    View rootView;
    ListView listView;
    CategoryListAdapter adapter;
    View progress,sync;
    int userId;
    /**
     * True from the moment a sync request is queued until its reply, error or parse failure is
     * handled.
     */
    boolean isLoading = false;
    FavoriteRecipes favoriteRecipes;
    DBHelper db;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.favorite_recipe_list, container, false);
        listView = (ListView)rootView.findViewById(android.R.id.list);
        progress = rootView.findViewById(R.id.progress);
        sync = rootView.findViewById(R.id.sync);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        favoriteRecipes = (FavoriteRecipes)getActivity();
        db = new DBHelper(getActivity());
        // Falls back to 0 when no "userid" is stored; the value is sent as user_id and passed to
        // the detail screen on a row click.
        userId = (new MySharedPreferences(getActivity())).sharedPreferences.getInt("userid", 0);
        adapter = new CategoryListAdapter(categoryList);
        listView.setAdapter(adapter);
        loadCategories();

        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                syncRecipes();
            }
        });
    }

    /**
     * Groups by adding to categoryList without clearing it, so a caller must clear the map first
     * or counts double. Example: stored items with category ids 5, 5 and 8 give two rows, 5 with
     * count 2 and 8 with count 1.
     */
    private void loadCategories(){
        ArrayList<RecipeListItem> recipeListItems = db.getFavoriteRecipeListItems();
        if(recipeListItems.size() == 0){
            // not_found is only hidden again by syncRecipes; an empty database also leaves the map
            // as it was.
            rootView.findViewById(R.id.not_found).setVisibility(View.VISIBLE);
        }else{
            for(RecipeListItem listItem : recipeListItems){
                if(categoryList.containsKey(listItem.getCatId())){
                    categoryList.get(listItem.getCatId()).recipeCount ++;
                }else{
                    Category category = new Category();
                    category.id = listItem.getCatId();
                    category.recipeCount = 1;
                    category.name = listItem.getCatName();
                    categoryList.put(listItem.getCatId(),category);
                }
            }
        }
        // Called on both branches so the adapter re-reads the map's keys through its overridden
        // notifyDataSetChanged.
        adapter.notifyDataSetChanged();
    }

    private void syncRecipes(){
        // Taps while a request is pending do nothing.
        if(!isLoading){
            if(favoriteRecipes.cd.isConnectingToInternet()){
                progress.setVisibility(View.VISIBLE);
                // The sync button stays hidden until one of the handlers below shows it again.
                sync.setVisibility(View.GONE);
                isLoading = true;

                Map<String,String> params = new HashMap<String, String>();
                params.put("user_id",""+userId);
                params.put("value","");
                rootView.findViewById(R.id.not_found).setVisibility(View.GONE);

                CustomRequest jsObjRequest = new CustomRequest(getActivity(), "get_userprofile_recipes_search", params, new CustomRequest.ResponseAction() {
                    @Override
                    public void onResponseAction(JSONObject data) {
                        try {
                            if(data.getBoolean("status")){
                                JSONArray recipe_list = data.getJSONArray("value");
                                // Cleared before parsing; the catch block clears it again, so a
                                // failure part-way never leaves half-counted rows.
                                categoryList.clear();
                                ArrayList<RecipeListItem> recipeListItems = new ArrayList<RecipeListItem>();
                                // The database is opened once for the whole loop and closed after
                                // the batch save.
                                db.openDataBase();
                                for(int i=0;i<recipe_list.length();i++){
                                    JSONObject obj = recipe_list.getJSONObject(i);
                                    RecipeListItem listItem = new RecipeListItem();
                                    listItem.setLike(obj.getInt("like_count"));
                                    listItem.setTotalView(obj.getInt("total_view"));
                                    listItem.setUserId(obj.getInt("user_id"));
                                    listItem.setRecipeId(obj.getInt("id"));
                                    listItem.setComments(obj.getInt("comments"));
                                    listItem.setOwnerName(obj.getString("full_name"));
                                    listItem.setOwnerAvatar(obj.getString("avatar"));
                                    listItem.setRecipeImage(obj.getString("pic"));
                                    listItem.setRecipeThumb(obj.getString("thumb_pic"));
                                    listItem.setRecipeName(obj.getString("name"));
                                    // Every fetched item is stored with liked set to 1.
                                    listItem.setLiked(1);
                                    listItem.setCatName(obj.getString("food_style"));
                                    listItem.setCatId(obj.getInt("food_style_id"));
                                    // Each recipe id's stored row is deleted inside the loop,
                                    // while the new items are written only by the batch save after
                                    // it. On a JSON error within the loop, the deletes already
                                    // made stay made and saveRecipeListItems is not reached.
                                    db.deleteRecipeListItem(listItem.getRecipeId());
                                    recipeListItems.add(listItem);
                                }
                                db.saveRecipeListItems(recipeListItems);
                                db.closeDatabase();
                                // The map was cleared above, so this rebuilds the rows from the
                                // database, which now holds the saved items.
                                loadCategories();
                            }else{
                                Tools.makeToast(getActivity(), getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
                            }
                            // Reached for both a true and a false status, ending the sync either
                            // way.
                            progress.setVisibility(View.GONE);
                            sync.setVisibility(View.VISIBLE);
                            isLoading = false;
                        } catch (JSONException e) {
                            Log.e("Response Error _ "+getActivity().getClass().getSimpleName(),"----"+e.getMessage());
                            // A malformed reply ends the sync too, and the list is rebuilt from
                            // what the database holds.
                            categoryList.clear();
                            // Rebuilds from whatever rows the database holds at this point.
                            loadCategories();
                            progress.setVisibility(View.GONE);
                            sync.setVisibility(View.VISIBLE);
                            isLoading = false;
                        }
                    }

                    @Override
                    public void onErrorAction(VolleyError error) {
                        // A failed request ends the sync too, so it can be tried again.
                        progress.setVisibility(View.GONE);
                        sync.setVisibility(View.VISIBLE);
                        isLoading = false;
                        // After restoring the views, the error is passed on to the base
                        // ResponseAction handling.
                        super.onErrorAction(error);
                    }
                });
                AppController.getInstance().addToRequestQueue(jsObjRequest, "FavoriteRecipeCategory");
            }else{
                // Offline: no request is made, and the views are left in their idle state.
                Tools.makeToast(getActivity(), getString(R.string.connection_error), Toast.LENGTH_SHORT, -1);
                progress.setVisibility(View.GONE);
                sync.setVisibility(View.VISIBLE);
                isLoading = false;
            }
        }
    }

    /**
     * Maps a row position to a category id through keySet, then to the Category in the map.
     */
    public class CategoryListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Map<Integer,Category> categoryItems;
        private List<Integer> keySet;

        public CategoryListAdapter(Map<Integer,Category> categoryItems) {
            this.categoryItems = categoryItems;
            // Reads the outer categoryList rather than the argument; they are the same map, since
            // the fragment passes categoryList in.
            keySet = new ArrayList<Integer>(categoryList.keySet());
        }

        @Override
        public int getCount() {
            return keySet.size();
        }

        @Override
        public Object getItem(int location) {
            // Returns the Integer category id, not the Category; getView uses it as the map key.
            return keySet.get(location);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (inflater == null)
                inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null)
                convertView = inflater.inflate(R.layout.my_favorite_recipe_list_item, null);

            // Odd positions get the gray background and even ones white; both branches set it
            // because a recycled convertView keeps its last background.
            if(position%2 == 1){
                convertView.findViewById(R.id.main_container).setBackgroundResource(R.drawable.bg_list_item_gray);
            }else{
                convertView.findViewById(R.id.main_container).setBackgroundResource(R.drawable.bg_list_item_white);
            }

            // Relies on keySet matching the map's keys, which holds as long as every change to
            // categoryList is followed by notifyDataSetChanged.
            final Category categoryItem = categoryItems.get(getItem(position));
            ((TextView)convertView.findViewById(R.id.item_count)).setText(String.format(getActivity().getString(R.string.item),categoryItem.recipeCount));
            ((TextView)convertView.findViewById(R.id.cat_name)).setText(categoryItem.name);

            // Re-bound on each call so a recycled view opens the category it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), MyFavoriteRecipesList.class);
                    intent.putExtra("cat_id",categoryItem.id);
                    intent.putExtra("user_id",userId);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
                }
            });

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // Takes a fresh snapshot of the keys before redrawing; without it, getCount and
            // getItem would keep the old rows.
            keySet = new ArrayList<Integer>(categoryList.keySet());
            super.notifyDataSetChanged();
        }
    }
}
