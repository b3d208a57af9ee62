/*
 * Tests CustomRequest against a real JDK HTTP server bound to a free local port. setUp points
 * Globals.apiUrl at that server. Each test queues a request through AppController, and send()
 * idles the main looper until a callback fires. The handler records each request's method with
 * path, content type, cookie and body into received. It answers with whatever status, reply and
 * optional Set-Cookie the test has set. The checks cover form and multipart bodies, session cookie
 * storage and resend, and that failures reach onErrorAction and hide the loading dialog.
 */
package ir.jalvetia.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpServer;

import ir.jalvetia.Globals;
import ir.jalvetia.util.MySharedPreferences;
import ir.jalvetia.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomRequestTest {
    HttpServer server;
    Activity activity;
    /**
     * The server thread writes this list and the test thread reads it, so both sides lock on the
     * list itself.
     */
    final List<String[]> received = new ArrayList<>(); // path, content type, cookie, body
    int status = 200;
    String reply = "{\"status\":true,\"value\":\"ok\"}", setCookie;
    JSONObject response;
    VolleyError error;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build apiUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            ex.getRequestBody().transferTo(body);
            synchronized (received) {
                received.add(new String[]{ex.getRequestMethod() + " " + ex.getRequestURI().getPath(),
                        ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestHeaders().getFirst("Cookie"),
                        body.toString("UTF-8")});
            }
            // The handler reads setCookie, status and reply on every request, so a test can change
            // them between sends.
            if (setCookie != null)
                ex.getResponseHeaders().add("Set-Cookie", setCookie);
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            // The exact byte length is sent, so the client receives a fixed-length body;
            // multi-byte UTF-8 text is counted in bytes, not characters.
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // apiUrl ends with a slash, so a relative path such as food/like arrives as /food/like.
        Globals.apiUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    CustomRequest.ResponseAction action() {
        // Stores each callback result in a field. onErrorAction calls super first, so the base
        // class's error handling still runs; the tests expect that handling to hide the loading
        // dialog.
        return new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject r) {
                response = r;
            }

            @Override
            public void onErrorAction(VolleyError e) {
                super.onErrorAction(e);
                error = e;
            }
        };
    }

    void send(CustomRequest request) throws InterruptedException {
        // Both fields are cleared first, so the loop waits for this request's callback and not an
        // earlier one.
        response = null;
        error = null;
        AppController.getInstance().addToRequestQueue(request, "test");
        long end = System.currentTimeMillis() + 10000;
        // Volley delivers callbacks through the main looper, which this loop idles every 20 ms. It
        // stops when a callback sets a field or after 10 s; on timeout both fields stay null and
        // the test's assertions fail.
        while (response == null && error == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    String[] lastReceived() {
        synchronized (received) {
            // Requests are appended as they arrive, so the newest one is last.
            return received.get(received.size() - 1);
        }
    }

    @Test
    public void postsFormParamsAndHandsOverJsonAndHidesLoadingDialog() throws Exception {
        // The dialog is opened before the request so that the test can check the response path
        // hides it.
        Tools.showLoadingDialog(activity);
        Map<String, String> params = new HashMap<>();
        params.put("email", "a@b.ir");
        send(new CustomRequest(activity, "food/like", params, action()));
        assertEquals("ok", response.getString("value"));
        assertEquals("POST /food/like", lastReceived()[0]);
        assertTrue(lastReceived()[1].startsWith("application/x-www-form-urlencoded"));
        // The form body percent-encodes @ as %40.
        assertTrue(lastReceived()[3].startsWith("email=a%40b.ir"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void postsMultipartBody() throws Exception {
        // A temporary file with known text lets the test find that text inside the multipart body.
        File file = File.createTempFile("img", ".jpg");
        try (FileWriter w = new FileWriter(file)) {
            w.write("IMAGEDATA");
        }
        MultipartEntity entity = new MultipartEntity();
        entity.addPart("image", new FileBody(file));
        entity.addPart("tag", new StringBody("profile_image"));
        send(new CustomRequest(activity, "upload", entity, action()));
        assertNotNull(response);
        assertEquals("POST /upload", lastReceived()[0]);
        assertTrue(lastReceived()[1].startsWith("multipart/form-data; boundary="));
        assertTrue(lastReceived()[3].contains("IMAGEDATA"));
        assertTrue(lastReceived()[3].contains("name=\"tag\""));
        assertTrue(lastReceived()[3].contains("profile_image"));
    }

    @Test
    public void keepsSessionCookieAndSendsItBack() throws Exception {
        // The first request carries no Cookie header. The sid value from Set-Cookie is stored
        // under "sid" without its Path attribute, and the next request sends back only
        // "sid=tok123".
        setCookie = "sid=tok123; Path=/";
        send(new CustomRequest(activity, "login", new HashMap<String, String>(), action()));
        assertNull(lastReceived()[2]);
        assertEquals("tok123", new MySharedPreferences(activity).getFromPreferences("sid"));
        setCookie = null;
        send(new CustomRequest(activity, "comment", new HashMap<String, String>(), action()));
        assertEquals("sid=tok123", lastReceived()[2]);
    }

    @Test
    public void failedReplyCallsOnErrorActionAndHidesLoadingDialog() throws Exception {
        // Two kinds of failure are tried: status 500 with a JSON body, and status 200 with a body
        // that is not JSON. Each must give an error, no response, and a hidden dialog.
        for (int code : new int[]{500, 200}) {
            status = code;
            reply = code == 500 ? "{}" : "not json";
            Tools.showLoadingDialog(activity);
            send(new CustomRequest(activity, "login", new HashMap<String, String>(), action()));
            assertNull(response);
            assertNotNull(error);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
