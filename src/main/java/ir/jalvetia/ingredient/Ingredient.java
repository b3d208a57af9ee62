/*
 * Shows one ingredient, whose id and category name come from the launching intent. onCreate binds
 * the views and calls loadIngredientInfo, which posts "food/show" and, on a true status, builds
 * ingredientInfo and calls updateIngredientInfo. Only then are the tabs and the two-page pager
 * built, because both fragments read ingredientInfo and catName from this activity. The TabHost
 * only draws the tab strip: a tab change moves the pager, and a swipe selects the matching tab.
 * The network request is tagged with TAG so onDestroy can cancel it.
 */
package ir.jalvetia.ingredient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import ir.jalvetia.R;
import ir.jalvetia.adapter.PagerAdapter;
import ir.jalvetia.network.AppController;
import ir.jalvetia.network.CustomRequest;
import ir.jalvetia.network.Functions;
import ir.jalvetia.personal_plans.MealPlan;
import ir.jalvetia.util.ConnectionDetector;
import ir.jalvetia.util.CustomViewPager;
import ir.jalvetia.util.MySharedPreferences;
import ir.jalvetia.util.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class Ingredient extends ActionBarActivity implements
		TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
	/**
	 * Tag put on the network request and used in onDestroy to cancel it.
	 */
	private static final String TAG = "Ingredient";
	/**
	 * Keyed by tab tag ("Tab1", "Tab2") and filled in initialiseTabHost.
	 */
	private HashMap<String, TabInfo> mapTabInfo = new HashMap<String, TabInfo>();

	private TabHost mTabHost;
	private TextView userRankText;
	private View userRankView;
	private View userRankProgress;
	private View btnLike;
	private View btnDislike;
	private TextView likeCount;
	/**
	 * Assigned in initializeViewPager, which updateIngredientInfo runs before it calls
	 * setCurrentTab, so onTabChanged finds it set.
	 */
	public CustomViewPager mViewPager;
	private HorizontalScrollView mHorizontalScroll;
	private ScrollView mVerticalScroll;
	/**
	 * getIntExtra returns 0 when the extra is absent, so 0 means no ingredient and makes onCreate
	 * finish.
	 */
	public int ingredientId;
	/**
	 * Read by IngredientGeneralInfoTab for its category label.
	 */
	public String catName;
	public MySharedPreferences sp;
	private ConnectionDetector cd;
	/**
	 * Saved state is kept here because the tabs are built later, in the network callback, where
	 * onCreate's parameter is out of reach.
	 */
	private Bundle bundle;
	private ImageLoader imageLoader;
	/**
	 * Null until a response with a true status arrives; the add-to-schedule click and both
	 * fragments read it.
	 */
	protected IngredientItem ingredientInfo;
	private DisplayMetrics metrics;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ingredient);
		bundle = savedInstanceState;
		sp = new MySharedPreferences(this);
		cd = new ConnectionDetector(this);
		Intent intent = getIntent();
		ingredientId = intent.getIntExtra("ingredient_id", 0);
		catName = intent.getStringExtra("cat_name");
		// Returns at once so no views or request are set up for an invalid id.
		if (ingredientId == 0) {
			Tools.makeToast(this, getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
			this.overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
			this.finish();
			return;
		}
		// action bar
		ActionBar actionBar = getSupportActionBar();
		// With only DISPLAY_SHOW_CUSTOM set, the default title and home views are hidden and the
		// inflated bar takes their place.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		View cView = getLayoutInflater().inflate(R.layout.action_bar_with_back_btn, null);
		actionBar.setCustomView(cView);
		((TextView) cView.findViewById(R.id.action_bar_title)).setText(this.getString(R.string.ingredient));
		cView.findViewById(R.id.action_bar_btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Ingredient.this.overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
				Ingredient.this.finish();
			}
		});
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() must run before tabs are added to a TabHost found with findViewById.
		mTabHost.setup();
		userRankText = (TextView) findViewById(R.id.rating_text);
		userRankView = findViewById(R.id.user_rank);
		userRankProgress = findViewById(R.id.user_rank_progress);
		btnLike = findViewById(R.id.like);
		btnDislike = findViewById(R.id.dislike);
		likeCount = (TextView) findViewById(R.id.like_count);

		findViewById(R.id.add_to_schedule).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads name and image from ingredientInfo, so it depends on the load having
				// finished.
				new MealPlan(Ingredient.this).addToMealPlan(ingredientId, ingredientInfo.name, ingredientInfo.image, "food");
			}
		});
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Runs last, after every view field is bound, because the response handler uses them.
		loadIngredientInfo();
	}

	/**
	 * Shows the loading dialog, then sends the id as "food_id" if a connection exists; otherwise
	 * it shows a toast and leaves through onBackPressed.
	 */
	private void loadIngredientInfo() {
		Tools.showLoadingDialog(this);
		if (cd.isConnectingToInternet()) {
			Map<String, String> params = new HashMap<>();
			params.put("food_id", "" + ingredientId);

			CustomRequest jsonReq = new CustomRequest(this, "food/show", params, new CustomRequest.ResponseAction() {
				@Override
				public void onResponseAction(JSONObject response) {
					try {
						Tools.hideLoadingDialog();
						// A false status is treated like a parse error: toast, slide animation,
						// finish.
						if (response.getBoolean("status")) {
							ingredientInfo = new IngredientItem(
									response.getJSONObject("value"));
							// The id is not parsed from the JSON; the intent's id is copied in for
							// the like and unlike calls.
							ingredientInfo.id = ingredientId;
							updateIngredientInfo();
						} else {
							Tools.makeToast(Ingredient.this, Ingredient.this.getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
							Ingredient.this.overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
							Ingredient.this.finish();
						}
					} catch (JSONException e) {
						Tools.makeToast(Ingredient.this, Ingredient.this.getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
						Ingredient.this.overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
						Ingredient.this.finish();
						Log.i("Volley Response _ " + Ingredient.this.getClass().getSimpleName(), "----" + e.getMessage());
					}
				}
			});

			// Adding request to request queue
			AppController.getInstance().addToRequestQueue(jsonReq, TAG);
		} else {
			Tools.makeToast(this, getString(R.string.ingredient_load_error), Toast.LENGTH_SHORT, 0);
			// onBackPressed also plays the slide-out animation and finishes.
			this.onBackPressed();
		}
	}

	/**
	 * Fills the screen from ingredientInfo. Tabs come before the pager, and setCurrentTab comes
	 * after both, so the tab listener is in place and mViewPager is set when the tab changes.
	 */
	@SuppressWarnings("deprecation")
	private void updateIngredientInfo() {
		initialiseTabHost(bundle);
		initializeViewPager();
		mHorizontalScroll = (HorizontalScrollView) findViewById(R.id.horizontal_scroll_view);
		mVerticalScroll = (ScrollView) findViewById(R.id.ingredient_scroll_view);
		// Selecting index 1 fires onTabChanged, which moves the pager to the second page, the
		// nutritional value tab.
		mTabHost.setCurrentTab(1);
		if (imageLoader == null)
			imageLoader = AppController.getInstance().getImageLoader(this);
		userRankView.getLayoutParams().width = Tools.getDPI(70f, metrics);

		// The score maps onto the 70-unit track as score * 70 / 10. For example, 7.5 gives 52.5
		// before Tools.getDPI, and 10 fills the whole track.
		userRankProgress.getLayoutParams().width = Tools.getDPI((float) (ingredientInfo.score * 70d / 10d), metrics);

		NetworkImageView ingredient_image = (NetworkImageView) findViewById(R.id.ingredient_image);
		// Loading ingredient image using volley library
		ingredient_image.setImageUrl(ingredientInfo.image, imageLoader);

		((TextView) findViewById(R.id.ingredient_name)).setText(Tools.limitString(ingredientInfo.name, 25));
		likeCount.setText("" + ingredientInfo.like);

		// The header shows the name cut by limitString to 25; tapping it shows the full name in a
		// toast.
		findViewById(R.id.ingredient_name).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Tools.makeToast(Ingredient.this, ingredientInfo.name, Toast.LENGTH_SHORT, 0);
			}
		});
		// Like controls are shown for "user" and hidden for "guest"; any other type leaves them as
		// the layout sets them.
		if (sp.getFromPreferences("type").equals("user")) {
			findViewById(R.id.ingredient_like).setVisibility(View.VISIBLE);
			// check user like this before
			if (ingredientInfo.liked == 1) {
				btnLike.setVisibility(View.GONE);
				btnDislike.setVisibility(View.VISIBLE);
			} else {
				btnLike.setVisibility(View.VISIBLE);
				btnDislike.setVisibility(View.GONE);
			}

			btnLike.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// The button is disabled before the call so repeated taps don't send more
					// requests; Functions gets both buttons and the count view to update them.
					btnLike.setEnabled(false);
					Functions.likeIngredient(Ingredient.this, ingredientInfo.id, btnLike, btnDislike, likeCount);
				}
			});

			btnDislike.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					btnDislike.setEnabled(false);
					Functions.unlikeIngredient(Ingredient.this, ingredientInfo.id, btnLike, btnDislike, likeCount);
				}
			});
		} else if (sp.getFromPreferences("type").equals("guest")) {
			findViewById(R.id.ingredient_like).setVisibility(View.GONE);
		}
		Tools.hideLoadingDialog();
		// Scrolls the vertical scroll view back to the top one second after the content is filled
		// in.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mVerticalScroll.fullScroll(ScrollView.FOCUS_UP);
			}
		}, 1000);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// save the current tab
		outState.putString("tab", mTabHost.getCurrentTabTag());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Builds the fragments in the same order as the tabs, so tab index and page index match.
	 */
	private void initializeViewPager() {

		List<Fragment> fragments = new Vector<Fragment>();
		fragments.add(Fragment.instantiate(this,
				IngredientGeneralInfoTab.class.getName()));
		fragments.add(Fragment.instantiate(this,
				IngredientNutritionalValueTab.class.getName()));

		PagerAdapter mPagerAdapter = new PagerAdapter(
				super.getSupportFragmentManager(), fragments);

		mViewPager = (CustomViewPager) super.findViewById(R.id.viewpager);
		mViewPager.setAdapter(mPagerAdapter);
		// The activity listens to page changes so that swipes update the tab strip.
		mViewPager.setOnPageChangeListener(this);
	}

	private void initialiseTabHost(Bundle args) {
		// Moves to the first tab and removes all tabs, then adds the two tabs, each with its
		// TabInfo holding the saved-state bundle.
		mTabHost.setCurrentTab(0);
		mTabHost.clearAllTabs();
		TabInfo tabInfo;
		AddTab(this, this.mTabHost,
				this.mTabHost.newTabSpec("Tab1").setIndicator(createTabView(getString(R.string.general_info))),
				(tabInfo = new TabInfo("Tab1",
						IngredientGeneralInfoTab.class, args)));
		this.mapTabInfo.put(tabInfo.tag, tabInfo);
		AddTab(this,
				this.mTabHost,
				this.mTabHost
						.newTabSpec("Tab2")
						.setIndicator(createTabView(getString(R.string.nutritional_value))),
				(tabInfo = new TabInfo("Tab2",
						IngredientNutritionalValueTab.class, args)));
		this.mapTabInfo.put(tabInfo.tag, tabInfo);
		mTabHost.setOnTabChangedListener(this);

	}

	private static void AddTab(Ingredient activity, TabHost tabHost,
			TabHost.TabSpec tabSpec, TabInfo tabInfo) {
		// Each tab's content is an empty view from TabFactory; the visible content lives in the
		// ViewPager.
		tabSpec.setContent(activity.new TabFactory(activity));
		tabHost.addTab(tabSpec);
	}

	@Override
	public void onTabChanged(String tag) {
		// Valid only because tabs and pages share one order.
		int pos = this.mTabHost.getCurrentTab();
		this.mViewPager.setCurrentItem(pos);

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		// keep the selected tab centered in the horizontal scroll
		View tabView = mTabHost.getTabWidget().getChildAt(position);
		if (tabView != null) {
			int width = mHorizontalScroll.getWidth();
			int scrollPos = tabView.getLeft()
					- (width - tabView.getWidth()) / 2;
			mHorizontalScroll.scrollTo(scrollPos, 0);
		} else {
			// With no tab view at this position, it falls back to scrolling by the pixel offset.
			mHorizontalScroll.scrollBy(positionOffsetPixels, 0);
		}
	}

	@Override
	public void onPageSelected(int pos) {
		mTabHost.setCurrentTab(pos);

	}

	@Override
	public void onDestroy() {
		// Closes the dialog and cancels requests tagged TAG, so a late response is not handled
		// after the activity is gone.
		Tools.hideLoadingDialog();
		AppController.getInstance().cancelPendingRequests(TAG);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
		this.finish();
	}

	/**
	 * Gives each tab a zero-sized empty view, because the TabHost serves only as the tab strip.
	 */
	class TabFactory implements TabHost.TabContentFactory {

		private final Context mContext;

		public TabFactory(Context context) {
			mContext = context;
		}

		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}

	}

	/**
	 * Holds the tag, fragment class and arguments of one tab.
	 */
	private class TabInfo {
		private String tag;
		private Class<?> clss;
		private Bundle args;
		@SuppressWarnings("unused")
		private Fragment fragment;

		TabInfo(String tag, Class<?> clazz, Bundle args) {
			this.tag = tag;
			this.clss = clazz;
			this.args = args;
		}

	}

	/**
	 * Inflates the tabs_bg layout and puts the title in its text view, to be used as a tab
	 * indicator.
	 */
	public View createTabView(String tabTitle) {
		View view = LayoutInflater.from(this).inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tabs_text);
		tv.setText(tabTitle);
		return view;
	}

}
