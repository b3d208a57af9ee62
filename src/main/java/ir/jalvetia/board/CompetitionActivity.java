/*
 * Shows a cooking competition whose details all arrive as Intent extras: image, title, host,
 * content, a days/hours/minutes countdown, a participation link and a JSON array of sponsors. The
 * action bar is replaced with a custom view that holds the title and a back button. Each sponsor
 * becomes an inflated view with its name and logo, added to a ViewFlipper. The flipper cycles
 * automatically when there is more than one sponsor and is hidden when the array is empty.
 */
package ir.jalvetia.board;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import ir.jalvetia.R;
import ir.jalvetia.network.AppController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompetitionActivity extends ActionBarActivity {
    ImageLoader imageLoader;
    LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vitrin_competition_activity);
        final Intent intent = getIntent();
        // The Volley loader is kept in a field because it serves both the main competition image
        // and each sponsor logo later in onCreate.
        imageLoader = AppController.getInstance().getImageLoader(this);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Setting USer Action Bar
        ActionBar actionBar = getSupportActionBar();
        // Passing DISPLAY_SHOW_CUSTOM alone clears the other display options, leaving only the
        // custom layout set next.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View custom_action_bat_view = getLayoutInflater().inflate(R.layout.action_bar_with_back_btn, null);
        actionBar.setCustomView(custom_action_bat_view);
        TextView tempText = (TextView) custom_action_bat_view.findViewById(R.id.action_bar_title);
        tempText.setText(getString(R.string.cooking_competition));
        View tempBtn = custom_action_bat_view.findViewById(R.id.action_bar_btn_back);
        tempBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
                finish();
            }
        });

        NetworkImageView image = (NetworkImageView) findViewById(R.id.competition_image);
        image.setImageUrl(intent.getStringExtra("image"), imageLoader);
        tempText = (TextView) findViewById(R.id.competition_title);
        tempText.setText(intent.getStringExtra("title"));
        tempText = (TextView) findViewById(R.id.competition_host);
        // The host name is appended directly after the hosted_by string, with no separator added
        // here.
        tempText.setText(getString(R.string.hosted_by) + intent.getStringExtra("host"));
        tempText = (TextView) findViewById(R.id.competition_content);
        tempText.setText(intent.getStringExtra("content"));
        tempText = (TextView) findViewById(R.id.days);
        // Missing countdown extras show as 0. Concatenating with an empty string makes setText
        // receive text rather than an int that would be taken as a resource id.
        tempText.setText(intent.getIntExtra("days", 0) + "");
        tempText = (TextView) findViewById(R.id.hours);
        tempText.setText(intent.getIntExtra("hours", 0) + "");
        tempText = (TextView) findViewById(R.id.minutes);
        tempText.setText(intent.getIntExtra("minutes", 0) + "");
        findViewById(R.id.take_part).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link extra is handed to whichever app handles ACTION_VIEW for that URI.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("link"))));
            }
        });

        final ViewFlipper flipper = (ViewFlipper) findViewById(R.id.flipper);

        try {
            JSONArray sponsors = new JSONArray(intent.getStringExtra("sponsors"));
            if (sponsors.length() == 0) {
                flipper.setVisibility(View.GONE);
            } else {
                // A sponsor missing c_name or logo throws and ends the loop. Views already added
                // stay in the flipper, and the flipper remains visible.
                for (int j = 0; j < sponsors.length(); j++) {
                    JSONObject sponsor = sponsors.getJSONObject(j);
                    View view = inflater.inflate(R.layout.vitrin_competition_sponsor, null);

                    tempText = (TextView) view.findViewById(R.id.company_name);
                    tempText.setText(sponsor.getString("c_name"));

                    image = (NetworkImageView) view.findViewById(R.id.company_logo);
                    image.setImageUrl(sponsor.getString("logo"), imageLoader);

                    flipper.addView(view);
                }

                // Start Flipping
                if (sponsors.length() > 1) {
                    flipper.startFlipping();
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
