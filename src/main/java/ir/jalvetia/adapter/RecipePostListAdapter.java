/*
 * Binds a list of recipe image posts to list rows. Each row shows the poster's full name, the post
 * time, the comment text, the recipe picture fetched through Volley's NetworkImageView, and the
 * poster's avatar, which opens that user's profile when tapped. The Volley image loader and the
 * layout inflater are fetched lazily on the first getView call and reused for later rows. Recycled
 * row views are refilled rather than inflated again.
 */
package ir.jalvetia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import ir.jalvetia.R;
import ir.jalvetia.network.AppController;
import ir.jalvetia.profile.UserProfile;
import ir.jalvetia.recipe.RecipeImagePostItem;
import ir.jalvetia.util.CustomImageLoader;

import java.util.List;

public class RecipePostListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<RecipeImagePostItem> postItems;
    ImageLoader imageLoader;

    public RecipePostListAdapter(Activity activity, List<RecipeImagePostItem> postItems) {
        this.activity = activity;
        this.postItems = postItems;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        // The count comes straight from the list handed to the constructor, so callers that add to
        // that list must call notifyDataSetChanged before new rows appear.
        return postItems.size();
    }

    @Override
    public Object getItem(int location) {
        return postItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever items are inserted or removed
        // before a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader(activity);

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.recipe_post_image_list_item, null);

        final RecipeImagePostItem post = postItems.get(position);

        TextView tempTxt = (TextView) convertView.findViewById(R.id.profile_name);
        tempTxt.setText(post.getPostOwnerName() + " " + post.getPostOwnerFamily());
        tempTxt = (TextView) convertView.findViewById(R.id.comment_date);
        tempTxt.setText(post.getPostTime());
        tempTxt = (TextView) convertView.findViewById(R.id.comment_content);
        tempTxt.setText(post.getPostComment());

        NetworkImageView image = (NetworkImageView) convertView.findViewById(R.id.recipe_image);
        image.setImageUrl(post.getPostImage(), imageLoader);

        CustomImageLoader avatarLoader = new CustomImageLoader(activity);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.profile_image);
        // The avatar goes through the app's own CustomImageLoader, with profile_avatar passed as
        // the drawable argument next to the URL. The recipe picture instead uses the shared Volley
        // loader.
        avatarLoader.DisplayImage(post.getPostOwnerAvatar(), R.drawable.profile_avatar, avatar);
        // A new listener is set on each bind and replaces the one left from the row's previous
        // item. A recycled row therefore opens the profile of the post it currently shows.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent showUserProfile = new Intent(activity, UserProfile.class);
                showUserProfile.putExtra("user_id", post.getPostOwnerId());
                activity.startActivity(showUserProfile);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
            }
        });

        return convertView;
    }
}
