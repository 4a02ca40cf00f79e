/*
 * Every overload funnels into show(Context, String), which picks a context, drops empty text and
 * then shows a short toast directly on the main thread, or through DelayExecutor from any other
 * thread.
 */
package toast;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import util.ActivityStack;
import util.DelayExecutor;

/**
 * Short toasts from any thread: a call off the main thread is posted to it. Calls without a
 * context use the application's.
 */
public class ToastUtils {

    public static void show(Context context, int resId) {
        // The string is resolved on the calling thread, before any hand-off to the main thread.
        Context c = context != null ? context : ActivityStack.getInstance().getContext();
        if (c != null) {
            show(c, c.getString(resId));
        }
    }

    public static void show(Context context, final String text) {
        // Prefers the application context so a posted toast holds no activity; a context whose
        // getApplicationContext is null is used as is, and a null context falls back to
        // ActivityStack.
        final Context c = context != null ? context.getApplicationContext() != null
                ? context.getApplicationContext() : context : ActivityStack.getInstance().getContext();
        // Null or empty text shows nothing.
        if (c == null || TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(c, text, Toast.LENGTH_SHORT).show();
        } else {
            DelayExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(c, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /** Shows text with the application's context. */
    public static void show(String text) {
        show(null, text);
    }

    /** Same as show(String). */
    public static void showText(String text) {
        show(null, text);
    }

    /** Same as show(Context, String). */
    public static void showText(Context context, String text) {
        show(context, text);
    }

    /** Same as show(Context, int). */
    public static void showMessage(Context context, int resId) {
        show(context, resId);
    }
}
