/*
 * Runs a dialog that adds a dish to a meal plan, either for one solar-calendar date or as a weekly
 * default for a weekday. All week and month navigation moves a single Calendar cursor, and
 * setDates redraws the seven day cells from it. Each call of setDates moves the cursor forward by
 * a week, so every button sets it relative to where the last setDates left it. Weekly entries are
 * added to a JSON array in SharedPreferences under the weekday name. Dated entries are sent
 * through CustomRequest, and on success the server's value is cached in SharedPreferences under
 * the date string.
 */
package ir.jalvetia.personal_plans;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ir.jalvetia.R;
import ir.jalvetia.adapter.MyArrayAdapter;
import ir.jalvetia.network.AppController;
import ir.jalvetia.network.CustomRequest;
import ir.jalvetia.util.ConnectionDetector;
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

public class MealPlan
{
  /**
   * The single cursor shared by setDates and every navigation handler. Changing it outside that
   * order of moves shifts which week is drawn.
   */
  Calendar cal;
  Activity activity;
  /**
   * The cell drawn as selected. setDates and the cell handlers reset it to gray before
   * highlighting another.
   */
  TextView sat, sun, mon, tus, wed, thu, fri, lastSelected, year_month;

  TextView[] days;
  /**
   * selectedDate is built as year/MM/dd from SolarCalendar, and selectedDay is a weekDays name.
   * Save uses one or the other, depending on everyWeek.
   */
  String selectedDate, selectedDay, months[];
  Dialog dialog;
  ConnectionDetector cd;

  /**
   * The Gregorian day, month and year at construction time, compared in setDates to highlight
   * today's cell.
   */
  int currentDay, currentMonth, currentYear, screenWidth;

  boolean everyWeek = false;
  Locale loc;
  SharedPreferences sharedPreferences;
  /**
   * Indexed by Calendar.DAY_OF_WEEK - 1: SUNDAY is 1 and gives index 0, and SATURDAY is 7 and
   * gives index 6.
   */
  static String[] weekDays = {"SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"};


  public MealPlan(Activity activity)
  {
    cal = Calendar.getInstance();
    currentDay = cal.get(Calendar.DAY_OF_MONTH);
    currentMonth = cal.get(Calendar.MONTH);
    currentYear = cal.get(Calendar.YEAR);
    loc = new Locale("en_US");

    this.activity = activity;
    cd = new ConnectionDetector(activity);
    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());

    // The "ScreenWidth" preference must already hold an integer string, because a missing or empty
    // value makes parseInt throw here. For example, "720" gives a width of 680.
    screenWidth = Integer.parseInt(sharedPreferences.getString("ScreenWidth", "")) - 40;

