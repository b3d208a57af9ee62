package ir.jalvetia.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/*
 * The tab screens' ViewPager, inflated from XML.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
