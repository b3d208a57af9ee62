// Stand-in for the HoloCircularProgressBar library, which no registry serves: a ring showing a
// 0-1 progress, with a marker at another 0-1 point. "progress" is animatable (setProgress/getProgress).
package com.example.HoloCircularProgressBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class HoloCircularProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progressColor = Color.GREEN, backgroundColor = Color.GRAY;
    private float progress, marker;

    /**
     * Only View reads the XML attributes here, so custom ones such as the colours, stroke width
     * and progress have no effect, unlike the library, which reads them.
     */
    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setProgressBackgroundColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setMarkerProgress(float marker) {
        this.marker = marker;
        invalidate();
    }

    /**
     * Draws the ring, arc and marker but no thumb at the arc's end, which the library shows by
     * default.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, stroke = Math.min(cx, cy) / 6, r = Math.min(cx, cy) - stroke;
        paint.setStrokeWidth(stroke);
        paint.setColor(backgroundColor);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(progressColor);
        oval.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(oval, -90, 360 * progress, false, paint);
        double angle = Math.toRadians(360 * marker - 90);
        float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
        paint.setStrokeWidth(stroke / 3);
        canvas.drawLine(cx + (r - stroke) * cos, cy + (r - stroke) * sin, cx + (r + stroke) * cos, cy + (r + stroke) * sin, paint);
    }
}
