package ir.jalvetia.util;

import android.content.Context;

/*
 * The recipe list's image loader: the same job as CustomImageLoader.
 */
public class CustomImageLoader2 extends CustomImageLoader {

    public CustomImageLoader2(Context context) {
        super(context);
    }
}
