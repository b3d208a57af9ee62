/*
 * Starts the local backend, points Globals.apiUrl at it, builds SplashScreen under Robolectric and
 * then follows the screens it opens. After each hop, four simulated seconds of main-looper time
 * pass, then the next started intent is taken. That intent's activity is built with the same
 * intent, so it keeps its extras. The walk stops after five hops or when nothing new was started,
 * and then the last screen's class and the text in its visible views are printed.
 */
package ir.jalvetia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.jalvetia.server.BackendServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): the backend replacement on 127.0.0.1, SplashScreen launched as a person's
 * first start would, the splash let run, and each screen it reaches printed with its visible text.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start();
        // Set before any screen is built, so every screen that reads Globals.apiUrl addresses the
        // local server.
        Globals.apiUrl = server.url();
        Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // At most five hops; a start that opens nothing ends the walk early.
        for (int step = 0; step < 5; step++) {
            // Four simulated seconds let delayed posts on the main thread, such as a splash delay,
            // run before checking what was started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // A missing intent or one without a component means no activity was started in this
            // hop.
            if (next == null || next.getComponent() == null)
                break;
            // asSubclass throws if the named class is not an Activity; passing the intent hands
            // its extras to the new screen.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        // Runs any main-thread work still queued, so the views hold their final text before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder text = new StringBuilder();
        visibleText(screen.getWindow().getDecorView(), text);
        System.out.println("Screen reached: " + screen.getClass().getName() + "\n" + text);
        server.stop();
    }

    /**
     * Walks the view tree depth first, appending each non-empty TextView's text on its own
     * indented line; a view that is not VISIBLE prunes its whole subtree, so its children are
     * skipped even when they are VISIBLE themselves.
     */
    private static void visibleText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            text.append("  ").append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                visibleText(((ViewGroup) view).getChildAt(i), text);
    }
}
