/*
 * Image view that is drawn turned about its centre. setAngle stores the angle and asks for a
 * redraw, and onDraw rotates the canvas before the normal image drawing.
 */
package com.elvitec.athan.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * ImageView whose drawing is turned about its centre by the angle last given, in degrees
 * clockwise.
 */
public class CompassImage extends AppCompatImageView {

    private float angle;

    public CompassImage(Context context) {
        super(context);
    }

    public CompassImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompassImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAngle(float angle) {
        this.angle = angle;
        // Without this the new angle would not show until something else redraws the view.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The pivot is the view's centre, e.g. (50, 30) for a 100 by 60 view.
        canvas.rotate(angle, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        // Undoes the rotation so it does not carry over into later drawing on the same canvas.
        canvas.restore();
    }
}
