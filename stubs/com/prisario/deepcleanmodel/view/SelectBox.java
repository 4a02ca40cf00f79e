/*
 * Stand-in for the maker's separate deep-clean library (com.prisario.deepcleanmodel), which no
 * registry serves: a check box drawn by an image whose selected state flips on every click.
 */
package com.prisario.deepcleanmodel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class SelectBox extends AppCompatImageView {

    /**
     * Told of every change of the selected state.
     */
    public interface OnSelectChangedListener {
        /**
         * @param view     the box, or null when the change comes from elsewhere (e.g. a dialog)
         * @param selected the new state
         * @param fromUser true for a click, false for setSelected from code
         */
        void onSelectChanged(View view, boolean selected, boolean fromUser);
    }

    private OnSelectChangedListener listener;

    public SelectBox(Context context) {
        this(context, null);
    }

    public SelectBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSelected(!isSelected(), true);
            }
        });
    }

    public void setOnSelectChangedListener(OnSelectChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSelected(boolean selected) {
        changeSelected(selected, false);
    }

    private void changeSelected(boolean selected, boolean fromUser) {
        if (selected == isSelected()) {
            return;
        }
        super.setSelected(selected);
        if (listener != null) {
            listener.onSelectChanged(this, selected, fromUser);
        }
    }
}
