/*
 * Progress dialog that runs an image export through ImageManager and then closes itself.
 * startExport shows the dialog and waits for exportImages to return a count. On a positive count
 * it sets the bar to 80 and posts a delayed message whose handler shows a success toast and
 * dismisses. On zero it shows a failure toast and dismisses at once. The dismiss listener set in
 * createContentView notifies the OnDoneListener and drops any pending message.
 */
package app.dialog2;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import app.ids.LayoutIds2;
import app.ids.StringIds;
import app.ids.ViewIds;
import com.prisario.gallery.entity.ImageEntity;
import ui.BaseAlertDialog;
import util.ThemeDrawables;
import data.ImageManager;
import toast.ToastUtils;

import java.util.List;

public class ExportProgressDialog extends BaseAlertDialog {
    private ProgressBar progressBar;
    /**
     * Keeps the bar visible at 80 for 100 ms before the dialog closes.
     */
    private final long delayMillis = 100L;
    private final OnDoneListener listener;
    /**
     * Bound to the main looper, so the toast and dismiss run on the UI thread whichever thread
     * posts.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (listener != null) {
                ToastUtils.show(context, StringIds.success_message);
            }
            // The dismiss listener calls onDone.
            dismiss();
        }
    };

    public ExportProgressDialog(Context context, OnDoneListener onDoneListener) {
        super(context);
        listener = onDoneListener;
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    private void onDismissed(DialogInterface dialogInterface) {
        if (listener != null) {
            listener.onDone();
        }
        // Removing message 0 stops a delayed success toast from firing after the user cancels.
        handler.removeMessages(0);
    }

    public void startExport(List<ImageEntity> imageEntityList) {
        show();
        
        int exportCount = ImageManager.getInstance().exportImages(imageEntityList);
        
        if (exportCount > 0) {
            // The bar's maximum is 100, and this is the only progress value it is given.
            progressBar.setProgress(80);
            handler.sendEmptyMessageDelayed(0, delayMillis);
        } else {
            ToastUtils.show(context, StringIds.failure_message);
            dismiss();
        }
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(this.context).inflate(LayoutIds2.dialog_progress, null);
        progressBar = view.findViewById(ViewIds.progress_bar);
        if (progressBar != null) {
            progressBar.setProgressDrawable(ThemeDrawables.createProgressDrawable(context));
            progressBar.setMax(100);
        }
        view.findViewById(ViewIds.cancel_button).
                setOnClickListener(v -> onCancelClicked(v));
        setOnDismissListener(dialogInterface -> onDismissed(dialogInterface));
        return view;
    }

    public interface OnDoneListener {
        void onDone();
    }
}
