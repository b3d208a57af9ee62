/*
 * Shows the user's own recipes as square tiles whose side length comes from the caller. Each tile
 * shows the recipe image loaded through Volley's ImageLoader, the like count, the date, and the
 * name passed through Tools.limitString with a limit of 18. getView creates the inflater and image
 * loader on first use and reuses recycled views. Tapping a tile's container opens the Recipe
 * screen with that recipe's id.
 */
package ir.jalvetia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import ir.jalvetia.R;
import ir.jalvetia.network.AppController;
import ir.jalvetia.profile.SimpleRecipeItem;
import ir.jalvetia.recipe.Recipe;
import ir.jalvetia.util.Tools;

import java.util.List;

public class MyRecipeListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<SimpleRecipeItem> recipeItems;

    // imageloader
    private ImageLoader imageLoader;

    /**
     * Written directly into the container's width and height layout params, so it is a pixel
     * value. The same number is used for both sides, which keeps each tile square.
     */
    private int columnSize;

    public MyRecipeListAdapter(Activity activity, List<SimpleRecipeItem> recipeItems, int columnSize) {
        this.activity = activity;
        this.recipeItems = recipeItems;
        this.columnSize = columnSize;
    }

    @Override
    public int getCount() {
        return recipeItems.size();
    }

    @Override
    public Object getItem(int location) {
        return recipeItems.get(location);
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
            convertView = inflater.inflate(R.layout.my_recipe_list_item, null);
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader(activity);

        // The existing params object is changed in place. This requires the container's parent to
        // be a LinearLayout, because the cast fails for any other params type.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) convertView.findViewById(R.id.recipe_item_container).getLayoutParams();
        params.height = columnSize;
        params.width = columnSize;

        // Final so the click listener below can capture it. Rebinding a recycled view replaces the
        // listener along with the data.
        final SimpleRecipeItem recipe = recipeItems.get(position);
        NetworkImageView recipeImage = (NetworkImageView) convertView.findViewById(R.id.recipe_food_image);
        recipeImage.setImageUrl(recipe.getImage(), imageLoader);

        ((TextView) convertView.findViewById(R.id.like_count)).setText("" + recipe.getLike());

        // The date is shown exactly as the item stores it, with no formatting here.
        String date = recipe.getDate();
        ((TextView) convertView.findViewById(R.id.date)).setText(date);

        ((TextView) convertView.findViewById(R.id.recipe_name)).setText(Tools.limitString(recipe.getName(), 18));

        // The listener sits on the tile container rather than the whole row view, so only that
        // area responds to taps.
        convertView.findViewById(R.id.recipe_item_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(activity, Recipe.class);
                i.putExtra("recipe_id", recipe.getId());
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
            }
        });
        return convertView;
    }

}
