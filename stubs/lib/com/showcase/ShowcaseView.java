// Stand-in for the ShowcaseView library (com.showcase), which no registry serves: a hint (title,
// text, button) laid over the activity with a ring of the given radius around the target view.
// A hint with a single-shot id is shown until it is hidden once (remembered in SharedPreferences).
package com.showcase;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.showcase.targets.ViewTarget;

public class ShowcaseView extends LinearLayout {
    private final Activity activity;
    private final float radius;
    private final TextView title, text;
    private final Button button;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewTarget target;
    private long shot = -1;

    /**
     * The style argument is not used in this stub, whereas the library takes the hint's colours
     * and text appearance from it.
     */
    public ShowcaseView(Activity activity, boolean overlay, float radius, int style) {
        super(activity);
        this.activity = activity;
        this.radius = radius;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xCC000000);
        setClickable(true);
        setWillNotDraw(false);
        // Title, text and button sit in one centred column here, while the library places the text
        // away from the showcased spot and the button at the bottom.
        title = addText(22);
        text = addText(16);
        button = new Button(activity);
        button.setOnClickListener(v -> hide());
        addView(button);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(4);
    }

    private TextView addText(int sp) {
        TextView view = new TextView(activity);
        view.setTextColor(Color.WHITE);
        view.setTextSize(sp);
        view.setGravity(Gravity.CENTER);
        addView(view);
        return view;
    }

    private static SharedPreferences prefs(Activity activity) {
        return activity.getSharedPreferences("showcase", Activity.MODE_PRIVATE);
    }

    public void setTarget(ViewTarget target) {
        this.target = target;
    }

    public void setContentTitle(String s) {
        title.setText(s);
    }

    public void setContentText(String s) {
        text.setText(s);
    }

    public void setButtonText(String s) {
        button.setText(s);
    }

    public void setSingleShot(long id) {
        shot = id;
    }

    public void overrideButtonClick(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    /**
     * Removes the hint at once, whereas the library fades it out.
     */
    public void hide() {
        if (shot >= 0)
            prefs(activity).edit().putBoolean("shot" + shot, true).commit();
        if (getParent() != null)
            ((ViewGroup) getParent()).removeView(this);
    }

    public static void insertShowcaseView(ShowcaseView view, Activity activity) {
        if (view.shot >= 0 && prefs(activity).getBoolean("shot" + view.shot, false))
            return;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Draws only a white ring over the dimmed screen, so the target stays shaded, unlike the
     * library, which cuts a clear hole around it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View view = target == null ? null : target.getView();
        if (view == null || radius <= 0)
            return;
        int[] at = new int[2], own = new int[2];
        view.getLocationInWindow(at);
        getLocationInWindow(own);
        canvas.drawCircle(at[0] - own[0] + view.getWidth() / 2f, at[1] - own[1] + view.getHeight() / 2f, radius, paint);
    }

    public static class Builder {
        private final ShowcaseView view;

        public Builder(Activity activity, boolean overlay, float radius, int style) {
            view = new ShowcaseView(activity, overlay, radius, style);
        }

        public Builder setTarget(ViewTarget target) {
            view.setTarget(target);
            return this;
        }

        public Builder setContentTitle(int resId) {
            view.setContentTitle(view.activity.getString(resId));
            return this;
        }

        public Builder setContentText(int resId) {
            view.setContentText(view.activity.getString(resId));
            return this;
        }

        public Builder setButtonText(int resId) {
            view.setButtonText(view.activity.getString(resId));
            return this;
        }

        public Builder singleShot(long id) {
            view.setSingleShot(id);
            return this;
        }

        public ShowcaseView build() {
            insertShowcaseView(view, view.activity);
            return view;
        }
    }
}
