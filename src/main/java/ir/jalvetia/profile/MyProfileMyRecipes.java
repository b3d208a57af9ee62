/*
 * Shows up to ten of the profile owner's recipes in a grid, taking the data from the hosting
 * MyProfile activity's userInfo instead of loading it. onCreateView caches the root view, the grid
 * and the host activity, and onActivityCreated relies on all three, so the host must be a
 * MyProfile whose userInfo is already filled by then. An empty list shows the not-found view. A
 * list longer than ten gets a show-more button that opens MyRecipeList for the same user.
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

public class MyProfileMyRecipes extends Fragment {

    View rootView;
    MyProfile myProfile;

    CustomGridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_profile_my_recipes, container, false);
        gridView = (CustomGridView) rootView.findViewById(R.id.grid_view);
        myProfile = (MyProfile) getActivity();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (myProfile.userInfo.getMyRecipes().size() == 0){
            rootView.findViewById(R.id.not_found).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.not_found).setVisibility(View.GONE);

            // Column width defaults to 150 when no screen width is stored; otherwise it is half
            // the stored width less 15, so 720 gives 345 per column.
            int columnWidth = 150;
            String screenWidth = new MySharedPreferences(getActivity()).getFromPreferences("ScreenWidth");
            if (!screenWidth.equals("")) {
                columnWidth = (Integer.parseInt(screenWidth) / 2) - 15;
            }
            gridView.setColumnWidth(columnWidth);

            List<SimpleRecipeItem> recipes = myProfile.userInfo.getMyRecipes();
            // subList returns a view backed by the list held in userInfo, not a copy. Lists of ten
            // or fewer are shown whole and show_more is left untouched.
            if (recipes.size() > 10) {
                recipes = recipes.subList(0, 10);
                rootView.findViewById(R.id.show_more).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.show_more).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), MyRecipeList.class);
                        // MyRecipeList reads this id and loads that user's list itself, starting
                        // from the first page.
                        intent.putExtra("user_id", myProfile.userId);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
                    }
                });
            }

            MyRecipeListAdapter adapter = new MyRecipeListAdapter(getActivity(), recipes, columnWidth);
            gridView.setAdapter(adapter);
        }
    }

}
