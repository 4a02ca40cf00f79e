/*
 * Row holder whose whole item view, when tapped, asks the hosting activity to open its theme
 * editor.
 */
package ui.holders;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.lock.activity.CustomThemesActivity;
import com.prisario.lock.activity.ThemeSettingActivity;

public class ThemeActivityHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final AppCompatActivity activity;

    /**
     * The activity is kept for the holder's lifetime and decides where the editor request is
     * routed.
     */
    public ThemeActivityHolder(AppCompatActivity activity, View itemView) {
        super(itemView);
        this.activity = activity;
        itemView.setOnClickListener(this);
    }

    /**
     * Only CustomThemesActivity and ThemeSettingActivity hosts are handled; with any other
     * activity the call does nothing.
     */
    public void openThemeEditor() {
        if (activity instanceof CustomThemesActivity) {
            ((CustomThemesActivity) activity).openThemeEditor();
        } else if (activity instanceof ThemeSettingActivity) {
            ((ThemeSettingActivity) activity).openThemeEditor();
        }
    }

    @Override
    public void onClick(View v) {
        openThemeEditor();
    }
}
