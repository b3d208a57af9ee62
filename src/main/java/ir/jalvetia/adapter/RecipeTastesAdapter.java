/*
 * Binds taste ratings to list rows. Each row shows six taste scores (spicy, sour, salty, sweet,
 * bitter, delicious), the rater's name, the rating date and an avatar that opens the rater's
 * profile when tapped. Before filling in values, getView resizes the six score containers to a
 * common width derived from the screen, and it recomputes that width on every bind. The inflater
 * is fetched lazily on first use, and recycled rows are refilled instead of inflated again.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.jalvetia.R;
import ir.jalvetia.profile.UserProfile;
import ir.jalvetia.recipe.RecipeTasteItem;
import ir.jalvetia.util.CustomImageLoader;
import ir.jalvetia.util.Tools;

import java.util.List;

public class RecipeTastesAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<RecipeTasteItem> tasteItems;

    public RecipeTastesAdapter(Activity activity, List<RecipeTasteItem> tasteItems) {
        this.activity = activity;
        this.tasteItems = tasteItems;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        // Backed directly by the constructor's list, so changes to that list need
        // notifyDataSetChanged.
        return tasteItems.size();
    }

    @Override
    public Object getItem(int location) {
        return tasteItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.recipe_taste_list_item, null);

        final RecipeTasteItem tasteItem = tasteItems.get(position);

        // Screen size comes from the window's default display in pixels, while density is read
        // from resources. The two together turn pixels into dp below.
        DisplayMetrics dimensions = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dimensions);

        float scaleFactor = activity.getResources().getDisplayMetrics().density;
        float cWidth = dimensions.widthPixels;
        float cHeight = dimensions.heightPixels;
        // Use the shorter side of the screen
        if (cWidth >= cHeight) {
            cWidth = cHeight;
        }
        // Dividing by density converts the shorter side from pixels to dp, then 95% of it is split
        // into seven parts. For a 1080x1920 screen at density 3.0: 1080 / 3 = 360 dp, 360 * 95 /
        // 100 = 342, and 342 / 7 ≈ 48.86 per container.
        cWidth = cWidth / scaleFactor;
        cWidth = cWidth * 95 / 100;
        float chartWidth = cWidth / 7;

        // Width
        LinearLayout.LayoutParams size = (LinearLayout.LayoutParams) convertView.findViewById(R.id.taste_spicy_container).getLayoutParams();
        // The same chartWidth, passed through Tools.getDPI with the pixel metrics, is written into
        // the layout params of all six containers. Each params object is changed in place on the
        // view it came from.
        size.width = Tools.getDPI(chartWidth, dimensions);
        size = (LinearLayout.LayoutParams) convertView.findViewById(R.id.taste_sour_container).getLayoutParams();
        size.width = Tools.getDPI(chartWidth, dimensions);
        size = (LinearLayout.LayoutParams) convertView.findViewById(R.id.taste_salty_container).getLayoutParams();
        size.width = Tools.getDPI(chartWidth, dimensions);
        size = (LinearLayout.LayoutParams) convertView.findViewById(R.id.taste_sweet_container).getLayoutParams();
        size.width = Tools.getDPI(chartWidth, dimensions);
        size = (LinearLayout.LayoutParams) convertView.findViewById(R.id.taste_bitter_container).getLayoutParams();
        size.width = Tools.getDPI(chartWidth, dimensions);
        size = (LinearLayout.LayoutParams) convertView.findViewById(R.id.taste_delicious_container).getLayoutParams();
        size.width = Tools.getDPI(chartWidth, dimensions);

        TextView tempTxt = (TextView) convertView.findViewById(R.id.spicy_num);
        tempTxt.setText(tasteItem.getTasteSpicy());
        tempTxt = (TextView) convertView.findViewById(R.id.sour_num);
        tempTxt.setText(tasteItem.getTasteSour());
        tempTxt = (TextView) convertView.findViewById(R.id.salty_num);
        tempTxt.setText(tasteItem.getTasteSalty());
        tempTxt = (TextView) convertView.findViewById(R.id.sweet_num);
        tempTxt.setText(tasteItem.getTasteSweet());
        tempTxt = (TextView) convertView.findViewById(R.id.bitter_num);
        tempTxt.setText(tasteItem.getTasteBitter());
        tempTxt = (TextView) convertView.findViewById(R.id.delicious_num);
        tempTxt.setText(tasteItem.getTasteDelicious());

        tempTxt = (TextView) convertView.findViewById(R.id.profile_name);
        tempTxt.setText(tasteItem.getcOwnerName());
        tempTxt = (TextView) convertView.findViewById(R.id.comment_date);
        tempTxt.setText(tasteItem.gettDate());

        // A new loader is created on each bind. The avatar URL is shown with profile_avatar passed
        // as its drawable argument.
        CustomImageLoader imageLoader = new CustomImageLoader(activity);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.profile_image);
        imageLoader.DisplayImage(tasteItem.getcOwnerAvatar(), R.drawable.profile_avatar, avatar);
        // Setting the listener on every bind replaces the earlier one, so a recycled row opens the
        // profile of the rater it now shows, sent as the user_id extra.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent showUserProfile = new Intent(activity, UserProfile.class);
                showUserProfile.putExtra("user_id", tasteItem.getcOwnerId());
                activity.startActivity(showUserProfile);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
            }
        });

        return convertView;
    }
}
