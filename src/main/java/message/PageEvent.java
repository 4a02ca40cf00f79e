/*
 * Immutable message naming the home-area page to show.
 */
package message;

/** Shows the named page of the browser's home area (see browser.HomeController). */
public class PageEvent {

    private final String name;

    public PageEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
