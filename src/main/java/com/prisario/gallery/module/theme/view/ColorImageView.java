/*
 * Mirrors its selected state and visibility onto an optional tied view by overriding both setters.
 * It recomputes the icon tint on every selection change: a single theme colour while selected, and
 * no tint otherwise.
 */
package com.prisario.gallery.module.theme.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import locker.app.safe.applocker.R;

/**
 * A themed image view for check marks and select-all buttons: while selected its icon is tinted
 * with the theme colour, otherwise it shows the icon's own colours. A background view (for example
 * the filled circle behind a select-all icon) can be tied to it with setBackgroundView, and then
 * follows its selected state and its visibility.
 */
public class ColorImageView extends AppCompatImageView {

    private View backgroundView;
    private int selectedColor;

    public ColorImageView(Context context) {
        this(context, null);
    }

    public ColorImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The colour is read once here, and applyTint then runs. This covers any selection set
        // during super construction, when the colour was still 0 and applyTint returned early.
        selectedColor = ContextCompat.getColor(context, R.color.theme_color);
        applyTint();
    }

    /**
     * Ties the given view to this one: it takes this view's selected state and visibility now and
     * whenever they change. Null unties the previous view.
     */
    public void setBackgroundView(View view) {
        this.backgroundView = view;
        if (view != null) {
            // The tied view copies the current state at once, so a view tied after setSelected or
            // setVisibility still matches.
            view.setSelected(isSelected());
            view.setVisibility(getVisibility());
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // The tied view and the tint are updated on every call, even when the selected state does
        // not change.
        super.setSelected(selected);
        if (backgroundView != null) {
            backgroundView.setSelected(selected);
        }
        applyTint();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (backgroundView != null) {
            backgroundView.setVisibility(visibility);
        }
    }

    private void applyTint() {
        // Zero until this class's constructor has read the colour.
        if (selectedColor == 0) {
            return;
        }
        // A null tint list removes the tint, so the drawable draws in its own colours.
        ImageViewCompat.setImageTintList(this, isSelected() ? ColorStateList.valueOf(selectedColor) : null);
    }
}
