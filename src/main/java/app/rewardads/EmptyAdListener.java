/*
 * AdListener whose onAdReady, onAdClosed and onAdOpened callbacks all do nothing.
 */
package app.rewardads;

public class EmptyAdListener implements AdListener {

    @Override
    public void onAdReady() {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdOpened() {

    }
}
