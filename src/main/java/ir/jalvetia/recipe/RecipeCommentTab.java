/*
 * Lets a user of the host Recipe activity either send a text comment with six taste scores or
 * upload a picture of the dish with a message. onCreateView inflates the layout and ties each
 * taste bar to its label. onActivityCreated then casts the host to Recipe and wires the radio
 * toggle, the buttons and a reusable camera-or-gallery dialog. The chosen image lives in fileUri:
 * the dialog sets it, onActivityResult keeps it or rolls it back and refreshes the preview, and
 * sendImage uploads that file. Requests are queued under TAG, which onDestroy cancels, and
 * onResume shows the forms only when the stored type is "user".
 */
package ir.jalvetia.recipe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import ir.jalvetia.Globals;
import ir.jalvetia.Login;
import ir.jalvetia.R;
import ir.jalvetia.network.AppController;
import ir.jalvetia.network.CustomRequest;
import ir.jalvetia.util.CustomImageLoader;
import ir.jalvetia.util.MySharedPreferences;
import ir.jalvetia.util.Tools;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipeCommentTab extends Fragment {
    private static final String TAG = "RecipeCommentTab";
    View rootView;
    public static final int MEDIA_TYPE_IMAGE = 1;
    CustomImageLoader customImageLoader;
    Recipe recipeInstance;
    ImageView postImage;
    /**
     * The image the next upload sends: a new camera output file, the gallery pick's file, or the
     * earlier choice put back. It is null when nothing has been chosen or the pictures directory
     * could not be made.
     */
    Uri fileUri;
    // The image chosen before the open picker, put back when that pick brings no file.
    Uri pickedUri;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    static final int PICK_FROM_CAMERA = 0;
    static final int PICK_FROM_FILE = 2;
    /**
     * Subfolder of the public pictures directory where camera shots are written.
     */
    static final String IMAGE_DIRECTORY_NAME = "food_list";
    /**
     * Built once in onActivityCreated and hidden, not dismissed, after a choice, so the
     * pick_post_image button can show the same dialog again.
     */
    Dialog chooseImage;
    private TextView commentBody;
    private SeekBar spicy, sour, salty, sweet, bitter, delicious;
    /**
     * Set to true when a comment request is queued, and back to false when its reply or error
     * arrives. While it is true, sendComment queues nothing further.
     */
    private boolean sending;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.recipe_comment, container, false);
        commentBody = (TextView) rootView.findViewById(R.id.recipe_comment);
        spicy = (SeekBar) rootView.findViewById(R.id.recipe_taste_spicy_seekbar);
        // Each bar gets its own listener bound to its own label, so moving one bar writes its
        // progress into that label alone.
        spicy.setOnSeekBarChangeListener(new seekBarListener((TextView) rootView.findViewById(R.id.recipe_taste_spicy_num)));
        sour = (SeekBar) rootView.findViewById(R.id.recipe_taste_sour_seekbar);
        sour.setOnSeekBarChangeListener(new seekBarListener((TextView) rootView.findViewById(R.id.recipe_taste_sour_num)));
        salty = (SeekBar) rootView.findViewById(R.id.recipe_taste_salty_seekbar);
        salty.setOnSeekBarChangeListener(new seekBarListener((TextView) rootView.findViewById(R.id.recipe_taste_salty_num)));
        sweet = (SeekBar) rootView.findViewById(R.id.recipe_taste_sweet_seekbar);
        sweet.setOnSeekBarChangeListener(new seekBarListener((TextView) rootView.findViewById(R.id.recipe_taste_sweet_num)));
        bitter = (SeekBar) rootView.findViewById(R.id.recipe_taste_pity_seekbar);
        bitter.setOnSeekBarChangeListener(new seekBarListener((TextView) rootView.findViewById(R.id.recipe_taste_pity_num)));
        delicious = (SeekBar) rootView.findViewById(R.id.recipe_taste_delicious_seekbar);
        delicious.setOnSeekBarChangeListener(new seekBarListener((TextView) rootView.findViewById(R.id.recipe_taste_delicious_num)));
        postImage = (ImageView) rootView.findViewById(R.id.recipe_image);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment relies on its host being Recipe, since recipe_id and sp are read from it
        // later.
        recipeInstance = (Recipe) getActivity();
        customImageLoader = new CustomImageLoader(getActivity());
        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), Globals.appFont);
        // set fonts
        ((RadioButton) rootView.findViewById(R.id.send_comment_radio)).setTypeface(typeFace);
        ((RadioButton) rootView.findViewById(R.id.post_image_radio)).setTypeface(typeFace);
        // set radioGroup for type of comment
        RadioGroup rg_commentType = (RadioGroup) rootView.findViewById(R.id.type_radio_group);
        // Keeps exactly one of the two form containers visible, according to the checked radio
        // button.
        rg_commentType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                switch (checkedId) {
                    case R.id.send_comment_radio: // send textual comment
                        rootView.findViewById(R.id.post_image_container).setVisibility(View.GONE);
                        rootView.findViewById(R.id.send_comment_container).setVisibility(View.VISIBLE);
                        break;
                    case R.id.post_image_radio: // post image of the recipe
                        rootView.findViewById(R.id.post_image_container).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.send_comment_container).setVisibility(View.GONE);
                        break;
                }
            }
        });
        // The listener is set first so that, when this changes the selection, it shows the text
        // comment container and hides the image one.
        rg_commentType.check(R.id.send_comment_radio);
        // setup listeners
        rootView.findViewById(R.id.send_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do send comment method
                sendComment();
            }
        });

        rootView.findViewById(R.id.comments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RecipeComments finishes at once if it receives a recipe_id of 0.
                Intent intent = new Intent(getActivity(), RecipeComments.class);
                intent.putExtra("recipe_id", recipeInstance.recipe_id);
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // open login screen
                Intent intent = new Intent(getActivity(), Login.class);
                intent.putExtra("login", 2);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
            }
        });

        // this dialog help user choose image


        chooseImage = new Dialog(getActivity());
        // No title bar and a transparent window, so only the dialog_pick_image layout is seen.
        chooseImage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        chooseImage.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        chooseImage.setContentView(R.layout.dialog_pick_image);
        chooseImage.findViewById(R.id.pick_from_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // create a file to save the picture
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                        Locale.getDefault()).format(new Date());
                // Saves the current choice so onActivityResult can put it back if the camera is
                // cancelled.
                pickedUri = fileUri;
                // The timestamp name gives each shot a new file. The result is null when the
                // directory could not be created.
                fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE, timeStamp); // create a file to save the image


                // create intent to capture image
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // With EXTRA_OUTPUT the camera writes the photo to fileUri, so onActivityResult
                // needs no data from the result Intent and just previews fileUri.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set  image file name

                // start the image capture Intent
                startActivityForResult(intent, PICK_FROM_CAMERA);


                chooseImage.hide();
            }
        });
        chooseImage.findViewById(R.id.pick_from_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // create a file to save the picture
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                        Locale.getDefault()).format(new Date());
                pickedUri = fileUri;
                // For gallery picks this output file is replaced in onActivityResult by the picked
                // file's own path, or by pickedUri when the provider names none.
                fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE, timeStamp); // create a file to save the image

                // start intent to get picture
                Intent intent = new Intent();

                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // The chooser lets the user pick any app that handles ACTION_GET_CONTENT for
                // images, and the result comes back under PICK_FROM_FILE.
                startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_FILE);

                chooseImage.hide();
            }
        });
        rootView.findViewById(R.id.pick_post_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show chooseImage dialog image
                chooseImage.show();
            }
        });
        // send image button click
        rootView.findViewById(R.id.send_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendImage();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK puts back the image chosen before the dialog button was
        // pressed.
        if (resultCode == Activity.RESULT_OK)
            switch (requestCode) {
                // The camera has already written the photo to fileUri.
                case PICK_FROM_CAMERA:
                    updatePreview();
                    break;
                case PICK_FROM_FILE:
                    // The returned Uri names a content item. getPath turns it into a file path
                    // because sendImage builds a File from fileUri.getPath().
                    String path = getPath(data.getData());
                    if (path == null) {
                        // The provider names no file: the image chosen before stays.
                        fileUri = pickedUri;
                        break;
                    }
                    File file = new File(path);
                    // Wraps the path in a file Uri, so both sources leave fileUri in the same
                    // form.
                    fileUri = Uri.fromFile(file);
                    updatePreview();
                    break;
                // Any request code other than the two picker codes is only logged, and fileUri
                // keeps its current value.
                default:
                    Log.e(TAG, "----wrong activity result code");
                    break;
            }
        else
            fileUri = pickedUri;
    }

    /**
     * Looks up the file path of a picked image through the MediaStore DATA column. Returns null
     * when the query gives no cursor, no row or no DATA column.
     */
    public String getPath(Uri uri) {
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        // Only the DATA column is projected, through the host activity's content resolver.
        Cursor cursor = recipeInstance.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // The index is -1 when the provider has no DATA column, and moveToFirst is false when
            // the cursor has no rows; either way path stays null.
            if (column_index != -1 && cursor.moveToFirst())
                path = cursor.getString(column_index);
            cursor.close();
        }
        return path;
    }

    private void updatePreview() {
        // fileUri is null, for example, after a camera pick when the directory could not be made.
        // The preview then falls back to the stored profile_image, with food_image_default as
        // placeholder.
        if (fileUri != null)
            postImage.setImageURI(fileUri);
        else
            customImageLoader.DisplayImage(recipeInstance.sp.getFromPreferences("profile_image"), R.drawable.food_image_default, postImage);
    }

    /**
     * returns the uri of a new image file in the public pictures directory,
     * or null if the directory can't be created
     */
    private static Uri getOutputMediaFileUri(int type, String img_name) {
        Uri uri = null;
        // Resolves to the food_list folder inside the shared external Pictures directory.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);
        // create directory
        if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
            // For example, img_name "A" gives food_list/IMG_A.png inside that directory.
            File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + img_name + ".png");
            uri = Uri.fromFile(mediaFile);
        } else {
            Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create " + IMAGE_DIRECTORY_NAME + " directory");
        }


        return uri;
    }

    @Override
    public void onResume() {
        super.onResume();
        MySharedPreferences sp = new MySharedPreferences(getActivity());
        // Checked again on every resume, so coming back from the Login screen shows the forms once
        // the stored type has become "user".
        if (sp.getFromPreferences("type").equals("user")) {
            rootView.findViewById(R.id.post_and_comment).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.login_to_account).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.post_and_comment).setVisibility(View.GONE);
            rootView.findViewById(R.id.login_to_account).setVisibility(View.VISIBLE);
        }
    }

    private void sendComment() {
        // Only an empty string is rejected; text made only of spaces still passes.
        if (commentBody.getText().toString().equals(""))
            Tools.makeToast(getActivity(), getActivity().getString(R.string.fill_comment_body), Toast.LENGTH_SHORT, 0);
        else if (!sending) {
            // activate loading dialog
            Tools.showLoadingDialog(getActivity());
            sending = true;
            // put tastes in json object
            JSONObject tastes = new JSONObject();
            try {
                // Each progress value goes in as a number under its key, and the whole object is
                // sent as one string in the "tastes" parameter.
                tastes.put("tond", spicy.getProgress());
                tastes.put("torsh", sour.getProgress());
                tastes.put("shoor", salty.getProgress());
                tastes.put("shirin", sweet.getProgress());
                tastes.put("talkh", bitter.getProgress());
                tastes.put("lazizi", delicious.getProgress());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // params list to send
            Map<String, String> params = new HashMap<String, String>();
            // Adding "" turns the int id into a string, because the params map holds only strings.
            params.put("recipes_id", recipeInstance.recipe_id + "");
            params.put("comment_body", commentBody.getText().toString());
            params.put("tastes", tastes.toString());
            // add request to queue
            CustomRequest request = new CustomRequest(getActivity(), "send_recipes_comment", params, new CustomRequest.ResponseAction() {
                @Override
                public void onResponseAction(JSONObject response) {
                    // Cleared first, so another comment can be sent even if reading the reply
                    // below throws.
                    sending = false;
                    try {
                        // check if comment sent successfully
                        if (response.getBoolean("status"))
                            Tools.makeToast(getActivity(), getString(R.string.your_comment_sent), Toast.LENGTH_LONG, 1);
                        else
                            Tools.makeToast(getActivity(), getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
                    } catch (JSONException e) {
                        Log.e("Response Error _ " + getActivity().getClass().getSimpleName(), "----" + e.getMessage());
                    }
                }

                @Override
                public void onErrorAction(VolleyError error) {
                    // Cleared before the default error handling of CustomRequest.ResponseAction
                    // runs.
                    sending = false;
                    super.onErrorAction(error);
                }
            });
            // Tagging with TAG ties the request to the cancel in onDestroy.
            AppController.getInstance().addToRequestQueue(request, TAG);
        }
    }

    /**
     * send image to server
     */
    private void sendImage() {

        // fileUri is null when no image was chosen, or when a cancelled pick put back an empty
        // choice.
        if (fileUri != null) {
            Tools.showLoadingDialog(getActivity());
            try {
                String postComment = ((TextView) rootView.findViewById(R.id.post_comment)).getText().toString();
                MultipartEntity entity = new MultipartEntity();

                // getPath of a file Uri gives its filesystem path; both pickers leave fileUri as a
                // file Uri.
                File file = new File(fileUri.getPath());
                entity.addPart("image", new FileBody(file));
                entity.addPart("tag", new StringBody("recipes_image"));
                // The user id is read as an int from the host's preferences, and 0 is used when it
                // is missing.
                entity.addPart("user_id", new StringBody("" + recipeInstance.sp.sharedPreferences.getInt("userid", 0)));
                entity.addPart("recipes_id", new StringBody("" + recipeInstance.recipe_id));
                try {
                    // Only the message gets an explicit UTF-8 charset, so text in any script keeps
                    // its characters.
                    entity.addPart("message", new StringBody(postComment, Charset.forName("UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                CustomRequest request = new CustomRequest(getActivity(), "upload", entity, new CustomRequest.ResponseAction() {
                    @Override
                    public void onResponseAction(JSONObject response) {
                        try {
                            if (response.getBoolean("status"))
                                Tools.makeToast(recipeInstance, recipeInstance.getString(R.string.posted_successfully), Toast.LENGTH_SHORT, 1);
                            else
                                Tools.makeToast(recipeInstance, recipeInstance.getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
                        } catch (JSONException e) {
                            Log.e("Response Error _ upload image", "----" + e.getMessage());
                        }
                    }
                });
                AppController.getInstance().addToRequestQueue(request, TAG);
            } catch (Exception e) {
                Log.e("Upload", "-----" + e.getMessage());
            }
        } else
            Tools.makeToast(recipeInstance, recipeInstance.getString(R.string.image_not_choosen), Toast.LENGTH_SHORT, -1);
    }

    @Override
    public void onDestroy() {
        // Cancels any comment or image request still queued under TAG, so no reply callback runs
        // for this fragment after it is destroyed.
        AppController.getInstance().cancelPendingRequests(TAG);
        super.onDestroy();
    }

    /**
     * listen to seekbar values and show value to textview
     */
    public class seekBarListener implements SeekBar.OnSeekBarChangeListener {
        TextView seekBarNum;

        public seekBarListener(TextView seekBarNum) {
            this.seekBarNum = seekBarNum;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // Runs for user drags and for progress set in code alike, since the fromUser flag b is
            // not checked.
            seekBarNum.setText("" + i);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
