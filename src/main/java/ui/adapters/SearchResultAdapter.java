/*
 * Shows app search results with the matched keyword highlighted in each name, plus a lock switch
 * that mirrors LockManager. Tapping a locked row opens ConfirmUnlockDialog. Tapping an unlocked
 * row locks the app at once when VipManager.isVip() is true; otherwise it stores the app in
 * selected and asks SearchActivity to show its lock setup dialog. After a lock change made here,
 * LockSettingsManager.notifyChanged() is called. setResults replaces the list and keyword without
 * refreshing.
 */
package ui.adapters;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.lock.activity.SearchActivity;

import java.util.List;

import app.lock.LockManager;
import app.lock.LockSettingsManager;

import utils.StringUtils;
import util.CollectionUtils;

import locker.app.safe.applocker.R;

import app.applock.AppLockHelper;
import app.lock.dialog.ConfirmUnlockDialog;
import app.applock.VipManager;

import fastscroll.SectionIndexer;

import entity.AppInfo2;

import app.image.AppIconLoader;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {
    private final AppCompatActivity activity;
    private final LayoutInflater inflater;
    /**
     * Held by reference and unset until setResults is called; getItemCount is the only method here
     * that does not index into it.
     */
    private List<AppInfo2> results;
    private AppInfo2 selected;
    private String keyword;
    private ForegroundColorSpan highlightSpan;

    public SearchResultAdapter(AppCompatActivity activity, LayoutInflater inflater) {
        this.activity = activity;
        this.inflater = inflater;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchViewHolder(inflater.inflate(R.layout.item_app_info_rv, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        ((SearchViewHolder) holder).bind(results.get(position));
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.size(results);
    }

    @Override
    public String getSectionLabel(int position) {
        String key = AppLockHelper.getSortKey(results.get(position).getName());
        // The upper-cased first character of the sort key, or a single space when the key is
        // empty.
        return key.length() == 0 ? " " : key.substring(0, 1).toUpperCase();
    }

    public AppInfo2 getSelected() {
        return selected;
    }

    public int getSelectedPosition() {
        // 0 when nothing is selected, and -1 when the selected app is missing from the current
        // results.
        return selected == null ? 0 : results.indexOf(selected);
    }

    public void setResults(List<AppInfo2> results, String keyword) {
        this.results = results;
        this.keyword = keyword;
        // One span instance is created per setResults call and reused for every row's highlight;
        // nothing here refreshes the list.
        highlightSpan = new ForegroundColorSpan(Color.parseColor("#ff5b78ee"));
    }

    public final class SearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView icon;
        private final AppCompatImageView switchView;
        private final TextView name;
        private final TextView describe;
        private AppInfo2 app;

        public SearchViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.app_info_iv);
            switchView = itemView.findViewById(R.id.app_info_sw);
            name = itemView.findViewById(R.id.app_info_name);
            describe = itemView.findViewById(R.id.app_info_describe);
            itemView.setOnClickListener(this);
        }

        public void bind(final AppInfo2 app) {
            this.app = app;
            String text = app.getName();
            if (!StringUtils.isEmpty(keyword)) {
                SpannableString spannableString = new SpannableString(text);
                // The match ignores case: with the name "Google Maps" and keyword "map", start is
                // 7 and end is 10, so "Map" is highlighted.
                int start = text.toLowerCase().indexOf(keyword.toLowerCase());
                int end = start + keyword.length();
                // With no match (start -1) the name is still set as a SpannableString, just
                // without a highlight span.
                if (start != -1) {
                    spannableString.setSpan(highlightSpan, start, end, 0);
                }
                name.setText(spannableString);
            } else {
                name.setText(text);
            }
            if (this.app.getDescribe() != 0) {
                describe.setVisibility(View.VISIBLE);
                describe.setText(this.app.getDescribe());
            } else {
                describe.setVisibility(View.GONE);
            }
            AppIconLoader.loadIcon(icon, app);
            // onClick reads this state back to choose between unlocking and locking.
            switchView.setSelected(LockManager.getInstance().isLocked(app.getPackageName()));
        }

        @Override
        public void onClick(View v) {
            if (switchView.isSelected()) {
                ConfirmUnlockDialog.launch(activity, app, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The dialog may close without unlocking, so the switch is set from the
                        // actual lock state.
                        switchView.setSelected(LockManager.getInstance().isLocked(app.getPackageName()));
                        // Listeners are notified even when the lock state did not change.
                        LockSettingsManager.getInstance().notifyChanged();
                    }
                });
            } else {
                if (VipManager.isVip()) {
                    switchView.setSelected(true);
                    LockManager.getInstance().lockApp(app);
                    LockSettingsManager.getInstance().notifyChanged();
                } else {
                    // Kept for SearchActivity to finish locking this app after its setup dialog.
                    selected = app;
                    if (activity instanceof SearchActivity) {
                        ((SearchActivity) activity).showLockSetupDialog();
                    }
                }
            }
        }
    }
}
