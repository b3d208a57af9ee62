/*
 * Shows the posts, tastes and comments of one recipe on three swipeable pages, with a TabHost
 * strip above them. onCreate reads recipe_id and tab_index from the Intent and finishes at once
 * when the id is missing or 0. Otherwise it sets a custom action bar, builds the tabs, then the
 * pager, and only then opens the requested tab. Tabs carry empty placeholder views while the pages
 * hold the real fragments in the same order. The two listeners keep tab and page selection in step
 * by position.
 */
package ir.jalvetia.recipe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import ir.jalvetia.R;
import ir.jalvetia.adapter.PagerAdapter;
import ir.jalvetia.network.AppController;
import ir.jalvetia.util.CustomViewPager;
import ir.jalvetia.util.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class RecipeComments extends ActionBarActivity implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
    public static final String TAG = "RecipeComments";
    /**
     * tabIndex picks the first tab shown: 0 posts, 1 tastes, 2 comments, matching the order in
     * which tabs and pages are added.
     */
    public int recipeId, tabIndex;
    public CustomViewPager mViewPager;
    private TabHost mTabHost;
    // map to keep the tab name and fragment info
    private HashMap<String, TabInfo> mapTabInfo = new HashMap<String, TabInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recipe_comment_activity);
        // get recipe id
        Intent intent = getIntent();
        recipeId = intent.getIntExtra("recipe_id", 0);
        tabIndex = intent.getIntExtra("tab_index", 0);
        // 0 is also the default when the extra is absent, so a missing id ends here too.
        if (recipeId == 0) {
            Tools.makeToast(this, getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
            overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
            finish();
            // Returning stops the action bar and tabs from being built for an activity that is
            // already finishing.
            return;
        }

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View cView = getLayoutInflater().inflate(R.layout.action_bar_with_back_btn, null);
        actionBar.setCustomView(cView);
        ((TextView) cView.findViewById(R.id.action_bar_title)).setText(getString(R.string.comments_and_posts));
        cView.findViewById(R.id.action_bar_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
                finish();
            }
        });

        // Initialise Tab
        initialiseTabHost(savedInstanceState);
        initializeViewPager();
        // Called only after the pager exists, because the tab change fires onTabChanged, which
        // moves mViewPager.
        mTabHost.setCurrentTab(tabIndex);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same slide transition as the back button in the action bar.
        overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
        finish();
    }

    @Override
    protected void onDestroy() {
        AppController.getInstance().cancelPendingRequests(TAG);
        super.onDestroy();
    }

    private void initializeViewPager() {
        PagerAdapter mPagerAdapter;

        List<Fragment> fragments = new Vector<Fragment>();
        // The order must match Tab1 to Tab3, since tab position and page index are used as the
        // same number.
        fragments.add(Fragment.instantiate(this, PostsTabFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, TastesTabFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, CommentsTabFragment.class.getName()));

        // Creating Adapter object to pass fragment to view pager
        mPagerAdapter = new PagerAdapter(super.getSupportFragmentManager(), fragments);
        // References to the Views
        mViewPager = (CustomViewPager) super.findViewById(R.id.viewpager);
        // Setting Adapter to Viewpager
        mViewPager.setAdapter(mPagerAdapter);
        // Setting a Listener to Viewpager
        mViewPager.setOnPageChangeListener(this);
    }

    private void initialiseTabHost(Bundle args) {
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup must run before addTab on a TabHost obtained through findViewById.
        mTabHost.setup();
        TabInfo tabInfo;

        RecipeComments.AddTab(this, this.mTabHost, this.mTabHost.newTabSpec("Tab1").setIndicator(createTabView(getString(R.string.posted_image))), (tabInfo = new TabInfo("Tab1", PostsTabFragment.class, args)));
        this.mapTabInfo.put(tabInfo.tag, tabInfo);
        RecipeComments.AddTab(this, this.mTabHost, this.mTabHost.newTabSpec("Tab2").setIndicator(createTabView(getString(R.string.tastes))), (tabInfo = new TabInfo("Tab2", TastesTabFragment.class, args)));
        this.mapTabInfo.put(tabInfo.tag, tabInfo);
        RecipeComments.AddTab(this, this.mTabHost, this.mTabHost.newTabSpec("Tab3").setIndicator(createTabView(getString(R.string.comments))), (tabInfo = new TabInfo("Tab3", CommentsTabFragment.class, args)));
        this.mapTabInfo.put(tabInfo.tag, tabInfo);
        // Set after all three tabs are added, so adding them never calls onTabChanged before the
        // pager is built.
        mTabHost.setOnTabChangedListener(this);
    }

    private static void AddTab(RecipeComments activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
        // Every tab gets an empty View from TabFactory; the visible content comes from the
        // ViewPager.
        tabSpec.setContent(activity.new TabFactory(activity));
        tabHost.addTab(tabSpec);
    }

    @Override
    public void onTabChanged(String tag) {
        // Uses the tab position, not its tag, so the page order has to match the tab order.
        int pos = mTabHost.getCurrentTab();
        this.mViewPager.setCurrentItem(pos);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        // Swiping to a page selects the tab with the same index.
        this.mTabHost.setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    public View createTabView(String text) {
        // Inflated without a parent and used as the tab's indicator, with text as its label.
        View view = LayoutInflater.from(this).inflate(R.layout.tabs_bg, null);
        TextView tv = (TextView) view.findViewById(R.id.tabs_text);
        tv.setText(text);
        return view;
    }

    // class to store information of tab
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

    // fake content for tab host
    class TabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        public TabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            // A zero-size view, since the tab itself shows nothing.
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }
}
