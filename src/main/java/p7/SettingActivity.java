/*
 * Gallery settings screen, opened through open(). initViews wires the back button and the
 * keep-days row to onClick, shows the current keep-days label, and binds four switches to their
 * Settings getters and setters. The keep-days row opens KeepDaysDialog; the chosen value is saved
 * through Settings and the label is redrawn.
 */
package p7;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.prisario.gallery.base.BaseGalleryActivity;

import app.dialog2.KeepDaysDialog;
import util.Constants;
import util.Settings;

import locker.app.safe.applocker.R;

/**
 * The gallery's settings: how long the trash keeps deleted files, what the photo previews show
 * (file name, size, description) and whether the video album groups its videos by album. Every
 * change is saved at once.
 */
public class SettingActivity extends BaseGalleryActivity implements View.OnClickListener {

    private TextView keepDaysValue;

    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, SettingActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gb_activity_gallery_settings;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        findViewById(R.id.gb_back).setOnClickListener(this);
        findViewById(R.id.gb_keep_days_row).setOnClickListener(this);
        keepDaysValue = findViewById(R.id.gb_keep_days_value);
        // Needs keepDaysValue, which is set on the line before.
        updateKeepDays();

        // Final so the anonymous listeners below can use it.
        final Settings settings = Settings.getInstance();
        bindSwitch(R.id.gb_show_title, settings.isShowTitle(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                settings.setShowTitle(checked);
            }
        });
        bindSwitch(R.id.gb_show_size, settings.isShowSize(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                settings.setShowSize(checked);
            }
        });
        bindSwitch(R.id.gb_show_description, settings.isShowDescription(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                settings.setShowDescription(checked);
            }
        });
        bindSwitch(R.id.gb_video_grouped, settings.isVideoAlbumGrouped(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                settings.setVideoAlbumGrouped(checked);
            }
        });
    }

    private void bindSwitch(int id, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        // The stored state is set before the listener is attached, so setting it does not write
        // the same value back.
        SwitchCompat view = findViewById(id);
        view.setChecked(checked);
        view.setOnCheckedChangeListener(listener);
    }

    private void updateKeepDays() {
        // The label is read from Constants.trashKeepDays, not from Settings.
        int days = Constants.trashKeepDays;
        // Three cases: a negative value keeps files forever, 0 deletes them at once, and e.g. 30
        // fills the format string with 30.
        if (days < 0) {
            keepDaysValue.setText(R.string.gb_keep_days_forever);
        } else if (days == 0) {
            keepDaysValue.setText(R.string.gb_keep_days_now);
        } else {
            keepDaysValue.setText(getString(R.string.gb_keep_days_format, days));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gb_back) {
            // Closes the screen the same way as the system back key.
            onBackPressed();
        } else if (id == R.id.gb_keep_days_row) {
            new KeepDaysDialog(this, new KeepDaysDialog.Listener() {
                @Override
                public void onKeepDaysChosen(int days) {
                    // Saved first, then the label is redrawn from Constants.trashKeepDays.
                    Settings.getInstance().setTrashKeepDays(days);
                    updateKeepDays();
                }
            }).show();
        }
    }
}
