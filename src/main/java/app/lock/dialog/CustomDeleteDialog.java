/*
 * Full-screen, cancelable dialog that, when its delete view is tapped, removes every custom theme
 * whose name matches the one passed to show. The name travels through the fragment arguments under
 * "Name" and is read back in createDialogView. onClick then gathers matches from both the number
 * themes and the pattern themes into one list for a single deleteThemes call.
 */
package app.lock.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.lock.activity.base.BaseLockActivity;

import java.util.ArrayList;
import java.util.List;

import app.applock.CustomThemeManager;
import fragment.BaseDialogFragment;
import entity.ColorItem;

import locker.app.safe.applocker.R;

public class CustomDeleteDialog extends BaseDialogFragment<BaseLockActivity> implements View.OnClickListener {

    private String targetName;

    /**
     * Keeping the name in the arguments rather than only in a field lets it be read again if the
     * fragment is recreated.
     */
    public static void show(AppCompatActivity activity, String targetName) {
        CustomDeleteDialog fragment = new CustomDeleteDialog();
        Bundle args = new Bundle();
        args.putString("Name", targetName);
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), CustomDeleteDialog.class.getSimpleName());
    }


    @Override
    protected boolean isDialogCancelable() {
        return true;
    }

    @Override
    protected View createDialogView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            targetName = getArguments().getString("Name");
        }
        View view = View.inflate(activity, R.layout.dialog_custom_delete, null);
        view.findViewById(R.id.delete).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.delete) {
            dismiss();
            // dismiss runs first, so the dialog closes even when there is no name; a null or empty
            // name deletes nothing.
            if (TextUtils.isEmpty(targetName)) {
                return;
            }
            // Matches from both lists are collected before anything is deleted, so deleteThemes
            // receives one combined list. Every item whose name equals targetName is included,
            // whichever list it came from.
            List<ColorItem> updatedItems = new ArrayList<>();
            for (ColorItem colorItem : CustomThemeManager.getInstance().getNumberThemes()) {
                if (targetName.equals(colorItem.getName())) {
                    updatedItems.add(colorItem);
                }
            }
            for (ColorItem colorItem : CustomThemeManager.getInstance().getPatternThemes()) {
                if (targetName.equals(colorItem.getName())) {
                    updatedItems.add(colorItem);
                }
            }
            CustomThemeManager.getInstance().deleteThemes(updatedItems);
        }
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }
}
