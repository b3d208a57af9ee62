/*
 * Hosts a paged recipe list inside the side-bar activity, fetching recipes from a URL passed in
 * the launching Intent and appending five at a time as the user scrolls to the end. The outer
 * activity installs PageFragment as its page. On destroy, it cancels every request queued under
 * the RecipeSuggestionList tag, the same tag the fragment uses when queuing. The fragment keeps
 * the page counter, the isLoading guard and the row position that last triggered a load. onScroll
 * advances the page, and loadRecipes sends start and count, parses the reply into RecipeListItem
 * rows and refreshes the adapter.
 */
package ir.jalvetia.board;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import ir.jalvetia.R;
import ir.jalvetia.SideBarActivity;
import ir.jalvetia.adapter.RecipeListAdapter;
import ir.jalvetia.network.AppController;
import ir.jalvetia.network.CustomRequest;
import ir.jalvetia.recipe.RecipeListItem;
import ir.jalvetia.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipeSuggestionList extends SideBarActivity {
    private static final String TAG = RecipeSuggestionList.class.getSimpleName();

    public RecipeSuggestionList() {
        // Page is a field inherited from SideBarActivity, set here before any lifecycle callback
        // runs.
        Page = new PageFragment();
    }

    @Override
    public void onDestroy() {
        // Cancel pending request for this page
        AppController.getInstance().cancelPendingRequests("RecipeSuggestionList");
        super.onDestroy();
    }

    public static class PageFragment extends Fragment implements AbsListView.OnScrollListener {
        String url;
        View rootView;
        ArrayList<RecipeListItem> recipeList = new ArrayList<>();
        RecipeListAdapter adapter;
        View loadProgressBar;
        /**
         * page counts fetched pages from 0, and pageCount is the page size. A request starts at
         * page * pageCount, so pages 0, 1 and 2 ask for rows from 0, 5 and 10.
         */
        int page = 0;
        int pageCount = 5;
        boolean isLoading = false;
        SideBarActivity parent;
        /**
         * Holds the lastItem value at which the last scroll-triggered load started, and starts at
         * 0.
         */
        int preLast;

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.recipe_list, container, false);
            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // This runs after onCreateView, so rootView is already inflated. The host must be a
            // SideBarActivity because its actionBarView and intent are used.
            parent = (SideBarActivity) getActivity();
            parent.actionBarView.findViewById(R.id.refresh).setVisibility(View.GONE);
            url = parent.getIntent().getStringExtra("url");
            loadProgressBar = rootView.findViewById(R.id.progressBar);
            ListView listView = (ListView) rootView.findViewById(android.R.id.list);
            adapter = new RecipeListAdapter(getActivity(), recipeList);
            listView.setAdapter(adapter);
            listView.setDivider(null);
            listView.setDividerHeight(0);
            // The fragment itself listens for scrolling so that onScroll can request the next
            // page.
            listView.setOnScrollListener(this);

            // The first page requests start 0 and count 5.
            loadRecipes((page * pageCount), pageCount);
        }

        private void loadRecipes(int start, int count) {
            // Calls made while a request is in flight are dropped rather than queued, so this
            // fragment has at most one page request pending.
            if (!isLoading) {
                isLoading = true;
                // The not-found message is hidden during the load and shown again only if the list
                // is still empty after a successful reply.
                rootView.findViewById(R.id.not_found).setVisibility(View.GONE);

                Map<String, String> params = new HashMap<>();
                params.put("start", "" + start);
                params.put("count", "" + count);

                Tools.showLoadingDialog(getActivity());
                CustomRequest jsonReq = new CustomRequest(parent, url, params,
                        new CustomRequest.ResponseAction() {
                            @Override
                            public void onResponseAction(JSONObject response) {
                                Tools.hideLoadingDialog();
                                try {
                                    if (response.getBoolean("status")) {
                                        JSONObject value = response.getJSONObject("value");
                                        // The collection object's value is discarded, but a reply
                                        // without it throws JSONException and no rows from that
                                        // reply are added.
                                        value.getJSONObject("collection");
                                        JSONArray recipe_list = value.getJSONArray("recipes");
                                        for (int i = 0; i < recipe_list.length(); i++) {
                                            JSONObject obj = recipe_list.getJSONObject(i);
                                            RecipeListItem tempRecipe = new RecipeListItem();
                                            tempRecipe.setLike(obj.getInt("like_count"));
                                            tempRecipe.setTotalView(obj.getInt("total_view"));
                                            tempRecipe.setUserId(obj.getInt("user_id"));
                                            tempRecipe.setRecipeId(obj.getInt("id"));
                                            tempRecipe.setComments(obj.getInt("comments"));
                                            tempRecipe.setOwnerName(obj.getString("full_name"));
                                            tempRecipe.setOwnerAvatar(obj.getString("avatar"));
                                            tempRecipe.setRecipeImage(obj.getString("pic"));
                                            tempRecipe.setRecipeThumb(obj.getString("thumb_pic"));
                                            tempRecipe.setRecipeName(obj.getString("name"));
                                            tempRecipe.setLiked(obj.getBoolean("liked") ? 1 : 0);

                                            recipeList.add(tempRecipe);
                                        }
                                        adapter.notifyDataSetChanged();
                                        // This checks the adapter's total rather than this reply,
                                        // so an empty later page keeps the earlier rows and shows
                                        // no message.
                                        if (adapter.getCount() == 0) {
                                            rootView.findViewById(R.id.not_found).setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        Tools.makeToast(parent, getString(R.string.error_occured),
                                                Toast.LENGTH_SHORT, -1);
                                    }
                                } catch (JSONException e) {
                                    adapter.notifyDataSetChanged();
                                    Log.e("Response Error _ " + parent.getClass().getSimpleName(),
                                            "----" + e.getMessage());
                                }
                                // The flag is cleared only after the new rows are in place, so
                                // scrolling during parsing cannot start the next page; a false
                                // status or a malformed reply clears it too.
                                isLoading = false;
                                loadProgressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onErrorAction(VolleyError error) {
                                // Both the flag and the progress bar are reset on a network error
                                // so a later scroll can retry. The error is then passed on to
                                // ResponseAction's own onErrorAction.
                                isLoading = false;
                                loadProgressBar.setVisibility(View.GONE);
                                super.onErrorAction(error);
                            }
                        });

                // Adding request to request queue
                AppController.getInstance().addToRequestQueue(jsonReq, "RecipeSuggestionList");
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // A list resting at its first row never triggers loading, so the initial layout pass
            // with the list at the top does not request a second page.
            if (firstVisibleItem != 0) {
                switch (view.getId()) {
                    case android.R.id.list:
                        final int lastItem = firstVisibleItem + visibleItemCount;
                        // The end is reached when the last visible row is the last row. With 5
                        // rows, first visible 2 and 3 visible, lastItem is 5, so page becomes 1
                        // and loadRecipes(5, 5) is called.
                        if (lastItem == totalItemCount) {
                            if ((preLast != lastItem) && (!isLoading)) {//to avoid multiple calls for last item
                                loadProgressBar.setVisibility(View.VISIBLE);
                                // preLast changes only when a load starts. Once a page adds rows,
                                // the new last position differs and can trigger the next page.
                                preLast = lastItem;

                                page++;
                                loadRecipes((page * pageCount), pageCount);
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
        finish();
    }
}
