/*
 * Fragment form of the battery saver prompt, shown full screen and closed by a touch outside.
 * launch shows it under the class's simple name with an empty argument bundle. onCreateContentView
 * pads a FrameLayout by the status bar height, inflates the prompt layout, binds PopupDialogs'
 * button layout and underlines the "more" link. The link opens BatterySaverMoreFragment on top,
 * Cancel dismisses, and Allow dismisses and then posts its event. Each of the two fragments
 * dismisses only itself.
 */
package app.lock.dialog;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.applock.PopupDialogs;
import org.greenrobot.eventbus.EventBus;
import fragment.BaseDialogFragment;
import app.dialog.ButtonBinder;
import app.dialog.ButtonConfig;
import app.event.PermissionEvent;
import app.ui.DialogFactory;

import com.prisario.lock.activity.base.BaseLockActivity;

import locker.app.safe.applocker.R;

/**
 * Fragment form of the battery saver prompt. Allow reports the choice by posting a
 * PermissionEvent.
 */
public class BatterySaverPromptDialog extends BaseDialogFragment<BaseLockActivity> implements View.OnClickListener {

    public static void launch(AppCompatActivity activity) {
        BatterySaverPromptDialog dialog = new BatterySaverPromptDialog();
        dialog.setArguments(new Bundle());
        dialog.show(activity.getSupportFragmentManager(), BatterySaverPromptDialog.class.getSimpleName());
    }

    @Override
    protected boolean isCanceledOnTouchOutside() {
        return true;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frameLayout = new FrameLayout(activity);
        int statusBarHeight = DialogFactory.getStatusBarHeight();
        // Only the top is padded, by the status bar height, so the content clears the status bar
        // in full-screen mode.
        frameLayout.setPadding(0, statusBarHeight, 0, 0);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View contentView = View.inflate(activity, R.layout.dialog_battery_saver, null);
        ButtonConfig buttonsConfig =
            new ButtonConfig()
                .setLayout(PopupDialogs.getButtonLayout())
                .setNegativeText(R.string.cancel)
                .setPositiveText(R.string.allow);
        ButtonBinder.bind(activity, contentView, buttonsConfig, this);
        TextView tvMore = contentView.findViewById(R.id.more);
        // OR-ing keeps the text's existing paint flags and only adds underlining.
        tvMore.setPaintFlags(tvMore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvMore.setOnClickListener(this);
        frameLayout.addView(contentView);
        return frameLayout;
    }

    @Override public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.more) {
            // The prompt is not dismissed here, so the user comes back to it when the detail
            // fragment closes; Allow there dismisses only that fragment.
            BatterySaverMoreFragment.launch(activity);
            return;
        }
        if (id == R.id.dialog_bottom_button_confirm) {
            // Dismissing comes before the post, so listeners react after this fragment has begun
            // to close.
            dismiss();
            EventBus.getDefault().post(new PermissionEvent());
            return;
        }
        if (id == R.id.dialog_bottom_button_cancel) {
            dismiss();
            return;
        }
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

}
