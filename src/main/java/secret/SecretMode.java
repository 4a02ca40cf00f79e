/*
 * One instance, created eagerly and shared by the whole process, holding a single flag.
 */
package secret;

/**
 * The browser's private ("secret") tab mode: whether new and listed tabs are the secret ones.
 */
public class SecretMode {
    private static final SecretMode INSTANCE = new SecretMode();
    /**
     * Starts false; only setSecretMode changes it.
     */
    private boolean secretMode;

    public static SecretMode getInstance() {
        return INSTANCE;
    }

    public boolean isSecretMode() {
        return secretMode;
    }

    public void setSecretMode(boolean secretMode) {
        this.secretMode = secretMode;
    }
}
