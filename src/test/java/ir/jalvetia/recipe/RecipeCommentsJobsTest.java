/*
 * Robolectric tests for three recipe screens: sending taste votes, posting a photo with a message,
 * and the comments screen with its three tabs. Each action's result is read back from the fake
 * server with the recipe and last helpers, which take the newest entry in a recipe's array. The
 * photo tests write a small PNG into the cache directory and hand the screen a picked result that
 * leads to that file. The picked content uri is answered by a RoboCursor whose data column holds
 * the file's path, or by a media provider registered in the test. Bitmap work in those tests needs
 * native graphics mode.
 */
package ir.jalvetia.recipe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import ir.jalvetia.AppJobs;
import ir.jalvetia.R;
import ir.jalvetia.profile.UserProfile;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs R10-R12: taste votes, photo upload and the comments screen's three tabs. */
public class RecipeCommentsJobsTest extends AppJobs {

    /**
     * This is a linear lookup in the server's recipes array, and it gives null when no recipe has
     * the id.
     */
    private static JSONObject recipe(int id) throws Exception {
        JSONArray all = server.data().getJSONArray("recipes");
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getInt("id") == id)
                return all.getJSONObject(i);
        return null;
    }

    private static JSONObject last(JSONArray a) throws Exception {
        // This reads the newest entry; an empty array makes getJSONObject(-1) throw a
        // JSONException.
        return a.getJSONObject(a.length() - 1);
    }

    @Test
    public void r10_sendTasteVotes() throws Exception {
        logIn();
        RecipeSendTastesActivity a = start(RecipeSendTastesActivity.class, new Intent().putExtra("recipe_id", 7));
        ((SeekBar) a.findViewById(R.id.recipe_taste_spicy_seekbar)).setProgress(3);
        ((SeekBar) a.findViewById(R.id.recipe_taste_delicious_seekbar)).setProgress(5);
        // The number label must follow its seekbar as soon as the progress is set.
        assertEquals("5", ((TextView) a.findViewById(R.id.recipe_taste_delicious_num)).getText().toString());
        click(a, R.id.send_taste);
        // Sending is asynchronous, and the screen closes once the server has accepted the vote.
        waitFor(() -> a.isFinishing());
        assertEquals(a.getString(R.string.taste_sent), toast());
        JSONObject taste = last(recipe(7).getJSONArray("tastes"));
        assertEquals(1, taste.getInt("user_id"));
        assertEquals(3, taste.getInt("tond"));
        // The spicy bar's 3 is stored as "tond" and the delicious bar's 5 as "lazizi".
        assertEquals(5, taste.getInt("lazizi"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void r11_uploadPhoto() throws Exception {
        logIn();
        RecipePostImageActivity a = start(RecipePostImageActivity.class, new Intent().putExtra("recipe_id", 2));
        // Uploading before picking an image is refused with the image_not_choosen toast.
        click(a, R.id.upload_image);
        assertEquals(a.getString(R.string.image_not_choosen), toast());
        click(a, R.id.pick_post_image);
        ShadowDialog.getLatestDialog().findViewById(R.id.pick_from_gallery).performClick();
        // The gallery option launches a chooser rather than a specific app.
        assertEquals(Intent.ACTION_CHOOSER, nextScreen().getAction());
        File photo = new File(a.getCacheDir(), "stew.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri picked = Uri.parse("content://gallery/images/5");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        // A single row maps the picked uri to the PNG's path in the DATA column.
        cursor.setResults(new Object[][]{{photo.getPath()}});
        shadowOf(a.getContentResolver()).setCursor(picked, cursor);
        // The result is delivered straight to onActivityResult under the screen's own
        // PICK_FROM_FILE request code.
        a.onActivityResult(RecipePostImageActivity.PICK_FROM_FILE, Activity.RESULT_OK, new Intent().setData(picked));
        click(a, R.id.upload_image);
        // With an image chosen but no message, the message check is what fails next.
        assertEquals(a.getString(R.string.fill_comment_body), toast());
        ((TextView) a.findViewById(R.id.post_comment)).setText("Second helping");
        click(a, R.id.upload_image);
        waitFor(() -> a.getString(R.string.posted_successfully).equals(toast()));
        JSONObject post = last(recipe(2).getJSONArray("images"));
        assertEquals("Second helping", post.getString("message"));
        assertEquals(1, post.getInt("user_id"));
    }

    @Test
    public void issue23_picksThatBringNoFileLeaveNoImage() throws Exception {
        logIn();
        RecipePostImageActivity a = start(RecipePostImageActivity.class, new Intent().putExtra("recipe_id", 2));
        View form = a.getWindow().getDecorView();
        ((TextView) a.findViewById(R.id.post_comment)).setText("Second helping");
        // A cancelled gallery pick must leave no image behind.
        shadowOf(a).receiveResult(picker(form, R.id.pick_from_gallery), Activity.RESULT_CANCELED, null);
        click(a, R.id.upload_image);
        assertEquals(a.getString(R.string.image_not_choosen), toast());
        for (Intent item : galleryItemsWithoutAFile(a)) {
            shadowOf(a).receiveResult(picker(form, R.id.pick_from_gallery), Activity.RESULT_OK, item);
            // Resetting the toasts makes each check read the toast from this pass rather than an
            // older one.
            ShadowToast.reset();
            click(a, R.id.upload_image);
            assertEquals(a.getString(R.string.image_not_choosen), toast());
        }
    }

    /** The device's media provider, as far as a camera's file target needs it: a scan names a media item. */
    public static class MediaScan extends ContentProvider {
        /**
         * Whatever the method or arguments, a call returns a bundle with a fixed media uri under
         * EXTRA_STREAM.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        /**
         * The other provider operations return null, 0 or true and store nothing.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void issue23_galleryPhotoOutlivesACancelledCamera() throws Exception {
        logIn();
        // The provider is registered under MediaStore.AUTHORITY, so calls aimed at the media store
        // reach MediaScan.
        Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
        RecipePostImageActivity a = start(RecipePostImageActivity.class, new Intent().putExtra("recipe_id", 3));
        View form = a.getWindow().getDecorView();
        File photo = new File(a.getCacheDir(), "soup.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(picker(form, R.id.pick_from_gallery), Activity.RESULT_OK,
                galleryItem(a, MediaStore.Images.Media.DATA, new Object[]{photo.getPath()}));
        // The camera pick is cancelled after a good gallery pick, and the gallery image must still
        // be there for the upload.
        shadowOf(a).receiveResult(picker(form, R.id.pick_from_camera), Activity.RESULT_CANCELED, null);
        ((TextView) a.findViewById(R.id.post_comment)).setText("Lentils again");
        click(a, R.id.upload_image);
        waitFor(() -> a.getString(R.string.posted_successfully).equals(toast()));
        assertEquals("Lentils again", last(recipe(3).getJSONArray("images")).getString("message"));
    }

    private static View tab(RecipeComments a, int index, Class<? extends Fragment> type) throws Exception {
        // Moving the pager creates or shows the page's fragment before its view is looked for.
        a.mViewPager.setCurrentItem(index);
        // The fragment is matched by exact class and must have a view; if none matches, get throws
        // and the test fails.
        View v = a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getClass() == type && f.getView() != null).findFirst().get().getView();
        ListView list = (ListView) v.findViewById(R.id.list);
        // The tab's list loads asynchronously, so the view is returned only once it has at least
        // one row.
        waitFor(() -> list.getChildCount() > 0);
        return v;
    }

    @Test
    public void r12_commentsTastesAndPosts() throws Exception {
        // No login happens here, so the comments screen must load for a visitor, opening on tab 2
        // as requested.
        RecipeComments a = start(RecipeComments.class, new Intent().putExtra("recipe_id", 1).putExtra("tab_index", 2));
        assertEquals(2, a.mViewPager.getCurrentItem());
        View comments = tab(a, 2, CommentsTabFragment.class);
        assertTrue(shows(comments, "Very tasty, my family loved it."));
        comments.findViewById(R.id.profile_image).performClick();
        Intent next = nextScreen();
        assertEquals(UserProfile.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("user_id", 0));

        // The tastes tab lists 2 votes for recipe 1.
        assertEquals(2, ((ListView) tab(a, 1, TastesTabFragment.class).findViewById(R.id.list)).getAdapter().getCount());

        View posts = tab(a, 0, PostsTabFragment.class);
        assertTrue(shows(posts, "My first try"));
        posts.findViewById(R.id.profile_image).performClick();
        // An author's avatar in the posts tab opens that user's profile too, here user 1.
        assertEquals(1, nextScreen().getIntExtra("user_id", 0));
    }
}
