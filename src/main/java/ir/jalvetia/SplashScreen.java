/*
 * Runs the launch screen: it works out where the user goes next, clears the app's folder in public
 * downloads, and then, after a short delay, either signs in again online or prepares the offline
 * database. A per-version preference key ("foodlist_" plus the version name) marks that this app
 * version has already copied its database. When there is a connection, a saved username and that
 * marker, a Volley login request decides between TopBoard and targetClass. Otherwise the "type"
 * preference is cleared, and the database is copied on the first run of a version before moving to
 * targetClass. Each branch schedules one Runnable on the shared handler, which onBackPressed and
 * onDestroy cancel.
 */
package ir.jalvetia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;

import ir.jalvetia.board.TopBoard;
import ir.jalvetia.database.DBHelper;
import ir.jalvetia.network.AppController;
import ir.jalvetia.network.CustomRequest;
import ir.jalvetia.util.ConnectionDetector;
import ir.jalvetia.util.MySharedPreferences;
import ir.jalvetia.util.Tools;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends Activity {
    /**
     * Preference key that marks this version's database copy as done; it stays null if the package
     * info lookup fails.
     */
    String app_version = null;
    /**
     * Fallback screen for every path that does not end on TopBoard.
     */
    Class targetClass;
    MySharedPreferences sp;
    Handler handler = new Handler();
    /**
     * Holds whichever delayed action onCreate scheduled, so the later removeCallbacks calls can
     * find it.
     */
    Runnable runnable;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        sp = new MySharedPreferences(this);
        ConnectionDetector cd = new ConnectionDetector(this);

        try {
            app_version = "foodlist_" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Remove the app's folder in the public downloads directory if it exists
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "FoodList");
        if (dir.isDirectory()) {
            Tools.deleteDir(dir);
        }

        // An empty "intro" preference sends the user to IntroPage, and any stored value sends them
        // to Login. For example, a first install with nothing saved goes to IntroPage.
        targetClass = sp.getFromPreferences("intro").equals("") ? IntroPage.class : Login.class;
        // All three conditions must hold for the online path: a connection, a saved username, and
        // this version's marker, which only the database-copy branch below sets, to "done". A
        // signed-in user who has just upgraded therefore takes the else branch, copies the new
        // database and goes to targetClass without signing in.
        if (cd.isConnectingToInternet() && !sp.getFromPreferences("foodlist_username").equals("") &&
                !sp.getFromPreferences(app_version).equals("")) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    // The progress bar is shown only when the request is about to start, after the
                    // splash delay.
                    findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                    // Sign in app in online mode
                    sp.saveToPreferences("mode", "online");
                    sp.saveToPreferences("sid", "");
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("tag", "foodlist");
                    params.put("email", sp.getFromPreferences("foodlist_username"));
                    params.put("password", sp.getFromPreferences("foodlist_password"));
                    // The stored email and password are sent under the "login" action. Each
                    // callback below starts exactly one activity and then finishes the splash.
                    CustomRequest customRequest = new CustomRequest(SplashScreen.this, "login", params,
                            new CustomRequest.ResponseAction() {
                                @Override
                                public void onResponseAction(JSONObject response) {
                                    try {
                                        // A response without a boolean "status" throws
                                        // JSONException and takes the same fallback as a false
                                        // status.
                                        if (response.getBoolean("status")) {
                                            // User successfully logged in
                                            sp.saveToPreferences("type", "user");
                                            startActivity(new Intent(SplashScreen.this, TopBoard.class));
                                        } else {
                                            Tools.makeToast(SplashScreen.this, getString(R.string.login_again), Toast.LENGTH_SHORT, -1);
                                            startActivity(new Intent(SplashScreen.this, targetClass));
                                        }
                                    } catch (JSONException e) {
                                        Log.e("Response Error _ " + SplashScreen.this.getClass().getSimpleName(), "----" + e.getMessage());
                                        Tools.makeToast(SplashScreen.this, getString(R.string.login_again), Toast.LENGTH_SHORT, -1);
                                        startActivity(new Intent(SplashScreen.this, targetClass));
                                    }
                                    // Runs after either outcome, so the splash is never left
                                    // behind the next screen.
                                    finish();
                                    overridePendingTransition(R.anim.fade_in, R.anim.nude);
                                }
                                @Override
                                public void onErrorAction(VolleyError error) {
                                    // The base class's error handling runs first, then the same
                                    // toast-and-fallback as a failed login.
                                    super.onErrorAction(error);
                                    Tools.makeToast(SplashScreen.this, getString(R.string.login_again), Toast.LENGTH_SHORT, -1);
                                    startActivity(new Intent(SplashScreen.this, targetClass));
                                    finish();
                                    overridePendingTransition(R.anim.fade_in, R.anim.nude);
                                }
                            });
                    // Navigation happens only inside the callbacks above, once the shared request
                    // queue delivers a response or an error.
                    AppController.getInstance().addToRequestQueue(customRequest);
                }
            };
            // The two-second delay keeps the splash visible. onBackPressed and onDestroy cancel it
            // if it has not run yet.
            handler.postDelayed(runnable, 2000);
        } else {
            // Reset the user's last type
            sp.saveToPreferences("type", "");
            // This branch is reached when the app is offline, no username is saved, or this
            // version's database has not been copied yet.
            if (sp.getFromPreferences(app_version).equals("")) {
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        float density = getResources().getDisplayMetrics().density;
                        sp.saveToPreferences("ScreenScale", String.valueOf(density));
                        // The width is 325 dp converted to pixels and rounded. At density 2.0 that
                        // is 325 × 2.0 + 0.5 = 650.5, stored as "650"; at 1.5 it is 488.
                        sp.saveToPreferences("ScreenWidth", String.valueOf((int) (325 * density + 0.5f)));
                        // Create database for offline mode
                        try {
                            DBHelper db = new DBHelper(SplashScreen.this);
                            boolean dbExist = db.checkDataBase();
                            // The path points at the database file inside the app's private files
                            // directory.
                            String DB_PATH = getFilesDir().getPath() + "/" + Globals.dbNAME;
                            if (dbExist) {
                                Log.i("database", "----- database already exists");
                                // If database exists delete it to copy new database
                                File dir = new File(DB_PATH);
                                boolean isSuccess = Tools.deleteDir(dir);
                                Log.i("database deletion", (isSuccess ? "----- previous database deleted" : "----- previous database deletion failed"));
                            }
                            // The copy runs after any old file has been removed, so the bundled
                            // database replaces the previous version's.
                            db.createDataBase();
                            db.close();
                            // The marker is written only after createDataBase and close succeed. A
                            // failed copy leaves it empty, so this branch runs again on the next
                            // launch.
                            sp.saveToPreferences(app_version, "done");
                        } catch (IOException ioe) {
                            Log.e("create database", "----" + ioe.getMessage());
                            // On a copy failure the splash says so and closes; the next launch
                            // retries the copy.
                            Tools.makeToast(SplashScreen.this, getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
                            finish();
                            return;
                        }
                        startActivity(new Intent(SplashScreen.this, targetClass));
                        finish();
                        overridePendingTransition(R.anim.fade_in, R.anim.nude);
                    }
                };
                handler.postDelayed(runnable, 1000);
            } else {
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(SplashScreen.this, targetClass));
                        finish();
                        overridePendingTransition(R.anim.fade_in, R.anim.nude);
                    }
                };
                // Later launches of an already-prepared version take this branch and only wait
                // before moving on.
                handler.postDelayed(runnable, 3000);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (handler != null) {
            // Removing the runnable before the default back handling stops the delayed navigation
            // from opening a screen after the user has left.
            handler.removeCallbacks(runnable);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // A splash destroyed by a rotation drops its delayed runnable, so the next screen opens
        // once, from the new splash.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
}
