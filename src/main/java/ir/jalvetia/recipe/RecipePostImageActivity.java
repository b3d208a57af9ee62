/*
 * Lets the user attach one picture and a comment to the recipe named by the recipe_id extra, and
 * uploads both as a multipart request. The pick dialog either hands the camera a new file under
 * the public Pictures folder or opens a content chooser. onActivityResult then settles fileUri,
 * with pickedUri holding the earlier choice for results that bring no file. fileUri is the shared
 * state: the preview, the saved instance state and sendImage all read it, and sendImage will not
 * upload while it is null.
 */
package ir.jalvetia.recipe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ir.jalvetia.R;
import ir.jalvetia.network.AppController;
import ir.jalvetia.network.CustomRequest;
import ir.jalvetia.util.MySharedPreferences;
import ir.jalvetia.util.Tools;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/*
    it's a simple activity which is responsible for uploading recipe image
 */

public class RecipePostImageActivity extends Activity {

    /**
     * Subfolder of the public Pictures directory where camera files go; it also serves as the log
     * tag when that folder cannot be made.
     */
    static final String IMAGE_DIRECTORY_NAME = "food_list";
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    static final int PICK_FROM_CAMERA = 0;
    static final int PICK_FROM_FILE = 2;
    /**
     * Passed as the type argument of getOutputMediaFileUri by both pick handlers.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;

    /**
     * File Uri of the image to upload, null until a pick; it is saved under "file_uri" when the
     * activity state is saved.
     */
    Uri fileUri ;
    // The image chosen before the open picker, put back when that pick brings no file.
    Uri pickedUri ;
    ImageView postImage;
    Dialog chooseImage;
    int recipeId ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upload_image);

        // Defaults to 0 when the starting intent has no recipe_id extra; this value is sent as
        // recipes_id.
        recipeId = getIntent().getIntExtra("recipe_id", 0);

        // picture as photo
        postImage = (ImageView) findViewById(R.id.recipe_image);

        // choose mode for photo
        chooseImage = new Dialog(this);
        // The title feature must be requested before the dialog's content view is set, hence this
        // order.
        chooseImage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        chooseImage.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        chooseImage.setContentView(R.layout.dialog_pick_image);

        // choose from camera
        chooseImage.findViewById(R.id.pick_from_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get image id
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                // The current choice is kept before fileUri is overwritten, so onActivityResult
                // can restore it if the capture fails.
                pickedUri = fileUri;
                // Null when the Pictures subfolder is missing and cannot be created.
                fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE, timeStamp);

                // intent instance for getting media
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT makes the camera write the full image to fileUri, so the result
                // handler needs no data from the returned intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT,fileUri);
                startActivityForResult(intent, PICK_FROM_CAMERA);

                // hide keeps the dialog object, so the pick button can show the same one again.
                chooseImage.hide();
            }
        });

        // choose from local files (gallery, photos, ...)
        chooseImage.findViewById(R.id.pick_from_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Storing the image
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                pickedUri = fileUri;
                // The gallery never writes to this file; onActivityResult replaces fileUri with
                // the chosen file or restores pickedUri.
                fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE, timeStamp);

                // intent instance for getting media
                Intent getFile = new Intent();
                getFile.setType("image/*");
                getFile.setAction(Intent.ACTION_GET_CONTENT);

                // Always show the chooser (if there are multiple options available)
                startActivityForResult(Intent.createChooser(getFile, "Complete action using"), PICK_FROM_FILE);
                chooseImage.hide();
            }
        });

        // show image choosing mode
        findViewById(R.id.pick_post_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseImage.show();
            }
        });

        // upload image
        findViewById(R.id.upload_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation and the upload itself both happen in sendImage.
                sendImage();
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RecipePostImageActivity.this.finish();
            }
        });

    }

    // method for sending image to server
    private void sendImage(){

        // if a image be chosen previous
        if(null != fileUri){
            try {
                // The comment is read at send time, and only the empty string is refused.
                String comment = ((TextView) findViewById(R.id.post_comment)).getText().toString();
                if(comment.equals("")){
                    Tools.makeToast(this, getString(R.string.fill_comment_body), Toast.LENGTH_SHORT, 0);
                }
                else{
                    // The loading dialog is shown before the request parts are built.
                    Tools.showLoadingDialog(RecipePostImageActivity.this) ;
                    MultipartEntity entity = new MultipartEntity();

                    // fileUri is always built with Uri.fromFile or restored from such a Uri, so
                    // getPath yields a filesystem path here.
                    File file = new File(fileUri.getPath());
                    entity.addPart("image", new FileBody(file));

                    // Fixed text that names the kind of upload in the multipart body.
                    entity.addPart("tag", new StringBody("recipes_image"));

                    // get user id from shared preferences
                    entity.addPart("user_id", new StringBody(
                            "" + new MySharedPreferences(RecipePostImageActivity.this).sharedPreferences.getInt( "userid" , 0) ));

                    // recipe id
                    entity.addPart("recipes_id", new StringBody(""+recipeId));

                    // comment text
                    try {
                        // An explicit UTF-8 charset keeps non-ASCII comment text intact in the
                        // message part.
                        Charset chars = Charset.forName("UTF-8");
                        StringBody text = new StringBody(comment, chars);
                        entity.addPart("message", text);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    CustomRequest uploadImage = new CustomRequest(this, "upload", entity,
                            new CustomRequest.ResponseAction() {
                                @Override
                                public void onResponseAction(JSONObject response) {
                                    try {
                                        // A true status shows the success toast with 1 as the last
                                        // argument, and false shows the error toast with -1. A
                                        // missing status throws, is logged, and no toast appears.
                                        if(response.getBoolean("status"))
                                            Tools.makeToast(RecipePostImageActivity.this, getString(R.string.posted_successfully),
                                                    Toast.LENGTH_SHORT, 1);
                                        else
                                            Tools.makeToast(RecipePostImageActivity.this, getString(R.string.error_occured),
                                                    Toast.LENGTH_SHORT, -1);
                                    } catch (JSONException e) {
                                        Log.e("Response Error _ upload image","----"+e.getMessage());
                                    }
                                }
                            });
                    // The request is queued on the app-wide queue under the tag "Recipe".
                    AppController.getInstance().addToRequestQueue(uploadImage, "Recipe");
                }
            } catch (Exception e) {
                // Any failure while building the parts, such as a checked exception from
                // StringBody, is only logged here.
                Log.e("Upload", "-----" + e.getMessage());
            }
        }
        else
            Tools.makeToast(this, getString(R.string.image_not_choosen), Toast.LENGTH_SHORT, -1);
    }

    // result of intents
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks put back the image chosen before them.
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode){
                case PICK_FROM_CAMERA:
                    // The camera wrote to the fileUri set before it was launched, so that file is
                    // previewed.
                    updatePreview();
                    break;
                case PICK_FROM_FILE:
                    // Get the Uri of the selected file
                    String picturePath = getPath(data.getData());
                    if (picturePath == null) {
                        // The provider names no file: the image chosen before stays.
                        fileUri = pickedUri;
                        break;
                    }
                    File finalFile = new File(picturePath);
                    // It is stored as a file Uri, so getPath in sendImage gives the path back.
                    fileUri = Uri.fromFile(finalFile);
                    updatePreview();
                    break;
                default:
                    // An unknown request code is only logged, and fileUri keeps the value set when
                    // the pick began.
                    Log.e("Activity Result","----wrong activity result code");
                    break;
            }
        }
        else
            fileUri = pickedUri;
    }

    // saving file uri for later usages
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // If the activity is recreated while the camera or chooser is in front, this lets the
        // result still find the target file.
        outState.putParcelable("file_uri", fileUri);
    }

    // restore file uri from previous saved instance
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The restored Uri is previewed right away; a null restore leaves the view as it is.
        fileUri = savedInstanceState.getParcelable("file_uri");
        updatePreview();
    }

    // selected file path
    public String getPath(Uri uri) {
        // Reads the DATA column of the first row. Returns null when the query yields no cursor, no
        // row or no DATA column. The cursor is not a managed one, since it is closed here.
        String[] projection = { MediaStore.Images.Media.DATA };
        // Only the DATA column is requested, since that holds the file path.
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        String picturePath = null;
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index != -1 && cursor.moveToFirst())
                picturePath = cursor.getString(column_index);
            cursor.close();
        }
        return picturePath;
    }

    // update image view with a newly picture
    private void updatePreview() {
        // The guard covers a restore or a result that leaves fileUri null.
        if(fileUri != null)
            postImage.setImageURI(fileUri);
    }

    // returns a uri for image creation
    private static Uri getOutputMediaFileUri(int type, String img_name){
        // Stays null unless the folder exists or is created below.
        Uri fileUri  = null ;
        // The folder is created under the public Pictures directory, not in app-private storage.
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                , IMAGE_DIRECTORY_NAME);
        if ( !mediaStorageDir.exists()){
            // mkdirs also creates any missing parent folders; if it fails, the method returns
            // null.
            if ( !mediaStorageDir.mkdirs()){
                Log.d(IMAGE_DIRECTORY_NAME , "Oops! Failed create "
                        + IMAGE_DIRECTORY_NAME + " directory");
            }
            else
                fileUri = Uri.fromFile(new File(mediaStorageDir.getPath() + File.separator
                        + "IMG_"+ img_name + ".png"));
        }
        else
            fileUri = Uri.fromFile(new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_"+ img_name + ".png"));
        // Callers store this directly in fileUri, so a null here makes sendImage report that no
        // image was chosen.
        return fileUri ;
    }

}
