/*
 * Takes the height from the measure spec and scales the width to the drawable's aspect ratio,
 * rounding up; without a drawable the normal measuring applies. Example: a 100px height and a
 * 40x30 drawable give ceil(133.3), so the view measures 134x100.
 */
package com.pelrivik.stopsmoking.view.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class DynamicImageViewHeight extends AppCompatImageView {

    public DynamicImageViewHeight(Context context) {
        super(context);
    }

    public DynamicImageViewHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if (d != null) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int width = (int) Math.ceil((float) height * d.getIntrinsicWidth() / d.getIntrinsicHeight());
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
