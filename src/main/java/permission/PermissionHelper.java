/*
 * Static helpers only; nothing is stored between calls, so a result is matched to its request just
 * by the request code. requestPermissions reports success at once, asks the system directly, or
 * first shows the request's CustomDialog. The system's answer reaches the activity, which must
 * pass it to onRequestPermissionsResult to fan it out to each Callbacks receiver.
 * request(BaseActivity, Runnable) works apart from these: it uses BaseGalleryActivity's storage
 * check and waits for the activity's return through an application life-cycle listener.
 */
package permission;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;

import java.util.ArrayList;
import java.util.List;

import customdialog.CustomDialog;

/**
 * Runtime permissions: checks, requests with an optional explanation dialog, and the routing of
 * results to the asking screen's {@link Callbacks}.
 */
public final class PermissionHelper {

    /**
     * What a screen hears about a request. A permission denied for good (the system will not ask
     * again) also leads to showPermissionSettingsDialog, where the screen may offer the settings
     * page.
     */
    public interface Callbacks {

        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);

        void showPermissionSettingsDialog(int requestCode, List<String> perms);
    }

    private PermissionHelper() {
    }

    /** True when every one of perms is granted (and for none). */
    public static boolean hasPermissions(Context context, String... perms) {
        // A null context counts as not granted, even when perms is empty.
        if (context == null) {
            return false;
        }
        // A null array counts as nothing to check; an empty one also falls through the loop to
        // true.
        if (perms == null) {
            return true;
        }
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasCameraPermission(Context context) {
        return hasPermissions(context, android.Manifest.permission.CAMERA);
    }

    /**
     * Asks for the request's permissions. When they are all held already, the activity (if it has
     * Callbacks) hears onPermissionsGranted at once. When the system says an explanation is due and
     * the request has a dialog, the dialog shows first: its positive button asks, its negative
     * button counts as a denial of the missing permissions.
     */
    public static void requestPermissions(final PermissionRequest request) {
        final Activity activity = request.getActivity();
        final String[] perms = request.getPermissions();
        final int requestCode = request.getRequestCode();
        // A request built without an activity is dropped silently, with no system request and no
        // callback.
        if (activity == null) {
            return;
        }
        // Example: a request for CAMERA that is already held never reaches the system; the
        // activity hears onPermissionsGranted(requestCode, [CAMERA]) at once.
        if (hasPermissions(activity, perms)) {
            if (activity instanceof Callbacks) {
                ((Callbacks) activity).onPermissionsGranted(requestCode, toList(perms));
            }
            return;
        }
        CustomDialog.Builder dialog = request.getDialog();
        // No dialog, or no explanation due for any missing permission: the system dialog opens
        // straight away and its answer comes back through the activity.
        if (dialog == null || !shouldShowRationale(activity, perms)) {
            ActivityCompat.requestPermissions(activity, perms, requestCode);
            return;
        }
        // Default texts are set only when the builder has neither name of the pair, so a text the
        // caller set under either name is kept.
        if (dialog.positiveText == null && dialog.confirmText == null) {
            dialog.positiveText = activity.getString(android.R.string.ok);
        }
        if (dialog.negativeText == null && dialog.cancelText == null) {
            dialog.negativeText = activity.getString(android.R.string.cancel);
        }
        // The builder is written in place: the listeners below replace any left in it, and
        // confirmListener is cleared, leaving positiveListener as the only listener on that side.
        dialog.confirmListener = null;
        dialog.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
                ActivityCompat.requestPermissions(activity, perms, requestCode);
            }
        };
        dialog.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
                if (activity instanceof Callbacks) {
                    ((Callbacks) activity).onPermissionsDenied(requestCode, missing(activity, perms));
                }
            }
        };
        CustomDialog.show(activity, dialog);
    }

    /**
     * Splits the results into granted and denied permissions and tells each receiver that has
     * Callbacks: onPermissionsGranted for the granted ones, onPermissionsDenied for the denied ones,
     * and showPermissionSettingsDialog with the denied ones when any of them is denied for good
     * (judged through the receiver when it is an activity).
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // Walks only as far as the shorter array, so mismatched lengths cannot index past either
        // end.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // With no receivers the split results are simply discarded.
        if (receivers == null) {
            return;
        }
        for (Object receiver : receivers) {
            // Null receivers and those without Callbacks are skipped, so any mix of objects may be
            // passed.
            if (!(receiver instanceof Callbacks)) {
                continue;
            }
            Callbacks callbacks = (Callbacks) receiver;
            // Granted and denied go out in that order, each only when non-empty; a mixed answer
            // gives the same receiver both calls.
            if (!granted.isEmpty()) {
                callbacks.onPermissionsGranted(requestCode, granted);
            }
            if (!denied.isEmpty()) {
                callbacks.onPermissionsDenied(requestCode, denied);
                // Only an activity can be asked about rationale, so other receivers never get
                // showPermissionSettingsDialog. Example: denied [CAMERA] with no rationale due
                // means the system will not ask again, so the settings dialog follows the denial.
                if (receiver instanceof Activity && isPermanentlyDenied((Activity) receiver, denied)) {
                    callbacks.showPermissionSettingsDialog(requestCode, denied);
                }
            }
        }
    }

    /**
     * Runs onGranted once the gallery's storage access is held: at once when it already is,
     * otherwise after the storage request started here (runtime permissions, or all-files access
     * on Android 11+) when the activity comes back to the front with access granted. If access
     * is still missing then, onGranted is dropped.
     */
    public static void request(final BaseActivity activity, final Runnable onGranted) {
        // Runs at once when access is already held, and also when checkAndRequestPermission
        // returns false; only a true result waits for the activity to come back.
        if (BaseGalleryActivity.hasStoragePermission(activity)
                || !BaseGalleryActivity.checkAndRequestPermission(activity)) {
            onGranted.run();
            return;
        }
        // Registered on the application, so the listener sees every activity's life cycle and
        // filters by identity.
        final Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Set when this activity pauses, as it does under the system's permission dialog or
            // the settings page; a resume before any pause does not count as the user's return.
            private boolean left;

            @Override
            public void onActivityPaused(Activity a) {
                if (a == activity) {
                    left = true;
                }
            }

            @Override
            public void onActivityResumed(Activity a) {
                if (a != activity || !left) {
                    return;
                }
                // Unregistered before the check, so onGranted runs at most once per call and the
                // listener does not outlive the first return.
                application.unregisterActivityLifecycleCallbacks(this);
                if (BaseGalleryActivity.hasStoragePermission(activity)) {
                    onGranted.run();
                }
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                // Destroyed before coming back: the listener goes away, onGranted never runs, and
                // the destroyed activity is no longer referenced from the application.
                if (a == activity) {
                    application.unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
    }

    /**
     * True when at least one permission not yet held has an explanation due; held permissions
     * never trigger the dialog.
     */
    private static boolean shouldShowRationale(Activity activity, String[] perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }

    /** Denied with "don't ask again" (or by policy): the system no longer asks or explains. */
    private static boolean isPermanentlyDenied(Activity activity, List<String> denied) {
        for (String perm : denied) {
            // One such permission is enough: for denied [CAMERA, RECORD_AUDIO] where only
            // RECORD_AUDIO has no rationale due, the result is true.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }

    private static List<String> missing(Context context, String[] perms) {
        // Checked at the moment the negative button is pressed, not when the request was built.
        List<String> result = new ArrayList<>();
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                result.add(perm);
            }
        }
        return result;
    }

    private static List<String> toList(String[] perms) {
        List<String> result = new ArrayList<>();
        for (String perm : perms) {
            result.add(perm);
        }
        return result;
    }
}
