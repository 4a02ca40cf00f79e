/*
 * Wraps the system vibrator in a lazily created singleton fetched from the application that
 * ActivityStack holds, so that application must be set before the first getInstance call.
 */
package app.lock;

import android.content.Context;
import android.os.Vibrator;

import util.ActivityStack;

public class VibratorHelper {
    private static volatile VibratorHelper instance;
    private final Vibrator vibrator;

    private VibratorHelper() {
        vibrator = (Vibrator) ActivityStack.getInstance().getApplication()
                .getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static VibratorHelper getInstance() {
        if (instance == null) {
            synchronized (VibratorHelper.class) {
                if (instance == null) {
                    instance = new VibratorHelper();
                }
            }
        }
        return instance;
    }

    public void vibrateBriefly() {
        // Fixed 100 ms pulse.
        vibrate(100L);
    }

    public void vibrate(long ms) {
        // getSystemService can return null, in which case every vibration call does nothing.
        if (vibrator != null) {
            vibrator.vibrate(ms);
        }
    }
}
