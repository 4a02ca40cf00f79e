/*
 * Shows the activity's menu entries in a bottom dialog. show creates a fresh SheetDialog, whose
 * createContentView calls back into the sheet to inflate the layout and add the three groups of
 * rows. onShown registers the sheet in BaseActionMenu's open list, and the dismiss listener
 * removes it. Each group adds a one-pixel divider only when rows already come before it, so no
 * line appears above the first non-empty group.
 */
package menu;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.prisario.gallery.base.BaseActivity;

import java.util.List;

import config.DialogConstants;
import theme.ThemeManager;
import theme.ThemeSettings;
import ui.BaseAlertDialog;

import locker.app.safe.applocker.R;

/**
 * A sheet at the bottom of the screen listing the activity's entries: its top items, its sheet
 * items and its bottom items, each group separated by a line (an empty or missing group is left
 * out). The chosen entry goes to the listener.
 */
public class ActionSheet extends BaseActionMenu {

    private final ActionListener listener;
    /**
     * Replaced on each show; dismiss acts only on the latest dialog.
     */
    private SheetDialog dialog;

    public ActionSheet(BaseActivity activity, ActionListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    public void show(View anchor) {
        // A dialog cannot be shown over a finishing or destroyed activity; in that case the menu
        // is not registered as open either.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        dialog = new SheetDialog(activity);
        // Any dismissal, including one from dismissAll, ends here and removes the sheet from the
        // open menus.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                onClosed();
            }
        });
        dialog.show();
        // Registered after showing so that dismissAll can close it.
        onShown();
    }

    @Override
    public void dismiss() {
        // Repeated calls, or calls made before show, do nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onItemChosen(ActionItem item, View row) {
        if (listener != null) {
            listener.onActionItemClick(item, row);
        }
    }

    private View createContentView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.gb_action_sheet, null);
        ViewGroup container = view.findViewById(R.id.gb_action_items);
        addGroup(container, activity.getTopItems());
        addGroup(container, activity.getSheetItems());
        addGroup(container, activity.getBottomItems());
        // The theme is applied after all rows are added, so it reaches them too.
        ThemeSettings.getInstance().applyTheme(view);
        return view;
    }

    private void addGroup(ViewGroup container, List<ActionItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        if (container.getChildCount() > 0) {
            Context context = container.getContext();
            View divider = new View(context);
            divider.setBackgroundColor(ContextCompat.getColor(context, R.color.gallery_divider));
            // The divider spans the full width and is exactly one pixel high, not one dp.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            container.addView(divider, params);
        }
        addRows(container, items);
    }

    /** The sheet's window: at the bottom, sliding in and out, tracked by the activity. */
    private class SheetDialog extends BaseAlertDialog {

        SheetDialog(Context context) {
            super(context);
        }

        @Override
        protected View createContentView() {
            View view = ActionSheet.this.createContentView(context);
            view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
            return view;
        }

        @Override
        protected boolean isGravityBottom() {
            return true;
        }

        @Override
        protected boolean isFullScreen() {
            // Full width.
            return true;
        }

        @Override
        protected int getMaxHeight() {
            // Caps the sheet at two thirds of screen height; for example, a 2400px-tall screen
            // allows 1600px.
            return context.getResources().getDisplayMetrics().heightPixels * 2 / 3;
        }

        @Override
        protected Drawable getBackgroundDrawable() {
            // The theme's panel colour, rounded at the top only.
            float r = DialogConstants.cornerRadius * context.getResources().getDisplayMetrics().density;
            GradientDrawable drawable = new GradientDrawable();
            // Radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so only
            // the top corners are rounded.
            drawable.setCornerRadii(new float[]{r, r, r, r, 0f, 0f, 0f, 0f});
            // The panel colour follows the current theme's dark mode at the moment the sheet
            // opens.
            drawable.setColor(ThemeManager.getInstance().getTheme().isDarkMode()
                    ? DialogConstants.darkBackground : DialogConstants.lightBackground);
            return drawable;
        }

        @Override
        protected int getWindowAnimations() {
            return R.style.WindowBottomAnimation;
        }
    }
}
