/*
 * Lists the comments on a recipe. Each row shows the comment text, the owner's name, the date, a
 * rating bar whose filled width scales with the rating, and the owner's avatar loaded through
 * CustomImageLoader with profile_avatar as its default drawable. Screen metrics are read once in
 * the constructor and passed to Tools.getDPI when sizing the bars. Tapping the avatar opens
 * UserProfile for the comment's owner.
 */
package ir.jalvetia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ir.jalvetia.R;
import ir.jalvetia.profile.UserProfile;
import ir.jalvetia.recipe.RecipeCommentItem;
import ir.jalvetia.util.CustomImageLoader;
import ir.jalvetia.util.Tools;

import java.util.List;

public class RecipeCommentAdapter extends BaseAdapter {
    /**
     * Filled once from the default display in the constructor and used for every width conversion
     * in getView.
     */
    private DisplayMetrics metrics;
    private Activity activity;
    private LayoutInflater inflater;
    private List<RecipeCommentItem> commentItems;

    // imageloader
    CustomImageLoader imageLoader;

    public RecipeCommentAdapter(Activity activity, List<RecipeCommentItem> commentItems) {
        this.activity = activity;
        this.commentItems = commentItems;
        metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    /**
     * Tells the list that not every row is enabled; isEnabled is not overridden here, so the
     * BaseAdapter default decides each row.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        return commentItems.size();
    }

    @Override
    public Object getItem(int location) {
        return commentItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.recipe_comment_list_item, null);

        final RecipeCommentItem comment = commentItems.get(position);

        ((TextView) convertView.findViewById(R.id.comment_content)).setText(comment.getCommentContent());
        ((TextView) convertView.findViewById(R.id.profile_name)).setText(comment.getcOwnerName());
        ((TextView) convertView.findViewById(R.id.comment_date)).setText(comment.getcDate());

        // The full track is 80 units, and the filled part is rate × 80 / 5 units, both passed
        // through Tools.getDPI. A rate of 5 fills the track. A rate of 3 gives 3 × 80 / 5 = 48
        // before conversion, so the order of multiplication and division matters if the rate is an
        // integer.
        convertView.findViewById(R.id.user_rank).getLayoutParams().width = Tools.getDPI(80, metrics);
        convertView.findViewById(R.id.user_rank_progress).getLayoutParams().width = Tools.getDPI(comment.getRate() * 80 / 5, metrics);

        // A new CustomImageLoader is built on every getView call and stored in the field,
        // replacing the one from the previous row.
        imageLoader = new CustomImageLoader(activity);
        ImageView image = (ImageView) convertView.findViewById(R.id.profile_image);
        imageLoader.DisplayImage(comment.getcOwnerAvatar(), R.drawable.profile_avatar, image);
        // Only the avatar is clickable. The listener is replaced on each bind, so it opens the
        // profile of the comment currently shown.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(activity, UserProfile.class);
                i.putExtra("user_id", comment.getcOwnerId());
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
            }
        });
        return convertView;
    }
}
