/*
 * Wraps the default shared preferences as a string store; the constructor opens one editor that
 * each save reuses and commits at once.
 */
package ir.jalvetia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MySharedPreferences {
    Context context;
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;

    public MySharedPreferences(Context context) {
        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context
                .getApplicationContext());
        editor = this.sharedPreferences.edit();
    }

    public void saveToPreferences(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public String getFromPreferences(String key) {
        // Absent keys return an empty string, indistinguishable from a stored empty value.
        return sharedPreferences.getString(key, "");

    }
}
