/*
 * Shows a user's favorite-recipe categories as list rows, each with the category name and an item
 * count placed into a string pattern. The constructor keeps the caller's list and the user id.
 * getView creates the inflater on first use, inflates a row only when no recycled view is given,
 * and binds the item at that position. Tapping a row opens MyFavoriteRecipesList and passes the
 * category id and the user id to it.
 */
package ir.jalvetia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.jalvetia.R;
import ir.jalvetia.profile.FavoriteRecipeListItem;
import ir.jalvetia.profile.MyFavoriteRecipesList;

import java.util.List;

public class MyFavoriteRecipeListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * The adapter holds the caller's list object itself, so later changes to that list appear
     * after notifyDataSetChanged.
     */
    private List<FavoriteRecipeListItem> categoryItems;
    /**
     * Passed unchanged as the "user_id" extra to every MyFavoriteRecipesList screen opened from
     * this list.
     */
    private int userId;
    public MyFavoriteRecipeListAdapter(Activity activity, List<FavoriteRecipeListItem> categoryItems,int userId ) {
        this.activity = activity;
        this.categoryItems = categoryItems;
        this.userId = userId;
    }

    @Override
    public int getCount() {
        return categoryItems.size();
    }

    @Override
    public Object getItem(int location) {
        return categoryItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a row's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Fetched on the first getView call and kept for all later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.my_favorite_recipe_list_item, null);

        // Even positions (0, 2, 4…) get the gray background and odd positions the white one. It is
        // set on every bind because a recycled view still has the background of the row it showed
        // before.
        if(position%2 == 0 )
            convertView.findViewById(R.id.main_container).setBackgroundResource(R.drawable.bg_list_item_gray);
        else
            convertView.findViewById(R.id.main_container).setBackgroundResource(R.drawable.bg_list_item_white);

        // Final so the click listener below can capture it. Each bind sets a new listener that
        // replaces the one left from the view's earlier row.
        final FavoriteRecipeListItem categoryItem = categoryItems.get(position);
        ((TextView)convertView.findViewById(R.id.item_count)).setText(String.format(activity.getString(R.string.item), categoryItem.getItemCount()));
        ((TextView)convertView.findViewById(R.id.cat_name)).setText(categoryItem.getCatName());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(activity, MyFavoriteRecipesList.class);
                i.putExtra("cat_id", categoryItem.getId());
                i.putExtra("user_id", userId);
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
            }
        });
        return convertView;
    }

}
