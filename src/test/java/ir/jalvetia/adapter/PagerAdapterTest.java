/*
 * Checks that giving a ViewPager a new PagerAdapter, built on the same FragmentManager, puts the
 * new adapter's fragments into the pager and takes out the previous adapter's ones. Page is a
 * minimal fragment whose empty FrameLayout view lets isAdded and the view's parent be checked.
 */
package ir.jalvetia.adapter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PagerAdapterTest {

    public static class Page extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // An empty layout is enough; only whether the fragment is added and where its view
            // sits are checked.
            return new FrameLayout(inflater.getContext());
        }
    }

    @Test
    public void newAdapterShowsItsOwnFragments() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ViewPager pager = new ViewPager(activity);
        // A new View has no id, and fragments need a container id to be placed into the pager.
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        List<Fragment> first = Arrays.asList(new Page(), new Page());
        pager.setAdapter(new PagerAdapter(activity.getSupportFragmentManager(), first));
        // Runs the pending fragment transactions so isAdded reflects the adapter's work.
        shadowOf(getMainLooper()).idle();
        assertTrue(first.get(0).isAdded());

        List<Fragment> second = Arrays.asList(new Page(), new Page());
        pager.setAdapter(new PagerAdapter(activity.getSupportFragmentManager(), second));
        shadowOf(getMainLooper()).idle();
        // The parent check proves the new fragment's view was attached inside this pager, not
        // merely added.
        assertTrue(second.get(0).isAdded() && second.get(0).getView().getParent() == pager);
        // The first adapter's fragment must be gone once the second adapter takes over.
        assertFalse(first.get(0).isAdded());
    }
}
