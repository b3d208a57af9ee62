/*
 * Lets the signed-in user edit their profile. The fields start from values stored in
 * MySharedPreferences, a new picture comes from the camera or gallery and passes through an
 * external crop activity into a PNG thumbnail, and the birth date comes from the DatePicker
 * activity. Confirming checks connectivity, validates the fields, then asks for the current
 * password before commitEdit runs. commitEdit uploads the thumbnail first when there is one and
 * hands the returned image name to editRequest, which posts the profile and, on success, writes
 * the new values back to preferences. fileUri, thumbNail and the birth_* ints are shared across
 * these callbacks and survive recreation through the saved instance state.
 */
package ir.jalvetia.profile;

import android.app.Dialog;
import android.content.ComponentName;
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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import ir.jalvetia.Globals;
import ir.jalvetia.R;
import ir.jalvetia.network.AppController;
import ir.jalvetia.network.CustomRequest;
import ir.jalvetia.util.ConnectionDetector;
import ir.jalvetia.util.CustomImageLoader;
import ir.jalvetia.util.DatePicker;
import ir.jalvetia.util.MySharedPreferences;
import ir.jalvetia.util.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfile extends ActionBarActivity {

    /*
    * Class members
    * */
    static final String TAG = "EditProfile";
    /**
     * Subfolder of the public Pictures directory that holds both the captured image and the
     * cropped thumbnail; deleteFiles empties and removes it.
     */
    static final String IMAGE_DIRECTORY_NAME = "food_list";
    /**
     * Type codes for getOutputMediaFileUri: the image code gives an "IMG_" file name and the
     * thumbnail code gives a "Thumb_" file name.
     */
    public static final int MEDIA_TYPE_IMAGE = 0x01;
    static final int MEDIA_TYPE_THUMBNAIL = 0x02;

    /**
     * Request codes that onActivityResult uses to tell the camera, gallery, crop and date-picker
     * results apart.
     */
    static final int PICK_FROM_CAMERA = 0x01;
    static final int PICK_FROM_FILE = 0x02;
    static final int CROP_IMAGE_FILE = 0x03;
    static final int CHOOSE_BIRTH_DATE = 0x00;

    MySharedPreferences sp;
    ConnectionDetector cd;
    CustomImageLoader customImageLoader;
    /**
     * Both dialogs are built once and reused: they are hidden or dismissed after use, not rebuilt.
     */
    Dialog chooseImage, passwordDialog;

    EditText f_name, l_name, email, phone, password, password_repeat;
    ImageView profile_image;
    TextView birth_date;
    View btn_confirm, progress;
    ImageButton pick_profile_image;
    RadioGroup gender;

    /**
     * fileUri is the image fed to the crop step, either the camera output file or the gallery
     * content Uri. thumbNail is where the cropped PNG is written, and it is what the preview shows
     * and commitEdit uploads.
     */
    Uri fileUri, thumbNail;
    String imageUrl = "";
    /**
     * A value of 0 means no date was picked in this session; editRequest sends an empty birth_date
     * when all three are 0.
     */
    int birth_year = 0, birth_month = 0, birth_day = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile);

        // Must run before the listeners below are attached, because it binds pick_profile_image,
        // birth_date and btn_confirm.
        doInitialization();

        ActionBar actionBar = getSupportActionBar();
        // DISPLAY_SHOW_CUSTOM alone replaces the default title with the custom view inflated next.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        View cView = getLayoutInflater().inflate(R.layout.action_bar_with_back_btn, null);
        actionBar.setCustomView(cView);

        TextView pg_title = (TextView) cView.findViewById(R.id.action_bar_title);
        pg_title.setText(getString(R.string.edit_profile));

        cView.findViewById(R.id.action_bar_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the temporary camera and crop images before leaving, so they do not stay
                // in public storage.
                deleteFiles();
                overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
                finish();
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            }
        });

        /*
        * On pick image button clicked
        * */
        pick_profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                chooseImage.show();
            }
        });


        /*
        * On choose birth date
        * */
        birth_date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The current birth ints, all 0 until a date is picked, go to the picker as
                // extras; its reply comes back under CHOOSE_BIRTH_DATE.
                Intent intent = new Intent(EditProfile.this, DatePicker.class);
                intent.putExtra("title", getString(R.string.birth_date));
                intent.putExtra("year", birth_year);
                intent.putExtra("month", birth_month);
                intent.putExtra("day", birth_day);
                startActivityForResult(intent, CHOOSE_BIRTH_DATE);
            }
        });


        passwordDialog = new Dialog(this);
        passwordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        passwordDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        passwordDialog.setContentView(R.layout.dialog_enter_prev_password);
        // Declared final so the confirm listener's inner class can read what the user typed.
        final EditText prevPassword = (EditText) passwordDialog.findViewById(R.id.password);

        passwordDialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The typed current password must equal the one stored under "foodlist_password";
                // only a match sends the edit, otherwise a toast is shown and the dialog stays
                // open.
                if (sp.getFromPreferences("foodlist_password").equals(prevPassword.getText().toString())) {
                    commitEdit();
                    passwordDialog.dismiss();
                } else {
                    Tools.makeToast(EditProfile.this, getString(R.string.wrong_password), Toast.LENGTH_SHORT, -1);
                }
            }
        });

        passwordDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hide keeps the dialog instance, so it can be shown again on the next confirm
                // without being rebuilt.
                passwordDialog.hide();
            }
        });

        /*
        * On Edit Profile request
        * */
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Steps run in order: first connectivity, then field validation, then the password
                // dialog. commitEdit is reached only through that dialog.
                if (!cd.isConnectingToInternet())
                    Tools.makeToast(EditProfile.this, getString(R.string.connection_error), Toast.LENGTH_SHORT, -1);
                else {
                    boolean isValid = validateInput();
                    if (isValid)
                        passwordDialog.show();
                }
            }
        });

    }

    @Override
    public void onBackPressed() {

        deleteFiles();
        overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
        finish();
    }

    /**
     * Initialize all values for this activity
     */
    private void doInitialization() {

        sp = new MySharedPreferences(this);
        cd = new ConnectionDetector(this);
        customImageLoader = new CustomImageLoader(this);
        Typeface typeFace = Typeface.createFromAsset(getAssets(), Globals.appFont);

        progress = findViewById(R.id.progress);
        f_name = (EditText) findViewById(R.id.reg_f_name);
        l_name = (EditText) findViewById(R.id.reg_l_name);
        email = (EditText) findViewById(R.id.reg_email);
        phone = (EditText) findViewById(R.id.phone_number);
        password = (EditText) findViewById(R.id.reg_password);
        password_repeat = (EditText) findViewById(R.id.reg_password_repeat);
        gender = (RadioGroup) findViewById(R.id.gender_radio_group);
        pick_profile_image = (ImageButton) findViewById(R.id.pick_profile_image);
        profile_image = (ImageView) findViewById(R.id.profile_image);
        birth_date = (TextView) findViewById(R.id.birth_date);

        ((RadioButton) findViewById(R.id.radio_male)).setTypeface(typeFace);
        ((RadioButton) findViewById(R.id.radio_female)).setTypeface(typeFace);

        btn_confirm = findViewById(R.id.confirm);

        f_name.requestFocus();

        f_name.setText(sp.getFromPreferences("f_name"));
        l_name.setText(sp.getFromPreferences("l_name"));
        email.setText(sp.getFromPreferences("email"));
        phone.setText(sp.getFromPreferences("phone"));
        // Any stored gender other than "m", including an empty value, selects the female button.
        gender.check(sp.getFromPreferences("gender").equals("m") ? R.id.radio_male : R.id.radio_female);
        String birthDate = sp.getFromPreferences("birthdate");
        // An empty stored date shows the field's label as a placeholder. The stored date is only
        // displayed; the birth_* ints stay 0 unless a new date is picked.
        birth_date.setText((birthDate.equals("") ? getString(R.string.birth_date) : birthDate));

        // thumbNail is still null at this point, so the preview loads the stored "profile_image"
        // with the avatar drawable as a placeholder.
        updatePreview();

        chooseImage = new Dialog(this);
        chooseImage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        chooseImage.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        chooseImage.setContentView(R.layout.dialog_pick_image);

        /**
         * Pick image from camera
         */
        chooseImage.findViewById(R.id.pick_from_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // One timestamp (yyyyMMdd_HHmmss) names both files, so a pair becomes
                // IMG_<stamp>.png and Thumb_<stamp>.png in the same folder.
                String timeStamp = (new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()));
                thumbNail = getOutputMediaFileUri(MEDIA_TYPE_THUMBNAIL, timeStamp);
                fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE, timeStamp);

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full image to fileUri, so on RESULT_OK the picture is
                // already in place and no data Intent is read.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                startActivityForResult(intent, PICK_FROM_CAMERA);

                chooseImage.hide();
            }
        });

        /**
         * Pick image from file
         */
        chooseImage.findViewById(R.id.pick_from_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String timeStamp = (new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()));
                thumbNail = getOutputMediaFileUri(MEDIA_TYPE_THUMBNAIL, timeStamp);
                // This fileUri is replaced by the gallery's Uri in onActivityResult; thumbNail is
                // still needed here as the target for the cropped output.
                fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE, timeStamp);

                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // The chooser lets the user pick which app supplies the image; its result arrives
                // under PICK_FROM_FILE.
                startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_FILE);

                chooseImage.hide();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result other than RESULT_OK, such as a cancel, is ignored, and the fields keep their
        // previous values.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                case PICK_FROM_CAMERA:
                    doCrop();
                    break;

                case PICK_FROM_FILE:
                    // The gallery returns a content Uri in the result Intent, and the crop step
                    // then reads it in place of the file created earlier.
                    fileUri = data.getData();
                    doCrop();
                    break;

                case CHOOSE_BIRTH_DATE:

                    birth_year = data.getIntExtra("year", 0);
                    birth_month = data.getIntExtra("month", 0);
                    birth_day = data.getIntExtra("day", 0);

                    // Shown as year/month/day with no zero padding, which is the same format
                    // editRequest sends.
                    birth_date.setText(birth_year + "/" + birth_month + "/" + birth_day);
                    break;

                case CROP_IMAGE_FILE:
                    try {
                        // The crop activity returns the bitmap in the extras under "data" because
                        // doCrop sets "return-data" to true.
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            // get the cropped bitmap
                            Bitmap photo = extras.getParcelable("data");
                            // The cropped bitmap overwrites the thumbNail file as PNG; the quality
                            // argument of 100 has no effect on the lossless PNG format.
                            File file = new File(thumbNail.getPath());
                            FileOutputStream out = new FileOutputStream(file);
                            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.flush();
                            out.close();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "-----Crop: " + e.getMessage());
                    }
                    // Runs whether or not the write succeeded, and shows the thumbNail Uri now
                    // that it is set.
                    updatePreview();
                    break;

                default:
                    Log.e(TAG, "-----wrong activity result code");
                    break;
            }
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Typed text, both Uris and the birth ints are saved because the activity can be recreated
        // while the camera, crop or picker activity is in front.
        outState.putString("f_name", f_name.getText().toString());
        outState.putString("l_name", l_name.getText().toString());
        outState.putParcelable("file_uri", fileUri);
        outState.putParcelable("thumbnail_uri", thumbNail);
        outState.putString("password", password.getText().toString());
        outState.putString("password_repeat", password_repeat.getText().toString());
        outState.putString("email", email.getText().toString());
        outState.putString("phoneNumber", phone.getText().toString());
        outState.putString("birth_date", birth_date.getText().toString());
        outState.putInt("birth_year", birth_year);
        outState.putInt("birth_month", birth_month);
        outState.putInt("birth_day", birth_day);
        // Gender is saved as the checked button's view id and restored with check().
        outState.putInt("gender", gender.getCheckedRadioButtonId());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        f_name.setText(savedInstanceState.getString("f_name"));
        l_name.setText(savedInstanceState.getString("l_name"));
        fileUri = savedInstanceState.getParcelable("file_uri");
        thumbNail = savedInstanceState.getParcelable("thumbnail_uri");
        password.setText(savedInstanceState.getString("password"));
        password_repeat.setText(savedInstanceState.getString("password_repeat"));
        email.setText(savedInstanceState.getString("email"));
        phone.setText(savedInstanceState.getString("phoneNumber"));
        birth_date.setText(savedInstanceState.getString("birth_date"));
        birth_year = savedInstanceState.getInt("birth_year");
        birth_month = savedInstanceState.getInt("birth_month");
        birth_day = savedInstanceState.getInt("birth_day");
        gender.check(savedInstanceState.getInt("gender"));
        // Refreshes the image after thumbNail is restored, so a picture cropped before recreation
        // is shown again.
        updatePreview();
    }

    /*
     * Creating file uri to store image
     */
    private static Uri getOutputMediaFileUri(int type, String img_name) {

        // Returns null if the folder cannot be created or the type code is unknown, and callers
        // store that null as is.
        File mediaStorageDir = new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);
        File mediaFile;
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create " + IMAGE_DIRECTORY_NAME + " directory");
                return null;
            }
        }
        if (type == MEDIA_TYPE_IMAGE)
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + img_name + ".png");
        else if (type == MEDIA_TYPE_THUMBNAIL)
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "Thumb_" + img_name + ".png");
        else
            return null;

        return Uri.fromFile(mediaFile);
    }

    /**
     * Cropping the image with a croping app
     */
    private void doCrop() {

        try {
            // call the standard crop action intent (the user device may not support
            // it)
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            // indicate image type
            cropIntent.setType("image/*");
            // find an app that can handle the crop intent
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(cropIntent, 0);
            // With no activity able to handle the crop action, only a toast is shown and no crop
            // result follows.
            int size = list.size();
            if (size == 0) {
                Tools.makeToast(this, getString(R.string.crop_app_not_found), Toast.LENGTH_SHORT, -1);
            } else {
                // set crop properties
                cropIntent.setData(fileUri);
                // The crop output is requested as 300x300 with a 1:1 aspect ratio.
                cropIntent.putExtra("outputX", 300);
                cropIntent.putExtra("outputY", 300);
                cropIntent.putExtra("aspectX", 1);
                cropIntent.putExtra("aspectY", 1);
                // retrieve data on return
                cropIntent.putExtra("return-data", true);
                // Create intent to start it
                Intent i = new Intent(cropIntent);
                // The first matching activity is targeted explicitly, so no chooser is shown.
                ResolveInfo res = list.get(0);
                i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                startActivityForResult(i, CROP_IMAGE_FILE);
            }
        }
        catch (Exception e) {
            Log.e(TAG, "-----" + e.getMessage());
        }
    }

    /**
     * Update profile image preview
     */
    private void updatePreview() {

        // A local thumbnail takes priority; otherwise the stored remote image is loaded, with the
        // avatar drawable shown meanwhile.
        if (thumbNail != null)
            profile_image.setImageURI(thumbNail);
        else
            customImageLoader.DisplayImage(sp.getFromPreferences("profile_image"), R.drawable.profile_avatar, profile_image);
    }

    /**
     * Validate Inputs
     */
    public boolean validateInput() {

        // Checks run in order, and the first failure shows its toast, focuses that field and
        // returns false. Phone is not checked here, and leaving both password fields empty passes.
        boolean valid = false;

        if (f_name.getText().toString().equals("")) {

            Tools.makeToast(this, getString(R.string.wrong_name), Toast.LENGTH_SHORT, -1);
            f_name.requestFocus();
        }
        else if (l_name.getText().toString().equals("")) {

            Tools.makeToast(this, getString(R.string.wrong_last_name), Toast.LENGTH_SHORT, -1);
            l_name.requestFocus();
        }
        else if (!Tools.isValidEmail(email.getText().toString())) {

            Tools.makeToast(this, getString(R.string.wrong_email), Toast.LENGTH_SHORT, -1);
            email.requestFocus();
        }
        else if (!password_repeat.getText().toString().equals(password.getText().toString())) {

            Tools.makeToast(this, getString(R.string.wrong_password_repeat), Toast.LENGTH_SHORT, -1);
            password_repeat.requestFocus();
        }
        else
            valid = true;

        return valid;

    }

    public void commitEdit() {

        // The loading dialog is shown before the upload; editRequest shows it again before its own
        // request.
        Tools.showLoadingDialog(EditProfile.this);

        /*
        * Upload image to the server
        * */
        if (thumbNail != null) {

            try {
                // The multipart body carries the cropped file as "image" and the tag
                // "profile_image", and it is posted to the "upload" endpoint.
                MultipartEntity entity = new MultipartEntity();
                File imageFile = new File(thumbNail.getPath());
                entity.addPart("image", new FileBody(imageFile));
                entity.addPart("tag", new StringBody("profile_image"));

                CustomRequest request = new CustomRequest(this, "upload", entity, new CustomRequest.ResponseAction() {

                    @Override
                    public void onResponseAction(JSONObject data) {

                        try {

                            // On success, the server's value.image name is passed to editRequest
                            // as the avatar; on failure a generic error toast is shown and no edit
                            // is sent.
                            if (data.getBoolean("status"))
                                editRequest(data.getJSONObject("value").getString("image"));
                            else
                                Tools.makeToast(EditProfile.this, getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);

                        }
                        catch (JSONException e) {
                            Log.e("Response Error _ upload image", "----" + e.getMessage());
                        }

                    }
                });
                // Requests are queued under TAG, grouping this screen's calls in the shared queue.
                AppController.getInstance().addToRequestQueue(request, TAG);
            }
            catch (Exception e) {
                Log.e("Upload", "-----" + e.getMessage());
            }
        }
        else
            editRequest("");
    }

    /*
    * Edit request
    * */
    private void editRequest(final String avatar) {

        // Shows the loading dialog again; this is the only step when there is no picture to
        // upload.
        Tools.showLoadingDialog(EditProfile.this);

        Map<String, String> params = new HashMap<>();

        String genderCode = ((gender.getCheckedRadioButtonId() == R.id.radio_male) ? "m" : "f");

        // user_id comes from the int preference "userid", which defaults to 0 when missing.
        params.put("user_id", "" + sp.sharedPreferences.getInt("userid", 0));
        params.put("first_name", f_name.getText().toString());
        params.put("last_name", l_name.getText().toString());
        params.put("email", email.getText().toString());
        params.put("phone_number", phone.getText().toString());
        // new_password is always sent, as an empty string when the user left it blank.
        params.put("new_password", password.getText().toString());
        params.put("gender", genderCode);
        String birthDate = birth_year + "/" + birth_month + "/" + birth_day;
        // With no date picked the ints give "0/0/0", which becomes an empty birth_date.
        if (birthDate.equals("0/0/0")) birthDate = "";
        params.put("birth_date", birthDate);
        // The avatar is sent only when an upload returned an image name.
        if (!avatar.equals(""))
            params.put("avatar", avatar);

        CustomRequest request = new CustomRequest(this, "user/profile/edit", params, new CustomRequest.ResponseAction() {

            @Override
            public void onResponseAction(JSONObject data) {

                try {

                    if (data.getBoolean("status")) {

                        // The stored password changes only when a new one was typed, and the
                        // password dialog compares against this value next time.
                        if (!password.getText().toString().equals(""))
                            sp.editor.putString("foodlist_password", password.getText().toString());

                        if (!avatar.equals(""))
                            sp.editor.putString("profile_image", avatar);

                        // The email is saved both as the login username and as the profile email.
                        sp.editor.putString("foodlist_username", email.getText().toString());
                        sp.editor.putString("f_name", f_name.getText().toString());
                        sp.editor.putString("l_name", l_name.getText().toString());
                        sp.editor.putString("email", email.getText().toString());
                        sp.editor.putString("phone", phone.getText().toString());
                        sp.editor.putString("gender", ((gender.getCheckedRadioButtonId() == R.id.radio_male) ? "m" : "f"));

                        // The stored birthdate is overwritten only when a date was picked this
                        // session; otherwise the previous value stays.
                        if (birth_year != 0) {
                            String birthDate = birth_year + "/" + birth_month + "/" + birth_day;
                            sp.editor.putString("birthdate", (birthDate.equals("0/0/0") ? "" : birthDate));
                        }

                        // commit writes all the queued puts together.
                        sp.editor.commit();

                        // The uploaded thumbnail and any camera image are no longer needed once
                        // the server has accepted the edit.
                        deleteFiles();

                        Intent returnIntent = new Intent();
                        // Reports RESULT_OK to the caller so it can refresh its profile display.
                        setResult(RESULT_OK, returnIntent);

                        Tools.makeToast(EditProfile.this, getString(R.string.edit_profile_succeeded), Toast.LENGTH_SHORT, 1);

                        overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
                        finish();

                    }
                    else {

                        // "value" holds a JSON string that is parsed again. Known server messages
                        // map to local strings, and any other message keeps the generic error
                        // text.
                        JSONObject value = new JSONObject(data.getString("value"));
                        String errorMessage = getString(R.string.error_occured);
                        String msg = value.getString("msg");

                        if (msg.equals("Enter First Name."))
                            errorMessage = getString(R.string.wrong_name);
                        else if (msg.equals("Enter Last Name."))
                            errorMessage = getString(R.string.wrong_last_name);
                        else if (msg.equals("Enter valid Email."))
                            errorMessage = getString(R.string.wrong_email);
                        else if (msg.equals("Email registered before."))
                            errorMessage = getString(R.string.repeatitive_email);
                        else if (msg.equals("Phone registered before."))
                            errorMessage = getString(R.string.repeatitive_phone_number);
                        else if (msg.equals("Enter valid Phone."))
                            errorMessage = getString(R.string.wrong_phone_number);
                        else if (msg.equals("Enter valid Birthdate."))
                            errorMessage = getString(R.string.wrong_birth_date);

                        Tools.makeToast(EditProfile.this, errorMessage, Toast.LENGTH_SHORT, -1);
                    }
                }
                catch (JSONException e) {
                    Log.e("Response Error _ edit Profile", "----" + e.getMessage());
                }
            }
        });

        AppController.getInstance().addToRequestQueue(request, TAG);

    }

    /**
     * Delete files when activity finishes
     */
    private void deleteFiles() {

        try {
            // Deletes every file in the image folder, then the folder itself, and logs whether the
            // folder was removed.
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);
            if (dir.isDirectory())
            {
                String[] children = dir.list();
                for (String aChildren : children) {
                    new File(dir, aChildren).delete();
                }
            }
            Log.i("File Deletion", "----" + dir.delete());
        }
        catch (Exception e) {
            Log.e("File Deletion", "----" + e.getMessage());
        }
    }
}
