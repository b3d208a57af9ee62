/*
 * Builds a two-tab screen and lets subclasses choose the tabs. onCreate sets up the shared fields
 * and a custom action bar, then calls addTabs, which a subclass overrides to set the title and
 * pass two titles and fragment classes to setupTabs. TabHost only draws the tab strip, with empty
 * content views, while the ViewPager shows the pages. Each listener moves the other.
 */
package ir.jalvetia.recipe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import ir.jalvetia.R;
import ir.jalvetia.adapter.PagerAdapter;
import ir.jalvetia.database.DBHelper;
import ir.jalvetia.network.AppController;
import ir.jalvetia.util.ConnectionDetector;
import ir.jalvetia.util.CustomViewPager;
import ir.jalvetia.util.MySharedPreferences;

import java.util.List;
import java.util.Vector;

/**
 * The user's collections (tab 0) and favourite recipes by category (tab 1), chosen by the
 * tab_index extra. A TabHost and a ViewPager are kept in sync, as in RecipeComments. The tabs read
 * the db, cd and sp fields. PersonalPlans hosts its own two tabs the same way.
 */
public class FavoriteRecipes extends ActionBarActivity implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
    /**
     * Public and set before addTabs runs, so the tab fragments can read them through their
     * activity.
     */
    public DBHelper db;
    public ConnectionDetector cd;
    public MySharedPreferences sp;
    CustomViewPager mViewPager;
    TabHost mTabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recipe_comment_activity);
        db = new DBHelper(this);
        cd = new ConnectionDetector(this);
        sp = new MySharedPreferences(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View cView = getLayoutInflater().inflate(R.layout.action_bar_with_back_btn, null);
        actionBar.setCustomView(cView);
        cView.findViewById(R.id.action_bar_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending the back button through onBackPressed gives it the same slide-out
                // transition.
                onBackPressed();
            }
        });

        addTabs((TextView) cView.findViewById(R.id.action_bar_title));
    }

    protected void addTabs(TextView title) {
        title.setText(getString(R.string.selected_foods));
        setupTabs(getString(R.string.my_collections), CollectionCategoryListTab.class,
                getString(R.string.my_favorite_recipes), FavoriteRecipeCategoryListTab.class);
    }

    /**
     * Builds the two tabs and their pages, and opens the one the tab_index extra names.
     */
    protected void setupTabs(String title0, Class<?> page0, String title1, Class<?> page1) {
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() must come before addTab when the TabHost is found by id rather than hosted by a
        // TabActivity.
        mTabHost.setup();
        String[] titles = {title0, title1};
        for (int i = 0; i < titles.length; i++) {
            View view = getLayoutInflater().inflate(R.layout.tabs_bg, null);
            ((TextView) view.findViewById(R.id.tabs_text)).setText(titles[i]);
            mTabHost.addTab(mTabHost.newTabSpec("Tab" + i).setIndicator(view).setContent(new TabHost.TabContentFactory() {
                @Override
                public View createTabContent(String tag) {
                    // An empty view: the page itself lives in the ViewPager.
                    return new View(mTabHost.getContext());
                }
            }));
        }
        List<Fragment> fragments = new Vector<Fragment>();
        // Fragments are created by class name, so each page class needs a public no-argument
        // constructor.
        fragments.add(Fragment.instantiate(this, page0.getName()));
        fragments.add(Fragment.instantiate(this, page1.getName()));
        mViewPager = (CustomViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(), fragments));
        // The listeners are attached before the current tab is set, so choosing tab 1 also moves
        // the pager.
        mViewPager.setOnPageChangeListener(this);
        mTabHost.setOnTabChangedListener(this);
        // TabHost ignores an index outside 0 to 1, so a bad tab_index leaves tab 0. The next line
        // syncs the pager anyway, which also covers tab 0, where no change event fires.
        mTabHost.setCurrentTab(getIntent().getIntExtra("tab_index", 0));
        mViewPager.setCurrentItem(mTabHost.getCurrentTab());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
    }

    @Override
    protected void onDestroy() {
        // PersonalPlans cancels its own tag and then calls this method, so both tags are cancelled
        // for that screen.
        AppController.getInstance().cancelPendingRequests("FavoriteRecipeCategory");
        super.onDestroy();
    }

    @Override
    public void onTabChanged(String tag) {
        // The two listeners call each other. TabHost ignores a request for the tab it already
        // shows, and ViewPager reports no selection for the page it is on, which ends the loop.
        mViewPager.setCurrentItem(mTabHost.getCurrentTab());
    }

    @Override
    public void onPageSelected(int position) {
        mTabHost.setCurrentTab(position);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }
}
