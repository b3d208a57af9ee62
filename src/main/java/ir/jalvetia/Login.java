/*
 * Drives the sign-in screen: a full-width main container slides aside to reveal one of three
 * panels (account login, bug or suggestion report, about the app), and a guest button goes
 * straight to TopBoard. onCreate wires the listeners after initialize() has resolved the views and
 * sized both panels to the screen width. onResume then either opens a panel requested by the
 * launching intent or, after two seconds, slides the three menu toggles in. Opening and closing a
 * panel both run ViewAnimationController, which steps through the toggles on a Timer and holds the
 * shared isAnimating flag that makes the menu and collapse listeners do nothing while it runs.
 * Login and report requests are queued in AppController under TAG, and pending ones are cancelled
 * in onDestroy.
 */
package ir.jalvetia;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.showcase.ShowcaseView;
import com.showcase.targets.ViewTarget;

import ir.jalvetia.board.TopBoard;
import ir.jalvetia.network.AppController;
import ir.jalvetia.network.CustomRequest;
import ir.jalvetia.util.CollapseAnimation;
import ir.jalvetia.util.ConnectionDetector;
import ir.jalvetia.util.ExpandAnimation;
import ir.jalvetia.util.MySharedPreferences;
import ir.jalvetia.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends ActionBarActivity {
    /**
     * Used both when queueing this screen's requests and when cancelling pending ones in
     * onDestroy, so the two must stay the same value.
     */
    private static final String TAG = "Login";
    String filePath;
    Typeface typeFace;
    ConnectionDetector cd;
    EditText username, password;
    MySharedPreferences mSharedPreferences;
    /**
     * Copied from the remember-me check box on each login attempt and read when the response
     * arrives, to decide whether the typed credentials are stored or blanked.
     */
    boolean rememberLoginInfo = true;
    // variables for animation and menu
    DisplayMetrics metrics;
    /**
     * Width is overwritten with the screen width in initialize.
     */
    RelativeLayout.LayoutParams menuPanelParameters;
    RelativeLayout.LayoutParams slidingPanelParameters;
    LinearLayout slidingPanel;
    /**
     * Shown while a panel is open; tapping it slides the main container back and the menu toggles
     * in again.
     */
    View collapseBtn;
    Animation animShow, animHide;
    /**
     * Set by ViewAnimationController.start and cleared on the UI thread when the controller runs
     * out of views; the toggle, collapse and delayed-intro code check it before starting another
     * controller.
     */
    boolean isAnimating = false;
    /**
     * One-shot guard for onResume: cleared the first time the login extra opens its panel or the
     * delayed intro runs, so later resumes repeat neither; the bug-report branch does not look at
     * it.
     */
    boolean flag = true;
    /**
     * Stays 0 unless the launching intent carries login == 2, which sets it to 1; with 1 a
     * successful login just finishes this screen without setting mode or starting TopBoard.
     */
    int loginType = 0;
    /**
     * The three menu toggles in the order they are animated: account login, bug report, about app.
     */
    List<View> mViewList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        // Created before initialize and the listeners, each of which checks connectivity through
        // it.
        cd = new ConnectionDetector(this);
        // Must be set before initialize, because initializeReportBugPanel applies it to the two
        // radio buttons.
        typeFace = Typeface.createFromAsset(getAssets(), Globals.appFont);

        // Has to run before firstLoad and the type check, since it creates mSharedPreferences and
        // resolves collapseBtn, slidingPanel and metrics; calling them earlier would hit null
        // fields.
        initialize();

        // first execution
        firstLoad();

        // for login as guest
        firstLoad();
        // A stored type of "user" means an account session is kept: the guest button is relabelled
        // as a plain login and only records mode before opening TopBoard, leaving type and sid as
        // they are; any other type gets the guest behaviour below.
        if (mSharedPreferences.getFromPreferences("type").equals("user")) {
            ((TextView) findViewById(R.id.login_as_guest_text)).setText(getString(R.string.login));

            findViewById(R.id.login_as_guest).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Mode reflects connectivity at the moment of the tap, not at screen start.
                    if (cd.isConnectingToInternet())
                        mSharedPreferences.saveToPreferences("mode", "online");
                    else
                        mSharedPreferences.saveToPreferences("mode", "offline");
                    startActivity(new Intent(Login.this, TopBoard.class));
                    overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
                    // Finishing keeps this screen off the back stack, so Back from TopBoard does
                    // not return here.
                    finish();
                }
            });
        } else
            findViewById(R.id.login_as_guest).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Guest entry overwrites any previous session: type becomes "guest" and sid is
                    // emptied before mode is chosen.
                    mSharedPreferences.saveToPreferences("type", "guest");
                    mSharedPreferences.saveToPreferences("sid", "");

                    if (cd.isConnectingToInternet())
                        mSharedPreferences.saveToPreferences("mode", "online");
                    else
                        mSharedPreferences.saveToPreferences("mode", "offline");
                    startActivity(new Intent(Login.this, TopBoard.class));
                    overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
                    finish();
                }
            });
        findViewById(R.id.visit_website).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands Globals.siteUrl to whatever app handles ACTION_VIEW for that URI.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Globals.siteUrl));
                startActivity(browserIntent);
            }
        });

        // signUp and login button for online mode:
        findViewById(R.id.signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sign-up opens only with a connection; otherwise a toast is shown and the screen
                // stays as it is.
                if (!cd.isConnectingToInternet())
                    Tools.makeToast(Login.this, getString(R.string.connection_error), Toast.LENGTH_SHORT, -1);
                else {
                    startActivity(new Intent(Login.this, SignUp.class));
                    overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
                }
            }
        });

        findViewById(R.id.login_foodlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                foodlistLogin();
            }
        });


        // initialing actions for menu
        findViewById(R.id.foodlist_menu_toggle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each toggle makes its own panel visible, slides slidingPanel by its full width
                // (X from 0 to 1.0 of its own width, Y fixed at absolute 0), shows the collapse
                // button and starts a type -1 controller that slides the three toggles out.
                if (!isAnimating) {
                    findViewById(R.id.login_panel_foodlist).setVisibility(View.VISIBLE);

                    new ExpandAnimation(slidingPanel, metrics.widthPixels, Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
                    collapseBtn.startAnimation(animShow);
                    collapseBtn.setVisibility(View.VISIBLE);

                    new ViewAnimationController(mViewList, -1).start();
                }
            }
        });
        findViewById(R.id.report_bug_menu_toggle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAnimating) {
                    // The login panel is hidden first so that it cannot show alongside the report
                    // form.
                    findViewById(R.id.login_panel_foodlist).setVisibility(View.GONE);

                    ScrollView scrollView = (ScrollView) findViewById(R.id.login_panel_report_bug);
                    scrollView.setVisibility(View.VISIBLE);
                    // Scrolls the form back to its top each time it is opened, instead of keeping
                    // the last scroll position.
                    scrollView.fullScroll(ScrollView.FOCUS_UP);

                    new ExpandAnimation(slidingPanel, metrics.widthPixels, Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
                    collapseBtn.startAnimation(animShow);
                    collapseBtn.setVisibility(View.VISIBLE);

                    new ViewAnimationController(mViewList, -1).start();
                }
            }
        });
        findViewById(R.id.about_app_menu_toggle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAnimating) {
                    findViewById(R.id.login_panel_about_app).setVisibility(View.VISIBLE);

                    new ExpandAnimation(slidingPanel, metrics.widthPixels, Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
                    collapseBtn.startAnimation(animShow);
                    collapseBtn.setVisibility(View.VISIBLE);

                    new ViewAnimationController(mViewList, -1).start();
                }
            }
        });
        collapseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAnimating) {
                    // Reverses the expand: X from 1.0 of its own width back to 0.
                    new CollapseAnimation(slidingPanel, metrics.widthPixels, Animation.RELATIVE_TO_SELF, 1.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
                    collapseBtn.startAnimation(animHide);

                    // Type 1 slides the toggles back in and, once every toggle has been animated,
                    // sets all three panels to GONE, so whichever panel was open disappears only
                    // after the menu is back.
                    new ViewAnimationController(mViewList, 1).start();
                }
            }
        });

    }

    private void initialize() {
        // Initializing variables:
        filePath = getFilesDir().getPath() + "/";
        mSharedPreferences = new MySharedPreferences(this);
        // Order here is the order ViewAnimationController animates them in.
        mViewList = new ArrayList<View>();
        mViewList.add(findViewById(R.id.foodlist_menu_toggle));
        mViewList.add(findViewById(R.id.report_bug_menu_toggle));
        mViewList.add(findViewById(R.id.about_app_menu_toggle));
        // making animation files (for menu) and device width.
        // and set menuPanel width according device width
        animShow = AnimationUtils.loadAnimation(this, R.anim.move_in_form_right);
        animHide = AnimationUtils.loadAnimation(this, R.anim.move_out_to_right);
        // widthPixels is the screen width in pixels, used below for both panel widths and passed
        // to every Expand/CollapseAnimation.
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout menuPanel = (RelativeLayout) findViewById(R.id.menuPanel);
        menuPanelParameters = (RelativeLayout.LayoutParams) menuPanel.getLayoutParams();
        // Forcing both panels to the screen width makes a slide of 1.0 of slidingPanel's own width
        // move it exactly one screen, e.g. 1080 px on a 1080-pixel-wide display.
        menuPanelParameters.width = metrics.widthPixels;
        menuPanel.setLayoutParams(menuPanelParameters);

        slidingPanel = (LinearLayout) findViewById(R.id.login_main_container);
        slidingPanelParameters = (RelativeLayout.LayoutParams) slidingPanel.getLayoutParams();
        slidingPanelParameters.width = metrics.widthPixels;
        slidingPanel.setLayoutParams(slidingPanelParameters);

        collapseBtn = findViewById(R.id.collapse_menu);

        username = (EditText) findViewById(R.id.foodlist_username);
        password = (EditText) findViewById(R.id.foodlist_password);

        // Both panel setups depend on cd and typeFace, which onCreate sets before calling
        // initialize.
        initializeReportBugPanel();
        initializeAboutAppPanel();

        // Gives initial focus to the container rather than to one of the input fields.
        findViewById(R.id.login_main_container).requestFocus();
    }

    private void initializeReportBugPanel() {

        RadioGroup rg_reportType = (RadioGroup) findViewById(R.id.report_type_radio_group);
        // Final so the listeners below can read the fields when they fire.
        final EditText email = (EditText) findViewById(R.id.email),
                fullName = (EditText) findViewById(R.id.full_name),
                reportContent = (EditText) findViewById(R.id.report_content);

        ((RadioButton) findViewById(R.id.report_bug)).setTypeface(typeFace);
        ((RadioButton) findViewById(R.id.suggestion)).setTypeface(typeFace);

        // The hint of the content field follows the chosen report type.
        rg_reportType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.report_bug:
                        reportContent.setHint(R.string.report_bug);
                        break;
                    case R.id.suggestion:
                        reportContent.setHint(R.string.suggestion);
                        break;
                }
            }
        });
        // Checked after the listener is registered, so this call also sets the suggestion hint.
        rg_reportType.check(R.id.suggestion);

        findViewById(R.id.send_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A report is built only with a connection; otherwise a connection-error toast is
                // shown.
                if (cd.isConnectingToInternet()) {
                    String name = fullName.getText().toString(),
                            mail = email.getText().toString(),
                            content = reportContent.getText().toString();

                    // Email is optional: an empty field passes, a non-empty one must pass
                    // Tools.isValidEmail; the report text itself must not be empty.
                    if (!Tools.isValidEmail(mail) && !mail.equals("")) {
                        Tools.makeToast(Login.this, getString(R.string.wrong_email), Toast.LENGTH_SHORT, -1);
                    } else if (content.equals("")) {
                        Tools.makeToast(Login.this, getString(R.string.report_text_not_set), Toast.LENGTH_SHORT, -1);
                    } else {

                        // Any checked id other than report_bug, including none, is sent as
                        // "suggestion".
                        String reportType = rg_reportType.getCheckedRadioButtonId() == R.id.report_bug ? "report_bug" : "suggestion";

                        // Sent as the form of a CustomRequest to the "report" action; the full
                        // name may be empty.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("tag", reportType);
                        params.put("full_name", name);
                        params.put("email", mail);
                        params.put("content", content);
                        Tools.showLoadingDialog(Login.this);
                        CustomRequest request = new CustomRequest(Login.this, "report", params, new CustomRequest.ResponseAction() {
                            @Override
                            public void onResponseAction(JSONObject data) {
                                try {
                                    // A JSON status of true gives the success toast and false the
                                    // generic error; a response without a boolean status is only
                                    // logged.
                                    if (data.getBoolean("status"))
                                        Tools.makeToast(Login.this, getString(R.string.report_sent_successfully), Toast.LENGTH_LONG, 1);
                                    else
                                        Tools.makeToast(Login.this, getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
                                } catch (JSONException e) {
                                    Log.i("Volley Response _ " + Login.this.getClass().getSimpleName(), "----" + e.getMessage());
                                }
                            }
                        });
                        // Queued under TAG so onDestroy can cancel it if the screen closes first.
                        AppController.getInstance().addToRequestQueue(request, TAG);
                    }
                } else {
                    Tools.makeToast(Login.this, getString(R.string.connection_error), Toast.LENGTH_SHORT, -1);
                }
            }
        });
    }

    private void initializeAboutAppPanel() {
        try {
            // versionName is appended to the label text; if the package lookup throws, the
            // check-for-update listener below is never set.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.app_version)).setText(getString(R.string.app_version) + version);
            // action for check for update button
            findViewById(R.id.check_for_update).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The update check runs only with a connection; Tools.getLastVersion does the
                    // rest.
                    if (cd.isConnectingToInternet())
                        Tools.getLastVersion(Login.this);
                    else
                        Tools.makeToast(Login.this, getString(R.string.connection_error), Toast.LENGTH_SHORT, -1);
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void firstLoad() {
        // Runs the tour only while login_showcase reads as empty; it becomes "done" when the third
        // step is shown, so stopping before that brings the blinking help view back on the next
        // start.
        if (mSharedPreferences.getFromPreferences("login_showcase").equals("")) {
            final View help = findViewById(R.id.help);
            Animation an = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_out);

            // The help view blinks until tapped; the tap starts a three-step chain in which each
            // step's button hides it and opens the next, ending with the about-app step.
            help.setVisibility(View.VISIBLE);
            help.startAnimation(an);
            help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    help.clearAnimation();
                    help.setVisibility(View.GONE);

                    // One size is shared by all three steps.
                    final float size = getResources().getDimension(R.dimen.showcase_login_btn);

                    final ShowcaseView sc_login = new ShowcaseView(Login.this, true, size, 0);
                    sc_login.setTarget(new ViewTarget(R.id.foodlist_btn, Login.this));
                    sc_login.setContentTitle(getString(R.string.login_account_title));
                    sc_login.setContentText(getString(R.string.login_account_text));
                    sc_login.setButtonText(getString(R.string.cont));
                    // Each step has its own single-shot id: 10, 11 and 12.
                    sc_login.setSingleShot(10);
                    sc_login.overrideButtonClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sc_login.hide();
                            final ShowcaseView sc_bugReport = new ShowcaseView(Login.this, true, size, 0);
                            sc_bugReport.setTarget(new ViewTarget(R.id.report_bug_btn, Login.this));
                            sc_bugReport.setContentTitle(getString(R.string.report_bug_title));
                            sc_bugReport.setContentText(getString(R.string.report_bug_text));
                            sc_bugReport.setButtonText(getString(R.string.cont));
                            sc_bugReport.setSingleShot(11);
                            sc_bugReport.overrideButtonClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    sc_bugReport.hide();
                                    new ShowcaseView.Builder(Login.this, true, size, 0)
                                            .setTarget(new ViewTarget(R.id.about_app_btn, Login.this))
                                            .setContentTitle(R.string.about_app_title)
                                            .setContentText(R.string.about_app_text)
                                            .setButtonText(R.string.finished)
                                            .singleShot(12).build();
                                    // Saved when the last step is built, not when it is dismissed.
                                    mSharedPreferences.saveToPreferences("login_showcase", "done");
                                }
                            });
                            // Each step is inserted into this activity only when the previous
                            // step's button is tapped.
                            ShowcaseView.insertShowcaseView(sc_bugReport, Login.this);
                        }
                    });
                    // Inserts the first step; steps two and three are created inside its button
                    // handler.
                    ShowcaseView.insertShowcaseView(sc_login, Login.this);
                }
            });
        }
    }


    /**
     * Called from the login button; it checks connectivity, validates the username as an email and
     * sends email and password to the "login" action.
     */
    public void foodlistLogin() {
        if (cd.isConnectingToInternet()) {

            // sid is emptied before each attempt, whether or not the login later succeeds.
            new MySharedPreferences(this).saveToPreferences("sid", "");

            rememberLoginInfo = ((CheckBox) findViewById(R.id.foodlist_remember_me)).isChecked();

            final String tUsername = username.getText().toString();
            // Only the username format is checked; an empty password is still sent.
            if (!Tools.isValidEmail(tUsername))
                Tools.makeToast(this, getString(R.string.wrong_email), Toast.LENGTH_SHORT, -1);
            else {
                final String tPassword = password.getText().toString();

                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "foodlist");
                params.put("email", tUsername);
                params.put("password", tPassword);
                // The password field is cleared as soon as the request is built, so it is empty
                // after any outcome; tPassword keeps the value for remember-me.
                password.setText("");
                Tools.showLoadingDialog(this);
                CustomRequest request = new CustomRequest(this, "login", params, new CustomRequest.ResponseAction() {
                    @Override
                    public void onResponseAction(JSONObject data) {
                        // Hidden first so the dialog closes on every path, including the JSON
                        // error below.
                        Tools.hideLoadingDialog();
                        try {
                            // The outer status says whether the request was handled; value.status
                            // is the account state: -1 blocked, 0 not activated, 1 active; any
                            // other number falls through the switch with no message.
                            if (data.getBoolean("status")) {
                                JSONObject value = data.getJSONObject("value");
                                switch (value.getInt("status")) {
                                    //blocked
                                    case -1:
                                        Tools.makeToast(Login.this, getString(R.string.account_deactivated), Toast.LENGTH_SHORT, -1);
                                        break;
                                    //not active
                                    case 0:
                                        Tools.makeToast(Login.this, getString(R.string.account_not_activated), Toast.LENGTH_SHORT, -1);
                                        break;
                                    //active
                                    case 1:
                                        //set remember me:
                                        if (rememberLoginInfo) {
                                            // With remember-me on, both credentials are kept for
                                            // onResume to prefill; with it off they are
                                            // overwritten with empty strings.
                                            mSharedPreferences.editor.putString("foodlist_username", username.getText().toString());
                                            mSharedPreferences.editor.putString("foodlist_password", tPassword);
                                        } else {
                                            mSharedPreferences.editor.putString("foodlist_username", "");
                                            mSharedPreferences.editor.putString("foodlist_password", "");
                                        }
                                        // save user data
                                        mSharedPreferences.editor.putString("profile_image", value.getString("avatar"));
                                        mSharedPreferences.editor.putString("address", value.getString("address"));
                                        mSharedPreferences.editor.putString("f_name", value.getString("f_name"));
                                        mSharedPreferences.editor.putString("l_name", value.getString("l_name"));
                                        mSharedPreferences.editor.putString("type", value.getString("type"));
                                        mSharedPreferences.editor.putString("email", value.getString("email"));
                                        mSharedPreferences.editor.putString("phone", value.getString("tell"));
                                        mSharedPreferences.editor.putString("score", value.getString("score"));
                                        mSharedPreferences.editor.putInt("status", value.getInt("status"));
                                        mSharedPreferences.editor.putInt("kitchen", value.getInt("kitchen"));
                                        mSharedPreferences.editor.putString("gender", value.getString("gender"));
                                        mSharedPreferences.editor.putString("birthdate", value.getString("birthdate"));
                                        mSharedPreferences.editor.putInt("userid", value.getInt("userid"));
                                        mSharedPreferences.editor.commit();

                                        // With loginType 0 the screen sets mode to online and
                                        // opens TopBoard; with 1 it only finishes, returning to
                                        // the previous screen.
                                        if (loginType == 0) {
                                            mSharedPreferences.saveToPreferences("mode", "online");
                                            startActivity(new Intent(Login.this, TopBoard.class));
                                        }
                                        overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
                                        finish();
                                        break;
                                }
                            } else
                                Tools.makeToast(Login.this, getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
                        } catch (JSONException e) {
                            // Malformed JSON is logged and shown as the generic error.
                            Log.e("Response Error _ " + Login.this.getClass().getSimpleName(), "----" + e.getMessage());
                            Tools.makeToast(Login.this, getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
                        }
                    }
                });
                AppController.getInstance().addToRequestQueue(request, TAG);
            }


        } else
            Tools.makeToast(this, getString(R.string.connection_error), Toast.LENGTH_SHORT, -1);
    }

    // keeps the typed fields across recreation
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps what was typed across recreation; onRestoreInstanceState puts it back before
        // onResume, whose empty check then leaves it in place.
        outState.putString("email", username.getText().toString());
        outState.putString("password", password.getText().toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        username.setText(savedInstanceState.getString("email"));
        password.setText(savedInstanceState.getString("password"));
    }

    @Override
    public void onBackPressed() {
        // Back shows the rate prompt while rate reads as empty, and the exit dialog otherwise.
        if (mSharedPreferences.getFromPreferences("rate").equals("")) {
            Tools.alertRate(Login.this, true);
        } else
            Tools.alertExit(Login.this);
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        // Returning false keeps the options panel from being shown.
        return false;
    }

    @Override
    protected void onDestroy() {
        // Cancels this screen's pending requests before the activity is torn down, so their
        // callbacks do not reach a destroyed screen.
        AppController.getInstance().cancelPendingRequests(TAG);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        //username & password, unless typed or restored
        if (username.getText().toString().equals("")) {
            // Stored credentials fill the fields only while the username field is empty.
            username.setText(mSharedPreferences.getFromPreferences("foodlist_username"));
            password.setText(mSharedPreferences.getFromPreferences("foodlist_password"));
        }
        Intent intent = getIntent();
        // A login extra opens the login panel directly, once per instance (guarded by flag),
        // without sliding the toggles out; a value of 2 also switches loginType to 1.
        if (intent.hasExtra("login")) {
            if (flag) {
                flag = false;
                if (intent.getIntExtra("login", 0) == 2)
                    loginType = 1;
                findViewById(R.id.login_panel_foodlist).setVisibility(View.VISIBLE);
                new ExpandAnimation(slidingPanel, metrics.widthPixels, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
                collapseBtn.startAnimation(animShow);
                collapseBtn.setVisibility(View.VISIBLE);
            }
        } else if (intent.hasExtra("bug")) {
            // A bug extra opens the report form on every resume, with no flag check.
            findViewById(R.id.login_panel_foodlist).setVisibility(View.GONE);

            ScrollView scrollView = (ScrollView) findViewById(R.id.login_panel_report_bug);
            scrollView.setVisibility(View.VISIBLE);
            scrollView.fullScroll(ScrollView.FOCUS_UP);

            new ExpandAnimation(slidingPanel, metrics.widthPixels, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
            collapseBtn.startAnimation(animShow);
            collapseBtn.setVisibility(View.VISIBLE);
        } else {
            // Created on the main thread, so the runnable runs on the UI thread 2000 ms later and
            // starts the slide-in only if nothing is animating and flag is still set.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAnimating && flag) {
                        flag = false;
                        new ViewAnimationController(mViewList, 1).start();
                    }
                }
            }, 2000);
        }
        // The superclass is called after the panel and intro setup above.
        super.onResume();
    }

    // animates the menu items one after another; type 1 slides them in, -1 slides them out
    private class ViewAnimationController extends TimerTask {
        /**
         * Shared with Login; here it is mViewList in every case.
         */
        private List<View> viewList;
        /**
         * 1 slides the views in, any other value (-1 is passed) slides them out.
         */
        private int animationType;
        /**
         * Next view to animate; advances by one per tick.
         */
        private int viewIndex = 0;
        /**
         * Milliseconds between ticks, fixed at 600.
         */
        private int period;
        private Timer timer;

        public ViewAnimationController(List<View> viewList, int animationType) {
            this.viewList = viewList;
            this.animationType = animationType;
            this.period = 600;
        }

        /**
         * A TimerTask can be scheduled once, so each menu action builds a new controller;
         * isAnimating is set before scheduling, and the zero delay animates the first view at
         * once.
         */
        public void start() {
            isAnimating = true;
            timer = new Timer();
            timer.scheduleAtFixedRate(this, 0, period);
        }

        /**
         * Timer ticks arrive on the timer's thread, so all view work and the isAnimating reset are
         * posted to the UI thread.
         */
        public void run() {
            Login.this.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        Animation animation;
                        if (animationType == 1) {
                            animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_in_form_left);
                        } else {
                            animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_out_to_left);
                        }
                        // With three views, ticks at 0, 600 and 1200 ms animate one view each, and
                        // the tick at 1800 ms finds viewIndex == 3 and stops; an empty list stops
                        // on the first tick.
                        if (viewList.size() > 0 && viewIndex < viewList.size()) {
                            viewList.get(viewIndex).setVisibility(View.VISIBLE);
                            viewList.get(viewIndex).startAnimation(animation);
                            viewIndex++;
                        } else {
                            // Cancelling ends further ticks; isAnimating is cleared only here.
                            timer.cancel();
                            timer.purge();
                            timer = null;
                            isAnimating = false;
                            // After a slide-in, all panels are hidden so the main view is shown
                            // again.
                            if (animationType == 1) {
                                findViewById(R.id.login_panel_foodlist).setVisibility(View.GONE);
                                findViewById(R.id.login_panel_report_bug).setVisibility(View.GONE);
                                findViewById(R.id.login_panel_about_app).setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        // Errors are logged without being rethrown.
                        Log.e("Login - ViewAnimationController", "----" + e.getMessage());
                    }
                }
            });
        }

    }
}
