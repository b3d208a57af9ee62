/*
 * Fills the about tab from the host activity's userInfo: the layout is inflated in onCreateView,
 * and the texts are set once the activity has been created.
 */
package ir.jalvetia.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.jalvetia.R;

/**
 * MyProfile's about tab: AboutUser's twin, reading MyProfile.userInfo.
 */
public class MyProfileAboutMe extends Fragment {

    View rootView;
    MyProfile myProfile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_profile_about_me, container, false);
        // The cast ties this fragment to MyProfile; any other host throws ClassCastException here.
        myProfile = (MyProfile) getActivity();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after the host's onCreate has returned. The title joins the about string and the
        // full name with no space added.
        super.onActivityCreated(savedInstanceState);
        ((TextView) rootView.findViewById(R.id.about_me)).setText(myProfile.userInfo.getAboutMe());
        ((TextView) rootView.findViewById(R.id.experience)).setText(myProfile.userInfo.getExperience());
        ((TextView) rootView.findViewById(R.id.about_user_title)).setText(getString(R.string.about) + myProfile.userInfo.getFullName());
    }
}
