/*
 * Builds a search screen for ingredients with three pages, one per fragment class, held in a
 * ViewPager under a TabHost that only draws the tab labels. onCreate sets up the action bar and
 * the tab host, then asks the server for search info. Only after a successful reply does
 * updateInfo create the tabs, the pager, the page heights and the scroll views, and select the
 * third tab. From then on, onTabChanged and onPageSelected keep the tab host and the pager in
 * step. onPageScrolled keeps the active label centred in the horizontal strip, and each tab change
 * resizes the pager.
 */
package ir.jalvetia.search_ingredients;

import android.content.Context;
import android.os.Build;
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import ir.jalvetia.R;
import ir.jalvetia.adapter.PagerAdapter;
import ir.jalvetia.network.AppController;
import ir.jalvetia.network.CustomRequest;
import ir.jalvetia.search_recipes.SearchInfo;
import ir.jalvetia.util.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchIngredients extends ActionBarActivity implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener
{
    private static final String TAG = "SearchIngredients";

    private TabHost mTabHost;
    /**
     * Tab metadata keyed by the tag strings Tab1 to Tab3, filled by initialiseTabHost.
     */
    private HashMap<String, TabInfo> mapTabInfo = new HashMap<String, TabInfo>();
    private ViewPager mViewPager;
    private HorizontalScrollView mHorizontalScroll;
    private ScrollView mVerticalScroll;
    /**
     * The saved state passed to onCreate, handed unchanged to every TabInfo as its args.
     */
    private Bundle bundle;
    /**
     * Pager height for each tab position, set in updateInfo from Tools.getDPI and applied in
     * onTabChanged.
     */
    public int tab_0_height, tab_1_height, tab_2_height, tab_3_height;
    private DisplayMetrics metrics;
    /**
     * The pager's own layout params object, so writing its height in onTabChanged changes the
     * params the pager holds.
     */
    public LinearLayout.LayoutParams params;

    protected SearchInfo searchInfo;
    protected JSONObject searchOptions = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No saved pager page is restored: the pages read searchInfo as they attach, and only the
        // reply to loadInitialData sets it, so updateInfo builds them anew.
        super.onCreate(null);
        setContentView(R.layout.search_ingredients);

        bundle = savedInstanceState;

        ActionBar actionBar = getSupportActionBar();
        // Shows only the custom view, so the title and back button come from
        // action_bar_with_back_btn.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View cView = getLayoutInflater().inflate(R.layout.action_bar_with_back_btn, null);
        actionBar.setCustomView(cView);

        ((TextView) cView.findViewById(R.id.action_bar_title))
                .setText(getString(R.string.search_ingredients));

        cView.findViewById(R.id.action_bar_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the slide animation for the close that follows.
                overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
                finish();
            }
        });

        this.mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // A TabHost found by id must be set up before tabs are added to it.
        this.mTabHost.setup();

        // Tabs and pages are not built here; they wait for the server reply in loadInitialData.
        loadInitialData();
    }

    private void loadInitialData() {
        // Hidden again in the reply handler and in updateInfo, so the dialog stays up only while
        // the request is pending.
        Tools.showLoadingDialog(this);
        // Sends an empty parameter map; the reply is read as an object with a boolean status and,
        // on success, a value object.
        final CustomRequest request = new CustomRequest(this, "get_recipes_search_info",
                new HashMap<String, String>(), new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {
                try {
                    // Hidden first, so a failed status or a JSON error leaves no dialog behind.
                    Tools.hideLoadingDialog();

                    if(response.getBoolean("status"))
                    {
                        searchInfo = new SearchInfo(response.getJSONObject("value"));
                        // Runs only on success, so a failed status or a malformed reply leaves the
                        // screen without tabs or pages.
                        updateInfo();
                    }
                    else
                    {
                        Tools.makeToast(SearchIngredients.this, getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
                    }
                } catch (JSONException error) {
                    // JSON errors are only logged; no toast is shown.
                    Log.e("Response Error _ " + SearchIngredients.this.getClass().getSimpleName(), "----" + error.getMessage());
                }
            }
        });
        AppController.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * Order matters here. The tabs and pager must exist before the heights and scroll views are
     * read. params, mHorizontalScroll and mVerticalScroll must all be set before setCurrentTab,
     * because that call reaches onTabChanged, which reads them.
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

        params = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
        mHorizontalScroll = (HorizontalScrollView) findViewById(R.id.horizontal_scroll_view);
        mVerticalScroll = (ScrollView) findViewById(R.id.recipe_scroll_view);
        // Opens on the general search page (index 2, Tab3); the pager follows through
        // onTabChanged.
        mTabHost.setCurrentTab(2);
        // Scrolls the outer vertical scroll view back to its top.
        mVerticalScroll.fullScroll(ScrollView.FOCUS_UP);
        Tools.hideLoadingDialog();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        outState.putString("tab", mTabHost.getCurrentTabTag()); //save state change
        super.onSaveInstanceState(outState);
    }

    private void initializeViewPager(){
        // Page order must match the tab order in initialiseTabHost, because tabs and pages are
        // linked only by index: nutrient balance, diet, general search.
        List<Fragment> fragments = new Vector<Fragment>();
        fragments.add(Fragment.instantiate(this, SearchIngredientByNutrientBalance.class.getName()));
        fragments.add(Fragment.instantiate(this, SearchIngredientByDiet.class.getName()));
        fragments.add(Fragment.instantiate(this, SearchIngredientGeneral.class.getName()));

        PagerAdapter  mPagerAdapter  = new PagerAdapter(super.getSupportFragmentManager(), fragments);

        this.mViewPager = (ViewPager)super.findViewById(R.id.viewpager);
        this.mViewPager.setAdapter(mPagerAdapter);
        // Sends page changes back to this activity's onPageScrolled and onPageSelected.
        this.mViewPager.setOnPageChangeListener(this);
    }

    /**
     * Each tab gets a label view from createTabView and an empty content view from TabFactory; the
     * pager shows the real pages.
     */
    private void initialiseTabHost() {
        TabHost.TabSpec tabSpec;
        TabInfo tabInfo;

        tabSpec = this.mTabHost.newTabSpec("Tab1").setIndicator(createTabView(getString(R.string.nutrient_balance)));
        tabInfo = new TabInfo("Tab1", SearchIngredientByNutrientBalance.class, bundle);
        AddTab(SearchIngredients.this, this.mTabHost, tabSpec, tabInfo);
        this.mapTabInfo.put(tabInfo.tag, tabInfo);

        tabSpec = this.mTabHost.newTabSpec("Tab2").setIndicator(createTabView(getString(R.string.diet)));
        tabInfo = new TabInfo("Tab2", SearchIngredientByDiet.class, bundle);
        AddTab(SearchIngredients.this, this.mTabHost, tabSpec, tabInfo);
        this.mapTabInfo.put(tabInfo.tag, tabInfo);

        tabSpec = this.mTabHost.newTabSpec("Tab3").setIndicator(createTabView(getString(R.string.search)));
        tabInfo = new TabInfo("Tab3", SearchIngredientGeneral.class, bundle);
        AddTab(SearchIngredients.this, this.mTabHost, tabSpec, tabInfo);
        this.mapTabInfo.put(tabInfo.tag, tabInfo);

        // Registered only after the three tabs are added. Adding the first tab makes it current,
        // and onTabChanged would then run before mViewPager and params exist.
        this.mTabHost.setOnTabChangedListener(this);
    }

    private static void AddTab(SearchIngredients activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
        // TabFactory is an inner class, so it is created through the activity instance.
        tabSpec.setContent(activity.new TabFactory(activity));
        tabHost.addTab(tabSpec);
    }

    @Override
    public void onTabChanged(String tag) {

        // The tab index doubles as the pager page index. Moving the pager calls onPageSelected,
        // which sets the same tab again, and the exchange stops there.
        int pos = this.mTabHost.getCurrentTab();
        this.mViewPager.setCurrentItem(pos);

        int scrollPosition = 0;

        // Both scrollbar-position calls exist only from Honeycomb on, so older devices skip saving
        // and restoring it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            scrollPosition = mVerticalScroll.getVerticalScrollbarPosition();

        // Example: selecting Tab2 gives pos 1, so the pager takes tab_1_height, the value
        // Tools.getDPI returned for 400. Any index without a case uses Tools.getDPI(200, metrics).
        switch (pos)
        {
            case 0:
                params.height =  tab_0_height;
                break;
            case 1:
                params.height =  tab_1_height;
                break;
            case 2:
                params.height =  tab_2_height;
                break;
            case 3:
                params.height =  tab_3_height;
                break;
            default:
                params.height =  Tools.getDPI(200, metrics);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            mVerticalScroll.setVerticalScrollbarPosition(scrollPosition);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The label at the pager position the scroll is passing.
        View tabView = mTabHost.getTabWidget().getChildAt(position);
        if (tabView != null)
        {
            // Centres that label in the strip. With a strip 480 wide and a label 160 wide at left
            // 300, scrollPos is 300 - (480 - 160) / 2 = 140.
            int width = mHorizontalScroll.getWidth(),
                    scrollPos = tabView.getLeft() - (width - tabView.getWidth()) / 2;
            mHorizontalScroll.scrollTo(scrollPos, 0);
        }
        else
            mHorizontalScroll.scrollBy(positionOffsetPixels, 0);
    }

    @Override
    public void onPageSelected(int i) {
        // Keeps the tab labels in step when the user swipes; this reaches onTabChanged, which
        // resizes the pager.
        this.mTabHost.setCurrentTab(i);
    }

    @Override
    public void onPageScrollStateChanged(int state) { }

    public View createTabView(String text){
        // A new label view from tabs_bg for each tab, with the text placed in tabs_text.
        View view = LayoutInflater.from(this).inflate(R.layout.tabs_bg, null);
        TextView tv = (TextView) view.findViewById(R.id.tabs_text);
        tv.setText(text);
        return view;
    }

    /**
     * Gives every tab a blank view of zero minimum size, because the ViewPager shows the pages,
     * not the TabHost.
     */
    class TabFactory implements TabHost.TabContentFactory
    {
        private final Context mContext;

        public TabFactory(Context context) { mContext = context; }

        @Override
        public View createTabContent(String tag)
        {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    /**
     * Pairs a tab tag with its fragment class and the saved-state bundle.
     */
    private class TabInfo
    {
        private String tag;
        private Class<?> clss;
        private Bundle args;
        private Fragment fragment;

        TabInfo(String tag, Class<?> clazz, Bundle args)
        {
            this.tag = tag;
            this.clss = clazz;
            this.args = args;
        }
    }
}
