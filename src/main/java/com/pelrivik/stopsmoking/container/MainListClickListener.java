/*
 * Single callback for a tapped list row, given the adapter position and the tapped view.
 */
package com.pelrivik.stopsmoking.container;

import android.view.View;

public interface MainListClickListener {
    void onItemClick(int position, View v);
}
