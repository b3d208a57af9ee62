/*
 * Runs a registration screen that collects name, email, password, gender, birth date, province and
 * city, an optional cropped profile picture and a phone number, then submits them as server
 * requests. Province names are fetched when the screen opens, and picking a province fetches that
 * province's cities; spinner positions are turned into ids by indexing provinceList and cityList.
 * The picture flow runs from the chooser dialog to the camera or gallery, then doCrop, then the
 * crop result, which writes a PNG to thumbNail's path. Confirming validates the form, asks for a
 * phone number, and then signUp uploads that PNG first when it exists, passing the returned image
 * name on to requestSignUp. On success or on leaving, the image subdirectory is emptied.
 */
package ir.jalvetia;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ir.jalvetia.adapter.MyArrayAdapter;
import ir.jalvetia.network.AppController;
import ir.jalvetia.network.CustomRequest;
import ir.jalvetia.util.ConnectionDetector;
import ir.jalvetia.util.DatePicker;
import ir.jalvetia.util.MySharedPreferences;
import ir.jalvetia.util.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is spread across the fields below and the listeners set up in onCreate, so the
 * order in which they are filled matters.
 */
public class SignUp extends ActionBarActivity {
	
	// Activity request codes
	static final int CHOOSE_BIRTH_DATE = 0;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult; each
	 * must stay distinct.
	 */
	static final int PICK_FROM_CAMERA = 1;
	static final int PICK_FROM_FILE = 2;
	/**
	 * Used for the explicit crop activity started by doCrop, whose result carries the cropped
	 * bitmap.
	 */
	static final int CROP_IMAGE_FILE = 3;
	
	// directory name to store captured images
	static final String IMAGE_DIRECTORY_NAME = "food_list";
	
	/**
	 * Selects the "IMG_" file name in getOutputMediaFileUri; any other value makes that method
	 * return null.
	 */
	static final int MEDIA_TYPE_IMAGE = 1;
	/**
	 * Selects the "Thumb_" file name; the cropped PNG is written here and later uploaded.
	 */
	static final int MEDIA_TYPE_THUMBNAIL = 2;

    /**
     * Tag attached to every request this screen adds to the queue.
     */
    static final String TAG = "SignUp";

    /**
     * File Uri of the cropped picture; null means no picture, which shows the default avatar and
     * skips the upload step.
     */
    Uri thumbNail;
    /**
     * Sent as user_tell; it starts as the device line number and is replaced by whatever the phone
     * dialog's buttons set.
     */
    String phoneNumber = "";
    
	/**
	 * Zero in all three means no date has been picked; requestSignUp turns "0/0/0" into an empty
	 * birth date.
	 */
	int birth_year = 0, birth_month = 0, birth_day = 0;
	
	Dialog phoneDialog, choose_image;
	/**
	 * When true, a successful sign-up returns RESULT_OK to the caller instead of opening Login.
	 */
	boolean instanseLogin = false;
	EditText f_name, l_name, email, password, password_repeat;
	RadioGroup gender;
	CheckBox terms_and_conditions;
	ImageButton pick_profile_image;
	ImageView profile_image;
	TextView birth_date;
	Spinner province_spinner, city_spinner;
    /**
     * Server ids of the current spinner selections, set only by the spinner listeners.
     */
    String province_id , city_id;
	View btn_confirm;
	/**
	 * Source image handed to the crop activity: a file path for the camera, or the Uri returned by
	 * the gallery.
	 */
	Uri fileUri;
	
	/**
	 * Raw server entries, kept in the same order as the spinner labels so that a position can be
	 * mapped back to an "id".
	 */
	List <JSONObject> provinceList, cityList;
	ConnectionDetector cd;
	MySharedPreferences sp;
	
