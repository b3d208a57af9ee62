package ir.jalvetia.util;

import android.widget.LinearLayout;

/*
 * Slides Login's panel back: ExpandAnimation with the X arguments reversed.
 */
public class CollapseAnimation extends ExpandAnimation {

    public CollapseAnimation(LinearLayout panel, int width, int fromXType, float fromX, int toXType, float toX,
                             int fromYType, float fromY, int toYType, float toY) {
        super(panel, width, fromXType, fromX, toXType, toX, fromYType, fromY, toYType, toY);
    }
}
