package app.lock.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import customdialog.CustomDialog;
import dialogconfig.DefaultDialogOptions;
import uikit.DialogUtils;

import locker.app.safe.applocker.R;

/**
 * Picks a custom relock delay as minutes and seconds; OK reports the total in seconds (a zero
 * delay is not reported).
 */
public class CustomTimePickerDialog {

    public interface OnTimeSetListener {
        void onTimeSet(long seconds);
    }

    private final Context context;
    private OnTimeSetListener listener;
    private DialogInterface.OnDismissListener dismissListener;

    public CustomTimePickerDialog(Context context) {
        this.context = context;
    }

    public void setOnTimeSetListener(OnTimeSetListener listener) {
        this.listener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    public void show() {
        View view = LayoutInflater.from(context).inflate(R.layout.d4_dialog_time_picker, null);
        final NumberPicker minutes = view.findViewById(R.id.d4_minutes);
        final NumberPicker seconds = view.findViewById(R.id.d4_seconds);
        minutes.setMaxValue(59);
        seconds.setMaxValue(59);
        minutes.setValue(1);
        CustomDialog.Builder builder = DialogUtils.createBuilder(context, new DefaultDialogOptions(context));
        builder.title = context.getString(R.string.d4_custom_time_title);
        builder.contentView = view;
        builder.negativeText = context.getString(android.R.string.cancel);
        builder.positiveText = context.getString(android.R.string.ok);
        builder.positiveListener = (dialog, which) -> {
            long total = minutes.getValue() * 60L + seconds.getValue();
            dialog.dismiss();
            if (total > 0 && listener != null) {
                listener.onTimeSet(total);
            }
        };
        builder.dismissListener = dismissListener;
        CustomDialog.create(context, builder).show();
    }
}
