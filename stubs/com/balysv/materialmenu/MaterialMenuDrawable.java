// Stands in for material-menu's com.balysv.materialmenu.MaterialMenuDrawable: a toolbar icon drawn
// as three strokes that form a burger, an arrow, an X or a check, and move from one to another.
package com.balysv.materialmenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    public enum IconState {
        // three strokes (x1, y1, x2, y2) in a 24 x 24 box
        BURGER(3, 6, 21, 6, 3, 12, 21, 12, 3, 18, 21, 18),
        ARROW(4, 12, 11, 5, 4, 12, 20, 12, 4, 12, 11, 19),
        X(5, 5, 19, 19, 12, 12, 12, 12, 5, 19, 19, 5),
        CHECK(4, 13, 9, 18, 9, 18, 9, 18, 9, 18, 20, 6);

        final float[] lines;

        IconState(float... lines) {
            this.lines = lines;
        }
    }

    public enum Stroke {
        REGULAR(3), THIN(2), EXTRA_THIN(1);

        final int dp;

        Stroke(int dp) {
            this.dp = dp;
        }
    }

    private static final int SIZE_DP = 24;
    private static final long DURATION_MS = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private final float[] from = new float[12];
    private final float[] shown = new float[12];
    private IconState state = IconState.BURGER;
    private ValueAnimator animator;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        float density = context.getResources().getDisplayMetrics().density;
        size = Math.round(SIZE_DP * density);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStrokeWidth(stroke.dp * density);
        System.arraycopy(state.lines, 0, shown, 0, 12);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public IconState getIconState() {
        return state;
    }

    public void setIconState(IconState iconState) {
        if (animator != null) {
            animator.cancel();
        }
        state = iconState;
        System.arraycopy(iconState.lines, 0, shown, 0, 12);
        invalidateSelf();
    }

    /**
     * Each stroke's ends move in a straight line from where they are drawn now to the target
     * shape, so a change that interrupts another starts mid-way. The library's drawable instead
     * rotates and shifts its strokes between shapes.
     */
    public void animateIconState(final IconState iconState) {
        if (animator != null) {
            animator.cancel();
        }
        state = iconState;
        System.arraycopy(shown, 0, from, 0, 12);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                for (int i = 0; i < 12; i++) {
                    shown[i] = from[i] + (iconState.lines[i] - from[i]) * f;
                }
                invalidateSelf();
            }
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float scale = Math.min(b.width(), b.height()) / (float) SIZE_DP;
        float left = b.exactCenterX() - SIZE_DP * scale / 2;
        float top = b.exactCenterY() - SIZE_DP * scale / 2;
        for (int i = 0; i < 12; i += 4) {
            canvas.drawLine(left + shown[i] * scale, top + shown[i + 1] * scale,
                    left + shown[i + 2] * scale, top + shown[i + 3] * scale, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
