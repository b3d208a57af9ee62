package ir.jalvetia.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/*
 * The home screen's tips and ads flipper, inflated from XML.
 */
public class GabrielleViewFlipper extends ViewFlipper {

    public GabrielleViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
