/*
 * Shows a paged list of ingredient search results fetched from the "food/search" endpoint.
 * onCreate reads the search method and option strings from the launching intent and requests the
 * first page. Each response appends items to ingredientList, which the adapter also holds, and
 * then refreshes the list. Scrolling to the bottom requests the next page at offset page times
 * pageCount, and onDestroy cancels requests queued under TAG.
 */
package ir.jalvetia.search_ingredients;

import android.content.Intent;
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
import ir.jalvetia.adapter.IngredientListAdapter;
import ir.jalvetia.ingredient.IngredientListItem;
import ir.jalvetia.network.AppController;
import ir.jalvetia.network.CustomRequest;
import ir.jalvetia.util.ConnectionDetector;
import ir.jalvetia.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IngredientSearchResult extends ActionBarActivity implements AbsListView.OnScrollListener {

  private final static String TAG = "IngredientSearchResult";
  private ConnectionDetector cd;
  /**
   * The adapter holds this same list, and responses append to it, so each new page is added below
   * the earlier ones instead of replacing them.
   */
  List<IngredientListItem> ingredientList = new ArrayList<IngredientListItem>();
  private IngredientListAdapter adapter;
  private String searchMethod;
  private String postOption;
  boolean isLoading = false;
  private int page = 0;
  /**
   * Page size for each request; the start offset is page * pageCount, so page 2 starts at item 20.
   */
  private int pageCount = 10;
  /**
   * The lastItem value that last triggered a page request, so repeated onScroll calls at the same
   * bottom position send no duplicate request.
   */
  private int preLast;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ingredient_list);
    cd = new ConnectionDetector(this);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    View cView = getLayoutInflater().inflate(R.layout.action_bar_with_back_btn, null);
    actionBar.setCustomView(cView);
    TextView title = (TextView) cView.findViewById(R.id.action_bar_title);
    title.setText(getString(R.string.founded_foods));
    cView.findViewById(R.id.action_bar_btn_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
        finish();
      }
    });

    final ListView listView = (ListView) findViewById(android.R.id.list);
    adapter = new IngredientListAdapter(this, ingredientList, "");
    listView.setAdapter(adapter);
    listView.setDivider(null);
    listView.setDividerHeight(0);
    listView.setOnScrollListener(this);
    Intent intent = getIntent();
    searchMethod = intent.getStringExtra("searchMethod");
    postOption = intent.getStringExtra("postOption");
    // The first request uses page 0, which gives start 0 and count 10.
    sendSearchRequest(page, pageCount);
  }

  private void sendSearchRequest(int start, int pageCount) {

    Tools.showLoadingDialog(this);
    Map<String, String> params = new HashMap<String, String>();
    // Concatenating with "" sends a missing extra as the text "null" instead of a null value.
    params.put("method", "" + searchMethod);
    params.put("post_option", "" + postOption);
    // The limit is sent as a JSON string; for start 20 and count 10 it reads {"start":
    // "20","count": "10"}.
    params.put("limit", String.format("{\"start\": \"%d\",\"count\": \"%d\"}", start, pageCount));
    // Hides any earlier "not found" notice before each new request.
    findViewById(R.id.not_found).setVisibility(View.GONE);

    CustomRequest searchRequest = new CustomRequest(this, "food/search", params, new CustomRequest.ResponseAction() {
      @Override
      public void onResponseAction(JSONObject response) {
        try {
          Tools.hideLoadingDialog();
          if (response.getBoolean("status")) {
            JSONArray ingredient_list = response.getJSONArray("value");
            // An empty page shows the not-found view, including a page requested past the last
            // result.
            if (ingredient_list.length() == 0) {
              findViewById(R.id.not_found).setVisibility(View.VISIBLE);
            } else {
              for (int i = 0; i < ingredient_list.length(); i++) {
                JSONObject obj = ingredient_list.getJSONObject(i);
                IngredientListItem ingredient = new IngredientListItem();
                ingredient.setLike(obj.getInt("like_count"));
                ingredient.setIngredientId(obj.getInt("id"));
                ingredient.setIngredientImage(obj.getString("pic"));
                ingredient.setIngredientName(obj.getString("name"));
                ingredient.setNutrients(obj.getJSONArray("values"));
                // The server's boolean is stored as 1 or 0.
                ingredient.setLiked(obj.getBoolean("liked") ? 1 : 0);
                ingredientList.add(ingredient);
              }
              adapter.notifyDataSetChanged();
            }
          } else Tools.makeToast(IngredientSearchResult.this, getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
        } catch (JSONException e) {
          Log.e("Response Error _ " + IngredientSearchResult.this.getClass().getSimpleName(), "----" + e.getMessage());
        }
      }
    }
    );
    AppController.getInstance().addToRequestQueue(searchRequest, TAG);
  }

  @Override
  public void onScrollStateChanged(AbsListView absListView, int i) {

  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    // Skipped while the first row is at the top, so a first page that fits on screen (first
    // visible 0) does not load more.
    if (firstVisibleItem != 0)
      switch (view.getId()) {
        case android.R.id.list:
          final int lastItem = firstVisibleItem + visibleItemCount;
          // The bottom is reached when first visible plus visible count equals the total, for
          // example 3 + 7 == 10.
          if (lastItem == totalItemCount) {
            if (preLast != lastItem)
              if (cd.isConnectingToInternet()) {
                if (!isLoading) {
                  preLast = lastItem;
                  // The pre-increment advances page before the offset is computed, so from page 0
                  // this sends start 10.
                  sendSearchRequest(++page * pageCount, pageCount);
                }
              }
          }
      }
  }

  @Override
  protected void onDestroy() {
    // Cancels requests queued under TAG when the screen closes.
    AppController.getInstance().cancelPendingRequests(TAG);
    super.onDestroy();
  }
}
