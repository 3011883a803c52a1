package com.elvitec.athan.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Facebook {@link SimpleDraweeView} with Aspect ratio 4:3 height
 */
public class DraweeViewHadith extends SimpleDraweeView {

    public DraweeViewHadith(Context context) {
        super(context);
    }

    public DraweeViewHadith(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DraweeViewHadith(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The parent's height spec is ignored. The height is exactly the width's size scaled by 0.75.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) * 0.75), MeasureSpec.EXACTLY));
    }

}
