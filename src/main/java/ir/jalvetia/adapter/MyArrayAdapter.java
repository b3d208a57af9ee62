/*
 * ArrayAdapter that shows each item, cast to String, right-aligned in the app font loaded from
 * assets. The row layout's root must be a TextView, because the result of super.getView is cast to
 * one.
 */
package ir.jalvetia.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.jalvetia.Globals;

import java.util.List;

public class MyArrayAdapter extends ArrayAdapter {
    Context context;
    int layoutResourceId;
    List itemList;
    Typeface typeFace;

    public MyArrayAdapter(Context context, int layoutResourceId, List items) {
        super(context, layoutResourceId, items);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        itemList = items;
        // The typeface is loaded from assets once per adapter instead of once per row.
        typeFace = Typeface.createFromAsset(context.getAssets(), Globals.appFont);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView v = (TextView) super.getView(position, convertView, parent);
        // The text is set again from itemList, and each item must be a String or this cast throws.
        v.setText((String) itemList.get(position));
        v.setTypeface(typeFace);
        v.setGravity(Gravity.RIGHT);

        return v;
    }
}
