/*
 * A ScrollView that never scrolls on its own to bring a focused or requested child rectangle into
 * view.
 */
package com.prisario.lock.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that keeps its position when a child takes focus, so a restored scroll position
 * (e.g. of the settings list) does not jump to the focused row.
 */
public class KevinScrollView extends ScrollView {

    public KevinScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // Zero tells ScrollView that no scroll is needed for any child rect, so focus changes
        // leave the position as it is.
        return 0;
    }
}
