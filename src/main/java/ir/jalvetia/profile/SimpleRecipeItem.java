package ir.jalvetia.profile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the "my_recipes" array of a profile reply, with the recipe keys the other replies
 * use: id, name, pic, like_count and date.
 */
public class SimpleRecipeItem {

    private int id;
    private String name;
    private String image;
    private int like;
    private String date;

    public SimpleRecipeItem(JSONObject jsonObject) throws JSONException {
        id = jsonObject.getInt("id");
        name = jsonObject.getString("name");
        image = jsonObject.getString("pic");
        like = jsonObject.getInt("like_count");
        date = jsonObject.getString("date");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public int getLike() {
        return like;
    }

    public String getDate() {
        return date;
    }
}
