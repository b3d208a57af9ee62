package ir.jalvetia.util;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/*
 * Slides the panel by the translate arguments as soon as it is built, then leaves it there: once
 * the slide ends its left margin is toX times the width.
 */
public class ExpandAnimation extends TranslateAnimation implements Animation.AnimationListener {
    private final LinearLayout panel;
    private final int margin;

    public ExpandAnimation(LinearLayout panel, int width, int fromXType, float fromX, int toXType, float toX,
                           int fromYType, float fromY, int toYType, float toY) {
        super(fromXType, fromX, toXType, toX, fromYType, fromY, toYType, toY);
        this.panel = panel;
        margin = (int) (toX * width);
        setDuration(400);
        setAnimationListener(this);
        setMargin(0);
        panel.startAnimation(this);
    }

    private void setMargin(int left) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) panel.getLayoutParams();
        params.leftMargin = left;
        params.rightMargin = -left;
        panel.setLayoutParams(params);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        panel.clearAnimation();
        setMargin(margin);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
