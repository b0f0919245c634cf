package com.us.idc.messenger.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A bar chart of shares: one part per positive value, as wide as its share of the total, each in
 * its own colour.
 */
public class DinamicLayout extends LinearLayout {
    public DinamicLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the parts. An empty or all-zero array leaves no part.
     */
    public void setParts(long[] parts) {
        removeAllViews();
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] <= 0) {
                continue;
            }
            View part = new View(getContext());
            part.setBackgroundColor(Color.HSVToColor(new float[]{360f * i / parts.length, 0.7f, 0.9f}));
            addView(part, new LayoutParams(0, LayoutParams.MATCH_PARENT, parts[i]));
        }
    }
}
