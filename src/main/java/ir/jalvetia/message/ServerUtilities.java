/*
 * Each call sends one request through CustomRequest and, on a reply with status 1, saves a
 * preference and marks the device as registered on the server through GCMRegistrar. register sends
 * the new registration id and saves it under gcm. update resends that saved id with the stored
 * user id and saves done under gcm_update_info, so it relies on an earlier register having
 * succeeded.
 */
package ir.jalvetia.message;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import ir.jalvetia.network.AppController;
import ir.jalvetia.network.CustomRequest;
import ir.jalvetia.util.MySharedPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the app's server this device's push registration id (preference gcm), and later the
 * logged-in user it belongs to (preference gcm_update_info).
 */
public class ServerUtilities {

    public static void register(final Context context, final String regId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("reg_id", regId);
        send(context, "gcm/register", params, "gcm", regId);
    }

    public static void update(Context context) {
        MySharedPreferences sp = new MySharedPreferences(context);
        Map<String, String> params = new HashMap<String, String>();
        params.put("reg_id", sp.getFromPreferences("gcm"));
        // userid is read as an int directly from the underlying SharedPreferences and defaults to
        // 0 when no user is stored.
        params.put("user_id", String.valueOf(sp.sharedPreferences.getInt("userid", 0)));
        send(context, "gcm/update", params, "gcm_update_info", "done");
    }

    private static void send(final Context context, String path, Map<String, String> params, final String key, final String value) {
        CustomRequest request = new CustomRequest(context, path, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {
                try {
                    // Any other status, or a reply without status, leaves both the preference and
                    // the registered flag unchanged.
                    if (response.getInt("status") == 1) {
                        new MySharedPreferences(context).saveToPreferences(key, value);
                        GCMRegistrar.setRegisteredOnServer(context, true);
                    }
                } catch (JSONException e) {
                    Log.e("Response Error _ ServerUtilities", "----" + e.getMessage());
                }
            }
        });
        // Queued without a tag, so cancelPendingRequests never drops these requests.
        AppController.getInstance().addToRequestQueue(request);
    }
}
