/*
 * Robolectric tests of the account screens against the local backend set up by AppJobs: guest
 * entry, login, the bug report and about panels, sign-up with its phone dialog, the instance-login
 * overlay, the tutorial hints and the sliding panels. Each test starts a screen, types into its
 * fields and clicks, then waits for server replies by idling the looper. It then checks the last
 * toast, the screen started next, values saved in shared preferences, and the records the server
 * stored.
 */
package ir.jalvetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.showcase.ShowcaseView;

import ir.jalvetia.board.TopBoard;
import ir.jalvetia.util.DatePicker;
import ir.jalvetia.util.MySharedPreferences;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AccountJobsTest extends AppJobs {
    /**
     * Reads the same preferences the screens write, so each check sees what the screen saved.
     */
    private final MySharedPreferences sp = new MySharedPreferences(app());

    private static String str(int id) {
        return app().getString(id);
    }

    /**
     * Polls rather than checking once, because the toast appears only after the server's reply
     * comes back on another thread.
     */
    private static void awaitToast(final int id) throws Exception {
        waitFor(() -> str(id).equals(toast()));
    }

    private static String screen(Intent intent) {
        // The class name of the screen an intent starts; a null intent, meaning no screen was
        // started, makes this throw.
        return intent.getComponent().getClassName();
    }

    private static void logInAs(Login login, String mail, String password) {
        type(login, R.id.foodlist_username, mail);
        type(login, R.id.foodlist_password, password);
        click(login, R.id.login_foodlist);
    }

    private static JSONObject last(String list) throws Exception {
        // The newest entry of one of the server's stored lists, the one the latest request added;
        // an empty list makes the index -1, and the lookup throws.
        JSONArray items = server.data().getJSONArray(list);
        return items.getJSONObject(items.length() - 1);
    }

    /** Waits for the provinces and first cities, fills the form and confirms it: the phone dialog. */
    private static Dialog fillSignUp(SignUp signUp, String mail) throws Exception {
        final Spinner cities = (Spinner) signUp.findViewById(R.id.city_spinner);
        // The city spinner gets its adapter only after the provinces and cities replies arrive, so
        // the form is not filled before then.
        waitFor(() -> cities.getAdapter() != null);
        type(signUp, R.id.reg_f_name, "Ali");
        type(signUp, R.id.reg_l_name, "Rad");
        type(signUp, R.id.reg_email, mail);
        type(signUp, R.id.reg_password, "ali12345");
        type(signUp, R.id.reg_password_repeat, "ali12345");
        ((CheckBox) signUp.findViewById(R.id.check_terms)).setChecked(true);
        click(signUp, R.id.reg_btn_confirm);
        // The confirm button opens the phone dialog, which is then the latest dialog.
        return ShadowDialog.getLatestDialog();
    }

    private static ShowcaseView hint(Activity activity) {
        // Tutorial hints are added as direct children of the window's decor view, so only that
        // level is searched.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++)
            if (decor.getChildAt(i) instanceof ShowcaseView)
                return (ShowcaseView) decor.getChildAt(i);
        return null;
    }

    @Test
    public void s3_guestEntersOnlineOrOffline() {
        Login login = start(Login.class);
        click(login, R.id.login_as_guest);
        // A guest goes straight to the top board and the login screen finishes.
        assertEquals(TopBoard.class.getName(), screen(nextScreen()));
        assertTrue(login.isFinishing());
        assertEquals("guest", sp.getFromPreferences("type"));
        assertEquals("online", sp.getFromPreferences("mode"));
        // With no active network, the next guest entry is recorded as offline.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(start(Login.class), R.id.login_as_guest);
        assertEquals("offline", sp.getFromPreferences("mode"));
    }

    @Test
    public void s4_accountLogin() throws Exception {
        final Login login = start(Login.class);
        logInAs(login, "demo", "demo1234");
        // "demo" fails the local email check, so the toast is already there without waiting for a
        // reply.
        assertEquals(str(R.string.wrong_email), toast());
        logInAs(login, "blocked@example.com", "blocked1");
        // The blocked and unactivated accounts are refused by the server, so these toasts are
        // awaited.
        awaitToast(R.string.account_deactivated);
        logInAs(login, "new@example.com", "new12345");
        awaitToast(R.string.account_not_activated);
        logInAs(login, "demo@example.com", "demo1234");
        waitFor(login::isFinishing);
        assertEquals(TopBoard.class.getName(), screen(nextScreen()));
        assertEquals("demo@example.com", sp.getFromPreferences("foodlist_username"));
        assertEquals("Sara", sp.getFromPreferences("f_name"));
        // The user id is stored as an int, so it is read with getInt rather than as a string.
        assertEquals(1, sp.sharedPreferences.getInt("userid", 0));
        assertEquals("online", sp.getFromPreferences("mode"));
    }

    @Test
    public void s4_loginOpenedByACommentReturnsToIt() throws Exception {
        // Extra login=2 opens the account panel directly, as a comment screen does.
        final Login login = start(Login.class, new Intent().putExtra("login", 2));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_panel_foodlist).getVisibility());
        logInAs(login, "demo@example.com", "demo1234");
        waitFor(login::isFinishing);
        // No new screen starts: the login finishes and control returns to the screen that opened
        // it.
        assertNull(nextScreen());
        assertEquals("user", sp.getFromPreferences("type"));
    }

    @Test
    public void s5_reportFromTheDrawerReachesTheServer() throws Exception {
        // The bug extra opens the report panel straight away.
        Login login = start(Login.class, new Intent().putExtra("bug", 0));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_panel_report_bug).getVisibility());
        // "sara@" fails the same email check as a login, giving the wrong_email toast.
        type(login, R.id.email, "sara@");
        type(login, R.id.report_content, "The timer stops");
        click(login, R.id.send_report);
        assertEquals(str(R.string.wrong_email), toast());
        type(login, R.id.email, "sara@example.com");
        type(login, R.id.full_name, "Sara");
        // Switching to a bug report changes the content field's hint and the tag the report is
        // sent with.
        click(login, R.id.report_bug);
        assertEquals(str(R.string.report_bug), ((EditText) login.findViewById(R.id.report_content)).getHint().toString());
        click(login, R.id.send_report);
        awaitToast(R.string.report_sent_successfully);
        JSONObject report = last("reports");
        // The server keeps the tag, so the kind chosen on screen can be checked there.
        assertEquals("report_bug", report.getString("tag"));
        assertEquals("The timer stops", report.getString("content"));
        assertEquals("sara@example.com", report.getString("email"));
    }

    @Test
    public void slip12_failedReportChecksLeaveNoLoadingDialog() {
        Login login = start(Login.class, new Intent().putExtra("bug", 0));
        click(login, R.id.send_report);
        assertEquals(str(R.string.report_text_not_set), toast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Either no dialog was ever made or the one made is already closed.
        assertTrue(dialog == null || !dialog.isShowing());
    }

    @Test
    public void s6_aboutPanelShowsVersionAndUpdateOpensSite() {
        Login login = start(Login.class);
        // The label is the app_version string followed by the version name, here "1.0".
        assertEquals(str(R.string.app_version) + "1.0", ((TextView) login.findViewById(R.id.app_version)).getText().toString());
        click(login, R.id.check_for_update);
        Intent site = nextScreen();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(Globals.siteUrl, site.getDataString());
    }

    @Test
    public void s7_signUp() throws Exception {
        final SignUp signUp = start(SignUp.class);
        final Spinner provinces = (Spinner) signUp.findViewById(R.id.province_spinner),
                cities = (Spinner) signUp.findViewById(R.id.city_spinner);
        waitFor(() -> cities.getAdapter() != null);
        // The test server offers three provinces.
        assertEquals(3, provinces.getCount());
        provinces.setSelection(1);
        // Choosing the second province reloads the cities, and the new list starts with "Shiraz".
        waitFor(() -> "Shiraz".equals(cities.getItemAtPosition(0)));
        // A spinner may report its selection twice: let a second cities reply land first.
        Thread.sleep(500);
        idle();
        // Picks the second city, whose id is later checked in the stored user.
        cities.setSelection(1);
        click(signUp, R.id.birth_date);
        Intent pick = nextScreen();
        assertEquals(DatePicker.class.getName(), screen(pick));
        // The date picker answers with year, month and day extras, which the field shows as
        // year/month/day.
        shadowOf(signUp).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("year", 1370).putExtra("month", 5).putExtra("day", 12));
        assertEquals("1370/5/12", ((TextView) signUp.findViewById(R.id.birth_date)).getText().toString());
        Dialog phone = fillSignUp(signUp, "ali@example.com");
        EditText number = phone.findViewById(R.id.phone_number);
        // "123" is not 09 plus nine digits, so the phone check refuses it.
        number.setText("123");
        phone.findViewById(R.id.confirm).performClick();
        assertEquals(str(R.string.wrong_phone_number), toast());
        number.setText("09121112233");
        phone.findViewById(R.id.confirm).performClick();
        waitFor(signUp::isFinishing);
        Intent next = nextScreen();
        assertEquals(Login.class.getName(), screen(next));
        // After sign-up, the login screen opens with login=1, and the new email is saved as the
        // username.
        assertEquals(1, next.getIntExtra("login", 0));
        assertEquals(str(R.string.sign_up_succeeded), toast());
        assertEquals("ali@example.com", sp.getFromPreferences("foodlist_username"));
        JSONObject user = last("users");
        assertEquals("ali@example.com", user.getString("email"));
        assertEquals("09121112233", user.getString("tell"));
        assertEquals("1370/5/12", user.getString("birthdate"));
        // The city id sent for the city chosen at index 1.
        assertEquals(22, user.getInt("city"));
    }

    @Test
    public void s7_signUpChecksAndServerErrors() throws Exception {
        SignUp signUp = start(SignUp.class);
        click(signUp, R.id.reg_btn_confirm);
        assertEquals(str(R.string.wrong_name), toast());
        fillSignUp(signUp, "demo@example.com").findViewById(R.id.cont).performClick();
        awaitToast(R.string.repeatitive_email);
        assertFalse(signUp.isFinishing());
    }

    @Test
    public void issue20_signUpAfterACancelledPictureStillRegisters() throws Exception {
        final SignUp signUp = start(SignUp.class);
        click(signUp, R.id.pick_profile_image);
        signUp.choose_image.findViewById(R.id.pick_from_gallery).performClick();
        shadowOf(signUp).receiveResult(nextScreen(), Activity.RESULT_CANCELED, null);
        fillSignUp(signUp, "sam@example.com");
        signUp.phoneDialog.findViewById(R.id.cont).performClick();
        waitFor(signUp::isFinishing);
        assertEquals("sam@example.com", last("users").getString("email"));
    }

    @Test
    public void s8_instanceLoginWithSignUpForResult() throws Exception {
        final InstanceLogin overlay = start(InstanceLogin.class);
        click(overlay, R.id.login);
        assertEquals(str(R.string.empty_username_or_password), toast());
        click(overlay, R.id.signup);
        Intent up = nextScreen();
        assertTrue(up.getBooleanExtra("instance_login", false));
        final SignUp signUp = start(SignUp.class, up);
        fillSignUp(signUp, "rad@example.com").findViewById(R.id.cont).performClick();
        waitFor(signUp::isFinishing);
        // In this mode, SignUp returns RESULT_OK to its caller and starts no screen of its own.
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        assertNull(nextScreen());
        shadowOf(overlay).receiveResult(up, Activity.RESULT_OK, null);
        // On that result, the overlay fills the username with the new account's email, so logging
        // in right away works.
        assertEquals("rad@example.com", ((EditText) overlay.findViewById(R.id.username)).getText().toString());
        click(overlay, R.id.login);
        waitFor(overlay::isFinishing);
        assertEquals("Ali", sp.getFromPreferences("f_name"));
        // The saved id must equal the id the server gave the newly stored user.
        assertEquals(last("users").getInt("id"), sp.sharedPreferences.getInt("userid", 0));
    }

    @Test
    public void s9_tutorialShowsThreeHintsOnce() {
        Login login = start(Login.class);
        View help = login.findViewById(R.id.help);
        assertEquals(View.VISIBLE, help.getVisibility());
        click(login, R.id.help);
        assertEquals(View.GONE, help.getVisibility());
        int[] titles = {R.string.login_account_title, R.string.report_bug_title, R.string.about_app_title};
        for (int title : titles) {
            ShowcaseView hint = hint(login);
            assertTrue(shows(hint, str(title)));
            hint.getChildAt(2).performClick();
        }
        assertNull(hint(login));
        // A fresh login screen keeps the help button hidden, so the tutorial is shown only once.
        assertEquals(View.GONE, start(Login.class).findViewById(R.id.help).getVisibility());
    }

    @Test
    public void s9_panelsSlideInAndOut() throws Exception {
        final Login login = start(Login.class);
        // Two seconds of looper time let the opening animations run before the panels are used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        waitFor(() -> !login.isAnimating);
        assertEquals(View.VISIBLE, login.findViewById(R.id.report_bug_menu_toggle).getVisibility());
        click(login, R.id.report_bug_menu_toggle);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_panel_report_bug).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.collapse_menu).getVisibility());
        // Collapsing is tried only after the opening slide ends, and the panel counts as gone only
        // once its slide-out finishes.
        waitFor(() -> !login.isAnimating);
        click(login, R.id.collapse_menu);
        waitFor(() -> login.findViewById(R.id.login_panel_report_bug).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, login.findViewById(R.id.report_bug_menu_toggle).getVisibility());
    }
}
