/*
 * Static helpers that connect like, follow and collection buttons to server calls and the local
 * recipe database. Most network methods build a string POST map, wrap a callback in a
 * CustomRequest and enqueue it on AppController's shared queue. The callback then reads the
 * reply's "status" boolean and its "value" object. Recipe like and unlike first reach the server
 * and then pass to addToFavorite or removeFavorite, which write the local "liked" column and swap
 * the views. When a recipe is missing locally, addToFavorite downloads and stores it, then calls
 * itself again. Callers pass paired like/dislike or follow/unfollow views, and each success shows
 * one and hides the other.
 */
package ir.jalvetia.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ir.jalvetia.R;
import ir.jalvetia.adapter.MyArrayAdapter;
import ir.jalvetia.database.DBHelper;
import ir.jalvetia.recipe.RecipeItem;
import ir.jalvetia.recipe.RecipeListItem;
import ir.jalvetia.util.ConnectionDetector;
import ir.jalvetia.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own, so every call gets the Activity, ids and views it acts on as
 * arguments.
 */
public class Functions {

    /**
     * Sends a like for a food. On a true status it hides like, shows and re-enables dislike, and
     * copies value.like_count into the counter. A false status only shows an error toast, and a
     * malformed reply is only logged, leaving the views unchanged.
     */
    public static void likeIngredient(final Activity activity, int foodId, final View like, final View dislike,
                                        final TextView like_count) {
        Map<String, String> post = new HashMap<>();
        // The POST map carries strings only, so the id is concatenated to text, e.g. 42 becomes
        // "42".
        post.put("food_id", foodId + "");
        // The tag, not the path, picks the action: unlikeIngredient posts to the same food/like
        // path with tag dislike.
        post.put("tag", "like");
        // When offline no request is built at all; the user only sees the connection error toast.
        if (new ConnectionDetector(activity).isConnectingToInternet()) {
            CustomRequest customRequest = new CustomRequest(activity, "food/like", post, new CustomRequest.ResponseAction() {
                @Override
                public void onResponseAction(JSONObject response) {
                    try {
                        if (response.getBoolean("status")) {
                            like.setVisibility(View.GONE);
                            dislike.setVisibility(View.VISIBLE);
                            dislike.setEnabled(true);
                            // The counter is optional here, so callers without a count view may
                            // pass null.
                            if (like_count != null)
                                like_count.setText(response.getJSONObject("value").getString("like_count"));
                        } else
                            Tools.makeToast(activity, activity.getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
                    } catch (JSONException e) {
                        Log.e("Response Error _ Like", "----" + e.getMessage());
                    }
                }
            });
            // The call returns right after enqueueing; the views change later, inside
            // onResponseAction, once the reply arrives.
            AppController.getInstance().addToRequestQueue(customRequest);
        } else
            Tools.makeToast(activity, activity.getString(R.string.connection_error), Toast.LENGTH_SHORT, -1);
    }

    /**
     * Mirror of likeIngredient with tag dislike. On success it shows and re-enables like and hides
     * dislike.
     */
    public static void unlikeIngredient(final Activity activity, int food_id, final View like, final View dislike,
                                        final TextView like_count) {
        Map<String, String> post = new HashMap<>();
        post.put("food_id", food_id + "");
        post.put("tag", "dislike");
        if (new ConnectionDetector(activity).isConnectingToInternet()) {
            CustomRequest customRequest = new CustomRequest(activity, "food/like", post, new CustomRequest.ResponseAction() {
                @Override
                public void onResponseAction(JSONObject response) {
                    try {
                        if (response.getBoolean("status")) {
                            dislike.setVisibility(View.GONE);
                            like.setVisibility(View.VISIBLE);
                            like.setEnabled(true);
                            if (like_count != null)
                                like_count.setText(response.getJSONObject("value").getString("like_count"));
                        } else
                            Tools.makeToast(activity, activity.getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
                    } catch (JSONException e) {
                        Log.e("Response Error _ unlikeRecipe", "----" + e.getMessage());
                    }
                }
            });
            AppController.getInstance().addToRequestQueue(customRequest);
        } else
            Tools.makeToast(activity, activity.getString(R.string.connection_error), Toast.LENGTH_SHORT, -1);
    }

    /**
     * Unlike the ingredient methods, the views are not toggled here. After a true status the count
     * is set and addToFavorite marks the recipe liked locally and swaps the views. like_count is
     * used without a null check, so callers pass a real view.
     */
    public static void likeRecipe(final Activity activity, final RecipeListItem recipe, final View like, final View dislike,
                                  final TextView like_count) {
        Map<String, String> post = new HashMap<>();
        post.put("recipes_id", recipe.getRecipeId() + "");
        post.put("tag", "like");
        if (new ConnectionDetector(activity).isConnectingToInternet()) {
            // Recipe likes use the recipes_id key and the send_recipes_like path rather than
            // food/like.
            CustomRequest customRequest = new CustomRequest(activity, "send_recipes_like", post, new CustomRequest.ResponseAction() {
                @Override
                public void onResponseAction(JSONObject response) {
                    try {
                        if (response.getBoolean("status")) {
                            like_count.setText(response.getJSONObject("value").getString("like_count"));
                            addToFavorite(activity, recipe, like, dislike);
                        } else
                            Tools.makeToast(activity, activity.getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
                    } catch (JSONException e) {
                        Log.e("Response Error _ Like", "----" + e.getMessage());
                    }
                }
            });
            AppController.getInstance().addToRequestQueue(customRequest);
        } else
            Tools.makeToast(activity, activity.getString(R.string.connection_error), Toast.LENGTH_SHORT, -1);
    }

    /**
     * Mirror of likeRecipe with tag dislike. After a true status the count is set and
     * removeFavorite clears the local liked flag and swaps the views back.
     */
    public static void unlikeRecipe(final Activity activity, final RecipeListItem recipe, final View like, final View dislike,
                                    final TextView like_count) {
        Map<String, String> post = new HashMap<>();
        post.put("recipes_id", recipe.getRecipeId() + "");
        post.put("tag", "dislike");
        if (new ConnectionDetector(activity).isConnectingToInternet()) {
            CustomRequest customRequest = new CustomRequest(activity, "send_recipes_like", post, new CustomRequest.ResponseAction() {
                @Override
                public void onResponseAction(JSONObject response) {
                    try {
                        if (response.getBoolean("status")) {
                            like_count.setText(response.getJSONObject("value").getString("like_count"));
                            removeFavorite(activity, recipe, like, dislike);
                        } else
                            Tools.makeToast(activity, activity.getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
                    } catch (JSONException e) {
                        Log.e("Response Error _ unlikeRecipe", "----" + e.getMessage());
                    }
                }
            });
            AppController.getInstance().addToRequestQueue(customRequest);
        } else
            Tools.makeToast(activity, activity.getString(R.string.connection_error), Toast.LENGTH_SHORT, -1);
    }

    /**
     * Marks a recipe as liked in the local database and shows the dislike view. A recipe not yet
     * stored is first fetched from the server, saved, and handled by a second pass through this
     * method.
     */
    public static void addToFavorite(final Activity activity, final RecipeListItem recipe, final View like, final View dislike) {
        final DBHelper db = new DBHelper(activity);
        ContentValues cv = new ContentValues();

        // The "liked" value is written to both the recipe table and the list-item table. Only the
        // count returned by updateRecipe decides which view is shown.
        if (db.recipeExists(recipe.getRecipeId())) {
            cv.put("liked", 1);
            long status = db.updateRecipe(cv, recipe.getRecipeId());
            db.updateRecipeListItem(cv, recipe.getRecipeId());
            // A positive count means the row changed: the item and views switch to liked.
            // Otherwise like stays visible and is re-enabled so the user can tap again.
            if (status > 0) {
                recipe.setLiked(1);
                like.setVisibility(View.GONE);
                dislike.setVisibility(View.VISIBLE);
                dislike.setEnabled(true);
            } else {
                like.setVisibility(View.VISIBLE);
                dislike.setVisibility(View.GONE);
                like.setEnabled(true);
            }
        } else {
            // Recipe is not stored locally yet: fetch it, save it as liked, then retry
            Map<String, String> post = new HashMap<>();
            post.put("recipes_id", recipe.getRecipeId() + "");
            // Uses the same show_recipes request as saveRecipeFullInfo, with no connectivity check
            // before it.
            CustomRequest customRequest = new CustomRequest(activity, "show_recipes", post, new CustomRequest.ResponseAction() {
                @Override
                public void onResponseAction(JSONObject response) {
                    try {
                        if (response.getBoolean("status")) {
                            RecipeItem recipeItem = new RecipeItem(response.getJSONObject("value"));
                            // Saving with liked already 1 keeps the stored row consistent. The
                            // recursive call then finds the row via recipeExists and takes the
                            // update branch, which sets the item's flag and swaps the views.
                            recipeItem.setLiked(1);
                            if (db.saveRecipe(recipeItem) > 0)
                                addToFavorite(activity, recipe, like, dislike);
                            else {
                                Tools.makeToast(activity, activity.getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
                                // Re-enables like after a failed save so the action can be
                                // retried.
                                like.setEnabled(true);
                            }
                        } else
                            Tools.makeToast(activity, activity.getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
                    } catch (JSONException e) {
                        Log.e("Response Error _ addToFavorite", "----" + e.getMessage());
                    }
                }
            });
            AppController.getInstance().addToRequestQueue(customRequest);
        }
    }

    /**
     * Works only on the local database: liked becomes 0 in both tables. A positive update count
     * shows like and hides dislike; otherwise the liked state is kept on screen. Any exception
     * shows an error toast and is logged.
     */
    public static void removeFavorite(Activity activity, RecipeListItem recipe, View like, View dislike) {
        try {
            DBHelper db = new DBHelper(activity);
            ContentValues cv = new ContentValues();
            cv.put("liked", 0);
            long status = db.updateRecipe(cv, recipe.getRecipeId());
            db.updateRecipeListItem(cv, recipe.getRecipeId());
            if (status > 0) {
                recipe.setLiked(0);
                dislike.setVisibility(View.GONE);
                like.setVisibility(View.VISIBLE);
                like.setEnabled(true);
            } else {
                dislike.setVisibility(View.VISIBLE);
                like.setVisibility(View.GONE);
                dislike.setEnabled(true);
            }
        } catch (Exception ex) {
            Tools.makeToast(activity, activity.getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
            Log.i("Remove Favorite", "----" + ex.getMessage());
        }
    }

    /**
     * Disables follow while the request is pending. The callback re-enables it before parsing, so
     * the button works again after a false status or a parse error too. On success follow is
     * hidden and unFollow shown.
     */
    public static void followUser(Activity activity, int user_id, final View follow, final View unFollow) {
        Map<String, String> post = new HashMap<>();
        post.put("user_id", user_id + "");
        if (new ConnectionDetector(activity).isConnectingToInternet()) {
            follow.setEnabled(false);
            CustomRequest customRequest = new CustomRequest(activity, "user/profile/follow", post, new CustomRequest.ResponseAction() {
                @Override
                public void onResponseAction(JSONObject response) {
                    follow.setEnabled(true);
                    try {
                        if (response.getBoolean("status")) {
                            follow.setVisibility(View.GONE);
                            unFollow.setVisibility(View.VISIBLE);
                        } else
                            Tools.makeToast(activity, activity.getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
                    } catch (JSONException e) {
                        Log.e("Response Error _ follow", "----" + e.getMessage());
                    }
                }
            });
            AppController.getInstance().addToRequestQueue(customRequest);
        } else
            Tools.makeToast(activity, activity.getString(R.string.connection_error), Toast.LENGTH_SHORT, -1);
    }

    /**
     * Mirror of followUser on the user/profile/unfollow path. unFollow is disabled while pending,
     * and success shows follow again.
     */
    public static void unFollowUser(Activity activity, int user_id, final View follow, final View unFollow) {
        Map<String, String> post = new HashMap<>();
        post.put("user_id", user_id + "");
        if (new ConnectionDetector(activity).isConnectingToInternet()) {
            unFollow.setEnabled(false);
            CustomRequest customRequest = new CustomRequest(activity, "user/profile/unfollow", post, new CustomRequest.ResponseAction() {
                @Override
                public void onResponseAction(JSONObject response) {
                    unFollow.setEnabled(true);
                    try {
                        if (response.getBoolean("status")) {
                            follow.setVisibility(View.VISIBLE);
                            unFollow.setVisibility(View.GONE);
                        } else
                            Tools.makeToast(activity, activity.getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
                    } catch (JSONException e) {
                        Log.e("Response Error _ unFollow", "----" + e.getMessage());
                    }
                }
            });
            AppController.getInstance().addToRequestQueue(customRequest);
        } else
            Tools.makeToast(activity, activity.getString(R.string.connection_error), Toast.LENGTH_SHORT, -1);
    }

    /**
     * Downloads a recipe's full details and stores them with saveRecipe, then shows a saved or
     * download-error toast. No connectivity check is made, and the liked flag is left as
     * RecipeItem parsed it from the reply.
     */
    public static void saveRecipeFullInfo(final Activity activity, int recipeId) {
        Map<String, String> post = new HashMap<>();
        post.put("recipes_id", recipeId + "");

        CustomRequest customRequest = new CustomRequest(activity, "show_recipes", post, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {
                try {
                    if (response.getBoolean("status")) {
                        RecipeItem recipe = new RecipeItem(response.getJSONObject("value"));
                        DBHelper db = new DBHelper(activity);
                        if (db.saveRecipe(recipe) > 0)
                            Tools.makeToast(activity, activity.getString(R.string.recipe_info_saved), Toast.LENGTH_SHORT, 1);
                        else
                            Tools.makeToast(activity, activity.getString(R.string.error_in_recipe_download), Toast.LENGTH_SHORT, -1);
                    } else
                        Tools.makeToast(activity, activity.getString(R.string.error_in_recipe_download), Toast.LENGTH_SHORT, -1);
                } catch (JSONException e) {
                    Log.e("Response Error _ Save Recipe", "----" + e.getMessage());
                }
            }
        });
        AppController.getInstance().addToRequestQueue(customRequest);
    }

    /**
     * Opens a dialog listing the saved collections. Tapping a row files the recipe into that
     * collection, and the add button creates a new collection inside the same dialog. Any
     * exception while building the dialog is only logged, and the dialog is not shown.
     */
    public static void addToCollection(final Activity activity, final int recipeId) {
        try {
            final DBHelper db = new DBHelper(activity);
            // collection_items and collection_list are parallel: entry i of the shown list is the
            // coll_name of map i. A tap's position indexes collection_items, so both lists must
            // grow together.
            final List<Map<String, String>> collection_items = db.getCollections();
            List<String> collection_list = new ArrayList<>();
            for (Map<String, String> item : collection_items)
                collection_list.add(item.get("coll_name"));

            final Dialog d = new Dialog(activity);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background lets the layout's own background and shape show
            // without the default dialog frame.
            d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            d.setContentView(R.layout.dialog_add_to_collection);
            ListView listView = (ListView) d.findViewById(android.R.id.list);
            final MyArrayAdapter adapter = new MyArrayAdapter(activity, R.layout.spinner_item, collection_list);
            listView.setAdapter(adapter);
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) listView.getLayoutParams();
            // Caps the list height at 300 px. MATCH_PARENT (-1) and WRAP_CONTENT (-2) are
            // negative, so those layouts are left untouched.
            if (param.height > 300)
                param.height = 300;
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // saveRecipeFullInfo only enqueues a request. The collection row below is
                    // written right away, and the recipe download completes afterwards.
                    if (!db.recipeExists(recipeId))
                        saveRecipeFullInfo(activity, recipeId);
                    int result = db.addRecipeToCollection(recipeId,
                            Integer.parseInt(collection_items.get(position).get("id")));
                    // A result of 1 means added and closes the dialog. A result of 0 means already
                    // in that collection, and the dialog stays open. Any other value shows the
                    // generic error.
                    if (result == 1) {
                        Tools.makeToast(activity, activity.getString(R.string.added_to_collection), Toast.LENGTH_SHORT, 1);
                        d.dismiss();
                    } else if (result == 0)
                        Tools.makeToast(activity, activity.getString(R.string.already_added_to_collection), Toast.LENGTH_SHORT, 0);
                    else
                        Tools.makeToast(activity, activity.getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
                }
            });
            View addColl = d.findViewById(R.id.add_new_collection);
            addColl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText et = (EditText) d.findViewById(R.id.new_collection);
                    String collName = et.getText().toString();
                    // Only a fully empty field is rejected; the text is not trimmed.
                    if (collName.equals(""))
                        Tools.makeToast(activity, activity.getString(R.string.enter_collection_name), Toast.LENGTH_SHORT, 0);
                    else {
                        long coll_id = db.saveCollection(collName, "");
                        Map<String, String> item = new HashMap<>();
                        item.put("id", coll_id + "");
                        item.put("coll_name", collName);
                        // The new entry is appended to both lists in the same order, keeping
                        // positions aligned for the click handler. notifyDataSetChanged then
                        // redraws the list, and the field is cleared for the next name.
                        collection_items.add(item);
                        collection_list.add(collName);
                        adapter.notifyDataSetChanged();
                        et.setText("");
                    }
                }
            });

            d.show();
        } catch (Exception ex) {
            Log.e("AddCollection", "----" + ex.getMessage());
        }
    }
}
