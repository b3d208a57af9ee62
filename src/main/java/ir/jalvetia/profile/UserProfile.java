/*
 * Shows another user's profile screen. It reads the user id from the launching intent, checks for
 * a connection, and posts a "user_profile" request on the shared Volley queue under TAG. On
 * success it builds a UserInfo, then updateUserInfo builds two tabs and a swipeable pager of
 * UserRecipes and AboutUser, fills the header and avatar, and wires the follow buttons. Tabs and
 * pager are tied by index: a tab change moves the pager and a page change moves the tab. The
 * fragments read the public userInfo and userId, so the pager is created only after the response
 * arrives, and onDestroy cancels requests under the same tag.
 */
package ir.jalvetia.profile;

import android.app.Dialog;
import android.content.Context;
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
import ir.jalvetia.util.ConnectionDetector;
import ir.jalvetia.util.CustomViewPager;
import ir.jalvetia.util.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends ActionBarActivity implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

    private TabHost mTabHost;
    private CustomViewPager mViewPager;
    /**
     * Keyed by tab tag ("Tab1", "Tab2"), filled as each tab is added in initialiseTabHost.
     */
    private HashMap<String, TabInfo> mapTabInfo = new HashMap<String, TabInfo>();
    /**
     * Holds the savedInstanceState given to onCreate, which is null on a fresh launch, and is
     * handed to each TabInfo as its arguments.
     */
    private Bundle bundle;
    private ScrollView mVerticalScroll;

    /**
     * Stays null until a successful profile response arrives; UserRecipes reads it directly once
     * the pager creates it.
     */
    public UserInfo userInfo;
    /**
     * Taken from the "user_id" intent extra, or 0 when the extra is missing; sent as the request
     * parameter and reused by the follow actions and the show-more link.
     */
    public int userId;

    private static final String TAG = "UserProfile";
    private View follow, unFollow;
    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile);

        this.bundle = savedInstanceState;
        userId = this.getIntent().getIntExtra("user_id", 0);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View cView = getLayoutInflater().inflate(R.layout.action_bar_with_back_btn, null);
        actionBar.setCustomView(cView);

        TextView title = (TextView) cView.findViewById(R.id.action_bar_title);
        title.setText(getString(R.string.user_profile));

        View back = cView.findViewById(R.id.action_bar_btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
                finish();
            }
        });


        ConnectionDetector cd = new ConnectionDetector(this);
        // The button lookups and the request happen only when online; offline, a toast is shown
        // and the screen closes through onBackPressed.
        if (cd.isConnectingToInternet()) {
            follow = this.findViewById(R.id.follow);
            unFollow = this.findViewById(R.id.unfollow);
            loadUserInfo();
        } else {
            Tools.makeToast(this, getString(R.string.connection_error), Toast.LENGTH_SHORT, -1);
            onBackPressed();
        }


        this.mTabHost = (TabHost) this.findViewById(android.R.id.tabhost);

        // setup() must run before any tab is added because this TabHost is found by id rather than
        // hosted by a TabActivity.
        this.mTabHost.setup();


    }

    private void loadUserInfo() {
        // The dialog opened here is hidden first thing in the response callback and again in
        // updateUserInfo.
        Tools.showLoadingDialog(this);

        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", String.valueOf(userId));
        CustomRequest request = new CustomRequest(this, "user_profile", params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {

                try {
                    Tools.hideLoadingDialog();
                    // A true "status" means the profile is under "value"; false shows an error
                    // toast and closes the screen.
                    if (response.getBoolean("status")) {
                        userInfo = new UserInfo(response.getJSONObject("value"), UserProfile.this);

                        updateUserInfo();

                    } else {
                        Tools.makeToast(UserProfile.this, getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
                        onBackPressed();

                    }
                } catch (JSONException e) {
                    // A parse error is only logged; the loading dialog was already hidden, so the
                    // screen stays open with empty views.
                    Log.e("Response Error _ " + UserProfile.this.getClass().getSimpleName(), "----" + e.getMessage());
                }


            }
        });

        // Tagging with TAG lets onDestroy cancel this request if the activity goes away first.
        AppController.getInstance().addToRequestQueue(request, TAG);
    }

    private void updateUserInfo() {
        // Tabs go first and the pager second, and both must exist before setCurrentTab(1): that
        // call fires onTabChanged, which uses mViewPager to move to page 1, the AboutUser page.
        this.initialiseTabHost();
        this.initializeViewPager();

        mVerticalScroll = (ScrollView) this.findViewById(R.id.recipe_scroll_view);
        mTabHost.setCurrentTab(1);


        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader(this);

        ((TextView) this.findViewById(R.id.profile_name)).setText(userInfo.getFullName());
        ((TextView) this.findViewById(R.id.user_level)).setText(String.format(getString(R.string.level), userInfo.getLevelNumber()));
        ((TextView) this.findViewById(R.id.user_rank)).setText(String.format(getString(R.string.rate), userInfo.getRank()));
        ((TextView) this.findViewById(R.id.user_recipe_count)).setText(String.format(getString(R.string.recipe_count), userInfo.getRecipesCount()));

        NetworkImageView profileImage = (NetworkImageView) this.findViewById(R.id.profile_image);
        // The avatar drawable shows until the image at getAvatar() loads through the shared
        // ImageLoader.
        profileImage.setDefaultImageResId(R.drawable.profile_avatar);
        profileImage.setImageUrl(userInfo.getAvatar(), imageLoader);


        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the avatar opens a title-less dialog with a transparent background,
                // showing the full name and a larger copy of the same image, with a loading
                // drawable as its placeholder.
                Dialog dialog = new Dialog(UserProfile.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.user_image_preview);
                dialog.show();
                ((TextView) dialog.findViewById(R.id.full_name)).setText(userInfo.getFullName());
                NetworkImageView avatar = (NetworkImageView) dialog.findViewById(R.id.profile_image);
                avatar.setDefaultImageResId(R.drawable.loading);
                avatar.setImageUrl(userInfo.getAvatar(), imageLoader);
            }
        });

        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passes the profile's userId together with both button views to the shared
                // helper.
                Functions.followUser(UserProfile.this, userId, follow, unFollow);
            }
        });

        unFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Functions.unFollowUser(UserProfile.this, userId, follow, unFollow);
            }
        });

        // The follow button starts visible and the unfollow button hidden.
        follow.setVisibility(View.VISIBLE);
        unFollow.setVisibility(View.GONE);

        Tools.hideLoadingDialog();
        Handler handler = new Handler();
        // Scrolls the outer ScrollView back to the top after one second, once the views filled in
        // above have had time to lay out.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mVerticalScroll.fullScroll(View.FOCUS_UP);
            }
        }, 1000);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("tab", mTabHost.getCurrentTabTag()); //save the tab selected
        super.onSaveInstanceState(outState);
    }


    private void initializeViewPager() {
        // Page order must match tab order: index 0 is UserRecipes (Tab1) and index 1 is AboutUser
        // (Tab2), because the two listeners translate between them by position alone.
        List<Fragment> fragments = new Vector<Fragment>();
        fragments.add(Fragment.instantiate(this, UserRecipes.class.getName()));
        fragments.add(Fragment.instantiate(this, AboutUser.class.getName()));
        PagerAdapter mPagerAdapter = new PagerAdapter(super.getSupportFragmentManager(), fragments);
        this.mViewPager = (CustomViewPager) super.findViewById(R.id.viewpager);
        this.mViewPager.setAdapter(mPagerAdapter);
        this.mViewPager.setOnPageChangeListener(this);
    }

    /**
     * Initialise the Tab Host
     */
    private void initialiseTabHost() {
        TabInfo tabInfo = null;

        // Each tab gets a custom label view and an empty content view from TabFactory; the visible
        // content lives in the pager below.
        UserProfile.AddTab(this, this.mTabHost, this.mTabHost.newTabSpec("Tab1").setIndicator(createTabView(getString(R.string.recipes))), (tabInfo = new TabInfo("Tab1", UserRecipes.class, bundle)));
        this.mapTabInfo.put(tabInfo.tag, tabInfo);

        UserProfile.AddTab(this, this.mTabHost, this.mTabHost.newTabSpec("Tab2").setIndicator(createTabView(getString(R.string.about))), (tabInfo = new TabInfo("Tab2", AboutUser.class, bundle)));
        this.mapTabInfo.put(tabInfo.tag, tabInfo);

        mTabHost.setOnTabChangedListener(this);
    }


    /**
     * Static helper that attaches an inner TabFactory, created for the given activity, as the
     * tab's content and adds the spec; the tabInfo argument is not read here.
     */
    private static void AddTab(UserProfile activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
        // Attach a Tab view factory to the spec
        tabSpec.setContent(activity.new TabFactory(activity));
        tabHost.addTab(tabSpec);
    }


    @Override
    public void onTabChanged(String tag) {

        // Uses the tab's index rather than its tag, so tab 1 selects pager item 1.
        int pos = this.mTabHost.getCurrentTab();
        this.mViewPager.setCurrentItem(pos);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Mirrors a swipe back onto the tabs, completing the two-way link with onTabChanged.
        mTabHost.setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public View createTabView(final String text) {
        // Inflated without a parent, so the TabHost sizes the label view when it adds it as the
        // indicator.
        View view = LayoutInflater.from(this).inflate(R.layout.tabs_bg, null);
        TextView tv = (TextView) view.findViewById(R.id.tabs_text);
        tv.setText(text);

        return view;
    }


    @Override
    public void onBackPressed() {
        // Plays the slide-in and nude animations, then finishes; the offline and error paths also
        // close the screen through here.
        overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
        finish();

    }

    @Override
    protected void onDestroy() {
        // Cancels any request still queued under TAG, including the profile request, before the
        // activity is torn down.
        AppController.getInstance().cancelPendingRequests(TAG);

        super.onDestroy();
    }



    /**
     * Supplies each tab with an empty view whose minimum size is zero, since the tabs act only as
     * headers for the pager.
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

    /**
     * Maintains extrinsic info of a tab's construct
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
}
