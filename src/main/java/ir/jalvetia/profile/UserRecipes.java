/*
 * Fills the first page of the profile pager with the viewed user's recipes as a grid. It shows a
 * "not found" view when the list is empty and otherwise shows at most ten items, plus a show-more
 * link that opens MyRecipeList for the same user id. It reads userInfo and userId straight from
 * the host activity, so it must be hosted by UserProfile after the profile has loaded.
 */
package ir.jalvetia.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.jalvetia.R;
import ir.jalvetia.adapter.MyRecipeListAdapter;
import ir.jalvetia.util.CustomGridView;
import ir.jalvetia.util.MySharedPreferences;

import java.util.List;

public class UserRecipes extends Fragment {

    CustomGridView gridView;
    View rootView;
    UserProfile userProfile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_profile_my_recipes, container, false);
        gridView = (CustomGridView) rootView.findViewById(R.id.grid_view);
        // The cast requires the host activity to be a UserProfile.
        userProfile = (UserProfile) getActivity();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // userInfo and its recipe list must already be set; UserProfile creates this fragment only
        // after the response arrives.
        if (userProfile.userInfo.getMyRecipes().size() == 0) {
            rootView.findViewById(R.id.not_found).setVisibility(View.VISIBLE);

        } else {
            rootView.findViewById(R.id.not_found).setVisibility(View.GONE);
            int width;
            String t = new MySharedPreferences(getActivity()).getFromPreferences("ScreenWidth");
            if (!t.equals("")) {
                // Half the stored screen width minus 15 sets the column width, for example "720"
                // gives 345; an empty preference gives 150, and a non-numeric value makes parseInt
                // throw.
                width = (Integer.parseInt(t) / 2) - 15;
            } else {
                width = 150;
            }
            this.gridView.setColumnWidth(width);

            List<SimpleRecipeItem> recipes = userProfile.userInfo.getMyRecipes();
            if (recipes.size() > 10) {
                // With 14 recipes, the first 10 are shown and the link opens the full list;
                // subList is a view backed by the activity's list.
                recipes = recipes.subList(0, 10);
                rootView.findViewById(R.id.show_more).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.show_more).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(getActivity(), MyRecipeList.class);
                        i.putExtra("user_id", userProfile.userId);
                        getActivity().startActivity(i);
                        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
                    }
                });
            }

            // The adapter receives the same width used for the grid columns.
            MyRecipeListAdapter adapter = new MyRecipeListAdapter(getActivity(), recipes, width);
            gridView.setAdapter(adapter);
        }
    }


}
