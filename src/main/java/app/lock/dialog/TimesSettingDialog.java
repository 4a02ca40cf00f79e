/*
 * Full-screen fragment offering six choices, where each option view's selected state holds the
 * pending pick. onCreateContentView labels each option by formatting anonymous_times with its
 * number, then selects the option matching the stored count. Tapping an option only moves the
 * selection; OK saves the number of the selected option, while Cancel or a touch outside closes
 * without saving. getSelectedTimes and saveTimes are protected, so a subclass can override them to
 * point the same screen at a different stored value.
 */
package app.lock.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import fragment.BaseDialogFragment;
import app.lock.LockScreenController;

import com.prisario.lock.activity.base.BaseLockActivity;

import locker.app.safe.applocker.R;

/**
 * Lets the user pick a count from 1 to 6. The pick is read and written through
 * LockScreenController's capture error count.
 */
public class TimesSettingDialog extends BaseDialogFragment<BaseLockActivity> implements View.OnClickListener {
    /**
     * The six views' selected flags are the only record of the pending choice; nothing is stored
     * until OK is tapped.
     */
    private TextView option1;
    private TextView option2;
    private TextView option3;
    private TextView option4;
    private TextView option5;

    private TextView option6;

    /**
     * No arguments bundle is set, and the dismiss listener fires whether the user saves or
     * cancels.
     */
    public static void showDialog(AppCompatActivity fragmentActivity, DialogInterface.OnDismissListener onDismissListener) {
        TimesSettingDialog dialog = new TimesSettingDialog();
        dialog.setOnDismissListener(onDismissListener);
        dialog.show(fragmentActivity.getSupportFragmentManager(), TimesSettingDialog.class.getSimpleName());
    }

    protected int getSelectedTimes() {
        return LockScreenController.getInstance().getCaptureErrorCount();
    }

    protected void saveTimes(int times) {
        LockScreenController.getInstance().setCaptureErrorCount(times);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = View.inflate(activity, R.layout.dialog_times_setting, null);
        option1 = inflate.findViewById(R.id.times_1);
        option1.setOnClickListener(this);
        // Each label fills the same format string with its own number, for example 3 for the third
        // option.
        option1.setText(String.format(activity.getResources().getString(R.string.anonymous_times), 1));
        option2 = inflate.findViewById(R.id.times_2);
        option2.setOnClickListener(this);
        option2.setText(String.format(activity.getResources().getString(R.string.anonymous_times), 2));
        option3 = inflate.findViewById(R.id.times_3);
        option3.setOnClickListener(this);
        option3.setText(String.format(activity.getResources().getString(R.string.anonymous_times), 3));
        option4 = inflate.findViewById(R.id.times_4);
        option4.setOnClickListener(this);
        option4.setText(String.format(activity.getResources().getString(R.string.anonymous_times), 4));
        option5 = inflate.findViewById(R.id.times_5);
        option5.setOnClickListener(this);
        option5.setText(String.format(activity.getResources().getString(R.string.anonymous_times), 5));
        option6 = inflate.findViewById(R.id.times_6);
        option6.setOnClickListener(this);
        option6.setText(String.format(activity.getResources().getString(R.string.anonymous_times), 6));

        inflate.findViewById(R.id.cancel).setOnClickListener(this);
        inflate.findViewById(R.id.ok).setOnClickListener(this);
        // A stored count outside 1 to 6 leaves no option selected; OK then saves nothing and only
        // dismisses.
        selectOption(getSelectedTimes());
        return inflate;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.times_1) {
            selectOption(1);
        } else if (id == R.id.times_2) {
            selectOption(2);
        } else if (id == R.id.times_3) {
            selectOption(3);
        } else if (id == R.id.times_4) {
            selectOption(4);
        } else if (id == R.id.times_5) {
            selectOption(5);
        } else if (id == R.id.times_6) {
            selectOption(6);
        } else if (id == R.id.cancel) {
            dismiss();
        } else if (id == R.id.ok) {
            // selectOption ensures at most one option is selected, so checking in order 1 to 6
            // finds the single chosen value.
            if (option1.isSelected()) {
                saveTimes(1);
            } else if (option2.isSelected()) {
                saveTimes(2);
            } else if (option3.isSelected()) {
                saveTimes(3);
            } else if (option4.isSelected()) {
                saveTimes(4);
            } else if (option5.isSelected()) {
                saveTimes(5);
            } else if (option6.isSelected()) {
                saveTimes(6);
            }
            dismiss();
        }
    }

    /**
     * Sets only the option equal to times and clears the rest; for example, 4 leaves option4 alone
     * selected, while 0 or 7 clears all six.
     */
    private void selectOption(int times) {
        option1.setSelected(times == 1);
        option2.setSelected(times == 2);
        option3.setSelected(times == 3);
        option4.setSelected(times == 4);
        option5.setSelected(times == 5);
        option6.setSelected(times == 6);
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean isCanceledOnTouchOutside() {
        return true;
    }

    @Override
    protected Drawable getWindowBackground() {
        // A transparent window background means only the layout's own background is drawn.
        return new ColorDrawable(Color.TRANSPARENT);
    }

    @Override
    public int getThemeColor() {
        // Opaque ARGB value; the leading ff byte is full alpha.
        return 0xff232639;
    }
}
