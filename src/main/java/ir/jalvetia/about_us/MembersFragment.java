/*
 * Shows fixed avatar slots for two teams inside the AboutUs activity and forwards taps on them to
 * that activity. Slot i of developers is bound to developersTeam.get(i), and slot i of managers to
 * managementTeam.get(i). The views are looked up in onCreateView, but the binding waits for
 * onActivityCreated, when the host activity and its team lists can be read. The host must be
 * AboutUs and must hold at least eight developers and four managers, or the get(i) calls throw.
 */
package ir.jalvetia.about_us;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.jalvetia.R;
import ir.jalvetia.util.RoundedImageView;

public class MembersFragment extends Fragment {
    View rootView;
    AboutUs aboutUs;
    /**
     * Array order is the binding order: avatar_1 pairs with team index 0, avatar_01 with
     * managementTeam index 0, and so on.
     */
    RoundedImageView[] developers, managers;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.about_us_members_pane, container, false);
        developers = new RoundedImageView[] {
                (RoundedImageView) rootView.findViewById(R.id.avatar_1),
                (RoundedImageView) rootView.findViewById(R.id.avatar_2),
                (RoundedImageView) rootView.findViewById(R.id.avatar_3),
                (RoundedImageView) rootView.findViewById(R.id.avatar_4),
                (RoundedImageView) rootView.findViewById(R.id.avatar_5),
                (RoundedImageView) rootView.findViewById(R.id.avatar_6),
                (RoundedImageView) rootView.findViewById(R.id.avatar_7),
                (RoundedImageView) rootView.findViewById(R.id.avatar_8) };
        managers = new RoundedImageView[] {
                (RoundedImageView) rootView.findViewById(R.id.avatar_01),
                (RoundedImageView) rootView.findViewById(R.id.avatar_02),
                (RoundedImageView) rootView.findViewById(R.id.avatar_03),
                (RoundedImageView) rootView.findViewById(R.id.avatar_04) };

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws ClassCastException if the fragment is placed in any other activity.
        aboutUs = (AboutUs) getActivity();
        for (int i = 0; i < developers.length; i++) {
            // The member's avatar string is resolved as a drawable name in this package.
            // getIdentifier returns 0 when no drawable has that name.
            int id = getResources().getIdentifier(aboutUs.developersTeam.get(i).avatar, "drawable", getActivity().getPackageName());
            developers[i].setImageResource(id);
            // The loop index is copied into a final local so the anonymous listener can capture
            // it. The member is read from the list when the tap happens, not when the listener is
            // set.
            final int index = i;
            developers[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    aboutUs.onMemberSelected(aboutUs.developersTeam.get(index));
                }
            });
        }
        for (int i = 0; i < managers.length; i++) {
            int id = getResources().getIdentifier(aboutUs.managementTeam.get(i).avatar, "drawable", getActivity().getPackageName());
            managers[i].setImageResource(id);
            final int index = i;
            managers[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    aboutUs.onMemberSelected(aboutUs.managementTeam.get(index));
                }
            });
        }
    }
}
