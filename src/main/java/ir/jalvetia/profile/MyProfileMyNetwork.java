/*
 * Network tab of the profile screen: it shows the follower list from the host activity's userInfo,
 * or a not-found view when that list is empty. It casts its activity to MyProfile and reads
 * userInfo in onActivityCreated, so userInfo must be set before the pager creates this fragment.
 */
package ir.jalvetia.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.jalvetia.R;
import ir.jalvetia.adapter.MyNetworkListAdapter;
import ir.jalvetia.util.CustomListView;

public class MyProfileMyNetwork extends Fragment {

    View rootView;
    CustomListView listView;
    MyProfile myProfile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.my_profile_my_network, container,
                false);

        listView = (CustomListView) rootView
                .findViewById(android.R.id.list);

        myProfile = (MyProfile) getActivity();


        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no followers, no adapter is set and only the not-found view is shown.
        if (myProfile.userInfo.getMyFolowers().size() == 0) {
            rootView.findViewById(R.id.not_found).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.not_found).setVisibility(View.GONE);
            MyNetworkListAdapter adapter = new MyNetworkListAdapter(
                    getActivity(), myProfile.userInfo.getMyFolowers());
            listView.setAdapter(adapter);
            // Together these two calls remove the row dividers.
            listView.setDivider(null);
            listView.setDividerHeight(0);
        }
    }
}
