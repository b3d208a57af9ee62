/*
 * Checks under Robolectric that CustomImageLoader.DisplayImage puts the placeholder drawable on
 * the view at once, and that a URL which cannot load leaves that same Drawable object in place.
 */
package ir.jalvetia.util;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.jalvetia.R;

@RunWith(RobolectricTestRunner.class)
public class CustomImageLoaderTest {

    @Test
    public void failedUrlKeepsThePlaceholder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ImageView view = new ImageView(context);
        new CustomImageLoader(context).DisplayImage("http://127.0.0.1:1/none.png", R.drawable.food_image_default, view);
        Drawable placeholder = view.getDrawable();
        assertNotNull(placeholder);
        // The sleep lets any off-thread work fail first, and idle() then runs what it queued on
        // the main looper, so a late swap of the drawable would be caught.
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        assertSame(placeholder, view.getDrawable());
    }
}
