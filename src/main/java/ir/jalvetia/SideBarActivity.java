/*
 * Runs the app's main screen: a custom action bar, a left navigation drawer, and one content
 * fragment held in Page. onCreate builds the action bar, inline recipe search, the one-time
 * tutorial overlay and the fixed drawer items, then adds Page to content_frame. onResume rebuilds
 * the parts that depend on the saved account state each time the screen returns: the profile or
 * login header, the options popup and the push registration check. Shared preferences under the
 * keys type, userid, score and gcm decide which header, which menu actions and which registration
 * step apply. Most drawer actions start another activity with a slide-in transition and then close
 * the drawer.
 */
package ir.jalvetia;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.showcase.ShowcaseView;
import com.showcase.targets.ViewTarget;

import ir.jalvetia.about_us.AboutUs;
import ir.jalvetia.adapter.MyArrayAdapter;
import ir.jalvetia.board.TipsList;
import ir.jalvetia.message.Message;
import ir.jalvetia.message.ServerUtilities;
import ir.jalvetia.network.ShareApp;
import ir.jalvetia.personal_plans.PersonalPlans;
import ir.jalvetia.profile.MyProfile;
import ir.jalvetia.recipe.FavoriteRecipes;
import ir.jalvetia.search_ingredients.SearchIngredients;
import ir.jalvetia.search_recipes.RecipeSearchResult;
import ir.jalvetia.search_recipes.Search;
import ir.jalvetia.search_recipes.SuggestRecipe;
import ir.jalvetia.util.Chronometer;
import ir.jalvetia.util.ConnectionDetector;
import ir.jalvetia.util.CustomImageLoader;
import ir.jalvetia.util.MySharedPreferences;
import ir.jalvetia.util.Tools;
import ir.jalvetia.util.menu.ActionItem;
import ir.jalvetia.util.menu.QuickAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SideBarActivity extends ActionBarActivity {
	/**
	 * Inflates the layout resource id held in Layout into the container without attaching it;
	 * onCreateView is final, so a subclass picks its screen only by setting Layout before the view
	 * is created.
	 */
	public static class PlaceholderFragment extends Fragment {

		/**
		 * Holds a layout resource id, not a view; it must be a valid id when onCreateView runs or
		 * inflation fails.
		 */
		protected int Layout;

		@Override
		public final View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {

			View rootView = inflater.inflate(Layout, container, false);
			return rootView;
		}
	}

	/**
	 * Filled by initializeMenuItems and then emptied and refilled on every onResume, so it always
	 * holds exactly one header view.
	 */
	public LinearLayout headerContainer;

	private LayoutInflater inflater;

	public LinearLayout menuItems;
	/**
	 * onCreate adds this fragment to content_frame, so it must already refer to a fragment by
	 * then; nothing in this class assigns it.
	 */
	public Fragment Page;
	public ActionBar actionBar;
	public View actionBarView;
	/**
	 * Recreated in each onResume by loadMenuItems, so the options button always shows the popup
	 * built on the most recent resume.
	 */
	public QuickAction quickAction;
	public MySharedPreferences sp;
	public ConnectionDetector cd;
	/**
	 * Written on each onResume from the stored account type; true only when type is user.
	 */
	public boolean loggedIn;
	/**
	 * Kept as a field, unlike the other drawer items, which stay local to initializeMenuItems.
	 */
	public View favoriteRecipes;
	public DrawerLayout mainLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set first, because every findViewById below and the DrawerLayout
		// lookup depend on it.
		setContentView(R.layout.side_bar);

		sp = new MySharedPreferences(this);
		cd = new ConnectionDetector(this);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		/** CREATE CUSTOM ACTION BAR **/

		actionBar = getSupportActionBar();
		// Only the custom view is shown, so the title and home icon are hidden and the inflated
		// action bar layout supplies every control.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBarView = getLayoutInflater().inflate(R.layout.action_bar_main,
				null);
		actionBar.setCustomView(actionBarView);

		actionBarView.findViewById(R.id.sidebar_toggle_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						toggleDrawer();

					}
				});

		actionBarView.findViewById(R.id.options_menu).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						quickAction.show(v);

					}
				});

		actionBarView.findViewById(R.id.rate).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Hands the fixed app page address to whatever activity handles
						// ACTION_EDIT for that URI.
						Intent i = new Intent(
								Intent.ACTION_EDIT,
								Uri.parse("http://cafebazaar.ir/app/?id=ir.jalvetia"));

						startActivity(i);

					}
				});

		final View searchBox = actionBarView.findViewById(R.id.search_box);

		actionBarView.findViewById(R.id.search).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The search box starts out hidden; this button reveals it with a
						// slide-in, and the cancel button below hides it again with the matching
						// slide-out.
						searchBox.setVisibility(View.VISIBLE);
						searchBox.startAnimation(AnimationUtils.loadAnimation(
								getApplicationContext(), R.anim.slide_in_top));
					}
				});

		actionBarView.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						searchBox.setVisibility(View.GONE);
						searchBox.startAnimation(AnimationUtils.loadAnimation(
								getApplicationContext(), R.anim.slide_out_top));
					}
				});

		final EditText recipeName = (EditText) actionBarView
				.findViewById(R.id.recipe_name);

		// Fixed filters sent with every quick search; all four are "0", and the same object is
		// shared by the keyboard search and the search button.
		final JSONObject searchOptions = new JSONObject();
		try {
			searchOptions.put("meal", "0");
			searchOptions.put("rec_style", "0");
			searchOptions.put("making_time", "0");
			searchOptions.put("cook_way", "0");
		} catch (JSONException e1) {

			e1.printStackTrace();
		}

		recipeName
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						boolean handled = false;
						// Only the keyboard's search action is handled; any other editor action
						// returns false so the system treats it normally.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {

							String t = recipeName.getText().toString();
							// Only an exact empty string is rejected. Any other text goes out as
							// a quoted JSON string, so soup becomes {"val": "soup"}.
							if (!t.equals("")) {
								Intent i = new Intent(SideBarActivity.this,
										RecipeSearchResult.class);
								i.putExtra("searchMethod", "1");
								i.putExtra("fixOptions", searchOptions.toString());
								i.putExtra("postOption",
										String.format("{\"val\": %s}", JSONObject.quote(t)));
								startActivity(i);
							} else {
								Tools.makeToast(SideBarActivity.this, getString(R.string.empty_input),
										Toast.LENGTH_SHORT, -1);
							}
							// Set even for empty input, so the search key press is consumed after
							// the empty-input toast instead of passing on.
							handled = true;
						}
						return handled;
					}
				});

		actionBarView.findViewById(R.id.search_recipe).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String t = recipeName.getText().toString();
						// Same check and same extras as the keyboard search path, so both ways of
						// searching open RecipeSearchResult with identical data.
						if (!t.equals("")) {
							Intent i = new Intent(SideBarActivity.this,
									RecipeSearchResult.class);
							i.putExtra("searchMethod", "1");
							i.putExtra("fixOptions", searchOptions.toString());
							i.putExtra("postOption",
									String.format("{\"val\": %s}", JSONObject.quote(t)));
							startActivity(i);
						} else {
							Tools.makeToast(SideBarActivity.this, getString(R.string.empty_input),
									Toast.LENGTH_SHORT, -1);
						}

					}
				});

		// Builds the tutorial overlay that points at the drawer toggle button, using the login
		// button dimension for its size.
		new ShowcaseView.Builder(this, true,
				getResources()
						.getDimension(R.dimen.showcase_login_btn), 1)
				.setTarget(new ViewTarget(R.id.sidebar_toggle_btn, this))
				.setContentTitle(R.string.menu_btn_title)
				.setContentText(R.string.menu_btn_text)
				.setButtonText(R.string.cont
				).singleShot(20)
				.build();

		/** SET UP MAIN LAYOUT **/

		mainLayout = (DrawerLayout) findViewById(R.id.side_bar_main);
		// On recreation the fragment manager restores the fragment it already holds, so adding
		// Page again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content_frame, Page).commit();
		}

		// Must come after actionBarView and mainLayout are set, because checkOrientation uses
		// both.
		checkOrientation();

		/** INITIALIZE SIDE BAR MENU ITEMS **/

		initializeMenuItems();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Clears the previous header so a change of account state between resumes, such as a
		// logout, shows the matching header.
		headerContainer.removeAllViews();
		View header;

		/** ADD MY PROFILE HEADER **/

		if (sp.getFromPreferences("type").equals("user")) {
			// A stored type of exactly "user" selects the profile header; any other value,
			// including guest, falls through to the login header.
			loggedIn = true;
			header = inflater.inflate(R.layout.side_bar_user_profile, null);
			header.findViewById(R.id.my_profile).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							if (cd.isConnectingToInternet()) {
								Intent i = new Intent(SideBarActivity.this,
										MyProfile.class);
								// The stored user id is read with 0 as the default, so a missing
								// id opens the profile screen with 0.
								i.putExtra("user_id", sp.sharedPreferences.getInt("userid", 0));
								startActivity(i);
								overridePendingTransition(
										R.anim.right_slide_in,
										R.anim.nude);
								mainLayout.closeDrawer(Gravity.LEFT);
							} else {
								Tools.makeToast(SideBarActivity.this,
										getString(R.string.connection_error),
										Toast.LENGTH_SHORT, -1);
							}

						}
					});

			CustomImageLoader customImageLoader = new CustomImageLoader(this);

			ImageView profile_avatar = (ImageView) header
					.findViewById(R.id.profile_image);
			customImageLoader.DisplayImage(
					sp.getFromPreferences("profile_image"),
					R.drawable.profile_avatar, profile_avatar);

			TextView profileName = (TextView) header
					.findViewById(R.id.profile_name);
			// First and last name are joined with one space; if either is stored as empty the
			// space still appears.
			profileName.setText(sp.getFromPreferences("f_name")
					+ " "
					+ sp.getFromPreferences("l_name"));

			try {
				// The score is stored as a JSON string; if it fails to parse or lacks a key, the
				// error is printed and any header fields not yet set keep their layout defaults.
				JSONObject userScore = new JSONObject(
						sp.getFromPreferences("score"));

				((TextView) header.findViewById(R.id.user_level)).setText(userScore
						.getString("level_number"));

				((TextView) header.findViewById(R.id.user_credit)).setText(userScore
						.getString("total"));

				((TextView) header.findViewById(R.id.user_award)).setText(userScore
						.getString("reward_credit"));

				// The progress bar width is score * 100 / finishScore in integer math inside a
				// container fixed at width 100, so score 30 of 120 gives width 25, a quarter of
				// the container.
				int score = userScore.getInt("total");
				int finishScore = userScore.getInt("finish_score");

				((TextView) header.findViewById(R.id.user_progress_text)).setText(score
						+ "/"
						+ finishScore);

				((LinearLayout.LayoutParams) header
						.findViewById(R.id.user_progress_container)
						.getLayoutParams()).width = 100;
				((RelativeLayout.LayoutParams) header
						.findViewById(R.id.user_progress).getLayoutParams()).width = score
						* 100 / finishScore;

			} catch (JSONException e) {

				// A JSON failure leaves the header in place without score data; the header is
				// still added below.
				e.printStackTrace();
			}

		} else {

			/** ADD LOGIN BUTTON **/

			loggedIn = false;
			// Guest header: the login button is made visible, and tapping it opens Login with
			// login set to 1 and finishes this activity.
			header = inflater.inflate(R.layout.side_bar_login, null);

			View login = header.findViewById(R.id.login);
			login.setVisibility(View.VISIBLE);

			login.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(SideBarActivity.this, Login.class);
					i.putExtra("login", 1);
					startActivity(i);
					overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
					// Finishing removes this screen from the back stack, so Back from Login does
					// not return to the logged-out drawer.
					finish();
				}
			});
		}

		// Added once per resume after the clear above, for either branch.
		headerContainer.addView(header);

		// Rebuilt here rather than once in onCreate, so each resume gets a fresh popup.
		loadMenuItems();

		// Runs on every resume; checkGCM itself decides whether any registration step is still
		// needed.
		checkGCM();

	}

	private void loadMenuItems() {
		// The ids 1, 2 and 3 given here are the actionId values the click listener below switches
		// on, so they must stay in step.
		ActionItem messageItem = new ActionItem(1, getString(R.string.messages),
				getResources().getDrawable(R.drawable.icon_message_gray));

		ActionItem shareItem = new ActionItem(2, getString(R.string.share),
				getResources().getDrawable(R.drawable.icon_share));

		ActionItem exitItem = new ActionItem(3, getString(R.string.exit),
				getResources().getDrawable(R.drawable.icon_logout));

		// All three items are sticky, so each branch of the listener dismisses the popup itself.
		messageItem.setSticky(true);
		shareItem.setSticky(true);
		exitItem.setSticky(true);

		// The popup lists its items vertically, in the order they are added below.
		quickAction = new QuickAction(this, LinearLayout.VERTICAL);
		quickAction.addActionItem(messageItem);
		quickAction.addActionItem(shareItem);
		quickAction.addActionItem(exitItem);

		quickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, int pos,
											int actionId) {

						// Action ids not matching 1, 2 or 3 do nothing and leave the popup open.
						if (actionId == 1) {

							startActivity(new Intent(SideBarActivity.this,
									Message.class));
							quickAction.dismiss();
						} else if (actionId == 2) {

							// Builds a title-less dialog with a transparent window background so
							// only the dialog_share layout is visible.
							final Dialog dialog = new Dialog(SideBarActivity.this);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.getWindow().setBackgroundDrawable(
									new ColorDrawable(Color.TRANSPARENT));
							dialog.setContentView(R.layout.dialog_share);

							dialog.findViewById(R.id.share_by_viber)
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Each share button sends the same invitation text
											// through ShareApp.sendMessage, differing only in the
											// integer code passed as the last argument.
											ShareApp.sendMessage(SideBarActivity.this,
													getString(R.string.invitation),
													1);
										}
									});

							dialog.findViewById(R.id.share_by_whatsapp)
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											ShareApp.sendMessage(SideBarActivity.this,
													getString(R.string.invitation),
													2);
										}
									});

							dialog.findViewById(R.id.share_by_telegram)
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											ShareApp.sendMessage(SideBarActivity.this,
													getString(R.string.invitation),
													3);
										}
									});

							dialog.findViewById(R.id.share_by_line)
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											ShareApp.sendMessage(SideBarActivity.this,
													getString(R.string.invitation),
													4);
										}
									});

							dialog.findViewById(R.id.share_by_hike)
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											ShareApp.sendMessage(SideBarActivity.this,
													getString(R.string.invitation),
													5);
										}
									});

							dialog.show();
							quickAction.dismiss();
						} else if (actionId == 3) {
							// Logging out only rewrites the stored type to guest; the next
							// onResume and the favorites item read this value, and this activity
							// is finished after Login starts.
							sp.saveToPreferences("type", "guest");
							startActivity(new Intent(SideBarActivity.this,
									Login.class));
							overridePendingTransition(R.anim.right_slide_in,
									R.anim.nude);
							finish();
							quickAction.dismiss();
						}
					}
				});
	}

	public void toggleDrawer() {
		// Acts only on the left drawer; in landscape the drawer is locked closed, and the toggle
		// button that calls this is hidden.
		if (mainLayout.isDrawerOpen(Gravity.LEFT))
			mainLayout.closeDrawer(Gravity.LEFT);
		else
			mainLayout.openDrawer(Gravity.LEFT);
	}

	public void initializeMenuItems() {
		// Sets headerContainer before onResume first runs, since onResume empties and fills it.
		headerContainer = (LinearLayout) findViewById(R.id.header);
		menuItems = (LinearLayout) findViewById(R.id.menu_items);

		View search, mealPlan, basket, recipeSuggest, timer, tips, reportBug, aboutUs;
		// Every drawer item inflates the same side_bar_item layout; only its icon, text and click
		// listener differ.
		search = inflater.inflate(R.layout.side_bar_item, null);
		favoriteRecipes = inflater.inflate(R.layout.side_bar_item, null);
		mealPlan = inflater.inflate(R.layout.side_bar_item, null);
		basket = inflater.inflate(R.layout.side_bar_item, null);
		recipeSuggest = inflater.inflate(R.layout.side_bar_item, null);
		timer = inflater.inflate(R.layout.side_bar_item, null);
		tips = inflater.inflate(R.layout.side_bar_item, null);
		reportBug = inflater.inflate(R.layout.side_bar_item, null);
		aboutUs = inflater.inflate(R.layout.side_bar_item, null);

		// Opens the site address in Globals.siteUrl with ACTION_VIEW and closes the drawer.
		findViewById(R.id.visit_website).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(Globals.siteUrl)));
						mainLayout.closeDrawer(Gravity.LEFT);
					}
				});

		search.findViewById(R.id.item_icon).setBackgroundResource(R.drawable.icon_search);
		((TextView) search.findViewById(R.id.item_text))
				.setText(getString(R.string.search));

		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The chooser dialog only appears when a connection is available; otherwise only a
				// connection error toast is shown.
				if (cd.isConnectingToInternet()) {

					List<String> dropDownList = new ArrayList<String>();

					dropDownList.add(getString(R.string.search_recipes));
					dropDownList.add(getString(R.string.search_ingredients));

					final Dialog dialog = new Dialog(SideBarActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));
					dialog.setContentView(R.layout.context_menu);

					((TextView) dialog.findViewById(R.id.title))
							.setText(getString(R.string.choose));

					ListView listView = (ListView) dialog
							.findViewById(android.R.id.list);

					MyArrayAdapter adapter = new MyArrayAdapter(
							SideBarActivity.this, R.layout.spinner_item, dropDownList);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
												View view, int position, long id) {
							// Position 0 is recipe search and position 1 is ingredient search,
							// matching the order the two strings were added to the list.
							if (position == 0) {
								startActivity(new Intent(SideBarActivity.this,
										Search.class));
								overridePendingTransition(
										R.anim.right_slide_in,
										R.anim.nude);
							} else if (position == 1) {
								startActivity(new Intent(SideBarActivity.this,
										SearchIngredients.class));
								overridePendingTransition(
										R.anim.right_slide_in,
										R.anim.nude);
							}
							mainLayout.closeDrawer(Gravity.LEFT);
							dialog.dismiss();
						}
					});

					dialog.show();
				} else {
					Tools.makeToast(SideBarActivity.this,
							getString(R.string.connection_error),
							Toast.LENGTH_SHORT, -1);
				}
			}
		});

		favoriteRecipes.findViewById(R.id.item_icon).setBackgroundResource(
				R.drawable.icon_favorite_recipes);
		((TextView) favoriteRecipes.findViewById(R.id.item_text))
				.setText(getString(R.string.selected_foods));

		favoriteRecipes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Favorites need the stored type user; guest gets a login prompt, and any other
				// stored value does nothing at all.
				if (sp.getFromPreferences("type").equals("user")) {

					List<String> dropDownList = new ArrayList<String>();

					dropDownList.add(getString(R.string.favorite_recipes));
					dropDownList.add(getString(R.string.my_collections));

					final Dialog dialog = new Dialog(SideBarActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));
					dialog.setContentView(R.layout.context_menu);

					((TextView) dialog.findViewById(R.id.title))
							.setText(getString(R.string.choose));

					ListView listView = (ListView) dialog
							.findViewById(android.R.id.list);

					MyArrayAdapter adapter = new MyArrayAdapter(
							SideBarActivity.this, R.layout.spinner_item, dropDownList);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
												View view, int position, long id) {
							Intent i = new Intent(SideBarActivity.this,
									FavoriteRecipes.class);
							// The list positions map to swapped tab indexes: favorite recipes
							// opens tab 1 and my collections opens tab 0.
							if (position == 0)
								i.putExtra("tab_index", 1);
							else if (position == 1)
								i.putExtra("tab_index", 0);
							startActivity(i);
							overridePendingTransition(R.anim.right_slide_in,
									R.anim.nude);
							mainLayout.closeDrawer(Gravity.LEFT);
							dialog.dismiss();
						}
					});

					dialog.show();

				} else if (sp.getFromPreferences("type").equals("guest")) {
					// Same toast helper as elsewhere, but called with 0 as the last argument
					// instead of -1.
					Tools.makeToast(
							SideBarActivity.this,
							getString(R.string.login_first),
							Toast.LENGTH_SHORT, 0);
				}
			}
		});

		mealPlan.findViewById(R.id.item_icon).setBackgroundResource(
				R.drawable.icon_schedule);
		((TextView) mealPlan.findViewById(R.id.item_text))
				.setText(getString(R.string.meal_plan));

		mealPlan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(SideBarActivity.this, PersonalPlans.class);
				// Meal plan and basket both open PersonalPlans; only tab_index differs, 1 here and
				// 0 for basket.
				i.putExtra("tab_index", 1);
				startActivity(i);
				overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
				mainLayout.closeDrawer(Gravity.LEFT);
			}
		});

		basket.findViewById(R.id.item_icon).setBackgroundResource(
				R.drawable.icon_basket);
		((TextView) basket.findViewById(R.id.item_text))
				.setText(getString(R.string.basket));

		basket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(SideBarActivity.this, PersonalPlans.class);
				i.putExtra("tab_index", 0);
				startActivity(i);
				overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
				mainLayout.closeDrawer(Gravity.LEFT);
			}
		});

		recipeSuggest.findViewById(R.id.item_icon).setBackgroundResource(
				R.drawable.icon_recipe_suggest);
		((TextView) recipeSuggest.findViewById(R.id.item_text))
				.setText(getString(R.string.what_to_cook));

		recipeSuggest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				startActivity(new Intent(SideBarActivity.this,
						SuggestRecipe.class));
				overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
				mainLayout.closeDrawer(Gravity.LEFT);
			}
		});

		timer.findViewById(R.id.item_icon).setBackgroundResource(
				R.drawable.icon_clock);
		((TextView) timer.findViewById(R.id.item_text))
				.setText(getString(R.string.timer));

		timer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The timer needs API level 11 or higher; on older devices only a long toast is
				// shown and the drawer stays open.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					Intent i = new Intent(SideBarActivity.this, Chronometer.class);
					// A duration of 0 is passed whenever the timer is opened from the drawer.
					i.putExtra("duration", 0);
					startActivity(i);
					overridePendingTransition(R.anim.fade_in, R.anim.nude);
					mainLayout.closeDrawer(Gravity.LEFT);
				} else
					Tools.makeToast(SideBarActivity.this,
							getString(R.string.low_api), Toast.LENGTH_LONG,
							-1);
			}
		});

		tips.findViewById(R.id.item_icon).setBackgroundResource(
				R.drawable.icon_bulb);
		((TextView) tips.findViewById(R.id.item_text))
				.setText(getString(R.string.essential_tips));

		tips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (cd.isConnectingToInternet()) {

					List<String> dropDownList = new ArrayList<String>();

					dropDownList.add(getString(R.string.cooking_tips));
					dropDownList.add(getString(R.string.health_tips));

					final Dialog dialog = new Dialog(SideBarActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));
					dialog.setContentView(R.layout.context_menu);

					((TextView) dialog.findViewById(R.id.title))
							.setText(getString(R.string.choose));

					ListView listView = (ListView) dialog
							.findViewById(android.R.id.list);

					MyArrayAdapter adapter = new MyArrayAdapter(
							SideBarActivity.this, R.layout.spinner_item, dropDownList);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
												View view, int position, long id) {
							Intent i = new Intent(SideBarActivity.this,
									TipsList.class);
							// The tip type is 0 for cooking tips and 1 for health tips, following
							// the list order.
							if (position == 0)
								i.putExtra("type", 0);
							else if (position == 1)
								i.putExtra("type", 1);
							startActivity(i);
							overridePendingTransition(R.anim.right_slide_in,
									R.anim.nude);
							mainLayout.closeDrawer(Gravity.LEFT);
							dialog.dismiss();
						}
					});

					dialog.show();
				} else {
					Tools.makeToast(SideBarActivity.this,
							getString(R.string.connection_error),
							Toast.LENGTH_SHORT, -1);
				}

			}
		});

		reportBug.findViewById(R.id.item_icon).setBackgroundResource(
				R.drawable.icon_bug);
		((TextView) reportBug.findViewById(R.id.item_text))
				.setText(getString(R.string.report_bug_title));

		reportBug.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Bug reports go through Login with the bug extra set to 0, and this activity is
				// finished, unlike most items, which only close the drawer.
				Intent i = new Intent(SideBarActivity.this, Login.class);
				i.putExtra("bug", 0);
				startActivity(i);

				overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
				finish();

			}
		});

		aboutUs.findViewById(R.id.item_icon).setBackgroundResource(
				R.drawable.icon_info);
		((TextView) aboutUs.findViewById(R.id.item_text))
				.setText(getString(R.string.about_us));

		aboutUs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				startActivity(new Intent(SideBarActivity.this, AboutUs.class));
				overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
				mainLayout.closeDrawer(Gravity.LEFT);

			}
		});

		// The order here sets the visual order, which differs from inflation order: tips is placed
		// before timer.
		menuItems.addView(search);
		menuItems.addView(favoriteRecipes);
		menuItems.addView(mealPlan);
		menuItems.addView(basket);
		menuItems.addView(recipeSuggest);
		menuItems.addView(tips);
		menuItems.addView(timer);
		menuItems.addView(reportBug);
		menuItems.addView(aboutUs);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Re-applies the orientation rule when the activity receives a configuration change
		// instead of being recreated.
		super.onConfigurationChanged(newConfig);
		checkOrientation();
	}

	// In landscape hide the sidebar toggle button and lock the drawer closed
	private void checkOrientation() {
		// In landscape the toggle is hidden and the drawer locked closed, so it cannot be swiped
		// open; portrait restores both.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			actionBarView.findViewById(R.id.sidebar_toggle_btn).setVisibility(
					View.GONE);
			mainLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		} else {
			actionBarView.findViewById(R.id.sidebar_toggle_btn).setVisibility(
					View.VISIBLE);
			mainLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
	}

	private void checkGCM() {

		// Nothing happens offline. An empty stored gcm value runs the registration path;
		// otherwise, if gcm_update_info is empty and a non-zero userid is stored,
		// ServerUtilities.update is called instead.
		if (cd.isConnectingToInternet()) {
			if (sp.getFromPreferences("gcm").equals("")) {
				// Make sure the device has the proper dependencies.

				try {
					// checkDevice and checkManifest throw when the device or manifest cannot
					// support GCM; the broad catch below turns that into a printed stack trace and
					// skips registration.
					GCMRegistrar.checkDevice(this);

					// Make sure the manifest was properly set.

					GCMRegistrar.checkManifest(this);

					// An empty registration id means the device has no id yet, so it registers
					// with Globals.SENDER_ID; a non-empty id only needs to be sent to the server.
					final String regId = GCMRegistrar.getRegistrationId(this);

					if (regId.equals("")) {
						// Not registered with GCM yet.
						GCMRegistrar.register(this, Globals.SENDER_ID);
					} else {
						// Device is already registered on GCM, needs to check
						// if it is
						// registered on our server as well.
						if (!GCMRegistrar.isRegisteredOnServer(this)) {
							// Sends the existing registration id to the server only when
							// GCMRegistrar reports it is not yet registered there.
							ServerUtilities.register(this, regId);
						}
					}
				} catch (Exception e) {
					// Any failure in the registration path is printed and the check is tried again
					// on the next resume.
					e.printStackTrace();
				}
			} else if (sp.getFromPreferences("gcm_update_info").equals("") &&
                    sp.sharedPreferences.getInt("userid", 0) != 0)
				ServerUtilities.update(this);
		}

	}

}
