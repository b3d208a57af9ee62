/*
 * Adapts CategoryItem entries into square grid cells that show a name, a child count and an image,
 * and open SubCategoryList when tapped. The image is first looked up in bundled assets under
 * "categories/" by the last path segment of the item's image path. If the asset is missing or
 * cannot be decoded, CustomImageLoader loads the full path with a default placeholder instead.
 * Recycled cells are reused, so every visible value and the click listener are set again on each
 * getView call.
 */
package ir.jalvetia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.jalvetia.R;
import ir.jalvetia.board.CategoryItem;
import ir.jalvetia.board.SubCategoryList;
import ir.jalvetia.util.CustomImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class CategoryListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<CategoryItem> categoryItems;
    private CustomImageLoader customImageLoader;
    /**
     * Side length, in pixels, that each cell's container is forced to, for both width and height.
     */
    private int columnSize;

    public CategoryListAdapter(Activity activity, List<CategoryItem> categoryItems, int columnSize) {
        this.activity = activity;
        this.categoryItems = categoryItems;
        this.columnSize = columnSize;
        customImageLoader = new CustomImageLoader(activity);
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
        // A recycled view is reused as-is. That is only correct because everything below
        // overwrites the previous item's text, image and listener.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.category_list_item, null);

        // The layout params are changed in place, so this cast requires the container's parent in
        // category_list_item to be a LinearLayout.
        LinearLayout.LayoutParams categoryCellParam = (LinearLayout.LayoutParams) convertView.findViewById(R.id.category_item_container).getLayoutParams();
        categoryCellParam.height = columnSize;
        categoryCellParam.width = columnSize;

        final CategoryItem categoryItem = categoryItems.get(position);
        ((TextView) convertView.findViewById(R.id.category_name)).setText(categoryItem.getName());
        ((TextView) convertView.findViewById(R.id.category_child_count)).setText("" + categoryItem.getChildCount());

        // Category image cell
        ImageView categoryImage = (ImageView) convertView.findViewById(R.id.category_image);
        try {
            // Only the file name is kept. For example, "cat/soup.png" splits into ["cat",
            // "soup.png"], and the asset opened is "categories/soup.png".
            String s[] = categoryItem.getImage().split("/");
            InputStream ims = activity.getResources().getAssets().open("categories/" + s[s.length - 1]);
            Bitmap bitmap = BitmapFactory.decodeStream(ims);
            ims.close();
            // decodeStream returns null for data it cannot decode; that case falls back to remote
            // loading rather than leaving a blank cell.
            if (bitmap != null)
                categoryImage.setImageBitmap(bitmap);
            else
                customImageLoader.DisplayImage(categoryItem.getImage(), R.drawable.food_image_default, categoryImage);
        } catch (IOException e) {
            // A missing asset makes open throw, which takes the same remote-loading fallback.
            e.printStackTrace();
            customImageLoader.DisplayImage(categoryItem.getImage(), R.drawable.food_image_default, categoryImage);
        }

        convertView.findViewById(R.id.category_item_container).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, SubCategoryList.class);
                // SubCategoryList receives the category's id and display name under these extra
                // keys.
                intent.putExtra("parent_id", categoryItem.getId());
                intent.putExtra("parent_name", categoryItem.getName());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
            }
        });

        return convertView;
    }

}
