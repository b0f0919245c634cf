/*
 * Stand-in for com.wang.avi's AVLoadingIndicatorView, which no package registry here serves: a
 * plain view with only the members this app calls, show and hide, which make it visible or gone.
 */
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
