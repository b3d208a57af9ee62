/*
 * Lists ingredient categories, each with its name and a bundled image from
 * "ingredients_category/", and opens ingredients when one is tapped. A tap asks DBHelper for the
 * category's children. With none, IngredientList opens for the category itself. With some, a
 * dialog lists the children's names, and picking one opens IngredientList for that child under a
 * "Parent > Child" title. The parent's image path is passed on in both cases.
 */
package ir.jalvetia.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ir.jalvetia.R;
import ir.jalvetia.database.DBHelper;
import ir.jalvetia.ingredient.IngredientCategoryItem;
import ir.jalvetia.ingredient.IngredientList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class IngredientCategoryListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<IngredientCategoryItem> categoryItems;
    /**
     * Queried on every tap to fetch the child categories.
     */
    private DBHelper db;

    public IngredientCategoryListAdapter(Activity activity, List<IngredientCategoryItem> categoryItems, int columnSize) {
        this.activity = activity;
        this.categoryItems = categoryItems;
        db = new DBHelper(activity);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is ignored, so no image or
        // background from another row can carry over.
        convertView = inflater.inflate(R.layout.ingredient_category_list_item, null);

        final IngredientCategoryItem categoryItem = categoryItems.get(position);
        ((TextView) convertView.findViewById(R.id.category_name)).setText(categoryItem.getName());

        // Category image cell
        ImageView categoryImage = (ImageView) convertView.findViewById(R.id.category_image);
        try {
            // Only the last path segment is used. For example, "x/fruit.png" opens
            // "ingredients_category/fruit.png".
            String s[] = categoryItem.getImage().split("/");
            InputStream ims = activity.getResources().getAssets().open("ingredients_category/" + s[s.length - 1]);
            Bitmap bitmap = BitmapFactory.decodeStream(ims);
            ims.close();
            if (bitmap != null)
                categoryImage.setImageBitmap(bitmap);
            else
                categoryImage.setBackgroundResource(R.drawable.ingredients_category_default_image);
        } catch (IOException e) {
            e.printStackTrace();
            // An asset that is absent throws from open and lands here with the same default.
            categoryImage.setBackgroundResource(R.drawable.ingredients_category_default_image);
        }

        convertView.findViewById(R.id.category_item_container).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showSubList(categoryItem.getId(), categoryItem.getName(), categoryItem.getImage());
            }
        });

        return convertView;
    }

    private void showSubList(final int parentId, final String parentName, final String image) {
        // An empty result means the category is a leaf and needs no chooser.
        final ArrayList<IngredientCategoryItem> list = db.getFoodCategories(parentId);
        if (list.size() == 0)
            showIngredients(parentId, parentName, image);
        else {
            // The names are added in the same order as list, so a dialog position indexes straight
            // back into list.
            List listData = new ArrayList();
            for (IngredientCategoryItem item : list)
                listData.add(item.getName());
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background leaves only the dialog layout's own drawing visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_ingredient_subcategory);
            ListView listView = (ListView) dialog.findViewById(android.R.id.list);
            MyArrayAdapter adapter = new MyArrayAdapter(activity, R.layout.spinner_item, listData);
            listView.setAdapter(adapter);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
            // The height is capped at 300 pixels only when the layout gives a larger fixed height.
            // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative and left untouched.
            if (params.height > 300) params.height = 300;

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The title joins both levels. For example, parent "Fruits" and child "Citrus"
                    // give "Fruits > Citrus".
                    String categoryName = parentName + " > " + list.get(position).getName();
                    dialog.dismiss();
                    // The child's id is used, but the image is still the parent category's.
                    showIngredients(list.get(position).getId(), categoryName, image);
                }
            });
            dialog.show();
        }
    }

    private void showIngredients(int catId, String catName, String catImage) {
        // IngredientList reads the category id, title and image under these extra keys.
        Intent intent = new Intent(activity, IngredientList.class);
        intent.putExtra("cat_id", catId);
        intent.putExtra("cat_name", catName);
        intent.putExtra("cat_image", catImage);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
    }

}
