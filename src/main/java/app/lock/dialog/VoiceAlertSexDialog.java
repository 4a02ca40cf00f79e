/*
 * Popup for choosing a male or female voice for voice alerts, with a play icon that previews each
 * voice. setupParams fills the inherited params with zero padding, 8dp right and bottom margins
 * and the inflated content, and wires both rows and both play icons to onClick. The check icons
 * mirror the voice sex stored in VoiceAlertManager. Choosing the other row saves it and dismisses.
 * The play icons mark which preview is running and are cleared after that voice's duration.
 */
package app.lock.dialog;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.lock.VoiceAlertManager;
import sound.TtsVoice;
import task.DelayedTaskScheduler;
import app.util.DensityUtil;

import locker.app.safe.applocker.R;

public class VoiceAlertSexDialog extends BasePopupDialog {

    private AppCompatImageView maleCheck;
    private AppCompatImageView malePlayIcon;
    private AppCompatImageView femaleCheck;
    private AppCompatImageView femalePlayIcon;

    public VoiceAlertSexDialog(Activity activity) {
        super(activity, null);
        initDialog();
    }

    @Override
    public void setupParams() {
        params.marginRight = DensityUtil.dp2px(activity, 8f);
        params.marginLeft = 0;
        params.paddingLeft = 0;
        params.marginTop = 0;
        params.paddingTop = 0;
        // The bottom margin reuses the 8dp right margin, for example 24 px at 3x density.
        params.marginBottom = params.marginRight;
        params.paddingBottom = 0;
        params.contentView = View.inflate(activity, R.layout.dialog_voice_alert_sex, null);
        params.contentView.findViewById(R.id.male_voice_layout).setOnClickListener(this);
        maleCheck = params.contentView.findViewById(R.id.male_voice_check);
        malePlayIcon = params.contentView.findViewById(R.id.male_voice_play_icon);
        malePlayIcon.setOnClickListener(this);
        params.contentView.findViewById(R.id.female_voice_layout).setOnClickListener(this);
        femaleCheck = params.contentView.findViewById(R.id.female_voice_check);
        femalePlayIcon = params.contentView.findViewById(R.id.female_voice_play_icon);
        femalePlayIcon.setOnClickListener(this);
        // Only the exact strings "Male" and "Female" match, so any other stored value leaves both
        // rows unchecked.
        maleCheck.setSelected(("Male").equals(VoiceAlertManager.getInstance().getVoiceSex()));
        femaleCheck.setSelected(("Female").equals(VoiceAlertManager.getInstance().getVoiceSex()));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.male_voice_layout) {
            // Tapping the row already chosen returns early, so the dialog stays open and nothing
            // is saved.
            if (maleCheck.isSelected()) {
                return;
            }
            maleCheck.setSelected(true);
            femaleCheck.setSelected(false);
            VoiceAlertManager.getInstance().setVoiceSex("Male");
            dismiss();
        } else if (id == R.id.male_voice_play_icon) {
            // While a preview is marked as playing, tapping its icon again does nothing; tapping
            // the other icon moves the mark and starts that voice.
            if (malePlayIcon.isSelected()) {
                return;
            }
            malePlayIcon.setSelected(true);
            femalePlayIcon.setSelected(false);
            playVoice(VoiceAlertManager.getInstance().getVoice("Male"));
        } else if (id == R.id.female_voice_layout) {
            if (femaleCheck.isSelected()) {
                return;
            }
            maleCheck.setSelected(false);
            femaleCheck.setSelected(true);
            VoiceAlertManager.getInstance().setVoiceSex("Female");
            dismiss();
        } else if (id == R.id.female_voice_play_icon) {
            if (femalePlayIcon.isSelected()) {
                return;
            }
            malePlayIcon.setSelected(false);
            femalePlayIcon.setSelected(true);
            playVoice(VoiceAlertManager.getInstance().getVoice("Female"));
        }
    }

    private void playVoice(TtsVoice ttsVoice) {
        VoiceAlertManager.getInstance().play(ttsVoice);
        // Both play icons are cleared once ttsVoice.getDuration() has passed, which makes the
        // previews tappable again.
        DelayedTaskScheduler.schedule("RefreshVoiceAlertPlayIcon", new Runnable() {
            @Override
            public void run() {
                malePlayIcon.setSelected(false);
                femalePlayIcon.setSelected(false);
            }
        }, ttsVoice.getDuration());
    }
}
