/*
 * Immutable message carrying the full-screen view a page wants shown.
 */
package message;

import android.view.View;

/** A page asks to show a full-screen view (an HTML5 video). */
public class ShowCustomViewEvent {

    public final View view;

    public ShowCustomViewEvent(View view) {
        this.view = view;
    }
}
