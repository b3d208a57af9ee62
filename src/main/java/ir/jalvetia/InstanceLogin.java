/*
 * Shows a login form whose fields are prefilled from stored preferences, and clears the stored
 * "sid" each time the screen is created. Tapping the container closes the screen without logging
 * in. The sign-up button opens SignUp for result, and a successful return refills both fields. The
 * login button checks connectivity and that both fields are filled. It then queues a "login"
 * request, and on a true "status" it copies the returned profile into preferences and finishes.
 * Otherwise, or if the JSON cannot be read, it shows a toast.
 */
package ir.jalvetia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import ir.jalvetia.network.AppController;
import ir.jalvetia.network.CustomRequest;
import ir.jalvetia.util.ConnectionDetector;
import ir.jalvetia.util.MySharedPreferences;
import ir.jalvetia.util.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InstanceLogin extends Activity {
	/**
	 * Used as the request-queue tag for the login call.
	 */
	static final String TAG = "InstanceLogin";
	ConnectionDetector cd;
	EditText username, password;
	MySharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instance_login);

		cd = new ConnectionDetector(this);
		sp = new MySharedPreferences(this);

		sp.saveToPreferences("sid", "");

		findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		username = (EditText) findViewById(R.id.username);
		username.setText(sp.getFromPreferences("foodlist_username"));
		password = (EditText) findViewById(R.id.password);
		password.setText(sp.getFromPreferences("foodlist_password"));

		findViewById(R.id.signup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent signUpForResultIntent = new Intent(InstanceLogin.this, SignUp.class);
				signUpForResultIntent.putExtra("instance_login", true);
				// Request code 100 is the only one onActivityResult acts on.
				startActivityForResult(signUpForResultIntent, 100);
				overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
			}
		});

		findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cd.isConnectingToInternet()) {
					final String tUsername = username.getText().toString();
					final String tPassword = password.getText().toString();
					// Both fields must be non-empty, otherwise only a toast is shown and nothing
					// is sent.
					if (!tUsername.equals("") && !tPassword.equals("")) {
						Map<String, String> params = new HashMap<String, String>();
						params.put("tag", "foodlist");
						params.put("email", tUsername);
						params.put("password", tPassword);
						// The password field is cleared before sending, so the callback uses the
						// captured tPassword rather than the field.
						password.setText("");
						// Hidden at the start of the response callback, before any parsing.
						Tools.showLoadingDialog(InstanceLogin.this);
						CustomRequest jobReq = new CustomRequest(InstanceLogin.this, "login", params,
								new CustomRequest.ResponseAction() {
									@Override
									public void onResponseAction(JSONObject response) {
										Tools.hideLoadingDialog();
										try {
											// A missing "status" or "value" key throws
											// JSONException, which lands in the catch below.
											if (response.getBoolean("status")) {
												JSONObject value = response.getJSONObject("value");
												// Reads the username field as it is when the
												// response arrives, not the captured tUsername.
												sp.editor.putString("foodlist_username", username.getText().toString());
												sp.editor.putString("foodlist_password", tPassword);
												sp.editor.putString("profile_image", value.getString("avatar"));
												sp.editor.putString("address", value.getString("address"));
												sp.editor.putString("f_name", value.getString("f_name"));
												sp.editor.putString("l_name", value.getString("l_name"));
												sp.editor.putString("type", value.getString("type"));
												sp.editor.putString("email", value.getString("email"));
												sp.editor.putString("phone", value.getString("tell"));
												sp.editor.putString("score", value.getString("score"));
												sp.editor.putInt("status", value.getInt("status"));
												sp.editor.putInt("kitchen", value.getInt("kitchen"));
												sp.editor.putString("gender", value.getString("gender"));
												sp.editor.putString("birthdate", value.getString("birthdate"));
												sp.editor.putInt("userid", value.getInt("userid"));
												// Any getString or getInt above that throws skips
												// this commit, so the catch shows an error and the
												// screen stays open.
												sp.editor.commit();

												finish();
											} else {
												// Only this exact message gives the
												// wrong-credentials toast, and any other message
												// gets the generic error.
												if (response.getString("msg").equals("Username not found"))
													Tools.makeToast(InstanceLogin.this, getString(R.string.wrong_username_or_password),
															Toast.LENGTH_SHORT, -1);
												else
													Tools.makeToast(InstanceLogin.this, getString(R.string.error_occured),
															Toast.LENGTH_SHORT, -1);
											}
										} catch (JSONException e) {
											Log.e("Response Error _ " + InstanceLogin.this.getClass().getSimpleName(), "----" + e.getMessage());
											Tools.makeToast(InstanceLogin.this, getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
										}
									}
								});
						// Queued under TAG, and the response callback runs later, after onClick
						// returns.
						AppController.getInstance().addToRequestQueue(jobReq, TAG);
					} else
						Tools.makeToast(InstanceLogin.this, getString(R.string.empty_username_or_password),
								Toast.LENGTH_SHORT, -1);
				} else
					Tools.makeToast(InstanceLogin.this, getString(R.string.connection_error), Toast.LENGTH_SHORT, -1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with request code 100 is handled, and other results leave the fields
		// unchanged.
		switch (resultCode) {
			case Activity.RESULT_OK:
				if (requestCode == 100) {
					// Reloads both fields from the same preference keys used for prefilling in
					// onCreate.
					username.setText(sp.getFromPreferences("foodlist_username"));
					password.setText(sp.getFromPreferences("foodlist_password"));
				}
		}
	}

}
