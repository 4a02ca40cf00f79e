/*
 * createContentView inflates the choice layout, hides the confirm button, hands cancel to the base
 * dialog's click handling and adds one RadioButton per entry of getChoices(), checking the one at
 * getCheckedIndex(). Each button dismisses the dialog before calling onChoiceSelected with its
 * index, so a subclass applies the choice once the dialog is gone. The choices and the checked
 * index are read when the view is built, so they reflect the state at that moment.
 */
package dialog;

import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.prisario.gallery.base.BaseActivity;

import theme.ThemeManager;
import theme.ThemeSettings;
import ui.BaseAlertDialog;

import locker.app.safe.applocker.R;

/**
 * A dialog offering one choice among several, as radio buttons with the current one checked; a
 * tap on a choice closes the dialog and applies it. Subclasses give the title, the choices, the
 * current one and what a choice does. The style places the dialog: {@link #STYLE_CENTER} in the
 * middle of the screen, {@link #STYLE_BOTTOM} at the bottom.
 * <p>
 * {@link Callback} is the two-way form (checked or not) that yes/no choices such as
 * {@link ViewAsDialog} report through.
 */
public abstract class ChoiceDialog extends BaseAlertDialog {

    /**
     * isGravityBottom is true only for STYLE_BOTTOM; any other value, STYLE_CENTER included, gives
     * false.
     */
    public static final int STYLE_CENTER = 1;
    public static final int STYLE_BOTTOM = 2;

    /** A two-way choice: its current state and the state picked. */
    public interface Callback {

        boolean isChecked();

        void onChecked(boolean checked);
    }

    private final int style;

    protected ChoiceDialog(BaseActivity activity, int style) {
        super(activity);
        this.style = style;
    }

    protected abstract int getTitleId();

    protected abstract CharSequence[] getChoices();

    /** Index of the current choice; -1 for none. */
    protected abstract int getCheckedIndex();

    /** The choice at index was picked (it may be the current one). */
    protected abstract void onChoiceSelected(int index);

    @Override
    protected boolean isGravityBottom() {
        return style == STYLE_BOTTOM;
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(R.layout.gb_dialog_choice, null);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(getTitleId());
        view.findViewById(R.id.gb_confirm).setVisibility(View.GONE);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        // The theme is applied before the buttons exist, which is why each button gets its text
        // colour and tint set directly below.
        ThemeSettings.getInstance().applyTheme(view);

        RadioGroup group = view.findViewById(R.id.gb_choices);
        CharSequence[] choices = getChoices();
        int checked = getCheckedIndex();
        int textColor = ThemeManager.getInstance().getTheme().getTextColor();
        ColorStateList tint = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.theme_color));
        int height = context.getResources().getDimensionPixelSize(R.dimen.gb_item_height);
        for (int i = 0; i < choices.length; i++) {
            RadioButton button = new RadioButton(context);
            // RadioGroup keeps one button checked by view id, so each button added in code needs
            // its own id.
            button.setId(View.generateViewId());
            button.setText(choices[i]);
            button.setTextColor(textColor);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            CompoundButtonCompat.setButtonTintList(button, tint);
            group.addView(button, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            // Checked after being added so the group tracks it; an index of -1 or past the end
            // leaves every button unchecked.
            button.setChecked(i == checked);
            final int index = i;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first means the dialog is closed before the choice takes effect.
                    dismiss();
                    onChoiceSelected(index);
                }
            });
        }
        return view;
    }
}
