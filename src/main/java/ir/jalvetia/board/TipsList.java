/*
 * Shows a paged list of cooking or health tips fetched from the server, chosen by the type extra.
 * onCreate builds a custom action bar and the list, then loadTips asks for page 0; onScroll asks
 * for the next page when the last row comes into view, and isLoading keeps to one request at a
 * time. Each reply appends to tipItems, which TipListAdapter reads directly. Tapping a row opens
 * TipsActivity with that tip's fields, and back cancels requests queued under TAG.
 */
package ir.jalvetia.board;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ir.jalvetia.R;
import ir.jalvetia.network.AppController;
import ir.jalvetia.network.CustomRequest;
import ir.jalvetia.util.CustomImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipsList extends ActionBarActivity implements AbsListView.OnScrollListener {
	
	static final String TAG = TipsList.class.getSimpleName();
	
	/**
	 * 0 selects cooking tips, title and endpoint; any other value selects health tips. A missing
	 * extra gives 0.
	 */
	int type;
	
	View loadProgressBar;
	
	List<TipItem> tipItems = new ArrayList<>();
	
	TipListAdapter adapter;
	
	CustomImageLoader customImageLoader;
	
	// variables for pagination
	int page = 0;
	/**
	 * Sent with page as a page index, not an offset, so page 2 asks for the third group of ten.
	 */
	int pageCount = 10;
	/**
	 * lastItem value that last triggered a load, so one end-of-list position loads only once.
	 */
	int preLast;
	boolean isLoading = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tips_list);

		customImageLoader = new CustomImageLoader(this);

		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);

		ActionBar actionBar = getSupportActionBar();
        // Only the custom view is shown, so the inflated bar below replaces the default title.
        actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);

        LayoutInflater inflater = getLayoutInflater();
        View cView = inflater.inflate(R.layout.action_bar_with_back_btn, null);
        actionBar.setCustomView(cView);
        
        View back = cView.findViewById(R.id.action_bar_btn_back);
        // back button closes the activity
        back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
				finish();
			}
		});
        
        String title = (type == 0)?getString(R.string.cooking_tips):getString(R.string.health_tips);
        TextView t = (TextView)cView.findViewById(R.id.action_bar_title);
        t.setText(title);
        
        ListView listView = (ListView)findViewById(android.R.id.list);
		
		adapter = new TipListAdapter(tipItems);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setOnScrollListener(this);
        
		loadProgressBar = findViewById(R.id.progress);
		
		loadTips();

	}
	
	private void loadTips(){
		
		// A call while a request is under way is ignored; onScroll's own isLoading check keeps
		// page from advancing in that case.
		if(!isLoading){
			
			isLoading = true;
			
			loadProgressBar.setVisibility(View.VISIBLE);
			
			String url;
			
			if(type == 0)
				url = "cooking/tip";
			else
				url = "health/tip";
			
			// get tips from server
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("page", "" + page);
			params.put("count", "" + pageCount);
			CustomRequest request = new CustomRequest(this, url, params, new CustomRequest.ResponseAction() {
				@Override
				public void onResponseAction(JSONObject response) {
		        	try {
		        		boolean status = response.getBoolean("status");
		        		if(status){
		        			
		        			JSONArray tipsArray = response.getJSONArray("value");
		        			// An empty page is the end of the tips: it returns before isLoading is
		        			// cleared, so no later scroll starts another request, and hides the
		        			// progress view.
		        			if(tipsArray.length() == 0){
		        				loadProgressBar.setVisibility(View.GONE);
		        				return;
		        			}
		        			
		                    for (int i = 0; i < tipsArray.length(); i++) {
								
		                    	JSONObject obj = tipsArray.getJSONObject(i);
								
		                    	TipItem tip = new TipItem();
		                    	
		                    	tip.title = obj.getString("title");
		                    	tip.content = obj.getString("text");
		                    	tip.image = obj.getString("pic");
		                    	tip.category = obj.getString("name");
		                    	
		                    	tipItems.add(tip);
		                    	
							}
		                    
							adapter.notifyDataSetChanged();
		                    
						}
		        		
		        		// Also reached when status is false, which clears the flag so a later
		        		// scroll can try again.
		        		isLoading = false;
		        		loadProgressBar.setVisibility(View.GONE);
		        	}catch(JSONException e){
		        		Log.e("Response Error _ " + TipsList.this.getClass().getSimpleName(), "----" + e.getMessage());
		        	}
				}
			});
			AppController.getInstance().addToRequestQueue(request, TAG);
			
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		// No load starts while the first row is at the top, as when the first page is just shown.
		if(firstVisibleItem != 0){

			switch (view.getId()) {
				case android.R.id.list:
					
					final int lastItem = firstVisibleItem + visibleItemCount;
	
					// here we are trying to lazy load items
					if (lastItem == totalItemCount && preLast != lastItem && !isLoading) {
						preLast = lastItem;
	
						page++;
						loadTips();
					}
	
					break;
				default:
					break;
			}
			
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// Pending tip replies are dropped before the activity closes.
		AppController.getInstance().cancelPendingRequests(TAG);
		super.onBackPressed();
	}
	
	/**
	 * Reads the activity's own tipItems list, so adding to it and calling notifyDataSetChanged is
	 * enough to show new rows.
	 */
	public class TipListAdapter extends BaseAdapter {
		
		List<TipItem> tipItems;
		LayoutInflater inflater;
		CustomImageLoader customImageLoader;

		public TipListAdapter(List<TipItem> tipItems) {
			this.tipItems = tipItems;
			customImageLoader = new CustomImageLoader(TipsList.this);
		}

		@Override
		public int getCount() {
			return tipItems.size();
		}

		@Override
		public Object getItem(int location) {
			return tipItems.get(location);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The inflater is fetched on the first getView and kept.
			if (inflater == null)
				inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View itemView = inflater.inflate(R.layout.tip_list_item, null);

			TipItem tipItem = tipItems.get(position);

			// Set category name to the title view
			TextView title = (TextView) itemView.findViewById(R.id.title);
			title.setText(tipItem.category);

			// Set tip title to the content view
			TextView content = (TextView) itemView.findViewById(R.id.content);
			content.setText(tipItem.title);
			
			ImageView image = (ImageView)itemView.findViewById(R.id.tip_image);
			// set image to ImageView
			customImageLoader.DisplayImage(tipItem.image, R.drawable.daily_tips_default_image, image);
			
			// Click event for single list row
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The full tip is passed on as extras, including the content text that the
					// list rows do not show.
					Intent intent = new Intent(TipsList.this, TipsActivity.class);
					intent.putExtra("title", tipItem.title);
					intent.putExtra("content", tipItem.content);
					intent.putExtra("image", tipItem.image);
					intent.putExtra("category", tipItem.category);
					startActivity(intent);
					overridePendingTransition(R.anim.nude, R.anim.right_slide_in);
				}
			});

			return itemView;
		}
		
	}
	
}
