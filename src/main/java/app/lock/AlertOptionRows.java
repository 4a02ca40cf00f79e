/*
 * Wires two rows of an already inflated screen to the alert settings: a voice switch backed by
 * AppLockPreferences and a count line backed by AlertInIncorrectManager's limit. bind must run
 * after the activity's content view is set, because the constructor looks the views up by id and
 * fills them from the stored values at once. The instance is kept only as the click listener of
 * both rows.
 */
package app.lock;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.view.button.SwitchButton;

import app.applock.AppLockPreferences;
import app.lock.dialog.AlarmTimesDialog;
import app.lock.dialog.VoiceAlertSexDialog;
import locker.app.safe.applocker.R;
import manager.AlertInIncorrectManager;

/**
 * The rows of AlertInIncorrectActivity beside its sound list: a spoken voice instead of the tone
 * (VoiceAlertSexDialog picks it) and the wrong attempts that sound the alarm (AlarmTimesDialog).
 */
public class AlertOptionRows implements View.OnClickListener {
    private final AppCompatActivity activity;
    private final SwitchButton voiceSwitch;
    private final TextView timesView;

    private AlertOptionRows(AppCompatActivity activity) {
        this.activity = activity;
        voiceSwitch = activity.findViewById(R.id.voice_alert_enable);
        // Only the row's listener changes the switch, so the switch and the saved flag always
        // change together.
        voiceSwitch.setClickable(false);
        // The stored flag is shown without animation when the screen opens.
        voiceSwitch.setChecked(AppLockPreferences.getInstance().isVoiceAlertEnabled(), false);
        timesView = activity.findViewById(R.id.alert_times);
        activity.findViewById(R.id.voice_alert_layout).setOnClickListener(this);
        activity.findViewById(R.id.alert_times_layout).setOnClickListener(this);
        showTimes();
    }

    public static void bind(AppCompatActivity activity) {
        new AlertOptionRows(activity);
    }

    private void showTimes() {
        timesView.setText(activity.getString(R.string.anonymous_times, AlertInIncorrectManager.getInstance().getLimit()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.voice_alert_layout) {
            // Turned on, the alarm speaks the chosen voice instead of the tone; the voice is asked for.
            voiceSwitch.setChecked(!voiceSwitch.isChecked(), true);
            // The flag is saved from the switch's new state, after the toggle above.
            AppLockPreferences.getInstance().setVoiceAlertEnabled(voiceSwitch.isChecked());
            if (voiceSwitch.isChecked()) {
                new VoiceAlertSexDialog(activity).show();
            }
        } else {
            // The callback redraws the count line from the manager's current limit.
            AlarmTimesDialog.show(activity, dialog -> showTimes());
        }
    }
}
