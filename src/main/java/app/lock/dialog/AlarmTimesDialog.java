package app.lock.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import locker.app.safe.applocker.R;
import manager.AlertInIncorrectManager;

/**
 * TimesSettingDialog for the wrong attempts that sound the alarm (AlertInIncorrectManager's
 * limit) instead of those that take a photo.
 */
public class AlarmTimesDialog extends TimesSettingDialog {

    public static void show(AppCompatActivity activity, DialogInterface.OnDismissListener onDismissListener) {
        AlarmTimesDialog dialog = new AlarmTimesDialog();
        dialog.setOnDismissListener(onDismissListener);
        dialog.show(activity.getSupportFragmentManager(), AlarmTimesDialog.class.getSimpleName());
    }

    @Override
    protected int getSelectedTimes() {
        return AlertInIncorrectManager.getInstance().getLimit();
    }

    @Override
    protected void saveTimes(int times) {
        AlertInIncorrectManager.getInstance().setLimit(times);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View view = super.onCreateContentView(inflater, viewGroup, bundle);
        ((TextView) view.findViewById(R.id.times_title)).setText(R.string.alarm_limit);
        return view;
    }
}
