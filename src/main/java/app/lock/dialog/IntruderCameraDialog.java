/*
 * Full-screen dialog fragment that invites the user to turn on the intruder camera, naming an app
 * and a stored time. show passes the app info through the arguments; createContentView reads it
 * back, binds the two bottom buttons and keeps references to the icon, title and message views.
 * fillContent then fills those views, and the confirm button opens the anonymous access screen
 * after dismissing.
 */
package app.lock.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.lock.activity.AnonymousAccessActivity;
import com.prisario.lock.activity.base.BaseLockActivity;

import java.text.SimpleDateFormat;

import locker.app.safe.applocker.R;

import app.applock.AppLockHelper;
import app.applock.AppLockPreferences;
import fragment.BaseDialogFragment;
import app.dialog.ButtonConfig;
import app.dialog.ButtonBinder;
import app.image.AppIconLoader;
import locale.LocaleHelper;
import entity.AppInfo2;

public class IntruderCameraDialog extends BaseDialogFragment<BaseLockActivity> {
    /**
     * Both formatters use the app's locale: a 24-hour time such as 14:05, and a short month name
     * with the day of the month.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", LocaleHelper.getLocale());
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d", LocaleHelper.getLocale());
    private AppInfo2 appInfo;
    private AppCompatImageView permissionIcon;
    private TextView titleView;
    private TextView messageView;

    public static void show(AppCompatActivity activity, AppInfo2 appInfo, DialogInterface.OnDismissListener listener) {
        IntruderCameraDialog dialog = new IntruderCameraDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("AppInfo", appInfo);
        dialog.setArguments(bundle);
        dialog.setDismissListener(listener);
        dialog.show(activity.getSupportFragmentManager(), IntruderCameraDialog.class.getSimpleName());
    }

    @Override
    protected boolean isCustomStyle() {
        return true;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            appInfo = (AppInfo2) getArguments().getSerializable("AppInfo");
        }
        View view = View.inflate(activity, R.layout.dialog_intruder_camera, null);
        ButtonConfig config = new ButtonConfig()
                .setLayout(R.layout.layout_dialog_button_lr)
                .setNegativeText(R.string.dialog_add_later_button)
                .setPositiveText(R.string.enable);
        // Both buttons dismiss first; only confirm then opens AnonymousAccessActivity.
        ButtonBinder.bind(activity, view, config, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.dialog_bottom_button_cancel) {
                    dismiss();
                } else if (id == R.id.dialog_bottom_button_confirm) {
                    dismiss();
                    AnonymousAccessActivity.start(activity, true);
                }
            }
        });
        permissionIcon = view.findViewById(R.id.permission_icon);
        titleView = view.findViewById(R.id.title);
        messageView = view.findViewById(R.id.message);

        // Runs after the view fields above are set, since fillContent writes into them.
        fillContent();

        return view;
    }

    public void fillContent() {
        // Without app info the inflated layout keeps its own texts and icon.
        if (appInfo == null) {
            return;
        }
        AppIconLoader.loadIcon(permissionIcon, appInfo, AppLockHelper.getIconOptions());

        titleView.setText(R.string.intruder_camera);
        String message = activity.getString(R.string.intruder_selfie_turn_on_guide);
        // The same stored time is formatted twice: as a time and as a date.
        long time = AppLockPreferences.getInstance().getIntruderCameraTipTime();
        // The string resource takes three arguments in order (app name, time, date), and the
        // result is parsed as HTML, so the resource may carry markup.
        messageView.setText(Html.fromHtml(String.format(message,
                appInfo.getName(), timeFormat.format(time), dateFormat.format(time))));
    }
}
