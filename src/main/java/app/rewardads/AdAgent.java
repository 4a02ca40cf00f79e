package app.rewardads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.LoadAdError;

import util.Logger;

/**
 * Base of the ad agents: one ad of one type, loaded for the ad unit `key` and shown once. A
 * subclass loads and shows through its SDK and reports to `listener`, which keeps the state and
 * passes the events on to the user's AdListener.
 */
public abstract class AdAgent {

    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_LOADED = 2;
    public static final int STATE_FAILED = 3;
    public static final int STATE_SHOWN = 4;

    private final Context context;
    private final String order;
    private final String key;
    private AdListener adListener = new EmptyAdListener();
    private int state = STATE_IDLE;
    private LoadAdError lastError;

    protected final AgentListener listener = new AgentListener();

    protected AdAgent(Context context, String order, String key) {
        this.context = context.getApplicationContext();
        this.order = order;
        this.key = key;
    }

    protected abstract boolean showAd(Activity activity);

    public abstract int getAdType();

    protected abstract void loadAd(String adUnitId);

    protected abstract void destroy();

    public Context getContext() {
        return context;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener == null ? new EmptyAdListener() : adListener;
    }

    /** Starts a load unless one is running or an ad is waiting to be shown. */
    public void load() {
        if (state == STATE_LOADING || state == STATE_LOADED) {
            return;
        }
        state = STATE_LOADING;
        loadAd(key);
    }

    /** Shows the loaded ad; false when none is loaded. */
    public boolean show(Activity activity) {
        if (state != STATE_LOADED) {
            return false;
        }
        return showAd(activity);
    }

    public int getState() {
        return state;
    }

    public boolean isLoaded() {
        return state == STATE_LOADED;
    }

    public LoadAdError getLastError() {
        return lastError;
    }

    public void release() {
        destroy();
        state = STATE_IDLE;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{type=" + getAdType() + ", order=" + order + ", key=" + key
                + ", state=" + state + "}";
    }

    /**
     * Receives the subclass's SDK events.
     */
    protected class AgentListener {

        public void onAdLoaded() {
            state = STATE_LOADED;
            adListener.onAdReady();
        }

        public void onAdFailedToLoad(LoadAdError error) {
            state = STATE_FAILED;
            lastError = error;
            Logger.log("AdAgent", "load failed: " + error);
        }

        public void onAdOpened() {
            state = STATE_SHOWN;
            adListener.onAdOpened();
        }

        public void onAdClosed() {
            state = STATE_IDLE;
            adListener.onAdClosed();
        }
    }
}
