package com.pelrivik.stopsmoking.manager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Unbinds a destroyed screen's view tree: drawables lose their callback, images and backgrounds
 * are cleared and listeners dropped, so the old activity can be collected.
 */
public class RecycleUtils {

    private RecycleUtils() {
    }

    public static void recursiveRecycle(View root) {
        if (root == null)
            return;

        if (root.getBackground() != null)
            root.getBackground().setCallback(null);
        // The drawable's callback points back at the view; it is cleared before the background
        // goes so a shared drawable no longer holds the view.
        root.setBackground(null);

        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            // Children are visited before the group is emptied; removing them first would leave
            // getChildCount() at 0 and skip them.
            for (int i = 0; i < group.getChildCount(); i++)
                recursiveRecycle(group.getChildAt(i));

            // AdapterView throws on removeAllViews, so its children stay attached.
            if (!(root instanceof AdapterView))
                group.removeAllViews();
        }

        if (root instanceof ImageView) {
            ImageView image = (ImageView) root;
            if (image.getDrawable() != null)
                image.getDrawable().setCallback(null);
            image.setImageDrawable(null);
        }

        root.setOnClickListener(null);
    }
}