	/**
	 * Wires every listener on the form and starts the province request; city requests follow from
	 * the province selection.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.signup);
	    
	    // Must come first, because the listeners below use the views and dialogs that it assigns.
	    doInitialization();

        // Setting up action bar layout
        final ActionBar actionBar = getSupportActionBar();
        // Replaces the standard action bar content with a custom layout that has a title and a
        // back button.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View cView = getLayoutInflater().inflate(R.layout.action_bar_with_back_btn, null);
        actionBar.setCustomView(cView);

        // Getting titleView from ActionBar layout
        TextView pg_title = (TextView) cView.findViewById(R.id.action_bar_title);
		pg_title.setText(getString(R.string.signup));

        // The back arrow does the same as onBackPressed: it clears the image directory, then
        // closes the screen with the slide-out animation.
        cView.findViewById(R.id.action_bar_btn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	deleteFiles();
            	finish();
                overridePendingTransition(R.anim.nude, R.anim.right_slide_out);
            }
        });
        
        // Apply click listener to Terms and Conditions TextView
        findViewById(R.id.terms_and_conditions).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	
                // Opens the terms page in whatever activity handles a VIEW intent for that Uri.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Globals.siteTerms));
                startActivity(browserIntent);
            }
        });
        
		// Get EXTRA data which determines if sign up page has been called for an instance sign up
		instanseLogin = getIntent().getBooleanExtra("instance_login", false);
        
		// Apply click listener to pick_profile_image ImageButton
		pick_profile_image.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	// Shows the camera-or-gallery chooser built in doInitialization.
            	choose_image.show();
            }
        });
		
		// Apply click listener to birth_date TextView
		birth_date.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {

                // Passes in the current date fields, all zero on the first open, so the picker
                // starts from the last choice; the answer arrives under CHOOSE_BIRTH_DATE.
                Intent intent = new Intent(SignUp.this, DatePicker.class);
            	intent.putExtra("title", getString(R.string.birth_date));
            	intent.putExtra("year", birth_year);
            	intent.putExtra("month", birth_month);
            	intent.putExtra("day", birth_day);
                startActivityForResult(intent, CHOOSE_BIRTH_DATE);
            }
        });
		
		// New dialog to ask user for entering phone number
		phoneDialog = new Dialog(this);
		// Drops the title bar and the window background so that only the dialog layout is drawn.
		phoneDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		phoneDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		phoneDialog.setContentView(R.layout.dialog_enter_phone_number);
		
		// Declare instance of phone number EditText in order to access it outside of OnClickListener
		final EditText ph_num = (EditText) phoneDialog.findViewById(R.id.phone_number);
		
		// Apply click listener to confirm button inside dialog
		phoneDialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	// The dialog's confirm path keeps the typed number only when it passes
            	// Tools.isValidPhone.
            	phoneNumber = ph_num.getText().toString();

            	// An invalid number shows a toast and leaves the dialog open so it can be edited.
            	if(!Tools.isValidPhone(phoneNumber))
            		Tools.makeToast(SignUp.this, getString(R.string.wrong_phone_number), Toast.LENGTH_SHORT, -1);
            	else {

                    // Starts the submission, then closes the dialog; the network replies arrive
                    // later through callbacks.
                    signUp();
                    phoneDialog.dismiss();
                }
            }
        });
		
		// Apply click listener to cont button inside dialog
		phoneDialog.findViewById(R.id.cont).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	// The continue button submits without a phone number, so user_tell is sent empty.
            	phoneNumber = "";

                signUp();
                phoneDialog.dismiss();
            }
        });
		
		// Apply click listener to confirm button on sign up page
		btn_confirm.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {

            	// The form is only validated and the phone dialog only shown when
            	// cd.isConnectingToInternet() returns true.
            	if(!cd.isConnectingToInternet())
            		Tools.makeToast(SignUp.this, getString(R.string.connection_error), Toast.LENGTH_SHORT, -1);
            	else {

            		boolean isValid = validateInput();
            		
            		if (isValid) {
            			// Pre-fills the dialog with the current phoneNumber, which is the device
            			// line number at first or the last value entered.
            			ph_num.setText(phoneNumber);
            			
            			phoneDialog.show();
            		}
            	}
            }
        });

        // Getting the list of provinces
        CustomRequest getProvinces = new CustomRequest(
                SignUp.this,
                "get_province",
                new HashMap<String, String>(),
                new CustomRequest.ResponseAction() {

                    // Runs when the province list arrives; a false status gives a generic error
                    // toast, and a JSON error is only logged.
                    @Override
                    public void onResponseAction(JSONObject response) {

                        try {

                            if (response.getBoolean("status")) {

                                JSONArray value = response.getJSONArray("value");
                                // Builds a fresh list on each response, so the spinner labels and
                                // the list always come from the same array.
                                provinceList = new ArrayList<JSONObject>();

                                for (int i = 0; i < value.length(); i++) {

                                    JSONObject obj = value.getJSONObject(i);
                                    provinceList.add(obj);
                                }

                                // Builds the spinner labels from provinceList; this is what lets
                                // the user trigger the city request.
                                addItemsToProvinceSpinner();
                            } else {
                                Tools.makeToast(SignUp.this, getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
                            }

                        } catch (JSONException e) {

                            Log.e("Response Error _ get provinces", "----" + e.getMessage());
                        }
                    }
                }
        );

        // Enqueues the province request under TAG, like the other requests on this screen.
        AppController.getInstance().addToRequestQueue(getProvinces, TAG);

        // Apply OnItemSelectedListener to province_spinner
        province_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Each province selection fetches that province's cities; position indexes
            // provinceList directly.
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                try {

                    // Show loading dialog
                    Tools.showLoadingDialog(SignUp.this);

                    Map<String, String> params = new HashMap<String, String>();
                    // Stores the chosen province id, which becomes user_province at sign-up.
                    province_id = provinceList.get(position).getString("id");

                    // Add province ID to request parameters
                    params.put("pid", province_id);

                    // Sends the id as "pid"; the reply replaces cityList and rebuilds the city
                    // spinner.
                    CustomRequest getCities = new CustomRequest(
                            SignUp.this,
                            "get_cities",
                            params,
                            new CustomRequest.ResponseAction() {

                                @Override
                                public void onResponseAction(JSONObject response) {

                                    try {

                                        if (response.getBoolean("status")) {

                                            JSONArray value = response.getJSONArray("value");
                                            // Earlier cities are dropped, so after a province
                                            // change city positions refer only to the new list.
                                            cityList = new ArrayList<JSONObject>();

                                            for (int i = 0; i < value.length(); i++) {

                                                JSONObject obj = value.getJSONObject(i);
                                                cityList.add(obj);
                                            }

                                            addItemsToCitySpinner();
                                        } else {
                                            Tools.makeToast(SignUp.this, getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
                                        }

                                    } catch (JSONException e) {

                                        Log.e("Response Error _ get cities", "----" + e.getMessage());
                                    }
                                }
                            }
                    );

                    // A city request is sent for every province selection, including repeated
                    // ones.
                    AppController.getInstance().addToRequestQueue(getCities, TAG);
                } catch (JSONException e) {
                    // An entry without "id" only prints the stack trace, and no city request is
                    // sent.
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // Apply OnItemSelectedListener to city_spinner
        city_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Maps the chosen position to an id through cityList; a missing "id" leaves city_id at
            // its previous value.
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                try {
                    city_id = cityList.get(position).getString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
	}
	
	/**
	 * do default initializations
	 */
	private void doInitialization() {

		// Helpers used later: sp for storing credentials, cd for the connectivity check.
		sp = new MySharedPreferences(this);
		cd = new ConnectionDetector(this);
		// The application font is loaded from assets here and applied only to the two gender radio
		// buttons below.
		Typeface typeFace = Typeface.createFromAsset(getAssets(), Globals.appFont);
		
		TelephonyManager tMgr =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// Seeds phoneNumber with the SIM line number, which the phone dialog then shows as its
		// default.
		phoneNumber = tMgr.getLine1Number();
		
		// All view lookups happen once here, and the rest of the class relies on these fields.
		f_name = (EditText) findViewById(R.id.reg_f_name);
		l_name = (EditText) findViewById(R.id.reg_l_name);
		email = (EditText) findViewById(R.id.reg_email);
		password = (EditText) findViewById(R.id.reg_password);
		password_repeat = (EditText) findViewById(R.id.reg_password_repeat);
		province_spinner = (Spinner) findViewById(R.id.province_spinner);
		city_spinner = (Spinner) findViewById(R.id.city_spinner);
		gender = (RadioGroup) findViewById(R.id.gender_radio_group); 
		terms_and_conditions = (CheckBox) findViewById(R.id.check_terms);
		btn_confirm = findViewById(R.id.reg_btn_confirm);
		pick_profile_image = (ImageButton) findViewById(R.id.pick_profile_image);
		profile_image = (ImageView) findViewById(R.id.profile_image);
		birth_date = (TextView) findViewById(R.id.birth_date);
		
		// Set focus to the first EditText
		f_name.requestFocus();
		
		// Initialize radio buttons with the application font
		((RadioButton) findViewById(R.id.radio_male)).setTypeface(typeFace);
		((RadioButton) findViewById(R.id.radio_female)).setTypeface(typeFace);
		
		// New dialog to choose image (Camera or Gallery)
		choose_image = new Dialog(this);
		// The chooser dialog gets the same transparent, untitled styling as the phone dialog.
		choose_image.requestWindowFeature(Window.FEATURE_NO_TITLE);
		choose_image.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		choose_image.setContentView(R.layout.dialog_pick_image);
		
		// The camera path allocates two file Uris with one timestamp, e.g. IMG_<stamp>.png for the
		// full photo and Thumb_<stamp>.png for the crop output.
		choose_image.findViewById(R.id.pick_from_camera).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {

            	// get current date time to attach to the image names
        		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

                // Get URI of thumb image and big image which will be resized by crop action
                thumbNail = getOutputMediaFileUri(MEDIA_TYPE_THUMBNAIL, timeStamp);
                // The camera writes its full-size photo to this Uri through EXTRA_OUTPUT, and
                // doCrop later reads it from there.
                fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE, timeStamp);

        		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        		// Attach file URI to capture actions intent to be saved inside it
        		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        		
        		// Start the image capture intent
        		startActivityForResult(intent, PICK_FROM_CAMERA);
            	
            	// The chooser is hidden rather than dismissed, so the same dialog instance can be
            	// shown again.
            	choose_image.hide();
            }
        });
		
		// The gallery path also allocates both Uris; fileUri is replaced by the picked item's Uri
		// in onActivityResult, but thumbNail is still needed as the crop destination.
		choose_image.findViewById(R.id.pick_from_gallery).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {

                // get current date time to attach to the image names
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

                // Get URI of thumb image and big image which will be resized by crop action
                thumbNail = getOutputMediaFileUri(MEDIA_TYPE_THUMBNAIL, timeStamp);
                fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE, timeStamp);

            	// A GET_CONTENT intent limited to images, shown through a chooser so the user can
            	// choose the source app.
            	Intent intent = new Intent();
            	intent.setType("image/*");
            	intent.setAction(Intent.ACTION_GET_CONTENT);

            	startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_FILE);
            	choose_image.hide();
            }
        });
	}
	
	/**
	 * Results that are not RESULT_OK, such as a cancelled camera or crop, are ignored, so the
	 * previous fields and preview stay as they were.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
	        switch (requestCode) {
	
	        case CHOOSE_BIRTH_DATE:
	        	// A missing extra reads as 0, the same value that means no date was chosen.
	        	birth_year = data.getIntExtra("year", 0);
	        	birth_month = data.getIntExtra("month", 0);
	        	birth_day = data.getIntExtra("day", 0);
	        	
	        	// Shows the fields joined by slashes with no zero-padding, so month 3 appears as
	        	// "3".
	        	birth_date.setText(birth_year + "/" + birth_month + "/" + birth_day);
	            break;

	        // The photo is already at fileUri, so the crop can start without reading the intent
	        // data.
	        case PICK_FROM_CAMERA:
                // An intent has returned from camera program
            	// successfully returned from capture image
            	// forward image to crop program
            	doCrop();

	            break;
	            
	        case PICK_FROM_FILE:
	        	
	            // Uses the gallery's Uri as the crop source in place of the file Uri allocated
	            // earlier.
	            fileUri = data.getData();
	            
	            // forward image to crop program
            	doCrop();
            	
	            break;

	        // The crop activity returns a bitmap in the "data" extra because doCrop set
	        // return-data; the bitmap is saved to thumbNail's path.
	        case CROP_IMAGE_FILE:

		        try {
		            Bundle extras = data.getExtras();

		            if (extras != null) {
		                Bitmap photo = extras.getParcelable("data");

		                // Writes over the Thumb_ file that was allocated before the capture or
		                // pick.
		                File imageFile = new File(thumbNail.getPath());
		                FileOutputStream out = new FileOutputStream(imageFile);
		                // PNG is lossless, so the quality value of 100 has no effect on the
		                // output.
		                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		                out.flush();
		                out.close();

		            }
		        } catch (Exception e) {
		            Log.e(TAG, "-----Crop: " + e.getMessage());
		            // Any failure, such as a null thumbNail or a failed write, clears thumbNail so
		            // that the preview falls back to the avatar and signUp skips the upload.
		            thumbNail = null;
		        }
		        
		        // Refreshes the preview whether or not the save succeeded.
		        updatePreview();
	        	
	        	break;
	            
	        default:
        		// Reached only for a request code this screen did not send.
        		Log.e(TAG, "-----wrong activity result code");
        		break;
	        }
		}
    }
	
	/**
	 * Saves the form so that it can be refilled after the activity is recreated.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
		
		outState.putString("f_name", f_name.getText().toString());
		outState.putString("l_name", l_name.getText().toString());
		outState.putParcelable("file_uri", fileUri);
		outState.putParcelable("thumbnail_uri", thumbNail);
		outState.putString("password", password.getText().toString());
		outState.putString("password_repeat", password_repeat.getText().toString());
		outState.putString("email", email.getText().toString());
		outState.putString("birth_date", birth_date.getText().toString());
		
		// Spinner positions are saved, not ids; the selection is reapplied only on the restore
		// side.
		outState.putInt("province", province_spinner.getSelectedItemPosition());
		outState.putInt("city", city_spinner.getSelectedItemPosition());
		outState.putString("phoneNumber", phoneNumber);
		
		// Stores the checked button id, which is -1 when none is checked.
		outState.putInt("gender", gender.getCheckedRadioButtonId());
		outState.putBoolean("terms", terms_and_conditions.isChecked());
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		
		// Restores the fields in the same order and with the same keys used in
		// onSaveInstanceState.
		super.onRestoreInstanceState(savedInstanceState);
		
		f_name.setText(savedInstanceState.getString("f_name"));
		l_name.setText(savedInstanceState.getString("l_name"));
		fileUri = savedInstanceState.getParcelable("file_uri");
		thumbNail = savedInstanceState.getParcelable("thumbnail_uri");
		password.setText(savedInstanceState.getString("password"));
		password_repeat.setText(savedInstanceState.getString("password_repeat"));
		email.setText(savedInstanceState.getString("email"));
		birth_date.setText(savedInstanceState.getString("birth_date"));
		
		// Reapplies the saved positions to the spinners as they are at restore time.
		province_spinner.setSelection(savedInstanceState.getInt("province"));
		city_spinner.setSelection(savedInstanceState.getInt("city"));
		phoneNumber = savedInstanceState.getString("phoneNumber");
		
		// With -1 restored, check clears the group, matching the saved state.
		gender.check(savedInstanceState.getInt("gender"));
		terms_and_conditions.setChecked(savedInstanceState.getBoolean("terms"));
		
		// Shows the restored thumbnail, or the avatar when none was saved.
		updatePreview();
	}
	
	/**
	 * Create a file Uri for saving an image or its thumbnail
	 */
	private static Uri getOutputMediaFileUri(int type, String img_name) {
	    
		// Stays null when the directory cannot be created or the type is neither media constant.
		Uri image_uri = null;
		
		// Images live in a food_list folder under the shared public Pictures directory, the same
		// folder that deleteFiles empties.
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);
		
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			
			// When creation fails, the failure is only logged and null is returned.
			if (!mediaStorageDir.mkdirs()) {
				Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create " + IMAGE_DIRECTORY_NAME + " directory");
			} else {

				File mediaFile;

				// The newly created directory gets the same naming as the existing-directory
				// branch below: IMG_ or Thumb_ plus the timestamp, with a .png extension.
				if (type == MEDIA_TYPE_IMAGE)
					mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + img_name + ".png");
				else if (type == MEDIA_TYPE_THUMBNAIL)
					mediaFile = new File(mediaStorageDir.getPath() + File.separator + "Thumb_" + img_name + ".png");
				else
					return image_uri;

				image_uri = Uri.fromFile(mediaFile);
			}
		} else {
			
			File mediaFile;

			if (type == MEDIA_TYPE_IMAGE)
				mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + img_name + ".png");
			else if (type == MEDIA_TYPE_THUMBNAIL)
				mediaFile = new File(mediaStorageDir.getPath() + File.separator + "Thumb_" + img_name + ".png");
			else
				return image_uri;

			// Same Uri building as above, used when the directory already exists.
			image_uri = Uri.fromFile(mediaFile);
		}

	    return image_uri;
	}
	
	/**
	 * Crops fileUri to a square bitmap using the first activity that handles the crop action; with
	 * none, a toast is shown and the crop step is skipped.
	 */
	private void doCrop() {

	    try { 
	        Intent intent = new Intent("com.android.camera.action.CROP");
	        intent.setType("image/*");

	        // Looks up handlers for the crop action before launching, so that a missing handler
	        // gives a toast rather than an error.
	        List<ResolveInfo> list = getPackageManager().queryIntentActivities( intent, 0 );

	        int size = list.size();
	        if (size == 0) {
            	Tools.makeToast(this, getString(R.string.crop_app_not_found), Toast.LENGTH_SHORT, -1);
	        	return;
	        } else {

                // The data is set after the query, so the lookup matches on the action and type
                // alone.
                intent.setData(fileUri);

                // Asks for a 300 by 300 output at a 1:1 aspect ratio, returned as an extra rather
                // than written to a file.
                intent.putExtra("outputX", 300);
                intent.putExtra("outputY", 300);
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("return-data", true);

                // Copies the configured intent and points the copy at the first handler found,
                // which makes the launch explicit.
                Intent i = new Intent(intent);
                ResolveInfo res = list.get(0);

                i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

                startActivityForResult(i, CROP_IMAGE_FILE);
            }
	    } catch (Exception e) {
	        // Any exception here, including a launch failure, is only logged, and no crop result
	        // follows.
	        Log.e(TAG, "-----" + e.getMessage());
	    }
	} 
	
	/**
	 * Shows the saved thumbnail by Uri when one is set; otherwise shows the bundled avatar
	 * drawable.
	 */
	private void updatePreview() {

		if(thumbNail != null)
			profile_image.setImageURI(thumbNail);
		else
			profile_image.setImageResource(R.drawable.profile_avatar);
	}

	/**
	 * Labels are added in list order, so spinner position i shows provinceList entry i as long as
	 * every entry has a "name".
	 */
	private void addItemsToProvinceSpinner() {

        List<String> list = new ArrayList<String>();

        for(JSONObject obj : provinceList) {

            try {
                list.add(obj.getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        MyArrayAdapter spinnerArrayAdapter =
                new MyArrayAdapter(this, R.layout.spinner_item, list);

        // Sets the platform's dropdown row layout for the open list, while the closed spinner uses
        // spinner_item.
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        province_spinner.setAdapter(spinnerArrayAdapter);
	}

    /**
     * Same construction as the province spinner, built from cityList; setting the adapter replaces
     * all earlier city labels.
     */
    private void addItemsToCitySpinner() {

        List<String> list = new ArrayList<String>();

        for(int i = 0; i < cityList.size(); i++) {

            try {
                list.add(cityList.get(i).getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        MyArrayAdapter spinnerArrayAdapter =
                new MyArrayAdapter(this, R.layout.spinner_item, list);

        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        city_spinner.setAdapter(spinnerArrayAdapter);
    }

    /**
     * The checks run in form order and stop at the first failure, which shows its toast and
     * focuses that field.
     */
    private boolean validateInput() {

		// Only an empty string fails this check; a name made only of spaces passes.
		if (f_name.getText().toString().equals("")) {

        	Tools.makeToast(this, getString(R.string.wrong_name), Toast.LENGTH_SHORT, -1);
        	f_name.requestFocus();
        	return false;
        } else if (l_name.getText().toString().equals("")) {

        	Tools.makeToast(this, getString(R.string.wrong_last_name), Toast.LENGTH_SHORT, -1);
        	l_name.requestFocus();
        	return false;
        } else if (!Tools.isValidEmail(email.getText().toString())) {

        	Tools.makeToast(this, getString(R.string.wrong_email), Toast.LENGTH_SHORT, -1);
        	email.requestFocus();
        	return false;
        } else if (password.getText().toString().equals("")) {

        	Tools.makeToast(this, getString(R.string.wrong_password), Toast.LENGTH_SHORT, -1);
        	password.requestFocus();
        	return false;
        } else if (!password_repeat.getText().toString().equals(password.getText().toString())) {

        	Tools.makeToast(this, getString(R.string.wrong_password_repeat), Toast.LENGTH_SHORT, -1);
        	password_repeat.requestFocus();
        	return false;
        } else if (!terms_and_conditions.isChecked()) {

        	Tools.makeToast(this, getString(R.string.terms_and_conditions_not_confirmed), Toast.LENGTH_LONG, -1);
        	return false;
        }
		
		// Gender, birth date, province, city and picture are not checked here.
		return true;
	}

    /**
     * Uploads the thumbnail first when its file exists on disk; otherwise it goes straight to
     * requestSignUp with no avatar.
     */
    private void signUp() {
    	
		if (thumbNail != null && new File(thumbNail.getPath()).exists()) {
	
			try {
                // Show loading dialog
                Tools.showLoadingDialog(this);
	
		        // Multipart body with the PNG file under "image" and the fixed tag
		        // "profile_image".
		        MultipartEntity entity = new MultipartEntity();

                File imageFile = new File(thumbNail.getPath());
		        entity.addPart("image", new FileBody(imageFile));
		        entity.addPart("tag", new StringBody("profile_image"));

                CustomRequest uploadImage = new CustomRequest(
                        SignUp.this,
                        "upload",
                        entity,
                        new CustomRequest.ResponseAction() {

                            @Override
                            public void onResponseAction(JSONObject response) {

                                try {

                                    if (response.getBoolean("status")) {
                                        // The uploaded image name from value.image becomes
                                        // user_avatar; a false status stops the sign-up with a
                                        // generic toast.
                                        requestSignUp(response.getJSONObject("value").getString("image"));
                                    } else {
                                        Tools.makeToast(SignUp.this, getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
                                    }

                                } catch (JSONException e) {
                                    Log.e("Response Error _ upload image", "----" + e.getMessage());
                                }
                            }
                        }
                );

                AppController.getInstance().addToRequestQueue(uploadImage, TAG);
			} catch (Exception e) {
				// An error while building the request is only logged, so no sign-up request is
				// sent.
				Log.e("Upload", "-----" + e.getMessage());
			}
		} else {
            // An empty string tells requestSignUp to leave out the user_avatar parameter.
            requestSignUp("");
		}
    }

    /**
     * Sends the "signup" request built from the form fields, the stored ids and the optional
     * avatar name.
     */
    private void requestSignUp(String user_avatar) {

        // Show loading dialog
        Tools.showLoadingDialog(this);

        // Use user's input to create HashMap
        Map<String, String> params = new HashMap<String, String>();

        // Get gender from the RadioButton that is checked
        String user_gender = (gender.getCheckedRadioButtonId() == R.id.radio_male) ? "m" : "f";

        // Put user inputs into params HashMap
        params.put("user_fname", f_name.getText().toString());
        params.put("user_lname", l_name.getText().toString());
        params.put("user_email", email.getText().toString());
        params.put("user_pass", password.getText().toString());
        params.put("user_tell", phoneNumber);
        // Any state other than the male button being checked, including nothing checked, sends
        // "f".
        params.put("user_gender", user_gender);

        // For example, year 0, month 0 and day 0 give "0/0/0", which the next check turns into an
        // empty string.
        String date = birth_year + "/" + birth_month + "/" + birth_day;

        if (date.equals("0/0/0"))
            date = "";

        params.put("user_birthdate", date);
        // Both ids come from the last spinner selections and are sent as they are.
        params.put("user_province", province_id);
        params.put("user_city", city_id);

        if (!user_avatar.equals("")) {
            // user_avatar is included only after a successful upload.
            params.put("user_avatar", user_avatar);
        }

        CustomRequest signUp = new CustomRequest(
                SignUp.this,
                "signup",
                params,
                new CustomRequest.ResponseAction() {

                    @Override
                    public void onResponseAction(JSONObject response) {

                        try {

                            // On success the email and password are saved, the image files are
                            // deleted, and the screen closes.
                            if(response.getBoolean("status")) {

                                sp.editor.putString("foodlist_username", email.getText().toString());
                                sp.editor.putString("foodlist_password", password.getText().toString());
                                // Saves the email and password under the foodlist_ keys and
                                // commits them before the screen navigates away.
                                sp.editor.commit();

                                // The thumbnail is no longer needed once the server has accepted
                                // the sign-up.
                                deleteFiles();

                                // Only the instance sign-up path returns RESULT_OK; the normal
                                // path opens Login.
                                if (instanseLogin) {
                                    // if sign up activity had been called for an instance sign up
                                    // then get back to the caller
                                    setResult(RESULT_OK);
                                } else {

                                    // Go to login page
                                    Intent intent = new Intent(SignUp.this, Login.class);
                                    // Login is opened with the extra "login" set to 1.
                                    intent.putExtra("login", 1);
                                    startActivity(intent);
                                }

                                Tools.makeToast(SignUp.this, getString(R.string.sign_up_succeeded), Toast.LENGTH_SHORT, 1);
                                finish();
                                overridePendingTransition(R.anim.nude, R.anim.right_slide_out);
                            } else {

                                // The "value" field is read as a string and parsed again as JSON,
                                // so a non-JSON value ends in the catch below.
                                JSONObject object = new JSONObject(response.getString("value"));
                                String message = getString(R.string.error_occured);

                                // Map the server's error code to a message
                                if (object.has("error")) {

                                    // The error code is read only when "error" is present; codes
                                    // other than 1, 2, 3, 4, 7, 9 and 11 keep the generic message.
                                    String error = object.getString("msg");

                                    if (error.equals("1"))
                                        message = getString(R.string.wrong_name);
                                    else if (error.equals("2"))
                                        message = getString(R.string.wrong_last_name);
                                    else if (error.equals("3"))
                                        message = getString(R.string.wrong_email);
                                    else if (error.equals("4"))
                                        message = getString(R.string.repeatitive_email);
                                    else if (error.equals("7"))
                                        message = getString(R.string.repeatitive_phone_number);
                                    else if (error.equals("9"))
                                        message = getString(R.string.wrong_phone_number);
                                    else if (error.equals("11"))
                                        message = getString(R.string.wrong_birth_date);
                                }

                                // Failures keep the screen open so that the user can correct the
                                // form and confirm again.
                                Tools.makeToast(SignUp.this, message, Toast.LENGTH_SHORT, -1);
                            }

                        } catch (JSONException e) {
                            // Parse failures are only logged, so the user gets no toast for them.
                            Log.e("Response Error _ sign up", "----" + e.getMessage());
                        }
                    }
                }
        );

        AppController.getInstance().addToRequestQueue(signUp, TAG);
    }
	
    /**
     * Delete the image files of the application and their directory
     */
    private void deleteFiles() {
        
        try {
            // The same Pictures/food_list folder that getOutputMediaFileUri writes to.
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);
            // Deletes only the files directly in the folder, one by one, and does not recurse into
            // subfolders.
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (String aChildren : children) {
                    new File(dir, aChildren).delete();
                }
            }

            // Logs whether the folder itself could be removed; this is false when it is missing or
            // still not empty.
            Log.i("File Deletion", "----" + dir.delete());
        } catch (Exception e) {
            // Any exception, such as a null children array, is only logged.
            Log.e("File Deletion", "----" + e.getMessage());
        }
    }

    /**
     * Clears the image folder before closing, with the same slide-out animation as the action bar
     * back button.
     */
    @Override
    public void onBackPressed() {
    	deleteFiles();
    	finish();
        overridePendingTransition(R.anim.nude, R.anim.right_slide_out);
    }
}
