/*
 * Binds IngredientListItem rows: a shaded background on odd rows, calorie and nutrient text from
 * the item's nutrients JSON array, a Volley-loaded thumbnail and a shortened name. A tap opens
 * Ingredient for that item with the category name. The like and dislike controls depend on the
 * "type" preference: "user" shows whichever fits the item's liked state, "guest" hides both, and
 * any other value (SplashScreen stores "" when not signed in online) leaves the layout's defaults.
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

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import ir.jalvetia.R;
import ir.jalvetia.database.DBHelper;
import ir.jalvetia.ingredient.Ingredient;
import ir.jalvetia.ingredient.IngredientListItem;
import ir.jalvetia.network.AppController;
import ir.jalvetia.network.Functions;
import ir.jalvetia.util.MySharedPreferences;
import ir.jalvetia.util.Tools;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class IngredientListAdapter extends BaseAdapter {

    Activity activity;
    LayoutInflater inflater;
    ImageLoader imageLoader;
    List<IngredientListItem> ingredientItems;
    MySharedPreferences sharedPreferences;
    /**
     * The category title, forwarded to Ingredient on tap.
     */
    String catName;
    DBHelper db;

    public IngredientListAdapter(Activity activity, List<IngredientListItem> ingredientItems, String catName){
        this.activity = activity;
        this.db = new DBHelper(activity);
        this.ingredientItems = ingredientItems;
        this.sharedPreferences = new MySharedPreferences(activity);
        this.catName = catName;
    }

    @Override
    public int getCount() {
        return ingredientItems.size();
    }

    @Override
    public Object getItem(int location) {
        return ingredientItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating fresh each time matters here, because odd-row shading, the hidden nutrient
        // view and button visibility would otherwise leak into recycled rows.
        convertView = inflater.inflate(R.layout.ingredient_list_item, null);
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader(activity);

        // Positions 1, 3, 5 and so on get the light gray background; even rows keep the layout's
        // own.
        if(position % 2 == 1)
            convertView.findViewById(R.id.ingredient_container).setBackgroundColor(activity.getResources().getColor(R.color.light_gray));

        final IngredientListItem ingredient = ingredientItems.get(position);
        try {
            JSONArray nutrients = ingredient.getNutrients();
            // Entry 0's value goes to the calorie field.
            String value = nutrients.getJSONObject(0).getString("value");
            ((TextView)convertView.findViewById(R.id.calorie)).setText(value);
            String name = nutrients.getJSONObject(1).getString("name");
            value = nutrients.getJSONObject(1).getString("value");
            // When entry 1 has the same name as entry 0, the nutrient view is hidden; otherwise it
            // shows "value name", such as value "3" and name "g fat" giving "3 g fat".
            if (name.equals(nutrients.getJSONObject(0).getString("name")))
                convertView.findViewById(R.id.nutrient).setVisibility(View.GONE);
            else
                ((TextView)convertView.findViewById(R.id.nutrient)).setText(value + " " + name);
        } catch (JSONException e) {
            // An array with fewer than two entries throws at index 1 and lands here, after the
            // calorie text has already been set.
            e.printStackTrace();
        }

        // Like and dislike cell ---------
        final View btnLike = convertView.findViewById(R.id.like);
        final View btnDislike = convertView.findViewById(R.id.dislike);

        // Thumbnail image --------
        ((NetworkImageView) convertView.findViewById(R.id.ingredient_image)).setImageUrl(ingredient.getIngredientImage(), imageLoader);

        // Ingredient name -------
        ((TextView) convertView.findViewById(R.id.ingredient_name)).setText(Tools.limitString(ingredient.getIngredientName(), 35));

        convertView.findViewById(R.id.ingredient_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, Ingredient.class);
                // Ingredient receives the item's id and the category title under these keys.
                intent.putExtra("ingredient_id", ingredient.getIngredientId());
                intent.putExtra("cat_name", catName);
                activity.startActivity(intent);
            }
        });

        if (sharedPreferences.getFromPreferences("type").equals("user")) {
            // A value of 1 means the item is already liked, so only the dislike button is offered.
            if (ingredient.isLiked() == 1) {
                btnLike.setVisibility(View.GONE);
                btnDislike.setVisibility(View.VISIBLE);
            } else {
                btnLike.setVisibility(View.VISIBLE);
                btnDislike.setVisibility(View.GONE);
            }

            btnLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is disabled before the request is sent, so repeated taps do not
                    // send more requests.
                    btnLike.setEnabled(false);
                    Functions.likeIngredient(activity, ingredient.getIngredientId(), btnLike, btnDislike, null);
                }
            });

            btnDislike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same pattern applies for removing a like.
                    btnDislike.setEnabled(false);
                    Functions.unlikeIngredient(activity, ingredient.getIngredientId(), btnLike, btnDislike, null);
                }
            });
        } else if (sharedPreferences.getFromPreferences("type").equals("guest")) {
            // Guests see neither control.
            btnLike.setVisibility(View.GONE);
            btnDislike.setVisibility(View.GONE);
        }

        return convertView;
    }
}
