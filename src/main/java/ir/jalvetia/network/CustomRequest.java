/*
 * Wraps each API call as a Volley request and sends its outcome to a ResponseAction. The
 * constructor gives the context to the action and opens the preferences. getHeaders adds the
 * stored sid to the outgoing request, and parseNetworkResponse stores a new sid and turns the
 * bytes into JSON. Both deliver methods hide the shared loading dialog before calling the action.
 * Form mode and multipart mode differ only in getBodyContentType and getBody, which switch on
 * whether entity is set.
 */
package ir.jalvetia.network;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import ir.jalvetia.Globals;
import ir.jalvetia.R;
import ir.jalvetia.util.MySharedPreferences;
import ir.jalvetia.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONObject;

/**
 * A POST to Globals.apiUrl + relPath (form params or a multipart body) whose reply is a JSON
 * object. The session id from the server's "sid" cookie is kept in the preference "sid" and sent
 * back with every request.
 */
public class CustomRequest extends Request<JSONObject> {
    private Map<String, String> params;
    private MultipartEntity entity;
    private ResponseAction action;
    private MySharedPreferences sp;

    public CustomRequest(Context context, String relPath, Map<String, String> params, ResponseAction action) {
        // The error listener passed to Volley is null, so errors reach the action only through the
        // deliverError override.
        super(Method.POST, Globals.apiUrl + relPath, null);
        this.params = params;
        this.action = action;
        // Overwrites the action's context, which its default onErrorAction needs for the log tag
        // and the toast.
        action.context = context;
        sp = new MySharedPreferences(context);
        // No retries, so a POST is never sent twice.
        setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        setShouldCache(false);
    }

    public CustomRequest(Context context, String relPath, MultipartEntity entity, ResponseAction action) {
        // The cast picks the map constructor, since a bare null would fit both; params stay null
        // in multipart mode.
        this(context, relPath, (Map<String, String>) null, action);
        this.entity = entity;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    public String getBodyContentType() {
        return entity != null ? entity.getContentType().getValue() : super.getBodyContentType();
    }

    @Override
    public byte[] getBody() throws com.android.volley.AuthFailureError {
        if (entity == null)
            return super.getBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            entity.writeTo(out);
        } catch (IOException e) {
            Log.e("Response Error _ " + getUrl(), "----" + e.getMessage());
        }
        return out.toByteArray();
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        String sid = sp.getFromPreferences("sid");
        if (!sid.equals(""))
            headers.put("Cookie", "sid=" + sid);
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Only a header starting with sid= is taken. For sid=ab12; Path=/ the text after the first
        // four characters is cut at the first semicolon, so ab12 is stored.
        String cookie = response.headers.get("Set-Cookie");
        if (cookie != null && cookie.startsWith("sid="))
            sp.saveToPreferences("sid", cookie.substring(4).split(";")[0]);
        try {
            // The charset comes from the Content-Type header, or is UTF-8 when none is given.
            return Response.success(new JSONObject(new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "UTF-8"))), null);
        } catch (Exception e) {
            // Any failure, malformed JSON included, becomes a ParseError, which ends in
            // deliverError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // Runs before the callback, on success and on error alike, so the dialog is closed
        // whichever way the request ends.
        Tools.hideLoadingDialog();
        action.onResponseAction(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        Tools.hideLoadingDialog();
        action.onErrorAction(error);
    }

    public static abstract class ResponseAction {
        Context context;

        public abstract void onResponseAction(JSONObject response);

        public void onErrorAction(VolleyError error) {
            Log.e("Response Error _ " + context.getClass().getSimpleName(), "----" + error.getMessage());
            Tools.makeToast(context, context.getString(R.string.connection_error), Toast.LENGTH_SHORT, -1);
        }
    }
}
