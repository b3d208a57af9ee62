/*
 * Drives the app's start-up paths through SplashScreen and checks where each one leads, using the
 * shared application preferences both to seed state before a start and to read what the app saved.
 * Two tests check a first start without a database, which records the screen metrics and ends on
 * IntroPage. Two more show that saved credentials lead to TopBoard or back to Login, depending on
 * the password. Others check that leaving the intro is remembered across starts, and that
 * recreating the splash during its delay still opens Login exactly once.
 */
package ir.jalvetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import ir.jalvetia.board.TopBoard;
import ir.jalvetia.database.DBHelper;
import ir.jalvetia.util.MySharedPreferences;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartJobsTest extends AppJobs {
    /**
     * Wraps the test application's preferences; values written here are the ones the screens read
     * at start.
     */
    private final MySharedPreferences sp = new MySharedPreferences(app());

    /**
     * Advances the simulated main-looper clock by ms, running every delayed post that falls due.
     */
    private static void later(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String awaitScreen() throws Exception {
        // A one-cell array, because the lambda cannot assign a local; it keeps the intent that
        // made the wait succeed so it can be read afterwards.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextScreen()) != null);
        return next[0].getComponent().getClassName();
    }

    /**
     * Seeds an account plus the two markers that let the splash skip the first-start work and the
     * intro, then starts the splash and lets two simulated seconds pass.
     */
    private void startWithSaved(String password) {
        sp.saveToPreferences("foodlist_username", "demo@example.com");
        sp.saveToPreferences("foodlist_password", password);
        sp.saveToPreferences("foodlist_1.0", "done");
        sp.saveToPreferences("intro", "seen");
        start(SplashScreen.class);
        later(2000);
    }

    @Test
    public void s1_firstStartInstallsDatabaseAndOpensIntro() throws Exception {
        // Removing the database file makes this a first start; assertTrue fails if there was no
        // file to delete.
        assertTrue(new File(app().getFilesDir(), Globals.dbNAME).delete());
        start(SplashScreen.class);
        later(1000);
        assertTrue(new DBHelper(app()).checkDataBase());
        float density = app().getResources().getDisplayMetrics().density;
        // The saved width is 325 dp in pixels, rounded: at density 1.5, (int) (487.5 + 0.5) gives
        // "488"; at density 1.0 it is "325".
        assertEquals(String.valueOf((int) (325 * density + 0.5f)), sp.getFromPreferences("ScreenWidth"));
        // The scale is stored as the float's string form, for example "1.0".
        assertEquals(String.valueOf(density), sp.getFromPreferences("ScreenScale"));
        assertEquals(IntroPage.class.getName(), awaitScreen());
    }

    @Test
    public void s1_savedCredentialsLogInAndOpenTopBoard() throws Exception {
        startWithSaved("demo1234");
        assertEquals(TopBoard.class.getName(), awaitScreen());
        // A successful saved login also records the account type.
        assertEquals("user", sp.getFromPreferences("type"));
    }

    @Test
    public void s1_wrongSavedPasswordAsksToLogInAgain() throws Exception {
        startWithSaved("wrong");
        assertEquals(Login.class.getName(), awaitScreen());
        // A rejected saved password lands on Login with the login_again message.
        assertEquals(app().getString(R.string.login_again), toast());
    }

    @Test
    public void s2_leavingIntroRecordsItSoLaterStartsOpenLogin() throws Exception {
        IntroPage intro = start(IntroPage.class);
        click(intro, R.id.intro_start);
        // Tapping start finishes the intro, so Back cannot return to it.
        assertTrue(intro.isFinishing());
        assertEquals(Login.class.getName(), awaitScreen());
        // The preferences are not cleared, so this second splash start shows that leaving the
        // intro was recorded.
        start(SplashScreen.class);
        later(3000);
        assertEquals(Login.class.getName(), awaitScreen());
    }

    @Test
    public void issue20_splashRotatedInItsDelayOpensLoginOnce() throws Exception {
        sp.saveToPreferences("foodlist_1.0", "done");
        sp.saveToPreferences("intro", "seen");
        // recreate mimics a rotation while the splash is still waiting, leaving both the old and
        // the new instance able to act on the delay.
        Robolectric.buildActivity(SplashScreen.class).setup().recreate();
        later(3000);
        assertEquals(Login.class.getName(), awaitScreen());
        // No second Login is queued, so only one of the two instances moved on.
        assertNull(nextScreen());
    }
}
