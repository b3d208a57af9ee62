/*
 * Holds one user-posted recipe image parsed from a JSON object: the image, its owner's name and
 * avatar, the date and time, the like count, whether the current user liked it, and its comments.
 * The constructor reads each field by key and builds one nested Comment for each element of the
 * "comments" array. The getters and setters then read and overwrite those values without checks.
 * Parsing stops at the first missing or mistyped key, so the fields after that key keep their Java
 * defaults.
 */
package ir.jalvetia.recipe;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipeImagePostItem {

    private int postId;
    private int postOwnerId;
    private String postComment;
    private String postOwnerName;
    private String postOwnerAvatar;
    private String postDate;
    private String postTime;
    private String postImage;
    private int postRecipeId;
    private int postStatus;
    /**
     * Like count, read from the "likes" key.
     */
    private int like;
    private String postOwnerFamily;
    /**
     * Read from "user_liked"; it stays false if parsing failed before that key.
     */
    private boolean liked;
    /**
     * Stays null if parsing fails before the "comments" array is fetched.
     */
    private ArrayList<Comment> comments;

    /**
     * Keys are read in the order written. A JSONException from any getter is caught and printed,
     * so the object is still built: fields read before the failing key hold their values, and the
     * rest are left at 0, null or false.
     */
    public RecipeImagePostItem(JSONObject postJsonObject) {
        try {
            this.postId = postJsonObject.getInt("id");
            this.postImage = postJsonObject.getString("image");
            this.postOwnerId = postJsonObject.getInt("user_id");
            this.postOwnerAvatar = postJsonObject.getString("avatar");
            this.postComment = postJsonObject.getString("message");
            this.postOwnerName = postJsonObject.getString("f_name");
            this.postOwnerFamily = postJsonObject.getString("l_name");
            this.postDate = postJsonObject.getString("date");
            this.postTime = postJsonObject.getString("time");
            this.postRecipeId = postJsonObject.getInt("recipes_id");
            this.postStatus = postJsonObject.getInt("status");
            this.like = postJsonObject.getInt("likes");
            this.liked = postJsonObject.getBoolean("user_liked");
            JSONArray commentJsonArray = postJsonObject.getJSONArray("comments");
            // The list is created only after the array has been fetched. Each Comment catches its
            // own parse errors, so only getJSONObject(i) can end this loop early, and the comments
            // already added stay in the list.
            this.comments = new ArrayList<>();
            for (int i = 0; i < commentJsonArray.length(); i++) {
                JSONObject commentJsonObject = commentJsonArray.getJSONObject(i);
                comments.add(new Comment(commentJsonObject));

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public int getPostOwnerId() {
        return postOwnerId;
    }

    public void setPostOwnerId(int postOwnerId) {
        this.postOwnerId = postOwnerId;
    }

    public String getPostComment() {
        return postComment;
    }

    public void setPostComment(String postComment) {
        this.postComment = postComment;
    }

    public String getPostOwnerName() {
        return postOwnerName;
    }

    public void setPostOwnerName(String postOwnerName) {
        this.postOwnerName = postOwnerName;
    }

    public String getPostOwnerAvatar() {
        return postOwnerAvatar;
    }

    public void setPostOwnerAvatar(String postOwnerAvatar) {
        this.postOwnerAvatar = postOwnerAvatar;
    }

    public String getPostDate() {
        return postDate;
    }

    public void setPostDate(String postDate) {
        this.postDate = postDate;
    }

    public String getPostImage() {
        return postImage;
    }

    public void setPostImage(String postImage) {
        this.postImage = postImage;
    }

    public int getPostRecipeId() {
        return postRecipeId;
    }

    public void setPostRecipeId(int postRecipeId) {
        this.postRecipeId = postRecipeId;
    }

    public int getPostStatus() {
        return postStatus;
    }

    public void setPostStatus(int postStatus) {
        this.postStatus = postStatus;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public String getPostOwnerFamily() {
        return postOwnerFamily;
    }

    public void setPostOwnerFamily(String postOwnerFamily) {
        this.postOwnerFamily = postOwnerFamily;
    }

    public String getPostTime() {
        return postTime;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    /**
     * Returns the field itself, so a caller that changes the list also changes this item's
     * comments.
     */
    public ArrayList<Comment> getComments() {
        return comments;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }
    /**
     * A non-static inner class, so each Comment keeps a reference to the RecipeImagePostItem that
     * built it.
     */
    private class Comment{

        public int commentId;
        public int commentUserId;
        public int imageId;
        public String content;
        public String commentDate;
        public String ownerName;
        public String ownerFamily;
        public String ownerAvatar;


        /**
         * Follows the same partial-fill rule as the outer constructor: the first bad key logs its
         * message and leaves the remaining fields at their defaults. "users_recipes_image_id" ties
         * the comment to the image post.
         */
        public Comment(JSONObject commentJsonObject){
            try {
                this.commentId = commentJsonObject.getInt("id");
                this.commentUserId = commentJsonObject.getInt("user_id");
                this.imageId = commentJsonObject.getInt("users_recipes_image_id");
                this.content = commentJsonObject.getString("comment");
                this.commentDate = commentJsonObject.getString("date");
                this.ownerName = commentJsonObject.getString("f_name");
                this.ownerFamily = commentJsonObject.getString("l_name");
                this.ownerAvatar = commentJsonObject.getString("avatar");

            } catch (JSONException e) {
                Log.e("Error_PostImageComment" , "----"+ e.getMessage());
            }
        }

    }

}
