/*
 * Fills the general-info tab of a recipe screen from the recipe data held by its host activity,
 * which must be a Recipe. onCreateView inflates the layout and captures the host, and
 * onActivityCreated then writes the category, cooking method, ingredient count and durations. It
 * also wires buttons for category browsing, a cooking timer, commenting, taste reports and image
 * upload. It appends blocks to mainContainer in a fixed order: taste bar chart, latest comments,
 * uploaded images, then tags. The comments and images blocks are added hidden and shown by
 * getComments and getImages only when their network replies hold entries, so their place in the
 * layout is set before any reply arrives.
 */
package ir.jalvetia.recipe;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import ir.jalvetia.R;
import ir.jalvetia.adapter.RecipeCommentAdapter;
import ir.jalvetia.board.SubCategoryList;
import ir.jalvetia.network.AppController;
import ir.jalvetia.network.CustomRequest;
import ir.jalvetia.search_recipes.RecipeSearchResult;
import ir.jalvetia.util.Chronometer;
import ir.jalvetia.util.CustomGridView;
import ir.jalvetia.util.CustomListView;
import ir.jalvetia.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab page whose state all comes from the host Recipe activity; it keeps no recipe data of its own
 * beyond the references below.
 */
public class RecipeGeneralInfoTab extends Fragment {

