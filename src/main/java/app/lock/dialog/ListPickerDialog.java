package app.lock.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

import customdialog.CustomDialog;
import dialogconfig.DefaultDialogOptions;
import uikit.DialogUtils;

/**
 * A titled single-choice list in a CustomDialog. Tapping an option reports its position, then
 * closes the dialog.
 */
public class ListPickerDialog {

    public interface OnOptionSelectedListener {
        void onOptionSelected(int position);
    }

    private final Activity activity;
    private final String title;
    private OnOptionSelectedListener listener;
    private DialogInterface.OnDismissListener dismissListener;
    private List<String> items;
    private int selectedIndex = -1;

    public ListPickerDialog(Activity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    /** The option shown as checked when the dialog opens. */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public void show() {
        CustomDialog.Builder builder = DialogUtils.createBuilder(activity, new DefaultDialogOptions(activity));
        builder.title = title;
        builder.dismissListener = dismissListener;
        ListView list = new ListView(activity);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, items));
        list.setItemChecked(selectedIndex, true);
        builder.contentView = list;
        final CustomDialog dialog = new CustomDialog(activity, builder);
        // The listener may close dialogs itself (DialogManager.dismiss), so this one closes after it.
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onOptionSelected(position);
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });
        if (CustomDialog.canShowIn(activity)) {
            dialog.show();
        }
    }
}
