/*
 * Helpers shared by gallery screens. isFastClick keeps its own last-tap state, separate from
 * LockUtils, so the two guards debounce independently. applyEmptyView finds the empty view's first
 * TextView and chooses a message from the group's id and bucket name. createProgressDrawable
 * builds a track plus a clipped bar that a horizontal ProgressBar drives through its level.
 */
package util;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.prisario.gallery.entity.GroupEntity;

import app.util.DensityUtil;
import locker.app.safe.applocker.R;

/**
 * Small UI helpers of the gallery screens: a click debounce, the empty-list view of a group and
 * the progress bar drawable.
 */
public class ThemeDrawables {

    /** Taps closer together than this count as one. */
    private static final long FAST_CLICK_MILLIS = 500;
    private static long lastClickTime;
    /**
     * False until the first accepted tap, so the very first tap is never counted as fast.
     */
    private static boolean clicked;

    /**
     * True when the previous accepted tap was less than 500 ms ago (the caller then ignores this
     * one); otherwise records this tap and returns false.
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // A negative gap (a mark ahead of the current clock) counts as not fast. Refused taps do
        // not move the mark, so a burst is measured from its first accepted tap.
        if (clicked && now - lastClickTime >= 0 && now - lastClickTime < FAST_CLICK_MILLIS) {
            return true;
        }
        clicked = true;
        lastClickTime = now;
        return false;
    }

    /**
     * Fills the empty view shown for group: its first text view gets the message of that kind of
     * group (trash, vault, or an album by name), its icon stays as the layout set it.
     */
    public static void applyEmptyView(View emptyView, GroupEntity group) {
        if (emptyView == null) {
            return;
        }
        TextView text = findFirst(emptyView, TextView.class);
        if (text == null) {
            return;
        }
        Context context = emptyView.getContext();
        // A null group maps to id 0. It then falls through to the generic media message, because
        // the bucket check also requires a group.
        int id = group == null ? 0 : group.getId();
        if (id == GroupEntity.TYPE_TRASH) {
            text.setText(R.string.gallery_data_empty_trash);
        } else if (id == GroupEntity.TYPE_PRIVACY || id == GroupEntity.ID_PRIVACY_ALBUM) {
            text.setText(R.string.gallery_data_empty_privacy);
        } else if (group != null && group.getBucketName() != null) {
            text.setText(context.getString(R.string.gallery_data_empty_album, group.getBucketName()));
        } else {
            text.setText(R.string.gallery_data_empty_media);
        }
    }

    /**
     * A horizontal progress drawable: a rounded track with a rounded bar in the theme colour
     * (layers android.R.id.background and android.R.id.progress).
     */
    public static Drawable createProgressDrawable(Context context) {
        float radius = DensityUtil.dp2px(context, 4);
        GradientDrawable track = new GradientDrawable();
        track.setCornerRadius(radius);
        track.setColor(0x33888888);
        GradientDrawable bar = new GradientDrawable();
        bar.setCornerRadius(radius);
        bar.setColor(ContextCompat.getColor(context, R.color.theme_color));
        // The clip grows horizontally from the start edge. At level 0 none of the bar shows, and
        // the progress bar raises the level as progress increases.
        ClipDrawable progress = new ClipDrawable(bar, Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{track, progress});
        // These ids are how ProgressBar finds the track and the progress layer it clips.
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        return layers;
    }

    /**
     * Depth-first in child order, with view itself checked first. Returns the first match, or null
     * when there is none.
     */
    private static <T extends View> T findFirst(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findFirst(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
