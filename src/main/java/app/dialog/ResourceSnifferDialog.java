/*
 * Builds a CustomDialog whose content is a ListView of the given files. The builder is made in a
 * static method because the superclass needs it before the constructor body runs. The constructor
 * reads the list back from the builder and sizes it once. Each row binds a file's name, type and a
 * download button that calls AppHelper.download. The title shows the file count, and only a cancel
 * button is set.
 */
package app.dialog;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.webviewlib.entity.DownloadFile;

import java.util.List;

import app.util.DensityUtil;
import app.util.ScreenUtils;
import customdialog.CustomDialog;
import helper.AppHelper;
import locker.app.safe.applocker.R;

/**
 * The audio and video files the page shown has loaded, each with its type and a download button.
 * The list takes at most half the screen's height.
 */
public class ResourceSnifferDialog extends CustomDialog {

    private final ListView list;

    public ResourceSnifferDialog(Activity activity, List<DownloadFile> files) {
        super(activity, builder(activity, files));
        // The same ListView the static builder created, read back after super so the sizing below
        // can reach it.
        list = (ListView) getBuilder().contentView;
        // Sizes the list once at creation, with the current configuration.
        onConfigurationChanged(activity.getResources().getConfiguration());
    }

    private static Builder builder(final Activity activity, List<DownloadFile> files) {
        Builder builder = AppHelper.createDialogBuilder(activity);
        builder.title = activity.getString(R.string.b4_resources_title, files.size());
        builder.negativeText = activity.getString(R.string.cancel);
        // Copied into a final local so the anonymous adapter can use the builder's text color.
        final int textColor = builder.primaryTextColor;
        ListView list = new ListView(activity);
        // The layout id 0 passed to ArrayAdapter is never used, since getView inflates rows
        // itself.
        list.setAdapter(new ArrayAdapter<DownloadFile>(activity, 0, files) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView
                        : LayoutInflater.from(activity).inflate(R.layout.b4_item_resource, parent, false);
                final DownloadFile file = getItem(position);
                TextView name = row.findViewById(R.id.b4_resource_name);
                name.setText(file.name);
                name.setTextColor(textColor);
                ((TextView) row.findViewById(R.id.b4_resource_type)).setText(file.mimeType);
                // The listener is set again on every bind, so a recycled row always downloads the
                // file it now shows.
                row.findViewById(R.id.b4_resource_download).setOnClickListener(v -> AppHelper.download(activity, file.url, file.name));
                return row;
            }
        });
        builder.contentView = list;
        return builder;
    }

    /** Sizes the list for the screen: all rows, up to half the screen's height. */
    public void onConfigurationChanged(Configuration newConfig) {
        // Assumes 56dp per row. At density 2 with 3 files that is 112 × 3 = 336 px, below half a
        // 2000 px screen (1000), so 336 is used; 20 files give 2240, capped at 1000.
        int rows = DensityUtil.dp2px(getContext(), 56) * list.getAdapter().getCount();
        ViewGroup.LayoutParams params = list.getLayoutParams();
        params.height = Math.min(rows, ScreenUtils.getScreenHeight(getContext()) / 2);
        list.setLayoutParams(params);
    }
}
