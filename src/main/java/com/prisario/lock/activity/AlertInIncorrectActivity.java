/*
 * Settings screen for the alert-in-incorrect feature: a switch turns it on, and while it is on, a
 * list of sounds and a save button are shown. AlertInIncorrectManager holds the enabled flag, the
 * TtsVoice list and the stored index. SoundAdapter keeps the selected sound and the one being
 * previewed, and shares both with every SoundViewHolder through a single listener. Tapping a row
 * selects it, stores its index at once and previews it; tapping the play icon only previews; Save
 * stores the adapter's selection and closes the screen.
 */
package com.prisario.lock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.lock.activity.base.BaseLockActivity;
import com.prisario.lock.view.ALCustomToolbarLayout;
import com.prisario.view.button.SwitchButton;

import locker.app.safe.applocker.R;

import app.lock.AlertOptionRows;
import manager.AlertInIncorrectManager;

import task.DelayedTaskScheduler;

import sound.TtsVoice;

public class AlertInIncorrectActivity extends BaseLockActivity implements View.OnClickListener {
    private SwitchButton enableSwitch;
    private View saveButton;
    private RecyclerView recyclerView;
    private SoundAdapter adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AlertInIncorrectActivity.class));
    }

    private void updateVisibility() {
        // The list and the save button are shown or hidden together, following the switch.
        recyclerView.setVisibility(enableSwitch.isChecked() ? View.VISIBLE : View.GONE);
        saveButton.setVisibility(!enableSwitch.isChecked() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.alert_in_incorrect_layout) {
            // The switch itself is not clickable, so the row click flips it and saves the new
            // state.
            enableSwitch.setChecked(!enableSwitch.isChecked(), true);
            AlertInIncorrectManager.getInstance().setEnabled(enableSwitch.isChecked());
            updateVisibility();
        } else if (id == R.id.save) {
            // indexOfSound maps the selected TtsVoice back to its position in the manager's list
            // before the index is stored.
            int index = AlertInIncorrectManager.getInstance().indexOfSound(adapter.getSelectedSound());
            AlertInIncorrectManager.getInstance().setIndex(index);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any preview still playing when the screen goes away.
        AlertInIncorrectManager.getInstance().stop();
        super.onDestroy();
    }

    @Override
    protected void initViews(View contentView, Bundle savedInstanceState) {
        super.initViews(contentView, savedInstanceState);
        ALCustomToolbarLayout toolbar = findViewById(R.id.custom_toolbar_layout);
        toolbar.setup(this, R.string.alert_in_incorrect);
        findViewById(R.id.alert_in_incorrect_layout).setOnClickListener(this);
        AlertOptionRows.bind(this);
        saveButton = findViewById(R.id.save);
        saveButton.setOnClickListener(this);
        enableSwitch = findViewById(R.id.alert_in_incorrect_enable);
        enableSwitch.setClickable(false);
        enableSwitch.setChecked(AlertInIncorrectManager.getInstance().isEnabled(), false);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SoundAdapter(this);
        recyclerView.setAdapter(adapter);
        updateVisibility();

        // Scrolls to the stored index so the saved sound is visible when the screen opens.
        recyclerView.scrollToPosition(AlertInIncorrectManager.getInstance().getSelectedIndex());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_alert_in_incorrect;
    }

    public static class SoundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Activity activity;
        /**
         * Starts as the stored sound and changes on row clicks.
         */
        private TtsVoice selectedSound;
        /**
         * The sound currently previewing, or null when nothing is playing.
         */
        private TtsVoice pendingSound = null;
        /**
         * One listener is shared by all holders, so the selection state lives in the adapter
         * rather than in recycled holders; onItemChanged lets a holder redraw a different row.
         */
        private final SoundAdapter.SoundAdapterListener listener = new SoundAdapter.SoundAdapterListener() {
            @Override
            public void onItemChanged(int index) {
                notifyItemChanged(index);
            }

            @Override
            public void setSelectedSound(TtsVoice sound) {
                selectedSound = sound;
            }

            @Override
            public void setPendingSound(TtsVoice sound) {
                pendingSound = sound;
            }

            @Override
            public TtsVoice getSelectedSound() {
                return selectedSound;
            }

            @Override
            public TtsVoice getPendingSound() {
                return pendingSound;
            }
        };

        public SoundAdapter(Activity activity) {
            this.activity = activity;
            selectedSound = AlertInIncorrectManager.getInstance().getSound(AlertInIncorrectManager.getInstance().getSelectedIndex());
        }

        @Override
        public int getItemCount() {
            return AlertInIncorrectManager.getInstance().getCount();
        }

        public interface SoundAdapterListener {
            void onItemChanged(int index);

            void setSelectedSound(TtsVoice sound);

            void setPendingSound(TtsVoice sound);

            TtsVoice getSelectedSound();

            TtsVoice getPendingSound();
        }

        public TtsVoice getSelectedSound() {
            return this.selectedSound;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof SoundViewHolder) {
                ((SoundViewHolder) holder).bind(AlertInIncorrectManager.getInstance().getSound(position));
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each holder receives the listener before it is first bound, because bind reads from
            // callback.
            SoundViewHolder viewHolder = new SoundViewHolder(activity, activity.getLayoutInflater().inflate(R.layout.item_alert_in_incorrect, parent, false));
            viewHolder.setCallback(listener);
            return viewHolder;
        }
    }

    public static class SoundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TtsVoice sound;
        private final Activity activity;
        private SoundAdapter.SoundAdapterListener callback;
        private final AppCompatImageView checkBackground;
        private final AppCompatImageView checkIcon;
        private final TextView titleText;
        private final TextView describeText;
        private final AppCompatImageView playIcon;

        public SoundViewHolder(Activity activity, @NonNull View itemView) {
            super(itemView);
            this.activity = activity;
            checkBackground = itemView.findViewById(R.id.check_background);
            checkIcon = itemView.findViewById(R.id.check_icon);
            titleText = itemView.findViewById(R.id.title);
            describeText = itemView.findViewById(R.id.describe);
            playIcon = itemView.findViewById(R.id.play_icon);
            playIcon.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        private void clearSelection() {
            // Redraws the row now showing the played sound, which may no longer be this holder.
            int index = AlertInIncorrectManager.getInstance().indexOfSound(callback.getPendingSound());
            callback.setPendingSound(null);
            callback.onItemChanged(index);
        }

        private void toggleSound() {
            // Tapping play on the sound that is already previewing does nothing.
            if (callback.getPendingSound() == sound) {
                return;
            }
            // The old index is looked up before pendingSound changes, so the previously playing
            // row can be redrawn with its icon reset. This row is then marked as playing, the
            // sound plays by its index, and clearSelection is scheduled after the sound's
            // duration.
            int oldIndex = AlertInIncorrectManager.getInstance().indexOfSound(callback.getPendingSound());
            callback.setPendingSound(sound);
            callback.onItemChanged(oldIndex);
            updatePlayIcon(true);
            AlertInIncorrectManager.getInstance().playSound(AlertInIncorrectManager.getInstance().indexOfSound(sound));
            DelayedTaskScheduler.postDelayed("RefreshSoundPlayIcon", () -> clearSelection(), sound.getDuration());
        }

        public void bind(TtsVoice sound) {
            this.sound = sound;
            // States are matched by reference (==), so a row shows as selected or playing only
            // when it holds the same TtsVoice instance that is stored in the adapter.
            updateCheckState(callback.getSelectedSound() == this.sound);
            updatePlayIcon(callback.getPendingSound() == this.sound);
            titleText.setText(sound.getName());
            describeText.setText(R.string.sound_effects);

        }

        public void setCallback(SoundAdapter.SoundAdapterListener callback) {
            this.callback = callback;
        }

        public void updatePlayIcon(boolean isPlaying) {
            playIcon.setSelected(isPlaying);
            // The play icon's tint follows the check state: the theme color on the selected row,
            // and the fixed color 0xFF7E8EAF on every other row.
            int color = checkBackground.getVisibility() == View.VISIBLE ? activity.getResources().getColor(R.color.theme_color) : 0xFF7E8EAF;
            playIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        public void updateCheckState(boolean isSelect) {
            // Visibility is set first because the tint below reads checkBackground's visibility.
            checkBackground.setVisibility(isSelect ? View.VISIBLE : View.GONE);
            checkIcon.setVisibility(!isSelect ? View.GONE : View.VISIBLE);
            int color = checkBackground.getVisibility() == View.VISIBLE ? activity.getResources().getColor(R.color.theme_color) : 0xFF7E8EAF;
            playIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.play_icon) {
                toggleSound();
                return;
            }

            // Tapping the row that is already selected does nothing, not even a preview.
            if (callback.getSelectedSound() == sound) {
                return;
            }
            // The old index is read before setSelectedSound, so the previous row can be redrawn
            // unchecked. The new index is stored in the manager right away, before Save, and the
            // sound is then previewed.
            int oldIndex = AlertInIncorrectManager.getInstance().indexOfSound(callback.getSelectedSound());
            callback.setSelectedSound(sound);
            AlertInIncorrectManager.getInstance().setIndex(AlertInIncorrectManager.getInstance().indexOfSound(sound));
            callback.onItemChanged(oldIndex);
            updateCheckState(true);
            toggleSound();
        }

    }

}
