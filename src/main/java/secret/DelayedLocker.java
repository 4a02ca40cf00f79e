package secret;

/**
 * The browser's private ("secret") tab mode: whether new and listed tabs are the secret ones.
 */
public class DelayedLocker {
    private static final DelayedLocker INSTANCE = new DelayedLocker();
    private boolean secretMode;

    public static DelayedLocker getInstance() {
        return INSTANCE;
    }

    public boolean isSecretMode() {
        return secretMode;
    }

    public void setSecretMode(boolean secretMode) {
        this.secretMode = secretMode;
    }
}
