/*
 * Puts one full-width Toolbar inside a FrameLayout. setup titles it, makes it the activity's
 * support action bar with an up arrow when it can, and otherwise gives it its own back drawable;
 * in both cases a navigation tap calls onBackPressed.
 */
package com.prisario.lock.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import locker.app.safe.applocker.R;

/**
 * The lock screens' title bar: a Toolbar with a back arrow and the screen's title. On an
 * AppCompatActivity it becomes the action bar, so the activity's options menu shows in it.
 */
public class ALCustomToolbarLayout extends FrameLayout {
    private final Toolbar toolbar;

    public ALCustomToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        toolbar = new Toolbar(context);
        addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows titleRes, with a back arrow that acts as the activity's back. */
    public void setup(Activity activity, int titleRes) {
        // Set before the toolbar becomes the action bar, which then keeps it over the activity's label.
        toolbar.setTitle(titleRes);
        // Only an AppCompatActivity that has no action bar yet takes this toolbar as its bar. A
        // second toolbar set up on the same activity, or any plain Activity, keeps a standalone
        // toolbar with the drawable as its arrow.
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() == null) {
            ((AppCompatActivity) activity).setSupportActionBar(toolbar);
            ((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            toolbar.setNavigationIcon(R.drawable.v4_ic_back);
        }
        // Set last, after any action-bar setup, so this listener is the one the toolbar keeps and
        // a tap always goes straight to onBackPressed.
        toolbar.setNavigationOnClickListener(v -> activity.onBackPressed());
    }
}
