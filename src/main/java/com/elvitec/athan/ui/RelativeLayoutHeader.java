package com.elvitec.athan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose height spec is derived from its width spec.
 */
public class RelativeLayoutHeader extends RelativeLayout {

    public RelativeLayoutHeader(Context context) {
        super(context);
    }

    public RelativeLayoutHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public RelativeLayoutHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The height spec is the width spec with its size halved. The parent's height spec is ignored.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) / 2, MeasureSpec.getMode(widthMeasureSpec)));
    }

}
