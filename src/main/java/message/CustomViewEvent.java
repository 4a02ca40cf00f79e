/*
 * One-field message holding the full-screen view to remove; the field is public and final.
 */
package message;

import android.view.View;

/** Takes a full-screen view off the browser screen, like HideCustomViewEvent but without a page asking. */
public class CustomViewEvent {

    public final View view;

    public CustomViewEvent(View view) {
        this.view = view;
    }
}
