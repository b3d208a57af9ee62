/*
 * Drives the main recipe feed. Each row shows the recipe image, the owner's avatar and name, the
 * recipe name, like and comment counts, and buttons to like or unlike, add to the meal plan, add
 * to a collection, or remove from one. Child views are found once and kept in a ViewHolder stored
 * as the row's tag. The "type" preference, read once at construction, decides whether like buttons
 * appear. A collectionId other than -1 marks the list as one collection's contents and shows the
 * remove button. Removing asks for confirmation in a dialog, deletes the link through DBHelper,
 * and then drops the item from the list. Likes and collection adds go through Functions.
 */
package ir.jalvetia.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ir.jalvetia.R;
import ir.jalvetia.database.DBHelper;
import ir.jalvetia.network.Functions;
import ir.jalvetia.personal_plans.MealPlan;
import ir.jalvetia.profile.UserProfile;
import ir.jalvetia.recipe.Recipe;
import ir.jalvetia.recipe.RecipeListItem;
import ir.jalvetia.util.CustomImageLoader2;
import ir.jalvetia.util.MySharedPreferences;
import ir.jalvetia.util.RoundedImageView;
import ir.jalvetia.util.Tools;

import java.util.List;

public class RecipeListAdapter extends BaseAdapter {

    Activity activity;
    LayoutInflater inflater;
    // imageloader
    CustomImageLoader2 customImageLoader;

    /**
     * Used only by removeFromCollection to delete a recipe-collection link.
     */
    DBHelper db;

    List<RecipeListItem> recipeItems;
    /**
     * Read once in the constructor, so a later change to the stored type has no effect until a new
     * adapter is built.
     */
    boolean isUser;
    /**
     * -1 means the list is not a collection. Any other value is the collection id passed to
     * DBHelper on removal.
     */
    int collectionId;

    public RecipeListAdapter(Activity activity, List<RecipeListItem> recipeItems) {
        // Delegates with -1, so this form never shows the remove button.
        this(activity, recipeItems, -1);
    }

