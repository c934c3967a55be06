/*
 * Callbacks that a comment detail row raises for its menu button, its reply text and its nickname,
 * each with the row's adapter position.
 */
package com.pelrivik.stopsmoking.container;

import android.view.View;

public interface CommentClickListener {
    void onItemMenu(int position, View v);
    void onItemType(int position, int commentType);
    void onItemProfile(int position, int profileType);
}
