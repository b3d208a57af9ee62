package ir.jalvetia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import ir.jalvetia.database.DBHelper;
import ir.jalvetia.server.BackendServer;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared by the job tests: the backend replacement on 127.0.0.1, the offline database a first start
 * installs, and waiting on replies by idling the main looper while Volley's threads talk to it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppJobs {
    protected static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() throws Exception {
        Globals.apiUrl = server.url();
        new DBHelper(app()).createDataBase();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for ten seconds at most. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call())
                return;
            if (System.currentTimeMillis() > end)
                fail("condition not met in time");
            Thread.sleep(20);
        }
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent.setClass(app(), screen)).setup().get();
        idle();
        return activity;
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent());
    }

    /** The next screen a click or reply started, or null. */
    protected static Intent nextScreen() {
        return shadowOf(app()).getNextStartedActivity();
    }

    protected static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Picks a tab as its indicator's tap does. */
    protected static void tab(Activity screen, int index) {
        ((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        idle();
    }

    /** The view of the screen's page fragment of this type, or null. */
    protected static View page(FragmentActivity screen, Class<?> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment) && fragment.getView() != null)
                return fragment.getView();
        return null;
    }

    /** Adds a nutrient row on a search screen's nutrient balance tab, as its add button does. */
    protected static View addNutrient(FragmentActivity screen, Class<?> balanceTab, int nutrient, int amount) {
        View balance = page(screen, balanceTab);
        ((Spinner) balance.findViewById(R.id.nutrient)).setSelection(nutrient);
        ((Spinner) balance.findViewById(R.id.amount)).setSelection(amount);
        idle();
        balance.findViewById(R.id.add_btn).performClick();
        idle();
        return balance;
    }

    /** Picks a row of a dialog's list, as a tap on it does. */
    protected static void pick(Dialog dialog, int position) {
        shadowOf((ListView) dialog.findViewById(android.R.id.list)).performItemClick(position);
        idle();
    }

    private static int galleryItems;

    /** Opens a photo form's image dialog, takes this source and returns the picker it starts. */
    protected static Intent picker(View form, int source) {
        form.findViewById(R.id.pick_post_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        return nextScreen();
    }

    /** The gallery's answer naming an item whose provider gives these rows of one column. */
    protected static Intent galleryItem(Activity screen, String column, Object[]... rows) {
        Uri item = Uri.parse("content://gallery/images/" + ++galleryItems);
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(column));
        cursor.setResults(rows);
        shadowOf(screen.getContentResolver()).setCursor(item, cursor);
        return new Intent().setData(item);
    }

    /** Gallery answers that name no file: a null path, no row, no path column. */
    protected static Intent[] galleryItemsWithoutAFile(Activity screen) {
        return new Intent[]{galleryItem(screen, MediaStore.Images.Media.DATA, new Object[]{null}),
                galleryItem(screen, MediaStore.Images.Media.DATA),
                galleryItem(screen, MediaStore.Images.Media.DISPLAY_NAME, new Object[]{"dish.png"})};
    }

    /** Logs in as the README's account through the Login screen, as a person would. */
    protected static void logIn() throws Exception {
        logIn("demo@example.com", "demo1234");
    }

    protected static void logIn(String email, String password) throws Exception {
        final Login login = start(Login.class);
        type(login, R.id.foodlist_username, email);
        type(login, R.id.foodlist_password, password);
        click(login, R.id.login_foodlist);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        nextScreen();
    }

    /** Whether some visible view on the screen shows this text. */
    protected static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE)
            return false;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }
}
