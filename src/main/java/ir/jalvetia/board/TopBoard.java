/*
 * Hosts an activity whose content frame shows one of three fragments: a vitrin feed of sections
 * loaded one after another, a grid of recipe categories and a list of ingredient categories. Each
 * fragment swaps in another through the support fragment manager and first cancels the pending
 * requests under its own tag. Both category fragments fetch their list from the server when
 * online. They show only the top-level entries and store the full list in the local database,
 * which they read back when offline. The vitrin chains its requests through a shared index, so
 * each section's response triggers the next section's request, and it also runs one app version
 * check.
 */
package ir.jalvetia.board;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import ir.jalvetia.R;
import ir.jalvetia.SideBarActivity;
import ir.jalvetia.adapter.CategoryListAdapter;
import ir.jalvetia.adapter.IngredientCategoryListAdapter;
import ir.jalvetia.database.DBHelper;
import ir.jalvetia.ingredient.IngredientCategoryItem;
import ir.jalvetia.network.AppController;
import ir.jalvetia.network.CustomRequest;
import ir.jalvetia.profile.UserProfile;
import ir.jalvetia.recipe.Recipe;
import ir.jalvetia.search_recipes.SuggestRecipe;
import ir.jalvetia.util.CustomImageLoader;
import ir.jalvetia.util.GabrielleViewFlipper;
import ir.jalvetia.util.RoundedImageView;
import ir.jalvetia.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopBoard extends SideBarActivity {

    /**
     * Volley request tags, one per fragment. Every request a fragment queues carries its tag, so
     * cancelPendingRequests with that tag drops that fragment's pending requests, both when it
     * hands the frame to another fragment and when the activity is destroyed.
     */
    public static final String vitrinTag = "vitrin", recipeCategoriesTag = "Recipes", ingredientCategoriesTag = "Ingredients";

    /**
     * Assigns the inherited Page field at construction, before any lifecycle callback of the
     * activity runs.
     */
    public TopBoard() {
        Page = new VitrinFragment();
    }

    @Override
    public void onBackPressed() {
        // Hides any loading dialog left by a category request before a prompt appears.
        // super.onBackPressed is not called here, so back goes to the rate prompt while the "rate"
        // preference is empty, and to the exit prompt otherwise.
        Tools.hideLoadingDialog();
        if (sp.getFromPreferences("rate").equals(""))
            Tools.alertRate(this, true);
        else
            Tools.alertExit(this);
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending requests of all three fragments so their response callbacks do not
        // reach the views of a destroyed activity.
        AppController.getInstance().cancelPendingRequests(vitrinTag);
        AppController.getInstance().cancelPendingRequests(recipeCategoriesTag);
        AppController.getInstance().cancelPendingRequests(ingredientCategoriesTag);
        super.onDestroy();
    }

    /**
     * Shows top-level recipe categories in a grid. Online it reloads them from the server and
     * rewrites the local copy; offline it reads that copy back.
     */
    public static class RecipeCategoryFragment extends Fragment {
        View rootView;
        /**
         * Every category from the last successful response, top-level and child alike. This is
         * what SaveCategories writes to the database, while the grid only gets the top-level ones.
         */
        ArrayList<CategoryItem> categoryList;
        GridView gridView;
        DBHelper db;

        SideBarActivity parent;
        /**
         * Grid column width in pixels, derived from the stored screen width in onActivityCreated
         * and also handed to the adapter.
         */
        int columnWidth;

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.category_list, container, false);
            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            parent = (SideBarActivity) getActivity();

            // Each fragment sets this listener on the activity's shared refresh button in
            // onActivityCreated and replaces the previous one, so the button acts on the fragment
            // that set it last.
            parent.actionBarView.findViewById(R.id.refresh)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestForCategories();
                        }
                    });
            rootView.findViewById(R.id.vitrin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the switch to the vitrin is refused offline, since the vitrin hands the
                    // frame back to a recipe category fragment when there is no connection.
                    if (parent.cd.isConnectingToInternet()) {
                        // Cancels this fragment's category request before the replace, so its
                        // callback does not run on a fragment that is gone.
                        AppController.getInstance().cancelPendingRequests(recipeCategoriesTag);
                        parent.getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.content_frame, new VitrinFragment())
                                .commit();
                    } else
                        Tools.makeToast(parent, getString(R.string.connection_error), Toast.LENGTH_SHORT, -1);
                }
            });
            // No connection check here, because the ingredient fragment falls back to its database
            // copy when offline.
            rootView.findViewById(R.id.ingredient_category).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppController.getInstance().cancelPendingRequests(recipeCategoriesTag);
                    parent.getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.content_frame, new IngredientCategoryFragment())
                            .commit();
                }
            });

            gridView = rootView.findViewById(R.id.grid_view);
            // ScreenWidth is stored in preferences as text. With "720" the column width is 720 / 2
            // - 15 = 345 px; when the preference is empty the fixed 150 px stays.
            String screenWidth = parent.sp.getFromPreferences("ScreenWidth");
            columnWidth = 150;
            if (!screenWidth.equals(""))
                columnWidth = Integer.parseInt(screenWidth) / 2 - 15;
            gridView.setColumnWidth(columnWidth);
            // db and categoryList are created before the first request, because both the response
            // handler and the offline branch use them.
            db = new DBHelper(parent);
            categoryList = new ArrayList<>();
            requestForCategories();
        }

        private void requestForCategories() {
            // Online path: the loading dialog is shown here and hidden by the response handler
            // before any parsing.
            if (parent.cd.isConnectingToInternet()) {
                Tools.showLoadingDialog(parent);
                CustomRequest jsonObjReq = new CustomRequest(parent, "get_recipes_cat_info", new HashMap<>(), new CustomRequest.ResponseAction() {
                    @Override
                    public void onResponseAction(JSONObject response) {
                        try {
                            // Hiding comes first so the dialog goes away on every response,
                            // including a failed status or a JSON error caught below.
                            Tools.hideLoadingDialog();
                            if (response.getBoolean("status")) {
                                JSONArray jsonArray = response.getJSONArray("value");
                                // An empty but successful list shows the not-found view and leaves
                                // both the grid and the stored categories untouched.
                                if (jsonArray.length() == 0) {
                                    rootView.findViewById(R.id.not_found).setVisibility(View.VISIBLE);
                                } else {
                                    rootView.findViewById(R.id.not_found).setVisibility(View.GONE);
                                    // categoryList is reused across refreshes, so it is cleared
                                    // before refilling. The grid gets a fresh list that holds only
                                    // top-level items.
                                    categoryList.clear();
                                    ArrayList<CategoryItem> categories = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        CategoryItem item = new CategoryItem();
                                        item.setName(obj.getString("name"));
                                        item.setImage(obj.getString("pic"));
                                        item.setChildCount(obj.getInt("count"));
                                        item.setId(obj.getInt("id"));
                                        item.setParentId(obj.getInt("parent"));
                                        categoryList.add(item);
                                        // A parent of -1 marks a top-level category. Children go
                                        // only into categoryList and the database, not the grid.
                                        // Example: entries with parents -1, -1 and 4 give a grid
                                        // of two and a stored list of three.
                                        if (item.getParentId() == -1)
                                            categories.add(item);
                                    }
                                    // Starts a new save for each successful non-empty response.
                                    // The task reads categoryList when it finishes, so it stores
                                    // what the list holds at that moment.
                                    new SaveCategories().execute();

                                    CategoryListAdapter adapter = new CategoryListAdapter(parent, categories, columnWidth);
                                    gridView.setAdapter(adapter);
                                }

                            } else {
                                // A failed status hides not-found and shows a generic error toast;
                                // the current grid is left as it is.
                                rootView.findViewById(R.id.not_found).setVisibility(View.GONE);
                                Tools.makeToast(parent, getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
                            }
                        } catch (JSONException e) {
                            // A malformed response is only logged. The dialog was hidden first, so
                            // the screen keeps its previous content.
                            Log.e("Response Error _ " + parent.getClass().getSimpleName(), "----" + e.getMessage());
                        }
                    }
                });
                // Queued under recipeCategoriesTag so the navigation handlers and the activity's
                // onDestroy can cancel it.
                AppController.getInstance().addToRequestQueue(jsonObjReq, recipeCategoriesTag);
            } else {
                // Offline path: reads stored categories for parent -1, the same value the online
                // path uses to pick top-level items. With nothing stored, the grid keeps whatever
                // adapter it had.
                ArrayList<CategoryItem> categories = db.getCategories(-1);
                if (categories.size() > 0) {
                    CategoryListAdapter adapter = new CategoryListAdapter(parent, categories, columnWidth);
                    gridView.setAdapter(adapter);
                }
            }
        }

        /**
         * Replaces the stored recipe categories with categoryList. Old rows are deleted on the
         * background thread, while saving and closing happen in onPostExecute on the main thread.
         * The database therefore stays open between the two steps.
         */
        private class SaveCategories extends AsyncTask<Void, Void, Void> {
            @Override
            protected Void doInBackground(Void... params) {
                db.openDataBase();
                db.deleteCategories();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                db.saveCategories(categoryList);
                db.closeDatabase();
            }
        }
    }

    /**
     * Ingredient counterpart of RecipeCategoryFragment, with the same request, save and offline
     * flow. It uses a list view, the food category endpoint and the food category methods of
     * DBHelper.
     */
    public static class IngredientCategoryFragment extends Fragment {
        View rootView;
        ArrayList<IngredientCategoryItem> categoryList;
        ListView listView;
        DBHelper db;

        SideBarActivity parent;
        int columnWidth;

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.ingredient_category_list, container, false);
            // android.R.id.list is the platform list id, so the inflated layout must hold a
            // ListView with that id.
            listView = rootView.findViewById(android.R.id.list);
            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            parent = (SideBarActivity) getActivity();

            parent.actionBarView.findViewById(R.id.refresh)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestForCategories();
                        }
                    });
            // As in the recipe fragment, this fragment's tagged request is cancelled before the
            // swap, and the vitrin switch is refused offline with a toast.
            rootView.findViewById(R.id.vitrin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (parent.cd.isConnectingToInternet()) {
                        AppController.getInstance().cancelPendingRequests(ingredientCategoriesTag);
                        parent.getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.content_frame, new VitrinFragment())
                                .commit();
                    } else
                        Tools.makeToast(parent, getString(R.string.connection_error), Toast.LENGTH_SHORT, -1);
                }
            });
            rootView.findViewById(R.id.recipe_category).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppController.getInstance().cancelPendingRequests(ingredientCategoriesTag);
                    parent.getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.content_frame, new RecipeCategoryFragment())
                            .commit();
                }
            });
            db = new DBHelper(parent);
            categoryList = new ArrayList<>();
            requestForCategories();
        }

        /**
         * Same flow as the recipe version: a loading dialog while online, and a response split
         * into the full list for storage and the top-level list for display. Offline it reads the
         * store for parent -1.
         */
        private void requestForCategories() {
            if (parent.cd.isConnectingToInternet()) {
                Tools.showLoadingDialog(parent);
                CustomRequest jsonObjReq = new CustomRequest(parent, "food/categories/show", new HashMap<>(), new CustomRequest.ResponseAction() {
                    @Override
                    public void onResponseAction(JSONObject response) {
                        try {
                            Tools.hideLoadingDialog();
                            if (response.getBoolean("status")) {
                                JSONArray jsonArray = response.getJSONArray("value");
                                if (jsonArray.length() == 0) {
                                    rootView.findViewById(R.id.not_found).setVisibility(View.VISIBLE);
                                } else {
                                    rootView.findViewById(R.id.not_found).setVisibility(View.GONE);
                                    categoryList.clear();
                                    ArrayList<IngredientCategoryItem> categories = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        IngredientCategoryItem item = new IngredientCategoryItem();
                                        item.setName(obj.getString("name"));
                                        item.setImage(obj.getString("pic"));
                                        item.setId(obj.getInt("id"));
                                        // No child count is read here. id and parent must be ints:
                                        // a missing key throws JSONException, which stops the
                                        // loop, skips the adapter and the save, and is logged
                                        // below.
                                        item.setParentId(obj.getInt("parent"));
                                        categoryList.add(item);
                                        if (item.getParentId() == -1)
                                            categories.add(item);
                                    }
                                    new SaveCategories().execute();

                                    IngredientCategoryListAdapter adapter = new IngredientCategoryListAdapter(parent, categories, columnWidth);
                                    listView.setAdapter(adapter);
                                }

                            } else {
                                rootView.findViewById(R.id.not_found).setVisibility(View.GONE);
                                Tools.makeToast(parent, getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
                            }
                        } catch (JSONException e) {
                            Log.e("Response Error _ " + parent.getClass().getSimpleName(), "----" + e.getMessage());
                        }
                    }
                });
                AppController.getInstance().addToRequestQueue(jsonObjReq, ingredientCategoriesTag);
            } else {
                // Offline fallback from the stored food categories; an empty store leaves the list
                // as it was.
                ArrayList<IngredientCategoryItem> categories = db.getFoodCategories(-1);
                if (categories.size() > 0) {
                    IngredientCategoryListAdapter adapter = new IngredientCategoryListAdapter(parent, categories, columnWidth);
                    listView.setAdapter(adapter);
                }
            }
        }

        /**
         * Same delete-then-save split as the recipe task, applied to the food category storage.
         */
        private class SaveCategories extends AsyncTask<Void, Void, Void> {
            @Override
            protected Void doInBackground(Void... params) {
                db.openDataBase();
                db.deleteFoodCategories();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                db.saveFoodCategories(categoryList);
                db.closeDatabase();
            }
        }
    }

    /**
     * The vitrin feed. Sections are inflated into mainContainer in a fixed order, each fetching
     * its content with a request tagged vitrinTag. The shared itemIndex decides which section
     * getNextVitrinItem loads next.
     */
    public static class VitrinFragment extends Fragment {
        View rootView, progress, getLastVersion;
        LayoutInflater inflater;

        LinearLayout mainContainer;
        Animation animation;

        CustomImageLoader customImageLoader;
        ImageLoader imageLoader;

        SideBarActivity parent;

        /**
         * Position in the section chain. refresh resets it to 0, and each case of
         * getNextVitrinItem advances it by one.
         */
        int itemIndex = 0;
        DisplayMetrics metrics;

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.vitrin, container, false);
            progress = rootView.findViewById(R.id.progressBar);
            getLastVersion = rootView.findViewById(R.id.get_last_version);
            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            parent = (SideBarActivity) getActivity();

            // Offline, the vitrin hands the frame to the recipe categories, which can show stored
            // data. Setup below still runs on this fragment, so refresh and checkForUpdate take
            // their offline branches and show the connection toast.
            if (!parent.cd.isConnectingToInternet()) {
                AppController.getInstance().cancelPendingRequests(vitrinTag);
                parent.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, new RecipeCategoryFragment())
                        .commit();
            }

            animation = AnimationUtils.loadAnimation(parent, R.anim.zoom_and_fade_in);
            inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mainContainer = rootView.findViewById(R.id.main_container);

            imageLoader = AppController.getInstance().getImageLoader(parent);
            customImageLoader = new CustomImageLoader(parent);

            metrics = new DisplayMetrics();
            // Display metrics are kept for the ad images, whose height loadAdvertisements derives
            // from them.
            parent.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            parent.actionBarView.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refresh();
                }
            });
            rootView.findViewById(R.id.recipe_category).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppController.getInstance().cancelPendingRequests(vitrinTag);
                    parent.getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.content_frame, new RecipeCategoryFragment())
                            .commit();
                }
            });
            rootView.findViewById(R.id.ingredient_category).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppController.getInstance().cancelPendingRequests(vitrinTag);
                    parent.getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.content_frame, new IngredientCategoryFragment())
                            .commit();
                }
            });
            // checkForUpdate makes this button visible when the server reports state 0; the click
            // hands off to Tools.getLastVersion.
            getLastVersion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tools.getLastVersion(parent);
                }
            });

            // Order matters. refresh cancels every pending vitrinTag request, and the update check
            // is queued under the same tag, so calling checkForUpdate first would cancel it at
            // once. A later refresh tap still cancels an update check that is pending.
            refresh();
            checkForUpdate();
        }

        // Loads the vitrin sections in turn; each section's response asks for the next one.
        private void getNextVitrinItem() {
            progress.setVisibility(View.VISIBLE);
            // Section order: 0 special offer, 1 cooking suggestion link plus newest recipes, 2
            // competitions, 3 favorite recipes, 4 cooking tips, 5 random recipes, 6 health tips, 7
            // ads. The index is advanced after the section queues its request, and that request's
            // callback calls back here for the next one.
            switch (itemIndex) {
                case 0:
                    getSpecialOffer();
                    itemIndex++;
                    break;
                case 1:
                    // The suggestion link needs no request, so it is added and animated at once,
                    // in the same step as the newest recipes.
                    View cookingSuggestion = inflater.inflate(R.layout.vitrin_what_to_cook, null);
                    cookingSuggestion.findViewById(R.id.cooking_suggestion).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(parent, SuggestRecipe.class));
                            parent.overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
                            // Closes the side drawer on the left edge after starting
                            // SuggestRecipe.
                            parent.mainLayout.closeDrawer(Gravity.LEFT);
                        }
                    });
                    mainContainer.addView(cookingSuggestion);
                    cookingSuggestion.startAnimation(animation);

                    loadRecipes("recipes/top/new");
                    itemIndex++;
                    break;
                case 2:
                    loadCompetitions();
                    itemIndex++;
                    break;
                case 3:
                    loadRecipes("recipes/top/favorite");
                    itemIndex++;
                    break;
                case 4:
                    loadTips(0);
                    itemIndex++;
                    break;
                case 5:
                    loadRecipes("recipes/top/random");
                    itemIndex++;
                    break;
                case 6:
                    loadTips(1);
                    itemIndex++;
                    break;
                case 7:
                    // The ad callback hides the progress bar instead of calling back here, so the
                    // chain stops with the index at 8.
                    loadAdvertisements();
                    itemIndex++;
                    break;
                default:
                    // Hides the shared progress bar once the index has passed the last section.
                    progress.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * Last connection-error toast from refresh. It is kept so that repeated refresh taps while
         * offline cancel the old toast instead of stacking new ones.
         */
        Toast mErrorToast;

        private void refresh() {
            // Cancels before anything else, so responses of an earlier chain cannot call
            // getNextVitrinItem and add views to the new one.
            AppController.getInstance().cancelPendingRequests(vitrinTag);
            if (parent.cd.isConnectingToInternet()) {
                // Clears all section views and restarts the chain from section 0.
                mainContainer.removeAllViews();
                itemIndex = 0;
                getNextVitrinItem();
            } else {
                if (mErrorToast != null)
                    mErrorToast.cancel();
                mErrorToast = Tools.makeToast(parent, getString(R.string.connection_error), Toast.LENGTH_SHORT, -1);
            }
        }

        private void getSpecialOffer() {
            // Added before the request and kept hidden until filled, so a failed request leaves an
            // invisible, empty slot.
            final View specialOffer = inflater.inflate(R.layout.vitrin_special_recipe_offer, null);
            mainContainer.addView(specialOffer);
            specialOffer.setVisibility(View.GONE);

            CustomRequest jsonObjReq = new CustomRequest(parent, "recipes/top/suggest", new HashMap<>(), new CustomRequest.ResponseAction() {
                @Override
                public void onResponseAction(JSONObject response) {
                    try {
                        if (response.getBoolean("status")) {
                            // Only the first element of value is shown. An empty array makes
                            // getJSONObject(0) throw JSONException, which is logged; the
                            // placeholder stays hidden and the chain still goes on.
                            final JSONObject obj = response.getJSONArray("value").getJSONObject(0);

                            ((TextView) specialOffer.findViewById(R.id.recipe_name)).setText(obj.getString("name"));
                            // The created_by string resource is a prefix joined directly to the
                            // owner's full name.
                            String owner = getString(R.string.created_by) + obj.getString("full_name");
                            ((TextView) specialOffer.findViewById(R.id.recipe_owner_name)).setText(owner);
                            ((TextView) specialOffer.findViewById(R.id.like_count)).setText(obj.getString("like_count"));
                            ((TextView) specialOffer.findViewById(R.id.comment_count)).setText(obj.getString("comments"));

                            NetworkImageView recipeImage = specialOffer.findViewById(R.id.recipe_image);
                            // The picture loads through the ImageLoader that AppController
                            // provides.
                            recipeImage.setImageUrl(obj.getString("pic"), imageLoader);

                            // The ids are copied into finals so the click listener opens Recipe
                            // with this offer's recipe_id and user_id.
                            final int recipeId = obj.getInt("id");
                            final int userId = obj.getInt("user_id");
                            specialOffer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(parent, Recipe.class);
                                    intent.putExtra("recipe_id", recipeId);
                                    intent.putExtra("user_id", userId);
                                    startActivity(intent);
                                }
                            });
                            specialOffer.startAnimation(animation);
                            specialOffer.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        Log.e("Response Error _ " + parent.getClass().getSimpleName(), "----" + e.getMessage());
                    }
                    // Called outside the try block, so the next section loads after success, a
                    // failed status or a parse error alike.
                    getNextVitrinItem();
                }
            });
            AppController.getInstance().addToRequestQueue(jsonObjReq, vitrinTag);
        }

        private void loadRecipes(final String url) {
            // Each call adds one horizontal recipe strip. The new, favorite and random strips
            // differ only by url.
            final View collection = inflater.inflate(R.layout.vitrin_recipe_suggestion, null);
            mainContainer.addView(collection);
            final View progressBar = collection.findViewById(R.id.progress);
            progressBar.setVisibility(View.VISIBLE);

            Map<String, String> params = new HashMap<>();
            // Asks for the first five recipes. show_more opens the full list by passing the same
            // url on.
            params.put("start", "0");
            params.put("count", "5");

            CustomRequest jsonObjReq = new CustomRequest(parent, url, params, new CustomRequest.ResponseAction() {
                @Override
                public void onResponseAction(JSONObject response) {
                    try {
                        if (response.getBoolean("status")) {
                            JSONObject value = response.getJSONObject("value");
                            JSONObject collInfo = value.getJSONObject("collection");
                            final JSONArray recipeList = value.getJSONArray("recipes");
                            // With no recipes the strip is removed from mainContainer. The code
                            // below still runs on the detached view, the loop adds nothing, and
                            // the chain goes on.
                            if (recipeList.length() == 0)
                                mainContainer.removeView(collection);

                            ((TextView) collection.findViewById(R.id.title)).setText(collInfo.getString("name"));
                            LinearLayout recipesContainer = collection.findViewById(R.id.recipes_container);

                            final HorizontalScrollView horizontalScrollView = collection.findViewById(R.id.horizontal_scroll_view);

                            // The right arrow moves the strip forward 250 px and the left arrow
                            // moves it back.
                            setScrollBtn(horizontalScrollView, collection.findViewById(R.id.right_scroll), true);
                            setScrollBtn(horizontalScrollView, collection.findViewById(R.id.left_scroll), false);
                            collection.findViewById(R.id.show_more).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(parent, RecipeSuggestionList.class);
                                    intent.putExtra("url", url);
                                    startActivity(intent);
                                    parent.overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
                                }
                            });

                            for (int i = 0; i < recipeList.length(); i++) {
                                JSONObject obj = recipeList.getJSONObject(i);

                                View recipeItem = inflater.inflate(R.layout.vitrin_recipe_item, null);

                                TextView likeCount = recipeItem.findViewById(R.id.like_count);

                                RoundedImageView userImage = recipeItem.findViewById(R.id.profile_image);
                                // Avatars go through CustomImageLoader with profile_avatar as the
                                // placeholder, while recipe pictures go through NetworkImageView.
                                customImageLoader.DisplayImage(obj.getString("avatar"), R.drawable.profile_avatar, userImage);
                                NetworkImageView recipeImage = recipeItem.findViewById(R.id.recipe_image);
                                recipeImage.setImageUrl(obj.getString("pic"), imageLoader);

                                // The int is turned into text by concatenation, because setText
                                // with a bare int would take it as a string resource id.
                                likeCount.setText("" + obj.getInt("like_count"));
                                String fullName = Tools.limitString(obj.getString("full_name"), 14);
                                ((TextView) recipeItem.findViewById(R.id.recipe_owner_name)).setText(fullName);
                                ((TextView) recipeItem.findViewById(R.id.recipe_food_name)).setText(obj.getString("name"));

                                final int recipeId = obj.getInt("id");
                                final int userId = obj.getInt("user_id");
                                // The recipe picture opens Recipe and the avatar opens
                                // UserProfile, both with the ids captured for this entry.
                                recipeItem.findViewById(R.id.recipe_food_image).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(parent, Recipe.class);
                                        intent.putExtra("recipe_id", recipeId);
                                        intent.putExtra("user_id", userId);
                                        startActivity(intent);
                                    }
                                });

                                userImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(parent, UserProfile.class);
                                        intent.putExtra("user_id", userId);
                                        startActivity(intent);
                                        parent.overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
                                    }
                                });
                                recipesContainer.addView(recipeItem);
                                recipeItem.startAnimation(animation);
                            }
                            // The strip's own spinner is hidden only after a successful status;
                            // the shared progress bar is handled by the chain.
                            progressBar.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        Log.e("Response Error _ " + parent.getClass().getSimpleName(), "----" + e.getMessage());
                    }
                    getNextVitrinItem();
                }
            });
            AppController.getInstance().addToRequestQueue(jsonObjReq, vitrinTag);
        }

        /**
         * Binds an arrow that scrolls by a fixed 250 px. smoothScrollTo clamps to the scroll
         * range, so from scrollX 100 the left arrow aims at -150 and stops at 0. From 400 the
         * right arrow moves to 650 if the content is wide enough.
         */
        private void setScrollBtn(final HorizontalScrollView scrollView, View view, boolean toRight) {
            if (toRight) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int scroll = scrollView.getScrollX() + 250;
                        scrollView.smoothScrollTo(scroll, 0);
                    }
                });
            } else {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int scroll = scrollView.getScrollX() - 250;
                        scrollView.smoothScrollTo(scroll, 0);
                    }
                });
            }

        }

        private void loadCompetitions() {
            // The section is added with its inner main_container hidden. It becomes visible only
            // when at least one competition is parsed.
            final View competitionContainer = inflater.inflate(R.layout.vitrin_competition, null);
            mainContainer.addView(competitionContainer);
            competitionContainer.findViewById(R.id.main_container).setVisibility(View.GONE);

            final TextView days = competitionContainer.findViewById(R.id.days);
            final TextView hours = competitionContainer.findViewById(R.id.hours);
            final TextView minutes = competitionContainer.findViewById(R.id.minutes);

            final ViewPager competitionPager = competitionContainer.findViewById(R.id.competition_view_pager);
            // The list starts empty and is shared with the adapter by reference, so competitions
            // added in the response show after notifyDataSetChanged.
            final List<Competition> competitions = new ArrayList<>();
            // Uses the child fragment manager because the competition pages are fragments nested
            // inside this fragment.
            final FragmentStatePagerAdapter competitionPagerAdapter = new CompetitionSlidePagerAdapter(getChildFragmentManager(), parent, competitions);
            competitionPager.setAdapter(competitionPagerAdapter);
            // Fills the days, hours and minutes fields from the competition at the page being
            // scrolled. The values are the remaining time sent by the server and are not counted
            // down here.
            competitionPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    Competition competition = competitions.get(position);
                    days.setText("" + competition.days);
                    hours.setText("" + competition.hours);
                    minutes.setText("" + competition.minutes);
                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            CustomRequest jsonObjReq = new CustomRequest(parent, "competition/available", new HashMap<>(), new CustomRequest.ResponseAction() {

                @Override
                public void onResponseAction(JSONObject response) {
                    try {
                        if (response.getBoolean("status")) {
                            JSONArray jsonArray = response.getJSONArray("value");

                            // With no competitions the chain goes on, and return skips the call at
                            // the end of the callback so the next section is not requested twice.
                            // The section stays in the container with its content hidden.
                            if (jsonArray.length() == 0) {
                                getNextVitrinItem();
                                return;
                            }

                            // A single competition hides the navigation arrows.
                            if (jsonArray.length() == 1)
                                competitionContainer.findViewById(R.id.navigation).setVisibility(View.GONE);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                Competition competition = new Competition();
                                competition.title = obj.getString("competition_name");
                                competition.host = obj.getString("c_name");
                                competition.content = obj.getString("description");
                                competition.image = obj.getString("pic");
                                competition.link = obj.getString("site_link");
                                competition.sponsors = obj.getString("sponsor");
                                // rewards keeps the raw reward text, which createPage parses as a
                                // JSON array when a page is built.
                                competition.rewards = obj.getString("reward");

                                // Remaining time comes as a nested object whose minutes key is
                                // "minute".
                                JSONObject object = obj.getJSONObject("remain");
                                competition.days = object.getInt("days");
                                competition.hours = object.getInt("hours");
                                competition.minutes = object.getInt("minute");

                                competitions.add(competition);
                            }

                            // Tells the pager that the shared list has grown, so pages get created
                            // for it.
                            competitionPagerAdapter.notifyDataSetChanged();
                            // setPageTransformer needs API level 11; older devices keep the plain
                            // slide.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                competitionPager.setPageTransformer(true, new ZoomOutPageTransformer());
                            }
                            competitionContainer.startAnimation(animation);
                            competitionContainer.findViewById(R.id.main_container).setVisibility(View.VISIBLE);

                            // The right arrow wraps: with three competitions it goes from page 2
                            // back to 0. The left arrow stops at page 0 and does not wrap.
                            competitionContainer.findViewById(R.id.right_scroll).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (competitionPager.getCurrentItem() < competitionPagerAdapter.getCount() - 1)
                                        competitionPager.setCurrentItem(competitionPager.getCurrentItem() + 1);
                                    else
                                        competitionPager.setCurrentItem(0);
                                }
                            });
                            competitionContainer.findViewById(R.id.left_scroll).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (competitionPager.getCurrentItem() > 0)
                                        competitionPager.setCurrentItem(competitionPager.getCurrentItem() - 1);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        Log.e("Response Error _ " + parent.getClass().getSimpleName(), "----" + e.getMessage());
                    }
                    // Reached after success, a failed status or a parse error, but not after the
                    // early return for an empty list.
                    getNextVitrinItem();
                }
            });
            AppController.getInstance().addToRequestQueue(jsonObjReq, vitrinTag);
        }

        /**
         * index 0 selects the cooking tip layout and endpoint, and any other value the health
         * ones. The same value goes to getTipView to pick each tip's layout.
         */
        private void loadTips(final int index) {
            final View container;
            final String url;
            if (index == 0) {
                container = inflater.inflate(R.layout.vitrin_cooking_tips, null);
                url = "cooking/tip";
            } else {
                container = inflater.inflate(R.layout.vitrin_health_tips, null);
                url = "health/tip";
            }
            mainContainer.addView(container);
            container.setVisibility(View.GONE);

            HashMap<String, String> params = new HashMap<>();
            // Asks for page 0 with five tips.
            params.put("page", "0");
            params.put("count", "5");
            CustomRequest jsonObjReq = new CustomRequest(parent, url, params, new CustomRequest.ResponseAction() {
                @Override
                public void onResponseAction(JSONObject response) {
                    try {
                        if (response.getBoolean("status")) {
                            JSONArray jsonArray = response.getJSONArray("value");
                            // An empty list continues the chain and returns early, so
                            // getNextVitrinItem is not called a second time below; the section
                            // stays hidden.
                            if (jsonArray.length() == 0) {
                                getNextVitrinItem();
                                return;
                            }

                            // A single tip hides both arrows, though tapping the flipper still
                            // calls showNext.
                            if (jsonArray.length() == 1) {
                                container.findViewById(R.id.right_scroll).setVisibility(View.GONE);
                                container.findViewById(R.id.left_scroll).setVisibility(View.GONE);
                            }

                            final GabrielleViewFlipper flipper = container.findViewById(R.id.flipper);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                final TipItem tip = new TipItem();
                                tip.title = obj.getString("title");
                                tip.content = obj.getString("text");
                                tip.image = obj.getString("pic");
                                tip.category = obj.getString("name");

                                // Tips go into the flipper in response order, one child view per
                                // tip.
                                flipper.addView(getTipView(tip, index));
                            }

                            container.setVisibility(View.VISIBLE);
                            flipper.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    flipper.showNext();
                                }
                            });
                            container.findViewById(R.id.right_scroll).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    flipper.showNext();
                                }
                            });
                            container.findViewById(R.id.left_scroll).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    flipper.showPrevious();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        Log.e("Response Error _ " + parent.getClass().getSimpleName(), "----" + e.getMessage());
                    }
                    getNextVitrinItem();
                }
            });
            AppController.getInstance().addToRequestQueue(jsonObjReq, vitrinTag);
        }

        /**
         * Builds one tip page: an image through NetworkImageView, the title, and a read_rest
         * button that opens TipsActivity with the full tip. tipType 0 picks the cooking layout and
         * other values the health one.
         */
        public View getTipView(final TipItem tip, int tipType) {
            final ViewGroup rootView;
            if (tipType == 0)
                rootView = (ViewGroup) inflater.inflate(R.layout.vitrin_cooking_tips_content, null);
            else
                rootView = (ViewGroup) inflater.inflate(R.layout.vitrin_health_tips_content, null);

            NetworkImageView tipImage = rootView.findViewById(R.id.tip_image);
            tipImage.setImageUrl(tip.image, imageLoader);
            TextView title = rootView.findViewById(R.id.title);
            title.setText(tip.title);

            rootView.findViewById(R.id.read_rest).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(parent, TipsActivity.class);
                    intent.putExtra("title", tip.title);
                    intent.putExtra("content", tip.content);
                    intent.putExtra("image", tip.image);
                    intent.putExtra("category", tip.category);
                    parent.startActivity(intent);
                    // The transition animations here are given as nude then right_slide_in, the
                    // reverse of the order used when opening SuggestRecipe, UserProfile and
                    // RecipeSuggestionList.
                    parent.overridePendingTransition(R.anim.nude, R.anim.right_slide_in);
                }
            });

            return rootView;
        }

        private void loadAdvertisements() {
            // Added hidden and shown only if the response holds at least one ad.
            final View adsBox = inflater.inflate(R.layout.vitrin_ads_box, null);
            final GabrielleViewFlipper flipper = adsBox.findViewById(R.id.flipper);
            mainContainer.addView(adsBox);
            adsBox.setVisibility(View.GONE);

            CustomRequest jsonObjReq = new CustomRequest(parent, "advertisement", new HashMap<>(), new CustomRequest.ResponseAction() {
                @Override
                public void onResponseAction(JSONObject response) {
                    try {
                        if (response.getBoolean("status")) {
                            final JSONArray adsArray = response.getJSONArray("value");
                            if (adsArray.length() > 0) {
                                for (int i = 0; i < adsArray.length(); i++) {

                                    ImageView advertiseImage = new ImageView(parent);
                                    advertiseImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    // Each ad fills the width; its height comes from Tools.getDPI
                                    // with 180 and the metrics read in onActivityCreated.
                                    advertiseImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Tools.getDPI(180f, metrics)));
                                    advertiseImage.setBackgroundResource(R.drawable.ads_default_image);
                                    // The ads_default_image background shows behind the view while
                                    // CustomImageLoader fetches the picture.
                                    customImageLoader.DisplayImage(adsArray.getJSONObject(i).getString("image"), R.drawable.ads_default_image, advertiseImage);

                                    flipper.addView(advertiseImage);
                                }
                                flipper.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // Maps the displayed child back to its ad: images are
                                            // added in array order, so child index i is adsArray
                                            // index i. An empty link does nothing; otherwise
                                            // ACTION_VIEW hands the link to whatever app handles
                                            // it.
                                            String url = adsArray.getJSONObject(flipper.getDisplayedChild()).getString("link");
                                            if (!url.equals("")) {
                                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                startActivity(browserIntent);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                flipper.startFlipping();
                                adsBox.startAnimation(animation);
                                adsBox.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("Response Error _ " + parent.getClass().getSimpleName(), "----" + e.getMessage());
                    }
                    // Last section: for every outcome of the ad request, this hides the shared
                    // progress bar instead of asking for another item.
                    progress.setVisibility(View.GONE);
                }
            });
            AppController.getInstance().addToRequestQueue(jsonObjReq, vitrinTag);
        }

        /**
         * Sends the installed versionName and versionCode to the update endpoint, and a reply with
         * state 0 shows the get_last_version button. Offline it only shows the connection toast.
         */
        protected void checkForUpdate() {
            if (parent.cd.isConnectingToInternet()) {
                try {
                    // getPackageInfo declares NameNotFoundException even for the app's own package
                    // name, so the call is wrapped and the exception printed.
                    String versionName = parent.getPackageManager().getPackageInfo(parent.getPackageName(), 0).versionName;
                    int versionCode = parent.getPackageManager().getPackageInfo(parent.getPackageName(), 0).versionCode;

                    Map<String, String> params = new HashMap<>();
                    params.put("version_name", versionName);
                    params.put("version_code", "" + versionCode);

                    CustomRequest jsonObjReq = new CustomRequest(parent, "update", params, new CustomRequest.ResponseAction() {
                        @Override
                        public void onResponseAction(JSONObject response) {
                            try {
                                if (response.getBoolean("status")) {
                                    JSONObject jsonObject = response.getJSONObject("value");
                                    if (jsonObject.getInt("state") == 0)
                                        getLastVersion.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Queued under vitrinTag, so a refresh cancels it while it is pending.
                    AppController.getInstance().addToRequestQueue(jsonObjReq, vitrinTag);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } else
                Tools.makeToast(parent, getString(R.string.connection_error), Toast.LENGTH_SHORT, -1);
        }

        /**
         * Scales and fades competition pages during swipes. position is the page's offset from the
         * centre in page widths: 0 is centred, and -1 and 1 are one page off to either side.
         */
        public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
            /**
             * Floors for scale and alpha: a page one step away is drawn at 65% size and half
             * opacity.
             */
            private static final float MIN_SCALE = 0.65f;
            private static final float MIN_ALPHA = 0.5f;

            @Override
            public void transformPage(View view, float position) {
                int pageWidth = view.getWidth();
                int pageHeight = view.getHeight();

                if (position < -1) { // [-Infinity,-1)
                    // This page is way off-screen to the left.
                    view.setAlpha(0);
                } else if (position <= 1) { // [-1,1]
                    // Modify the default slide transition to shrink the page as well
                    float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                    // Worked values: for position 0.2 on a 1000 by 600 page, scaleFactor is 0.8,
                    // horzMargin 100 and vertMargin 60. translationX is then -100 + 30 = -70,
                    // pulling the shrunk page toward the centre. From position 0.5 on, scaleFactor
                    // stays at the 0.65 floor.
                    float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                    float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                    if (position < 0)
                        view.setTranslationX(horzMargin - vertMargin / 2);
                    else
                        view.setTranslationX(-horzMargin + vertMargin / 2);

                    // Scale the page down (between MIN_SCALE and 1)
                    view.setScaleX(scaleFactor);
                    // The alpha set below follows the scale: at scaleFactor 0.8 it is 0.5 + 0.15 /
                    // 0.35 * 0.5, about 0.71; at 0.65 it is 0.5 and at 1 it is 1.
                    view.setScaleY(scaleFactor);

                    // Fade the page relative to its size.
                    view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
                } else { // (1,+Infinity]
                    // This page is way off-screen to the right.
                    view.setAlpha(0);
                }
            }
        }

        // One competition page. The support library adds only public static fragment classes.
        // A page it restores after recreation has no adapter and shows nothing: the vitrin loads
        // its competitions again into new pages.
        public static class CompetitionPage extends Fragment {
            /**
             * Set directly by getItem rather than through arguments, so a page recreated from
             * saved state has both at their defaults.
             */
            CompetitionSlidePagerAdapter adapter;
            int position;

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                return adapter == null ? null : adapter.createPage(inflater, position);
            }
        }

        /**
         * Builds one CompetitionPage per competition. FragmentStatePagerAdapter keeps only nearby
         * pages alive and rebuilds the others through getItem, which hands each page this adapter
         * and its index.
         */
        private class CompetitionSlidePagerAdapter extends FragmentStatePagerAdapter {

            Activity mActivity;
            List<Competition> competitions;

            public CompetitionSlidePagerAdapter(FragmentManager fm, Activity activity, List<Competition> competitions) {
                super(fm);
                mActivity = activity;
                this.competitions = competitions;
            }

            @Override
            public Fragment getItem(final int position) {
                CompetitionPage page = new CompetitionPage();
                page.adapter = this;
                page.position = position;
                return page;
            }

            // The page reads competitions when its view is created. The list must still hold that
            // index at that time.
            View createPage(LayoutInflater inflater, final int position) {
                ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.vitrin_competition_content, null);
                final Competition competition = competitions.get(position);
                ((TextView) viewGroup.findViewById(R.id.competition_title)).setText(competition.title);
                ((TextView) viewGroup.findViewById(R.id.competition_host)).setText(getString(R.string.hosted_by) + competition.host);

                LinearLayout awardsContainer = viewGroup.findViewById(R.id.awards_container);
                // Award width from the stored screen width: with "720" it is 720 / 3 - 25 = 215
                // px, and it stays at 150 px when the preference is empty.
                String screenWidth = parent.sp.getFromPreferences("ScreenWidth");
                int awardWidth = 150;
                if (!screenWidth.equals(""))
                    awardWidth = Integer.parseInt(screenWidth) / 3 - 25;

                try {
                    // The reward text is parsed here. If it is not a JSON array, the exception is
                    // printed and the page shows no awards.
                    JSONArray rewards = new JSONArray(competition.rewards);
                    // At most three awards are shown: five rewards give 3, two give 2.
                    int limit = rewards.length() > 3 ? 3 : rewards.length();
                    for (int i = 0; i < limit; i++) {
                        JSONObject obj = rewards.getJSONObject(i);
                        ViewGroup awardParent = (ViewGroup) inflater.inflate(R.layout.vitrin_competition_reward, null);
                        // The container's layout params come from its parent in the reward layout
                        // and are cast to LinearLayout.LayoutParams to set the width.
                        ViewGroup awardContainer = awardParent.findViewById(R.id.container);
                        ((LinearLayout.LayoutParams)awardContainer.getLayoutParams()).width = awardWidth;
                        NetworkImageView image = awardParent.findViewById(R.id.reward_image);
                        image.setImageUrl(obj.getString("reward_pic"), imageLoader);
                        ((TextView) awardParent.findViewById(R.id.reward_text)).setText(getString(R.string.reward_for_grade) + obj.getString("rate"));

                        awardsContainer.addView(awardParent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                viewGroup.findViewById(R.id.read_rest).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes every field of the competition to CompetitionActivity, including
                        // the raw rewards text and the remaining time.
                        Intent intent = new Intent(mActivity, CompetitionActivity.class);
                        intent.putExtra("title", competition.title);
                        intent.putExtra("host", competition.host);
                        intent.putExtra("content", competition.content);
                        intent.putExtra("link", competition.link);
                        intent.putExtra("image", competition.image);
                        intent.putExtra("sponsors", competition.sponsors);
                        intent.putExtra("rewards", competition.rewards);
                        intent.putExtra("days", competition.days);
                        intent.putExtra("hours", competition.hours);
                        intent.putExtra("minutes", competition.minutes);
                        startActivity(intent);
                        mActivity.overridePendingTransition(R.anim.nude, R.anim.right_slide_in);

                    }
                });

                return viewGroup;
            }

            @Override
            public int getCount() {
                // Tracks the shared list, so the count grows once loadCompetitions fills it and
                // calls notifyDataSetChanged.
                return competitions.size();
            }
        }

        /**
         * Plain holder for one competition filled from the response; rewards keeps the unparsed
         * JSON text.
         */
        private class Competition {
            String title, host, content, image, rewards;
            String link, sponsors;
            int days, hours, minutes;
        }
    }
}
