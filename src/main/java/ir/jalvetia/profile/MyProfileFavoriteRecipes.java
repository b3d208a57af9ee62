/*
 * Favorite-recipes tab of the profile screen: it lists the liked recipes from the host activity's
 * userInfo and starts a recipe search for the text the user types. It casts its activity to
 * MyProfile, so it works only inside that activity, and only after userInfo has been loaded.
 */
package ir.jalvetia.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ir.jalvetia.R;
import ir.jalvetia.adapter.MyFavoriteRecipeListAdapter;
import ir.jalvetia.search_recipes.RecipeSearchResult;
import ir.jalvetia.util.CustomListView;

public class MyProfileFavoriteRecipes extends Fragment {

    View rootView;
    CustomListView listView;
    MyProfile myProfile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.my_profile_favorite_recipes,
                container, false);

        listView = (CustomListView) rootView
                .findViewById(android.R.id.list);

        // The host is kept so onActivityCreated and the search click can read its userId and
        // userInfo.
        myProfile = (MyProfile) getActivity();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        rootView.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RecipeSearchResult.class);
                intent.putExtra("user_id", myProfile.userId);
                // Sends the typed text exactly as entered, including an empty string.
                intent.putExtra("value",((EditText)rootView.findViewById(R.id.search_value)).getText().toString());
                startActivity(intent);
            }
        });

        // The adapter gets the user id along with the list of liked recipes.
        MyFavoriteRecipeListAdapter adapter = new MyFavoriteRecipeListAdapter(
                getActivity(), myProfile.userInfo.getLikedRecipes(), myProfile.userId);
        listView.setAdapter(adapter);

    }
}
