/*
 * Called before an incoming Intent is read: it forces the extras to unparcel inside a catch, and
 * returns the URI to open. For a share that has no data URI, that URI is taken from EXTRA_STREAM.
 */
package helper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import util.Logger;

/**
 * Makes an Intent from another app safe to read.
 */
public class IntentHelper {

    /**
     * Reads intent's extras once, dropping them when they cannot be unparcelled (so later reads
     * do not crash), and moves a shared stream (ACTION_SEND) into the data URI when there is none.
     * Returns the data URI, or null.
     */
    public static Uri parse(Intent intent) {
        if (intent == null) {
            return null;
        }
        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // size() unparcels the bundle, so a bad Parcelable throws here rather than at some
                // later read.
                extras.size();
            }
        } catch (RuntimeException e) {
            Logger.debug("IntentHelper", "bad extras dropped: " + e);
            // All extras are dropped, not only the bad one; an ACTION_SEND with dropped extras
            // then has no stream to take below.
            intent.replaceExtras((Bundle) null);
        }
        Uri data = intent.getData();
        if (data == null && Intent.ACTION_SEND.equals(intent.getAction())) {
            try {
                Object stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (stream instanceof Uri) {
                    data = (Uri) stream;
                    // The intent's own type is kept, so later readers of getData() see the shared
                    // stream.
                    intent.setDataAndType(data, intent.getType());
                }
            } catch (RuntimeException e) {
                Logger.debug("IntentHelper", "bad stream: " + e);
            }
        }
        return data;
    }
}
