/*
 * Runs the recipe search screen. It fetches search options from the server, then builds four tabs
 * and a ViewPager of four search fragments that follow each other, and it keeps the filter choices
 * in searchOptions. onCreate sets default filters and sends the request. Only a successful reply
 * sets searchInfo and calls updateInfo, which must run before any fragment attaches because the
 * fragments read searchInfo. A tab change moves the pager and resizes it through the shared params
 * object, while a page swipe selects the tab and scrolls the tab strip; the fragments also read
 * searchOptions and change tab_0_height and params directly.
 */
package ir.jalvetia.search_recipes;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import ir.jalvetia.R;
import ir.jalvetia.adapter.MyArrayAdapter;
import ir.jalvetia.adapter.PagerAdapter;
import ir.jalvetia.network.AppController;
import ir.jalvetia.network.CustomRequest;
import ir.jalvetia.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search extends ActionBarActivity implements
        TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
    private static final String TAG = "Search";
    private TabHost mTabHost;
    private ViewPager mViewPager;
    private HorizontalScrollView mHorizontalScroll;
    private ScrollView mVerticalScroll;
    /**
     * Per-tab records keyed by tab tag ("Tab2" to "Tab5"), filled in initialiseTabHost.
     */
    private HashMap<String, TabInfo> mapTabInfo = new HashMap<String, Search.TabInfo>();
    /**
     * Filter values read by the search fragments; each of the four keys holds "0" until a spinner
     * picks an entry other than the first, and then holds the chosen item's id.
     */
    protected JSONObject searchOptions = new JSONObject();

    /**
     * Pager heights in pixels for tab indexes 0 to 3, set in updateInfo; SearchByNutrientBalance
     * raises and lowers tab_0_height as it adds and removes rows.
     */
    public int tab_0_height;
    public int tab_1_height;
    public int tab_2_height;
    public int tab_3_height;

    private DisplayMetrics metrics;
    /**
     * The ViewPager's own layout params, so setting height here resizes the pager; the fragments
     * share this object.
     */
    public LinearLayout.LayoutParams params;
    private Bundle bundle;

    /**
     * Null until a server reply arrives with a true status.
     */
    protected SearchInfo searchInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No saved pager page is restored: the pages read searchInfo as they attach, and only the
        // reply below sets it, so updateInfo builds them anew.
        super.onCreate(null);

        setContentView(R.layout.search);
        // Passed as the args of each TabInfo.
        bundle = savedInstanceState;

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View cView = getLayoutInflater().inflate(R.layout.action_bar_with_back_btn, null);
        actionBar.setCustomView(cView);
        ((TextView) cView.findViewById(R.id.action_bar_title)).setText(getString(R.string.recipe_search));
        cView.findViewById(R.id.action_bar_btn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
                finish();
            }
        });

        // Initialise the TabHost
        this.mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();

        // Sets defaults so every key exists even if the user never touches a spinner; "0" is also
        // what the spinner listeners store for the first entry.
        try {
            searchOptions.put("meal", "0");
            searchOptions.put("rec_style", "0");
            searchOptions.put("making_time", "0");
            searchOptions.put("cook_way", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        loadInitialData();
    }

    private void loadInitialData() {
        Tools.showLoadingDialog(this);
        // The request sends no parameters and expects a reply of the form {"status": boolean,
        // "value": object}; a false status shows an error toast and leaves the tabs unbuilt.
        CustomRequest customRequest = new CustomRequest(this, "get_recipes_search_info",
                new HashMap<String, String>(), new CustomRequest.ResponseAction() {

                    public void onResponseAction(JSONObject response) {
                        try {
                            Tools.hideLoadingDialog();
                            Boolean status = response.getBoolean("status");
                            if (status) {
                                searchInfo = new SearchInfo(response.getJSONObject("value"));
                                updateInfo();
                            } else {
                                Tools.makeToast(Search.this, getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
                            }
                        } catch (JSONException e) {
                            Log.e("Response Error _ " + Search.this.getClass().getSimpleName(), "----" + e.getMessage());
                        }
                    }
                });
        // Queued under TAG so that onDestroy can cancel it.
        AppController.getInstance().addToRequestQueue(customRequest, TAG);
    }

    /**
     * Builds the parts of the screen that depend on searchInfo. The metrics, params and scroll
     * views are assigned before setCurrentTab(3) because that call fires onTabChanged, which reads
     * all of them: the listener is already set and the current tab is still 0.
     */
    private void updateInfo() {
        initialiseTabHost();
        initializeViewPager();
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        tab_0_height = Tools.getDPI(350, metrics);
        tab_1_height = Tools.getDPI(400, metrics);
        tab_2_height = Tools.getDPI(500, metrics);
        tab_3_height = Tools.getDPI(300, metrics);

        params = (android.widget.LinearLayout.LayoutParams) mViewPager.getLayoutParams();

        mHorizontalScroll = (HorizontalScrollView) findViewById(R.id.horizontal_scroll_view);
        mVerticalScroll = (ScrollView) findViewById(R.id.recipe_scroll_view);

        // Opens the general search tab at index 3; through onTabChanged this moves the pager to
        // page 3 and sets the pager height to tab_3_height.
        mTabHost.setCurrentTab(3);
        mVerticalScroll.fullScroll(ScrollView.FOCUS_UP);

        Spinner mealSpinner = (Spinner) findViewById(R.id.meal_spinner);
        Spinner cookwaySpinner = (Spinner) findViewById(R.id.cook_way_spinner);
        Spinner foodStyleSpinner = (Spinner) findViewById(R.id.food_style_spinner);
        Spinner cookDurationSpinner = (Spinner) findViewById(R.id.cook_duration_spinner);

        setSpinnerData(mealSpinner, searchInfo.meal);
        setSpinnerData(cookwaySpinner, searchInfo.cookWay);
        setSpinnerData(foodStyleSpinner, searchInfo.foodStyle);
        setSpinnerData(cookDurationSpinner, searchInfo.cookDuration);

        // Each listener gets the constant that decides which searchOptions key it writes.
        mealSpinner.setOnItemSelectedListener(new SpinnerListener(SpinnerListener.mealSpinner));
        cookwaySpinner.setOnItemSelectedListener(new SpinnerListener(SpinnerListener.cookwaySpinner));
        foodStyleSpinner.setOnItemSelectedListener(new SpinnerListener(SpinnerListener.foodStyleSpinner));
        cookDurationSpinner.setOnItemSelectedListener(new SpinnerListener(SpinnerListener.cookDurationSpinner));
        Tools.hideLoadingDialog();
    }

    // *************** spinners adapters and listeners**************
    class SpinnerListener implements AdapterView.OnItemSelectedListener {
        public static final int mealSpinner = 0;
        public static final int cookwaySpinner = 1;
        public static final int foodStyleSpinner = 2;
        public static final int cookDurationSpinner = 3;

        int dropdownId;

        public SpinnerListener(int dropdownId) {
            this.dropdownId = dropdownId;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            try {
                switch (dropdownId) {
                    case mealSpinner:
                        searchOptions.put("meal", pos == 0 ? "0" : searchInfo.meal.getJSONObject(pos).getString("id"));
                        break;
                    case cookwaySpinner:
                        searchOptions.put("cook_way", pos == 0 ? "0" : searchInfo.cookWay.getJSONObject(pos).getString(
                                "id"));
                        break;
                    case foodStyleSpinner:
                        searchOptions.put("rec_style", pos == 0 ? "0" : searchInfo.foodStyle.getJSONObject(pos)
                                .getString("id"));
                        break;
                    case cookDurationSpinner:
                        searchOptions.put("making_time", pos == 0 ? "0" : searchInfo.cookDuration.getJSONObject(pos)
                                .getString("id"));
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                Log.e("SpinnerListener", "----" + e.getMessage());
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Each label is the element's "value" string; an element that is not an object or has no
     * "value" is skipped after its stack trace is printed.
     */
    private void setSpinnerData(Spinner spinner, JSONArray jsonArray) {
        List<String> dorpDownList = new ArrayList<String>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                dorpDownList.add(jsonArray.getJSONObject(i).getString("value"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        MyArrayAdapter spinnerArrayAdapter = new MyArrayAdapter(this, R.layout.spinner_item, dorpDownList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
    }

    // ******************Tab actions**********************
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("tab", mTabHost.getCurrentTabTag()); // save the tab
        // selected
        super.onSaveInstanceState(outState);
    }

    // ****************view pager****************
    private void initializeViewPager() {
        // Fragments are added in the same order as the tabs, so page index and tab index match and
        // onTabChanged and onPageSelected can pass the index straight across.
        List<Fragment> fragments = new Vector<Fragment>();
        fragments.add(Fragment.instantiate(this, SearchByNutrientBalance.class.getName()));
        fragments.add(Fragment.instantiate(this, SearchByNutrientPercent.class.getName()));
        fragments.add(Fragment.instantiate(this, SearchByTaste.class.getName()));
        fragments.add(Fragment.instantiate(this, SearchGeneral.class.getName()));
        PagerAdapter mPagerAdapter = new PagerAdapter(super.getSupportFragmentManager(), fragments);
        // viewPager
        mViewPager = (ViewPager) super.findViewById(R.id.viewpager);
        mViewPager.setAdapter(mPagerAdapter);
        // Page swipes then call onPageScrolled and onPageSelected.
        mViewPager.setOnPageChangeListener(this);
    }

    // ****************Tab host****************
    private void initialiseTabHost() {
        // The tags run from "Tab2" to "Tab5" while the tab indexes run from 0 to 3; the height
        // lookup in onTabChanged goes by index, not by tag.
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec("Tab2").setIndicator(createTabView(getString(R.string.nutrient_balance)));
        TabInfo tabInfo = new TabInfo("Tab2", SearchByNutrientBalance.class, bundle);
        Search.AddTab(this, this.mTabHost, tabSpec, tabInfo);
        this.mapTabInfo.put(tabInfo.tag, tabInfo);

        tabSpec = mTabHost.newTabSpec("Tab3").setIndicator(createTabView(getString(R.string.nutrients_percent)));
        tabInfo = new TabInfo("Tab3", SearchByNutrientPercent.class, bundle);
        Search.AddTab(this, this.mTabHost, tabSpec, tabInfo);
        this.mapTabInfo.put(tabInfo.tag, tabInfo);

        tabSpec = mTabHost.newTabSpec("Tab4").setIndicator(createTabView(getString(R.string.taste)));
        tabInfo = new TabInfo("Tab4", SearchByTaste.class, bundle);
        Search.AddTab(this, this.mTabHost, tabSpec, tabInfo);
        this.mapTabInfo.put(tabInfo.tag, tabInfo);

        tabSpec = mTabHost.newTabSpec("Tab5").setIndicator(createTabView(getString(R.string.search)));
        tabInfo = new TabInfo("Tab5", SearchGeneral.class, bundle);
        Search.AddTab(this, this.mTabHost, tabSpec, tabInfo);
        this.mapTabInfo.put(tabInfo.tag, tabInfo);

        // Set only after all four tabs are added, so adding them does not call onTabChanged.
        mTabHost.setOnTabChangedListener(this);
    }

    /**
     * Each tab gets a blank content view from TabFactory; the visible page comes from the
     * ViewPager.
     */
    private static void AddTab(Search activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
        // Attach a Tab view factory to the spec
        tabSpec.setContent(activity.new TabFactory(activity));
        tabHost.addTab(tabSpec);
    }

    @Override
    public void onTabChanged(String event) {
        // The pager follows the tab. TabHost and ViewPager report a selection only when it
        // changes, so this method and onPageSelected stop after one round trip.
        int pos = mTabHost.getCurrentTab();
        mViewPager.setCurrentItem(pos);
        int scrollPosition = 0;
        // getVerticalScrollbarPosition and setVerticalScrollbarPosition exist from Honeycomb
        // onward, so only there is the value read before the height change and set again after it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            scrollPosition = mVerticalScroll.getVerticalScrollbarPosition();
        }
        // Picks the pager height for the tab index; an index outside 0 to 3 falls back to 200
        // passed through Tools.getDPI.
        switch (pos) {
            case 0:
                params.height = tab_0_height;
                break;
            case 1:
                params.height = tab_1_height;
                break;
            case 2:
                params.height = tab_2_height;
                break;
            case 3:
                params.height = tab_3_height;
                break;
            default:
                params.height = Tools.getDPI(200, metrics);
                break;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mVerticalScroll.setVerticalScrollbarPosition(scrollPosition);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Centres the current page's tab indicator in the strip by taking its left edge minus half
        // the spare width. For example, a tab at left 300 with width 100 in a 400-wide strip
        // scrolls to 300 - (400 - 100) / 2 = 150, which shows the tab from 150 to 250. If no
        // indicator exists at that index, the strip scrolls by the page offset instead.
        View tabView = mTabHost.getTabWidget().getChildAt(position);
        if (tabView != null) {
            int width = mHorizontalScroll.getWidth();
            int scrollPos = tabView.getLeft() - (width - tabView.getWidth()) / 2;
            mHorizontalScroll.scrollTo(scrollPos, 0);
        } else {
            mHorizontalScroll.scrollBy(positionOffsetPixels, 0);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Selects the tab that matches the swiped-to page, and that tab change calls onTabChanged,
        // which resizes the pager.
        mTabHost.setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Supplies blank views of zero minimum size as tab content, because the ViewPager shows the
     * pages.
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

    public View createTabView(final String text) {
        View view = LayoutInflater.from(this).inflate(R.layout.tabs_bg, null);
        TextView tv = (TextView) view.findViewById(R.id.tabs_text);
        tv.setText(text);
        return view;
    }

    /**
     * Per-tab record of tag, fragment class and args, stored in mapTabInfo.
     */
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
    protected void onDestroy() {
        // Cancels any request still queued under TAG, such as the one sent by loadInitialData.
        AppController.getInstance().cancelPendingRequests(TAG);
        super.onDestroy();
    }

}
