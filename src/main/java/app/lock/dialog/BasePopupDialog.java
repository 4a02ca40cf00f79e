package app.lock.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup window whose content and spacing a subclass sets in setupParams(): it shows at the
 * anchor's bottom-right corner (or the screen's, without an anchor), kept marginRight/marginBottom
 * away from it, and closes on an outside tap.
 */
public abstract class BasePopupDialog implements View.OnClickListener {

    /** The popup's content and spacing, in px. */
    public static class Params {
        public int marginLeft;
        public int marginTop;
        public int marginRight;
        public int marginBottom;
        public int paddingLeft;
        public int paddingTop;
        public int paddingBottom;
        public View contentView;
    }

    protected final Activity activity;
    protected final View anchor;
    protected final Params params = new Params();
    private PopupWindow popup;

    public BasePopupDialog(Activity activity, View anchor) {
        this.activity = activity;
        this.anchor = anchor;
    }

    public abstract void setupParams();

    /** Builds the window from setupParams(); call it once from the subclass constructor. */
    protected void initDialog() {
        setupParams();
        params.contentView.setPadding(params.paddingLeft, params.paddingTop, 0, params.paddingBottom);
        popup = new PopupWindow(params.contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
    }

    public void show() {
        View parent = anchor != null ? anchor : activity.getWindow().getDecorView();
        popup.showAtLocation(parent, Gravity.BOTTOM | Gravity.END, params.marginRight, params.marginBottom);
    }

    public void dismiss() {
        popup.dismiss();
    }
}
