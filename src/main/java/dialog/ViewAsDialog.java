/*
 * Offers two thumbnail sizes as a single-choice list and hands the pick to a callback. The
 * callback gives the current setting and takes the new one, so the dialog stores nothing itself.
 */
package dialog;

import com.prisario.gallery.base.BaseActivity;

import locker.app.safe.applocker.R;

/**
 * The vault's thumbnail size: large (checked) or small. The callback holds the setting.
 */
public class ViewAsDialog extends ChoiceDialog {

    private final Callback callback;

    public ViewAsDialog(BaseActivity activity, int style, Callback callback) {
        super(activity, style);
        this.callback = callback;
    }

    @Override
    protected int getTitleId() {
        return R.string.gb_view_as;
    }

    @Override
    protected CharSequence[] getChoices() {
        return new CharSequence[]{context.getString(R.string.gb_view_large), context.getString(R.string.gb_view_small)};
    }

    @Override
    protected int getCheckedIndex() {
        // Index 0 is the large entry of getChoices, so a checked callback (true) marks large and
        // false marks small.
        return callback.isChecked() ? 0 : 1;
    }

    @Override
    protected void onChoiceSelected(int index) {
        // Maps the pick back the same way: index 0 (large) reports true, index 1 (small) reports
        // false.
        callback.onChecked(index == 0);
    }
}
