package app.rewardads;

/**
 * What an ad agent reports to its user: an ad is ready to show, was opened, was closed.
 */
public interface AdListener {

    void onAdReady();

    void onAdClosed();

    void onAdOpened();
}
