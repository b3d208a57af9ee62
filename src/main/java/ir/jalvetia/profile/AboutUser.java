/*
 * Shows a user's about-me text, experience and a title made of the "about" string followed by the
 * full name. All three values come from the userInfo of the hosting UserProfile activity. The view
 * is inflated first, and the text is filled in once that activity has been created.
 */
package ir.jalvetia.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.jalvetia.R;

public class AboutUser extends Fragment {

    View rootView;
    UserProfile userProfile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /*
        * Inflate the layout for this fragment
        * */
        rootView = inflater.inflate(R.layout.my_profile_about_me, container, false);
        // The cast requires the host activity to be a UserProfile; any other host throws
        // ClassCastException here.
        userProfile = (UserProfile) getActivity();

        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        ((TextView) rootView.findViewById(R.id.about_me)).setText(userProfile.userInfo.getAboutMe());
        ((TextView) rootView.findViewById(R.id.experience)).setText(userProfile.userInfo.getExperience());
        ((TextView) rootView.findViewById(R.id.about_user_title)).setText(getString(R.string.about) + userProfile.userInfo.getFullName());

    }

}
