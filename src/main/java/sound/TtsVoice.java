/*
 * An immutable holder whose three values are set by the constructor and only read afterwards.
 */
package sound;

/**
 * A short alert clip: its name (a language code for the spoken alerts, a title for alarm tones),
 * where it is (an asset path such as "tts/male/en.mp3", or a content URI) and its length in ms.
 */
public class TtsVoice {
    private final String name;
    private final String path;
    /**
     * Stored as given; nothing here checks it against the clip's real length.
     */
    private final int duration;

    public TtsVoice(String name, String path, int duration) {
        this.name = name;
        this.path = path;
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getDuration() {
        return duration;
    }
}
