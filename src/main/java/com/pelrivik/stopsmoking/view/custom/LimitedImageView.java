/*
 * Measures an image view at a fixed height of 200dp, ignoring the incoming measure specs whenever
 * a drawable is set, and falls back to normal measuring otherwise.
 */
package com.pelrivik.stopsmoking.view.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

public class LimitedImageView extends AppCompatImageView {

    public LimitedImageView(Context context) {
        super(context);
    }

    public LimitedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if (d != null) {
            int originWidth = d.getIntrinsicWidth();
            int originHeight = (d.getIntrinsicHeight()) * 3 / 2;

            // Converts 200dp to pixels with the screen density; at density 2.0 this is 400px, so a
            // 100x200 drawable gets a width of ceil(400*100/200) = 200px.
            int targetHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200f, getResources().getDisplayMetrics());

            // 높이 200dp 고정, 너비는 이미지 비율에 맞춤
            int width = (int) Math.ceil((float) targetHeight * originWidth / d.getIntrinsicHeight());

            setMeasuredDimension(width, targetHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
