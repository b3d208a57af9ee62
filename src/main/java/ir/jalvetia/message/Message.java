/*
 * Sets up a back-button action bar, then sends a "messages" request through CustomRequest with an
 * empty parameter map and fills the list with one three-line entry per message: title, content and
 * date. The request carries TAG, so onDestroy can cancel it if the activity closes before the
 * reply arrives. Parse failures log the error and show a toast instead of filling the list.
 */
package ir.jalvetia.message;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ir.jalvetia.R;
import ir.jalvetia.network.AppController;
import ir.jalvetia.network.CustomRequest;
import ir.jalvetia.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The messages the server holds for the logged-in user, or a word that there are none.
 */
public class Message extends ActionBarActivity {
    /**
     * Tag shared by the request and by the cancel call in onDestroy.
     */
    static final String TAG = "Message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View cView = getLayoutInflater().inflate(R.layout.action_bar_with_back_btn, null);
        actionBar.setCustomView(cView);
        ((TextView) cView.findViewById(R.id.action_bar_title)).setText(getString(R.string.messages));
        cView.findViewById(R.id.action_bar_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final ListView listView = (ListView) findViewById(android.R.id.list);
        // setEmptyView shows the empty view at once because no adapter is set yet, and it stays
        // until a reply sets a non-empty adapter.
        listView.setEmptyView(findViewById(android.R.id.empty));
        Tools.showLoadingDialog(this);
        CustomRequest request = new CustomRequest(this, "messages", new HashMap<String, String>(), new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {
                try {
                    // A reply without a messages array, or a message missing title, content or
                    // date, throws before setAdapter, so the empty view remains and the error
                    // toast appears.
                    JSONArray messages = response.getJSONArray("messages");
                    List<String> items = new ArrayList<String>();
                    for (int i = 0; i < messages.length(); i++) {
                        JSONObject message = messages.getJSONObject(i);
                        items.add(message.getString("title") + "\n" + message.getString("content") + "\n" + message.getString("date"));
                    }
                    // spinner_item is reused as the row layout; an empty messages array gives an
                    // empty adapter, so the empty view stays.
                    listView.setAdapter(new ArrayAdapter<String>(Message.this, R.layout.spinner_item, items));
                } catch (JSONException e) {
                    Log.e("Response Error _ " + Message.this.getClass().getSimpleName(), "----" + e.getMessage());
                    Tools.makeToast(Message.this, getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
                }
            }
        });
        AppController.getInstance().addToRequestQueue(request, TAG);
    }

    @Override
    protected void onDestroy() {
        // Cancels the tagged request so its callback does not run against a destroyed activity.
        AppController.getInstance().cancelPendingRequests(TAG);
        super.onDestroy();
    }
}
