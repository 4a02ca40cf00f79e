/*
 * Single callback, run when layout gives a view a new width or height.
 */
package listener;

/**
 * Told when a view's laid-out size changes, with the new width and height in pixels.
 */
public interface OnViewSizeChangeListener {

    void onViewSizeChanged(int width, int height);
}
