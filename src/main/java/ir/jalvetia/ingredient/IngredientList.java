/*
 * Shows one ingredient category as a paged list, ranked by a chosen nutrient in high or low order.
 * The activity only installs the fragment and cancels its network requests on destroy. The
 * fragment's onActivityCreated reads the category from the intent, wires the refresh button, the
 * order switch and the category image, and requests the nutrient options for the filter dialog. It
 * then loads the first page. loadIngredients appends each response's rows to the shared
 * ingredientList that the adapter displays, and onScroll asks for the next page when the last row
 * comes into view. Every reset clears the list and zeroes page and preLast before reloading, and
 * isLoading allows only one list request at a time.
 */
package ir.jalvetia.ingredient;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import ir.jalvetia.R;
import ir.jalvetia.SideBarActivity;
import ir.jalvetia.adapter.IngredientListAdapter;
import ir.jalvetia.adapter.MyArrayAdapter;
import ir.jalvetia.database.DBHelper;
import ir.jalvetia.network.AppController;
import ir.jalvetia.network.CustomRequest;
import ir.jalvetia.search_recipes.SearchInfo;
import ir.jalvetia.util.ConnectionDetector;
import ir.jalvetia.util.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IngredientList extends SideBarActivity {

    /**
     * Both the activity and the fragment tag their queued requests with this value, so onDestroy
     * can cancel all of them together.
     */
    private static final String TAG = "IngredientList";

    public IngredientList() {
        // Page is set in the constructor, so the fragment exists before any lifecycle callback of
        // the base activity runs.
        Page = new CategoryFragment();
    }

    @Override
    public void onDestroy() {
        // Cancelling by tag stops the pending list and filter responses from being delivered,
        // because those callbacks touch the fragment's views.
        AppController.getInstance().cancelPendingRequests(TAG);
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
        finish();
    }


    public static class CategoryFragment extends Fragment implements AbsListView.OnScrollListener {

        IngredientListAdapter adapter;
        ArrayList<IngredientListItem> ingredientList = new ArrayList<>();
        ListView listView;
        ConnectionDetector cd;
        DBHelper db;
        LayoutInflater inflater;
        SideBarActivity parent;
        /**
         * page is a zero-based page number and pageCount is the number of rows per request; the
         * offset sent is page * pageCount, so page 2 starts at row 14.
         */
        int page = 0, pageCount = 7;
        int catId;
        /**
         * The lastItem value that last started a page load, kept so that repeated scroll events at
         * the bottom load only once.
         */
        int preLast;
        /**
         * Sent as nutr_id; replaced by the id of the item picked in the filter dialog.
         */
        int nutrientId = 27;
        /**
         * Sent as quantity; only "high" and "low" are assigned, by the order switch.
         */
        String order = "high";
        /**
         * Set when a list request starts and cleared in both response callbacks, or at once when
         * there is no connection.
         */
        boolean isLoading = false;     //true when in loading waiting state
        View rootView;


        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.ingredient_list_filter, container, false);
            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            parent = (SideBarActivity) getActivity();
            cd = new ConnectionDetector(getActivity());
            db = new DBHelper(getActivity());
            inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            //**********************************************************************************
            //refresh button on action bar
            parent.actionBarView.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a connection the current rows are kept and only a toast is shown.
                    if (cd.isConnectingToInternet()) {
                        ingredientList.clear();
                        adapter.notifyDataSetChanged();
                        // Resetting preLast as well as page lets onScroll paginate again from the
                        // top of the new list.
                        page = preLast = 0;
                        loadIngredients(page * pageCount, pageCount);
                    } else {
                        Tools.makeToast(parent, getString(R.string.connection_error), Toast.LENGTH_SHORT, -1);
                    }
                }
            });

            Intent intent = parent.getIntent();
            // Defaults to -2 when the extra is absent; the value is sent unchanged as the cat
            // parameter.
            catId = intent.getIntExtra("cat_id", -2);
            String catName = intent.getStringExtra("cat_name");
            String catImage = intent.getStringExtra("cat_image");

            ((TextView) rootView.findViewById(R.id.category_name)).setText(catName);

            final View status_1 = rootView.findViewById(R.id.status_1);
            final View status_2 = rootView.findViewById(R.id.status_2);

            rootView.findViewById(R.id.switch_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // status_1 being visible marks the current order as high, so each click flips
                    // both indicators and the order together.
                    if (status_1.getVisibility() == View.VISIBLE) {
                        status_1.setVisibility(View.GONE);
                        status_2.setVisibility(View.VISIBLE);
                        order = "low";
                    } else {
                        status_1.setVisibility(View.VISIBLE);
                        status_2.setVisibility(View.GONE);
                        order = "high";
                    }
                    // Any change of order restarts the list from offset 0, so rows in the old
                    // order are never mixed with new ones.
                    ingredientList.clear();
                    adapter.notifyDataSetChanged();
                    page = preLast = 0;
                    loadIngredients(page * pageCount, pageCount);
                }
            });


            ImageView categoryImage = (ImageView) rootView.findViewById(R.id.category_image);
            try {
                // Only the file name after the last slash is used, so "a/b/apple.png" is read from
                // the asset "ingredients_category/apple.png".
                String[] separated = catImage.split("/");
                InputStream is = getResources().getAssets().open("ingredients_category/" + separated[separated.length - 1]);
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                // decodeStream returns null for data it cannot decode, and a missing asset throws
                // IOException; both show the default image.
                if (bitmap != null)
                    categoryImage.setImageBitmap(bitmap);
                else
                    categoryImage.setBackgroundResource(R.drawable.ingredients_category_default_image);
            } catch (IOException e) {
                e.printStackTrace();
                categoryImage.setBackgroundResource(R.drawable.ingredients_category_default_image);
            }

            initializeSpinner();

            listView = (ListView) rootView.findViewById(android.R.id.list);
            // The adapter wraps the same ingredientList that loadIngredients appends to, so new
            // rows appear after notifyDataSetChanged.
            adapter = new IngredientListAdapter(getActivity(), ingredientList, catName);
            listView.setAdapter(adapter);
            listView.setOnScrollListener(this);

            loadIngredients(page * pageCount, pageCount);
        }

        private void initializeSpinner() {

            // Requests the search info with no parameters and builds the filter choices from its
            // nutrient array.
            CustomRequest customRequest = new CustomRequest(parent, "get_recipes_search_info", new HashMap<String, String>(), new CustomRequest.ResponseAction() {
                @Override
                public void onResponseAction(JSONObject response) {
                    try {
                        // This response also hides the loading dialog that loadIngredients showed.
                        Tools.hideLoadingDialog();
                        if (response.getBoolean("status")) {
                            SearchInfo searchInfo = new SearchInfo(response.getJSONObject("value"));
                            final JSONArray spinnerData = searchInfo.nutrient;
                            final List<String> dropDownList = new ArrayList<>();
                            for (int i = 0; i < spinnerData.length(); i++)
                                try {
                                    // An entry without a "value" string is logged and skipped.
                                    dropDownList.add(spinnerData.getJSONObject(i).getString("value"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            TextView selectedItem = (TextView) rootView.findViewById(R.id.selected_item);
                            selectedItem.setText(getString(R.string.choose));
                            final TextView finalSelectedItem = selectedItem;

                            // The filter view gets this listener only after the search info
                            // request succeeds.
                            rootView.findViewById(R.id.filter).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final Dialog dialog = new Dialog(parent);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    dialog.setContentView(R.layout.context_menu);

                                    TextView title = (TextView) dialog.findViewById(R.id.title);
                                    title.setText(getString(R.string.choose_ingredient));
                                    ListView list = (ListView) dialog.findViewById(android.R.id.list);
                                    final MyArrayAdapter adapter = new MyArrayAdapter(parent, R.layout.spinner_item, dropDownList);
                                    list.setAdapter(adapter);
                                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) list.getLayoutParams();
                                    // Only a fixed height above 300 pixels is capped; MATCH_PARENT
                                    // and WRAP_CONTENT are negative and stay as they are.
                                    if (params.height > 300)
                                        params.height = 300;
                                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                                            try {

                                                // The clicked position is used as an index into
                                                // spinnerData to read both the label and the
                                                // nutrient id.
                                                finalSelectedItem.setText(spinnerData.getJSONObject(position).getString("value"));
                                                nutrientId = spinnerData.getJSONObject(position).getInt("id");
                                                ingredientList.clear();
                                                // The local dialog adapter shadows the field, so the
                                                // list adapter is reached through
                                                // CategoryFragment.this.
                                                CategoryFragment.this.adapter.notifyDataSetChanged();
                                                page = preLast = 0;
                                                loadIngredients(page * pageCount, pageCount);
                                                dialog.dismiss();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });

                                    dialog.show();

                                }
                            });
                        } else {
                            Tools.makeToast(parent, getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
                        }
                    } catch (JSONException e) {
                        Log.e("Response Error _ " + parent.getClass().getSimpleName(), "----" + e.getMessage());
                    }
                }
            });
            AppController.getInstance().addToRequestQueue(customRequest, TAG);
        }

        private void loadIngredients(final int page, int count) {
            // A call made while a request is pending is dropped without any retry.
            if (!isLoading) {
                isLoading = true;
                if (cd.isConnectingToInternet()) {
                    Tools.showLoadingDialog(parent);
                    rootView.findViewById(R.id.not_found).setVisibility(View.GONE);
                    Map<String, String> params = new HashMap<>();
                    params.put("cat", "" + catId);
                    // The "page" parameter carries the row offset computed by the caller, not the
                    // page number.
                    params.put("page", "" + page);
                    params.put("count", "" + count);
                    params.put("quantity", order);
                    params.put("nutr_id", "" + nutrientId);
                    CustomRequest customRequest = new CustomRequest(parent, "food/get_nutr_value", params, new CustomRequest.ResponseAction() {
                        @Override
                        public void onResponseAction(JSONObject response) {
                            // The flag is cleared before parsing, so a malformed response does not
                            // block later loads.
                            isLoading = false;
                            try {
                                if (response.getBoolean("status")) {
                                    JSONArray ingredient_list = response.getJSONArray("value");
                                    for (int i = 0; i < ingredient_list.length(); i++) {
                                        JSONObject obj = ingredient_list.getJSONObject(i);
                                        IngredientListItem ingredient = new IngredientListItem();
                                        ingredient.setIngredientId(obj.getInt("id"));
                                        ingredient.setIngredientImage(obj.getString("pic"));
                                        ingredient.setIngredientName(obj.getString("name"));
                                        ingredient.setNutrients(obj.getJSONArray("values"));
                                        // The JSON boolean is stored as 1 or 0.
                                        ingredient.setLiked((obj.getBoolean("liked") ? 1 : 0));
                                        ingredient.setCatId(catId);
                                        ingredientList.add(ingredient);
                                    }

                                    adapter.notifyDataSetChanged();
                                    // The not-found view appears only when no rows exist at all;
                                    // an empty later page leaves the earlier rows visible and the
                                    // view hidden.
                                    if (adapter.getCount() == 0)
                                        rootView.findViewById(R.id.not_found).setVisibility(View.VISIBLE);
                                } else {
                                    Tools.makeToast(parent, getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
                                }
                            } catch (JSONException e) {
                                Log.e("Response Error _ " + parent.getClass().getSimpleName(), "----" + e.getMessage());
                            }
                        }

                        @Override
                        public void onErrorAction(VolleyError error) {
                            // The flag is cleared and the dialog hidden before the default error
                            // handling of CustomRequest.
                            isLoading = false;
                            Tools.hideLoadingDialog();
                            super.onErrorAction(error);
                        }
                    });
                    AppController.getInstance().addToRequestQueue(customRequest, TAG);
                } else {
                    // No request is sent here, so the flag is cleared at once.
                    isLoading = false;
                    Tools.makeToast(parent, getString(R.string.connection_error), Toast.LENGTH_SHORT, -1);
                }
            }
        }


        //*************************************************************************************
        //pagination code

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // While the first row is still on screen no page is requested, so a list that fits on
            // one screen never loads a second page.
            if (firstVisibleItem != 0) {
                switch (view.getId()) {
                    case android.R.id.list:
                        // With firstVisibleItem 3, visibleItemCount 4 and totalItemCount 7,
                        // lastItem is 7 and the bottom has been reached, so page 1 loads from
                        // offset 7.
                        final int lastItem = firstVisibleItem + visibleItemCount;
                        if (lastItem == totalItemCount) {
                            // onScroll fires many times at the same position; after a page that
                            // adds no rows the total stays the same, preLast still equals
                            // lastItem, and no further request is made.
                            if (preLast != lastItem) { //to avoid multiple calls for last item
                                if (cd.isConnectingToInternet() && !isLoading) {
                                    preLast = lastItem;
                                    // page is advanced only when the request is actually about to
                                    // be made.
                                    page++;
                                    loadIngredients(page * pageCount, pageCount);
                                }
                            }
                        }
                }
            }
        }
    }


}
