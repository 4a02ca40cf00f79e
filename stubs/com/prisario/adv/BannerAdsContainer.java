// Stands in for the maker's separate advertising library (its banner container view). This build
// loads no ads, so the container stays empty and zero-sized; it still reports its size changes.
package com.prisario.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import listener.OnViewSizeChangeListener;

/**
 * The view a banner ad would be placed in. No ad is ever loaded into it, so it keeps no children;
 * the size listener is called whenever its laid-out size changes (and at once with the current
 * size when set after layout).
 */
public class BannerAdsContainer extends FrameLayout {

    private OnViewSizeChangeListener sizeChangeListener;

    public BannerAdsContainer(Context context) {
        super(context);
    }

    public BannerAdsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerAdsContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnViewSizeChangeListener(OnViewSizeChangeListener listener) {
        this.sizeChangeListener = listener;
        if (listener != null && isLaidOut()) {
            listener.onViewSizeChanged(getWidth(), getHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangeListener != null) {
            sizeChangeListener.onViewSizeChanged(w, h);
        }
    }
}