    /**
     * Set in onCreateView and read in onActivityCreated, which the fragment lifecycle always calls
     * afterwards.
     */
    View rootView;
    /**
     * Separate from the onCreateView parameter; fetched from the activity in onActivityCreated and
     * used to inflate every appended block.
     */
    LayoutInflater inflater;
    /**
     * Parent that receives the chart, comments, images and tags blocks, in that order.
     */
    LinearLayout mainContainer;
    /**
     * Looked up in the activity's view tree but not read anywhere in this class.
     */
    ViewPager viewpager;
    /**
     * The host cast to Recipe; supplies recipeInfo, loggedIn, recipe_id, screenWidth and
     * customImageLoader.
     */
    Recipe recipeInstance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.recipe_general_info, container, false);

        mainContainer = rootView.findViewById(R.id.general_info_container);

        // The cast throws ClassCastException if this fragment is placed in any activity other than
        // Recipe.
        recipeInstance = (Recipe) getActivity();

        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Inflating is deferred to here because the views built below need the activity and the
        // fields set in onCreateView.
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        viewpager = getActivity().findViewById(R.id.viewpager);

        // Opens the subcategory list for this recipe's category id, with a slide-in transition.
        rootView.findViewById(R.id.recipe_category).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent catIntent = new Intent(getActivity(), SubCategoryList.class);
                catIntent.putExtra("parent_id", recipeInstance.recipeInfo.getCatId());
                getActivity().startActivity(catIntent);
                getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
            }
        });

        ((TextView) rootView.findViewById(R.id.recipe_category)).setText(recipeInstance.recipeInfo.getFoodStyle());

        ((TextView) rootView.findViewById(R.id.cook_way)).setText(recipeInstance.recipeInfo.getCookWay());

        ((TextView) rootView.findViewById(R.id.recipe_items_count)).setText(recipeInstance.recipeInfo.getRecipeIngredients().size() + "");

        // Both durations are minute counts; the total is their sum, for example 20 preparation
        // plus 40 cooking gives 60, shown as 1 followed by the hour string.
        int pd = recipeInstance.recipeInfo.getpreparationTime();
        ((TextView) rootView.findViewById(R.id.recipe_preparation_duration)).setText(getStringDuration(pd, getActivity()));

        int cd = recipeInstance.recipeInfo.getcookingTime();
        ((TextView) rootView.findViewById(R.id.recipe_cook_duration)).setText(getStringDuration(cd, getActivity()));

        ((TextView) rootView.findViewById(R.id.recipe_total_duration)).setText(getStringDuration(pd + cd, getActivity()));

        // Launches the timer with the cooking time converted to seconds, for example 45 minutes
        // becomes 2700. The timer needs Honeycomb (API 11) or later; older devices get an error
        // toast instead.
        rootView.findViewById(R.id.cooking_duration).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    Intent i = new Intent(getActivity(), Chronometer.class);
                    i.putExtra("duration", recipeInstance.recipeInfo.getcookingTime() * 60);
                    i.putExtra("recipe_name", recipeInstance.recipeInfo.getName());
                    startActivity(i);
                } else {
                    Tools.makeToast(getActivity(), getString(R.string.low_api), Toast.LENGTH_LONG, -1);
                }
            }
        });

        // Only a logged-in user gets the comment dialog; anyone else gets the login_first toast
        // and nothing is sent.
        rootView.findViewById(R.id.send_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recipeInstance.loggedIn) {

                    final Dialog dialog = new Dialog(getActivity());
                    // The title bar is removed and the window background made transparent, so only
                    // the dialog layout's own background shows.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    dialog.setContentView(R.layout.dialog_comment);

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dialog.findViewById(R.id.container).getLayoutParams();
                    // The dialog is sized from the host's screenWidth minus 50, leaving a small
                    // margin at each side.
                    params.width = recipeInstance.screenWidth - 50;

                    dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    dialog.findViewById(R.id.send_comment).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The rating is truncated to an int before sending, so 3.5 stars
                            // becomes 3.
                            int rate = (int) ((RatingBar) dialog.findViewById(R.id.rating_bar)).getRating();

                            final String comment = ((TextView) dialog.findViewById(R.id.comment)).getText().toString();

                            // An empty comment shows a toast and keeps the dialog open; a comment
                            // of only spaces is not caught here and is sent.
                            if (comment.equals("")) {
                                Tools.makeToast(getActivity(), getActivity().getString(R.string.fill_comment_body), Toast.LENGTH_SHORT, 0);
                            } else {
                                // The request carries the recipe id, integer rating and comment
                                // text under the keys the send_recipes_comment endpoint reads.
                                Tools.showLoadingDialog(getActivity());
                                Map<String, String> params = new HashMap<>();
                                params.put("recipes_id", "" + recipeInstance.recipe_id);
                                params.put("rate", "" + rate);
                                params.put("comment_body", comment);

                                CustomRequest jsonReq = new CustomRequest(getActivity(), "send_recipes_comment",
                                        params, new CustomRequest.ResponseAction() {
                                    @Override
                                    public void onResponseAction(JSONObject data) {
                                        try {
                                            // The dialog closes only when the server reports
                                            // success; on a false status it stays open with the
                                            // text intact, so the user can resend.
                                            if (data.getBoolean("status")) {
                                                dialog.dismiss();
                                                Tools.makeToast(getActivity(), getString(R.string.your_comment_sent), Toast.LENGTH_SHORT, 1);
                                            } else {
                                                Tools.makeToast(getActivity(), getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
                                            }

                                        } catch (JSONException e) {
                                            // A reply without a boolean status lands here and is
                                            // only logged, leaving the dialog open.
                                            Log.e("Response Error_rankUser", "----" + e.getMessage());
                                        }
                                    }
                                });

                                // Adding request to request queue
                                AppController.getInstance().addToRequestQueue(jsonReq, "Recipe");
                            }
                        }
                    });

                    dialog.show();

                } else {
                    Tools.makeToast(getActivity(), getString(R.string.login_first), Toast.LENGTH_SHORT, 0);
                }
            }
        });

        // Opens the taste-report screen for this recipe, but only when logged in.
        rootView.findViewById(R.id.send_taste).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recipeInstance.loggedIn) {
                    Intent tasteIntent = new Intent(getActivity(), RecipeSendTastesActivity.class);
                    tasteIntent.putExtra("recipe_id", recipeInstance.recipe_id);
                    startActivity(tasteIntent);
                } else {
                    Tools.makeToast(getActivity(), getString(R.string.login_first), Toast.LENGTH_SHORT, 0);
                }
            }
        });

        // Opens the image-upload screen for this recipe, but only when logged in.
        rootView.findViewById(R.id.upload_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recipeInstance.loggedIn) {
                    Intent imageIntent = new Intent(getActivity(), RecipePostImageActivity.class);
                    imageIntent.putExtra("recipe_id", recipeInstance.recipe_id);
                    startActivity(imageIntent);
                } else {
                    Tools.makeToast(getActivity(), getString(R.string.login_first), Toast.LENGTH_SHORT, 0);
                }
            }
        });

        // Any failure while building the taste chart, such as a missing taste key, skips the whole
        // chart, since addView runs only at the end of this block. ContentValues.getAsInteger
        // returns null for a missing key, and unboxing that null throws.
        try {

            View charts = inflater.inflate(R.layout.recipe_general_info_tastes, null);

            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            float density = getResources().getDisplayMetrics().density;

            // Uses the shorter screen side so the chart fits the same way in portrait and
            // landscape.
            int smallerSide = (metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels);

            // Dividing pixels by density gives dp, for example 1080 px at density 3 gives 360 dp.
            float containerWidth = ((float) smallerSide) / density;

            // The container takes 90 percent of that side, 324 dp in the example.
            containerWidth = 90 * containerWidth / 100;

            // Each bar gets a tenth of the container width, 32.4 dp in the example, leaving room
            // between the six bars.
            float chartWidth = containerWidth / 10;

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) charts.findViewById(R.id.recipe_taste_chart_container).getLayoutParams();
            // The dp width is handed to Tools.getDPI together with the display metrics before
            // being set on the layout.
            params.width = Tools.getDPI(containerWidth, metrics);

            ContentValues tastes = recipeInstance.recipeInfo.getRecipeTastes();

            params = (LinearLayout.LayoutParams) charts.findViewById(R.id.recipe_taste_spicy_percent).getLayoutParams();
            params.width = Tools.getDPI(chartWidth, metrics);
            // Bar height grows 10 per taste point on top of a 25 base, so a value of 3 gives 55
            // and a value of 0 still shows a stub of 25. The same formula is repeated for each of
            // the six bars below.
            params.height = Tools.getDPI(tastes.getAsInteger("tond") * 10 + 25, metrics);

            ((TextView) charts.findViewById(R.id.recipe_taste_spicy_num)).setText(tastes.getAsString("tond"));

            params = (LinearLayout.LayoutParams) charts.findViewById(R.id.recipe_taste_sour_percent).getLayoutParams();
            params.width = Tools.getDPI(chartWidth, metrics);
            params.height = Tools.getDPI(tastes.getAsInteger("torsh") * 10 + 25, metrics);

            ((TextView) charts.findViewById(R.id.recipe_taste_sour_num)).setText(tastes.getAsString("torsh"));

            params = (LinearLayout.LayoutParams) charts.findViewById(R.id.recipe_taste_salty_percent).getLayoutParams();
            params.width = Tools.getDPI(chartWidth, metrics);
            params.height = Tools.getDPI(tastes.getAsInteger("shoor") * 10 + 25, metrics);

            ((TextView) charts.findViewById(R.id.recipe_taste_salty_num)).setText(tastes.getAsString("shoor"));

            params = (LinearLayout.LayoutParams) charts.findViewById(R.id.recipe_taste_sweet_percent).getLayoutParams();
            params.width = Tools.getDPI(chartWidth, metrics);
            params.height = Tools.getDPI(tastes.getAsInteger("shirin") * 10 + 25, metrics);

            ((TextView) charts.findViewById(R.id.recipe_taste_sweet_num)).setText(tastes.getAsString("shirin"));

            params = (LinearLayout.LayoutParams) charts.findViewById(R.id.recipe_taste_pity_percent).getLayoutParams();
            params.width = Tools.getDPI(chartWidth, metrics);
            params.height = Tools.getDPI(tastes.getAsInteger("talkh") * 10 + 25, metrics);

            ((TextView) charts.findViewById(R.id.recipe_taste_pity_num)).setText(tastes.getAsString("talkh"));

            params = (LinearLayout.LayoutParams) charts.findViewById(R.id.recipe_taste_delicious_percent).getLayoutParams();
            params.width = Tools.getDPI(chartWidth, metrics);
            params.height = Tools.getDPI(tastes.getAsInteger("lazizi") * 10 + 25, metrics);

            ((TextView) charts.findViewById(R.id.recipe_taste_delicious_num)).setText(tastes.getAsString("lazizi"));

            // The chart is the first block appended, so it sits above comments, images and tags.
            mainContainer.addView(charts);

        } catch (Exception e) {
            e.printStackTrace();
        }

            /*
            COMMENTS
         */
        View comments = inflater.inflate(R.layout.recipe_general_info_comments, null);

        // Opens the comments screen on its tab index 2 for this recipe.
        comments.findViewById(R.id.see_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent commentIntent = new Intent(getActivity(), RecipeComments.class);
                commentIntent.putExtra("tab_index", 2);
                commentIntent.putExtra("recipe_id", recipeInstance.recipe_id);
                startActivity(commentIntent);

            }
        });

        // Kept hidden until getComments receives at least one comment, so a recipe without
        // comments shows no empty block.
        comments.setVisibility(View.GONE);
        mainContainer.addView(comments);

        // Runs asynchronously; the block is already in mainContainer, so its position does not
        // depend on when the reply arrives.
        getComments(comments);

        /*
            IMAGES
         */
        View uploadedImages = inflater.inflate(R.layout.recipe_general_info_uploaded_images, null);

        // Opens the same RecipeComments screen, but on tab index 0 for the uploaded images.
        uploadedImages.findViewById(R.id.see_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent postIntent = new Intent(getActivity(), RecipeComments.class);
                postIntent.putExtra("tab_index", 0);
                postIntent.putExtra("recipe_id", recipeInstance.recipe_id);
                startActivity(postIntent);
            }
        });

        // Kept hidden until getImages receives at least one image.
        uploadedImages.setVisibility(View.GONE);
        mainContainer.addView(uploadedImages);

        getImages(uploadedImages);

        /*
            TAGS
         */
        List<ContentValues> tags = recipeInstance.recipeInfo.getRecipeTags();

        // The tags block is added only when there is at least one tag; a null list is treated the
        // same as an empty one.
        if (tags != null && tags.size() != 0) {
            View tagsView = inflater.inflate(R.layout.recipe_general_info_tags, null);

            CustomGridView tagList = tagsView.findViewById(R.id.tag_list);
            // Each tag cell is half the host screen width minus 20, for example 720 gives 340.
            int columnWidth = recipeInstance.screenWidth / 2 - 20;
            tagList.setColumnWidth(columnWidth);

            // The same width is passed to the adapter so every cell's container matches the grid's
            // column width.
            TagListAdapter adapter = new TagListAdapter(tags, columnWidth);

            tagList.setAdapter(adapter);

            mainContainer.addView(tagsView);
        }

    }

    /**
     * Requests this recipe's comments and fills the hidden comments block with at most the first
     * three.
     */
    private void getComments(final View comments) {

        Map<String, String> params = new HashMap<>();
        params.put("recipes_id", "" + recipeInstance.recipe_id);

        CustomRequest jsonReq = new CustomRequest(getActivity(), "get_recipes_comments",
                params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject data) {
                try {
                    // A false status shows an error toast and leaves the block hidden.
                    if (data.getBoolean("status")) {

                        JSONArray tCommentList = data.getJSONObject("value").getJSONArray("comment_list");

                        // An empty list leaves the block hidden, so nothing is shown and no error
                        // is reported.
                        if (tCommentList.length() > 0) {

                            comments.setVisibility(View.VISIBLE);

                            CustomListView listView = comments.findViewById(R.id.list);

                            List<RecipeCommentItem> commentList = new ArrayList<RecipeCommentItem>();
                            // Stops at three entries even if the server returns more, for example
                            // 10 comments show only the first 3; the see-all button leads to the
                            // full list.
                            for (int i = 0; i < tCommentList.length() && i < 3; i++) {
                                commentList.add(new RecipeCommentItem(tCommentList.getJSONObject(i)));
                            }

                            RecipeCommentAdapter adapter = new RecipeCommentAdapter(getActivity(), commentList);
                            listView.setAdapter(adapter);

                            // Both calls are needed to remove the separator lines between comment
                            // rows.
                            listView.setDivider(null);
                            listView.setDividerHeight(0);

                        }

                    } else {
                        Tools.makeToast(getActivity(), getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
                    }

                } catch (JSONException e) {
                    // A malformed reply is only logged, and the block stays hidden unless it was
                    // already made visible above.
                    Log.e("Response Error _ " + getActivity().getClass().getSimpleName(), "----" + e.getMessage());
                }
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonReq, "Recipe");

    }

    /**
     * Requests images posted for this recipe and shows up to three of them in the hidden images
     * block.
     */
    private void getImages(final View uploadedImages) {

        Map<String, String> params = new HashMap<>();
        params.put("recipes_id", "" + recipeInstance.recipe_id);

        CustomRequest jsonReq = new CustomRequest(getActivity(), "recipes/images/show",
                params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject data) {
                try {
                    if (data.getBoolean("status")) {

                        // Here the value key holds the array itself, unlike the comments reply,
                        // which nests a comment_list inside value.
                        JSONArray postList = data.getJSONArray("value");

                        if (postList.length() > 0) {

                            uploadedImages.setVisibility(View.VISIBLE);

                            // The first post fills image_2, the second image_1 and the third
                            // image_3. This array and containers must list the slots in the same
                            // order.
                            ImageView imageViews[] = {
                                    (ImageView) uploadedImages.findViewById(R.id.image_2),
                                    (ImageView) uploadedImages.findViewById(R.id.image_1),
                                    (ImageView) uploadedImages.findViewById(R.id.image_3)
                            };

                            // Slot containers are made visible one per loaded image.
                            View containers[] = {
                                    uploadedImages.findViewById(R.id.image_2_container),
                                    uploadedImages.findViewById(R.id.image_1_container),
                                    uploadedImages.findViewById(R.id.image_3_container)
                            };

                            // With two posts, only the first two entries of each array are used,
                            // so image_2 and image_1 are filled and their containers shown, while
                            // image_3 is left untouched.
                            for (int i = 0; i < postList.length() && i < 3; i++) {
                                // Loading goes through the host's image loader, which shows
                                // default_image in the view until the image is available.
                                recipeInstance.customImageLoader.DisplayImage(postList.getJSONObject(i).getString("image"),
                                        R.drawable.default_image, imageViews[i]);

                                containers[i].setVisibility(View.VISIBLE);
                            }

                        }

                    } else {
                        // A false status shows an error toast and leaves the images block hidden.
                        Tools.makeToast(getActivity(), getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
                    }

                } catch (JSONException e) {
                    Log.e("Response Error _ " + getActivity().getClass().getSimpleName(), "----" + e.getMessage());
                }
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonReq, "Recipe");

    }

    /**
     * Turns a minute count into text using the activity only for string lookups. Whole hours use
     * the hour string: 120 gives 2 and that string, and 0 also takes this branch, giving 0 and the
     * hour string.
     */
    public static String getStringDuration(int totalMinutes, Activity act) {

        String duration;

        if (totalMinutes % 60 == 0) {
            duration = totalMinutes / 60 + " " + act.getString(R.string.hour);
        } else {
            // Under an hour with a remainder, for example 45, only minutes are shown.
            if (totalMinutes < 60) {
                duration = totalMinutes + " " + act.getString(R.string.minutes);
            } else {
                // Over an hour with a remainder, for example 90, this builds 1, a space, the h
                // string, then 30, a space and the minutes string; no space is added between the h
                // string and the remaining minutes.
                duration = (totalMinutes / 60) + " " + act.getString(R.string.h) + totalMinutes % 60 + " " + act.getString(R.string.minutes);
            }
        }

        return duration;
    }

    /*
        ADAPTERS
     */
    public class TagListAdapter extends BaseAdapter {

        /**
         * Fetched lazily on the first getView call; it is separate from the fragment's inflater
         * field.
         */
        private LayoutInflater inflater;
        private List<ContentValues> tags;

        /**
         * Cell width in the same units as the grid column width set by the caller.
         */
        private int columnSize;

        public TagListAdapter(List<ContentValues> tags, int size) {
            this.tags = tags;
            this.columnSize = size;
        }

        @Override
        public int getCount() {
            // Tags is never null here, since the fragment builds this adapter only for a non-empty
            // list.
            return tags.size();
        }

        @Override
        public Object getItem(int location) {
            return tags.get(location);
        }

        @Override
        public long getItemId(int position) {
            // Positions act as ids because tags have no stable id used by the grid.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (inflater == null)
                inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Recycled cells are reused, so every field below is set again on each call, including
            // the click listener.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.recipe_tag_item, null);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) convertView.findViewById(R.id.container).getLayoutParams();
            // Forces the cell container to the column width so the grid keeps even columns.
            params.width = columnSize;

            // Final so the click listener captures the tag for this position; a recycled cell gets
            // a new listener bound to its new tag.
            final ContentValues tag = tags.get(position);

            ((TextView) convertView.findViewById(R.id.tag_name)).setText(Tools.limitString(tag.getAsString("name"), 17));

            ((TextView) convertView.findViewById(R.id.recipe_count)).setText(tag.getAsString("count"));

            convertView.findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens search results with search method 6 and a JSON option holding the tag
                    // id, for example an id of 12 gives {"tag_id": "12"}.
                    Intent searchResultIntent = new Intent(getActivity(), RecipeSearchResult.class);
                    searchResultIntent.putExtra("searchMethod", "6");
                    searchResultIntent.putExtra("postOption", String.format("{\"tag_id\": \"%s\"}", tag.getAsString("id")));
                    startActivity(searchResultIntent);
                    getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
                }
            });

            return convertView;
        }
    }
}
