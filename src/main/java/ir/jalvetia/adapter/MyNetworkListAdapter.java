/*
 * Lists users from a social network, one row each with name and rank, level, recipe count, and an
 * avatar loaded over the network through Volley's ImageLoader. Rows alternate their background and
 * avatar frame by position parity. Each row has a follow button and an unfollow button, and only
 * one of them is shown. A click on either button passes both views and the user id to
 * Functions.followUser or Functions.unFollowUser. Tapping anywhere else on the row opens
 * UserProfile for that user.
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
import ir.jalvetia.network.AppController;
import ir.jalvetia.network.Functions;
import ir.jalvetia.profile.MyNetworkListItem;
import ir.jalvetia.profile.UserProfile;

import java.util.List;

public class MyNetworkListAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * The adapter holds the caller's list object itself; getCount and getView read it on every
	 * call.
	 */
	private List<MyNetworkListItem> listItems;
	/**
	 * Obtained from AppController on the first getView call and reused for every avatar after
	 * that.
	 */
	private ImageLoader imageLoader;
	public MyNetworkListAdapter(Activity activity, List<MyNetworkListItem> listItems) {
		this.activity = activity;
		this.listItems = listItems;

	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int location) {
		return listItems.get(location);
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
			convertView = inflater.inflate(R.layout.my_network_list_item, null);

		if (imageLoader == null)
			imageLoader = AppController.getInstance().getImageLoader(activity);

		// Even rows get profile_image_container_1 and the gray background, and odd rows get
		// container_0 and white. Both are reset on each bind because a recycled view keeps the
		// last row's look.
		if(position%2 == 0 ){
			convertView.findViewById(R.id.profile_image_frame).setBackgroundResource(R.drawable.profile_image_container_1);
			convertView.findViewById(R.id.container).setBackgroundResource(R.drawable.bg_list_item_gray);
		}else{
			convertView.findViewById(R.id.profile_image_frame).setBackgroundResource(R.drawable.profile_image_container_0);
			convertView.findViewById(R.id.container).setBackgroundResource(R.drawable.bg_list_item_white);
		}

		final MyNetworkListItem listItem = listItems.get(position);
		
        // Both buttons are handed to each Functions call, so the call receives the views whose
        // visibility it may switch.
        final View follow = convertView.findViewById(R.id.follow);
        final View unFollow = convertView.findViewById(R.id.unfollow);
		
		follow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                // listItem is the final item captured at this bind. A recycled view gets new
                // listeners on rebind, so a click always acts on the row currently shown.
                Functions.followUser(activity, listItem.getId(), follow, unFollow);
			}
		});
        unFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Functions.unFollowUser(activity, listItem.getId(), follow, unFollow);
            }
        });

        // The follow button is shown only for a "follower" who is not mutual. For example, type
        // "follower" with isMutual false shows follow; the same type with isMutual true, or any
        // other type, shows unfollow. getType must not return null, or equals throws.
        if(listItem.getType().equals("follower") && !listItem.isMutual()){
		    follow.setVisibility(View.VISIBLE);
            unFollow.setVisibility(View.GONE);
        } else {
		    follow.setVisibility(View.GONE);
            unFollow.setVisibility(View.VISIBLE);
        }
		
		((TextView)convertView.findViewById(R.id.user_name_role)).setText(String.format("%s (%s)", listItem.getName(), listItem.getRank()));
		((TextView) convertView.findViewById(R.id.user_level)).setText(String.format(activity.getString(R.string.level), listItem.getlevelNumber()));
		((TextView)convertView.findViewById(R.id.user_recipe_count)).setText(String.format(activity.getString(R.string.recipe_count), listItem.getrecipesCount()));
		((NetworkImageView) convertView.findViewById(R.id.profile_image)).setImageUrl(listItem.getAvatar(), imageLoader);


		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(activity, UserProfile.class);
				i.putExtra("user_id", listItem.getId());
				activity.startActivity(i);
				activity.overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
			}
		});
		return convertView;
	}

}
