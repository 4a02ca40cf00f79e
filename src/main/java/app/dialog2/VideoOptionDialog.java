/*
 * Binds OptionDialog to the video view mode under the view-mode title. The first row, with the
 * grouped text, maps to true and the second, with the all-videos text, maps to false. The value
 * itself lives in the callback the caller passes in.
 */
package app.dialog2;

import com.prisario.gallery.base.BaseActivity;

import locker.app.safe.applocker.R;

/**
 * The video album's view mode: grouped by album (true) or all videos in one list (false).
 */
public class VideoOptionDialog extends OptionDialog {

    public VideoOptionDialog(BaseActivity activity, int style, Callback callback) {
        super(activity, style, callback);
    }

    @Override
    protected int getTitleId() {
        return R.string.view_mode;
    }

    @Override
    protected int getTrueTextId() {
        return R.string.gb_video_grouped;
    }

    @Override
    protected int getFalseTextId() {
        return R.string.gb_video_all;
    }
}