    public RecipeListAdapter(Activity activity, List<RecipeListItem> recipeItems, int collectionId) {
        this.activity = activity;
        db = new DBHelper(activity);
        this.recipeItems = recipeItems;
        this.collectionId = collectionId;
        // The like buttons are shown only when the stored type equals "user". If
        // getFromPreferences returns null, equals throws here.
        isUser = new MySharedPreferences(activity).getFromPreferences("type").equals("user");
        customImageLoader = new CustomImageLoader2(activity);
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A new row inflates the layout and looks up all child views once, storing them in a
        // holder through setTag. A recycled row reads the holder back and skips every
        // findViewById.
        if (convertView == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.recipe_list_item, null);

            holder = new ViewHolder();
            holder.recipeImage = (ImageView) convertView.findViewById(R.id.recipe_image);
            holder.profileAvatar = (RoundedImageView) convertView.findViewById(R.id.profile_image);
            holder.btnLike = convertView.findViewById(R.id.like);
            holder.btnDislike = convertView.findViewById(R.id.dislike);
            holder.likeCount = (TextView) convertView.findViewById(R.id.like_count);
            holder.recipeName = (TextView) convertView.findViewById(R.id.recipe_food_name);
            holder.commentCount = (TextView) convertView.findViewById(R.id.comment_count);
            holder.ownerName = (TextView) convertView.findViewById(R.id.recipe_owner_name);
            holder.addToSchedule = convertView.findViewById(R.id.add_to_schedule);
            holder.addToCollection = convertView.findViewById(R.id.add_to_collection);
            holder.imageContainer = convertView.findViewById(R.id.recipe_food_image);
            holder.removeFromCollection = convertView.findViewById(R.id.remove_from_collection);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final so the listeners below can capture it. Every listener is set again on each bind,
        // replacing those from the recycled row's earlier item.
        final RecipeListItem recipe = (RecipeListItem) getItem(position);
        // One listener is shared by the avatar and the owner name, so both open the same profile.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(activity, UserProfile.class);
                i.putExtra("user_id", recipe.getUserId());
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.nude);

            }
        };
        holder.profileAvatar.setOnClickListener(listener);
        customImageLoader.DisplayImage(recipe.getOwnerAvatar(), R.drawable.profile_avatar, holder.profileAvatar);
        customImageLoader.DisplayImage(recipe.getRecipeThumb(), R.drawable.food_image_default, holder.recipeImage);
        // Names are passed through Tools.limitString with limits of 37 for the recipe and 20 for
        // the owner.
        holder.recipeName.setText(Tools.limitString(recipe.getRcipeName(), 37));
        holder.likeCount.setText("" + recipe.getLike());
        holder.commentCount.setText("" + recipe.getComments());
        holder.ownerName.setText(Tools.limitString(recipe.getOwnerName(), 20));
        holder.ownerName.setOnClickListener(listener);
        holder.addToSchedule.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new MealPlan is built per click and given the recipe's id, name, and full
                // image, with "recipes" as the last argument.
                new MealPlan(activity).addToMealPlan(recipe.getRecipeId(), recipe.getRcipeName(), recipe.getRecipeImage(), "recipes");
            }
        });
        holder.imageContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(activity, Recipe.class);
                i.putExtra("recipe_id", recipe.getRecipeId());
                i.putExtra("user_id", recipe.getUserId());
                activity.startActivity(i);
            }
        });
        holder.addToCollection.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Functions.addToCollection(activity, recipe.getRecipeId());
            }
        });
        holder.removeFromCollection.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is captured at bind time and used as the list index if the removal
                // succeeds.
                removeFromCollection(recipe.getRecipeId(), position);
            }
        });

        // collectionId is fixed for the whole adapter, so every row takes the same branch. With
        // -1, the visibility set in the layout stays as it is.
        if (collectionId != -1) {
            holder.removeFromCollection.setVisibility(View.VISIBLE);
            holder.addToCollection.setVisibility(View.GONE);
        }

        // Only the value 1 counts as liked. Any other value shows the like button and hides the
        // dislike button.
        if (isUser) {
            if (recipe.isLiked() == 1) {
                holder.btnLike.setVisibility(View.GONE);
                holder.btnDislike.setVisibility(View.VISIBLE);
            } else {
                holder.btnLike.setVisibility(View.VISIBLE);
                holder.btnDislike.setVisibility(View.GONE);
            }

            // A final copy of the holder is made so the anonymous listeners can reach the buttons
            // and the count view.
            final ViewHolder clickHolder = holder;
            holder.btnLike.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The pressed button is disabled before the request, so it cannot send a
                    // second request while it stays disabled. Functions receives the recipe and
                    // all three views.
                    clickHolder.btnLike.setEnabled(false);
                    Functions.likeRecipe(activity, recipe, clickHolder.btnLike, clickHolder.btnDislike, clickHolder.likeCount);
                }
            });

            holder.btnDislike.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickHolder.btnDislike.setEnabled(false);
                    Functions.unlikeRecipe(activity, recipe, clickHolder.btnLike, clickHolder.btnDislike, clickHolder.likeCount);
                }
            });
        } else {
            // Accounts of other types see neither like button.
            holder.btnLike.setVisibility(View.GONE);
            holder.btnDislike.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Builds a confirmation dialog from the alert_exit layout and replaces its title and button
     * texts. Submit deletes the recipe-collection link. If more than zero rows are affected, the
     * item at index is removed and the list is refreshed; otherwise an error toast is shown. The
     * dialog is dismissed in both cases. The try catches errors raised while building or showing
     * the dialog; the click handlers run later, outside it.
     */
    private void removeFromCollection(final int recipeId, final int index) {
        try {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background lets the layout's own drawable shape appear instead
            // of the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.alert_exit);
            ((TextView) dialog.findViewById(R.id.title)).setText(activity.getString(R.string.do_you_want_to_delete));
            dialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            TextView submit = (TextView) dialog.findViewById(R.id.exit);
            submit.setText(activity.getString(R.string.submit));
            submit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    int result = db.removeRecipeFromCollection(recipeId, collectionId);
                    if (result > 0) {
                        // index comes from bind time. After removal, notifyDataSetChanged rebinds
                        // the rows, so later items get new positions in their listeners. For
                        // example, removing index 2 of 5 moves items 3 and 4 to positions 2 and 3.
                        recipeItems.remove(index);
                        notifyDataSetChanged();
                    } else {
                        Tools.makeToast(activity, activity.getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            Log.e("DeleteCollection", "----" + e.getMessage());
        }
    }

    /**
     * Holds the child views of one inflated row. It is created once per row view and reused across
     * every later rebind.
     */
    static class ViewHolder {
        View addToCollection;
        View addToSchedule;
        View btnDislike;
        View btnLike;
        TextView commentCount;
        View imageContainer;
        TextView likeCount;
        TextView ownerName;
        RoundedImageView profileAvatar;
        ImageView recipeImage;
        TextView recipeName;
        View removeFromCollection;
    }
}
