/*
 * Shows a subclass's ActionItem list in a PopupWindow under an anchor view. show builds the card
 * from the gb_menu_popup layout, fills its item container through addRows, then calls onShown.
 * However the window closes, onClosed runs from the dismiss listener. popupWindow holds only the
 * latest window, and dismiss and isShowing read it.
 */
package menu;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.prisario.gallery.base.BaseActivity;

import java.util.List;

import config.DialogConstants;
import theme.ThemeManager;

import locker.app.safe.applocker.R;

/**
 * A drop-down menu: a card of entries that opens under the view it was opened from, aligned to
 * its end edge, and closes on an outside tap, on back, or through {@link #onDismiss()}.
 * Subclasses give the entries and what a choice does.
 */
public abstract class MenuPopup extends BaseActionMenu {

    /** Hears which entry was chosen, with the row view that was tapped. */
    public interface OnMenuItemClickListener {

        void onMenuItemClick(ActionItem item, View anchor);
    }

    private PopupWindow popupWindow;

    protected MenuPopup(BaseActivity activity) {
        super(activity);
    }

    /** The entries to show; nothing opens when there are none. */
    protected abstract List<ActionItem> getItems();

    @Override
    public void show(View anchor) {
        // An anchor with no window token is not attached to a window, and a popup shown on it
        // would fail. A finishing activity is skipped for the same reason.
        if (anchor == null || anchor.getWindowToken() == null || activity.isFinishing()) {
            return;
        }
        View content = LayoutInflater.from(activity).inflate(R.layout.gb_menu_popup, null);
        ViewGroup container = content.findViewById(R.id.gb_menu_items);
        // A result of 0 means no rows were added, so no empty card is shown.
        if (addRows(container, getItems()) == 0) {
            return;
        }
        if (ThemeManager.getInstance().getTheme().isDarkMode()) {
            GradientDrawable card = new GradientDrawable();
            // The corner radius and elevation are given in dp and scaled by density: at density 3
            // the radius is 36 px and the elevation 24 px.
            card.setCornerRadius(12 * activity.getResources().getDisplayMetrics().density);
            card.setColor(DialogConstants.darkBackground);
            content.setBackground(card);
        }
        // The last argument makes the window focusable, so the back key reaches it and closes it.
        popupWindow = new PopupWindow(content,
                activity.getResources().getDimensionPixelSize(R.dimen.gb_menu_width),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable lets outside taps dismiss the window; transparent keeps the card's
        // own background visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setElevation(8 * activity.getResources().getDisplayMetrics().density);
        popupWindow.setAnimationStyle(R.style.WindowFadeAnimation);
        // Runs for every way the window closes, so onClosed follows each showing.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onClosed();
            }
        });
        // Gravity.END lines up the popup's end edge with the anchor's end edge.
        popupWindow.showAsDropDown(anchor, 0, 0, Gravity.END);
        onShown();
    }

    /** Closes the menu if it shows. */
    public void onDismiss() {
        // Does the same as dismiss(), under this name.
        dismiss();
    }

    @Override
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }
}
