/*
 * Plays the wrong-password alert and owns the single MediaPlayer and TextToSpeech it may use.
 * getVoice picks a TtsVoice from AppConfig's lists by sex and language. play stops whatever is
 * sounding, loads the voice's path as a URI or an asset, and starts it with alarm usage. If
 * loading or starting fails, a text-to-speech engine is created instead and speaks the alert
 * string in the voice's language. stop releases both, so every play first silences the previous
 * alert.
 */
package app.lock;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.speech.tts.TextToSpeech;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.applock.AppConfig;
import app.applock.AppLockPreferences;
import locker.app.safe.applocker.R;
import sound.TtsVoice;
import util.ActivityStack;

/**
 * The spoken wrong-password alert: the chosen voice ("Male" or "Female") in the device language,
 * and the one player for alert clips. A clip whose asset is missing is spoken by the system's
 * text-to-speech engine instead.
 */
public class VoiceAlertManager {
    private static volatile VoiceAlertManager instance;
    /**
     * Set only after start succeeds; null while nothing plays and after stop.
     */
    private MediaPlayer player;
    /**
     * The engine from the latest fallback. onInit compares against it to ignore engines that were
     * already replaced or shut down.
     */
    private TextToSpeech speech;

    public static VoiceAlertManager getInstance() {
        if (instance == null) {
            synchronized (VoiceAlertManager.class) {
                if (instance == null) {
                    instance = new VoiceAlertManager();
                }
            }
        }
        return instance;
    }

    public String getVoiceSex() {
        return AppLockPreferences.getInstance().getVoiceAlertSex();
    }

    public void setVoiceSex(String sex) {
        AppLockPreferences.getInstance().setVoiceAlertSex(sex);
    }

    /** The voice of that sex in the device language, or in English when there is none. */
    public TtsVoice getVoice(String sex) {
        List<TtsVoice> male = new ArrayList<>();
        List<TtsVoice> female = new ArrayList<>();
        AppConfig.addTtsVoices(male, female);
        // Any sex other than "Female", including null, selects the male list.
        List<TtsVoice> voices = "Female".equals(sex) ? female : male;
        String language = Locale.getDefault().getLanguage();
        // "id" becomes "in" and "iw" becomes "he" before matching, so voices are looked up under
        // those names.
        language = "id".equals(language) ? "in" : "iw".equals(language) ? "he" : language;
        TtsVoice english = null;
        for (TtsVoice voice : voices) {
            // The first exact language match returns at once. An English voice is used only if no
            // match is found, and null is returned when neither is in the list.
            if (voice.getName().equals(language)) {
                return voice;
            }
            if (voice.getName().equals("en")) {
                english = voice;
            }
        }
        return english;
    }

    /** Plays a clip once on the alarm stream, stopping the one playing. */
    public void play(TtsVoice voice) {
        play(voice, false);
    }

    /** Plays a clip on the alarm stream, over and over with loop (until stop()). */
    public void play(TtsVoice voice, boolean loop) {
        // Releases the previous player and engine first, so one alert never plays over another.
        stop();
        Context context = ActivityStack.getInstance().getContext();
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build());
        try {
            // A path containing a colon is read as a URI; any other path names an asset file.
            if (voice.getPath().contains(":")) {
                mediaPlayer.setDataSource(context, Uri.parse(voice.getPath()));
            } else {
                // try-with-resources closes the asset descriptor once setDataSource has taken its
                // offset and length.
                try (AssetFileDescriptor fd = context.getAssets().openFd(voice.getPath())) {
                    mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                }
            }
            mediaPlayer.prepare();
            // Looping is set after prepare and before start; with loop true, only stop() ends the
            // sound.
            mediaPlayer.setLooping(loop);
            mediaPlayer.start();
            // Stored only on success, so stop() never releases a player that failed.
            player = mediaPlayer;
        } catch (IOException | RuntimeException e) {
            mediaPlayer.release();
            // The voice name is used as a language code, for example "en".
            speak(context, new Locale(voice.getName()));
        }
    }

    private void speak(Context context, final Locale locale) {
        final String text = context.getString(R.string.voice_alert_text);
        // The one-element array lets the listener reach the engine built on the next line. It is
        // filled only after the constructor returns, which is why onInit checks it for null.
        final TextToSpeech[] holder = new TextToSpeech[1];
        holder[0] = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Speaks only while this engine is still the current one. A stop() or a newer
                // fallback in the meantime replaces speech, and the callback then does nothing.
                if (status == TextToSpeech.SUCCESS && holder[0] != null && holder[0] == speech) {
                    holder[0].setLanguage(locale);
                    // QUEUE_FLUSH drops anything this engine had queued before speaking.
                    holder[0].speak(text, TextToSpeech.QUEUE_FLUSH, null, "voice_alert");
                }
            }
        });
        speech = holder[0];
    }

    public void stop() {
        // Each part is released once and nulled, so a repeated stop() does nothing.
        if (player != null) {
            player.release();
            player = null;
        }
        if (speech != null) {
            speech.shutdown();
            speech = null;
        }
    }
}
