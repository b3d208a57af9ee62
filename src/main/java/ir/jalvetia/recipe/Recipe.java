/*
 * Shows one recipe's details in a screen whose four tabs are kept in step with a swipeable pager.
 * onCreate reads preferences and the recipe id from the launching intent, wires the action bar and
 * the collection and schedule buttons, then calls loadRecipeInfo. That method shows a stored copy
 * at once if the local database has one, and also queues a server request whose result refreshes
 * the screen and is saved back. Both paths end in updateRecipeInfo, which rebuilds the tabs and
 * pager, fills the header and sets up like buttons for users. The request is tagged "Recipe" so
 * onDestroy can cancel it.
 */
package ir.jalvetia.recipe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import ir.jalvetia.R;
import ir.jalvetia.adapter.PagerAdapter;
import ir.jalvetia.database.DBHelper;
import ir.jalvetia.network.AppController;
import ir.jalvetia.network.CustomRequest;
import ir.jalvetia.network.Functions;
import ir.jalvetia.personal_plans.MealPlan;
import ir.jalvetia.profile.UserProfile;
import ir.jalvetia.util.ConnectionDetector;
import ir.jalvetia.util.CustomImageLoader;
import ir.jalvetia.util.CustomViewPager;
import ir.jalvetia.util.MySharedPreferences;
import ir.jalvetia.util.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class Recipe extends ActionBarActivity implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

	public static final String TAG = "Recipe";
	private TabHost mTabHost;
	public CustomViewPager mViewPager;
	/**
	 * Keyed by tab tag; each rebuild in initialiseTabHost reuses the tags "Tab1" to "Tab4", so
	 * entries are overwritten rather than added.
	 */
	private HashMap<String, TabInfo> mapTabInfo = new HashMap<>();
	/**
	 * Saved state from onCreate, kept because tabs are built later in updateRecipeInfo, possibly
	 * from a network callback after onCreate has returned.
	 */
	private Bundle bundle;
	/**
	 * Filled from the local database or the server response; click listeners read it at click
	 * time, so they see the latest copy.
	 */
	protected RecipeItem recipeInfo;
	public MySharedPreferences sp;
	public CustomImageLoader customImageLoader;
    public ConnectionDetector cd;
    public boolean loggedIn;
    /**
     * Parsed from the "ScreenWidth" preference, or 300 when that preference is empty.
     */
    public int screenWidth;
	private HorizontalScrollView mHorizontalScroll;
	private ScrollView mVerticalScroll;
	/**
	 * Taken from the "recipe_id" intent extra; 0 means the extra was missing and the screen
	 * closes.
	 */
	public int recipe_id;

	//user rank
	private View userRankView;
	private TextView userRankText;
	private View userRankProgress;
	private DisplayMetrics metrics;
    private View btnLike;
    private View btnDislike;
    private TextView likeCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.recipe);

		try {

			this.bundle = savedInstanceState;
			sp = new MySharedPreferences(this);
			cd = new ConnectionDetector(this);
			customImageLoader = new CustomImageLoader(this);
			// True only when the stored account type is exactly "user".
			loggedIn = sp.getFromPreferences("type").equals("user");

            String t = sp.getFromPreferences("ScreenWidth");
			// An empty preference would make Integer.parseInt throw, so it falls back to 300.
			if (t.equals("")) {
                t = "300";
            }
            screenWidth = Integer.parseInt(t);

			Intent intent = getIntent();
			recipe_id = intent.getIntExtra("recipe_id", 0);
			if(recipe_id == 0) {
				Tools.makeToast(Recipe.this, getString(R.string.error_occured)
						, Toast.LENGTH_SHORT, -1);
				overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
				finish();
				// Returning here skips all view setup and the network request for an invalid id.
				return;
			}

			final ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

			View cView = getLayoutInflater().inflate(
					R.layout.action_bar_with_back_btn, null);
			actionBar.setCustomView(cView);

			TextView actionBarTitle = (TextView) cView
					.findViewById(R.id.action_bar_title);
			actionBarTitle.setText(getString(R.string.recipe_info));

			cView.findViewById(R.id.action_bar_btn_back).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
							finish();
						}
					});

			// Tab Initialization
			mTabHost = (TabHost) findViewById(android.R.id.tabhost);
			// A TabHost found with findViewById must be set up before any tab is added to it.
			mTabHost.setup();

            // Cached as fields because updateRecipeInfo and the like/unlike callbacks reuse them
            // on every refresh.
            userRankText = (TextView)findViewById(R.id.rating_text);
			userRankView = findViewById(R.id.user_rank);
			userRankProgress = findViewById(R.id.user_rank_progress);
            btnLike = findViewById(R.id.like);
            btnDislike = findViewById(R.id.dislike);
            likeCount = (TextView)findViewById(R.id.like_count);

            findViewById(R.id.add_to_collection).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Functions.addToCollection(Recipe.this, recipe_id);
                }
            });

            findViewById(R.id.add_to_schedule).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new MealPlan(Recipe.this).addToMealPlan(recipe_id
                            , recipeInfo.getName(), recipeInfo.getImage(), "recipes");
                }
            });

            // Must be filled before loadRecipeInfo, because the stored-copy path calls
            // updateRecipeInfo synchronously and it sizes the rank bar with these metrics.
            metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			loadRecipeInfo();

		} catch (Exception e) {
			// Any failure during setup closes the screen instead of leaving it half built.
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * Loads in two stages: a stored copy, if any, is shown at once, and the server request below
	 * is queued in every case to replace it.
	 */
	private void loadRecipeInfo() {

		// Hidden in the response callback or in onDestroy.
		Tools.showLoadingDialog(this);

		final DBHelper db = new DBHelper(this);
		if(db.recipeExists(recipe_id)) {
			recipeInfo = db.getRecipe(recipe_id);
			updateRecipeInfo();
		} else {
			if (!cd.isConnectingToInternet()) {
				Tools.makeToast(this, getString(R.string.recipe_load_error), Toast.LENGTH_SHORT, 0);
				// With no stored copy and no connection the screen is left; execution still
				// continues to queue the request, which onDestroy cancels by its "Recipe" tag.
				onBackPressed();
			}
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("recipes_id", "" + recipe_id);
        CustomRequest request = new CustomRequest(this, "show_recipes", params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {
                try {
                    Tools.hideLoadingDialog();
                    if (response.getBoolean("status")) {
                        // The server copy replaces any stored one, the screen is rebuilt from it,
                        // and it is saved so the next opening can show it without waiting.
                        recipeInfo = new RecipeItem(response.getJSONObject("value"));
                        updateRecipeInfo();
                        db.saveRecipe(recipeInfo);
                        Tools.makeToast(Recipe.this, getString(R.string.recipe_info_updated), Toast.LENGTH_SHORT, 1);
                    } else {
                        Tools.makeToast(Recipe.this, getString(R.string.error_occured)
                                , Toast.LENGTH_SHORT, -1);
                        overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
                        finish();
                    }
                } catch (JSONException e) {
                    Tools.makeToast(Recipe.this, getString(R.string.error_occured)
                            , Toast.LENGTH_SHORT, -1);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
                    finish();
                    Log.i("Volley Response _ " + Recipe.this.getClass().getSimpleName()
                            , "----" + e.getMessage());
                }
            }
        });
		// The tag must match the one cancelled in onDestroy.
		AppController.getInstance().addToRequestQueue(request, "Recipe");
	}

    /**
     * Can run twice per opening, once for the stored copy and once for the server copy; each run
     * clears the tabs and creates a new pager adapter with new fragments.
     */
    private void updateRecipeInfo() {

        // Tab Initialization
        initialiseTabHost(bundle);
        // Intitialise ViewPager
        initializeViewPager();

        mHorizontalScroll = (HorizontalScrollView)findViewById(R.id.horizontal_scroll_view);
        mVerticalScroll = (ScrollView)findViewById(R.id.recipe_scroll_view);
        // Opens the fourth tab, "Tab4" (general info); the tab listener then moves the pager to
        // page 3, which is why the pager is built first.
        mTabHost.setCurrentTab(3);

        // Updating components
        ((TextView)findViewById(R.id.date)).setText(recipeInfo.getDate());
        userRankView.getLayoutParams().width = Tools.getDPI(110, metrics);
        // Scales the 110 dp bar by a score out of 10, e.g. score 7.5 gives 7.5 × 110 / 10 = 82.5
        // dp of progress.
        userRankProgress.getLayoutParams().width = Tools.getDPI((float) (recipeInfo.getScore() * 110.0 / 10.0), metrics);

        ImageView profileAvatar = (ImageView) findViewById(R.id.profile_image);
        ImageView recipeImage = (ImageView) findViewById(R.id.recipe_food_image);

        customImageLoader.DisplayImage(recipeInfo.getownerAvatar()
                , R.drawable.profile_avatar, profileAvatar);
        customImageLoader.DisplayImage(recipeInfo.getImage()
                , R.drawable.food_image_default, recipeImage);

        ((TextView)findViewById(R.id.recipe_owner_name)).setText(recipeInfo.getUsername());
        ((TextView)findViewById(R.id.recipe_food_name)).setText(Tools.limitString(recipeInfo.getName(), 28));
        likeCount.setText("" + recipeInfo.getLike());

        // The header shows the name passed through Tools.limitString with 28, so tapping it shows
        // the full name in a toast.
        findViewById(R.id.recipe_food_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tools.makeToast(Recipe.this, recipeInfo.getName(), Toast.LENGTH_SHORT, 0);
            }
        });

        findViewById(R.id.user_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Recipe.this, UserProfile.class);
                intent.putExtra("user_id", recipeInfo.getuserId());
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
            }
        });

        // Reads the preference again rather than loggedIn; any type other than "user" or "guest"
        // leaves the like area's visibility unchanged.
        if (sp.getFromPreferences("type").equals("user")) {
            findViewById(R.id.recipe_like).setVisibility(View.VISIBLE);
            // Exactly one of the two buttons is visible: a liked value of 1 shows the unlike
            // button, anything else the like button.
            if (recipeInfo.getLiked() == 1) {
                btnLike.setVisibility(View.GONE);
                btnDislike.setVisibility(View.VISIBLE);
            } else {
                btnLike.setVisibility(View.VISIBLE);
                btnDislike.setVisibility(View.GONE);
            }
            btnLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Blocks further taps on this button; Functions.likeRecipe receives both
                    // buttons and the count view so it can update them.
                    btnLike.setEnabled(false);
                    // Only the id is set, as that is the only recipe data taken from this screen.
                    RecipeListItem recipe = new RecipeListItem();
                    recipe.setRecipeId(recipe_id);
                    Functions.likeRecipe(Recipe.this, recipe, btnLike, btnDislike, likeCount);
                }
            });
            btnDislike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btnDislike.setEnabled(false);
                    RecipeListItem recipe = new RecipeListItem();
                    recipe.setRecipeId(recipe_id);
                    Functions.unlikeRecipe(Recipe.this, recipe, btnLike, btnDislike, likeCount);
                }
            });
        } else if (sp.getFromPreferences("type").equals("guest")) {
            findViewById(R.id.recipe_like).setVisibility(View.GONE);
        }
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("tab", mTabHost.getCurrentTabTag()); // save the tab
		// selected
		super.onSaveInstanceState(outState);
	}

	/**
	 * Fragments are added in the same order as the tabs, so a tab index always equals its page
	 * index.
	 */
	private void initializeViewPager() {
		List<Fragment> fragments = new Vector<>();
		fragments.add(Fragment.instantiate(this, RecipeTab.class.getName()));
		fragments.add(Fragment.instantiate(this, RecipeIngredientsTab.class.getName()));
		fragments.add(Fragment.instantiate(this, RecipeNutritionalValueTab.class.getName()));
		fragments.add(Fragment.instantiate(this, RecipeGeneralInfoTab.class.getName()));
		PagerAdapter mPagerAdapter = new PagerAdapter(super.getSupportFragmentManager(), fragments);
		mViewPager = (CustomViewPager) super.findViewById(R.id.viewpager);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(this);
	}

	/**
	 * Initialise the Tab Host
	 */
	private void initialiseTabHost(Bundle args) {

		mTabHost.setCurrentTab(0);
		mTabHost.clearAllTabs();

		TabHost.TabSpec tab = mTabHost.newTabSpec("Tab1").setIndicator(createTabView(getString(R.string.recipe)));
		// Records the tag, fragment class and saved-state bundle for the tab.
		TabInfo tabInfo = new TabInfo("Tab1", RecipeTab.class, args);
		AddTab(this, mTabHost, tab, tabInfo);
		mapTabInfo.put(tabInfo.tag, tabInfo);

		TabHost.TabSpec tab1 = mTabHost.newTabSpec("Tab2").setIndicator(createTabView(getString(R.string.ingredients)));
		TabInfo tabInfo1 = new TabInfo("Tab2", RecipeIngredientsTab.class, args);
		AddTab(this, mTabHost, tab1, tabInfo1);
		mapTabInfo.put(tabInfo1.tag, tabInfo1);

		TabHost.TabSpec tab2 = mTabHost.newTabSpec("Tab3").setIndicator(createTabView(getString(R.string.nutritional_value)));
		TabInfo tabInfo2 = new TabInfo("Tab3", RecipeNutritionalValueTab.class, args);
		AddTab(this, mTabHost, tab2, tabInfo2);
		mapTabInfo.put(tabInfo2.tag, tabInfo2);

		TabHost.TabSpec tab3 = mTabHost.newTabSpec("Tab4").setIndicator(createTabView(getString(R.string.general_info)));
		TabInfo tabInfo3 = new TabInfo("Tab4", RecipeGeneralInfoTab.class, args);
		AddTab(this, mTabHost, tab3, tabInfo3);
		mapTabInfo.put(tabInfo3.tag, tabInfo3);

		mTabHost.setOnTabChangedListener(this);
	}

	/**
	 * Each tab gets an empty placeholder view from TabFactory; the visible content lives in the
	 * pager, not the TabHost.
	 */
	private static void AddTab(Recipe activity, TabHost tabHost,
			TabHost.TabSpec tabSpec, TabInfo tabInfo) {
		tabSpec.setContent(activity.new TabFactory(activity));
		tabHost.addTab(tabSpec);
	}

	@Override
	public void onTabChanged(String tag) {
		// The tab index is used directly as the page index because both follow the same order.
		int pos = mTabHost.getCurrentTab();
		mViewPager.setCurrentItem(pos);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Centres the current tab in the horizontal strip, e.g. strip width 400, tab left 300, tab
		// width 100 gives 300 − (400 − 100) / 2 = 150.
		View tabView = mTabHost.getTabWidget().getChildAt(position);

		if (tabView != null) {
			int width = mHorizontalScroll.getWidth();
			int scrollPos = tabView.getLeft() - (width - tabView.getWidth()) / 2;
			mHorizontalScroll.scrollTo(scrollPos, 0);
		} else {
			// With no tab view at this position, the strip is moved by the pager's pixel offset
			// instead.
			mHorizontalScroll.scrollBy(positionOffsetPixels, 0);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Calls back into onTabChanged; TabHost ignores a request for its current index, so the
		// round trip ends there.
		mTabHost.setCurrentTab(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Returns zero-size views, as TabHost needs content for each tab while the real pages come
	 * from the pager.
	 */
	class TabFactory implements TabHost.TabContentFactory {

		private final Context mContext;

		public TabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	private class TabInfo {
		private String tag;
		private Class<?> clss;
		private Bundle args;
		private Fragment fragment;

		TabInfo(String tag, Class<?> clazz, Bundle args) {
			this.tag = tag;
			this.clss = clazz;
			this.args = args;
		}
	}

	@Override
	public void onDestroy() {
		// Closes the loading dialog in case the response never arrived, and drops any request
		// still queued under "Recipe".
		Tools.hideLoadingDialog();
		AppController.getInstance().cancelPendingRequests("Recipe");
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applies the same slide transition used by the other exits from this screen.
		overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
		finish();
	}

	/**
	 * Inflates the tabs_bg layout and sets its label; used as the indicator of each tab.
	 */
	public View createTabView(String text) {
		View view = LayoutInflater.from(this).inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tabs_text);
		tv.setText(text);
		return view;
	}
}
