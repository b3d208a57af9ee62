/*
 * Shows the profile of the user passed as "user_id": a header with name, level, rank, recipe count
 * and avatar, and four tabs (network, favorite recipes, own recipes, about) backed by a pager of
 * fragments. loadUserInfo fetches the profile from the server. On success it stores a UserInfo in
 * the public userInfo field and calls updateUserInfo, which rebuilds the tabs and the pager and
 * fills the header. The fragments read userInfo and userId from this activity, so the pager is
 * created only after userInfo is set. Tab index and pager position are kept in step in both
 * directions through onTabChanged and onPageSelected. The refresh button and a confirmed return
 * from editing both reload the whole profile.
 */
package ir.jalvetia.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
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
import ir.jalvetia.util.CustomViewPager;
import ir.jalvetia.util.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProfile extends ActionBarActivity implements TabHost.OnTabChangeListener,
        ViewPager.OnPageChangeListener {
    /**
     * Tag for this screen's requests; onDestroy cancels all requests queued with it.
     */
    private static final String TAG = "MyProfile";
    /**
     * Keyed by tab tag; each refresh puts entries under the same four tags, replacing the earlier
     * ones.
     */
    private HashMap<String, TabInfo> mapTabInfo = new HashMap<>();
    private HorizontalScrollView mHorizontalScroll;
    private ScrollView mVerticalScroll;
    private TabHost mTabHost;
    private CustomViewPager mViewPager;
    /**
     * The saved state from onCreate, passed as args into each TabInfo.
     */
    private Bundle bundle;
    /**
     * The pending scroll-to-top task, kept so that onDestroy can remove it from handler.
     */
    private Runnable runnable;
    private Handler handler = new Handler();

    /**
     * Public so the tab fragments can read it; it stays null until the first successful response.
     */
    public UserInfo userInfo;
    public int userId;
    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile);
        bundle = savedInstanceState;

        Intent intent = getIntent();
        userId = intent.getIntExtra("user_id", 0);

        // load action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View cView = getLayoutInflater().inflate(
                R.layout.action_bar_with_back_btn, null);
        actionBar.setCustomView(cView);

        // action bar title
        TextView title = (TextView) cView.findViewById(R.id.action_bar_title);
        title.setText(getString(R.string.my_profile));

        // back button action
        cView.findViewById(R.id.action_bar_btn_back).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        overridePendingTransition(R.anim.right_slide_in,
                                R.anim.nude);
                        finish();
                    }
                });

        View refreshBtn = cView.findViewById(R.id.right_btn);
        refreshBtn.setVisibility(View.VISIBLE);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUserInfo();
            }
        });

        findViewById(R.id.edit_profile).setVisibility(View.VISIBLE);
        findViewById(R.id.edit_profile).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MyProfile.this,
                                EditProfile.class);
                        // Request code 100 is matched in onActivityResult to reload the profile
                        // after editing.
                        startActivityForResult(intent, 100);
                    }
                });

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // A TabHost found by id needs setup before initialiseTabHost adds tabs to it.
        mTabHost.setup();
        loadUserInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed edit triggers a reload; a cancelled edit leaves the shown data as it
        // is.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            loadUserInfo();
        }
    }

    private void loadUserInfo() {
        // The dialog is hidden in the response callback and again at the end of updateUserInfo.
        Tools.showLoadingDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(userId));

        CustomRequest request = new CustomRequest(this, "user_profile", params,
                new CustomRequest.ResponseAction() {

                    @Override
                    public void onResponseAction(JSONObject response) {
                        try {
                            Tools.hideLoadingDialog();
                            if (response.getBoolean("status")) {
                                // Replaces any earlier profile, so a refresh shows new data in the
                                // header and in the rebuilt fragments.
                                userInfo = new UserInfo(
                                        response.getJSONObject("value"),
                                        MyProfile.this);
                                updateUserInfo();
                            } else {
                                Tools.makeToast(MyProfile.this,
                                        getString(R.string.error_occured),
                                        Toast.LENGTH_SHORT, -1);
                            }
                        } catch (JSONException e) {
                            Log.e("Response Error _ "
                                    + MyProfile.this.getClass().getSimpleName(),
                                    "----" + e.getMessage());
                        }
                    }
                });
        AppController.getInstance().addToRequestQueue(request,
                MyProfile.TAG);

    }

    private void updateUserInfo() {
        // Tabs and pager are rebuilt on every load, so new fragments are created and read the
        // current userInfo.
        initialiseTabHost();
        initializeViewPager();

        mHorizontalScroll = (HorizontalScrollView) findViewById(R.id.horizontal_scroll_view);
        mVerticalScroll = (ScrollView) findViewById(R.id.recipe_scroll_view);
        // Opens on index 3, the about-me tab; through onTabChanged this also moves the pager to
        // page 3.
        mTabHost.setCurrentTab(3);

        // The image loader is fetched once and then reused for the header and the preview dialog.
        if (imageLoader == null) {
            imageLoader = AppController.getInstance().getImageLoader(this);
        }

        ((TextView) findViewById(R.id.profile_name)).setText(userInfo
                .getFullName());
        ((TextView) findViewById(R.id.user_level)).setText(String.format(
                getString(R.string.level), userInfo.getLevelNumber()));
        ((TextView) findViewById(R.id.user_rank)).setText(String.format(
                getString(R.string.rate), userInfo.getRank()));
        ((TextView) findViewById(R.id.user_recipe_count))
                .setText(String.format(getString(R.string.recipe_count),
                        userInfo.getRecipesCount()));

        ((NetworkImageView) findViewById(R.id.profile_image))
                .setDefaultImageResId(R.drawable.profile_avatar);
        ((NetworkImageView) findViewById(R.id.profile_image)).setImageUrl(
                userInfo.getAvatar(), imageLoader);

        // Tapping the avatar opens a dialog with no title and a transparent background, showing
        // the same image and the full name.
        findViewById(R.id.profile_image).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Dialog dialog = new Dialog(MyProfile.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.user_image_preview);
                        // The dialog's views are filled after show, which works because its
                        // content view is already set.
                        dialog.show();
                        ((TextView) dialog.findViewById(R.id.full_name))
                                .setText(userInfo.getFullName());
                        ((NetworkImageView) dialog.findViewById(R.id.profile_image))
                                .setImageUrl(userInfo.getAvatar(), imageLoader);

                    }
                });
        Tools.hideLoadingDialog();

        // One second after the load, the outer scroll view is moved back to its top.
        runnable = new Runnable() {
            @Override
            public void run() {
                mVerticalScroll.fullScroll(ScrollView.FOCUS_UP);
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the current tab tag, for example "Tab4", under the key "tab".
        outState.putString("tab", mTabHost.getCurrentTabTag());
        super.onSaveInstanceState(outState);
    }

    private void initializeViewPager() {
        // The fragment order must match the tab order in initialiseTabHost, because a tab index is
        // used directly as the page position.
        List<Fragment> fragments = new Vector<>();
        fragments.add(Fragment.instantiate(this,
                MyProfileMyNetwork.class.getName()));
        fragments.add(Fragment.instantiate(this,
                MyProfileFavoriteRecipes.class.getName()));
        fragments.add(Fragment.instantiate(this,
                MyProfileMyRecipes.class.getName()));
        fragments.add(Fragment.instantiate(this,
                MyProfileAboutMe.class.getName()));

        PagerAdapter mPagerAdapter = new PagerAdapter(super
                .getSupportFragmentManager(), fragments);

        this.mViewPager = (CustomViewPager) super.findViewById(R.id.viewpager);
        this.mViewPager.setAdapter(mPagerAdapter);
        // Page changes reach onPageSelected and onPageScrolled, which move the tab strip.
        mViewPager.setOnPageChangeListener(this);

    }

    private void initialiseTabHost() {
        // Each refresh resets to the first tab and clears all tabs before adding the four again,
        // so repeated loads do not add duplicates.
        mTabHost.setCurrentTab(0);
        mTabHost.clearAllTabs();
        TabHost.TabSpec tabSpec;
        TabInfo tabInfo;

        tabSpec = mTabHost.newTabSpec("Tab1").setIndicator(
                createTabView(this.getString(R.string.my_network)));
        tabInfo = new TabInfo("Tab1", MyProfileMyNetwork.class, bundle);
        MyProfile.AddTab(this, mTabHost, tabSpec, tabInfo);
        this.mapTabInfo.put(tabInfo.tag, tabInfo);

        tabSpec = mTabHost.newTabSpec("Tab2").setIndicator(
                createTabView(this.getString(R.string.my_favorite_recipes)));
        tabInfo = new TabInfo("Tab2", MyProfileFavoriteRecipes.class, bundle);
        MyProfile.AddTab(this, mTabHost, tabSpec, tabInfo);
        this.mapTabInfo.put(tabInfo.tag, tabInfo);

        tabSpec = mTabHost.newTabSpec("Tab3").setIndicator(
                createTabView(this.getString(R.string.my_recipes)));
        tabInfo = new TabInfo("Tab3", MyProfileMyRecipes.class, bundle);
        MyProfile.AddTab(this, mTabHost, tabSpec, tabInfo);
        this.mapTabInfo.put(tabInfo.tag, tabInfo);

        tabSpec = mTabHost.newTabSpec("Tab4").setIndicator(
                createTabView(this.getString(R.string.about_me)));
        tabInfo = new TabInfo("Tab4", MyProfileAboutMe.class, bundle);
        MyProfile.AddTab(this, mTabHost, tabSpec, tabInfo);
        this.mapTabInfo.put(tabInfo.tag, tabInfo);
        mTabHost.setOnTabChangedListener(this);
    }

    private static void AddTab(MyProfile activity, TabHost tabHost,
                               TabHost.TabSpec tabSpec, TabInfo tabInfo) {
        // Each tab gets an empty placeholder view from TabFactory; the content the user sees is
        // the pager.
        tabSpec.setContent(activity.new TabFactory(activity));
        tabHost.addTab(tabSpec);
    }

    @Override
    public void onTabChanged(String tabId) {
        // Tab index maps one to one to page index; for example, tab 1 shows the favorites
        // fragment.
        int pos = mTabHost.getCurrentTab();
        this.mViewPager.setCurrentItem(pos);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // The tab view for the page being scrolled, or null when position has no matching child in
        // the tab widget.
        View currentView = mTabHost.getTabWidget().getChildAt(position);

        // keep the tab of the current page centered in the tab strip
        if (currentView != null) {
            int sWidth = mHorizontalScroll.getWidth();
            // Centers the tab in the strip: with strip width 480, tab left 300 and tab width 120,
            // leftPos = 300 - (480 - 120) / 2 = 120.
            int leftPos = currentView.getLeft()
                    - (sWidth - currentView.getWidth()) / 2;
            mHorizontalScroll.scrollTo(leftPos, 0);
        } else {
            // When there is no tab view, the strip is moved by the scroll's pixel offset instead.
            mHorizontalScroll.scrollBy(positionOffsetPixels, 0);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Setting the tab fires onTabChanged, which sets the same page again.
        this.mTabHost.setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    class TabFactory implements TabHost.TabContentFactory {

        private final Context mContext;

        public TabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            // Zero-size view so that the TabHost content area takes no space.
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

    /**
     * Inflates the tab indicator layout and puts the label text into it.
     */
    public View createTabView(String text) {
        View view = LayoutInflater.from(this).inflate(R.layout.tabs_bg, null);
        TextView tv = (TextView) view.findViewById(R.id.tabs_text);
        tv.setText(text);
        return view;
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Removes the pending scroll task so that it does not run after the activity is gone.
            handler.removeCallbacks(runnable);
        }
        AppController.getInstance().cancelPendingRequests(MyProfile.TAG);
        super.onDestroy();
    }
}
