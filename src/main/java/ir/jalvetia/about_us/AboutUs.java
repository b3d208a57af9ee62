/*
 * Reads two team lists from assets/about_us.json in onCreate, before MembersFragment goes into
 * members_pane, and fills the detail text views when the MemberListener callback reports a pick.
 * The lists are public fields, filled once, and readMembers appends one MemberInfo per JSON
 * object. If reading or parsing fails, the error is logged and each list keeps whatever was
 * appended before the failure, possibly nothing.
 */
package ir.jalvetia.about_us;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.TextView;

import ir.jalvetia.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The team behind the app: MembersFragment shows the developers' and managers' avatars from the
 * data file assets/about_us.json, and the member tapped is shown below it.
 */
public class AboutUs extends ActionBarActivity implements MemberListener {
    public List<MemberInfo> developersTeam = new ArrayList<>();
    public List<MemberInfo> managementTeam = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
        try {
            InputStream in = getAssets().open("about_us.json");
            byte[] data = new byte[in.available()];
            in.read(data);
            in.close();
            JSONObject team = new JSONObject(new String(data, "UTF-8"));
            readMembers(team.getJSONArray("developers"), developersTeam);
            readMembers(team.getJSONArray("management"), managementTeam);
        } catch (Exception e) {
            Log.e("Response Error _ " + getClass().getSimpleName(), "----" + e.getMessage());
        }
        // The fragment is added only on a fresh start; after a restore the fragment manager
        // already holds it, and adding it again would stack a second copy.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.members_pane, new MembersFragment()).commit();
    }

    /**
     * Every listed key is required: getInt and getString throw on a missing one, which ends the
     * loop and leaves the members read so far in the list.
     */
    private void readMembers(JSONArray array, List<MemberInfo> list) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            MemberInfo member = new MemberInfo();
            member.id = obj.getInt("id");
            member.fName = obj.getString("fName");
            member.lName = obj.getString("lName");
            member.specialty = obj.getString("specialty");
            member.about = obj.getString("about");
            member.avatar = obj.getString("avatar");
            member.mail = obj.getString("mail");
            member.webLink = obj.getString("webLink");
            member.linkedIn = obj.getString("linkedIn");
            list.add(member);
        }
    }

    /**
     * The contact text puts mail, web link and LinkedIn each on its own line.
     */
    @Override
    public void onMemberSelected(MemberInfo member) {
        ((TextView) findViewById(R.id.member_name)).setText(member.fName + " " + member.lName);
        ((TextView) findViewById(R.id.member_specialty)).setText(member.specialty);
        ((TextView) findViewById(R.id.member_about)).setText(member.about);
        ((TextView) findViewById(R.id.member_contact)).setText(member.mail + "\n" + member.webLink + "\n" + member.linkedIn);
    }
}
