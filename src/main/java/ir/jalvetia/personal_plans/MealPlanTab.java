/*
 * Fragment that shows a seven-day row from Saturday to Friday with solar calendar day numbers, and
 * below it five meal sections filled with recipe or ingredient cards for the selected day. One
 * Calendar, cal, is shared by every navigation handler: setDates draws the row from cal and leaves
 * cal one week ahead, so each handler moves cal relative to that lead before calling setDates. In
 * by-date mode a day tap asks the server for that date's plan, caches the returned array in the
 * default SharedPreferences under the date string and renders it, and falls back to that cache
 * when offline; deletions also go through the server. In every-week mode the plan comes only from
 * SharedPreferences under a weekday name, and deletions rewrite that entry locally. onCreateView
 * must run before onActivityCreated, which builds the meal sections and the string tables that
 * setDates and both render methods read.
 */
package ir.jalvetia.personal_plans;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ir.jalvetia.R;
import ir.jalvetia.adapter.MyArrayAdapter;
import ir.jalvetia.ingredient.Ingredient;
import ir.jalvetia.network.AppController;
import ir.jalvetia.network.CustomRequest;
import ir.jalvetia.recipe.FavoriteRecipes;
import ir.jalvetia.recipe.Recipe;
import ir.jalvetia.util.ConnectionDetector;
import ir.jalvetia.util.CustomImageLoader;
import ir.jalvetia.util.SolarCalendar;
import ir.jalvetia.util.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MealPlanTab extends Fragment {
	/**
	 * mealNames must keep this many rows.
	 */
	private static final int MEAL_COUNT = 5;
	View rootView;
	/**
	 * lastSelected points at the one highlighted cell among the seven reused cells in days; any
	 * code that highlights a new cell first restores this one's gray style.
	 */
	TextView year_month, mon, tus, wed, thu, sat, sun, fri, lastSelected;
	TextView[] days;
	LayoutInflater inflater;
	/**
	 * cal is the single cursor that all navigation moves; after each setDates call it sits on the
	 * Saturday one week past the first cell shown.
	 */
	Calendar cal = Calendar.getInstance();
	/**
	 * Today's fields are read from cal when the fragment is constructed, before onActivityCreated
	 * moves cal, so setDates can still find today's cell in any week.
	 */
	int currentDay = cal.get(Calendar.DAY_OF_MONTH),
			currentMonth = cal.get(Calendar.MONTH),
			currentYear = cal.get(Calendar.YEAR);
	/**
	 * Passed explicitly to String.format so the two-digit month and day in the date keys do not
	 * follow the device's default locale.
	 */
	Locale loc = new Locale("en_US");
	/**
	 * Each row pairs a meal's title string with its icon drawable, and row i belongs to the meal
	 * whose JSON field m equals i + 1. The field is static and is rebuilt in each
	 * onActivityCreated.
	 */
	static int[][] mealNames;
	/**
	 * false shows plans by calendar date (server plus cache), true shows the weekday plan kept
	 * only in preferences; setDates and the mode buttons branch on it.
	 */
	boolean everyWeek = false;
	/**
	 * months is indexed by SolarCalendar.month - 1. weekDays is indexed by Calendar.DAY_OF_WEEK -
	 * 1, so SUNDAY (1) maps to index 0 and SATURDAY (7) to index 6.
	 */
	static String[] months, weekDays;
	/**
	 * selectedDate is year/MM/dd from SolarCalendar with a zero-padded month and day, so month 5,
	 * day 7 ends in 05/07; in by-date mode it is both the request parameter and the cache key.
	 * selectedDay is one of weekDays and is the key of the every-week plan.
	 */
	String selectedDate, selectedDay;
	/**
	 * parents[i] is the inflated section of meal i + 1 and childList[i] is its card container;
	 * both are built once in onActivityCreated and only cleared and refilled on each load.
	 */
	View[] parents;
	LinearLayout[] childList;
	/**
	 * Holds the array last loaded or returned by the server in either mode; removeMealItem filters
	 * this field, so it must hold the plan of the key being rewritten.
	 */
	JSONArray mealsArray;
	CustomImageLoader customImageLoader;
	SharedPreferences sharedPreferences;
	ConnectionDetector cd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept because onActivityCreated and both render methods inflate section and card views
		// with it later.
		this.inflater = inflater;
		rootView = inflater.inflate(R.layout.meal_plan, container, false);

		// Switch between showing the meal plan by date and the meal plan for
		// each day of the week
		rootView.findViewById(R.id.by_date).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						everyWeek = false;
						rootView.findViewById(R.id.date_navigate)
								.setVisibility(View.VISIBLE);
						rootView.findViewById(R.id.status_1).setVisibility(
								View.GONE);
						rootView.findViewById(R.id.status_2).setVisibility(
								View.VISIBLE);
						// setDates runs first so that selectedDate and selectedDay are set for the
						// new mode before loading. Stepping back the week of lead that setDates left
						// redraws the shown week.
						cal.add(Calendar.DAY_OF_MONTH, -7);
						setDates();
						showMealPlanByDate();
					}
				});
		rootView.findViewById(R.id.every_week).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						everyWeek = true;
						rootView.findViewById(R.id.date_navigate)
								.setVisibility(View.GONE);
						rootView.findViewById(R.id.status_1).setVisibility(
								View.VISIBLE);
						rootView.findViewById(R.id.status_2).setVisibility(
								View.GONE);
						// In this mode setDates does not touch selectedDay, so the weekday plan
						// loaded is the one selected last, in either mode.
						cal.add(Calendar.DAY_OF_MONTH, -7);
						setDates();
						showEveryWeekPlan();
					}
				});
		year_month = (TextView) rootView.findViewById(R.id.year_month);

		sat = (TextView) rootView.findViewById(R.id.sat);
		sun = (TextView) rootView.findViewById(R.id.sun);
		mon = (TextView) rootView.findViewById(R.id.mon);
		tus = (TextView) rootView.findViewById(R.id.tus);
		wed = (TextView) rootView.findViewById(R.id.wed);
		thu = (TextView) rootView.findViewById(R.id.thu);
		fri = (TextView) rootView.findViewById(R.id.fri);
		// The order must match the Saturday-first walk in setDates: index 0 gets the Saturday and
		// index 6 the Friday.
		days = new TextView[] { sat, sun, mon, tus, wed, thu, fri };

		rootView.findViewById(R.id.next_month).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						SolarCalendar solarCalendar = new SolarCalendar(
								cal.getTime());
						// i counts from cal's solar day up to day 30 or 31 of its month: month 3,
						// day 10 gives 31 - 10 = 21, and month 8, day 5 gives 30 - 5 = 25.
						// setDates then snaps cal to a Saturday and draws from there.
						int i = (solarCalendar.month > 6) ? 30 - solarCalendar.date
								: 31 - solarCalendar.date;
						cal.add(Calendar.DAY_OF_MONTH, i);
						setDates();// Init days and months in month field
					}
				});

		rootView.findViewById(R.id.prev_month).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						SolarCalendar solarCalendar = new SolarCalendar(
								cal.getTime());
						// Steps back to the last day of the month before, then to that month's
						// first day, so the Saturday setDates snaps to falls in the month before.
						cal.add(Calendar.DAY_OF_MONTH, -solarCalendar.date);
						// At solar day 12, the first add moves 12 days back to the last day of the
						// month before; if that day is 30, this add moves 1 - 30 = -29 days, to
						// that month's day 1.
						cal.add(Calendar.DAY_OF_MONTH,
								1 - new SolarCalendar(cal.getTime()).date);
						setDates();// Init days and months in month field
					}
				});

		rootView.findViewById(R.id.next_week).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						// No move is needed, because the last setDates already left cal one week
						// past the shown row, so this draws the next week.
						setDates();// Init days and months in month field
					}
				});

		rootView.findViewById(R.id.prev_week).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Fourteen days back: one week undoes the lead that setDates left, and the
						// second reaches the previous week. An add on DAY_OF_WEEK shifts by days,
						// just as DAY_OF_MONTH does.
						cal.add(Calendar.DAY_OF_WEEK, -14);
						setDates();// Init days and months in month field
					}
				});
		return rootView;
	}

	// Fragment start life cycle
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		customImageLoader = new CustomImageLoader(getActivity());
		mealNames = new int[][] { { R.string.breakfast, R.drawable.icon_breakfast },
				{ R.string.first_meal, R.drawable.icon_meal },
				{ R.string.lunch, R.drawable.icon_lunch },
				{ R.string.second_meal, R.drawable.icon_meal },
				{ R.string.dinner, R.drawable.icon_dinner } };
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity()
						.getApplicationContext());
		cd = new ConnectionDetector(getActivity());
		months = new String[] { getString(R.string.farvardin),
				getString(R.string.ordibehesht), getString(R.string.khordad),
				getString(R.string.tir), getString(R.string.mordad),
				getString(R.string.shahrivar), getString(R.string.mehr),
				getString(R.string.abaan), getString(R.string.azar),
				getString(R.string.dey), getString(R.string.bahman),
				getString(R.string.esfand) };
		weekDays = new String[] { "SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY",
				"THURSDAY", "FRIDAY", "SATURDAY" };
		// Init parameters
		SolarCalendar solarCalendar = new SolarCalendar(cal.getTime());
		// Today's solar date, so the first by-date load asks for today even before any tap is
		// made.
		selectedDate = solarCalendar.year
				+ "/"
				+ String.format(loc, "%02d", solarCalendar.month)
				+ "/"
				+ String.format(loc, "%02d", solarCalendar.date);
		// Step back to the Saturday on or before today (SATURDAY is 7, so 7 % 7 is no step), so
		// that the Saturday-to-Friday row that setDates shows includes today.
		cal.add(Calendar.DAY_OF_MONTH, -(cal.get(Calendar.DAY_OF_WEEK) % 7));

		// Must come after the Saturday step above and before the load below: in by-date mode it
		// highlights today's cell and sets selectedDay.
		setDates();// Init days and months in month field
		ViewGroup mealsContainer = (ViewGroup) rootView
				.findViewById(R.id.container);
		parents = new View[MEAL_COUNT];
		childList = new LinearLayout[MEAL_COUNT];
		// One listener serves all five sections, so addNewMeal is never told which meal was
		// tapped.
		OnClickListener addMeal = new OnClickListener() {

			@Override
			public void onClick(View view) {
				addNewMeal();
			}
		};
		for (int i = 0; i < MEAL_COUNT; i++) {
			// Inflated without a parent and attached to the container by addView at the end of the
			// loop.
			parents[i] = inflater.inflate(R.layout.meal_item, null);
			parents[i].findViewById(R.id.add_meal).setOnClickListener(addMeal);
			childList[i] = (LinearLayout) parents[i]
					.findViewById(R.id.container);

			((TextView) parents[i].findViewById(R.id.meal_name))
					.setText(getString(mealNames[i][0]));
			parents[i].findViewById(R.id.meal_icon).setBackgroundResource(
					mealNames[i][1]);

			// child is the collapsible body of the section; a tap on the header toggles it between
			// VISIBLE and GONE.
			final View child = parents[i].findViewById(R.id.child);

			parents[i].findViewById(R.id.parent).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View view) {
							child.setVisibility((child.getVisibility() == View.VISIBLE) ? View.GONE
									: View.VISIBLE);
						}
					});
			mealsContainer.addView(parents[i]);
		}

		showMealPlanByDate();// Call when open activity at first time
	}

	// Add new meal by popup dialog
	private void addNewMeal() {
		// The list positions follow this insertion order, and onItemClick maps them to tabs of
		// FavoriteRecipes.
		List<String> dropDownList = new ArrayList<String>();
		dropDownList.add(getString(R.string.favorite_recipes));
		dropDownList.add(getString(R.string.my_collections));
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.context_menu);

		((TextView) dialog.findViewById(R.id.title))
				.setText(getString(R.string.choose));
		ListView listView = (ListView) dialog.findViewById(android.R.id.list);
		MyArrayAdapter adapter = new MyArrayAdapter(getActivity(),
				R.layout.spinner_item, dropDownList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), FavoriteRecipes.class);
				// Position 0 (favorite recipes) opens tab 1 and position 1 (my collections) opens
				// tab 0; the list holds only these two rows.
				if (position == 0) {
					intent.putExtra("tab_index", 1);
				} else if (position == 1) {
					intent.putExtra("tab_index", 0);
				}
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.right_slide_in,
						R.anim.nude);
				// Nothing is added to the plan in this method; the dialog closes once the activity
				// has started.
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Binds view to move scrollView 250 pixels right or left of its current offset per tap, for
	 * example from 100 to 350 or to -150. Each call replaces the view's earlier listener, so the
	 * repeated per-card calls in the render methods leave one listener bound.
	 */
	private void setScrollBtn(final HorizontalScrollView scrollView, View view,
			boolean rightScroll) {
		if (rightScroll) {
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int scrollTo = scrollView.getScrollX() + 250;
					scrollView.smoothScrollTo(scrollTo, 0);
				}
			});
		} else {
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int scrollTo = scrollView.getScrollX() - 250;
					scrollView.smoothScrollTo(scrollTo, 0);
				}
			});
		}
	}

	/**
	 * Draws the seven cells from the Saturday of cal, sets the header to that Saturday's solar
	 * month and year, and moves cal seven days on. In by-date mode each cell shows its solar day
	 * and a tap loads that date's plan; in every-week mode the cells show a dash and a tap loads
	 * the weekday's plan.
	 */
	private void setDates() {
		// SolarCalendar.week is in saturday
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
		SolarCalendar solarCalendar = new SolarCalendar(cal.getTime());
		year_month.setText(months[solarCalendar.month - 1] + " "
				+ solarCalendar.year);
		// The cells are reused, so without this reset the cell selected in the previous week would
		// stay green.
		if (lastSelected != null) {
			lastSelected.setTextColor(Color.parseColor("#3B464C"));
			lastSelected.setBackgroundResource(R.drawable.shape_circle_gray);
		}

		if (everyWeek) {
			for (int i = 0; i < 7; i++) {
				final String date = solarCalendar.year
						+ "/"
						+ String.format(loc, "%02d", solarCalendar.month)
						+ "/"
						+ String.format(loc, "%02d", solarCalendar.date);
				// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the first cell, a Saturday,
				// reads index 6.
				final String dayOfWeek = weekDays[cal
						.get(Calendar.DAY_OF_WEEK) - 1];
				// Set day, month and selected date ,and action on click item
				days[i].setText("-");
				days[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						if (lastSelected != null) {
							lastSelected.setTextColor(Color.parseColor("#3B464C"));
							lastSelected
									.setBackgroundResource(R.drawable.shape_circle_gray);
						}
						TextView temp = (TextView) view;
						temp.setTextColor(Color.WHITE);
						temp.setBackgroundResource(R.drawable.bg_circle_green_normal);
						lastSelected = temp;
						// date and dayOfWeek are captured per cell through the final locals, so
						// each tap sets the values of the cell tapped, not of the last loop pass.
						selectedDate = date;
						selectedDay = dayOfWeek;
						showEveryWeekPlan();
					}
				});

				// After the loop cal sits on the Saturday seven days past the first shown cell, so
				// the next setDates call shows the following week. Every call therefore advances
				// the row by one week; the mode switches step back first.
				cal.add(Calendar.DAY_OF_WEEK, 1);
			}
		} else {
			for (int i = 0; i < 7; i++) {

				// A new SolarCalendar is made for each cell because cal moves one day on every
				// pass.
				SolarCalendar _solarCalendar = new SolarCalendar(cal.getTime());
				final String date = _solarCalendar.year
						+ "/"
						+ String.format(loc, "%02d", _solarCalendar.month)
						+ "/"
						+ String.format(loc, "%02d", _solarCalendar.date);
				final String dayOfWeek = weekDays[cal
						.get(Calendar.DAY_OF_WEEK) - 1];
				// Set day, month and selected date ,and action on click item
				days[i].setText(_solarCalendar.date + "");// each days[i] shows
															// one day of week
															// with
															// solarCalendar.date
				days[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						if (lastSelected != null) {
							lastSelected.setTextColor(Color.parseColor("#3B464C"));
							lastSelected
									.setBackgroundResource(R.drawable.shape_circle_gray);
						}
						TextView temp = (TextView) view;
						temp.setTextColor(Color.WHITE);
						temp.setBackgroundResource(R.drawable.bg_circle_green_normal);
						lastSelected = temp;
						selectedDate = date;
						selectedDay = dayOfWeek;
						showMealPlanByDate();// Call every time user change
												// selected day
					}
				});

				// Set background and color for today
				if (cal.get(Calendar.YEAR) == currentYear
						&& cal.get(Calendar.MONTH) == currentMonth
						&& cal.get(Calendar.DAY_OF_MONTH) == currentDay) {
					days[i].setTextColor(Color.WHITE);
					days[i].setBackgroundResource(R.drawable.bg_circle_green_normal);
					lastSelected = days[i];
					selectedDate = date;
					selectedDay = dayOfWeek;
				}

				cal.add(Calendar.DAY_OF_WEEK, 1);
			}
		}
	}

	// For each week in month
	private void showEveryWeekPlan() {
		// A weekday with nothing saved gets the default value and leaves every section in the
		// empty state set below.
		String rs = sharedPreferences.getString(selectedDay, "");
		// Resets all five sections first: clears the cards, collapses the body, sets suitable_for
		// to 0 and shows the no-item view.
		for (int i = 0; i < MEAL_COUNT; i++) {
			childList[i].removeAllViews();
			parents[i].findViewById(R.id.child).setVisibility(View.GONE);
			((TextView) parents[i].findViewById(R.id.suitable_for))
					.setText("0");
			parents[i].findViewById(R.id.no_item).setVisibility(View.VISIBLE);
		}

		if (!rs.equals("")) {
			try {
				mealsArray = new JSONArray(rs);
				for (int i = 0; i < mealsArray.length(); i++) {
					final JSONObject object = mealsArray.getJSONObject(i);
					// m is 1-based; a value outside 1 to MEAL_COUNT indexes past parents and
					// throws ArrayIndexOutOfBoundsException, which the JSONException catch does
					// not handle.
					final int meal = object.getInt("m") - 1;
					final int id = object.getInt("id");
					// type picks the screen a card opens: recipes opens Recipe, food opens
					// Ingredient, and any other value opens nothing.
					final String type = object.getString("type");
					((TextView) parents[meal].findViewById(R.id.suitable_for))
							.setText(object.getString("suitable_for"));
					HorizontalScrollView scrollView = (HorizontalScrollView) parents[meal]
							.findViewById(R.id.horizontal_scroll_view);
					setScrollBtn(scrollView,
							parents[meal].findViewById(R.id.right_scroll), true);
					setScrollBtn(scrollView,
							parents[meal].findViewById(R.id.left_scroll), false);
					parents[meal].findViewById(R.id.no_item).setVisibility(
							View.GONE);
					final View recipe = inflater.inflate(
							R.layout.meal_plan_recipe_item, null);
					((TextView) recipe.findViewById(R.id.name))
							.setText(object.getString("name"));
					ImageView image = (ImageView) recipe
							.findViewById(R.id.image);
					customImageLoader.DisplayImage(object.getString("img"),
							R.drawable.profile_avatar, image);
					recipe.findViewById(R.id.recipe_food_image)
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View view) {
									if (type.equals("recipes")) { // show recipe
										Intent intent = new Intent(
												getActivity(), Recipe.class);
										intent.putExtra("recipe_id", id);
										getActivity().startActivity(intent);
									} else if (type.equals("food")) { // show
																		// ingredient
										Intent intent2 = new Intent(
												getActivity(), Ingredient.class);
										intent2.putExtra("ingredient_id", id);
										getActivity().startActivity(intent2);
									}
								}
							});
					recipe.findViewById(R.id.remove).setOnClickListener(
							new OnClickListener() {
								@Override
								public void onClick(View view) {
									final Dialog dialog = new Dialog(
											getActivity());
									dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
									dialog.getWindow().setBackgroundDrawable(
											new ColorDrawable(Color.TRANSPARENT));
									dialog.setContentView(R.layout.alert_delete);
									dialog.findViewById(R.id.cancel)
											.setOnClickListener(
													new OnClickListener() {
														@Override
														public void onClick(
																View view) {
															dialog.dismiss();
														}
													});

									dialog.findViewById(R.id.delete)
											.setOnClickListener(
													new OnClickListener() {
														@Override
														public void onClick(
																View view) {
															childList[meal]
																	.removeView(recipe);
															// Uses selectedDay as it is at delete time together
															// with the object parsed here; removeMealItem drops
															// every entry with the same m and id and rewrites
															// that weekday's entry.
															removeMealItem(
																	object,
																	selectedDay);
															dialog.dismiss();
														}
													});

									dialog.show();
								}
							});

					childList[meal].addView(recipe);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// For each day in every week
	private void showMealPlanByDate() {
		// Clears the cards and shows the empty state before loading; unlike the weekday render,
		// this leaves the sections' expanded state as it was.
		for (int i = 0; i < MEAL_COUNT; i++) {
			childList[i].removeAllViews();
			((TextView) parents[i].findViewById(R.id.suitable_for))
					.setText("0");
			parents[i].findViewById(R.id.no_item).setVisibility(View.VISIBLE);
		}

		try {
			// Online, the server's plan for selectedDate replaces both the cards and the cache;
			// offline, the cached array is rendered, and a date never fetched leaves every section
			// empty.
			if (cd.isConnectingToInternet()) {
				Tools.showLoadingDialog(getActivity());
				Map<String, String> params = new HashMap<String, String>();
				params.put("date", selectedDate);
				CustomRequest req = new CustomRequest(getActivity(),
						"get_meal_plan", params,
						new CustomRequest.ResponseAction() {
							@Override
							public void onResponseAction(JSONObject object) {
								try {
									// A false status shows a toast, and a missing field is logged;
									// either way the sections stay empty and the cache is not
									// changed.
									if (object.getBoolean("status")) { // Successfully
										mealsArray = object.getJSONArray("value");
										// The cache key is the date string, so date entries and
										// the uppercase weekday entries share the same preferences
										// without clashing.
										sharedPreferences
												.edit()
												.putString(selectedDate,
														mealsArray.toString())
												.commit();
										// Runs after the cache write and renders from mealsArray,
										// which was just replaced.
										updateMealPlanByDate();
									} else {// some thing happen
										Tools.makeToast(
												getActivity(),
												getActivity().getString(
														R.string.error_occured),
												Toast.LENGTH_SHORT,
												-1);
									}
								} catch (JSONException e) {
									Log.e("Response Error _ "
											+ getActivity().getClass()
													.getSimpleName(), "----"
											+ e.getMessage());
								}
							}
						});
				AppController.getInstance().addToRequestQueue(req,
						"PersonalPlans");
			} else {
				// Offline: use the cached plan for the selected date
				String rs = sharedPreferences.getString(selectedDate, "");
				if (!rs.equals("")) {
					// A corrupt cache entry throws JSONException, which is caught below and leaves
					// the sections empty.
					mealsArray = new JSONArray(rs);
					updateMealPlanByDate();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds one card to its meal's section for each entry in mealsArray without clearing first, so
	 * callers must reset the sections, as showMealPlanByDate does. An entry needs m, id, item_id,
	 * type, suitable_for, name and img; a missing field throws JSONException and stops the loop.
	 */
	private void updateMealPlanByDate() {
		try {
			for (int i = 0; i < mealsArray.length(); i++) {
				final JSONObject object = mealsArray.getJSONObject(i);
				final int meal = object.getInt("m") - 1;
				final int recipeId = object.getInt("id");
				// item_id names the entry to the server on delete, while id only selects the
				// recipe or ingredient to open.
				final int itemId = object.getInt("item_id");
				final boolean food = object.getString("type").equals("food");
				((TextView) parents[meal].findViewById(R.id.suitable_for))
						.setText(object.getString("suitable_for"));
				HorizontalScrollView scrollView = (HorizontalScrollView) parents[meal]
						.findViewById(R.id.horizontal_scroll_view);
				setScrollBtn(scrollView,
						parents[meal].findViewById(R.id.right_scroll), true);
				setScrollBtn(scrollView,
						parents[meal].findViewById(R.id.left_scroll), false);
				parents[meal].findViewById(R.id.no_item).setVisibility(
						View.GONE);
				final View recipe = inflater.inflate(
						R.layout.meal_plan_recipe_item, null);
				((TextView) recipe.findViewById(R.id.name)).setText(object
						.getString("name"));
				ImageView image = (ImageView) recipe.findViewById(R.id.image);
				customImageLoader.DisplayImage(object.getString("img"),
						R.drawable.food_image_default, image);
				recipe.findViewById(R.id.recipe_food_image)
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								// An ingredient opens Ingredient, a recipe opens Recipe.
								Intent intent = new Intent(getActivity(),
										food ? Ingredient.class : Recipe.class);
								intent.putExtra(food ? "ingredient_id" : "recipe_id", recipeId);
								getActivity().startActivity(intent);
							}
						});
				recipe.findViewById(R.id.remove).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View view) {
								final Dialog dialog = new Dialog(getActivity());
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog.getWindow().setBackgroundDrawable(
										new ColorDrawable(Color.TRANSPARENT));
								dialog.setContentView(R.layout.alert_delete);
								dialog.findViewById(R.id.cancel)
										.setOnClickListener(
												new OnClickListener() {
													@Override
													public void onClick(
															View view) {
														dialog.dismiss();
													}
												});
								dialog.findViewById(R.id.delete)
										.setOnClickListener(
												new OnClickListener() {
													@Override
													public void onClick(
															View view) {
														// Deletion happens on the server: the request sends
														// the date, the 1-based meal and item_id, and the
														// card is removed only after the server confirms.
														Tools.showLoadingDialog(getActivity());
														Map<String, String> params = new HashMap<String, String>();
														params.put("date",
																selectedDate);
														params.put("m",
																(meal + 1) + "");
														params.put("item_id",
																itemId + "");
														CustomRequest req = new CustomRequest(
																getActivity(),
																"del_meal_plan",
																params,
																new CustomRequest.ResponseAction() {
																	@Override
																	public void onResponseAction(
																			JSONObject object) {
																		try {
																			if (object
																					.getBoolean("status")) { // Successfully
																				// The server returns the plan that remains, which
																				// replaces mealsArray and the cache for
																				// selectedDate, so the offline view matches after a
																				// deletion.
																				mealsArray = object
																						.getJSONArray("value");
																				sharedPreferences
																						.edit()
																						.putString(
																								selectedDate,
																								mealsArray
																										.toString())
																						.commit();
																				childList[meal].removeView(recipe);
																				// On failure the toast shows and the dialog stays
																				// open, so the user can try again or cancel.
																				dialog.dismiss();
																			} else {// some
																					// thing
																					// happen
																				Tools.makeToast(
																						getActivity(),
																						getActivity().getString(
																								R.string.error_occured),
																						Toast.LENGTH_SHORT,
																						-1);
																			}
																		} catch (JSONException e) {
																			Log
																					.e("Response Error _ "
																							+ getActivity()
																									.getClass()
																									.getSimpleName(),
																							"----"
																									+ e.getMessage());
																		}
																	}
																});
														AppController
																.getInstance()
																.addToRequestQueue(
																		req,
																		"PersonalPlans");
													}
												});
								dialog.show();
							}
						});

				childList[meal].addView(recipe);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds mealsArray without the entries that match object on both m and id, then stores the
	 * result under key. Every match is dropped, so removing m 2, id 5 keeps m 2, id 6 and m 3, id
	 * 5 but removes any second m 2, id 5.
	 */
	private void removeMealItem(JSONObject object, String key) {
		try {
			JSONArray newMealsArray = new JSONArray();
			for (int i = 0; i < mealsArray.length(); i++) {
				JSONObject tempObject = mealsArray.getJSONObject(i);
				if ((object.getInt("m") != tempObject.getInt("m"))
						|| (object.getInt("id") != tempObject.getInt("id"))) {
					newMealsArray.put(tempObject);
				}
			}
			// Later removals start from the filtered array; commit writes the preference
			// synchronously.
			mealsArray = newMealsArray;
			sharedPreferences.edit().putString(key, mealsArray.toString())
					.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
