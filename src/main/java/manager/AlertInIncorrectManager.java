/*
 * Wraps the wrong-password alarm settings stored in AppLockPreferences and supplies the list of
 * alarm tones to choose from. The tone list is built lazily once from RingtoneManager and then
 * cached, so its indices stay stable for the instance. playSound previews a tone and schedules a
 * stop after PREVIEW_MS under a named task. start cancels that task, so a preview ending cannot
 * cut off a real alarm.
 */
package manager;

import android.database.Cursor;
import android.media.RingtoneManager;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import app.applock.AppLockPreferences;
import app.lock.VoiceAlertManager;
import locker.app.safe.applocker.R;
import sound.TtsVoice;
import task.DelayedTaskScheduler;
import util.ActivityStack;

/**
 * The wrong-password alarm: whether it is on, after how many wrong tries it sounds (the limit),
 * and which of the device's alarm tones it plays (or the spoken alert when that is on).
 */
public class AlertInIncorrectManager {
    private static final int PREVIEW_MS = 3000;
    /**
     * Double-checked locking; volatile makes the fully constructed instance visible to other
     * threads.
     */
    private static volatile AlertInIncorrectManager instance;
    private List<TtsVoice> sounds;

    public static AlertInIncorrectManager getInstance() {
        if (instance == null) {
            synchronized (AlertInIncorrectManager.class) {
                if (instance == null) {
                    instance = new AlertInIncorrectManager();
                }
            }
        }
        return instance;
    }

    public boolean isEnabled() {
        return AppLockPreferences.getInstance().isAlertInIncorrectEnabled();
    }

    public void setEnabled(boolean enabled) {
        AppLockPreferences.getInstance().setAlertInIncorrectEnabled(enabled);
    }

    public int getSelectedIndex() {
        // Clamped down so that a stored index beyond the current list yields the last tone; for
        // example, 5 with 3 tones gives 2.
        return Math.min(AppLockPreferences.getInstance().getAlertInIncorrectIndex(), getCount() - 1);
    }

    public void setIndex(int index) {
        // Negative indices are stored as 0; the upper bound is applied on read.
        AppLockPreferences.getInstance().setAlertInIncorrectIndex(Math.max(0, index));
    }

    /** The number of wrong tries that sounds the alarm. */
    public int getLimit() {
        return AppLockPreferences.getInstance().getAlertInIncorrectErrorTimes();
    }

    public void setLimit(int limit) {
        AppLockPreferences.getInstance().setAlertInIncorrectErrorTimes(limit);
    }

    /** The device's alarm tones (at most 8), or its default alarm when it lists none. */
    private List<TtsVoice> getSounds() {
        if (sounds == null) {
            List<TtsVoice> list = new ArrayList<>();
            RingtoneManager manager = new RingtoneManager(ActivityStack.getInstance().getContext());
            manager.setType(RingtoneManager.TYPE_ALARM);
            Cursor cursor = manager.getCursor();
            // The size check stops at eight tones, and the cursor position identifies the row just
            // read, giving its ringtone URI.
            while (cursor != null && cursor.moveToNext() && list.size() < 8) {
                list.add(new TtsVoice(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX),
                        manager.getRingtoneUri(cursor.getPosition()).toString(), PREVIEW_MS));
            }
            // Guarantees at least one entry, so getCount is never 0 and getSelectedIndex cannot
            // drop below 0 for stored values of 0 or more.
            if (list.isEmpty()) {
                list.add(new TtsVoice(ActivityStack.getInstance().getContext().getString(R.string.alarm_default_sound),
                        Settings.System.DEFAULT_ALARM_ALERT_URI.toString(), PREVIEW_MS));
            }
            // Cached for the instance's life; tones added to the device later are not picked up.
            sounds = list;
        }
        return sounds;
    }

    public int getCount() {
        return getSounds().size();
    }

    /** The same object for the same index on every call. */
    public TtsVoice getSound(int index) {
        return getSounds().get(index);
    }

    /** -1 for null or an unknown sound. */
    public int indexOfSound(TtsVoice sound) {
        return getSounds().indexOf(sound);
    }

    /** Previews one tone for a few seconds. */
    public void playSound(int index) {
        VoiceAlertManager.getInstance().play(getSound(index));
        // After PREVIEW_MS the scheduled task calls stop, which halts whatever VoiceAlertManager
        // is then playing.
        DelayedTaskScheduler.schedule("AlertSoundPreview", new Runnable() {
            @Override
            public void run() {
                stop();
            }
        }, PREVIEW_MS);
    }

    /** Sounds the alarm (when it is on) until stop(): the spoken alert if chosen, else the tone. */
    public void start() {
        if (!isEnabled()) {
            return;
        }
        DelayedTaskScheduler.cancel("AlertSoundPreview");
        VoiceAlertManager voices = VoiceAlertManager.getInstance();
        // Unlike playSound, this passes true as the second argument and schedules no stop, so the
        // sound runs until stop().
        voices.play(AppLockPreferences.getInstance().isVoiceAlertEnabled()
                ? voices.getVoice(voices.getVoiceSex()) : getSound(getSelectedIndex()), true);
    }

    public void stop() {
        VoiceAlertManager.getInstance().stop();
    }
}
