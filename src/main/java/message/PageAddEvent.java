/*
 * Immutable message carrying a page view to add; the view's tag must already hold the page's name.
 */
package message;

import android.view.View;

/** Adds a page to the browser's home area; the view's tag is the page's name. */
public class PageAddEvent {

    private final View page;

    public PageAddEvent(View page) {
        this.page = page;
    }

    public View getPage() {
        return page;
    }
}