    // Indexed in setDates with sc.month - 1, so sc.month is taken as 1 to 12.
    months = new String[]{
        activity.getString(R.string.farvardin), activity.getString(R.string.ordibehesht), activity.getString(R.string.khordad),
        activity.getString(R.string.tir), activity.getString(R.string.mordad), activity.getString(R.string.shahrivar),
        activity.getString(R.string.mehr), activity.getString(R.string.abaan), activity.getString(R.string.azar),
        activity.getString(R.string.dey), activity.getString(R.string.bahman), activity.getString(R.string.esfand)
    };
  }

  /**
   * Builds and shows the dialog for one dish. id, name, image and type are captured by the save
   * handler and passed to whichever save path applies.
   */
  public void addToMealPlan(final int id, final String name, final String image, final String type)
  {

    // Stored in a field, so the checkbox handler can reach it. Each call replaces the previous
    // dialog and reuses the same cal.
    dialog = new Dialog(activity);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    dialog.setContentView(R.layout.dialog_add_to_meal_plan);

    // check every week planning
    ((CheckBox)dialog.findViewById(R.id.check_box)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
      {
        // setDates left cal a week ahead; stepping back redraws the shown week.
        cal.add(Calendar.DATE, -7);
        if (isChecked)
        {
          everyWeek = true;
          dialog.findViewById(R.id.date_navigate).setVisibility(View.GONE);
          setDates();
        }
        else
        {
          everyWeek = false;
          dialog.findViewById(R.id.date_navigate).setVisibility(View.VISIBLE);
          setDates();
        }
      }
    });

    year_month = (TextView)dialog.findViewById(R.id.year_month);

    sat = (TextView)dialog.findViewById(R.id.sat);
    sun = (TextView)dialog.findViewById(R.id.sun);
    mon = (TextView)dialog.findViewById(R.id.mon);
    tus = (TextView)dialog.findViewById(R.id.tus);
    wed = (TextView)dialog.findViewById(R.id.wed);
    thu = (TextView)dialog.findViewById(R.id.thu);
    fri = (TextView)dialog.findViewById(R.id.fri);

    // Saturday comes first, matching setDates, which fills days[0] from the Saturday it sets and
    // moves forward one day per cell.
    days = new TextView[]{sat, sun, mon, tus, wed, thu, fri};

    // next month button
    dialog.findViewById(R.id.next_month).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        SolarCalendar sc = new SolarCalendar(cal.getTime());
        // For example, with sc.date at 10 the cursor moves 21 days ahead, and setDates then snaps
        // that day to a Saturday and shows that week.
        cal.add(Calendar.DATE, 31 - sc.date);
        setDates();
      }
    });

    // previous month button
    dialog.findViewById(R.id.prev_month).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        SolarCalendar sc = new SolarCalendar(cal.getTime());
        // Moves back to the last day of the month before, then to that month's first day, so the
        // Saturday setDates snaps to falls in the month before.
        cal.add(Calendar.DATE, -sc.date);
        cal.add(Calendar.DATE, 1 - new SolarCalendar(cal.getTime()).date);
        setDates();
      }
    });

    // setDates leaves cal at the start of the following week
    dialog.findViewById(R.id.next_week).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        setDates();
      }
    });

    dialog.findViewById(R.id.prev_week).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // setDates left the cursor one week past the shown week, so moving back 14 days draws the
        // week before it.
        cal.add(Calendar.DAY_OF_WEEK, -14);
        setDates();
      }
    });

    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)dialog.findViewById(R.id.container).getLayoutParams();
    // The layout params object is changed in place before show, so the container takes this width
    // when the dialog is laid out.
    params.width = screenWidth;

    dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        dialog.dismiss();
      }
    });

    final List<String> dropDownList = new ArrayList<>();
    // Maps each meal label to a pair of the numeric meal code (1 to 5) sent or stored on save and
    // the icon shown next to the choice.
    final Map<String, int[]> mealList = new HashMap<>();
    mealList.put(activity.getString(R.string.breakfast), new int[]{1, R.drawable.icon_breakfast});
    mealList.put(activity.getString(R.string.first_meal), new int[]{2, R.drawable.icon_meal});
    mealList.put(activity.getString(R.string.lunch), new int[]{3, R.drawable.icon_lunch});
    mealList.put(activity.getString(R.string.second_meal), new int[]{4, R.drawable.icon_meal});
    mealList.put(activity.getString(R.string.dinner), new int[]{5, R.drawable.icon_dinner});

    dropDownList.add(activity.getString(R.string.breakfast));
    dropDownList.add(activity.getString(R.string.first_meal));
    dropDownList.add(activity.getString(R.string.lunch));
    dropDownList.add(activity.getString(R.string.second_meal));
    dropDownList.add(activity.getString(R.string.dinner));

    final TextView selectedMealText = (TextView)dialog.findViewById(R.id.selected_item);
    final ImageView selectedMealIcon = (ImageView)dialog.findViewById(R.id.selected_item_icon);

    // choose meal
    dialog.findViewById(R.id.filter).setOnClickListener
        (new View.OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            // This local dialog hides the field, so the dismiss in the item handler closes only
            // the meal chooser.
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.context_menu);
            ((TextView)dialog.findViewById(R.id.title)).setText(activity.getString(R.string.choose_meal));

            ListView listView = (ListView)dialog.findViewById(android.R.id.list);
            MyArrayAdapter adapter = new MyArrayAdapter(activity, R.layout.spinner_item, dropDownList);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
              @Override
              public void onItemClick(AdapterView<?> parent, View view, int position, long id)
              {
                // The position indexes dropDownList, whose entries are the same strings as the
                // mealList keys, so the lookup finds the icon.
                String t = dropDownList.get(position);
                selectedMealText.setText(t);
                selectedMealIcon.setBackgroundResource(mealList.get(t)[1]);
                dialog.dismiss();
              }
            });

            dialog.show();

          }
        });

    // select number of serves
    final TextView serveFor = (TextView)dialog.findViewById(R.id.suitable_for);
    dialog.findViewById(R.id.increase).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        String t = serveFor.getText().toString();
        // An empty field counts as 0, so the first press gives 1. Values stop at 30, and anything
        // above 30 is set back to 30.
        int x = t.equals("") ? 0 : Integer.parseInt(t);
        if (x < 30)
          x += 1;
        else
          x = 30;

        serveFor.setText(x + "");
      }
    });
    dialog.findViewById(R.id.decrease).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        String t = serveFor.getText().toString();
        int x = t.equals("") ? 0 : Integer.parseInt(t);
        // Going down stops at 1, and an empty field also becomes 1.
        if (x > 1)
          x -= 1;
        else
          x = 1;

        serveFor.setText(x + "");
      }
    });

    // save meal
    dialog.findViewById(R.id.save).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // An empty label means no meal has been chosen yet, so the dialog stays open.
        if (selectedMealText.getText().toString().equals(""))
        {
          Tools.makeToast(activity, activity.getString(R.string.choose_meal), Toast.LENGTH_SHORT, 0);
        }
        else
        {
          // The serves field must hold digits. Increase and decrease always write a value from 1
          // to 30.
          int serve = Integer.parseInt(serveFor.getText().toString());
          int meal = mealList.get(selectedMealText.getText().toString())[0];

          if (everyWeek)
          {
            saveMealToDefault(selectedDay, name, image, type, id, serve, meal);
          }
          else
          {
            if (cd.isConnectingToInternet())
            {
              saveMealToSchedule(selectedDate, type, id, serve, meal);
            }
            else
            {
              Tools.makeToast(activity, activity.getString(R.string.connection_error), Toast.LENGTH_SHORT, -1);
            }
          }

          // The dialog closes on both paths, even after the connection-error toast, when nothing
          // was saved.
          dialog.dismiss();
        }
      }
    });


    dialog.show();
    // setDates snaps cal to a Saturday and then moves it a week ahead; stepping back to the
    // Saturday on or before today (SATURDAY is 7) first makes the first row hold today.
    cal.add(Calendar.DATE, -(cal.get(Calendar.DAY_OF_WEEK) % 7));
    setDates();
  }

  private void setDates()
  {
    // The month label comes from this Saturday alone, so a week that spans two solar months shows
    // the month of its first day.
    cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
    SolarCalendar sc = new SolarCalendar(cal.getTime());
    year_month.setText(months[sc.month - 1] + " " + sc.year);

    // reset last selected
    if (lastSelected != null)
    {
      lastSelected.setTextColor(Color.parseColor("#3B464C"));
      lastSelected.setBackgroundResource(R.drawable.shape_circle_gray);
    }

    // add days
    if (everyWeek)
    {
      // In weekly mode the cells show "-", and the saved value is the weekday name captured for
      // each cell.
      for (int i = 0; i < 7; i++)
      {
        final String date = sc.year + "/" + String.format(loc, "%02d", sc.month) + "/" + String.format(loc, "%02d", sc.date);
        final String dayOfWeek = weekDays[cal.get(Calendar.DAY_OF_WEEK) - 1];

        days[i].setText("-");
        days[i].setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            if (lastSelected != null)
            {
              lastSelected.setTextColor(Color.parseColor("#3B464C"));
              lastSelected.setBackgroundResource(R.drawable.shape_circle_gray);
            }

            TextView tv = (TextView)v;
            tv.setTextColor(Color.WHITE);
            tv.setBackgroundResource(R.drawable.bg_circle_green_normal);
            lastSelected = tv;
            selectedDate = date;
            selectedDay = dayOfWeek;

          }
        });

        // After seven steps the cursor sits seven days past the Saturday, which is the position
        // the next and previous buttons expect.
        cal.add(Calendar.DAY_OF_WEEK, 1);
      }
    }
    else
    {
      for (int i = 0; i < 7; i++)
      {
        // Recomputed for each cell, so each label and date string matches that cell's own day.
        sc = new SolarCalendar(cal.getTime());
        final String date = sc.year + "/" + String.format(loc, "%02d", sc.month) + "/" + String.format(loc, "%02d", sc.date);
        final String dayOfWeek = weekDays[cal.get(Calendar.DAY_OF_WEEK) - 1];

        days[i].setText(sc.date + "");
        days[i].setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            if (lastSelected != null)
            {
              lastSelected.setTextColor(Color.parseColor("#3B464C"));
              lastSelected.setBackgroundResource(R.drawable.shape_circle_gray);
            }

            TextView tv = (TextView)v;
            tv.setTextColor(Color.WHITE);
            tv.setBackgroundResource(R.drawable.bg_circle_green_normal);
            lastSelected = tv;
            selectedDate = date;
            selectedDay = dayOfWeek;

          }
        });

        // If today falls in the drawn week, its cell is preselected, so saving without clicking
        // uses today's date.
        if (cal.get(Calendar.YEAR) == currentYear && cal.get(Calendar.MONTH) == currentMonth && cal.get(Calendar.DAY_OF_MONTH) == currentDay)
        {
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

  private void saveMealToDefault(String day, String name, String image, String type, int id, int serveFor, int meal)
  {
    // The weekday name is the key, for example "MONDAY". The value is a JSON array of entries
    // added so far, or empty if none exist.
    String t = sharedPreferences.getString(day, "");

    final SharedPreferences.Editor editor = sharedPreferences.edit();
    final JSONArray array;
    try
    {
      JSONObject object = new JSONObject();
      object.put("m", meal);
      object.put("suitable_for", serveFor);
      object.put("id", id);
      object.put("name", name);
      object.put("img", image);
      object.put("type", type);
      // Each save appends a new object, so saving the same dish twice for one day stores two
      // entries.
      if (t.equals(""))
      {
        array = new JSONArray();
        array.put(object);
      }
      else
      {
        // If the stored text is not a JSON array, parsing throws and is caught below, and nothing
        // is written.
        array = new JSONArray(t);
        array.put(object);
      }

      editor.putString(day, array.toString());
      // commit writes synchronously before returning, so the entry is stored by the time the
      // dialog closes.
      editor.commit();

    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }

  }

  /**
   * Sends one dated entry to the server. All parameters are strings, with the numbers converted
   * through concatenation.
   */
  private void saveMealToSchedule(final String date, String type, int id, int serveFor, int meal)
  {
    Map<String, String> params = new HashMap<>();
    params.put("date", date);
    params.put("m", meal + "");
    params.put("suitable_for", serveFor + "");
    params.put("id", id + "");
    params.put("type", type);

    // The callback runs when the response arrives, after the dialog has already closed.
    CustomRequest request = new CustomRequest(activity, "set_meal_plan", params, new CustomRequest.ResponseAction()
    {
      @Override
      public void onResponseAction(JSONObject data)
      {
        try
        {
          if (data.getBoolean("status"))
          {
            // On success the server's value is cached under the date string, which shares the
            // preferences with the weekday keys and "ScreenWidth".
            sharedPreferences.edit().putString(date, data.getString("value")).commit();
            Tools.makeToast(activity, activity.getString(R.string.added_to_meal_plan), Toast.LENGTH_LONG, 1);
          }
          else
          {
            Tools.makeToast(activity, activity.getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
          }
        }
        catch (JSONException e)
        {
          // A missing "status" or "value" field lands here, and only a log line is written, with
          // no toast.
          Log.e("Response Error _ " + activity.getClass().getSimpleName(), "----" + e.getMessage());
        }
      }
    });

    // The request is queued on the shared AppController queue, and this method returns without
    // waiting for it.
    AppController.getInstance().addToRequestQueue(request);
  }
}
