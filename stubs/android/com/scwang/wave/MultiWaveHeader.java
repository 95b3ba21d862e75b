/*
 * Stand-in for the MultiWaveHeader library (com.scwang.wave.MultiWaveHeader).
 * No waves: keeps its progress (0..1), gradient angle and colours, and fills the bottom
 * progress x height with a linear gradient from the start colour to the close colour.
 * Angles are in degrees: 0 runs left to right, 90 bottom to top, 270 top to bottom.
 */
package com.scwang.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

public class MultiWaveHeader extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress = 1f;
    private int gradientAngle;
    private int startColorId;
    private int closeColorId;

    public MultiWaveHeader(Context context) {
        super(context);
    }

    public MultiWaveHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiWaveHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setGradientAngle(int gradientAngle) {
        this.gradientAngle = gradientAngle;
        invalidate();
    }

    public int getGradientAngle() {
        return gradientAngle;
    }

    public void setStartColorId(@ColorRes int startColorId) {
        this.startColorId = startColorId;
        invalidate();
    }

    public int getStartColorId() {
        return startColorId;
    }

    public void setCloseColorId(@ColorRes int closeColorId) {
        this.closeColorId = closeColorId;
        invalidate();
    }

    public int getCloseColorId() {
        return closeColorId;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        float fill = progress * height;
        // At progress 0 nothing is drawn.
        if (width <= 0 || fill <= 0) {
            return;
        }
        float top = height - fill;
        double radians = Math.toRadians(gradientAngle);
        float dx = (float) Math.cos(radians) * width / 2f;
        float dy = (float) -Math.sin(radians) * fill / 2f;
        float cx = width / 2f;
        float cy = top + fill / 2f;
        paint.setShader(new LinearGradient(cx - dx, cy - dy, cx + dx, cy + dy,
                color(startColorId), color(closeColorId), Shader.TileMode.CLAMP));
        canvas.drawRect(0, top, width, height, paint);
    }

    private int color(int colorId) {
        // A colour id of 0 is drawn transparent instead of being looked up as a resource.
        return colorId == 0 ? Color.TRANSPARENT : ContextCompat.getColor(getContext(), colorId);
    }
}
