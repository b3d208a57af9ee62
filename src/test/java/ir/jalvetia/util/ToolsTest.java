/*
 * Checks the static helpers of Tools under Robolectric: email and Iranian mobile-number
 * validation, recursive deletion, string shortening, and the side effects of the rate dialog.
 */
package ir.jalvetia.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void checksEmail() {
        assertTrue(Tools.isValidEmail("user.name@mail.ir"));
        assertFalse(Tools.isValidEmail("user.mail.ir"));
        assertFalse(Tools.isValidEmail("user@"));
    }

    @Test
    public void checksIranianMobileNumber() {
        // Eleven digits with a leading 0 pass, while ten digits, a missing leading 0 or a letter
        // fail.
        assertTrue(Tools.isValidPhone("09121234567"));
        assertFalse(Tools.isValidPhone("0912123456"));
        assertFalse(Tools.isValidPhone("9121234567"));
        assertFalse(Tools.isValidPhone("0912123456a"));
    }

    @Test
    public void deleteDirDeletesFileAndTree() throws Exception {
        File file = File.createTempFile("db_v1", ".sqlite");
        assertTrue(Tools.deleteDir(file));
        assertFalse(file.exists());
        File dir = Files.createTempDirectory("FoodList").toFile();
        new File(dir, "a/b").mkdirs();
        new File(dir, "a/b/c.txt").createNewFile();
        new File(dir, "d.txt").createNewFile();
        assertTrue(Tools.deleteDir(dir));
        assertFalse(dir.exists());
        assertFalse(Tools.deleteDir(dir));
    }

    @Test
    public void limitStringShortensWithEllipsis() {
        // A string longer than the limit is cut to that many characters plus "...", so eight
        // characters at limit 4 give "abcd...". A string of exactly that length comes back
        // unchanged.
        assertEquals("abcd...", Tools.limitString("abcdefgh", 4));
        assertEquals("abcd", Tools.limitString("abcd", 4));
    }

    @Test
    public void alertRateStoresRateAndFinishesWhenFromBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With true as its second argument, the rate dialog is expected to store a non-empty
        // "rate" preference at once, and its negative button must then finish the activity.
        Tools.alertRate(activity, true);
        assertNotEquals("", new MySharedPreferences(activity).getFromPreferences("rate"));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
