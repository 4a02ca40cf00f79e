/*
 * Immutable message carrying the full-screen view that has ended.
 */
package message;

import android.view.View;

/** A page's full-screen view has ended. */
public class HideCustomViewEvent {

    public final View view;

    public HideCustomViewEvent(View view) {
        this.view = view;
    }
}
